/*
 * Shows the locally stored tasks in a list filtered by a search box, and lets the user mark a task
 * done or not done on the server. refreshClientsGrid queries DBHelper and binds a new TaskAdapter,
 * whose TaskHolder rows show the date, client, message and a status icon; it runs again on every
 * change to the search text. Tapping a row moves the shared cursor and calls syncTask, which sends
 * the toggled state on a worker thread, stores the server's reply through the helper and requeries
 * the cursor. The model and helper fields are replaced on each refresh and shared by the click,
 * sync and bind code.
 */
package com.dallevik;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;

public class TaskActivity extends Activity {

	/**
	 * model and helper always come from the latest refreshClientsGrid call; the row click,
	 * syncTask and the adapter read them when they run.
	 */
	Cursor model = null;
	DBHelper helper = null;  
	TaskAdapter adapter = null;   
	ListView grid = null;   
	int temp_client_num = 0;
	TextView dayweek = null;
	Button b_clear = null;
	View search_table = null;
	
	Uri mCapturedImageURI = null;
	
	HttpParams httpParams = null;
	HttpClient client = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// The theme must be set before super.onCreate and setContentView to take effect on the
		// inflated layout.
		if(EsaleActivity.shp.getBoolean("black_style", false)) {  
			setTheme(android.R.style.Theme_Black);    
		}  
		
    	          
        super.onCreate(savedInstanceState); 
        
    	setContentView(R.layout.task); 
    	
    	// The search panel starts hidden and is shown or hidden from the options menu.
    	search_table = (View) findViewById(R.id.clients_searchtable);
    	search_table.setVisibility(View.GONE);
    	  	
    	b_clear = (Button) findViewById(R.id.clients_search_clear);
    	b_clear.setOnClickListener(onClickClear);
    	
        refreshClientsGrid("");
        // From here on, every edit of the search box reloads the list with the typed text.
        setSearchEdit();
         
        setTitle("Список задач.");
    	  
    }
	
	@Override
	protected void onDestroy() {
		// Closes the DBHelper created by the most recent refresh.
		helper.close();
		super.onDestroy();
	}
			
	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
	  menu.add(0, 1, 1, "Импорт с сервера");
	  menu.add(0, 2, 2, "Поиск");
	  return(super.onCreateOptionsMenu(menu));
	}
	
	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		
		// Item 1 opens DownloadsActivity to import from the server. Item 2 shows or hides the
		// search panel, and showing it reloads the list unfiltered without clearing the text in
		// the box.
		if (item.getItemId() == 1) {
			Intent i = new Intent(this, DownloadsActivity.class);
			startActivity(i);
		} else if(item.getItemId() == 2){

			if(search_table.getVisibility() == View.VISIBLE){
				search_table.setVisibility(View.GONE);
			} else {
				search_table.setVisibility(View.VISIBLE);
				refreshClientsGrid("");
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return(handled);
	}
	
	  
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
        super.onCreateContextMenu(menu, v, menuInfo);  
        
  	  	if(v.getId() == R.id.task_grid) {
            menu.setHeaderTitle("Задача");   
            menu.add(Menu.NONE, 0, Menu.NONE, "Открыть");
        }
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean handled;
		
		if (item.getItemId() == 0) {
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		          
		return(handled);      
	}
		

	
	
	  // Tapping a task toggles its done state on the server
	  private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {   
		    
	    	
		    public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
		    	
		    	// Moving the cursor is required because getTaskIsDone and syncTask both read the
		    	// cursor's current row. A task whose done value is 0 is sent as 1, and any other
		    	// value is sent as 0.
		    	model.moveToPosition(position);
		    	if(helper.getTaskIsDone(model) == 0){
		    		syncTask(1);
		    	} else {
		    		syncTask(0);
		    	}
		    	
		    }   
		};
	
	
	/**
	 * The account number and server host are read from EsaleActivity's static fields when the
	 * request is built, on the worker thread.
	 */
	private String getCaNum(){				
		return EsaleActivity.ca_num;
	}
	
	private View.OnClickListener onClickClear = new View.OnClickListener() {
        public void onClick(View v) { 
        	// Clearing the text fires the search watcher, which reloads the full list.
        	EditText tx = (EditText) findViewById(R.id.clients_search);   
        	tx.setText("");
	    	
        }
    };
	
    private void setSearchEdit(){
    	
    	EditText tx = (EditText) findViewById(R.id.clients_search);
    	
    	tx.addTextChangedListener(new TextWatcher() { 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
            public void onTextChanged(CharSequence s, int start, int before, int count) {} 
            // Runs after each edit, including a paste, and rebuilds the helper, cursor and adapter
            // each time.
            public void afterTextChanged(Editable s) { 
            	
            	EditText tx = (EditText) findViewById(R.id.clients_search);        	
		    	refreshClientsGrid(tx.getText().toString());
		
            }
        }); 
    }

    private void syncTask(final int is_done){
		
    	// The task id from column 0 is read on the UI thread before the thread starts, because the
    	// cursor can be moved or requeried while the request runs.
    	final int id = model.getInt(0);
    	
		Thread th = new Thread(new Runnable() {
			public void run() {		

			    String url = "http://" + getServer() + "/get/task_done.php"
				+ "?base_id="+ getCaNum()
				+ "&is_done="+ Integer.toString(is_done)
				+ "&id="+ Integer.toString(id);
						
			   final String result = EsaleActivity.getHttpReqZip(url);
											   
			   runOnUiThread(new Runnable() {
    	      		public void run() {	
  				
					// "" is no answer (no connection): the task keeps its state.
					if (!result.trim().isEmpty()) helper.updateTaskIsDone(id, Integer.valueOf(result.trim().toString()));
			        // A non-blank reply is trimmed and parsed as an integer, so " 1" stores 1.
			        // requery then reloads the rows so the status icon shows the stored value.
			        model.requery();
    	      		}
    	       }); 	   
			}});
		 
		 th.start();		
		
	}
    
    private String getServer(){
		return EsaleActivity.server_id;
	}
	
    private void refreshClientsGrid(String search){	
		
	      // Each call creates a new helper and cursor. startManagingCursor lets the activity
	      // deactivate and requery the cursor along with its own lifecycle.
	      helper = new DBHelper(this); 		      
	      model = helper.getTaskBySearch(search);
	      startManagingCursor(model);   
	      model.moveToFirst();    
	      grid = (ListView)findViewById(R.id.task_grid);
	      adapter = new TaskAdapter(model);
	      grid.setAdapter(adapter);
	      grid.setOnItemClickListener(onItemClick);     
	      
	
	    // An empty result swaps the list for the empty-state text; otherwise the list is shown
	    // again and the text hidden.
	    if(model.getCount()==0){
	      TextView t = (TextView) findViewById(R.id.task_grid_if_empty);
	      t.setVisibility(View.VISIBLE);
	      grid.setVisibility(View.GONE);
	    } else {
	    	TextView t = (TextView) findViewById(R.id.task_grid_if_empty);
	  	    t.setVisibility(View.GONE);
	  	    grid.setVisibility(View.VISIBLE);
	    }
		

	}
	
		  
	class TaskAdapter extends CursorAdapter {
		  
		public TaskAdapter(Cursor c) {
		  
		  super(TaskActivity.this, c); 
		    
		}  
		      
		@Override
		public void bindView(View view, Context context, Cursor cursor) {  
			// Reuses the holder that newView stored as the view's tag, so child views are not
			// looked up again. The helper passed in is the activity's current one.
			TaskHolder clh=(TaskHolder)view.getTag();
		 	
			clh.populateForm(cursor, TaskActivity.this.helper);  
		}   
		   
		@Override 
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		    	
		    LayoutInflater inflater=getLayoutInflater();
		    View row=inflater.inflate(R.layout.task_row, parent, false);
		    TaskHolder clh = new TaskHolder(row);
		    row.setTag(clh);
			return(row);
		   
		}
	 
	} 
	  

	static class TaskHolder {
		  
	    private TextView num = null; 
	    private TextView name = null;
	    private TextView address = null;
	    private ImageView img = null;
	        
	    TaskHolder(View view) {   
	     
	    	this.num = (TextView) view.findViewById(R.id.task_row_num);
		    this.name = (TextView) view.findViewById(R.id.task_row_name);
		    this.address = (TextView) view.findViewById(R.id.task_row_address);
		    this.img = (ImageView) view.findViewById(R.id.task_row_status);
	    }   
	     
	    void populateForm(Cursor c, DBHelper helper) { 
	    	
	    	try {
				// An unparsable date is only printed, so a recycled row keeps whatever date text
				// it showed before.
				num.setText(helper.getDateToString(helper.getTaskDateTo(c)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    	
	    	// Client id 0 marks a task meant for every client, which gets a fixed label instead of
	    	// a name.
	    	if(helper.getTaskClientId(c)==0){
	    		name.setText("Всем клиентам");
	    	} else {
	    		name.setText(helper.getTaskClientName(c));
	    	} 
	    	
		    address.setText(helper.getTaskMsg(c)); 
	    	
	    	// A done value of 0 shows the not-done icon; any other value shows the sent icon.
	    	if(helper.getTaskIsDone(c) == 0){
	    		img.setImageResource(R.drawable.settings);
		    } else {
		    	img.setImageResource(R.drawable.order_status_sent);
		    }
	    	
	    	
	    	// Shade every other row
	    	if(c.getPosition() % 2 == 0){ 
	    		
	         	// Even positions (0, 2, 4 and so on) get a translucent grey tint. Odd ones must be
	         	// reset to transparent explicitly, because recycled row views keep the colour from
	         	// their last use.
	         	num.setBackgroundColor(0x22444444);
	       		name.setBackgroundColor(0x22444444);
	       		address.setBackgroundColor(0x22444444); 
	         	
	        } else {
	       	 
	       		num.setBackgroundColor(Color.TRANSPARENT);
	       		name.setBackgroundColor(Color.TRANSPARENT); 
	       		address.setBackgroundColor(Color.TRANSPARENT);
	        }
	    	
	    }
	    
	}
	
     
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		if(requestCode == 101) {			      
		       
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "title");
			values.put(MediaStore.Images.Media.BUCKET_ID, "test");
			values.put(MediaStore.Images.Media.DESCRIPTION, "test Image taken");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			ContentResolver cr = getContentResolver();
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			    		    
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
			int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			 String capturedImageFilePath = cursor.getString(column_index_data);
			
			helper.addPhoto(Integer.toString(temp_client_num), -1, capturedImageFilePath, 0);
			    			    		
		}
				
	}

}
