/*
 * Edits, adds or deletes one client_fefo record, covering the expiry date and a quantity split
 * into whole packs of the product's coeff plus a remainder. onCreate reads the row id, product,
 * client, date and quantity from intent extras, looks up coeff and the client name, and then
 * loadSettings finds the views, fills them and wires the buttons. Input goes through on-screen
 * digit buttons, handled by DialogOrderListener_Digit, that type into the focused field and
 * auto-format the date as dd.MM.yy; dialog 3 is a date picker alternative. save() rebuilds qty as
 * coeff times packs plus remainder and parses the date back to yyyyMMdd. It then updates the row
 * when id is set, or adds a new one when id is -1.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;

public class ClientFefoEditActivity extends Activity {
	TextView clientName = null;
	TextView productName = null;

	EditText expdate = null;
	EditText qty_up = null;
	EditText qty_sh = null;
	
	ListView grid = null;

	Button add_btn = null;
	Button insert_btn = null;
	Button delete_btn = null;
	Button exit_btn = null;

	/**
	 * -1 means no existing row, so save() adds instead of updating; the insert button resets it to
	 * -1 after a save.
	 */
	int id = -1;
	int prod_id = -1;
	int client_id = 1;
	/**
	 * Units per pack, used to split qty for display and to rebuild it in save(); it must not be 0,
	 * or the divisions in loadSettings throw ArithmeticException.
	 */
	int coeff = 1;
	int qty = 1;
	/**
	 * Expiry as a yyyyMMdd integer, where 0 means no date chosen yet.
	 */
	int date_int = 0;
	
	String client_name = "";
	
	DBHelper helper = null;
	
	Cursor model = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (EsaleActivity.shp.getBoolean("black_style", false) == true) {
			setTheme(android.R.style.Theme_Black);
		}

		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.client_fefo_edit);

		helper = new DBHelper(this);

		id = this.getIntent().getExtras().getInt("id");
		prod_id = this.getIntent().getExtras().getInt("prod_id");
		client_id = this.getIntent().getExtras().getInt("client_id");
		date_int = this.getIntent().getExtras().getInt("exp_date");
		qty = this.getIntent().getExtras().getInt("qty");
		
		// IFNULL makes a product without a coeff count as 1, so its quantity is all remainder.
		coeff = Integer.valueOf(helper
				.getSQLforString("SELECT IFNULL(coeff,1) FROM products WHERE _id="
						+ Integer.toString(prod_id)));
        
		client_name = helper.getSQLforString("SELECT name FROM clients WHERE _id="+Integer.toString(client_id));

		loadSettings();

		setTitle("Ввод FEFO остатка");
		

	}

	@Override
	public void finish() {
		saveSettings();
		super.finish();

	}

	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog result = null;
    	switch(id) {
    	    	// The dialog is built once by showDialog(3); the fixed start date below is
    	    	// replaced by onPrepareDialog before every display.
    	    	case 3:     // диалог выбора срока годности
    		DatePickerDialog dateDialog = 
    			new DatePickerDialog(this, 
    					new DatePickerDialog.OnDateSetListener() {
    					    @Override
    					    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    					        
    					    	Time chosenDate = new Time();
    					        // The picker's month index is 0-based, as Time.set expects, so it
    					        // is passed through unchanged.
    					        chosenDate.set(dayOfMonth, monthOfYear, year);
    					        long dateMillis = chosenDate.toMillis(true);
    					        
    					        // The field shows dd.MM.yy, the same layout the digit buttons
    					        // produce and save() parses.
    					        CharSequence strDate = DateFormat.format("dd.MM.yy", dateMillis);
    					        
    					        expdate.setText(strDate);
    					        // date_int is updated along with the text so onPrepareDialog
    					        // reopens on the picked date.
    					        date_int = Integer.valueOf(DateFormat.format("yyyyMMdd", dateMillis).toString());
    					        }
    					},
    					2011, 0, 1);
			dateDialog.setMessage("Выберите дата заказа?");
			
    		result = dateDialog; 
    		break;
    	default:
    		result = super.onCreateDialog(id);
    	}
    	return result;
    }
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	switch(id) {
    		case 3:
    			DatePickerDialog dateDlg = (DatePickerDialog)dialog;
    			// With no date chosen, the picker opens on helper.getDate().
    			if (date_int==0) {
    				date_int = helper.getDate();
    			}
    			// For a yyyyMMdd value, the last two digits give the day, the middle two minus 1
    			// give the 0-based month that updateDate expects, and the first four give the
    			// year.
    			int iDay = (date_int % 10000) % 100;
    			int iMonth = (date_int % 10000) / 100 - 1;
    			int iYear = date_int / 10000;
    			dateDlg.updateDate(iYear, iMonth, iDay);
    			break;
    	}
    	super.onPrepareDialog(id, dialog);
    }
	
	private View.OnClickListener onDateClick = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(3);
			
		}
	};
	
	private void loadSettings() {

		clientName = (TextView) findViewById(R.id.order_list_fefo_client);
		productName = (TextView) findViewById(R.id.order_list_fefo_product);
		
		grid = (ListView)findViewById(R.id.order_list_fefo_grid);
		
		add_btn = (Button) findViewById(R.id.order_list_fefo_add);
		insert_btn = (Button) findViewById(R.id.order_list_fefo_insert);
		delete_btn = (Button) findViewById(R.id.order_list_fefo_delete);
		exit_btn = (Button) findViewById(R.id.order_list_fefo_exit);

		clientName.setText(client_name);
		
		add_btn.setOnClickListener(onAddClick);
		insert_btn.setOnClickListener(onInsertClick);
		delete_btn.setOnClickListener(onDeleteClick);
		exit_btn.setOnClickListener(onExitClick);
 
		// The product name is read from the record looked up by the id extra.
		model = helper.getClientFefoById(id);
		startManagingCursor(model);
		model.moveToFirst();
		productName.setText(helper.getClientFefoProdName(model));
		
		expdate = (EditText) findViewById(R.id.order_list_fefo_newexp);
		expdate.setOnClickListener(onDateClick);
		try {
			// If the stored date cannot be formatted, the error is only printed and the field
			// stays as laid out.
			expdate.setText(helper.getDateToStringShort(Integer.toString(date_int)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		qty_up = (EditText) findViewById(R.id.order_list_fefo_newup);
		qty_sh = (EditText) findViewById(R.id.order_list_fefo_newsh);
		
		// TYPE_NULL keeps the soft keyboard from opening, so these fields are filled only by the
		// digit buttons.
		expdate.setInputType(InputType.TYPE_NULL);
		qty_up.setInputType(InputType.TYPE_NULL);
		qty_sh.setInputType(InputType.TYPE_NULL);
		
	    // qty is split into packs and remainder, for example qty 27 with coeff 12 gives 2 and 3,
	    // and a part that is zero is left blank.
	    if (qty/coeff != 0) {
	       	qty_up.setText(Integer.toString(qty/coeff));
	    }
		
	    if (qty%coeff != 0) {
	       	qty_sh.setText(Integer.toString(qty%coeff));
	    }
	    
		// Each button appends its digit to whichever field has focus, and the date field gets
		// extra formatting.
		Button digit0 = (Button) findViewById(R.id.order_edit_dlg_digit0);
		digit0.setOnClickListener(new DialogOrderListener_Digit(this, 0));
		Button digit1 = (Button) findViewById(R.id.order_edit_dlg_digit1);
		digit1.setOnClickListener(new DialogOrderListener_Digit(this, 1));
		Button digit2 = (Button) findViewById(R.id.order_edit_dlg_digit2);
		digit2.setOnClickListener(new DialogOrderListener_Digit(this, 2));
		Button digit3 = (Button) findViewById(R.id.order_edit_dlg_digit3);
		digit3.setOnClickListener(new DialogOrderListener_Digit(this, 3));
		Button digit4 = (Button) findViewById(R.id.order_edit_dlg_digit4);
		digit4.setOnClickListener(new DialogOrderListener_Digit(this, 4));
		Button digit5 = (Button) findViewById(R.id.order_edit_dlg_digit5);
		digit5.setOnClickListener(new DialogOrderListener_Digit(this, 5));
		Button digit6 = (Button) findViewById(R.id.order_edit_dlg_digit6);
		digit6.setOnClickListener(new DialogOrderListener_Digit(this, 6));
		Button digit7 = (Button) findViewById(R.id.order_edit_dlg_digit7);
		digit7.setOnClickListener(new DialogOrderListener_Digit(this, 7));
		Button digit8 = (Button) findViewById(R.id.order_edit_dlg_digit8);
		digit8.setOnClickListener(new DialogOrderListener_Digit(this, 8));
		Button digit9 = (Button) findViewById(R.id.order_edit_dlg_digit9);
		digit9.setOnClickListener(new DialogOrderListener_Digit(this, 9));
		
		Button digitback = (Button) findViewById(R.id.order_edit_dlg_digit_back);
		// -1 makes the listener act as backspace on the focused field.
		digitback.setOnClickListener(new DialogOrderListener_Digit(this, -1));
		digitback.setText("<<");
	}

	private void saveSettings() {
	}

	private View.OnClickListener onAddClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (save())
				finish();
		}
	};

	private View.OnClickListener onInsertClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Unlike Add, the screen stays open with cleared fields, and because id is -1 the next
			// save adds a new row for the same product and client.
			if (save()) {
		        expdate.setText("");
		        qty_sh.setText("");
		        qty_up.setText("");
		        date_int = 0;
		        id = -1;
			}
		}
	};

	private View.OnClickListener onDeleteClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The delete targets every row for this client, product and today's trans_date, not
			// only the row with this id, and then closes the screen.
			helper.getReadableDatabase()
					.execSQL("DELETE FROM client_fefo WHERE client_id="+Integer.toString(client_id)+
					" AND trans_date="+Integer.toString(helper.getDate())+
					" AND product_id="+Integer.toString(prod_id));
			finish();
		}
	};
	
	private View.OnClickListener onExitClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private boolean save() {

		// This local total shadows the qty field, which is used only for the initial display.
		int qty = 0;
		
		if (qty_up.getText().toString()!="") {
			// Packs count coeff units each; 2 packs and 3 loose with coeff 12 give 24 + 3 = 27.
			qty = qty + coeff * helper.StrToInt(qty_up.getText().toString());
		}
		
		if (qty_sh.getText().toString()!="") {
			qty = qty + helper.StrToInt(qty_sh.getText().toString());
		}

		try {
			// On a parse failure the alert is shown and nothing is saved.
			date_int = Integer.valueOf(helper.getStringToDateShort(expdate.getText().toString()));
		} catch (ParseException e) {
			new AlertDialog.Builder(ClientFefoEditActivity.this)
	.setMessage("Дата неверно!  " + e.getMessage())
	.setPositiveButton("OK", null).show();

			e.printStackTrace();
			return (false);
		}
		
		// A zero total is rejected after the date check, so a bad date is reported first and
		// nothing is written in either case.
		if (qty == 0) {
			new AlertDialog.Builder(ClientFefoEditActivity.this)
					.setMessage("Введите кол-во.")
					.setPositiveButton("OK", null).show();
			return (false);
		}


		if (id != -1) {
			helper.updateClientFefo(id, date_int, qty);
		}
		else {
			// Rows added here carry helper.getDate() as trans_date, matching the query the list
			// screen uses.
			helper.addClientFefo(id, date_int, qty, client_id, prod_id, helper.getDate());
		}
		return (true);
	}


	/**
	 * Handles the keypad on the focused view, which must be an EditText: 0 to 9 type a digit, -1
	 * deletes the last character, and 11 adds a dot.
	 */
	protected class DialogOrderListener_Digit implements View.OnClickListener {

		private Activity activity;
		private int digit;

		public DialogOrderListener_Digit(Activity activity, int digit) {
			this.activity = activity;
			this.digit = digit;
		}

		public void onClick(View v) {
			if ((digit >= 0) & (digit <= 9)) {
				boolean appended=false;
				if (activity.findViewById(R.id.order_list_fefo_newexp)
						.isFocused()) {
					// No day starts with 4 to 9, so on an empty date field such a digit is written
					// as "0" plus the digit, and pressing 5 gives "05".
					if (((EditText) activity.getCurrentFocus()).getText().length() == 0) {
						if (digit >= 4) { // день начинается с 4-9, будет
											// добавлен ведущий 0
							((EditText) activity.getCurrentFocus()).getText()
									.append("0" + Integer.toString(digit));
							appended=true;
						}
					}

					// Length 3 means "dd." is typed, and no month starts with 2 to 9, so "05."
					// plus 7 becomes "05.07".
					if (((EditText) activity.getCurrentFocus()).getText().length() == 3) {
						if (digit >= 2) { // начинается с 2-9, будет
											// добавлено 0 НА
											// МЕСЯЦ
							((EditText) activity.getCurrentFocus()).getText()
									.append("0" + Integer.toString(digit));
							appended=true;
						}
					}

					// Plain append when no zero-padded form was written above.
					if (appended==false) {
						((EditText) activity.getCurrentFocus()).getText()
								.append(Integer.toString(digit));
					}

					// Separators are added as soon as the day (length 2) and the month (length 5)
					// are complete.
					if (((EditText) activity.getCurrentFocus()).getText().length() == 2) {
						((EditText) activity.getCurrentFocus()).getText().append(
								".");
					}

					if (((EditText) activity.getCurrentFocus()).getText().length() == 5) {
						((EditText) activity.getCurrentFocus()).getText().append(
								".");
					}

					// Length 8 means two year digits are in, so dd.MM.yy is complete and input
					// moves to the remainder field.
					if (((EditText) activity.getCurrentFocus()).getText().length() == 8) {
						qty_sh.requestFocus();
					}

					
				} 
				else {
					((EditText) activity.getCurrentFocus()).getText().append(
							Integer.toString(digit));
				}

			}
			
			// Backspace drops the last character and puts the cursor at the end; an empty field is
			// left as it is.
			if (digit == -1) {
				String s = ((EditText) activity.getCurrentFocus()).getText()
						.toString();
				if (s.length() != 0) {
					s = s.substring(0, s.length() - 1);
					((EditText) activity.getCurrentFocus()).setText(s);
					((EditText) activity.getCurrentFocus()).setSelection(s.length(),
							s.length());
				}
			}
			
			if (digit == 11) { // точка
				((EditText) activity.getCurrentFocus()).getText().append(".");
			}
		}
	}

}
