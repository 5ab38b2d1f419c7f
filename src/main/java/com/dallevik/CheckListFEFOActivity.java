/*
 * Records, for one client and one product passed in the intent, a list of quantities with expiry
 * dates, and lets the user delete them. The rows come from a DBHelper.getCheckListFefoById cursor
 * shown through FefoAdapter and FefoHolder. A new row is built from three fields: an expiry date
 * in dd.MM.yy, qty_up, which is multiplied by the product's coeff, and qty_sh. These are typed
 * with on-screen digit buttons instead of the soft keyboard, and the date can also come from a
 * picker dialog. date_int carries the chosen date as yyyyMMdd between the picker, the add handler
 * and the picker's starting value, and goes back to 0 after each add.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;

public class CheckListFEFOActivity extends Activity {

	TextView clientName = null;
	TextView productName = null;

	EditText expdate = null;
	EditText qty_up = null;
	EditText qty_sh = null;

	ListView grid = null;
	Button add_btn = null;
	Button save_btn = null;

	int client_id = -1;
	int prod_id = -1;
	/**
	 * How many single units one count in qty_up stands for; it is replaced by 1 when the product
	 * gives 0.
	 */
	public int coeff = 1;
	/**
	 * Expiry date as yyyyMMdd, or 0 while none is chosen; 0 makes the picker open on
	 * helper.getDate().
	 */
	int date_int=0;
	
	DBHelper helper = null;

	FefoAdapter adapter;
	
	Cursor model = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so that the layout uses the theme.
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_fefo);

		helper = new DBHelper(this);

		Bundle extras = getIntent().getExtras();

		client_id = extras.getInt("client_id");
		prod_id = extras.getInt("product_id");

		// IFNULL turns a missing product or a null coeff into 0. That 0 is then replaced by 1, so
		// a qty_up count is never multiplied away.
		coeff = Integer.valueOf(helper.getSQLforString("SELECT IFNULL((SELECT coeff FROM products WHERE _id="+Integer.toString(prod_id)+"),0)"));
		if (coeff==0)
			coeff=1;
		
		// loadSettings needs helper, client_id and prod_id set first, because it queries the names
		// and FEFO rows with them.
		loadSettings();
		
		setTitle("Ввод FEFO остатка");
	}

	@Override
	public void finish() {

		// The save button also ends the activity through this method.
		saveSettings();

		super.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch (id) {
		// Id 3 is the id that onDateClick passes to showDialog. The dialog is built once and then
		// reused, and its date is set again each time in onPrepareDialog.
		case 3:
	        final DatePickerDialog dateDlg = new DatePickerDialog(
	            this,
	            new DatePickerDialog.OnDateSetListener() {
	                public void onDateSet(DatePicker view, int year, 
	                                      int monthOfYear, int dayOfMonth) {
	                	Time dataTime = new Time();
	                	
	                	// Time.set takes day, month and year in that order, with the month
	                	// zero-based like the picker's.
	                	dataTime.set(dayOfMonth, monthOfYear, year);
	                	long dateMillis = dataTime.toMillis(true);
	                	CharSequence strDate = DateFormat.format("dd.MM.yy", dateMillis);
	                	
	                	expdate.setText(strDate);
	                	
	                	// The same moment is also kept as the integer yyyyMMdd, the form that
	                	// onPrepareDialog splits apart again.
	                	date_int = Integer.valueOf(DateFormat.format("yyyyMMdd", dateMillis).toString());
	                }
	            }, 2011, 0, 1);
	        
	        dateDlg.setMessage("Выберите дата заказа?");
	        return dateDlg;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;

	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
		case 3:
			{
				DatePickerDialog dateDlg = (DatePickerDialog) dialog;
				int iDay, iMonth, iYear;
	
				if (date_int == 0) {
					// With no date chosen yet the picker starts on helper.getDate(), which must
					// also return yyyyMMdd for the split below.
					date_int = helper.getDate();
				}
	
				// date_int is stored as yyyyMMdd
				iDay = date_int%100;
				// The month is lowered by one because DatePicker months run from 0 to 11; the year
				// is what is left after dropping the last four digits.
				iMonth = (date_int/100)%100-1;
				iYear = (date_int/100)/100;
	
				dateDlg.updateDate(iYear, iMonth, iDay);
				break;
			}
		default:
			break;
	    }
	    super.onPrepareDialog(id, dialog);
	}

	private void loadSettings() {
		
		clientName = (TextView) findViewById(R.id.order_list_fefo_client);
		productName = (TextView) findViewById(R.id.order_list_fefo_product);

		grid = (ListView) findViewById(R.id.order_list_fefo_grid);
		add_btn = (Button) findViewById(R.id.order_list_fefo_add);

		//Заполняем клиента
		clientName.setText(helper.getSQLforString("SELECT name FROM clients WHERE _id=" + Integer.toString(client_id)));
		//Заполняем товар
		productName.setText(helper.getSQLforString("SELECT name FROM products WHERE _id=" + Integer.toString(prod_id)));

		add_btn.setOnClickListener(onAddClick);
		
		save_btn = (Button) findViewById(R.id.order_list_fefo_save);
		save_btn.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				finish();
			}
		});
		
		model = helper.getCheckListFefoById(client_id, prod_id, "");
		// The activity manages the cursor's lifecycle. moveToFirst only positions it, since the
		// adapter moves the cursor to each row itself.
		startManagingCursor(model);
		model.moveToFirst();
		
		grid = (ListView) findViewById(R.id.order_list_fefo_grid);
		adapter = new FefoAdapter(model);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(onItemClick);
		
		registerForContextMenu(grid);
		
		expdate = (EditText) findViewById(R.id.order_list_fefo_newexp);
		expdate.setOnClickListener(onDateClick);
		
		qty_up = (EditText) findViewById(R.id.order_list_fefo_newup);
		qty_sh = (EditText) findViewById(R.id.order_list_fefo_newsh);
		
		// TYPE_NULL keeps the soft keyboard away from these fields, so their text comes only from
		// the digit buttons or the date picker.
		expdate.setInputType(InputType.TYPE_NULL);
		qty_up.setInputType(InputType.TYPE_NULL);
		qty_sh.setInputType(InputType.TYPE_NULL);
		
		// Each digit button gets its own listener holding its value; -1 marks the back button,
		// which removes the last character.
		Button digit0 = (Button) findViewById(R.id.order_edit_dlg_digit0);
		digit0.setOnClickListener(new DialogOrderListener_Digit(this,0));
		Button digit1 = (Button) findViewById(R.id.order_edit_dlg_digit1);
		digit1.setOnClickListener(new DialogOrderListener_Digit(this,1));
		Button digit2 = (Button) findViewById(R.id.order_edit_dlg_digit2);
		digit2.setOnClickListener(new DialogOrderListener_Digit(this,2));
		Button digit3 = (Button) findViewById(R.id.order_edit_dlg_digit3);
		digit3.setOnClickListener(new DialogOrderListener_Digit(this,3));
		Button digit4 = (Button) findViewById(R.id.order_edit_dlg_digit4);
		digit4.setOnClickListener(new DialogOrderListener_Digit(this,4));
		Button digit5 = (Button) findViewById(R.id.order_edit_dlg_digit5);
		digit5.setOnClickListener(new DialogOrderListener_Digit(this,5));
		Button digit6 = (Button) findViewById(R.id.order_edit_dlg_digit6);
		digit6.setOnClickListener(new DialogOrderListener_Digit(this,6));
		Button digit7 = (Button) findViewById(R.id.order_edit_dlg_digit7);
		digit7.setOnClickListener(new DialogOrderListener_Digit(this,7));
		Button digit8 = (Button) findViewById(R.id.order_edit_dlg_digit8);
		digit8.setOnClickListener(new DialogOrderListener_Digit(this,8));
		Button digit9 = (Button) findViewById(R.id.order_edit_dlg_digit9);
		digit9.setOnClickListener(new DialogOrderListener_Digit(this,9));
		Button digitback = (Button) findViewById(R.id.order_edit_dlg_digit_back);
		digitback.setOnClickListener(new DialogOrderListener_Digit(this,-1));
		digitback.setText("<<");
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View convertView, final int position, long id) {
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	// The cursor is moved to the tapped row before its record number is read.
			        	// The requery afterwards redraws the list without the deleted row.
			        	model.moveToPosition(position);
			        	helper.delCheckListFefoById(helper.getCheckListFefoNum(model));
						model.requery();
				        break;
			        case DialogInterface.BUTTON_NEGATIVE:
				        break;
			        }
			    }
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(CheckListFEFOActivity.this);
			builder.setMessage("Удалить запись?").setPositiveButton("Да", dialogClickListener)
			    .setNegativeButton("Нет", dialogClickListener).show();
		}
	};
	
	private View.OnClickListener onDateClick = new View.OnClickListener() {

		public void onClick(View v) {
			showDialog(3);
		}
	};
			
	private View.OnClickListener onAddClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The total is counted in single units: with coeff 12, qty_up 2 and qty_sh 3, the
			// stored qty is 12*2+3 = 27.
			int qty = 0;
			if (qty_up.getText().toString() != "")
				qty = qty + coeff*helper.StrToInt(qty_up.getText().toString());
			if (qty_sh.getText().toString() != "")
				qty = qty + helper.StrToInt(qty_sh.getText().toString());
			
			try {
				// The field text is parsed again here, so a date typed by hand replaces one set by
				// the picker. A parse failure shows the message and returns before anything is
				// stored.
				date_int = Integer.valueOf(helper.getStringToDateShort(expdate.getText().toString()));
			} catch (ParseException e1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CheckListFEFOActivity.this);
				builder.setMessage("Дата неверно!  " + e1.getMessage())
				       .setPositiveButton("OK", null)
				       .show();
				e1.printStackTrace();
				return;
			}
			// A zero total is refused with a prompt, and nothing is added.
			if (qty == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CheckListFEFOActivity.this);
				builder.setMessage("Введите кол-во.")
					   .setPositiveButton("OK", null)
					   .show();
				return;
			}
			helper.addCheckListFefo(
					client_id, 
					prod_id, 
					qty, 
					date_int
			);
			// The requery shows the new row. The fields and date_int are cleared so the next entry
			// starts blank and the picker opens on the default date again.
			model.requery();
			expdate.setText("");
			qty_sh.setText("");
			qty_up.setText("");
			date_int = 0;
		}
	};
	
	/**
	 * Appends the digit it was built with to whichever EditText has focus, so the one keypad
	 * serves all three fields; the date field gets extra handling for its dd.MM.yy layout.
	 */
	protected class DialogOrderListener_Digit implements View.OnClickListener {
		private Activity activity;
		private int digit;

		public DialogOrderListener_Digit(Activity activity, int digit) {
			this.activity = activity;
			this.digit = digit;
		}

		@Override
		public void onClick(View v) {

			if (digit >= 0 && digit <= 9) {

				boolean b = false;
				
				// Date field: pad day/month with a leading zero and insert dots (dd.MM.yy)
				if (activity.findViewById(R.id.order_list_fefo_newexp).isFocused()) {
					// A first day digit of 4 to 9 cannot start a two-digit day, so it is written
					// as 0 plus the digit. For 5 on an empty field the text becomes 05, and the
					// length check below adds the dot, giving 05.
					if ((((EditText) activity.getCurrentFocus()).getText()).length() == 0 && digit >= 4) {
						((EditText) activity.getCurrentFocus()).getText().append("0"+Integer.toString(digit));
						b = true;
					}
					// Length 3 means the day and its dot are already in. Month digits 2 to 9
					// likewise get a leading 0, so 7 turns 05. into 05.07 and then 05.07.
					if ((((EditText) activity.getCurrentFocus()).getText()).length() == 3 && digit >= 2) {
						((EditText) activity.getCurrentFocus()).getText().append("0"+Integer.toString(digit));
						b = true;
					}
					if (!b) {
						((EditText) activity.getCurrentFocus()).getText().append(Integer.toString(digit));
					}
					if ((((EditText) activity.getCurrentFocus()).getText()).length() == 2) {
						((EditText) activity.getCurrentFocus()).getText().append(".");
					}
					if ((((EditText) activity.getCurrentFocus()).getText()).length() == 5) {
						((EditText) activity.getCurrentFocus()).getText().append(".");
					}
					// After two year digits the dd.MM.yy text is 8 characters long, and focus
					// moves on to qty_sh.
					if ((((EditText) activity.getCurrentFocus()).getText()).length() == 8) {
						qty_sh.requestFocus();
					}
				} else {
					((EditText) activity.getCurrentFocus()).getText().append(Integer.toString(digit));
				}
			}

			// Back removes the last character and puts the cursor at the end; an empty field is
			// left as it is.
			if (digit == -1) {
				String text = ((EditText) activity.getCurrentFocus()).getText().toString();
				if (text.length() != 0) {
					text = text.substring(0, text.length() - 1);
					((EditText) activity.getCurrentFocus()).setText(text);
					((EditText) activity.getCurrentFocus()).setSelection(text.length(), text.length());
				}
			}

			// Code 11 appends a dot to the focused field.
			if (digit == 11) {
				((EditText) activity.getCurrentFocus()).getText().append(".");
			}
		}
	}
	
	
	private void saveSettings(){
	}
	
	/**
	 * newView inflates a row once and stores its FefoHolder as the tag. bindView reuses that
	 * holder for whatever cursor row the recycled view now shows.
	 */
	class FefoAdapter extends CursorAdapter {

		public FefoAdapter(Cursor c) {
			super(CheckListFEFOActivity.this, c);
		}

		//Заполнение строки
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			FefoHolder cl=(FefoHolder)view.getTag();

			cl.populateForm(cursor, helper);
		}

		//Новая строка
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.order_list_fefo_row, parent, false);
			FefoHolder cl = new FefoHolder(row);

			row.setTag(cl);

			return row;
		}
	}
	
	static class FefoHolder {
		
		private  TextView num = null;
		private TextView name = null;
		private TextView qty = null;
		private TextView exp_date = null;
		
		FefoHolder(View view) {
			num = (TextView) view.findViewById(R.id.order_list_fefo_row_num);
			name = (TextView) view.findViewById(R.id.order_list_fefo_row_name);
			qty = (TextView) view.findViewById(R.id.order_list_fefo_row_qty);
			exp_date = (TextView) view.findViewById(R.id.order_list_fefo_row_exp);
		}
		
		void populateForm(Cursor c, DBHelper helper) {
			
			// Each cell is read through DBHelper accessors on the cursor's current row. The
			// quantity is formatted together with the row's coeff by getStringFromQty.
			num.setText(Integer.toString(helper.getCheckListFefoProductNum(c)));
			name.setText(helper.getCheckListFefoName(c));
			qty.setText(helper.getStringFromQty(helper.getCheckListFefoQty(c), helper.getCheckListFefoCoeff(c)));
			
			try {
				// The expiry is stored as an integer and passed to getDateToString as its decimal
				// text. On a ParseException the stack trace is printed and the row shading below
				// still runs.
				exp_date.setText(helper.getDateToString(Integer.toString(helper.getCheckListFefoExpDate(c))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        // Both branches set every cell because row views are recycled. Without the transparent
	        // branch, a reused row would keep the stripe of its earlier position.
	        if ((c.getPosition()%2) == 0) {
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
