/*
 * Records quantities with an expiry date for one product within one order and lists the entries
 * already stored for that pair. onCreate reads the order_id, prod_id and coeff extras.
 * loadSettings then wires the views, an on-screen digit keypad and a DBHelper cursor that
 * FefoAdapter binds to the list. The add button combines the two quantity fields into one count,
 * parses the expiry text through DBHelper, stores a row and requeries the cursor so the list
 * refreshes. Tapping a row asks for confirmation and deletes it. The expiry field opens a date
 * picker (dialog id 3). date_int is shared by the picker, onPrepareDialog and the add handler.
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

public class OrderListFEFOActivity extends Activity
{
	FefoAdapter adapter;
	TextView clientName = null;
	TextView productName = null;
	EditText expdate = null;
	EditText qty_up = null;
	EditText qty_sh = null;
	ListView grid = null;
	Button add_btn = null;
	Button save_btn = null;

	int order_id = -1;
	int prod_id = -1;
	public int coeff = 1;

	/**
	 * Expiry date as a yyyyMMdd integer, for example 20110315 for 15 March 2011; 0 means no date
	 * has been chosen yet.
	 */
	int date_int = 0;

	DBHelper helper = null;
	Cursor model = null;

	private View.OnClickListener onDateClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Id 3 is the case that onCreateDialog and onPrepareDialog handle as the expiry date
			// picker.
			showDialog(3);
		}
	};

	private View.OnClickListener onAddClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The upper field counts in units of coeff and the lower one in single units: with
			// coeff 12, upper "2" and lower "5" the total is 2*12+5 = 29.
			int qty = 0;

			if (qty_up.getText().toString() != "")
				qty += coeff * helper.StrToInt(qty_up.getText().toString());
			if (qty_sh.getText().toString() != "")
				qty += helper.StrToInt(qty_sh.getText().toString());

			try {
				// If parsing fails, an alert is shown and nothing is saved.
				date_int = Integer.valueOf(helper
						.getStringToDateShort(expdate.getText().toString()));
			} catch (ParseException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderListFEFOActivity.this);
				builder.setMessage("Дата неверно!  " + e.getMessage()).setPositiveButton(
						"OK", null).show();
				e.printStackTrace();
				return;
			}

			// Checked after the date is parsed, so an entry with zero quantity is refused even
			// when the date is valid.
			if (qty == 0) {
				new AlertDialog.Builder(OrderListFEFOActivity.this)
						.setMessage("Введите кол-во.").setPositiveButton(
								"OK", null).show();
				return;
			}

			helper.addOrderListFefo(order_id, prod_id, qty, date_int);
			// Requerying the managed cursor makes the adapter pick up the new row straight away.
			model.requery();

			expdate.setText("");
			qty_sh.setText("");
			qty_up.setText("");
			// Clearing it makes the next picker opening start again from helper.getDate().
			date_int=0;
		}

	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View convertView,
				final int position, long id)
		{
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// The adapter moves the shared cursor while binding rows, so it must be
						// repositioned to the tapped row before that row's id is read.
						model.moveToPosition(position);
						helper.delOrderListFefoById(helper
								.getOrderListFefoNum(model));
						model.requery();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(
					OrderListFEFOActivity.this);
			builder.setMessage("Удалить запись?").setPositiveButton("Да",
					dialogClickListener).setNegativeButton("Нет",
					dialogClickListener).show();

		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_fefo);

		order_id = getIntent().getExtras().getInt("order_id");
		prod_id = getIntent().getExtras().getInt("prod_id");
		coeff = getIntent().getExtras().getInt("coeff");
		// getInt yields 0 when the extra is absent, so both a missing and a zero coefficient fall
		// back to 1, leaving upper-field units unscaled.
		if (coeff == 0)
			coeff = 1;

		loadSettings();
		setTitle("Ввод FEFO остатка");
	}

	@Override
	public void finish()
	{
		saveSettings();
		super.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id) {
		case 3:
			// The initial date 2011-01-01 (month index 0) is only a starting value;
			// onPrepareDialog overwrites it each time before the dialog is shown.
			DatePickerDialog dpd = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener()
					{
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth)
						{
							Time chosenDate = new Time();
							// Time.set takes day, month and year, with the month 0-based as the
							// picker delivers it. toMillis(true) ignores daylight saving when
							// converting.
							chosenDate.set(dayOfMonth, monthOfYear, year);
							long dateMillis = chosenDate.toMillis(true);

							// For 15 March 2011 the field shows "15.03.11" and date_int becomes
							// 20110315.
							CharSequence strDate = DateFormat.format(
									"dd.MM.yy", dateMillis);

							expdate.setText(strDate);
							date_int = Integer
									.valueOf(DateFormat.format("yyyyMMdd",
											dateMillis).toString());
						}

					}, 2011, 0, 1);
			dialog = dpd;
			dpd.setMessage("Выберите дата заказа?");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id) {
		case 3:
			DatePickerDialog dlg = (DatePickerDialog) dialog;
			if (date_int == 0) {
				// The fallback date from DBHelper is decoded below in the same yyyyMMdd form as a
				// picked date.
				date_int = helper.getDate();
			}
			// Splits the yyyyMMdd integer: 20110315 gives day 15, month 201103 % 100 - 1 = 2
			// (March, 0-based as DatePicker expects) and year 2011.
			int iDay = date_int % 100;
			int iMonth = (date_int / 100) % 100 - 1;
			int iYear = date_int / 100 / 100;

			dlg.updateDate(iYear, iMonth, iDay);
			break;
		}

		// onCreateDialog builds the dialog only once per id, whereas this runs before every
		// showing, which is why the date is refreshed here.
		super.onPrepareDialog(id, dialog);
	}

	private void loadSettings()
	{
		clientName = (TextView) findViewById(R.id.order_list_fefo_client);
		productName = (TextView) findViewById(R.id.order_list_fefo_product);

		grid = (ListView) findViewById(R.id.order_list_fefo_grid);

		add_btn = (Button) findViewById(R.id.order_list_fefo_add);

		clientName.setText(getIntent().getExtras().getString("client_name"));
		productName.setText(getIntent().getExtras().getString("product_name"));

		add_btn.setOnClickListener(onAddClick);

		save_btn = (Button) findViewById(R.id.order_list_fefo_save);

		save_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		helper = new DBHelper(this);

		model = helper.getOrderListFefoById(order_id, prod_id, "");
		startManagingCursor(model);
		model.moveToFirst();

		grid = (ListView) findViewById(R.id.order_list_fefo_grid);

		adapter = new FefoAdapter(model);
		grid.setAdapter(adapter);
		// A tap on a row opens the delete confirmation rather than an editor.
		grid.setOnItemClickListener(onItemClick);

		registerForContextMenu(grid);

		expdate = (EditText) findViewById(R.id.order_list_fefo_newexp);
		expdate.setOnClickListener(onDateClick);

		qty_up = (EditText) findViewById(R.id.order_list_fefo_newup);
		qty_sh = (EditText) findViewById(R.id.order_list_fefo_newsh);

		// InputType.TYPE_NULL keeps the system keyboard from appearing, so all entry goes through the
		// on-screen digit buttons.
		expdate.setInputType(InputType.TYPE_NULL);
		qty_up.setInputType(InputType.TYPE_NULL);
		qty_sh.setInputType(InputType.TYPE_NULL);

		Button digit0 = (Button) findViewById(R.id.order_edit_dlg_digit0);
		// Each key gets its own listener carrying its digit, with -1 meaning backspace; keys write
		// into whichever EditText currently has focus.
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
		digitback.setOnClickListener(new DialogOrderListener_Digit(this, -1));

		digitback.setText("<<");
	}

	private void saveSettings()
	{

		return;
	}

	/**
	 * Binds stored entries to rows: newView inflates the row and attaches a FefoHolder, and
	 * bindView fills that holder from the cursor's current position.
	 */
	class FefoAdapter extends CursorAdapter
	{
		public FefoAdapter(Cursor c)
		{
			super(OrderListFEFOActivity.this, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			FefoHolder cl = (FefoHolder) view.getTag();

			cl.populateForm(cursor, helper);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View row = getLayoutInflater().inflate(R.layout.order_list_fefo_row, parent, false);
			FefoHolder cl = new FefoHolder(row);
			row.setTag(cl);

			return (row);
		}
	}

	static class FefoHolder
	{
		private TextView num = null;
		private TextView name = null;
		private TextView qty = null;
		private TextView exp_date = null;

		FefoHolder(View view)
		{
			num = (TextView) view.findViewById(R.id.order_list_fefo_row_num);
			name = (TextView) view.findViewById(R.id.order_list_fefo_row_name);
			qty = (TextView) view.findViewById(R.id.order_list_fefo_row_qty);
			exp_date = (TextView) view.findViewById(R.id.order_list_fefo_row_exp);
		}

		void populateForm(Cursor c, DBHelper helper)
		{
			num.setText(Integer.toString(helper.getOrderListFefoProductNum(c)));
			name.setText(helper.getOrderListFefoName(c));
			// The quantity cell is formatted from both the stored count and the stored coefficient
			// of that entry.
			qty.setText(helper.getStringFromQty(helper.getOrderListFefoQty(c), helper.getOrderListFefoCoeff(c)));
			// When the stored date cannot be formatted, the exception is printed and the date cell
			// is left with its previous text.
			try {
				exp_date.setText(helper.getDateToString(Integer.toString(helper.getOrderListFefoExpDate(c))));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Alternating shading as in the memo list; the explicit transparent branch stops
			// recycled rows from keeping an old band.
			if (c.getPosition() % 2 == 0) {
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

	/**
	 * On-screen keypad key. In the expiry field it builds a dd.MM.yy string, inserting leading
	 * zeros and dots itself; in any other field it simply appends the digit. It requires the
	 * focused view to be an EditText.
	 */
	protected class DialogOrderListener_Digit implements View.OnClickListener
	{
		private Activity activity;

		private int digit;

		public DialogOrderListener_Digit(Activity activity, int digit)
		{

			this.activity = activity;
			this.digit = digit;
		}

		@Override
		public void onClick(View v)
		{
			if (digit >= 0 && digit <= 9) {
				boolean b = false;
				if (activity.findViewById(R.id.order_list_fefo_newexp).isFocused()) {

					// A first day digit of 4–9 cannot begin a two-digit day, so it is zero-padded:
					// pressing 5 on an empty field gives "05", and the dot rule below then makes
					// it "05.".
					if ((((EditText) activity.getCurrentFocus()).getText()
							.length() == 0)
							&& digit >= 4) {
						((EditText) activity.getCurrentFocus()).getText().append(
								"0" + Integer.toString(digit));
						b = true;

					}
					// Length 3 means "dd." has been typed; a first month digit of 2–9 is padded
					// the same way, so "05." plus 7 becomes "05.07".
					if ((((EditText) activity.getCurrentFocus()).getText()
							.length() == 3)
							&& digit >= 2) {
						((EditText) activity.getCurrentFocus()).getText().append(
								"0" + Integer.toString(digit));
						b = true;
					}

					if (!b) {
						((EditText) activity.getCurrentFocus()).getText().append(
								Integer.toString(digit));
					}

					// Dots follow automatically after the day (length 2) and after the month
					// (length 5).
					if ((((EditText) activity.getCurrentFocus()).getText()
							.length() == 2)) {
						((EditText) activity.getCurrentFocus()).getText()
								.append(".");
					}

					if ((((EditText) activity.getCurrentFocus()).getText()
							.length() == 5)) {
						((EditText) activity.getCurrentFocus()).getText()
								.append(".");
					}

					// Eight characters complete dd.MM.yy, for example keys 1,5,0,3,1,1 give
					// "15.03.11", and focus moves on to the lower quantity field.
					if ((((EditText) activity.getCurrentFocus()).getText()
							.length() == 8)) {
						qty_sh.requestFocus();
					}

				} else {
					((EditText) activity.getCurrentFocus()).getText().append(
							Integer.toString(digit));
				}
			}

			// Backspace drops the last character, auto-inserted dots included, and puts the cursor
			// back at the end; on an empty field it does nothing.
			if (digit == -1) {
				String s = (((EditText) activity.getCurrentFocus()).getText())
						.toString();
				if (s.length() != 0) {
					s = s.substring(0, s.length() - 1);
					((EditText) activity.getCurrentFocus()).setText(s);
					((EditText) activity.getCurrentFocus()).setSelection(s
							.length(), s.length());
				}
			}

			if (digit == 11)
				((EditText) activity.getCurrentFocus()).getText().append(".");

		}
	}
}
