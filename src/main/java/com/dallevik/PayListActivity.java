/*
 * Lists one day's orders that carry a non-zero payment sum, with a date field that opens a date
 * picker. onCreate takes today's date from DBHelper as a yyyyMMdd int in date_int, fills the list
 * through refreshOrderGrid and shows the date as text. Picking a new date in dialog 3 updates
 * date_int and rebuilds the list. Tapping a row opens OrderEditActivity for that order, and
 * onDestroy closes the helper.
 */
package com.dallevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;

public class PayListActivity extends Activity {

	Cursor model = null;
	private static final int TAKE_PICTURE = 0;
	private Uri mUri;
	DBHelper helper = null;
	EditText date = null;
	int date_int;
	OrderListAdapter adapter= null;
	ListView grid= null;
	HttpParams httpParams = null;
	HttpClient client= null;
	String filter = "";
	TextView filter_memo =null;
	static String filter_sum_where = "";
	FTPClient con =  null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}
		
		super.onCreate(savedInstanceState);
					
		
		setContentView(R.layout.pay_list);
		setTitle("Список оплат");
			
		helper = new DBHelper(this);
			
		// date_int holds a day as one int, for example 20120305, which both the query and the date
		// picker read.
		date_int = helper.getDate();
		
		grid = (ListView)findViewById(R.id.order_grid);
		grid.setOnItemClickListener(onItemClick);
		registerForContextMenu(grid);
		
		
		// The list is filled before the date field is set up; only the grid has been found at this
		// point.
		refreshOrderGrid(date_int);
		
		date = (EditText)findViewById(R.id.order_date);
		
		try {
			// A ParseException here is only logged, and the date field then stays empty.
			date.setText(helper.getDateToString(Integer.toString(helper.getDate())).toString());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		date.setOnClickListener(onDateClick);
		
		
	}
	
	
	@Override
	protected void onDestroy() {
		
		helper.close();
		super.onDestroy();
	}


	
	
	private void refreshOrderGrid(int day){
		
		// The query reads the field date_int, so date_int must hold the wanted day before this
		// method runs. The added condition keeps only orders whose pay_summ is present and not 0,
		// because IFNULL turns NULL into 0.
		model = helper.getOrderByDate(date_int,"IFNULL(pay_summ,0)<>0 AND ");
		
		
		startManagingCursor(model);
		model.moveToFirst();
		
		
		// A new adapter is created on every refresh, so the list always follows the cursor just
		// queried.
		adapter = new OrderListAdapter(model);
        grid.setAdapter(adapter);
        
       	// With no matching orders, the placeholder text replaces the list; otherwise the list is
       	// shown and the placeholder hidden.
       	if (model.getCount()==0)
		{
		TextView t = (TextView)findViewById(R.id.order_grid_if_empty);
		t.setVisibility(View.VISIBLE);
		grid.setVisibility(View.GONE);
		} else{
		TextView t = (TextView)findViewById(R.id.order_grid_if_empty);
		t.setVisibility(View.GONE);
		grid.setVisibility(View.VISIBLE);
		
		}
        	
	}
	
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position,
				long id) {

			// OrderEditActivity receives the client number and the order id from column 0 of the
			// tapped row.
			Intent i = new Intent(PayListActivity.this, OrderEditActivity.class);
			model.moveToPosition(position);
			
			
			
			i.putExtra("client_id", helper.getOrderClientNum(model));
			i.putExtra("id",model.getInt(0));
			
			startActivity(i);
		}
	};
	
	
	
	
	private View.OnClickListener onDateClick = new View.OnClickListener() {			
		public void onClick(View v) {
			
			// Dialog 3 is built once by onCreateDialog and reused; onPrepareDialog sets its date
			// before each showing.
			showDialog(3);		
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {		
		case 3:
	        // The starting date passed here is replaced by onPrepareDialog before the picker first
	        // appears.
	        DatePickerDialog dlg = new DatePickerDialog(this, new OnDateSetListener(){                                                                  

	            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                // Time.set takes a 0-based month. Choosing 5 March 2012 (monthOfYear 2) shows
	                // "05.03.2012" and sets date_int to 20120305.
	                Time chosenDate = new Time();
	                chosenDate.set(dayOfMonth, monthOfYear, year);
	                long dateMillis = chosenDate.toMillis(true);
	                CharSequence strDate = DateFormat.format("dd.MM.yyyy", dateMillis);
	            	
	                date.setText( strDate);
	                date_int = Integer.valueOf(DateFormat.format("yyyyMMdd", dateMillis).toString());
	                refreshOrderGrid(date_int);
	            }
	        },2011,0,1);
	        dlg.setMessage("Выберите дата заказа?");
	        dialog = dlg;
	        break;
			default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {		
		case 3:
			// date_int is stored as yyyyMMdd
			DatePickerDialog dateDlg = (DatePickerDialog) dialog;
			// For 20120305: the day is 20120305 % 100 = 5, the month is 2012030 % 100 - 1 = 2
			// (0-based March), and the year is 2012.
			int iDay = date_int%100;
	        int	iMonth = date_int/100%100-1;  
			int iYear = date_int/100/100;
			dateDlg.updateDate(iYear, iMonth, iDay);
	        
			break;
		}		
		super.onPrepareDialog(id, dialog);
	}
	
	/*
	 * Class definitions
	 */
	
	class OrderListAdapter extends CursorAdapter {
		public OrderListAdapter(Cursor c) {			
				super(PayListActivity.this,c);	
		}
		/** Заполнение данными элемента списка */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			OrderListHolder cl = (OrderListHolder) view.getTag();
			try {
				// A ParseException is only logged. Fields set before it keep their new text, and
				// later ones keep whatever the recycled row showed.
				cl.populateForm(cursor , helper );
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		/** Создание нового элемента списка */
		@Override
		public View newView(Context context, Cursor cursor,  ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.pay_list_row, parent, false);
			OrderListHolder cl = new OrderListHolder(row);
			row.setTag(cl);
			
			return row;
		}
	}		

	 static class OrderListHolder {
		
		private TextView name=null;
		private TextView notes=null;
		private TextView sum=null;
		private TextView sum_detail=null;
		private ImageView status=null;
			
		
		OrderListHolder(View view){
			
			name = (TextView)view.findViewById(R.id.order_row_clientname);
			notes = (TextView)view.findViewById(R.id.order_row_notes);
			sum = (TextView)view.findViewById(R.id.order_row_summ);
			sum_detail = (TextView)view.findViewById(R.id.order_row_summ_detail);
			status = (ImageView)view.findViewById(R.id.order_row_status);
		
		}
			
		void populateForm(Cursor c,DBHelper helper) throws ParseException {
			
			name.setText(Integer.toString(helper.getOrderClientNum(c))+" - "+helper.getOrderClientName(c).toString());
			notes.setText(helper.getOrderNotes(c));
			sum.setText(helper.toCurrencyFormat(helper.getOrderPaySum(c)));
			// The "\\" literal puts a single backslash between the label and the order sum.
			sum_detail.setText("Сумма заказа:"+"\\"+helper.toCurrencyFormat(helper.getOrderSum(c)));
			
			// Even positions get a light grey tint, and odd ones are reset to transparent because
			// row views are recycled.
			if (c.getPosition() % 2==0) {
				name.setBackgroundColor(0x22444444);
				notes.setBackgroundColor(0x22444444);
				sum.setBackgroundColor(0x22444444);
				sum_detail.setBackgroundColor(0x22444444);
				
				} else {
					name.setBackgroundColor(Color.TRANSPARENT);
					notes.setBackgroundColor(Color.TRANSPARENT);
					sum.setBackgroundColor(Color.TRANSPARENT);
					sum_detail.setBackgroundColor(Color.TRANSPARENT);
			}
			
			
		}
	}	
	private String getServer()
	{
	return EsaleActivity.server_id;	
	}	

	private String getCaNum()
	{
	return 	EsaleActivity.ca_num;
	}
	}
