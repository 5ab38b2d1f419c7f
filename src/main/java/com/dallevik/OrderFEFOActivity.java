/*
 * Lists the FEFO lines stored for one order and lets the user delete a line after confirming.
 * loadSettings queries the lines for the order_id from the intent and binds the cursor to the list
 * through FefoAdapter. FefoHolder fills each row with product number, name, quantity and expiry
 * date. After a deletion the same cursor is requeried so the list refreshes in place.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;

public class OrderFEFOActivity extends Activity {

	TextView clientName=null;
	ListView grid=null;
	
	FefoAdapter adapter;
	
	/**
	 * Stays -1 until onCreate reads the order_id extra, which must happen before loadSettings runs
	 * its query.
	 */
	int order_id=-1;

	DBHelper helper=null;
	Cursor model=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (EsaleActivity.shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_fefo);
		
		order_id=this.getIntent().getExtras().getInt("order_id");
		loadSettings();
		setTitle("FEFO");
	}	
	
    public void finish() {
    	saveSettings();
		super.finish();
    }   
    
	private void loadSettings() {
		clientName	= (TextView) findViewById(R.id.order_list_fefo_client);
		grid		= (ListView) findViewById(R.id.order_list_fefo_grid);
		
		clientName.setText(getIntent().getExtras().getString("client_name"));
		
		helper=new DBHelper(this);
		model=helper.getOrderListFefoByOrderId(order_id);
		// The activity then handles the cursor's deactivation and requery across its own
		// lifecycle.
		startManagingCursor(model);
		
		model.moveToFirst();
		
		grid=(ListView)findViewById(R.id.order_list_fefo_grid);
		adapter = new FefoAdapter(model);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(onItemClick);		
		registerForContextMenu(grid);
	}
	
	private void saveSettings() {
	}
    
	private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {
    	  // Every tap asks for confirmation; position is final so the dialog callback can still
    	  // use it later.
    	  public void onItemClick(AdapterView<?> parent, View convertView, final int position, long id) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	// The cursor is moved to the tapped row to read its record number, and
			        	// requery reloads it so the adapter redraws without that row; the No
			        	// button changes nothing.
			        	model.moveToPosition(position);
			        	helper.delOrderListFefoById(helper.getOrderListFefoNum(model));
			        	model.requery();
			            break;
	
			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			            break;
			        }
			    }
			};	
	
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderFEFOActivity.this);
			builder.setMessage("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c?").setPositiveButton("\u0414\u0430", dialogClickListener)
			    .setNegativeButton("\u041d\u0435\u0442", dialogClickListener).show();    	 
    	}
    };    
    
	class FefoAdapter extends CursorAdapter {

		public FefoAdapter(Cursor c) {
			super(OrderFEFOActivity.this, c);
		}

		/**
		 * Rows are reused, so bindView relies on the holder that newView stored in the tag.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			FefoHolder cl = (FefoHolder) view.getTag();
			cl.populateForm(cursor, helper);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.order_fefo_row, parent, false);
			FefoHolder cl = new FefoHolder(row);

			row.setTag(cl);
			return (row);
		}
	}

	/**
	 * Caches the four text views of a row so that binding avoids repeated findViewById calls.
	 */
	static class FefoHolder {

		private TextView num		=	null;
		private TextView name		= null;
		private TextView qty		= null;
		private TextView exp_date	= null;

		FefoHolder(View view) {
			num			= (TextView) view.findViewById(R.id.order_list_fefo_row_num);
			name		= (TextView) view.findViewById(R.id.order_list_fefo_row_name);
			qty			= (TextView) view.findViewById(R.id.order_list_fefo_row_qty);
			exp_date	= (TextView) view.findViewById(R.id.order_list_fefo_row_exp);
		}

		void populateForm(Cursor c, DBHelper helper) {
			num.setText(Integer.toString(helper.getOrderListFefoProductNum(c)));
 			name.setText(helper.getOrderListFefoName(c));
			// The quantity text is built from the raw quantity and its coefficient.
			qty.setText(helper.getStringFromQty(helper.getOrderListFefoQty(c), helper.getOrderListFefoCoeff(c)));
			try {
				// The expiry date is stored as an integer and turned into a string before
				// formatting; a ParseException is only logged.
				exp_date.setText(helper.getDateToString(Integer.toString(helper.getOrderListFefoExpDate(c))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Even rows get a translucent grey (alpha 0x22) and odd rows stay transparent; both
			// branches set a colour so a reused view never keeps the previous row's shading.
			if (c.getPosition()%2 == 0) {
				num.setBackgroundColor(0x22444444);
				name.setBackgroundColor(0x22444444);
				qty.setBackgroundColor(0x22444444);
				exp_date.setBackgroundColor(0x22444444);
			} else {
				num.setBackgroundColor(Color.TRANSPARENT);
				name.setBackgroundColor(Color.TRANSPARENT);
				qty.setBackgroundColor(Color.TRANSPARENT);
				exp_date.setBackgroundColor(Color.TRANSPARENT);
			}
			
		}
	}

}
