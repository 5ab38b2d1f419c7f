/*
 * Shows the filled-in check lists whose check_date lies between two picked dates, optionally
 * narrowed to one base, and uploads the day's field data to a server. refreshOrderGrid is the
 * single point that rebuilds the shared cursor model, the list adapter and the average-percent
 * total; the date pickers and the base chooser all end by calling it. The send2 method gathers
 * several JSON sections from the local databases on the UI thread, then posts them from a
 * background thread. When the reply is OK, it clears the uploaded local rows back on the UI
 * thread. Static fields of EsaleActivity supply the server address, the base number and the
 * connection state.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewCheckListActivity extends Activity {

	/**
	 * Cursor behind the grid; refreshOrderGrid replaces it on every refresh, and the click and
	 * delete handlers read the row it is currently positioned on.
	 */
	Cursor model=null;
	DBHelper helper = null;

	EditText date1 = null;
	EditText date2 = null;
	TextView itog = null;

	static String filter_sum_where = "";
	/**
	 * Range bounds as yyyyMMdd integers, the same form the date pickers write, compared directly
	 * against check_date in the SQL filter.
	 */
	int date_int1, date_int2;

	OrderListAdapter adapter = null;
	ListView grid = null;

	HttpParams httpParams = null;
	HttpClient client = null;

	String filter = "";

	TextView filter_memo = null;

	org.apache.commons.net.ftp.FTPClient con = null;

	private static final int TAKE_PICTURE = 0;
	private Uri mUri;

	Button btn_bases = null;
	/**
	 * Index into bases_list and bases_list_id; index 0 means no base filter. Being static, the
	 * choice survives into later instances of this activity within the same process.
	 */
	static int base_position_id = 0;
	ArrayList<String> bases_list = null;
	ArrayList<String> bases_list_id = null;
	/** Highest tracker _id that getJsonTracker put into the payload. */
	int max_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme has to be applied before super.onCreate and setContentView, or the inflated
		// views would keep the default theme.
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcheck_list);
		setTitle("Список заполненных чек-листов");

		helper = new DBHelper(this);

		// Both ends of the range start at the same helper.getDate() value, so the first refresh
		// shows a single day.
		date_int1 = helper.getDate();
		date_int2 = helper.getDate();

		itog = (TextView) findViewById(R.id.newcheck_list_itog);

		grid = (ListView) findViewById(R.id.order_grid);
		grid.setOnItemClickListener(onItemClick);
		registerForContextMenu(grid);

		date1 = (EditText) findViewById(R.id.order_date1);
		date2 = (EditText) findViewById(R.id.order_date2);

		// If getDateToString throws ParseException, the two fields stay empty, but date_int1 and
		// date_int2 are already set, so the filter still works.
		try {
			date1.setText(helper.getDateToString(Integer.toString(helper
					.getDate())).toString());
			date2.setText(helper.getDateToString(Integer.toString(helper
					.getDate())).toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		date1.setOnClickListener(onDateClick1);
		date2.setOnClickListener(onDateClick2);

		bases_list = new ArrayList<String>();
		bases_list_id = new ArrayList<String>();

		// Must run after both lists are created, because it fills them and then reads bases_list
		// at base_position_id for the button label.
		createSpinner();

		refreshOrderGrid(date_int1, date_int2);

	}

	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();

	}

	/**
	 * Shows a Yes/No confirmation for the single "delete" context item. On Yes, the model is moved
	 * to the pressed row and the check whose _id is its column 0 is removed, and requery reloads
	 * the same WHERE clause so the grid drops the row. The method returns at once; deletion
	 * happens only later, in the dialog callback.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

				case DialogInterface.BUTTON_POSITIVE:

					/* Удаление чек-листа */

					model.moveToPosition(pos);
					helper.DelNewCheckById(model.getInt(0));
					// requery keeps the existing adapter and filter, so the average label under
					// the grid is not recomputed until the next refreshOrderGrid.
					model.requery();

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}
		};

		new AlertDialog.Builder(this)
				.setMessage("Удалить чек-лист?")
				.setPositiveButton("Да", dialogClickListener)
				.setNegativeButton("Нет", dialogClickListener).show();

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Single entry with item id 0; onContextItemSelected does not check the id, so any context
		// item leads to the delete dialog.
		menu.add(0, 0, 0, "Удалить");

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {

			Intent i = new Intent(NewCheckListActivity.this,
					NewCheckActivity.class);

			// The cursor must be moved to the tapped position first, because both extras below are
			// read from whichever row the cursor is on.
			model.moveToPosition(position);

			i.putExtra("client_id",
					helper.getNewCheckclient_id(model));

			i.putExtra("id", model.getInt(0));
			startActivity(i);
		}
	};

	/**
	 * The query uses the fields date_int1 and date_int2 rather than the parameters; every caller
	 * passes those same fields. Results are always sorted by procent, highest first, with a null
	 * procent counted as 0.
	 */
	private void refreshOrderGrid(int date1, int date2) {

		// Index 0 loads every check in the range. Any other index adds a subquery that matches
		// each check's client to the chosen base name, treating a missing base_name as an empty
		// string.
		if (base_position_id==0) {
			
			model = helper.getNewCheckByWhere(" WHERE check_date>="+ Integer.toString(date_int1)+" AND check_date<="+ Integer.toString(date_int2)+ " ORDER BY IFNULL(procent,0) DESC");
		
		} else {
			
			// Apostrophes in the base name are doubled for the SQL literal
			model = helper.getNewCheckByWhere(" WHERE check_date>="+ Integer.toString(date_int1)+" AND check_date<="+ Integer.toString(date_int2)+ " AND IFNULL((SELECT base_name FROM clients WHERE _id=client_id),'')='"+bases_list.get(base_position_id).replace("'", "''")+"'" + " ORDER BY IFNULL(procent,0) DESC");
		}
			
			

		// The activity then deactivates and requeries this cursor along with its own lifecycle, so
		// the cursor is not closed by hand here.
		startManagingCursor(model);
		model.moveToFirst();
		adapter = new OrderListAdapter(model);


		grid.setAdapter(adapter);

		// The "empty" text and the grid are toggled so that exactly one of them is visible.
		if (model.getCount() == 0) {
			((TextView) findViewById(R.id.order_grid_if_empty))
					.setVisibility(View.VISIBLE);
			grid.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.order_grid_if_empty))
					.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
		}


		/* Проценты */
		double procent_sum = 0;
		// The total is the plain mean of each check's procent. For example, checks at 80 and 60
		// give (80 + 60) / 2 = 70. With no rows, the count stays 0, the division is skipped and
		// the label shows 0.
		int itog_row_count = 0;
		double itog_percent = 0;

		// The cursor is rewound because the adapter may already have moved it. The loop steps by
		// index, so it never depends on moveToNext's return value.
		model.moveToFirst();
		for (int i = 0; i < model.getCount(); i++) {
		
			procent_sum = procent_sum + helper.getNewCheckProcent(model);
			itog_row_count = itog_row_count + 1;
			
			model.moveToNext();
		}

		if (itog_row_count != 0) {
			itog_percent = procent_sum / itog_row_count;
		}

		
		itog.setText(" =" + helper.toCurrencyFormat(itog_percent) + "%");

	}

	private View.OnClickListener onDateClick1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the managed-dialog ids below, so the picker is created once in onCreateDialog
			// and refreshed in onPrepareDialog on every showing.
			showDialog(DATE_DIALOG_ID1);
		}
	};
	private View.OnClickListener onDateClick2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(DATE_DIALOG_ID2);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 0, 0, "Экспорт на Excel");
		menu.add(0, 1, 1, "Отправить фото-отчет");
		menu.add(0, 2, 2, "Отправить на дистр");
		menu.add(0, 3, 3, "Отправить на Нестле");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Excel export passes the chosen base position, its id and name, and the current date
		// range to MyHtmlActivity. Without an early return, this branch then falls through to the
		// super call.
		if (item.getItemId() == 0) {
			Intent i = new Intent(this, MyHtmlActivity.class);
			i.putExtra("base_position_id", base_position_id);
			i.putExtra("base_id", bases_list_id.get(base_position_id));
			i.putExtra("base_name", bases_list.get(base_position_id));

			i.putExtra("date_int1", date_int1);
			i.putExtra("date_int2", date_int2);
			startActivity(i);

		}

		if (item.getItemId() == 1) {
			Intent i = new Intent(this, SendPhotoActivity.class);
			startActivity(i);
			
			return true;
			
			
		}
		
		if (item.getItemId() == 2) {
			
			// The toast only warns; send2 is still called whether or not EsaleActivity reports a
			// connection.
			if (EsaleActivity.has_connection==false) {
				Toast.makeText(this,"Нет связи с сервером",Toast.LENGTH_LONG).show();
			}

			
				// The second argument picks the upload target: false here, true for item 3. It
				// only changes the URL chosen inside send2.
				send2(false, false);
		}
		
		if (item.getItemId() == 3) {
			
			if (EsaleActivity.has_connection==false) {
				Toast.makeText(this,"Нет связи с сервером",Toast.LENGTH_LONG).show();
			}
			
			
			send2(false, true);
		}

		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ids passed to showDialog by the two date fields and matched in onCreateDialog and
	 * onPrepareDialog.
	 */
	static final private int DATE_DIALOG_ID1 = 3;
	static final private int DATE_DIALOG_ID2 = 4;

	/**
	 * Builds one DatePickerDialog per id. Each one's OnDateSetListener writes both the display
	 * text (dd.MM.yyyy) and the yyyyMMdd integer for its end of the range, then reloads the grid.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID1:

			// The year, month and day given here are only placeholders; onPrepareDialog overwrites
			// them with date_int1 before every showing.
			DatePickerDialog dateDlg = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Time chosenDate = new Time();
							// Time.set takes day, month, year in that order, with a zero-based
							// month exactly as the picker reports it, so no adjustment is needed
							// here.
							chosenDate.set(dayOfMonth, monthOfYear, year);
							long dateMillis = chosenDate.toMillis(true);
							date1.setText(DateFormat.format("dd.MM.yyyy", dateMillis));
							// Formatting the same milliseconds as yyyyMMdd and parsing it as an
							// int gives the value the SQL filter compares against check_date.
							date_int1 = Integer.valueOf(DateFormat.format(
									"yyyyMMdd", dateMillis).toString());

							refreshOrderGrid(date_int1, date_int2);

						};
					}, 2011, // Initial year selection
					00, // Initial month selection
					01); // Initial day selection
			dialog = dateDlg;
			dateDlg.setMessage("Выберите дата заказа?");
			break;
		case DATE_DIALOG_ID2:
			// Same as the first picker but bound to date2 and date_int2, the upper bound of the
			// range.
			DatePickerDialog dateDlg2 = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Time chosenDate = new Time();
							chosenDate.set(dayOfMonth, monthOfYear,
									year);
							long dateMillis = chosenDate.toMillis(true);
							date2.setText(DateFormat.format("dd.MM.yyyy", dateMillis));
							date_int2 = Integer.valueOf(DateFormat.format(
									"yyyyMMdd", dateMillis).toString());

							refreshOrderGrid(date_int1, date_int2);

						};
					}, 2011, // Initial year selection
					00, // Initial month selection
					01); // Initial day selection
			dateDlg2.setMessage("Выберите дата заказа?");
			dialog = dateDlg2;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Splits the stored yyyyMMdd integer back into parts so the picker opens on the current range
	 * bound rather than the placeholder date.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID1: {
			DatePickerDialog dateDlg = (DatePickerDialog) dialog;

			Calendar cal = Calendar.getInstance();

			// For a value YYYYMMDD, % 100 keeps DD, / 100 % 100 keeps MM, and / 100 / 100 keeps
			// YYYY. The month is then reduced by one because the picker counts months from zero.
			int iDay = date_int1 % 100;

			int iMonth = (date_int1 / 100) % 100;
			iMonth = iMonth - 1;

			int iYear = (date_int1) / 100 / 100;

			dateDlg.updateDate(iYear, iMonth, iDay);
			break;
		}
		case DATE_DIALOG_ID2: {
			DatePickerDialog dateDlg = (DatePickerDialog) dialog;
			Calendar cal = Calendar.getInstance();

			int iDay = date_int2 % 100;

			int iMonth = (date_int2 / 100) % 100;
			iMonth = iMonth - 1;

			int iYear = (date_int2) / 100 / 100;

			dateDlg.updateDate(iYear, iMonth, iDay);
			break;
		}
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Collects, in order, client GPS points, orientir points, closed records, every edited client,
	 * the tracker log and the checks dated date_int2, each as one element of jj. The database
	 * reads all happen on the calling UI thread; only the HTTP post runs on the new thread. isOne
	 * is not read.
	 */
	private void send2(boolean isOne, final boolean to_nestle) {
		JSONArray jj = new JSONArray();


		Toast.makeText(getApplicationContext(),"1",Toast.LENGTH_SHORT).show();

		/* GPS */
		jj.put(getJsonClientGPS());
		
		Toast.makeText(getApplicationContext(),"2",Toast.LENGTH_SHORT).show();
		
		jj.put(getJsonOrientir());
		
		Toast.makeText(getApplicationContext(),"3",Toast.LENGTH_SHORT).show();
		
		jj.put(getJsonClosed());
		
		Toast.makeText(getApplicationContext(),"4",Toast.LENGTH_SHORT).show();

		/* Отправка добавлений ТТ */
		Cursor model_client = helper.getClientEdited();

		model_client.moveToFirst();
		for (int i = 0; i < model_client.getCount(); i++) {

			// Each client flagged as edited becomes its own element, with its category list nested
			// inside it.
			jj.put(getJsonClientToServer(helper.getClientNum(model_client)));
			model_client.moveToNext();
		}

		// отправка трека
		jj.put(getJsonTracker());

		Toast.makeText(getApplicationContext(),"5",Toast.LENGTH_SHORT).show();
		
		// Only checks whose check_date equals the upper range bound are uploaded, not the whole
		// displayed range.
		Cursor model_newcheck = helper.getNewCheckByWhere(" WHERE check_date="+ Integer.toString(date_int2));

		model_newcheck.moveToFirst();
		for (int i = 0; i < model_newcheck.getCount(); i++) {

			jj.put(getJsonNewCheck(model_newcheck));
			model_newcheck.moveToNext();
		}

		Toast.makeText(getApplicationContext(),"6",Toast.LENGTH_SHORT).show();
		
		// The payload is serialized before the thread starts, so the thread works on a fixed
		// string and never touches jj or the cursors.
		final String payload = jj.toString();

		
		// Copied into a final local so the anonymous Runnable reads this send's value.
		final int max_id1 = max_id;
		new Thread(new Runnable() {

			@Override
			public void run() {

				String url;
				
				// Only the case where to_nestle is true and EsaleActivity.is_tsm is true posts to
				// EsaleActivity.company_ip. Every other combination uses getServer(). The query
				// string always carries getCaNum() as base_id plus EsaleActivity.getHasCode().
				if (to_nestle==false) {
					
					if (EsaleActivity.is_tsm==false) {
						
					url = "http://" + getServer() + "/get/add.php?base_id="
							+ getCaNum() + "&" + EsaleActivity.getHasCode();
					}
					else
					{
						url = "http://" + getServer() + "/get/add.php?base_id="
								+ getCaNum() + "&" + EsaleActivity.getHasCode();
					}
					
				}
				else
				{
					
					if (EsaleActivity.is_tsm==false) {
						url = "http://" + getServer() + "/get/add.php?base_id="
								+ getCaNum() + "&" + EsaleActivity.getHasCode();
						}
						else
						{
							url = "http://" + EsaleActivity.company_ip + "/get/add.php?base_id="
									+ getCaNum() + "&" + EsaleActivity.getHasCode();
						}
				}
				
				
				// Blocking call, which is why it runs off the UI thread. Its reply string alone
				// decides whether local data is cleared.
				final String result = EsaleActivity.getHttpSendZip(url, payload);
				

				// Database writes, toasts and finish are posted back to the UI thread. A new
				// DBHelper is opened inside the callback instead of using the field.
				runOnUiThread(new Runnable() {
					public void run() {
						// Only a reply of exactly OK, ignoring surrounding whitespace, counts as
						// success. On any other reply nothing is cleared, so the same rows are
						// collected again on the next send.
						if (result.trim().equals("OK")) {

							DBHelper helper = new DBHelper(
									NewCheckListActivity.this);

							// Clients with is_edited 2 and equipment with is_edited 1 are reset to
							// 0, the GPS and orientir tables are emptied and the tracker rows that
							// were sent are deleted, so they are not sent twice.
							helper.getReadableDatabase().execSQL(
									"UPDATE clients SET is_edited=0 WHERE IFNULL(is_edited,0)=2");

							/* Очистка equip */
							helper.getReadableDatabase()
									.execSQL(
											"UPDATE client_equip SET is_edited=0 WHERE IFNULL(is_edited,0)=1");

							/* Очистка GPS и ориентиров */
							helper.getReadableDatabase().execSQL(
									"DELETE FROM client_gps");
							helper.getReadableDatabase().execSQL(
									"DELETE FROM orientir");

							/* Очистка tracker */
							DBHelperTracker helper2 = new DBHelperTracker(
									NewCheckListActivity.this);
							helper2.getReadableDatabase().execSQL(
									"DELETE FROM tracker WHERE _id<=?", new Object[] { max_id1 });

							Toast.makeText(NewCheckListActivity.this,
									"Все данные отправлено.", Toast.LENGTH_LONG)
									.show();

							
							// When the activity was started with auto_send_all true, it closes
							// itself after a successful send. A missing extras bundle or a missing
							// key leaves it open.
							if (getIntent().getExtras()!=null) {

					if (getIntent().getExtras().containsKey("auto_send_all")) {
						if (getIntent().getExtras().getBoolean("auto_send_all")==true) {
					
						finish();
						
					}
						}}
						}
					}
				});

			}
		}).start();

	}

	/**
	 * Reads every row of client_gps. Unlike the sections below, it always sets json "3" and the
	 * list, even when the list is empty. Any exception is swallowed and may leave an empty object.
	 */
	public JSONObject getJsonClientGPS() {
		JSONObject js = new JSONObject();		
		try {

			SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
			Cursor c = db.rawQuery("SELECT order_date, _id, latitude, longitude FROM client_gps", null);

			c.moveToFirst();
			JSONArray jsonarray = new JSONArray();
		
			if (c.getCount() != 0) {
				// Looping by count after moveToFirst visits each row exactly once; column order
				// follows the SELECT.
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("curdate", c.getString(0));
					json.put("client_id", c.getInt(1));
					json.put("latitude", c.getDouble(2));
					json.put("longitude", c.getDouble(3));


					jsonarray.put(json);

					c.moveToNext();
				}


		} 
			
			js.put("json", "3");
			js.put("list", jsonarray);
		} catch (Throwable t) {

		}
		return js;
	}
	
	/**
	 * Reads every orientir row. "json" and "list" are set only when rows exist, so with no rows
	 * the method returns an empty object.
	 */
	public JSONObject getJsonOrientir() {
		JSONObject js = new JSONObject();		
		try {

			SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
			Cursor c = db.rawQuery("SELECT name, latitude, longitude FROM orientir", null);

			c.moveToFirst();
			JSONArray jsonarray = new JSONArray();
		
			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("name", c.getString(0));
					json.put("latitude", c.getDouble(1));
					json.put("longitude", c.getDouble(2));


					jsonarray.put(json);

					c.moveToNext();
				}

				js.put("json", "4");
				js.put("list", jsonarray);
				
				return js;

		} 
			
			
		} catch (Throwable t) {

		}
		return js;
	}
	
	/**
	 * Builds the upload object for one client, tagged json "6". The column indexes below must stay
	 * in the same order as the SELECT list.
	 */
	private JSONObject getJsonClientToServer(int client_id) {

		JSONObject json = new JSONObject();

		try {

			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery(
					"SELECT _id, name ,address ,  phone , type , last_edit , contact_fio ,notes , "
							+ "route_id , segment , visit1 , visit2 , visit3 , visit4 , visit5 , visit6 , "
							+ "visit7 , dolg ,visit_order ,  deliver_order , dolg_date , dolg_delay , "
							+ "firm_name , firm_inn , firm_address , boss ,contact_fio_times , client_type , "
							+ "tt_status , rejim , square , nasenka , num_visit_in_week , rush_hour , "
							+ "partner_begin ,is_arenda ,  is_potential , torg_oborud , pay_bn , pay_nal , "
							+ "pay_other , pay_dolg , pay_prepaid , credit_positive , credit_negative ,"
							+ "credit_dolg , credit_narushitel, shop_type, owner_form, seat_count, boss_phone, "
							+ "status_block_type, is_new "
							+ "FROM clients WHERE _id="
							+ Integer.toString(client_id), null);

			// If no client has this _id, the first getInt throws. The catch then returns an object
			// holding only "json" and "base_id".
			c.moveToFirst();

			json.put("json", "6");
			json.put("base_id", getCaNum());

			json.put("_id", c.getInt(0));
			json.put("name", c.getString(1));
			json.put("address", c.getString(2));
			json.put("phone", c.getString(3));
			json.put("type", c.getString(4));
			json.put("last_edit", c.getInt(5));
			json.put("contact_fio", c.getString(6));
			json.put("notes", c.getString(7));
			json.put("route_id", c.getInt(8));
			json.put("segment", c.getInt(9));
			json.put("visit1", c.getInt(10));
			json.put("visit2", c.getInt(11));
			json.put("visit3", c.getInt(12));
			json.put("visit4", c.getInt(13));
			json.put("visit5", c.getInt(14));
			json.put("visit6", c.getInt(15));
			json.put("visit7", c.getInt(16));
			json.put("dolg", c.getInt(17));
			json.put("visit_order", c.getInt(18));
			json.put("deliver_order", c.getInt(19));
			json.put("dolg_date", c.getInt(20));
			json.put("dolg_delay", c.getInt(21));
			json.put("firm_name", c.getString(22));
			json.put("firm_inn", c.getString(23));
			json.put("firm_address", c.getString(24));
			json.put("boss", c.getString(25));
			json.put("contact_fio_times", c.getString(26));
			json.put("client_type", c.getString(27));
			json.put("tt_status", c.getString(28));
			json.put("rejim", c.getString(29));
			json.put("square", c.getInt(30));
			json.put("nasenka", c.getString(31));
			json.put("num_visit_in_week", c.getInt(32));
			json.put("rush_hour", c.getString(33));
			json.put("partner_begin", c.getString(34));
			json.put("is_arenda", c.getInt(35));
			json.put("is_potential", c.getInt(36));
			json.put("torg_oborud", c.getString(37));

			json.put("pay_bn", c.getInt(38));
			json.put("pay_nal", c.getInt(39));
			json.put("pay_other", c.getInt(40));
			json.put("pay_dolg", c.getInt(41));
			json.put("pay_prepaid", c.getInt(42));
			json.put("credit_positive", c.getInt(43));
			json.put("credit_negative", c.getInt(44));
			json.put("credit_dolg", c.getInt(45));
			json.put("credit_narushitel", c.getInt(46));
			json.put("shop_type", c.getString(47));
			json.put("owner_form", c.getString(48));
			json.put("seat_count", c.getString(49));
			json.put("boss_phone", c.getString(50));
			json.put("status_block_type", c.getInt(51));
			json.put("is_new", c.getInt(52));
			
			
			// The client's category rows go into "list" as a nested array.
			json.put("list", getJsonClientCategoryToServer(client_id));

		} catch (Throwable t) {
		}

		return json;
	}

	/**
	 * One entry per client_category row whose client_kod is the given id; an error or no rows
	 * gives an empty array.
	 */
	private JSONArray getJsonClientCategoryToServer(int client_id) {

		JSONArray jsonarray = new JSONArray();

		try {

			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db
					.rawQuery(
							"SELECT client_kod, prod_category, does FROM client_category WHERE client_kod="
									+ Integer.toString(client_id), null);

			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "1");

					json.put("client_id", c.getInt(0));

					json.put("prod_category_id", c.getInt(1));

					json.put("does", c.getInt(2));

					jsonarray.put(json);

					c.moveToNext();
				}
			}

		} catch (Throwable t) {
		}

		return jsonarray;
	}

	/**
	 * Sends closed records whose closed_date equals helper.getDate(). The date and time are passed
	 * through the helper's MySQL converters. As with orientir, no rows yields an empty object.
	 */
	private JSONObject getJsonClosed() {
		JSONObject js = new JSONObject();		
		try {

			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db
					.rawQuery(
							"SELECT _id, client_kod, closed_date, closed_time FROM closed WHERE closed_date="
									+ Integer.toString(helper.getDate()), null);
			
			JSONArray jsonarray = new JSONArray();
			c.moveToFirst();
			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "1");

					json.put("android_id", c.getInt(0));
					
					json.put("client_id", c.getInt(1));

					json.put("curdate", helper.getDateToMySQL(Integer.toString(c.getInt(2))));

					json.put("curtime", helper.getDateTimeToMySQL(c.getString(3)));

					// base_id is parsed to an Integer here. If getCaNum() is not numeric, the
					// whole section falls into the catch.
					json.put("base_id", Integer.valueOf(getCaNum()));
					
					jsonarray.put(json);

					c.moveToNext();
				}

				js.put("json", "5");
				js.put("list", jsonarray);
				
				return js;
			}

		} catch (Throwable t) {
		}

		return js;
	}
	
	/**
	 * Sends the whole tracker log in _id order, with null coordinates and battery levels replaced
	 * by 0. The rows up to max_id are deleted only after a successful send2 reply.
	 */
	public JSONObject getJsonTracker(){
		JSONObject js = new JSONObject();		
		try {

			DBHelperTracker helper2 = new DBHelperTracker(this);

			SQLiteDatabase db = helper2.getReadableDatabase();
			max_id = 0;
			Cursor c = db
					.rawQuery(
							"SELECT order_date, order_time, IFNULL(latitude,0), IFNULL(longitude,0), _id, " +
							"IFNULL(battery_level,0)" +
									" FROM tracker ORDER BY _id", null);

			c.moveToFirst();
			JSONArray jsonarray = new JSONArray();
		
			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("curdate", c.getString(0));
					json.put("curtime", c.getString(1));
					json.put("base_id", getCaNum());

					json.put("latitude", c.getDouble(2));
					json.put("longitude", c.getDouble(3));

					if (max_id < c.getInt(4)) {
						max_id = c.getInt(4);					
					}
					
					json.put("battery_level", c.getInt(5));
					
					jsonarray.put(json);

					c.moveToNext();
				}

				js.put("json", "8");
				js.put("list", jsonarray);
				
				return js;
			}

		} catch (Throwable t) {
			// Unlike the other builders, a failure here is shown to the user instead of being
			// ignored silently.
			Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
		}

		return js;
	}
	
	/**
	 * Flattens the check on the cursor's current row into one object tagged json "9". Both base_id
	 * and tsm_id take getCaNum(). The nested list holds its groups, items and products.
	 */
	private JSONObject getJsonNewCheck(Cursor c) {
		JSONObject json = new JSONObject();

		try {
			
			json.put("json", "9");
			json.put("base_id", getCaNum());
			json.put("tsm_id", getCaNum());
			json.put("curdate", helper.getDateToMySQL(helper.getNewCheckDate(c)));
			json.put("client_id", helper.getNewCheckclient_id(c));
			json.put("client_name", helper.getNewCheckClientName(c));
			json.put("client_address", helper.getNewCheckClientAddress(c));
			json.put("for_base_name", helper.getNewCheckclient_base_name(c));
			json.put("client_type", helper.getNewCheckClientType(c));
			json.put("notes", helper.getNewCheckNotes(c));
			json.put("entered_time", helper.getNewCheckEnteredTime(c));
			json.put("time_seconds", helper.getNewCheckTimeSeconds(c));
			json.put("gps_latitude", helper.getNewCheckLatitude(c));
			json.put("gps_longitude", helper.getNewCheckLongitude(c));
			json.put("android_id", helper.getNewCheckid(c));
			
			json.put("max_ball", helper.getNewCheckMaxBall(c));
			json.put("ball", helper.getNewCheckBall(c));
			json.put("procent", helper.getNewCheckProcent(c));
			
			
			/* List */
			json.put("list", getJsonNewCheckList(c));

		} catch (Throwable t) {
		}

		return json;
	}
	
	/**
	 * Merges three child tables of one check into a single array, each entry tagged by json_type:
	 * 1 for groups with up to four photos, 2 for checked items, 3 for products. Every entry
	 * repeats the check date, client id and the check's id as doc_android_id. An exception stops
	 * at the entries gathered so far.
	 */
	private JSONArray getJsonNewCheckList(Cursor c) {

		JSONArray jsonarray = new JSONArray();

		try {
		
			File uri = null;
			
			// The group rows are read by the check's id. The parent cursor c stays on its row
			// throughout, so its getters return the same values on every pass.
			Cursor c_list = helper.getNewCheck_GrpById(helper.getNewCheckid(c));
			c_list.moveToFirst();
			
			if (c_list.getCount() != 0) {
				for (int i = 0; i <= c_list.getCount() - 1; i++) {
					
					
					JSONObject json = new JSONObject();

					json.put("json_type", "1");
					json.put("curdate", helper.getNewCheckDate(c));
					json.put("client_id", helper.getNewCheckclient_id(c));
					json.put("doc_android_id", helper.getNewCheckid(c));
					
					json.put("base_id", Integer.valueOf(getCaNum()));
					

					uri = new File(helper.getNewCheck_GrpUri1(c_list));
					// The target name is built from the base number, then the first four, next two
					// and last two characters of the check date, then the photo slot and the group
					// id. Each separator is written as "\\\\" in the source, which is two
					// backslashes in the string. For example, with base 7 and group 15, slot 1
					// becomes \\7\\YYYY\\MM\\DD\\1-15.
					String filename1 = "\\\\"+getCaNum()+ "\\\\" + helper.getNewCheckDate(c).substring(0, 4) + "\\\\" + 
					helper.getNewCheckDate(c).substring(4, 6) + "\\\\" + helper.getNewCheckDate(c).substring(6, 8) + "\\\\" + "1-" + Integer.toString(helper.getNewCheck_GrpId(c_list));
					
					uri = new File(helper.getNewCheck_GrpUri2(c_list));
					String filename2 = "\\\\"+getCaNum()+ "\\\\" + helper.getNewCheckDate(c).substring(0, 4) + "\\\\" + 
					helper.getNewCheckDate(c).substring(4, 6) + "\\\\" + helper.getNewCheckDate(c).substring(6, 8)+ "\\\\" + "2-" + Integer.toString(helper.getNewCheck_GrpId(c_list));

					uri = new File(helper.getNewCheck_GrpUri3(c_list));
					String filename3 = "\\\\"+getCaNum()+ "\\\\" + helper.getNewCheckDate(c).substring(0, 4) + "\\\\" + 
					helper.getNewCheckDate(c).substring(4, 6) + "\\\\" + helper.getNewCheckDate(c).substring(6, 8) + "\\\\" + "3-" + Integer.toString(helper.getNewCheck_GrpId(c_list));
				
					uri = new File(helper.getNewCheck_GrpUri4(c_list));
					String filename4 = "\\\\"+getCaNum()+ "\\\\" + helper.getNewCheckDate(c).substring(0, 4) + "\\\\" + 
					helper.getNewCheckDate(c).substring(4, 6) + "\\\\" + helper.getNewCheckDate(c).substring(6, 8) + "\\\\" + "4-" + Integer.toString(helper.getNewCheck_GrpId(c_list));
				
					json.put("newcheck_grp_id", helper.getNewCheck_GrpDicId(c_list));
					
					json.put("uri1", helper.getNewCheck_GrpUri1(c_list));
					json.put("filename1", filename1);
					json.put("uri2", helper.getNewCheck_GrpUri2(c_list));
					json.put("filename2", filename2);
					json.put("uri3", helper.getNewCheck_GrpUri3(c_list));
					json.put("filename3", filename3);
					json.put("uri4", helper.getNewCheck_GrpUri4(c_list));
					json.put("filename4", filename4);
					
					
					// Apostrophes are dropped from group notes before sending; other characters
					// pass through unchanged.
					json.put("notes", helper.getNewCheck_GrpNotes(c_list).replace("'", ""));
					
					json.put("max_ball", helper.getNewCheck_GrpMaxBall(c_list));
					json.put("ball", helper.getNewCheck_GrpBall(c_list));
					json.put("procent", helper.getNewCheck_GrpProcent(c_list));
					
					
					jsonarray.put(json);
					c_list.moveToNext();
				}
			}
			
			
			// Reuses c_list for the item rows of the same check; the previous cursor is simply
			// replaced.
			c_list = helper.getNewCheckListById(helper.getNewCheckid(c));
			c_list.moveToFirst();
			
			if (c_list.getCount() != 0) {
				for (int i = 0; i <= c_list.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "2");
					json.put("curdate", helper.getNewCheckDate(c));
					json.put("client_id", helper.getNewCheckclient_id(c));
					json.put("doc_android_id", helper.getNewCheckid(c));

					json.put("base_id", Integer.valueOf(getCaNum()));
					
					json.put("newcheck_id", helper.getNewCheckListDicId(c_list));
					json.put("newcheck_grp_id", helper.getNewCheckListGrpId(c_list));
					json.put("check1", helper.getNewCheckListChecked(c_list));
					
					json.put("rep_num", helper.getNewCheckListRepNum(c_list));
					
					
					jsonarray.put(json);
					c_list.moveToNext();
				}
			}
			
			// Product rows are fetched with an empty second argument and "1" as the third, as
			// getNewCheckProductById takes them.
			c_list = helper.getNewCheckProductById(helper.getNewCheckid(c),"","1");
			c_list.moveToFirst();
			
			if (c_list.getCount() != 0) {
				for (int i = 0; i <= c_list.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "3");
					json.put("curdate", helper.getNewCheckDate(c));
					json.put("client_id", helper.getNewCheckclient_id(c));
					json.put("doc_android_id", helper.getNewCheckid(c));

					json.put("base_id", Integer.valueOf(getCaNum()));
					
					json.put("product_id", helper.getNewCheckProductDicId(c_list));
					json.put("grp_id", helper.getNewCheckProductGrpId(c_list));
					json.put("check1", helper.getNewCheckProductChecked(c_list));
					
					jsonarray.put(json);
					c_list.moveToNext();
				}
			}
		
				return jsonarray;
			

		} catch (Throwable t) {
		}

		return jsonarray;
	}

	/* Base Work Start */

	class OrderListAdapter extends CursorAdapter {

		/**
		 * Binds each cursor row to a row view. newView inflates the layout once and stores an
		 * OrderListHolder in the view's tag, and bindView fetches that holder for every reused
		 * view instead of looking up the child views again.
		 */
		public OrderListAdapter(Cursor c) {
			super(NewCheckListActivity.this, c);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			OrderListHolder cl = (OrderListHolder) view.getTag();

			try {
				// A ParseException from populateForm is only logged, which can leave the row
				// showing the values of the row it was reused from.
				cl.populateForm(cursor, helper);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View row = getLayoutInflater().inflate(R.layout.newcheck_list_row,
					parent, false);

			OrderListHolder cl = new OrderListHolder(row);

			row.setTag(cl);

			return (row);
		}

	}

	/**
	 * Keeps the four text views and the status image of one row so populateForm can fill them
	 * without new lookups.
	 */
	static class OrderListHolder {

		private TextView name = null;
		private TextView notes = null;
		private TextView sum = null;
		private TextView sum_detail = null;

		private ImageView status = null;

		
		OrderListHolder(View view) {
			name = (TextView) view.findViewById(R.id.order_row_clientname);
			notes = (TextView) view.findViewById(R.id.order_row_notes);

			sum = (TextView) view.findViewById(R.id.order_row_summ);
			sum_detail = (TextView) view.findViewById(R.id.order_row_summ_detail);

			status = (ImageView) view.findViewById(R.id.order_row_status);

		

		}

		/**
		 * Fills one row from the cursor's current row: "client id - client name", the notes,
		 * procent with a percent sign, and the maximum and scored points on two lines. It also
		 * sets the row background.
		 */
		void populateForm(Cursor c, DBHelper helper) throws ParseException {

		

			name.setText(Integer.toString(helper.getNewCheckclient_id(c)) + " - "
					+ helper.getNewCheckClientName(c)
							.toString());

			notes.setText(helper.getNewCheckNotes(c));

			sum.setText(helper.toCurrencyFormat(helper.getNewCheckProcent(c))+" %");
			sum_detail.setText("Макс.:"+ Integer.toString(helper.getNewCheckMaxBall(c))+"\n"+"Балл:"+Integer.toString(helper.getNewCheckBall(c)));

			// Even rows get a translucent grey background
			if (c.getPosition() % 2 == 0) {
				name.setBackgroundColor(Color.argb(34, 68, 68, 68));
				notes.setBackgroundColor(Color.argb(34, 68, 68, 68));
				sum.setBackgroundColor(Color.argb(34, 68, 68, 68));
				sum_detail.setBackgroundColor(Color.argb(34, 68, 68, 68));

			} else {
				name.setBackgroundColor(Color.TRANSPARENT);
				notes.setBackgroundColor(Color.TRANSPARENT);
				sum.setBackgroundColor(Color.TRANSPARENT);
				sum_detail.setBackgroundColor(Color.TRANSPARENT);
			}

		}
	}

	/* Base Work End */

	private View.OnClickListener onClickBases = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens a single-choice list of bases, preselecting the entry whose name equals the
			// button text, ignoring case. The choice is applied only on OK, by reading the list's
			// checked position. That position is always valid, because the preselected item counts
			// as checked.
			int c = 0;

			final String[] items = new String[bases_list.size()];
			for (int i = 0; i < bases_list.size(); i++) {

				items[i] = bases_list.get(i);

				if (btn_bases.getText().toString()
						.equalsIgnoreCase(bases_list.get(i))) {

					c = i;
				}

			}

			new AlertDialog.Builder(NewCheckListActivity.this)
					.setSingleChoiceItems(items, c, null)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							/* User clicked OK so do some stuff */
							dialog.dismiss();
							int selectedPosition = ((AlertDialog) dialog)
									.getListView().getCheckedItemPosition();

							// Stored in the static field, so the grid filter, the Excel export
							// extras and the button label on the next onCreate all follow this
							// choice.
							base_position_id=selectedPosition;
							Log.e("base_position_id",Integer.toString(base_position_id));

							// Выводим в label

							btn_bases.setText(bases_list
									.get(selectedPosition));

							refreshOrderGrid(date_int1, date_int2);
							
						}
					}).show();
		}
	};


	/**
	 * Copies the base names and ids into parallel lists, so the same index gives a name and its
	 * id. The button label is then taken at the saved position, which requires that index to exist
	 * in the freshly loaded list.
	 */
	private void createSpinner() {
		bases_list.addAll(helper.getBasesListNames());
		bases_list_id.addAll(helper.getBasesListIds());

		btn_bases = (Button) findViewById(R.id.newcheck_list_btn_bases);

		btn_bases.setText(bases_list.get(base_position_id));

		btn_bases.setOnClickListener(onClickBases);
	}
	
/**
 * The server host is read from EsaleActivity each time, so a change there applies to the next
 * send.
 */
private String getServer() {

		return EsaleActivity.server_id;

	}

	/**
	 * Base number used as base_id in the URL and in the JSON sections, and as the first path part
	 * of the photo file names.
	 */
	private String getCaNum() {

		return EsaleActivity.ca_num;

	}

	
}
