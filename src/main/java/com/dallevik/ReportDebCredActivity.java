/*
 * Shows clients for one weekday with their combined debt and debt date, lets the user switch the
 * day, filter the list by text and open a reconciliation screen for a client. Every refresh, day
 * change and filter edit goes through refreshClientsGrid. It opens a new DBHelper, queries
 * getDebCredByDay and installs a new ClientAdapter, so model and helper are the shared state that
 * the menus, the adapter rows and onDestroy read afterwards. day_int holds the weekday as 1 for
 * Monday through 7 for Sunday and drives both the header label and the day dialog.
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

import java.text.ParseException;
import java.util.Calendar;

public class ReportDebCredActivity extends Activity {
	/**
	 * Cursor from the latest query, replaced on every refresh; the context menu reads the client
	 * name from its current row and the number from the pressed row.
	 */
	Cursor model=null;
    /**
     * Reassigned on every refresh, so onDestroy closes only the instance held here at that moment.
     */
    DBHelper helper=null;
	ClientAdapter adapter=null;
	ListView grid=null;
	/**
	 * Client number that onActivityResult passes to addPhoto.
	 */
	int temp_client_num;
	TextView dayweek = null;
	Button b_clear = null;
	View search_table = null;
	/**
	 * Selected weekday, 1 = Monday to 7 = Sunday; the dialog preselects day_int-1 and converts its
	 * checked position back with +1.
	 */
	int day_int = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// The theme has to be set before super.onCreate and setContentView so the inflated views
    	// pick it up.
    	if(EsaleActivity.shp.getBoolean("black_style", false)) this.setTheme(android.R.style.Theme_Black);
    	
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.report_debcred);

        search_table=findViewById(R.id.clients_searchtable);
        // The search row starts hidden and is shown by the search key or the "Поиск" menu item.
        search_table.setVisibility(View.GONE);
        
        b_clear=(Button)findViewById(R.id.clients_search_clear);
        b_clear.setOnClickListener(onClickClear);
           
        //определяем день недели:
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives Monday
        // = 1 … Saturday = 6 and Sunday = 0, which is remapped here to 7; e.g. Wednesday 4 becomes
        // 3, shown as array entry 2, "Среда".
        if(day == 0) day=7;
                        
        //создаем список клиентов:
        refreshClientsGrid(day, "");
                
        //создаем спинер с днями:
        createSpinner(day);
        day_int=day;
                
        setSearchEdit();
    }

	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 boolean result=true;
		 
		 // Requiring repeat count 0 means holding the key toggles once rather than flickering;
		 // every other key goes to the superclass.
		 if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
			 toggleSearchTable();
	     }
		 else 
		 {
			 result = super.onKeyDown(keyCode, event);	
		 }
		 
		 return(result);
	}
    
    private void toggleSearchTable() {
    	// Hiding leaves the list as it is, while showing reloads the current day with no filter.
    	if(search_table.getVisibility()==View.VISIBLE) search_table.setVisibility(View.GONE);
		else 
		{
			search_table.setVisibility(View.VISIBLE);
			refreshClientsGrid(day_int, "");
		}
	}
    
    private View.OnClickListener onClickClear=new View.OnClickListener() {
    	public void onClick(View v) {
    		
    		EditText tx = (EditText)findViewById(R.id.clients_search);
    		// Emptying the field fires the watcher from setSearchEdit, which then reloads the
    		// unfiltered list.
    		tx.setText("");
    	}
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item IDs 0, 1 and 2 are the values matched in onOptionsItemSelected.
    	menu.add(0, 0, 0, "Обновить");
    	menu.add(0, 1, 1, "Импорт с сервера");
    	menu.add(0, 2, 2, "Поиск");
    	return(super.onCreateOptionsMenu(menu));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean result=true;
    	
    	if (item.getItemId()==0) {
    		refreshClientsGrid(day_int, "");
		  }
    	else if (item.getItemId()==1) {
    		Intent i=new Intent(ReportDebCredActivity.this, DownloadsActivity.class);
    		startActivity(i);
           }
    	else if (item.getItemId()==2) {
    		toggleSearchTable();
           }   
    	else {
    		  result=super.onOptionsItemSelected(item);
    		 }
    	return(result);
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
	                                  ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
			
		if (v.getId()==R.id.clients_grid) {
		    // The header name comes from model's current row, not from a position taken from
		    // menuInfo.
		    menu.setHeaderTitle(helper.getClientName(model));
		    menu.add(0, 0, 0, "Акт сверка с клиентов");
            menu.add(0, 1, 1, "Месячная продажа");
		  }
		  
		}
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
    	boolean result=true;
    	
    	if (item.getItemId()==0) {
    		Intent i=new Intent(ReportDebCredActivity.this, AktSverkaActivity.class);
    		// The client number is read from the pressed row and sent as "client_id".
    		model.moveToPosition(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
    		i.putExtra("client_id", helper.getClientNum(model));
    		i.putExtra("to_web", "/view/clientinfo.php?base_id=" + EsaleActivity.ca_num + "&client_id=" + Integer.toString(helper.getClientNum(model)) + "&"
    				+ EsaleActivity.getHasCode());
    		startActivity(i);
    		 }
    	else if (item.getItemId()!=1) {
    		  result=super.onContextItemSelected(item);
    		 }
    	
    	return(result);
	}
    
	//Изменение адаптера при вводе текста поиска
	private void setSearchEdit() {		
		
		EditText tx = (EditText)findViewById(R.id.clients_search);
		
		tx.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
				EditText tx = (EditText)findViewById(R.id.clients_search);
				// Runs after every edit, including setText from the clear button, and requeries
				// with the full text for the current day.
				refreshClientsGrid(day_int, tx.getText().toString());
			 }
			
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {};
			 public void onTextChanged(CharSequence s, int start, int before, int count) {};
		});
	}    
   
	
	//обновление грида с клиентами:
	private void refreshClientsGrid(int day, String search) {
		
		helper=new DBHelper(ReportDebCredActivity.this);
    	// Each call builds a new helper and cursor; startManagingCursor ties the cursor's
    	// lifecycle to this activity.
    	model=helper.getDebCredByDay(day, search);
		startManagingCursor(model);
		model.moveToFirst();
		
        grid=(ListView)findViewById(R.id.clients_grid);
        registerForContextMenu(grid);
        
        adapter=new ClientAdapter(model);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(onItemClick);
        
        // An empty result hides the list and shows the placeholder text; a non-empty one does the
        // reverse.
        if(model.getCount()==0){
        	TextView t=(TextView)findViewById(R.id.clients_grid_if_empty);
        	t.setVisibility(View.VISIBLE);
        	grid.setVisibility(View.GONE);
        }
        else{
        	TextView t=(TextView)findViewById(R.id.clients_grid_if_empty);
        	t.setVisibility(View.GONE);
        	grid.setVisibility(View.VISIBLE);	
        }

	}
	
	//обновление экраны по выбранному дню:
	private View.OnClickListener onClickClientDay = new View.OnClickListener() {
        public void onClick(View v) {
			
			//диалог с выбором дня:
        	final String[] items={"Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье"};
            
        	// The null item listener means the choice is only read when OK is pressed; e.g. with
        	// day_int 3 row 2 is preselected, and picking "Пятница" at position 4 sets day_int to
        	// 5.
        	new AlertDialog.Builder(ReportDebCredActivity.this)  
                    .setSingleChoiceItems(items, day_int-1, null)  
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {  
                     public void onClick(DialogInterface dialog,int whichButton) {  
                      dialog.dismiss();  
                      int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                              
                      final String[] items2={"Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье"};
        	
                      dayweek.setText(items2[selectedPosition]);
                      day_int = selectedPosition + 1;
                      // A day change always reloads with an empty filter.
                      refreshClientsGrid(day_int, "");
                    }  
                  })
                  .show();
            
        }
    };
	
	/**
	 * newView inflates a row and attaches a ClientHolder once, and bindView reuses that holder, so
	 * recycled rows skip the findViewById calls; rows are filled through the activity's current
	 * helper.
	 */
	class ClientAdapter extends CursorAdapter {
		
		public ClientAdapter(Cursor c) {
		   super(ReportDebCredActivity.this, c);
		  }
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		   ClientHolder cl=(ClientHolder)view.getTag();
			
		   cl.populateForm(cursor, helper);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		   View row=getLayoutInflater().inflate(R.layout.report_debcred_row, parent, false);
		   ClientHolder cl=new ClientHolder(row);
			
		    row.setTag(cl);
			
		  return(row);
		}
	}
	
	/**
	 * Holds the four text views of one row so they are looked up once per inflated view.
	 */
	static class ClientHolder {
		private TextView num=null;
		private TextView name=null;
		private TextView dolg=null;
		private TextView dolg_date=null;
		private View v=null;
			
		ClientHolder(View row) {
		    num=(TextView)row.findViewById(R.id.clients_row_num);
		    name=(TextView)row.findViewById(R.id.clients_row_name);
		    dolg=(TextView)row.findViewById(R.id.clients_row_dolg);
		    dolg_date=(TextView)row.findViewById(R.id.clients_row_dolg_date);
		}
			
		void populateForm(Cursor c, DBHelper helper) {
				    
		   num.setText(Integer.toString(helper.getClientNum(c)));
		   name.setText(helper.getClientName(c).toString());
		   // The two debt amounts from helper are added before currency formatting, so the row
		   // shows one total.
		   dolg.setText(helper.toCurrencyFormat(helper.getClientDolgNal(c)+helper.getClientDolgBN(c)));
		   try {
			// The integer date is converted to a string for getDateToString; on ParseException the
			// trace is printed and the date view keeps whatever text it had.
			dolg_date.setText(helper.getDateToString(Integer.toString(helper.getClientDolgDate(c))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		     
		   // Even cursor positions get a partly transparent grey (alpha 0x22 in ARGB), odd ones
		   // are reset to 0, so a recycled view never keeps the stripe of the row it showed
		   // before.
		   if (c.getPosition()%2==0) {
			   num.setBackgroundColor(0x22444444);
			   name.setBackgroundColor(0x22444444);
			   dolg.setBackgroundColor(0x22444444);
			   dolg_date.setBackgroundColor(0x22444444);
			   
		   } else {
			   num.setBackgroundColor(Color.TRANSPARENT);
			   name.setBackgroundColor(Color.TRANSPARENT);
			   dolg.setBackgroundColor(Color.TRANSPARENT);
			   dolg_date.setBackgroundColor(Color.TRANSPARENT);
		   }
		   
		}
	}
	
	//для действий при клике на строку в таблице:
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		}
	};
	
	//создание спинера
	private void createSpinner(int day) {
		
		// Index day-1 maps the 1 to 7 weekday onto these names.
		String[] array_spinner=new String[7];
		array_spinner[0]="Понедельник";
		array_spinner[1]="Вторник";
		array_spinner[2]="Среда";
		array_spinner[3]="Четверг";
		array_spinner[4]="Пятница";
		array_spinner[5]="Суббота";
		array_spinner[6]="Воскресенье";
		
		TextView h = (TextView)findViewById(R.id.clients_header_num); 
		// Tapping any header column or the day label opens the same day dialog.
		h.setOnClickListener(onClickClientDay);
		
		h = (TextView)findViewById(R.id.clients_header_name); 
		h.setOnClickListener(onClickClientDay);
		
		h = (TextView)findViewById(R.id.clients_header_dolg); 
		h.setOnClickListener(onClickClientDay);
		
		dayweek = (TextView)findViewById(R.id.clients_dayweek); 
		dayweek.setText(array_spinner[day-1]);
		dayweek.setOnClickListener(onClickClientDay);
	}
	
	@Override  
	   protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {  
	  // For request 101 a new external MediaStore image entry is inserted with fixed metadata, and
	  // the returned content URI is stored through addPhoto under temp_client_num.
	  if(requestCode==101){  
	        ContentValues values = new ContentValues();
		    values.put(MediaStore.Images.Media.TITLE, "title");
		    values.put(MediaStore.Images.Media.BUCKET_ID,"test");
		    values.put(MediaStore.Images.Media.DESCRIPTION,"test Image taken");
		    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		             
		    Uri uri = getContentResolver()
		             .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , values);        
		         
		    helper.addPhoto(Integer.toString(temp_client_num), -1, uri.toString(),0);
	     
	     }  
	 }    

}
