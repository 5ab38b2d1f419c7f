/*
 * Shows the orders for one chosen day in a list, lets the user edit, delete, redate, send or
 * resync a single order through a long-press menu, and sends a whole day's pending data from the
 * options menu. The list, the context menu, sync2 and the JSON builders all share one cursor,
 * model, and read whichever row it points at, so the cursor has to be positioned before any
 * per-order call. A send packs orders and other pending local records into one JSON array and
 * posts it on a background thread through EsaleActivity.getHttpSendZip. Back on the UI thread, an
 * OK reply to a full send clears the sent local rows, and a sync then runs whose reply updates
 * order statuses. Static fields carry the chosen day and the sum filter across activity instances
 * and into the static row holder.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends Activity {

	private static final int TAKE_PICTURE = 0;
	private Uri mUri;
	/**
	 * Chosen list day as a yyyyMMdd integer. It is static, so it survives activity recreation, and
	 * onCreate loads the helper's date only while it is still 0.
	 */
	static int date_int = 0;		
	/**
	 * Cursor behind the list. Its current row is the implicit order argument of getJsonOrder,
	 * getJsonOrderList, the context menu handlers, send2 and sync2, so anything that moves or
	 * replaces it changes which order those calls act on.
	 */
	Cursor model = null;
	/**
	 * The activity's own database helper, created in onCreate and closed in onDestroy; several
	 * JSON builders and the send callback open separate helpers instead.
	 */
	DBHelper helper = null;

	EditText date = null;
	/**
	 * yyyyMMdd date of the order chosen for redating. It is static and is read by onPrepareDialog
	 * to preload dialog 4.
	 */
	static int selected_order_date = 0;

	OrderListAdapter adapter = null;
	ListView grid = null;
	
	/**
	 * Row _id of the order being redated. The context menu sets it before dialog 4 opens, and
	 * updateOrderDate uses it later.
	 */
	int selected_order_id = 0;
	/** Highest tracker _id that getJsonTracker put into the payload. */
	int max_id = 0;

	HttpParams httpParams = null;
	HttpClient client = null;
	
	/**
	 * Extra passed to getOrderByDate to narrow the list; it stays empty unless the starting intent
	 * carried a filter extra.
	 */
	String filter = "";
	TextView filter_memo = null;

	Button button_open_menu = null;

	/**
	 * Progress bar for send and sync. It is hidden in onCreate, and progressMax and progressIndet
	 * set its range and mode.
	 */
	ProgressBar progress = null;
	
	/**
	 * Selects the sum each row shows: empty shows the full sum with its breakdown, while "Nal" and
	 * "BN" show only that part. It is static because the static OrderListHolder cannot read
	 * instance fields of the activity.
	 */
	static String filter_sum_where = ""; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or the layout inflates
		// with the default theme.
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			this.setTheme(android.R.style.Theme_Black);
		}

		super.onCreate(savedInstanceState);
		// A window feature request must come before setContentView, which is why it sits between
		// the two calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orders);
		
		progress = (ProgressBar) findViewById(R.id.order_progressbar);
		progress.setVisibility(View.GONE);

		// Created before anything reads dates or orders, since refreshOrderGrid and the date field
		// depend on it.
		helper = new DBHelper(OrdersActivity.this);
		
		// Fills the day only on first use, so a day picked in an earlier instance is kept when the
		// screen is reopened.
		if (date_int == 0){
			date_int = helper.getDate();
		}
		
		filter_memo = (TextView)findViewById(R.id.orders_filter_memo);
		filter_memo.setVisibility(View.GONE);
		
		// Cleared on each creation because the field is static; without this, a sum filter from an
		// earlier intent would still apply to a screen opened without one.
		filter_sum_where = "";
		if (getIntent().hasExtra("filter")){
			// When filter is given, filter_sum_where must be supplied too. A missing value leaves
			// the static field null, and the equals calls in populateForm would then throw.
			filter = getIntent().getExtras().getString("filter");
			filter_memo.setText(getIntent().getExtras().getString("filter_memo"));
			filter_memo.setVisibility(View.VISIBLE);
			
			filter_sum_where = getIntent().getExtras().getString("filter_sum_where");
		}

		grid = (ListView) findViewById(R.id.order_grid);
		// Taps open the editor. Registering the list for a context menu routes long presses to
		// onCreateContextMenu.
		grid.setOnItemClickListener(onItemClick);
		registerForContextMenu(grid);
		
		selected_order_id = 0;

        button_open_menu = (Button) findViewById(R.id.open_menu);
        button_open_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		           // The button opens the same options menu as the menu key.
		           openOptionsMenu();				
			}
		});
		
		
		// The grid is bound first because refreshOrderGrid also sets model, which the automatic
		// send below reads.
		refreshOrderGrid(date_int);

		date = (EditText) findViewById(R.id.order_date);
		// getDateToString parses the stored integer. On a ParseException the field keeps its
		// layout text and only a stack trace is printed.
		try {
			date.setText(helper.getDateToString(
					Integer.toString(date_int)).toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		date.setOnClickListener(onDateClick);
		
		// The connection type label is hidden in Wi-Fi login mode and shown only in the other
		// mode.
		SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		if (shp.getBoolean("login_wifi", false)){
			((TextView)findViewById(R.id.orders_connectiontype)).setText(" Локальный");	
			((TextView)findViewById(R.id.orders_connectiontype)).setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.orders_connectiontype)).setText(" Интернет");
			((TextView)findViewById(R.id.orders_connectiontype)).setVisibility(View.VISIBLE);
		}


		
		// When started with auto_send_all true, a full send begins at once, and on an OK reply the
		// send callback finishes this activity.
		if (getIntent().getExtras() != null)
			if (getIntent().getExtras().containsKey("auto_send_all")){
				if ((getIntent().getExtras()).getBoolean("auto_send_all")){
					send2(false);		
				}
			}

	}


	
    @Override
    protected void onDestroy() {

            // Closes the helper opened in onCreate; the model cursor was handed to the activity
            // through startManagingCursor.
            helper.close();
            super.onDestroy();
    }

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.orders_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Each of the three actions shows a toast when EsaleActivity.has_connection is false, but
		// the action still goes ahead.
		if (item.getItemId() == R.id.orders_menu_sendall) {
			if (!EsaleActivity.has_connection) {
				Toast.makeText(OrdersActivity.this, "Нет связи с сервером", Toast.LENGTH_LONG)
						.show();
			}
			
			send2(false);
		} else if (item.getItemId() == R.id.orders_menu_sendphotos) {
			if (!EsaleActivity.has_connection) {
				Toast.makeText(OrdersActivity.this, "Нет связи с сервером", Toast.LENGTH_LONG)
						.show();
			}
			Intent i = new Intent(OrdersActivity.this, SendPhotoActivity.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.orders_menu_syncall) {
			if (!EsaleActivity.has_connection) {
				Toast.makeText(OrdersActivity.this, "Нет связи с сервером", Toast.LENGTH_LONG)
						.show();
			}
			sync2(false);
		} else {
			// Any other item goes to the platform default, whose result is returned.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	
	/**
	 * Builds one JSON array and posts it. When isOne is false it holds every eligible order in
	 * model plus the other pending sections; when isOne is true it holds only the order at model's
	 * current row. Once the reply arrives, sync2 runs with the same isOne whether or not the reply
	 * was OK, so statuses get refreshed after every post.
	 */
	private void send2(final boolean isOne){
		
		
		// Sets the bar's range to the row count. The steps below are set directly because this
		// method runs on the UI thread.
		progressMax(progress, model.getCount());

        JSONArray jj = new JSONArray();

        if (isOne == false){
        	// send all
        	model.moveToFirst();
        	int i = 0;
        	// use_1c, which defaults to 1, selects the credit rule. In that mode an order also
        	// needs its non-cash sum within the client's saldo allowance.
        	if (EsaleActivity.shp.getInt("use_1c", 1) == 1){
        		// только то что для 1С
        		
        		for (i = 0; i < model.getCount(); i++){
        			boolean b = true;
        			// With must_deedline on, an order whose deadline is 0 is held back and a
        			// dialog naming the client appears. In this branch the dialog shows for each
        			// such row, whatever its status.
        			if (EsaleActivity.shp.getInt("must_deedline", 0) == 1){
        				if (helper.getOrderDolgDeedLine(model) != 0){
        					b = true;
        				}else{
        					b = false;
        				}
        				if (!b){
        					new AlertDialog.Builder(this)
    			         	.setMessage("Заказ не отправлен из-за отсутсвия \"дата погашение кредита\" " + "\nКлиент: "
    			         	+ helper.getOrderClientName(model))
    			         	.setPositiveButton("OK", null).show();
        				}

        			}
        			
        			// An order is included when its status is 0, the deadline check passed, and
        			// its non-cash sum is zero or at most saldo plus 1000.00. Example: with saldo
        			// 500, SUMBN 1400 passes (1400 <= 1500), while SUMBN 1600 is skipped and stays
        			// unsent.
        			if ((helper.getOrderStatus(model) == 0) && (helper.getOrderSUMBN(model) <= (helper.getOrderClientInnSaldo(model) + 1000.00) ||  helper.getOrderSUMBN(model) == 0) && b){
        				// getJsonOrder reads the current row and requeries, then restores the
        				// position, so the moveToNext below still advances from this row.
        				jj.put(getJsonOrder());
        			}else{
        				
        			}
        			// Progress steps by row index, from 0 to count minus 1.
        			progress.setProgress(i);

        			model.moveToNext();
        			
        		}
        		
        	}else{
            	// не 1С
        		for (i = 0; i < model.getCount(); i++){
                    boolean b = true;
                    if (EsaleActivity.shp.getInt("must_deedline", 0) == 1){

                        if (helper.getOrderDolgDeedLine(model) != 0){
                                b = true;
                        }else{
                                b = false;
                        }
                        // Outside 1C mode a zero-sum order is exempt from the deadline rule, so it
                        // goes without a deadline and without the dialog.
                        if (helper.getOrderSum(model) == 0){
                                b = true;
                        }
                        if (!b){
						new AlertDialog.Builder(this)
						.setMessage("Заказ не отправлен из-за отсутсвия \"дата погашение кредита\" " + "\nКлиент: "
						+ helper.getOrderClientName(model))
						.setPositiveButton("OK", null).show();
                        }
                }					
        			
        			
        			
	        			// Only status 0 and the deadline check matter in this branch; the saldo
	        			// limit is not applied.
	        			if ((helper.getOrderStatus(model) == 0) && (b)){
	        				
	        				jj.put(getJsonOrder());
	        			}else{
	        				
	        			}
	        			progress.setProgress(i);
	        		
	        			model.moveToNext();
        		}
        	
        	}
        	

        	// One object per pending section follows the orders. A section with nothing to send
        	// still adds an entry: a typed empty list for photos and GPS, an empty object for the
        	// rest.
        	jj.put(getJsonPhotoList());

        	jj.put(getJsonClientGPS());
        	jj.put(getJsonOrientir());
        	jj.put(getJsonClosed());
        	jj.put(getJsonEquip());
        	jj.put(getJsonDocRotat());
        	
        	jj.put(getJsonClientFefo());
        	
        	
        	// Edited clients are added only when is_tsm is false, one section object per client
        	// returned by getClientEdited.
        	if (EsaleActivity.is_tsm == false){
        		Cursor c1 = helper.getClientEdited();
        		c1.moveToFirst();
        		for (i = 0; i < c1.getCount(); i++){
        			jj.put(getJsonClientToServer(helper.getClientNum(c1)));
        			Log.e("A", "ASDASDASD");
        			c1.moveToNext();
        		}
        	}
        	
        	
        	
        	// getJsonTracker also resets and refills max_id, which the OK branch uses to delete
        	// exactly the tracker rows that went into this payload.
        	jj.put( getJsonTracker() );
        	
        	
        	// Adds new checks for the list day date_int, one object each.
        	Cursor c = helper.getNewCheckByWhere(" WHERE check_date=" + Integer.toString(date_int));
        	c.moveToFirst();
        	for (i = 0; i < c.getCount(); i++){
        		jj.put(getJsonNewCheck(c));
        		c.moveToNext();
        	}
        	
        }else{
        	// send one
        	if (EsaleActivity.shp.getInt("use_1c", 1) == 1){
            	// A single send stops here, without posting or syncing, when the order's status is
            	// above 0 or its non-zero non-cash sum exceeds saldo plus 1000.00.
            	if ((helper.getOrderStatus(model) > 0) || (!(helper.getOrderSUMBN(model) <= (helper.getOrderClientInnSaldo(model) + 1000.00)) && helper.getOrderSUMBN(model) != 0)){
            		return;
            	}
            	jj.put(getJsonOrder());
        		
        	}else{
            	if ((helper.getOrderStatus(model) > 0)){
            		return;
            	}
            	jj.put(getJsonOrder());
        	}
        	
        }

		// Switches the bar to indeterminate mode while the request runs, since no step count is
		// known.
		progressIndet(progress);

        // The payload, the cursor position and max_id are copied into finals before the thread
        // starts. The callback uses these copies, so a later getJsonTracker call that changes
        // max_id cannot widen the tracker delete.
        final String payload = jj.toString();
        final int pos = model.getPosition();
        final int max_id1 = max_id;
        
		new Thread(new Runnable() {
			public void run() {

				Log.e("A", "A");
				String url = "";
				if (EsaleActivity.is_tsm == false){
					// The query carries getCaNum as base_id, followed by the text from
					// EsaleActivity.getHasCode.
					url = "http://" + getServer() + "/get/add3.php?base_id=" + getCaNum() + "&" + EsaleActivity.getHasCode();
				}else{
					url = "http://" + getServer() + "/get/add3.php?base_id=" + getCaNum() + "&" + EsaleActivity.getHasCode();
				}

				// A blocking network call, which is why it runs off the UI thread; its reply
				// string is handed to the UI thread below.
				final String result = EsaleActivity.getHttpSendZip(url, payload);
				
				Log.e("A", "A2");
				Log.e("A", result);

				runOnUiThread(new Runnable() {
					public void run() {
						// Local clean-up happens only after an exact OK reply to a full send:
						// edited flags are reset, client_gps, orientir and client_fefo rows are
						// deleted, doc_rotat rows are marked sent, and tracker rows up to the
						// captured id are removed. A single-order send never runs it.
						if ( result.trim().equals("OK") && !isOne ){
							DBHelper h = new DBHelper(OrdersActivity.this);
							// Only is_edited 2 in clients and is_edited 1 in client_equip are
							// reset to 0; any other value is left as it is.
							h.getReadableDatabase().execSQL("UPDATE clients SET is_edited=0 WHERE IFNULL(is_edited,0)=2");
							h.getReadableDatabase().execSQL("UPDATE client_equip SET is_edited=0 WHERE IFNULL(is_edited,0)=1");
							h.getReadableDatabase().execSQL("DELETE FROM client_gps");
							h.getReadableDatabase().execSQL("DELETE FROM orientir");
							h.getReadableDatabase().execSQL("UPDATE doc_rotat SET is_sent=1");
							h.getReadableDatabase().execSQL("DELETE FROM client_fefo");
							DBHelperTracker h2 = new DBHelperTracker(OrdersActivity.this);
							// Bound parameter from the captured max_id; tracker rows with a higher
							// _id survive to the next send.
							h2.getReadableDatabase().execSQL("DELETE FROM tracker WHERE _id<=?", new Object[] { max_id1 });
							
							Toast.makeText(OrdersActivity.this, "Все данные отправлено.", Toast.LENGTH_LONG).show();
							
							// An automatic send started from the intent closes the screen once the
							// server accepted everything.
							if ((getIntent().getExtras() != null)){
								if (getIntent().getExtras().containsKey("auto_send_all")){
									if ((getIntent().getExtras()).getBoolean("auto_send_all")){
										OrdersActivity.this.finish();	
									}
								}
							}

						}
						// sync on this thread, which binds the list from the same cursor, back on the order sent
						model.moveToPosition(pos);
						sync2(isOne);
					}
				});
				
			}
		}).start();
		
		progressMax(progress, model.getCount());
        
        
	}

    /**
     * Asks the server for order statuses. It sends one object per order with id, client number and
     * MySQL-form date, either for every row of model or only for the current row. The reply goes
     * to syncOrders on the UI thread, which writes the statuses and requeries model.
     */
    private void sync2(final boolean isOne){
		
    	progressMax(progress, model.getCount());

        JSONArray jj = new JSONArray();

        if (isOne == false){
        	// все
        	model.moveToFirst();
        	int i = 0;
    		// A JSONException or ParseException ends the loop silently, so rows after the failing
    		// one are left out, yet the request is still sent.
    		try {
        		for (i = 0; i < model.getCount(); i++){
        			JSONObject js = new JSONObject();
    				js.put("id", model.getInt(0));
    				js.put("client_id", model.getString(0));
					js.put("curdate", helper.getDateToMySQL(helper.getOrderDate(model)));
					js.put("client_id", helper.getOrderClientNum(model));
        			jj.put(js);

        			model.moveToNext();
        		}
    		} catch (JSONException e) {
    		} catch (ParseException e) {
    		}
        	
        	
        	
        }else{
        	// 1 ТТ
        		JSONObject js = new JSONObject();
				// Uses model's current row, which callers position first: the context menu does,
				// and so does send2, which restores the row of the order it sent.
				try {
					js.put("id", model.getInt(0));
					js.put("client_id", model.getString(0));
					js.put("curdate", helper.getDateToMySQL(helper.getOrderDate(model)));
					js.put("client_id", helper.getOrderClientNum(model));
	    			jj.put(js);
				} catch (JSONException e) {
	          } catch (ParseException e) {
    		}
        	
        }

		progressIndet(progress);

        final String payload = jj.toString();
        
		new Thread(new Runnable() {
			public void run() {
				// Unlike the send URL, this one carries no getHasCode part.
				String url = "http://" + getServer() + "/get/sync.php?base_id=" + getCaNum();
				
				final String res = EsaleActivity.getHttpSendZip(url, payload);

				runOnUiThread(new Runnable() {
					public void run() {
						syncOrders(res);
						// The toast appears even when syncOrders could not parse the reply,
						// because it logs and swallows its errors.
						Toast.makeText(OrdersActivity.this, "Статус всех заказов обновлены.", Toast.LENGTH_LONG).show();
					}
				});
				
				
			}
		}).start();
		
		progressMax(progress, model.getCount());
        
        
	}
    
    
    /**
     * Builds the same payload as sync2 and posts it to the delete endpoint. A CANTDELETE reply
     * only shows a toast and leaves local rows unchanged; any other reply is parsed by syncOrders,
     * so local statuses follow the server.
     */
    private void sync2_delete(final boolean isOne){
		
    	progressMax(progress, model.getCount());

        JSONArray jj = new JSONArray();

        if (isOne == false){
        	// все
        	model.moveToFirst();
        	int i = 0;
    		try {
        		for (i = 0; i < model.getCount(); i++){
        			JSONObject js = new JSONObject();
    				js.put("id", model.getInt(0));
    				js.put("client_id", model.getString(0));
					js.put("curdate", helper.getDateToMySQL(helper.getOrderDate(model)));
					js.put("client_id", helper.getOrderClientNum(model));
        			jj.put(js);

        			model.moveToNext();
        		}
    		} catch (JSONException e) {
    		} catch (ParseException e) {
    		}
        	
        	
        	
        }else{
        	// 1 ТТ
        		JSONObject js = new JSONObject();
				try {
					js.put("id", model.getInt(0));
					js.put("client_id", model.getString(0));
					js.put("curdate", helper.getDateToMySQL(helper.getOrderDate(model)));
					js.put("client_id", helper.getOrderClientNum(model));
	    			jj.put(js);
				} catch (JSONException e) {
	          } catch (ParseException e) {
    		}
        	
        }

		progressIndet(progress);

        final String payload = jj.toString();
        
		new Thread(new Runnable() {
			public void run() {
				String url = "http://" + getServer() + "/get/sync_delete.php?base_id=" + getCaNum();
				
				final String res = EsaleActivity.getHttpSendZip(url, payload);

				runOnUiThread(new Runnable() {
					public void run() {
						if (res.trim().equals("CANTDELETE") ){
							Toast.makeText(OrdersActivity.this, "Невозможно удалить заказа.", Toast.LENGTH_LONG).show();	
						}else{
							syncOrders(res);
							Toast.makeText(OrdersActivity.this, "Заказа удален на сервере.", Toast.LENGTH_LONG).show();	
						}

					}
				});
				
				
			}
		}).start();
		
		progressMax(progress, model.getCount());
        
        
	}	

	
	private void syncAllOrders(){
		
		try{
			progress.setVisibility(View.VISIBLE);
			progress.setProgress(0);
			progress.setMax(model.getCount());
			
		    model.moveToFirst();

			for (int i = 0; i < model.getCount(); i++){
				model.moveToNext();
				progress.setProgress(i);
			}
		
		}finally{
			progress.setVisibility(View.GONE);
		}

		

	}
	
	
	private void sendAllNewCheck(){
		
		Cursor c = helper.getNewCheckByWhere(" WHERE check_date=" + Integer.toString(date_int));
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++){
			c.moveToNext();
		}	
		
	}
	
	/**
	 * A tap opens the order editor for the tapped row. The cursor is moved there first because
	 * getOrderClientNum and getInt(0) read model's current row.
	 */
	private OnItemClickListener onItemClick = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {

			Intent i = new Intent(OrdersActivity.this, OrderEditActivity.class);

			model.moveToPosition(position);

			i.putExtra("client_id", helper.getOrderClientNum(model));
			// Column 0 of the order cursor serves throughout as the order's local id.
			i.putExtra("id", model.getInt(0));
			
			startActivity(i);

			
		}

	};

	private String getFtpUser() {
		SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		return shp.getString("ftp_user", "user");
	}

	private boolean getMustSendEvery() {
		SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		return (shp.getInt("must_send_every", 0) == 1);
	}

	private String getFtpPsw() {
		SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		return shp.getString("ftp_psw", "psw");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only the order list gets this menu. Its item ids, 0 to 7, are matched in
		// onContextItemSelected, so ids and handlers must stay in step.
		if (v.getId() == R.id.order_grid) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// point the cursor at the long-pressed row
			if (info != null) {
				model.moveToPosition(info.position);
			}

			// The header reads the row just selected and shows the client number and the order
			// sum.
			menu.setHeaderTitle("Заказ - "
					+ Integer.toString(helper.getOrderClientNum(model))+" на сумму " + helper.getOrderSum(model));

			menu.add(0, 0, 0, "Редактировать");
			menu.add(0, 1, 1, "Удалить");
			menu.add(0, 2, 2, "Отправить");
			menu.add(0, 3, 3, "Обновить");
			menu.add(0, 4, 4, "Удалить с сервера");
			
			// The FEFO and notes items, ids 5 and 6, exist only when EsaleActivity.version_id is
			// above 3.
			if ( EsaleActivity.version_id > 3 ){
				menu.add(0, 5, 5,"FEFO");
				menu.add(0, 6, 6,"Примечания");
			}
			
			menu.add(0, 7, 7,"Изменить дату");

		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every branch acts on the row set in onCreateContextMenu; a requery or list refresh
		// between the two calls would change which order is affected.
		boolean result = true;

		if (item.getItemId() == 0) {// EDIT
				
			Intent i = new Intent(OrdersActivity.this, OrderEditActivity.class);
			i.putExtra("client_id", helper.getOrderClientNum(model));
			i.putExtra("id", model.getInt(0));
			startActivity(i);
			
		} else if (item.getItemId() == 1) {
			// delete
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			    		// Runs only on Yes. It deletes through the helper by id and client number,
			    		// then requeries so the row leaves the list.
			    		helper.DelOrderById(model.getInt(0), helper.getOrderClientNum(model));
			    		model.requery();
						
				        new AlertDialog.Builder(OrdersActivity.this)
				         .setMessage("Заказ удалено.")
				         .setPositiveButton("OK", null).show();
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            break;
			        }
			    }
			};

			// Only status 0 orders can be deleted locally; any other status just gets a message.
			if (helper.getOrderStatus(model) == 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(OrdersActivity.this);
				builder.setMessage("Удалить заказ?")
				       .setPositiveButton("Да", dialogClickListener)
				       .setNegativeButton("Нет", dialogClickListener).show();
			}else{
				new AlertDialog.Builder(this)
		        .setMessage("Невозможно удалить заказ.")
		        .setPositiveButton("OK", null).show();						
				
			}
		} else if (item.getItemId() == 2) {
			// send
			
			sendPhoto();
			// Sends the current row only, then syncs that row's status.
			send2(true);

		} else if (item.getItemId() == 3) {
			// sync
			
			sync2(true);

		}  else if (item.getItemId() == 4) {
			
			// delete on server
			
			sync2_delete(true);

		} else if (item.getItemId() == 5) {
			Intent i = new Intent(OrdersActivity.this, OrderFEFOActivity.class);
			// The FEFO and notes screens get the order id and a label made of the client number
			// and name.
			i.putExtra("order_id", model.getInt(0));
			i.putExtra("client_name", Integer.toString(helper.getOrderClientNum(model)) + " - " + helper.getOrderClientName(model));
			startActivity(i);
			
		} else if (item.getItemId() == 6) {
			Intent i = new Intent(OrdersActivity.this, OrderIzohActivity.class);
			i.putExtra("order_id", model.getInt(0));
			i.putExtra("client_name", Integer.toString(helper.getOrderClientNum(model)) + " - " + helper.getOrderClientName(model));
			startActivity(i);
			
		} else if (item.getItemId() == 7){
			// Both values are kept in fields because the dialog callbacks run later, after the
			// context menu has closed.
			selected_order_id = model.getInt(0);
			selected_order_date = helper.getOrderDateInt(model);
			// Dialog 4 is the per-order date picker; onPrepareDialog loads selected_order_date
			// into it each time it opens.
			showDialog(4);
			
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}
	/**
	 * Moves the order with selected_order_id to new_date in orders, clearing is_immediate at the
	 * same time, and moves its oborot rows to the same date. It then reloads the list for
	 * date_int.
	 */
	private void updateOrderDate(int new_date){
		
		helper.getReadableDatabase().execSQL("UPDATE orders SET is_immediate=0, order_date=" + Integer.toString(new_date) + " WHERE _id=" + Integer.toString(selected_order_id));
		helper.getReadableDatabase().execSQL("UPDATE oborot SET ob_date=" + Integer.toString(new_date) + " WHERE order_id=" + Integer.toString(selected_order_id));
		refreshOrderGrid(date_int);
	}

	/**
	 * Creates a new cursor for the day and filter, hands its lifecycle to the activity and binds a
	 * new adapter. Because model is replaced, any saved cursor position no longer applies. The
	 * empty-text view and the list swap visibility on a zero count.
	 */
	private void refreshOrderGrid(int day) {

		model = helper.getOrderByDate(day, filter);
		startManagingCursor(model);
		model.moveToFirst();


		adapter = new OrderListAdapter(model);
		grid.setAdapter(adapter);

		if (model.getCount() == 0) {
			TextView t = (TextView) findViewById(R.id.order_grid_if_empty);
			t.setVisibility(View.VISIBLE);
			
			grid.setVisibility(View.GONE);
		} else {
			TextView t = (TextView) findViewById(R.id.order_grid_if_empty);
			t.setVisibility(View.GONE);
			
			grid.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 3:
			DatePickerDialog dateDlg = (DatePickerDialog) dialog;
			Calendar today = Calendar.getInstance();

			// Splits the yyyyMMdd integer: value % 100 is the day, (value / 100) % 100 the month,
			// and value / 10000 the year. The month is lowered by one for the 0-based picker.
			int iDay = (date_int % 100);
			int iMonth = ((date_int / 100) % (100)) - 1; // month is 0 based
			int iYear = (date_int / 100) / (100);

			dateDlg.updateDate(iYear, iMonth, iDay);
			break;
		case 4:
			DatePickerDialog date_dia = (DatePickerDialog) dialog;
			Calendar today_ = Calendar.getInstance();

			// The same split, applied to the redated order's date rather than to the list day.
			int iDay_ = (selected_order_date % 100);
			int iMonth_ = ((selected_order_date / 100) % (100)) - 1; // month is 0 based
			int iYear_ = (selected_order_date / 100) / (100);

			date_dia.updateDate(iYear_, iMonth_, iDay_);
			break;
		}
		super.onPrepareDialog(id, dialog);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog result = null;

		switch (id) {

		case 3:

			// Dialog 3 sets the list day. onPrepareDialog overwrites the constructor's start date
			// before every showing.
			DatePickerDialog dlg = new DatePickerDialog(OrdersActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							Time chosenDate = new Time();
							// Time.set takes the day, the 0-based month and the year in that
							// order. Formatting its millis as yyyyMMdd and parsing the result
							// gives the integer form used across the screen.
							chosenDate.set(dayOfMonth, monthOfYear, year);
							long dateMillis = chosenDate.toMillis(true);
							CharSequence strDate = DateFormat.format(
									"dd.MM.yyyy", dateMillis);
							date.setText(strDate);

							date_int = Integer.valueOf(DateFormat.format(
									"yyyyMMdd", dateMillis).toString());
							// Reloading replaces model, so positions taken from the old cursor no
							// longer apply.
							refreshOrderGrid(date_int);

						}
					}, 2011, 0, 1);

			dlg.setMessage("Выберите дата заказов?");

			result = dlg;

			break;
		case 4:
			DatePickerDialog dlg_dia = new DatePickerDialog(OrdersActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							Time chosenDate = new Time();
							chosenDate.set(dayOfMonth, monthOfYear, year);
							long dateMillis = chosenDate.toMillis(true);
							DateFormat.format("dd.MM.yyyy", dateMillis);

							// Redates the order chosen from the context menu, using the same
							// yyyyMMdd conversion.
							updateOrderDate( Integer.valueOf(DateFormat.format("yyyyMMdd", dateMillis).toString()) );

						}
					}, 2011, 0, 1);

			dlg_dia.setMessage("Выберите дата заказа?");

			result = dlg_dia;

			break;

		default:
			// Ids other than 3 and 4 go to the platform.
			result = super.onCreateDialog(id);
			break;
		}

		return result;

	}

	private View.OnClickListener onDateClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Opens the list-day picker, which onPrepareDialog fills from date_int.
			showDialog(3);

		}
	};

	/**
	 * Adapter over model. newView inflates a row and attaches its holder as the tag, and bindView
	 * reuses that holder to fill the row, so views are looked up once per row.
	 */
	class OrderListAdapter extends CursorAdapter {
		public OrderListAdapter(Cursor c) {
			super(OrdersActivity.this, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// newView always sets the tag, so a recycled row still carries its holder.
			OrderListHolder cl = (OrderListHolder) view.getTag();

			try {
				cl.populateForm(cursor, helper);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View row = getLayoutInflater()
					.inflate(R.layout.orders_row, parent, false);
			OrderListHolder cl = new OrderListHolder(row);

			row.setTag(cl);

			return row;
		}

	}

	/**
	 * Holds one row's views and fills them from the cursor row. Being static, it can read only
	 * static outer state such as filter_sum_where.
	 */
	static class OrderListHolder {
		private TextView name = null;
		private TextView notes = null;
		private TextView sum = null;
		private TextView sum_detail = null;
		private ImageView status = null;

		/**
		 * Looks up the five row views once; populateForm only sets their contents.
		 */
		OrderListHolder(View row) {
			name = (TextView) row.findViewById(R.id.order_row_clientname);
			notes = (TextView) row.findViewById(R.id.order_row_notes);

			sum = (TextView) row.findViewById(R.id.order_row_summ);

			sum_detail = (TextView) row
					.findViewById(R.id.order_row_summ_detail);

			status = (ImageView) row.findViewById(R.id.order_row_status);
		}

		void populateForm(Cursor c, DBHelper helper) throws ParseException {
			// Status and client number are joined with no separator: status 0 and client 15 give "
			// 015 - " followed by the client name.
			name.setText(
					" " + Integer.toString(helper.getOrderStatus(c))
							+ Integer.toString(helper.getOrderClientNum(c))
							+ " - " + helper.getOrderClientName(c).toString());

			notes.setText(helper.getOrderNotes(c));

			// The default text is cash plus non-cash; the filter_sum_where branches below replace
			// it.
			sum.setText(helper.toCurrencyFormat(helper.getOrderSUMNal(c) + helper.getOrderSUMBN(c)));
			
			sum_detail.setText("");

			// With no filter the full order sum is shown, with a marker when is_plastik is 1, and
			// the detail has two lines, or three when the van sum is not zero.
			if (filter_sum_where.equals("")){
				String sum_text = "";
				if (helper.getOrderIsPlastik(c) == 1){
					sum_text = " (П)";
				}
				sum.setText(helper.toCurrencyFormat(helper.getOrderSum(c)) + sum_text);
				
				
				if (helper.getOrderVanSum(c) != 0){
					sum_detail.setText(helper.toCurrencyFormat(helper.getOrderSUMNal(c)) + " (А)\n" + 
							helper.toCurrencyFormat(helper.getOrderSUMBN(c)) + " (бн)\n" + 
							helper.toCurrencyFormat(helper.getOrderVanSum(c)) + " (ван)");
				}else{
					sum_detail.setText(helper.toCurrencyFormat(helper.getOrderSUMNal(c)) + " (А)\n" + 
							helper.toCurrencyFormat(helper.getOrderSUMBN(c)) + " (бн)");
				}
				
			}
			
			// "Nal" and "BN" keep only that part in the sum field and leave the detail line empty.
			if (filter_sum_where.equals("Nal")){
				sum.setText(helper.toCurrencyFormat(helper.getOrderSUMNal(c)));
			}
			
			if (filter_sum_where.equals("BN")){
				sum.setText(helper.toCurrencyFormat(helper.getOrderSUMBN(c)));
			}


			// The icon follows the status. -1, 0, 1, 2 and 4 each have their own image, status 1
			// with bux_commit 1 gets a separate one, and any other value keeps the new-order
			// image.
			status.setImageResource(R.drawable.order_status_new);

			if (helper.getOrderStatus(c) == -1)
				status.setImageResource(R.drawable.order_status_error);

			if (helper.getOrderStatus(c) == 0)
				status.setImageResource(R.drawable.order_status_new);

			if (helper.getOrderStatus(c) == 1)
				status.setImageResource(R.drawable.order_status_sent);

			if (helper.getOrderStatus(c) == 2)
				status.setImageResource(R.drawable.order_status_lock);

			// bux_commit
			if (helper.getOrderStatus(c) == 1
					&& helper.getOrderBuxCommit(c) == 1) {
				status.setImageResource(R.drawable.order_status_bux_commit);
			}
			if (helper.getOrderStatus(c) == 4) {
				status.setImageResource(R.drawable.order_status_cancel);
			}

			// start color
			int rowState = 0;
			
			// rowState comes from checks in sequence, where a later match overrides an earlier
			// one, so type_id 1 beats everything. Example: sum 100, cash 100 and non-cash 0 give
			// 2, then 5. A no-order reason with sum 0 gives 3, then 4.
			if (helper.getOrderSum(c) != 0) {
				rowState = 2;
			}
			if (helper.getOrderNoOrderReason(c) != 0) {
				rowState = 3;
			}
			if ((helper.getOrderNoOrderReason(c) != 0)
					&& (helper.getOrderSum(c) == 0)) {
				rowState = 4;
			}
			if ((helper.getOrderSUMNal(c) != 0)
					&& (helper.getOrderSUMBN(c) == 0)) {
				rowState = 5;
			}
			if ((helper.getOrderSUMNal(c) == 0)
					&& (helper.getOrderSUMBN(c) != 0)) {
				rowState = 6;
			}
			if ((helper.getOrderTypeId(c) == 1)) {
				rowState = 7;
			}			

			// Backgrounds are layered the same way: the stripe by even or odd position first, then
			// the no-order-reason colour, then the rowState colour. A rowState of 0 therefore
			// keeps the stripe or the reason colour.
			if ((c.getPosition() % 2) == 0) {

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

			if (helper.getOrderNoOrderReason(c) != 0) {
				name.setBackgroundColor(0x77FFFF00);
				notes.setBackgroundColor(0x77FFFF00);
				sum.setBackgroundColor(0x77FFFF00);
				sum_detail.setBackgroundColor(0x77FFFF00);

			}

			// Only one of the rowState colours applies, because rowState holds a single value.
			if (rowState == 4) {
				name.setBackgroundColor(0x7700AAFF);
				notes.setBackgroundColor(0x7700AAFF);
				sum.setBackgroundColor(0x7700AAFF);
				sum_detail.setBackgroundColor(0x7700AAFF);
			}
			if (rowState == 5) {
				name.setBackgroundColor(0x5500AA00);
				notes.setBackgroundColor(0x5500AA00);
				sum.setBackgroundColor(0x5500AA00);
				sum_detail.setBackgroundColor(0x5500AA00);
			}
			if (rowState == 6) {
				name.setBackgroundColor(0x55CC0000);
				notes.setBackgroundColor(0x55CC0000);
				sum.setBackgroundColor(0x55CC0000);
				sum_detail.setBackgroundColor(0x55CC0000);
			}

			if (rowState == 3) { // yellow
				name.setBackgroundColor(0x77FFFF00);
				notes.setBackgroundColor(0x77FFFF00);
				sum.setBackgroundColor(0x77FFFF00);
				sum_detail.setBackgroundColor(0x77FFFF00);
			}

			if (rowState == 2) { // blue
				name.setBackgroundColor(0x773344BB);
				notes.setBackgroundColor(0x773344BB);
				sum.setBackgroundColor(0x773344BB);
				sum_detail.setBackgroundColor(0x773344BB);
			}
			if (rowState == 7) { // pink
				name.setBackgroundColor(0x77FF8888);
				notes.setBackgroundColor(0x77FF8888);
				sum.setBackgroundColor(0x77FF8888);
				sum_detail.setBackgroundColor(0x77FF8888);
			}
			// end color

		}
	}

	/**
	 * Strips the last extension from the file name and keeps its parent. A name with no dot, or
	 * whose only dot comes first, returns unchanged, so "photo" and ".nomedia" stay as they are,
	 * while "photo.v1.jpg" becomes "photo.v1". A path naming an existing directory is returned as
	 * passed.
	 */
	public String removeExtention(String filePath) {
		File f = new File(filePath);

		// if it's a directory, don't remove the extention
		if (f.isDirectory())
			return filePath;

		String name = f.getName();

		final int lastPeriodPos = name.lastIndexOf('.');
		if (lastPeriodPos <= 0) {
			// No period after first character - return name as it was passed in
			return filePath;
		} else {
			// Remove the last period and everything after it
			File renamed = new File(f.getParent(), name.substring(0,
					lastPeriodPos));
			return renamed.getPath();
		}
	}

	private String getMiniFileName(String fn) {
		File f_large = new File(fn);
		return f_large.getParent() + File.separator
				+ removeExtention(f_large.getName()) + "_mini" + ".jpg";
	}

	private void sendFile(String fromFile, String toFile, int id) {

	}

	/**
	 * Tidies the photo table through refreshImageGrid, then tries to upload each unsent photo file
	 * that still exists via ftpUpload into the server's root directory. Nothing is marked sent
	 * here. A failure on one photo shows its message, and the loop goes on with the next row.
	 */
	private void sendPhoto() {
		refreshImageGrid();

		Cursor c = helper.getPhotoListNotSent();
		
		// With no unsent photos it stops after a toast.
		if (c.getCount() ==0){
			Toast.makeText(OrdersActivity.this, "Нет фото снимков для отправки.", Toast.LENGTH_LONG).show();
			return;
		}

		String s = "http://" + getServer() + "/get/sendphoto.php?base_id="
				+ getCaNum();

		HttpClient client = EsaleActivity.getHttpClient();

		c.moveToFirst();
		for (int i = 0; i <= c.getCount() - 1; i++) {
			try {

				File file = new File(helper.getPhotoListUri(c));
				if (file.exists()) {
					ftpUpload(file.getAbsolutePath(), "asd.jpg", "/");
					Toast.makeText(getApplicationContext(), "ASD", Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
				Toast.makeText(OrdersActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			c.moveToNext();
		}

	}

	/**
	 * Writes a JPEG copy 400 pixels high beside the photo, named with _mini before .jpg, keeping
	 * the aspect ratio. An existing copy is never rebuilt. Example: a 3000 by 4000 photo has ratio
	 * 0.75 and gets a 300 by 400 copy at quality 70.
	 */
	private void scalePhoto(String fn) {
		File f_large = new File(fn);
		String filename_mini = f_large.getParent() + File.separator
				+ removeExtention(f_large.getName()) + "_mini" + ".jpg";

		File f_mini = new File(filename_mini);
		if (f_mini.exists() == false) {

			Bitmap bm_large = BitmapFactory.decodeFile(fn);
			Bitmap bm = BitmapFactory.decodeFile(filename_mini);

			double large_height = bm_large.getHeight();
			double mini_height = 400;

			double d = mini_height / large_height;

			float width = bm_large.getWidth();
			float height = bm_large.getHeight();
			float ratio = width / height;

			// The width is the height times the aspect ratio, truncated to int.
			bm = Bitmap.createScaledBitmap(bm_large,
					(int) ((float) mini_height * ratio), (int) mini_height, true);

			try {
				FileOutputStream out = new FileOutputStream(filename_mini);
				bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
			} catch (Exception e) {
			    e.printStackTrace();
			}

		}
	}

	/**
	 * Walks every photo row. Rows whose file is gone are deleted from the table, and existing
	 * files get a small copy through scalePhoto.
	 */
	private void refreshImageGrid() {

		Cursor model_im = helper.getPhotoListAll();
		if (model_im.getCount() != 0) {
			model_im.moveToFirst();
			startManagingCursor(model_im);

			for (int i = 0; i < model_im.getCount(); i++) {
				File f = new File(helper.getPhotoListUri(model_im));
				if (f.exists() == false) {
					helper.delPhotoById(model_im.getInt(0));
				} else {
					scalePhoto(helper.getPhotoListUri(model_im));
				}
				model_im.moveToNext();
			}

		}
	}

	/**
	 * Builds section "2", listing unsent photos with client, date, category, time and a server
	 * path. The wrapper is returned even when the list is empty or reading fails part way; in that
	 * case it holds the entries built so far.
	 */
	private JSONObject getJsonPhotoList() {

		JSONArray jsonarray = new JSONArray();
		try {

			Cursor c = helper.getPhotoListNotSent();
			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "1");
					json.put("filename", helper.getPhotoListUri(c));

					json.put("filename", helper.getPhotoListUri(c));
					json.put("client_id", c.getInt(1));
					json.put("curdate", helper.getDateToMySQL(helper.getPhotoListDate(c)));
					json.put("category_id", helper.getPhotoListCategory(c));

					File f = new File(helper.getPhotoListUri(c));
					// Each separator literal yields two backslash characters. The path joins
					// getCaNum, the year, month and day cut from the yyyyMMdd photo date, and the
					// file name with .jpg removed. A date shorter than eight characters makes
					// substring throw, which ends the list at that photo.
					String ff = "\\\\" + getCaNum() + "\\\\"
							+ helper.getPhotoListDate(c).substring(0, 4)
							+ "\\\\"
							+ helper.getPhotoListDate(c).substring(4, 6)
							+ "\\\\"
							+ helper.getPhotoListDate(c).substring(6, 8)
							+ "\\\\" + f.getName().replace(".jpg", "");

					json.put("path_no_ext", ff);

					json.put("curtime", helper.getDateTimeToMySQL(helper.getPhotoListTime(c)));
					// Integer.valueOf throws if getCaNum is not numeric, which also ends the list.
					json.put("base_id", Integer.valueOf(getCaNum()));
					jsonarray.put(json);
					c.moveToNext();
				}
			}

		} catch (Throwable t) {

		}

		JSONObject js = new JSONObject();
		try {
			js.put("json", "2");
			js.put("list", jsonarray);
		} catch (JSONException e) {
		}
		return js;

	}

	private String getCaNum() {

		return EsaleActivity.ca_num;
	}

	/**
	 * EsaleActivity.is_tsm picks the host: company_ip when it is true, server_id otherwise.
	 */
	private String getServer() {

	if (EsaleActivity.is_tsm == false ){
		return EsaleActivity.server_id;
	}else{
		return EsaleActivity.company_ip;
	}

	}

	/**
	 * Builds section "3" from every client_gps row, using its own DBHelper. Unlike most sections
	 * below, the type and list are set even when the table is empty. The rows are deleted after an
	 * OK full send.
	 */
	public JSONObject getJsonClientGPS() {

		JSONObject js = new JSONObject();
		try {

			DBHelper helper = new DBHelper(OrdersActivity.this);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT order_date, _id, latitude, longitude FROM client_gps",
					null);
			c.moveToFirst();

			JSONArray jsonarray = new JSONArray();

			if (c.getCount() != 0) {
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
	 * Builds section "4" from every orientir row. With no rows the object stays empty, without a
	 * json key.
	 */
	public JSONObject getJsonOrientir() {

		JSONObject js = new JSONObject();
		try {

			DBHelper helper = new DBHelper(OrdersActivity.this);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT name, latitude, longitude FROM orientir",
					null);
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
				
			}


		} catch (Throwable t) {

		}

		return js;
	}	
	
	/**
	 * Builds section "8" from all tracker points in _id order, with null coordinates and battery
	 * level sent as 0. max_id is zeroed first and ends as the largest _id read, so it stays 0
	 * after an empty table or a failure before the loop. A failure shows its message as a toast.
	 */
	public JSONObject getJsonTracker() {

		JSONObject js = new JSONObject();
		try {
			max_id = 0;
			DBHelperTracker helper = new DBHelperTracker(OrdersActivity.this);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT order_date, order_time, IFNULL(latitude,0), IFNULL(longitude,0), _id, IFNULL(battery_level,0) FROM tracker ORDER BY _id",
					null);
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
					if (max_id < c.getInt(4)){
						max_id = c.getInt(4);
					}
					json.put("battery_level", c.getInt(5));
					
					jsonarray.put(json);
					c.moveToNext();
				}
				
				js.put("json", "8");
				js.put("list", jsonarray);
				
			}


		} catch (Throwable t) {
			Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
		}

		return js;
	}	
	

	/**
	 * Builds section "6" for one client. It reads the listed clients columns and copies them by
	 * position, so the SELECT list and the index in each put must change together. The client's
	 * category rows go under list. If the client row is missing, reading index 0 fails and the
	 * object comes back with only the keys put so far.
	 */
	private JSONObject getJsonClientToServer( final int client_id) {

		JSONObject json = new JSONObject();
		try {

			Cursor c = helper.getReadableDatabase().rawQuery(
					"SELECT _id, "

							+ "name ,address ,  phone , type , "
							+ "last_edit , contact_fio ,"
							+ "notes , route_id , segment , visit1 , "
							+ "visit2 , visit3 , visit4 , visit5 , "
							+ "visit6 , visit7 , dolg ,"
							+ "visit_order ,  deliver_order , dolg_date , "
							+ "dolg_delay , firm_name , firm_inn , "
							+ "firm_address , boss ,"
							+ "contact_fio_times , client_type , tt_status , "
							+ "rejim , square , nasenka , "
							+ "num_visit_in_week , rush_hour , partner_begin ,"
							+ "is_arenda ,  is_potential , torg_oborud , "
							+ "pay_bn , pay_nal , pay_other , "
							+ "pay_dolg , pay_prepaid , credit_positive , "
							+ "credit_negative ," + "credit_dolg , credit_narushitel,"
							+ " shop_type, owner_form, seat_count, boss_phone, "
							+ "status_block_type, is_new, kassa_count, zakup_npl, zakup_uht, zakup_butter, zakup_firm_bazar"
							
							+ " FROM clients WHERE _id=" + Integer.toString(client_id), null);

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
			json.put("kassa_count", c.getInt(53)); 
			json.put("zakup_npl", c.getDouble(54)); 
			json.put("zakup_uht", c.getDouble(55)); 
			json.put("zakup_butter", c.getDouble(56)); 
			json.put("zakup_firma_bazar", c.getString(57)); 
			
			
			json.put("list", getJsonClientCategoryToServer(client_id));

		} catch (Throwable t) {

		}
		return json;

	}
	
	/**
	 * Returns the category rows for the client, each typed json_type 1, or an empty array when
	 * there are none or reading fails.
	 */
	private JSONArray getJsonClientCategoryToServer( final int client_id) {

		
		JSONArray jsonarray = new JSONArray();
		
		try {

			Cursor c = helper.getReadableDatabase().rawQuery(
					"SELECT client_kod, prod_category, does FROM client_category WHERE client_kod=" + Integer.toString(client_id), null);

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
	 * Builds section "1" for the order at model's current row. It holds the header fields and,
	 * under list, every line, checklist, FEFO, rival, POSM and promotion entry from
	 * getJsonOrderList.
	 */
	private JSONObject getJsonOrder() {
		JSONObject json = new JSONObject();
		try {

			json.put("json", "1");
			json.put("android_id", model.getString(0));
			json.put("client_id", helper.getOrderClientNum(model));
			json.put("curdate", helper.getDateToMySQL(helper.getOrderDate(model)));
			json.put("izoh", helper.getOrderNotes(model));
			
			// is_bn is sent as the text "1" or "0", taken from the helper's boolean.
			if (helper.getOrderIsBN(model) ) {
				json.put("is_bn", "1");
			} else {
				json.put("is_bn", "0");
			}
			
			json.put("price_type_id", helper.getOrderPriceType(model));
			
			json.put("base_id", getCaNum());
			
			json.put("ord_time", helper.getOrderTime(model));
			
			json.put("gps_latitude", helper.getOrderGPS_latitude(model));
			json.put("gps_longitude", helper.getOrderGPS_longitude(model));

			// A zero delivery date is sent as the fixed text in the first branch rather than
			// converted; dolg_date and deedline_date below follow the same rule.
			if (helper.getOrderDeliverDate(model) == 0){
				json.put("deliver_date", "1899-12-31");
			}else{
				json.put("deliver_date", helper.getDateToMySQL(Integer.toString(helper.getOrderDeliverDate(model))));
			}
			
			
			json.put("self_deliver", helper.getOrderSelfDeliver (model));
			json.put("face_count", helper.getOrderFaceCount(model));
			
			if (helper.getOrderDolgDate(model) == 0){
				json.put("dolg_date", "1899-12-31");
			}else{
				json.put("dolg_date", helper.getDateToMySQL(Integer.toString(helper.getOrderDolgDate(model))));
			}
			json.put("dolg_nal_summ", helper.getOrderDolgNalSumm(model));
			json.put("dolg_bn_summ", helper.getOrderDolgBNSumm(model));
			
			if (helper.getOrderDolgDeedLine(model) == 0){
				json.put("deedline_date", "1899-12-31");
			}else{
				json.put("deedline_date", helper.getDateToMySQL(Integer.toString(helper.getOrderDolgDeedLine(model))));
			}
			
			json.put("no_order_reason", helper.getOrderNoOrderReason(model));
			json.put("dolg_is", helper.getOrderDolgIs(model));
			
			json.put("time", helper.getOrderTookSeconds(model));
			json.put("min_photo_count", helper.getOrderMinPhotoCount(model));
			json.put("photo_count", helper.getOrderPhotoCount(model));
			json.put("check_required", helper.getOrderCheckRequired(model));
			
			json.put("pay_summ", helper.getOrderPaySum(model));
			
			json.put("is_immediate", helper.getOrderIsImmediate(model));
			
			json.put("is_plastik", helper.getOrderIsPlastik(model));
			
			json.put("wh_id", helper.getOrderWhId(model));
			
			json.put("type_id", helper.getOrderTypeId(model));
			
			json.put("deltime_1", helper.getOrderDeliverTime1(model));
			json.put("deltime_2", helper.getOrderDeliverTime2(model));
			
			
			
			
			json.put("list", getJsonOrderList());

		} catch (Throwable t) {
			// A failure shows a toast and returns whatever keys were already put, and send2 still
			// adds that object to the payload.
			Toast.makeText(this, "Request failed: " + t.toString(),
					Toast.LENGTH_LONG).show();

		}

		// requery can move the cursor, so the position is saved and restored; send2's loop depends
		// on staying on this row.
		int i = model.getPosition();
		model.requery(); //force to refresh cursor
		model.moveToPosition(i);		
		
		return json;
	}
	/**
	 * Builds section "9" for the new check at c's current row, with its scores and a list of
	 * group, item and product entries. Errors are swallowed and the partial object is returned.
	 */
	private JSONObject getJsonNewCheck(final Cursor c) {

		JSONObject json = new JSONObject();
		
		
		try {

			json.put("json", "9");
			json.put("base_id", getCaNum()); 

			json.put("curdate", helper.getDateToMySQL(helper.getNewCheckDate(c)));
			json.put("client_id", helper.getNewCheckclient_id(c));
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
			
			json.put("list", getJsonNewCheckList(c));

		} catch (Throwable t) {

		}
		return json;
	}
	
	/**
	 * Combines three child tables into one array, told apart by json_type: 1 for groups with four
	 * photo uris and their server paths, 2 for check items, 3 for products. A failure in any part
	 * stops the rest, and the entries built so far are still returned.
	 */
	private JSONArray getJsonNewCheckList(final Cursor c){
		
		JSONArray jsonarray = new JSONArray();

		int i = 0;

		try {
			// All three queries key on the check's local id from getNewCheckid(c).
			Cursor c_list = helper.getNewCheck_GrpById(helper.getNewCheckid(c));
			c_list.moveToFirst();

			if (c_list.getCount() != 0) {
				for (i = 0; i <= c_list.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "1");
					json.put("curdate", helper.getNewCheckDate(c));
					json.put("client_id", helper.getNewCheckclient_id(c));
					json.put("doc_android_id", helper.getNewCheckid(c));
					json.put("base_id", Integer.valueOf(getCaNum()));

					// Server paths use the same backslash layout as getJsonPhotoList, built from
					// the check's yyyyMMdd date.
					File f1 = new File(helper.getNewCheck_GrpUri1(c_list));
					String ff1 = "\\\\" + getCaNum() + "\\\\" + helper.getNewCheckDate(c).substring(0, 4) + "\\\\"
							+ helper.getNewCheckDate(c).substring(4, 6) + "\\\\"
							+ helper.getNewCheckDate(c).substring(6, 8) + "\\\\" +  f1.getName().replace(".jpg", "");
					
					File f2 = new File(helper.getNewCheck_GrpUri2(c_list));
					String ff2 = "\\\\" + getCaNum() + "\\\\" + helper.getNewCheckDate(c).substring(0, 4) + "\\\\"
							+ helper.getNewCheckDate(c).substring(4, 6) + "\\\\"
							+ helper.getNewCheckDate(c).substring(6, 8) + "\\\\" +  f2.getName().replace(".jpg", "");
					
					File f3 = new File(helper.getNewCheck_GrpUri3(c_list));
					String ff3 = "\\\\" + getCaNum() + "\\\\" + helper.getNewCheckDate(c).substring(0, 4) + "\\\\"
							+ helper.getNewCheckDate(c).substring(4, 6) + "\\\\"
							+ helper.getNewCheckDate(c).substring(6, 8) + "\\\\" +  f3.getName().replace(".jpg", "");
					
					File f4 = new File(helper.getNewCheck_GrpUri4(c_list));
					String ff4 = "\\\\" + getCaNum() + "\\\\" + helper.getNewCheckDate(c).substring(0, 4) + "\\\\"
							+ helper.getNewCheckDate(c).substring(4, 6) + "\\\\"
							+ helper.getNewCheckDate(c).substring(6, 8) + "\\\\" +  f4.getName().replace(".jpg", "");					
					

					json.put("newcheck_grp_id", helper.getNewCheck_GrpDicId(c_list));
					json.put("uri1", helper.getNewCheck_GrpUri1(c_list));
					json.put("filename1", ff1);

					json.put("uri2", helper.getNewCheck_GrpUri2(c_list));
					json.put("filename2", ff2);

					json.put("uri3", helper.getNewCheck_GrpUri3(c_list));
					json.put("filename3", ff3);
					json.put("uri4", helper.getNewCheck_GrpUri4(c_list));
					json.put("filename4", ff4);

					// Single quotes are removed from group notes before sending.
					json.put("notes", helper.getNewCheck_GrpNotes(c_list).replace("'", ""));

					json.put("max_ball", helper.getNewCheck_GrpMaxBall(c_list));
					json.put("ball", helper.getNewCheck_GrpBall(c_list));
					json.put("procent", helper.getNewCheck_GrpProcent(c_list));

					jsonarray.put(json);
					c_list.moveToNext();
				}
			}

			
			c_list = helper.getNewCheckListById(helper.getNewCheckid(c));
			c_list.moveToFirst();			
			
			if (c_list.getCount() != 0) {
				for (i = 0; i <= c_list.getCount() - 1; i++) {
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
			
			
			c_list = helper.getNewCheckProductById(helper.getNewCheckid(c), "", "");
			c_list.moveToFirst();			
			
			if (c_list.getCount() != 0) {
				for (i = 0; i <= c_list.getCount() - 1; i++) {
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


		} catch (Throwable t) {

		}

		return jsonarray;
		
	}
	/**
	 * Builds section "5" for closed rows dated helper.getDate(), which need not equal the list day
	 * date_int. The object stays empty when there are none.
	 */
	private JSONObject getJsonClosed() {

		JSONObject js = new JSONObject();
		try {

			SQLiteDatabase db = helper.getReadableDatabase();
			
			

			Cursor c = db.rawQuery(
					"SELECT _id, client_kod, closed_date, closed_time FROM closed WHERE closed_date="
							+ Integer.toString(helper.getDate()),
					null);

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
					json.put("base_id", Integer.valueOf(getCaNum()));
					jsonarray.put(json);
					c.moveToNext();
				}

				js.put("json", "5");
				js.put("list", jsonarray);

			}
		} catch (Throwable t) {

		}
		return js;
	}
	/**
	 * Builds section "10" for the equipment returned by getClEquipEdited; the is_edited 1 flag on
	 * those rows is reset after an OK full send.
	 */
	private JSONObject getJsonEquip() {

		JSONObject js = new JSONObject();
		try {

			Cursor c = helper.getClEquipEdited();

			JSONArray jsonarray = new JSONArray();

			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "10");
					json.put("android_id", helper.getClEquipId(c));
					json.put("client_id", helper.getClEquipClientId(c));
					json.put("datein", helper.getDateToMySQL(Integer.toString(helper.getClEquipDateIn(c))));
					
					// A dateout at or below 20000000, including 0, is sent as an all-zero date
					// text instead of being converted.
					if (helper.getClEquipDateOut(c) <= 20000000){
							json.put("dateout", "0000-00-00");	
					}else{
						json.put("dateout", helper.getDateToMySQL(Integer.toString(helper.getClEquipDateOut(c))));	
					}
					
					json.put("equip_id", helper.getClEquipEquipId(c));
					json.put("inv_num", helper.getClEquipInvNum(c));
					json.put("is_new", helper.getClEquipIsNew(c));
					json.put("base_id", Integer.valueOf(getCaNum()));

					jsonarray.put(json);
					c.moveToNext();
				}

				js.put("json", "10");
				js.put("list", jsonarray);

			}
		} catch (Throwable t) {

		}
		return js;
	}
	
	/**
	 * Builds section "11" for the rotation docs that getDocRotatEdited returns for date_int; they
	 * are marked sent after an OK full send.
	 */
	private JSONObject getJsonDocRotat() {

		JSONObject js = new JSONObject();
		try {

			Cursor c = helper.getDocRotatEdited(date_int);

			JSONArray jsonarray = new JSONArray();

			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "11");
					json.put("android_id", helper.getDocRotatId(c));
					json.put("client_id", helper.getDocRotatClientId(c));
					json.put("product_id", helper.getDocRotatProductId(c));
					json.put("exp_date", helper.getDateToMySQL(Integer.toString(helper.getDocRotatExpDate(c))));
					json.put("dateout", helper.getDateToMySQL(Integer.toString(helper.getDocRotatTransDate(c))));
					json.put("result_type_id", helper.getDocRotatResultTypeId(c));
					
					json.put("base_id", Integer.valueOf(getCaNum()));

					jsonarray.put(json);
					c.moveToNext();
				}

				js.put("json", "11");
				js.put("list", jsonarray);

			}
		} catch (Throwable t) {

		}
		return js;
	}

	/**
	 * Builds section "12" from every client_fefo row, with empty notes; the table is emptied after
	 * an OK full send.
	 */
	private JSONObject getJsonClientFefo() {

		JSONObject js = new JSONObject();
		try {

			Cursor c = helper.getClientFefoAll();

			JSONArray jsonarray = new JSONArray();

			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "12");
					json.put("android_id", helper.getClientFefoId(c));
					json.put("trans_date", helper.getDateToMySQL(Integer.toString(helper.getClientFefoTransDate(c))));
					json.put("client_id", helper.getClientFefoClientId(c));
					json.put("product_id", helper.getClientFefoProductId(c));
					json.put("exp_date", helper.getDateToMySQL(Integer.toString(helper.getClientFefoExpDate(c))));
					json.put("qty", helper.getClientFefoQty(c));
					json.put("notes", "");
					
					json.put("base_id", Integer.valueOf(getCaNum()));


					jsonarray.put(json);
					c.moveToNext();
				}

				js.put("json", "12");
				js.put("list", jsonarray);

			}
		} catch (Throwable t) {

		}
		return js;
	}
	
	
	/**
	 * Lists the child rows of the order at model's current row. Each entry carries the order's
	 * local id as order_android_id, along with its date and client.
	 */
	private JSONArray getJsonOrderList() {

		
		JSONArray jsonarray = new JSONArray();
		
		try {
	
			// Only lines with a non-zero qty, van_qty or ttost are included.
			Cursor c = helper.getOrderListById(model.getInt(0), 
					" AND (IFNULL(qty,0)<>0 OR IFNULL(van_qty,0)<>0 OR IFNULL(ttost,0)<>0)", "", helper.getOrderClientNum(model));

			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "1");
					json.put("curdate", helper.getOrderDate(model));
					json.put("client_id", helper.getOrderClientNum(model));
					json.put("android_id", c.getInt(0));

					json.put("order_android_id", model.getInt(0));
					
					json.put("product_id", helper.getOrderListProductNum(c));

					json.put("qty", helper.StrToInt(helper.getOrderListQty(c))  );
					json.put("ttost", helper.StrToInt(helper.getOrderListTTOst(c)));

					json.put("summ", helper.getOrderListSumm(c));
					json.put("van_qty", helper.StrToInt(helper.getOrderListVanQty(c)) );
					json.put("van_price", helper.StrToInt(helper.getOrderListVanPrice(c)));
					json.put("van_summ", helper.getOrderListVanSumm(c));
					
					json.put("memo", helper.getOrderListMemo(c));

					// is_bn values above 1 are shifted down by 2, so 3 goes as 1 and 2 as 0, while
					// 0 and 1 go unchanged.
					if (helper.getOrderListIsBN(c) > 1){
						json.put("is_bn", helper.getOrderListIsBN(c) - 2);
					}else{
						json.put("is_bn", helper.getOrderListIsBN(c));
					}	
						
					
					json.put("base_id", Integer.valueOf(getCaNum()));
 
					json.put("must_ttost", helper.getOrderListMustTTOst(c));
					
					json.put("have_ttost", helper.getOrderListHaveTTOst(c));
					json.put("promotion_procent", helper.getOrderListPromotionProcent(c));
					json.put("promotion_summ", helper.getOrderListPromotionSumm(c));
					
					json.put("is_plastik", helper.getOrderListIsPlastik(c));
					
					
					jsonarray.put(json);
					c.moveToNext();

				}
				
			}

			// ///////////////// checklist

			c = helper.getOrderCheckListById(model.getInt(0), "");
			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "2");
					json.put("curdate", helper.getOrderDate(model));
					json.put("client_id", helper.getOrderClientNum(model));
					json.put("android_id", c.getInt(0));
					json.put("order_android_id", model.getInt(0));

					json.put("checklist_id", helper.getOrderCheckListId(c));
					json.put("has_ost", helper.getOrderCheckListHasOst(c));
					json.put("has_shelf", helper.getOrderCheckListHasShelf(c));

					json.put("base_id", Integer.valueOf(getCaNum()));

					jsonarray.put(json);
					c.moveToNext();
				}
			}

			// ____________ fefo
			
			c = helper.getOrderListFefoByOrderId(model.getInt(0), "");
			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "3");
					json.put("curdate", helper.getOrderDate(model));
					json.put("client_id", helper.getOrderClientNum(model));
					json.put("android_id", c.getInt(0));
					json.put("order_android_id", model.getInt(0));

					json.put("product_id", helper.getOrderListFefoProductNum(c));
					json.put("qty", helper.getOrderListFefoQty(c));
					json.put("exp_date", helper.getDateToMySQL(Integer.toString(helper.getOrderListFefoExpDate(c))));

					json.put("base_id", Integer.valueOf(getCaNum()));

					jsonarray.put(json);
					c.moveToNext();
				}
			}
			// ____________ rival

			c = helper.getOrderRivalById(model.getInt(0));
			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "4");
					json.put("curdate", helper.getOrderDate(model));
					json.put("client_id", helper.getOrderClientNum(model));
					json.put("android_id", c.getInt(0));
					json.put("order_android_id", model.getInt(0));

					json.put("rival_id", helper.getOrderRivalId(c));
					json.put("price", helper.getOrderRivalPrice1(c));
					json.put("price2", helper.getOrderRivalPrice2(c));

					json.put("base_id", Integer.valueOf(getCaNum()));

					jsonarray.put(json);
					c.moveToNext();
				}
			}
			
			// ____________ posm

			c = helper.getOrderPosmByIdNot0(model.getInt(0));
			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "5");
					json.put("curdate", helper.getOrderDate(model));
					json.put("client_id", helper.getOrderClientNum(model));
					json.put("android_id", c.getInt(0));
					json.put("order_android_id", model.getInt(0));

					json.put("posm_id", helper.getOrderPosmId(c));
					json.put("qty", helper.getOrderPosmQty(c));

					json.put("base_id", Integer.valueOf(getCaNum()));

					jsonarray.put(json);
					c.moveToNext();
				}
			}

			// ____________ promotion

			c = helper.getOrderPromotionById(model.getInt(0));
			c.moveToFirst();

			if (c.getCount() != 0) {
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();

					json.put("json_type", "6");
					json.put("curdate", helper.getOrderDate(model));
					json.put("client_id", helper.getOrderClientNum(model));
					json.put("android_id", c.getInt(0));
					json.put("order_android_id", model.getInt(0));

					json.put("base_id", Integer.valueOf(getCaNum()));
					
					json.put("promotion_id", helper.getOrderPromotionDicId(c));
					json.put("prod_category_id", helper.getOrderPromotionProdCategoryId(c));
					json.put("product_id", helper.getOrderPromotionProductid(c));
					json.put("qty", helper.getOrderPromotionQty(c));
					json.put("summ", helper.getOrderPromotionSumm(c));
					
					jsonarray.put(json);
					c.moveToNext();
				}
			}

			

		} catch (Throwable t) {
			// One failure ends all remaining sections, shows a toast and returns the entries
			// collected so far.
			Toast.makeText(this, "Request failed: " + t.toString(),
					Toast.LENGTH_LONG).show();

		}
		
		return jsonarray;
		
	}

	/**
	 * Parses a reply shaped as an object whose posts array holds entries with a post string; each
	 * post string is itself JSON with id, status and bux_commit, and both values are written to
	 * the local order. Orders whose local status is -1 are left as they are. Any parse error stops
	 * processing at that point, and model is requeried in every case so the list shows what was
	 * written.
	 */
	private void syncOrders(String ss) {

		try {

			JSONObject json = new JSONObject(ss);// загрузить все заказы с
													// сервера
			JSONArray jArray = json.getJSONArray("posts");
			for (int i = 0; i < jArray.length(); i++) {
				String s = jArray.getJSONObject(i).getString("post");
				JSONObject jObject = new JSONObject(s);
				if (!helper.getSQLforString(
						"SELECT IFNULL(status,0) FROM orders WHERE _id="
								+ Integer.toString(jObject.getInt("id"))).equals(
						"-1")) {

					// Both status and bux_commit must be present; a missing key throws and ends
					// the loop, so later entries are not applied.
					helper.updateOrderStatus(jObject.getInt("id"),
							jObject.getInt("status"));
					helper.updateOrderBuxCommit(jObject.getInt("id"),jObject.getInt("bux_commit") );
				}

				jObject.getString("status");

			}

		} catch (Throwable e) {
			Log.e("error", e.getMessage());
		}
		model.requery();

	}
	
	/**
	 * Each progress helper posts its change through runOnUiThread, so it can be called from any
	 * thread; when called on the UI thread it runs at once.
	 */
	private void progressIndet(ProgressBar bar) {
		final ProgressBar finalBar = bar;
		runOnUiThread(new Runnable() {
			public void run() {
				finalBar.setIndeterminate(true); 
			}
		});
	}

	/**
	 * Leaves indeterminate mode, sets the range to m and resets the value to 0.
	 */
	private void progressMax(ProgressBar bar, final int m) {
		final ProgressBar finalBar = bar;
		runOnUiThread(new Runnable() {
			public void run() {
				finalBar.setIndeterminate(false); 
				finalBar.setMax(m);
				finalBar.setProgress(0);			
			}
		});
	}
	
	private void progressVal(ProgressBar bar, final int v) {
		final ProgressBar finalBar = bar;
		runOnUiThread(new Runnable() {
			public void run() {
				finalBar.setProgress(v);	
			}
		});
	}	

	/**
	 * Shared FTP connection. ftpConnect replaces it, and the other ftp methods use whatever client
	 * it holds.
	 */
	public FTPClient mFTPClient = null;

	/**
	 * Connects with a 10 second default timeout. Only on a positive reply code does it log in,
	 * switch to binary transfers and enter passive mode, and it then returns the login result. A
	 * bad reply code or an exception returns false.
	 */
	public boolean ftpConnect(String host, String username, String password, int port)
    {
        try {
        	mFTPClient = new FTPClient();
            // connecting to the host
        	mFTPClient.setDefaultTimeout(10000);
        	mFTPClient.connect(InetAddress.getByName(host), port);
            Toast.makeText(getApplicationContext(), "Connecting", Toast.LENGTH_SHORT).show();

            // now check the reply code, if positive mean connection success
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                // login using username & password                
            	boolean status = mFTPClient.login(username, password);
            	
            	mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
            	
            	Toast.makeText(getApplicationContext(), "Connected", Toast.LENGTH_SHORT).show();
                return status;
            }else{
            	Toast.makeText(getApplicationContext(), "Not Connected", Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e) {
        	Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("FTP", "Error: could not connect to host " + host + "   " + e.getMessage() );
        }

        return false;
    }

    /**
     * Logs out, then disconnects. Any exception, including one from a null client, gives false.
     */
    public boolean ftpDisconnect()
    {
        try { 
            mFTPClient.logout();
            mFTPClient.disconnect();
            return true;
        } catch (Exception e) {           
            Log.d("FTP", "Error occurred while disconnecting from ftp server.");
        }

        return false;
    }

    /**
     * Returns null when the working directory cannot be read.
     */
    public String ftpGetCurrentWorkingDirectory()
    {
        String workingDir = null;
        try {
            workingDir = mFTPClient.printWorkingDirectory();
        } catch(Exception e){
            Log.d("FTP", "Error: could not get current working directory.");
        }

        return workingDir;
    }

    public boolean ftpChangeDirectory(String directory_path)
    {
        try {
        	return mFTPClient.changeWorkingDirectory(directory_path);
        } catch (Exception e) {
            Log.d("FTP", "Error: could not change directory to " + directory_path);
        }

        return false;
    }

    /**
     * Writes the remote file to desFilePath and returns retrieveFile's result; errors give false.
     */
    public boolean ftpDownload(String srcFilePath, String desFilePath)
    {
        boolean status = false;
        try {
            FileOutputStream desFileStream = new FileOutputStream(desFilePath);
            status = mFTPClient.retrieveFile(srcFilePath, desFileStream);
            desFileStream.close();
        } catch (Exception e) {
              Log.d("FTP", "download failed");
        }

        return status;
    }
    
    /**
     * Changes into desDirectory first and stores the file only if that worked, so a failed change
     * returns false without uploading.
     */
    public boolean ftpUpload(String srcFilePath, String desFileName, String desDirectory)
    {
         boolean status = false;
         try {
                FileInputStream srcFileStream = new FileInputStream(srcFilePath);

                 // change working directory to the destination directory
                 if (ftpChangeDirectory(desDirectory)) {
                       status = mFTPClient.storeFile(desFileName, srcFileStream);
                 }

                 srcFileStream.close();
            } catch (Exception e) {
                 Log.d("FTP", "upload failed");
            }

         return status;
    }	
	
	class SyncAllTask extends AsyncTask<Void, String, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			for (int i=0; i<100; i++){
			    publishProgress(Integer.toString(i));
			    SystemClock.sleep(100);
			}
			return null;
		}
		
		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			progress.setProgress(Integer.parseInt(values[0])); 
			super.onProgressUpdate(values);
		}

		
		
	}	
}
