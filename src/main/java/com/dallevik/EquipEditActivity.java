/*
 * Edit screen for one client equipment row. It is opened with an _id extra, where -1 means a new
 * row, and a client_id extra. onCreate loads the equipment catalogue as parallel name and id lists
 * and a cursor for the row. loadEquipData then fills the fields from that cursor or, when it
 * is empty, with today's date. The equipment field opens a single-choice list that sets equip_id,
 * and the date-in field opens a date picker via showDialog(1). The save button inserts or updates
 * through DBHelper, depending on _id.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.util.ArrayList;

public class EquipEditActivity extends Activity {
	/**
	 * -1 marks a new row; any other value is the key of an existing row to update.
	 */
	int _id = -1;
	int client_id = 0;
	int equip_id = 0;
	/**
	 * date_in and date_out hold yyyyMMdd integers, with 0 meaning no date.
	 */
	int date_in = 0;
	int date_out = 0;
	Cursor model = null;
	DBHelper helper = null;
	EditText datein = null;
	EditText equip = null;
	EditText inv_num = null;
	EditText dateout = null;

	/**
	 * Parallel lists: index i of equip_list names the item whose id, stored as text, is at index i
	 * of equip_list_id. The selection dialog relies on this pairing.
	 */
	ArrayList<String> equip_list = null;
	ArrayList<String> equip_list_id = null;

	Button btnSave = null;
	Button btnExit = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
    	if (EsaleActivity.shp.getBoolean("black_style", false) == true){
        	this.setTheme(android.R.style.Theme_Black);        		
    	}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equip_edit);
        helper=new DBHelper(this);
        // getInt returns 0 for a missing key, not -1, so an intent without _id makes the screen
        // treat the row as existing and update it on save.
        _id = this.getIntent().getExtras().getInt("_id");	
        client_id = this.getIntent().getExtras().getInt("client_id");
        
        date_in = 0;
        
        datein = (EditText) findViewById(R.id.equip_edit_datein);
        inv_num = (EditText) findViewById(R.id.equip_edit_inv);
        equip = (EditText) findViewById(R.id.equip_edit_name);
        dateout = (EditText) findViewById(R.id.equip_edit_dateout);
        equip_list = new ArrayList<String>();
        equip_list_id = new ArrayList<String>();
        
        equip_list.addAll(helper.getEquipListNames());
        equip_list_id.addAll(helper.getEquipListIds());
        
        
        
        btnSave = (Button) findViewById(R.id.equip_edit_save);
        btnSave.setOnClickListener(onClickSave);
        btnExit = (Button) findViewById(R.id.equip_edit_exit);
        btnExit.setOnClickListener(onClickExit);
        
        datein.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                showDialog(1);
            }
        });
        
        //Курсор оборудования клиента
	    model=helper.getClEquipById(_id);
	    model.moveToFirst();
	    // Ties the cursor to the activity lifecycle, so the framework deactivates and requeries it
	    // along with the activity.
	    startManagingCursor(model); 
	    model.moveToFirst();
        
        
        equip.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	// checked stays 0 when the current text matches no name, so the first item is
            	// preselected; if several names match ignoring case, the last one wins.
            	int checked = 0;
        		String[] items = new String[equip_list.size()];
        		for(int i=0;i<equip_list.size();i++){
            		items[i]=equip_list.get(i);
            		if(equip.getText().toString().equalsIgnoreCase(equip_list.get(i))){
            			checked = i;
            		}
            	}
        		 
            	new AlertDialog.Builder(EquipEditActivity.this)
            		.setSingleChoiceItems(items, checked, null)
            		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton){
            				dialog.dismiss();
            				// The list view still reports its checked position after dismiss, so
            				// reading it here works.
            				int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
            				if (equip_list.isEmpty()) return;
            				// Ids are kept as strings in equip_list_id and parsed to int on
            				// selection.
            				equip_id = Integer.valueOf(equip_list_id.get(selectedPosition));
            				equip.setText(equip_list.get(selectedPosition));
            			}
            	} ).show(); 

            }
        });	    
        
        
	    loadEquipData();
	    
    }
	/**
	 * The helper getters read the cursor's current row, which is the first one because onCreate
	 * moved there before this call.
	 */
	private void loadEquipData(){
		if(model.getCount()!=0){
		    try {
		    	date_in = helper.getClEquipDateIn(model);
				// The yyyyMMdd int is turned back into text and reformatted as dd.MM.yyyy. If
				// parsing fails, date_in is already set but the field text stays unchanged.
				datein.setText(helper.getDateToString(Integer.toString(helper.getClEquipDateIn(model))));
			} catch (ParseException e) {
				e.printStackTrace();
			}		
		    try {
		    	date_out = helper.getClEquipDateOut(model);
				dateout.setText(helper.getDateToString(Integer.toString(helper.getClEquipDateOut(model))));
			} catch (ParseException e) {
				e.printStackTrace();
			}		

		    equip_id = helper.getClEquipEquipId(model);
		    equip.setText(helper.getClEquipName(model).toString());
		    inv_num.setText(helper.getClEquipInvNum(model).toString());
		 	
		}else{
		    try {
		    	date_in = helper.getDate();
				datein.setText(helper.getDateToString(Integer.toString(helper.getDate())));
			} catch (ParseException e) {
				e.printStackTrace();
			}		
		    // A new row starts with no date-out.
		    date_out = 0;
			dateout.setText("");			
		}		
		
		
	}
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog=null;

	    
	    
	    switch(id) {
	    case 1:
	    	
	    	// The 2011-01-01 start values are only used at creation; onPrepareDialog replaces them
	    	// with date_in every time the dialog is shown.
	    	DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
	    		@Override
	    		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	    			Time chosenDate = new Time();
	    			// Time.set takes day, month, year with a zero-based month, as DatePicker
	    			// supplies it. Formatting as yyyyMMdd and parsing to int keeps date_in in the
	    			// same encoding used for storage.
	    			chosenDate.set(dayOfMonth, monthOfYear, year);
	    			long dateMillis = chosenDate.toMillis(true);
	    			CharSequence strDate = DateFormat.format("dd.MM.yyyy", dateMillis);
	    			datein.setText(strDate);
	    			date_in = Integer.valueOf(DateFormat.format("yyyyMMdd", dateMillis).toString());
	    		}
	    	}, 2011, 0, 1);
	    	datePicker.setMessage("Выберите дата?");
	    	dialog = datePicker;
	    	break;
	    default:
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }
	    return dialog;
	  }	    
	    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
      switch(id) {

        case 1:
            DatePickerDialog dateDlg = (DatePickerDialog) dialog;

            // Decodes the yyyyMMdd int: % 100 takes the day digits, / 100 % 100 takes the month,
            // minus 1 because DatePicker months start at 0, and / 10000 leaves the year.
            int iDay = date_in % 100;  
            int iMonth = date_in/100 % 100 - 1;
            int iYear = date_in/100/100;
            
            
            dateDlg.updateDate(iYear, iMonth, iDay); 
          break;
        default:
          break;
      }
      super.onPrepareDialog(id, dialog);
    }	        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
        // Item ids 0 and 1 are the values matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, 0, "Сохранить");
        menu.add(Menu.NONE, 1, 1, "Выход"); 

        return(super.onCreateOptionsMenu(menu));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	if(item.getItemId()==0){

    		btnSave.performClick();
    		return(true);
    	}else if(item.getItemId()==1){
    		finish();
    		return(true);
    	}

      return(super.onOptionsItemSelected(item));
    }    	    
    /**
     * A new row gets an empty contract number and serial number and contract date "0"; an update
     * keeps the row's own. Dates go as yyyyMMdd text. The insert passes date_out, but the update
     * call takes no date-out argument.
     */
    private View.OnClickListener onClickSave = new View.OnClickListener() {
        public void onClick(View v) {

        	String inv = inv_num.getText().toString();
        	String contract_num = "";
        	int contract_date = 0;
        	String serial_num = "";
        	if (model.moveToFirst()) {
        		contract_num = helper.getClEquipContractNum(model);
        		contract_date = helper.getClEquipContractDate(model);
        		serial_num = helper.getClEquipSerialNum(model);
        	}
        	//Вставка
        	if(_id==-1){
        		helper.addClEquip(client_id, equip_id, Integer.toString(date_in), Integer.toString(date_out), inv, contract_num, Integer.toString(contract_date), serial_num, 1, 1);	    		
        		finish();
        		
        	//Обновление
        	}else{
        		helper.updateClEquip(_id, client_id, equip_id, Integer.toString(date_in), inv, contract_num, Integer.toString(contract_date), serial_num, 1);
	    		finish();
        	}
       	
        }
    };
   
    /**
     * Closes the screen without writing anything.
     */
    private View.OnClickListener onClickExit = new View.OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
    };

}
