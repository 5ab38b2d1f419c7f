/*
 * Shows a list of clients for one weekday, with each client's MML target, active count and the
 * ratio of the two, plus totals in the window title. Every change of view state funnels into
 * refreshClientsGrid: the chosen day in day_int, the search text, the refresh menu item and
 * showing the search panel. refreshClientsGrid re-queries DBHelper, rebinds the list through
 * ClientAdapter, and then refreshItog recomputes the totals from the same cursor. The fields model
 * and helper are shared by the adapter, the click handlers and the context menu, so they refer to
 * the latest query. Tapping a client opens ReportProdMMLActivity with that client's number, name
 * and type.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

public class ReportMMLActivity extends Activity {
    Cursor model=null;
    DBHelper helper=null;
    ClientAdapter adapter=null;
    ListView grid=null;
    TextView dayweek=null;
    Button b_clear=null;
    View search_table=null;
    int temp_client_num;
    /**
     * Selected weekday, 1 for Monday through 7 for Sunday; it indexes the day-name arrays as
     * day_int-1 and is passed to every query.
     */
    int day_int=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The theme has to be set before super.onCreate and setContentView, otherwise the inflated
    	// views would not use it.
    	if (EsaleActivity.shp.getBoolean("black_style", false)) {
    		setTheme(android.R.style.Theme_Black);
    	}

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.report_mml);
        
        search_table=findViewById(R.id.clients_searchtable);
        // The search panel starts hidden and is shown by the search key or the Search menu item.
        search_table.setVisibility(View.GONE);

        b_clear=(Button)findViewById(R.id.clients_search_clear);
        b_clear.setOnClickListener(onClickClear);		
                
        // Calendar counts Sunday as 1 and Saturday as 7, so subtracting 1 gives Monday 1 through
        // Saturday 6 and Sunday 0, which is remapped to 7; for example a Thursday gives 5-1=4.
        int day=Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
        if (day==0) {
        	day=7;
        }
		// The grid is loaded before day_int is assigned, so this first load takes the day directly
		// as a parameter.
		refreshClientsGrid(day,"");
		createSpinner(day);
		day_int=day;
		
		setSearchEdit();
    }
    
    @Override
	protected void onDestroy() {
		// Closes the helper made by the most recent refreshClientsGrid call.
		helper.close();
		super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
        // Only the first key-down event toggles the panel; repeat events from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            toggleSearchTable();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void toggleSearchTable()
    {
		// Hiding keeps the current filter on the list; showing reloads the day without a filter,
		// even though the text field may still hold earlier text.
		if (search_table.getVisibility() == View.VISIBLE) {
			search_table.setVisibility(View.GONE);
		}
		else {
			search_table.setVisibility(View.VISIBLE);
			refreshClientsGrid(day_int,"");
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item ids 0, 1 and 2 are the values checked in onOptionsItemSelected.
    	menu.add(Menu.NONE,0,0,"Обновить");
    	menu.add(Menu.NONE, 1, 1, "Импорт с сервера");
    	menu.add(Menu.NONE, 2, 2, "Поиск");
    	return(super.onCreateOptionsMenu(menu));
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		if (item.getItemId() == 0) {
			refreshClientsGrid(day_int,"");
		}
		else if (item.getItemId() == 1) {
	    	Intent i=new Intent(this, DownloadsActivity.class);
	    	startActivity(i);
		}
		else if (item.getItemId() == 2) {
			toggleSearchTable();
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	if (v.getId() == R.id.clients_grid) {
    		// The header reads the client from model at the cursor's current row; the item actions
    		// move it to the pressed row first.
    		menu.setHeaderTitle(helper.getMMLClientName(model));
    		menu.add(Menu.NONE, 0, 0, "Акт сверка с клиентов");
    		menu.add(Menu.NONE, 1, 1, "Месячная продажа");
    	}
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean handled=false;
        if (item.getItemId()==0) {
        	Intent i=new Intent(this, AktSverkaActivity.class);
	        // AktSverkaActivity receives the pressed row's client number and its page.
	        model.moveToPosition(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
	        i.putExtra("client_id", helper.getClientNum(model));
	        i.putExtra("to_web", "/view/clientinfo.php?base_id=" + EsaleActivity.ca_num + "&client_id=" + Integer.toString(helper.getClientNum(model)) + "&"
	        		+ EsaleActivity.getHasCode());
	        startActivity(i);
        	handled = true;
        }
        else if (item.getItemId()==1) {
        	handled = true;
        }
        else {
        	handled = super.onContextItemSelected(item);
        }

        return(handled);
    }
    
    private void setSearchEdit()
    {
		// Получаем текстовое поле Поиск
	    EditText tx=(EditText)findViewById(R.id.clients_search);

	    // регистрируем обработчик на вызов события
	    tx.addTextChangedListener(new TextWatcher() {
	    	// событие навешивается на текстовое поле
	    	// и происходит когда вносятся изменения в содержимое поля
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit re-queries the current day with the full field text, including the
				// clear button setting empty text, so an empty field restores the unfiltered list.
				EditText tx=(EditText)findViewById(R.id.clients_search);
				refreshClientsGrid(day_int,tx.getText().toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
	    });
    }
    
    private void refreshClientsGrid(int day,String search) {
    	// A new helper replaces the previous one on every refresh; the adapter and all handlers
    	// then use this instance.
    	helper=new DBHelper(this);
    	
    	model=helper.getMMLClientByDay(day,search);
        // The activity takes over the cursor's lifecycle, deactivating it on stop, requerying on
        // restart and closing it on destroy.
        startManagingCursor(model);
        model.moveToFirst();
        grid=(ListView)findViewById(R.id.clients_grid);

        registerForContextMenu(grid);
        // A fresh adapter is built over the new cursor each time instead of swapping the cursor in
        // the old one.
        adapter=new ClientAdapter(model);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(onItemClick);
        
        // With no rows the list is hidden and the empty-state text shown; the else branch undoes
        // this when a later query returns rows.
        if (model.getCount()==0) {
        	TextView t=(TextView) findViewById(R.id.clients_grid_if_empty);
        	t.setVisibility(View.VISIBLE);
        	grid.setVisibility(View.GONE);
        }
	    else {
        	TextView t=(TextView) findViewById(R.id.clients_grid_if_empty);
        	t.setVisibility(View.GONE);
        	grid.setVisibility(View.VISIBLE);
	    }
    	// Totals are computed after the adapter is attached and walk the same cursor.
    	refreshItog();
    }

    private void refreshItog() {
    	int mml=0;
    	int fact=0;
    	int procent=0;

    	// Rewinds the cursor before summing; after the loop it stands past the last row.
    	model.moveToFirst();
    	for (int i=0; i < model.getCount(); i++) {
    		mml+=helper.getMMLClientMML(model);
    		fact+=helper.getMMLClientObCount(model);
    		model.moveToNext();
    	}
    	// Integer percentage, truncated: MML 40 and active 30 give 30*100/40 = 75; with no MML the
    	// value stays 0, which avoids division by zero.
    	if (mml > 0) {
    		procent=fact*100/mml;
    	}
    	setTitle("MML: "+Integer.toString(mml)+"  Active: "+Integer.toString(fact)+"    =  "+Integer.toString(procent)+"%");
    }
    
	private void createSpinner(int day) {
		// Index 0 is Monday, matching day values 1..7 shifted down by one.
		String[] array_spinner={"Понедельник","Вторник","Среда","Четверг","Пятница","Суббота","Воскресенье"};

		// по нажатию на заголовки открывается выбор дня недели
        ((TextView)findViewById(R.id.clients_header_num)).setOnClickListener(onClickClientDay);
        ((TextView)findViewById(R.id.clients_header_name)).setOnClickListener(onClickClientDay);
        ((TextView)findViewById(R.id.clients_header_dolg)).setOnClickListener(onClickClientDay);
        
        // поле с выбранным днем недели
        dayweek=(TextView)findViewById(R.id.clients_dayweek);
        // day is 1..7, so day-1 picks the name; day 4 shows the fourth entry.
        dayweek.setText(array_spinner[day-1]);
        // The day label and the three column headers all open the same day-choice dialog.
        dayweek.setOnClickListener(onClickClientDay);
	}

	private View.OnClickListener onClickClear=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        EditText e=(EditText)findViewById(R.id.clients_search);
	        // Setting empty text fires the TextWatcher, which reloads the unfiltered list.
	        e.setText("");
		}
	};

	private View.OnClickListener onClickClientDay=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] array_spinner={"Понедельник","Вторник","Среда","Четверг","Пятница","Суббота","Воскресенье"};
		
	        // The dialog preselects day_int-1; with a null item listener a tap only marks the row,
	        // and the choice is read when OK is pressed.
	        new AlertDialog.Builder(ReportMMLActivity.this)
	        .setSingleChoiceItems(array_spinner, day_int-1, null)
	        .setPositiveButton("OK",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton) {

	                    	dialog.dismiss();
	                    	
	                    	// getCheckedItemPosition gives the zero-based row, e.g. Wednesday is
	                    	// 2, stored as day_int 3.
	                    	int select_item=((AlertDialog)dialog).getListView().getCheckedItemPosition();

	            			String[] array_spinner={"Понедельник","Вторник","Среда","Четверг","Пятница","Суббота","Воскресенье"};
	            			
	                        dayweek.setText(array_spinner[select_item]);
	                        day_int=select_item+1;
    						// Reloading with an empty search string shows the whole new day, while
    						// the search field keeps its text.
    						refreshClientsGrid(day_int,"");
	                    }
	            })
	        .show();
		}
	};

	private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {
		// При выборе одного из клиентов идем в отчет по продуктам для этого клиента
	        @Override
	        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
	        	Intent i=new Intent(ReportMMLActivity.this, ReportProdMMLActivity.class);
	        	// The three extras are read by ReportProdMMLActivity; they come from the tapped row.
	        	model.moveToPosition(position);
	        	i.putExtra("client_id", helper.getMMLClientNum(model));
	        	i.putExtra("client_name", helper.getMMLClientName(model));
	        	i.putExtra("client_type", helper.getMMLClientType(model));
	            startActivity(i);
	        }
	};

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Request code 101 is the only one handled; any other result is ignored.
		 if (requestCode == 101) {
			    ContentValues values = new ContentValues();
			    values.put(MediaStore.Images.Media.TITLE, "title");
			    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "test");
			    values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "test Image taken");
			    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

			    // Creates an image entry in the media store and records its URI as a photo for
			    // temp_client_num.
			    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

	        	helper.addPhoto(Integer.toString(temp_client_num), -1, uri.toString(), 0);
		 }
	 }

	/**
	 * Binds each row of the query cursor to a report_mml_row view via a ClientHolder kept in the
	 * view's tag.
	 */
	class ClientAdapter extends CursorAdapter {
	    public ClientAdapter(Cursor c) {
	      super(ReportMMLActivity.this, c);
	    }

	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	      // Recycled rows already carry their holder from newView, so view lookups happen once per
	      // row view.
	      ClientHolder cl=(ClientHolder)view.getTag();

	      cl.populateForm(cursor, helper);
	    }

	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	      LayoutInflater inflater=getLayoutInflater();
	      
	      View row=inflater.inflate(R.layout.report_mml_row, parent, false);
	      ClientHolder cl=new ClientHolder(row);
	      row.setTag(cl);
	      
	      return row;
	    }  
	}
	
	static class ClientHolder {
	    private TextView num=null;
	    private TextView name=null;
	    private TextView mml=null;
	    private TextView fact=null;
	    private TextView procent=null;
	    private View v=null;
	    
	    ClientHolder(View view) {
	      num=(TextView)view.findViewById(R.id.clients_row_num);
	      name=(TextView)view.findViewById(R.id.clients_row_name);
	      mml=(TextView)view.findViewById(R.id.clients_row_mml);
	      fact=(TextView)view.findViewById(R.id.clients_row_fact);
	      procent=(TextView)view.findViewById(R.id.clients_row_procent);
	    }
	    
	    /**
	     * Fills a row from the cursor at its current position.
	     */
	    void populateForm(Cursor c, DBHelper helper) {
	    	num.setText(Integer.toString(helper.getMMLClientNum(c)));
	    	name.setText(helper.getMMLClientName(c).toString());
	    	
			mml.setText(helper.toCurrencyFormat(helper.getMMLClientMML(c)));
			fact.setText(helper.toCurrencyFormat(helper.getMMLClientObCount(c)));
			
			// Defaults to 0% so a recycled row never keeps an older value when MML is zero.
			procent.setText("0%");
			if (helper.getMMLClientMML(c) > 0) {
				// Per-client integer percent, e.g. active 3 of MML 4 gives 3*100/4 = 75 before
				// formatting.
				procent.setText(helper.toCurrencyFormat(helper.getMMLClientObCount(c)*100/helper.getMMLClientMML(c))+"%");
			}
			
			// Even positions get a faint tinted background and odd ones a transparent one; both
			// branches set every column because the view may be reused from a row of the other
			// parity.
			if (c.getPosition()%2==0) {
		    	num.setBackgroundColor(0x22444444);
		    	name.setBackgroundColor(0x22444444);
		    	mml.setBackgroundColor(0x22444444);
		    	fact.setBackgroundColor(0x22444444);
		    	procent.setBackgroundColor(0x22444444);
	    	}
	    	else {
		    	num.setBackgroundColor(Color.TRANSPARENT);
		    	name.setBackgroundColor(Color.TRANSPARENT);
		    	mml.setBackgroundColor(Color.TRANSPARENT);
		    	fact.setBackgroundColor(Color.TRANSPARENT);
		    	procent.setBackgroundColor(Color.TRANSPARENT);
	    	}
	    }
	}
}
