/*
 * Loads sales-agent and client data from a server and shows it on a Google map, switching between
 * display modes recorded in current_mode. Each loader clears the map, sets the mode and shows a
 * progress dialog. It then builds a URL from the server address, agent number, chosen dates and
 * the permission flags in EsaleActivity.shp, and fetches on a background thread. The JSON reply
 * goes to a matching draw method on the UI thread and is also kept in a last_* field. Tapping an
 * info window opens an agent or client context menu, and the track view chains getBaseTrack,
 * getBaseRouteForTracking and startMyTimer to replay a GPS path. Back returns from the route,
 * client and coverage views to the agent view, redrawn from the stored reply and camera.
 */
package com.dallevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MapActivity extends Activity {
	/**
	 * Supplies today's date as a yyyyMMdd int, the date-format conversions and the weekday number
	 * used in request URLs.
	 */
	DBHelper helper = null;
	/** Note that this may be null if the Google Play services APK is not available. */
	private GoogleMap googleMap;
	/**
	 * Agent and client context menus are registered on these two views, and onCreateContextMenu
	 * chooses its items by which of them was passed.
	 */
	TextView agent_menu_anchor = null;
	TextView client_menu_anchor = null;
	/**
	 * Shows the timestamp of the track point being replayed; tapping it pauses or resumes
	 * playback.
	 */
	TextView t_time = null;
	Button b_decrease = null;
	Button b_increase = null;
	/**
	 * Decides which loader refreshData runs, how info-window taps are handled and what the Back
	 * key does.
	 */
	private Mode current_mode;

	EditText date1 = null;
	EditText date2 = null;
	/**
	 * Dates are yyyyMMdd ints, so 5 March 2014 is 20140305. A value of 0 is replaced with today in
	 * onPrepareDialog. date1_int is sent only as the coverage start date; date2_int goes into
	 * every request.
	 */
	int date1_int = 0;
	int date2_int = 0;

	
	/**
	 * Raw JSON of the latest agent-position reply. Back redraws it directly, so returning to the
	 * agent view needs no new request.
	 */
	String last_base_position = "";		//Base position !!!!!!!!!!!!!!!!!
	String last_base_route = "";
	String last_base_tracker = "";
	String last_base_tracker_route = "";
	String last_routes = "";
	String last_clients = "";
	String last_coverage = "";
	/**
	 * Remembers whether the client view was limited to date2's weekday, so refreshData repeats the
	 * same kind of query.
	 */
	boolean last_one_day=true;
	
	/**
	 * Camera target saved before leaving the agent view and restored on Back. The tracking route
	 * also centres on it, so it holds the tapped agent's position there.
	 */
	LatLng gps_base_position = null;
	LatLng gps_base_route = null;
	LatLng gps_base_routes = null;
	LatLng gps_base_coverage = null;
	
	/**
	 * Zoom level saved together with gps_base_position and restored with it on Back.
	 */
	float zoom_base_position = 8f;
	float zoom_base_route = 8f;
	float zoom_base_routes = 8f;
	float zoom_base_coverage = 8f;
	
	
	/**
	 * Title of the tapped client marker. It is parsed with Integer.valueOf, so it must be numeric
	 * text when a client menu item starts an activity.
	 */
	String client_id = "";
	/**
	 * Title of the tapped agent marker, sent as base_id in the route, track and client-list
	 * requests.
	 */
	String base_id = "";
	
	/**
	 * Created here so that onDestroy always has a timer to cancel; startMyTimer replaces it with a
	 * new one.
	 */
	Timer timer = null;
	/**
	 * Ranges from -5 to 5. The sign is the playback direction and 0 means paused. A step happens
	 * every 6-|speed| ticks of 75 ms: speed 5 steps on every tick (75 ms), speed 1 every fifth
	 * tick (375 ms).
	 */
	int tracking_speed = 5;
	/**
	 * Speed to restore when a pause started from t_time ends.
	 */
	int last_tracking_speed = 5;
	/**
	 * Counts down from 6 on each unpaused tick, and a track step runs when it equals
	 * |tracking_speed|.
	 */
	int tracking_countdown = 6;
	/**
	 * Single blue marker moved along the track. It is null until the first step, and info-window
	 * taps on it are ignored.
	 */
	Marker tracking_marker = null;

	/**
	 * Track points in server order. mp_poly[i] is the hidden segment from mp[i-1] to mp[i], so
	 * mp_poly[0] stays null. mp_time[i] is the formatted time of point i.
	 */
	private LatLng mp[] = null;
	private Polyline mp_poly[] = null;
	private String mp_time[] = null;
	/**
	 * Index of the next track point to show. It starts at 1 and is kept at 1 or more because
	 * segment 0 does not exist.
	 */
	private int current_mp_id = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, or the layout
		// would be inflated with the default theme.
		if (EsaleActivity.shp.getBoolean("black_style", false))
		{
			setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		current_mode = Mode.BASE_POSITION;
		helper = new DBHelper(this);
		timer = new Timer();
		date1 = (EditText) findViewById(R.id.map_date1);
		date2 = (EditText) findViewById(R.id.map_date2);
		
		// In BASE_POSITION mode this shows only date2; date1 is made visible only in coverage
		// mode.
		setDateVisibility(true);
		
		// Both dates start at today. If getDateToString throws ParseException, the fields keep
		// their layout text while the ints already hold today.
		date1_int = helper.getDate();
		date2_int = helper.getDate();
		try {
			date1.setText(helper.getDateToString(Integer.toString(helper.getDate())));
			date2.setText(helper.getDateToString(Integer.toString(helper.getDate())));
		} catch (ParseException e1) {}
		
		
		// Dialog ids 1 and 2 match the cases in onCreateDialog and onPrepareDialog.
		date1.setOnClickListener(new OnClickListener() { public void onClick(View arg0) {
			showDialog(1);
		}});
		
		date2.setOnClickListener(new OnClickListener() { public void onClick(View arg0) {
			showDialog(2);
		}});
		
		agent_menu_anchor = (TextView) findViewById(R.id.map_text1);
		client_menu_anchor = (TextView) findViewById(R.id.map_text2);
		
		registerForContextMenu(agent_menu_anchor);
		registerForContextMenu(client_menu_anchor);
		t_time = (TextView) findViewById(R.id.map_time);
		// Pausing saves the speed, sets it to 0 and appends " (||)" to the time. The next replay
		// step overwrites that text with a plain timestamp.
		t_time.setOnClickListener(new OnClickListener() {	@Override	public void onClick(View v) {
			if (tracking_speed != 0) {
				last_tracking_speed = tracking_speed;
				tracking_speed = 0;
				t_time.setText(t_time.getText().toString() + " (||)");
			} else {
				tracking_speed = last_tracking_speed;
			}
		}});
		b_decrease= (Button) findViewById(R.id.map_button_decrease); b_decrease.setText("<"); 
		b_decrease.setOnClickListener(new OnClickListener() {	public void onClick(View arg0) {
			// Stepping down through zero goes from forward playback, to paused at 0, to reverse
			// playback at -1, clamped at -5.
			tracking_speed--; if (tracking_speed < -5) { tracking_speed = -5; }
		}});
		b_increase= (Button) findViewById(R.id.map_button_increase); b_increase.setText(">"); 
		b_increase.setOnClickListener(new OnClickListener() {	public void onClick(View arg0) {
			tracking_speed++; if (tracking_speed > 5) { tracking_speed = 5; }
		}});

		// If map setup throws, the error is only logged and googleMap stays null, so the camera
		// setup and first load below are skipped.
		try { initilizeMap(); } catch (Exception e1) { e1.printStackTrace(); }
		   
		if (googleMap != null) {
			SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
			
			googleMap.setMyLocationEnabled(true);
			// Starts at the coordinates stored in the "dallevik.esale" preferences, defaulting to
			// 0,0, with a 4-second animation to zoom 12.5.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(shp.getFloat("latitude", 0), shp.getFloat("longitude", 0)), 12.5f), 4000, null);
			// Marker snippets built later contain line breaks; PopupAdapter renders the info
			// windows.
			googleMap.setInfoWindowAdapter(new PopupAdapter(getLayoutInflater()));
			getBasePosition();
		}
	}
	
	/**
	 * Its View parameter lets it act as a view click handler; it opens the options menu.
	 */
	public void clickMenu(View v) { openOptionsMenu(); }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		 switch (id) {
		 case 1:
		 // The picker month is 0-based, as Time.set expects. The chosen day is formatted twice: 5
		 // March 2014 gives "05.03.2014" for the field and 20140305 for date1_int. The data is
		 // then reloaded for the current mode.
		 DatePickerDialog dialog1 = new DatePickerDialog(this, new OnDateSetListener() {	@Override	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			    Time chosenDate = new Time();
		        chosenDate.set(dayOfMonth, monthOfYear, year);
		        long dateMillis = chosenDate.toMillis(true);
		        CharSequence strDate = android.text.format.DateFormat.format("dd.MM.yyyy", dateMillis);
		        date1.setText(strDate);
		        date1_int = Integer.valueOf(android.text.format.DateFormat.format("yyyyMMdd", dateMillis).toString());
		        refreshData();
		 }}, 2011, 0, 1);
		 dialog1.setMessage("Дата 1");
		 return dialog1;
		 case 2:
		 // Same as dialog 1 but for date2, which every request uses.
		 DatePickerDialog dialog2 = new DatePickerDialog(this, new OnDateSetListener() {	@Override	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			    Time chosenDate = new Time();
		        chosenDate.set(dayOfMonth, monthOfYear, year);
		        long dateMillis = chosenDate.toMillis(true);
		        CharSequence strDate = android.text.format.DateFormat.format("dd.MM.yyyy", dateMillis);
		        date2.setText(strDate);
		        date2_int = Integer.valueOf(android.text.format.DateFormat.format("yyyyMMdd", dateMillis).toString());
		        refreshData();
		}}, 2011, 0, 1);
		dialog2.setMessage("Дата 2");
		return dialog2;
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
		 // Runs each time the dialog is shown, so the 2011-01-01 start date given in
		 // onCreateDialog is replaced by the stored date.
		 DatePickerDialog dateDlg = (DatePickerDialog) dialog;
		 if (date1_int == 0) { date1_int = helper.getDate(); }
		 // Splits yyyyMMdd: 20140305 % 100 = 5 for the day, (201403 % 100) - 1 = 2 for the 0-based
		 // month, and 20140305 / 10000 = 2014 for the year.
		 int iDay = date1_int%100;
		 int iMonth = ((date1_int/100)%100)-1;
		 int iYear = (date1_int/100)/100;
		 dateDlg.updateDate(iYear, iMonth,iDay);
		 break;
		case 2:
		 DatePickerDialog dateDlg2 = (DatePickerDialog) dialog;
		 if (date2_int == 0) { date2_int = helper.getDate(); }
		 int iDay2 = date2_int%100;
		 int iMonth2 = ((date2_int/100)%100)-1;
		 int iYear2 = (date2_int/100)/100;
		 dateDlg2.updateDate(iYear2, iMonth2, iDay2);
		 break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Agent items use ids 0 to 2 and client items 10 to 13; onContextItemSelected dispatches
		// on these ids, and id 13 falls through to the superclass.
		if (v.equals(agent_menu_anchor)) {
			menu.setHeaderTitle("Работа с Т.А.");
			menu.add(0, 0, 0, "Маршрут Т.А");
			menu.add(0, 1, 1, "Проследка");
			menu.add(0, 2, 2, "Список Т.Т.");
		}
		if (v.equals(client_menu_anchor)) {
			menu.setHeaderTitle("Работа с клиентам");
			menu.add(0, 10, 10, "Принять заказ");
			menu.add(0, 11, 11, "Добавить чек-лист");
			menu.add(0, 12, 12, "Карточка клиента");
			menu.add(0, 13, 13, "Примечание");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every branch that starts an activity passes client_id as an Integer extra named
		// "client_id".
		if (item.getItemId() == 0) { getBaseRoute(base_id); }
		else if (item.getItemId() == 1) { getBaseTrack(base_id); }
		else if (item.getItemId() == 2) { showTTList(); }
		else if (item.getItemId() == 10) { Intent i = new Intent(this, OrderEditActivity.class);	i.putExtra("client_id", Integer.valueOf(client_id));
			startActivity(i);
		}
		else if (item.getItemId() == 11) { Intent i = new Intent(this, NewCheckActivity.class);	i.putExtra("client_id", Integer.valueOf(client_id));
			startActivity(i);
		}
		else if (item.getItemId() == 12) { Intent i = new Intent(this, ClientEditActivity.class);	i.putExtra("client_id", Integer.valueOf(client_id));
			startActivity(i);
		}
		else { return super.onContextItemSelected(item); }
		return true;
	}
	
	private void showTTList() {
		Intent i = new Intent(this, AktSverkaActivity.class);
		// Builds a relative page path with the agent id, date2 and its weekday plus the getHasCode
		// query part, and passes it to AktSverkaActivity as "to_web".
		i.putExtra("to_web", "/view/client_order.php?base_id=" + base_id + "&curdate="
					+ Integer.toString(date2_int) + "&weekday=" + Integer.toString(helper.getDayOfWeek(date2_int)) + "&"+EsaleActivity.getHasCode());
		startActivity(i);
	}
	
	private void refreshData() {
		// Reloads after a date change. The track replay also uses BASE_ROUTE mode, but its date
		// fields are hidden while it plays.
		if (current_mode == Mode.BASE_POSITION) getBasePosition();
		else if (current_mode == Mode.BASE_ROUTE) getBaseRoute(base_id);
		else if (current_mode == Mode.CLIENTS) getClients(last_one_day);
		else if (current_mode == Mode.COVERAGE) getCoverage();
	}
	
	private void setDateVisibility(boolean b) {
		// Coverage is the only request that uses a date range, so date1 is shown only in that
		// mode. Passing false hides both fields during track playback.
		if (b)
		{
			if (current_mode == Mode.COVERAGE) 
			{
				date1.setVisibility(View.VISIBLE);
			}
			date2.setVisibility(View.VISIBLE);
		}
		else
		{
			date1.setVisibility(View.GONE);
			date2.setVisibility(View.GONE);
		}
	}
	
    /**
     * Function to load map. If map is not created it will create it for you
     * */
	@SuppressLint("NewApi")
	private void initilizeMap() { 
		if (googleMap == null) {
			// getMap returns null when the map cannot be created, for example without Google Play
			// services; a toast reports it.
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap(); 
			if (googleMap == null) { Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show(); }
		} 
		// In agent mode the marker title is the agent id. The camera is saved here so Back can
		// restore it before the agent menu opens. In route mode the title is a client id, and the
		// moving tracking marker is excluded.
		googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() { public void onInfoWindowClick(Marker marker) {
			if (current_mode == Mode.BASE_POSITION) {
				base_id = marker.getTitle().toString();
				gps_base_position = marker.getPosition();
				zoom_base_position = googleMap.getCameraPosition().zoom;
				openContextMenu(agent_menu_anchor);
			} else if (current_mode == Mode.BASE_ROUTE && marker != tracking_marker) {
				client_id = marker.getTitle().toString();
				openContextMenu(client_menu_anchor);
			}
		}});
	}
	
	private String getServer() { 
		return EsaleActivity.server_id; 
	}
	
	private String getCaNum() { 
		return EsaleActivity.ca_num; 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.map_base_position) getBasePosition();
		// Camera position is saved before switching views so that Back returns to the same place.
		if (item.getItemId() == R.id.map_clients) { gps_base_position = googleMap.getCameraPosition().target;
			zoom_base_position = googleMap.getCameraPosition().zoom;			
			getClients(false);
		}
		if (item.getItemId() == R.id.map_current_route) { gps_base_position = googleMap.getCameraPosition().target;
			zoom_base_position = googleMap.getCameraPosition().zoom;			
			getClients(true);
		}
		if (item.getItemId() == R.id.map_coverage) { gps_base_position = googleMap.getCameraPosition().target;
			zoom_base_position = googleMap.getCameraPosition().zoom;			
			getCoverage();
		}
		if (item.getItemId() == R.id.map_add_orientir) { Intent i = new Intent(this, ClientGPSActivity.class); startActivity(i); }
		if (item.getItemId() == R.id.map_add_colors) {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setMessage("Серый - Общая Т.Т \nЖелтый - Нет GPS Т.Т\nКрасный - Не посешял"+
							"\nЧерный - Посешял\nЗеленый - Заказ принят в Т.Т\nСиний - Заказ принят не в Т.Т")
							.setPositiveButton("Да", null).show();
		}
		// Toggles between hybrid and normal map types.
		if (item.getItemId() == R.id.map_hybrid) { if (googleMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			else googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held key act only once. Returning true consumes the event,
		// so Back leaves the activity only from the agent view.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (current_mode == Mode.BASE_ROUTE) {
				// Stops playback and swaps the playback controls back for the date fields. A
				// cancelled Timer cannot be rescheduled, so startMyTimer creates a new one.
				if (timer != null) { timer.cancel(); t_time.setVisibility(View.GONE); b_decrease.setVisibility(View.GONE); b_increase.setVisibility(View.GONE); setDateVisibility(true);  }
				// drawBasePosition also resets current_mode to BASE_POSITION, so a second Back
				// then leaves the activity.
				drawBasePosition(last_base_position);
				if (gps_base_position != null) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps_base_position));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom_base_position), 1000, null);
				}
			} else if (current_mode == Mode.CLIENTS) {
				drawBasePosition(last_base_position);
				if (gps_base_position != null) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps_base_position));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom_base_position), 1000, null);
				}
			} else if (current_mode == Mode.COVERAGE) {
				drawBasePosition(last_base_position);
				if (gps_base_position != null) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps_base_position));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom_base_position), 1000, null);
				}
			} else {
				onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * When one_day is true the weekday of date2 is added, limiting the list to that day's route.
	 * Otherwise all clients are fetched.
	 */
	private void getClients(final boolean one_day) {
		googleMap.clear();
		last_one_day=one_day;
		current_mode = Mode.CLIENTS;
		date1.setVisibility(View.GONE);
		final ProgressDialog myPd_ring=ProgressDialog.show(this, "Подождите", "Загрузка данных..", true);	new Thread(new Runnable() {	public void run() {
			String url = "";
			try {
				String s = "";
				if (one_day) s = "&weekday=" + Integer.toString(helper.getDayOfWeek(date2_int));
				// ver_all_clients = 1 requests clients across all agents with no base_id.
				// Otherwise getCaNum is sent as base_id, to clients.php for supervisors or
				// clients_of_base.php for others. A ParseException leaves url empty, and it is
				// still passed to getHttpSendZip.
				if (EsaleActivity.shp.getInt("ver_all_clients", 0) == 0) {
					if (EsaleActivity.shp.getInt("ver_supervisor", 0) == 1) {
						url = "http://" + getServer() + "/get/map/clients.php?base_id=" + getCaNum() + "&curdate=" + helper.getDateToMySQL(Integer.toString(date2_int)) + s+"&"+EsaleActivity.getHasCode();
					} else {
						url = "http://" + getServer() + "/get/map/clients_of_base.php?base_id=" + getCaNum() + "&curdate=" + helper.getDateToMySQL(Integer.toString(date2_int)) + s+"&"+EsaleActivity.getHasCode();
					}
				} else {
					url = "http://" + getServer() + "/get/map/clients_all.php?&curdate=" + helper.getDateToMySQL(Integer.toString(date2_int)) + s+"&"+EsaleActivity.getHasCode();
				}
			} catch (ParseException e) {}
			final String result = EsaleActivity.getHttpSendZip(url, "");
			// Map and view work has to run on the UI thread, so the reply is stored and drawn
			// there.
			runOnUiThread(new Runnable() { public void run() { last_clients = result; drawClients(result);	} });
		myPd_ring.dismiss();
		}}).start();
	}
	
	private void drawClients(String ss) {
		try {
			// Expects {"posts":[{"post":"..."}]}, where each post is a JSON object encoded as a
			// string and parsed a second time below.
			JSONObject json = new JSONObject(ss);
			JSONArray jArray=json.getJSONArray("posts");
			boolean show_spv=false;
			boolean show_base=false;
			if (EsaleActivity.shp.getInt("ver_all_clients", 0) == 1) { 
				show_spv=true;	show_base=true;
			}
			if (EsaleActivity.shp.getInt("ver_supervisor", 0) == 1) { 
				show_base=true;
			}
			googleMap.clear();
			int count1 = 0;
			boolean b = true;
			for (int i=0; i<(jArray.length()); i++) {
				JSONObject e=jArray.getJSONObject(i);
				String s=e.getString("post");
				JSONObject jObject=new JSONObject(s);
				// Colour choice: red by default, yellow without GPS, black if has_order > 0.
				// has_ordersumm > 0 overrides all of these with green, or blue without GPS. So
				// has_gps 0 with has_order 1 gives black, and with has_ordersumm 2 as well it
				// gives blue.
				int img_res_id = R.drawable.point_red;
				if (jObject.getDouble("has_gps")==0) { img_res_id = R.drawable.point_yellow; }
				int ordered_res_id = R.drawable.point_green;
				if (jObject.getDouble("has_gps") == 0) { ordered_res_id = R.drawable.point_blue; }
				if (jObject.getInt("has_order") > 0) { img_res_id = R.drawable.point_black; }
				if (jObject.getInt("has_ordersumm") > 0) { img_res_id = ordered_res_id; }
				
				String snippet = jObject.getString("name") + '\n' + jObject.getString("phone");
				// ver_all_clients adds the supervisor and agent names; ver_supervisor adds only
				// the agent name.
				if (show_spv) snippet = snippet + "\nСВР:" + jObject.getString("spv_name");
				if (show_base) snippet = snippet + "\nТ.А:" + jObject.getString("base_name");
				googleMap.addMarker(new MarkerOptions().position(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1"))).title(jObject.getString("id")).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(img_res_id)));
				count1++;
				// b makes the camera centre only once, on the first point with a positive
				// longitude, at zoom 12. Points with lng1 of 0 or less never move it.
				if (jObject.getDouble("lng1") > 0) { if (b) { googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1"))));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 1000, null); b = false; }
				}
			}
			Toast.makeText(this, "Маршрут торгового агента обновлен [" +Integer.toString(count1)+"].", Toast.LENGTH_LONG).show();
		}catch(JSONException e){Log.e("T", e.getMessage());e.printStackTrace();}
	}


	/**
	 * Coverage is the one view that sends both dates, as curdate1 (date1) and curdate2 (date2), so
	 * date1 is shown here.
	 */
	private void getCoverage() {
		googleMap.clear();
		current_mode = Mode.COVERAGE;
		date1.setVisibility(View.VISIBLE);
		final ProgressDialog myPd_ring=ProgressDialog.show(this, "Подождите", "Загрузка данных..", true);	new Thread(new Runnable() {	public void run() {
			String url = "";
			try {
				// Chooses the endpoint by the same permission rules as getClients.
				if (EsaleActivity.shp.getInt("ver_all_clients", 0) == 0) {
					if (EsaleActivity.shp.getInt("ver_supervisor", 0) == 1) {
						url = "http://" + getServer() + "/get/map/coverage.php?base_id=" + getCaNum() + "&curdate1=" + helper.getDateToMySQL(Integer.toString(date1_int)) + "&curdate2=" + helper.getDateToMySQL(Integer.toString(date2_int)) +"&"+EsaleActivity.getHasCode();
					} else {
						url = "http://" + getServer() + "/get/map/coverage_of_base.php?base_id=" + getCaNum() + "&curdate1=" + helper.getDateToMySQL(Integer.toString(date1_int)) + "&curdate2=" + helper.getDateToMySQL(Integer.toString(date2_int)) +"&"+EsaleActivity.getHasCode();
					}
				} else {
					url = "http://" + getServer() + "/get/map/coverage_all.php?&curdate1=" + helper.getDateToMySQL(Integer.toString(date1_int)) + "&curdate2=" + helper.getDateToMySQL(Integer.toString(date2_int)) +"&"+EsaleActivity.getHasCode();
				}
			} catch (ParseException e) {}
			final String result = EsaleActivity.getHttpSendZip(url, "");
			runOnUiThread(new Runnable() { public void run() {	last_coverage = result; drawCoverage(result); } });
		myPd_ring.dismiss();
		}}).start();
	}

	private void drawCoverage(String ss) {
		try {
			JSONObject json = new JSONObject(ss);
			JSONArray jArray=json.getJSONArray("posts");
			boolean show_spv=false;
			boolean show_base=false;
			if (EsaleActivity.shp.getInt("ver_all_clients", 0) == 1) { 
				show_spv=true;	show_base=true;
			}
			if (EsaleActivity.shp.getInt("ver_supervisor", 0) == 1) { 
				show_base=true;
			}
			googleMap.clear();
			int count1 = 0;
			boolean b = true;
			for (int i=0; i<(jArray.length()); i++) {
				JSONObject e=jArray.getJSONObject(i);
				String s=e.getString("post");
				JSONObject jObject=new JSONObject(s);
				int img_res_id = R.drawable.point_red;
				// Only two states: green when is_active > 0, red otherwise.
				if (jObject.getInt("is_active") > 0) { img_res_id = R.drawable.point_green; }
				
				String snippet = jObject.getString("name") + '\n' + jObject.getString("phone");
				if (show_spv) snippet = snippet + "\nСВР:" + jObject.getString("spv_name");
				if (show_base) snippet = snippet + "\nТ.А:" + jObject.getString("base_name");
				googleMap.addMarker(new MarkerOptions().position(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1"))).title(jObject.getString("id")).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(img_res_id)));
				count1++;
				if (jObject.getDouble("lng1") > 0) { if (b) { googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1"))));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 1000, null); b = false; }
				}
			}
			Toast.makeText(this, "Данные о покрытие [" +Integer.toString(count1)+"].", Toast.LENGTH_LONG).show();
		}catch(JSONException e){Log.e("T", e.getMessage());e.printStackTrace();}
	}
	
	
	/**
	 * Fetches agent positions for date2, choosing the endpoint by the same permission flags as the
	 * other loaders.
	 */
	private void getBasePosition() {
		googleMap.clear();
		current_mode = Mode.BASE_POSITION;
		date1.setVisibility(View.GONE);
		final ProgressDialog myPd_ring=ProgressDialog.show(this, "Подождите", "Загрузка данных..", true);	new Thread(new Runnable() {	public void run() {
			String url = "";
			try {
				if (EsaleActivity.shp.getInt("ver_all_clients", 0) == 0) {
					if (EsaleActivity.shp.getInt("ver_supervisor", 0) == 1) {
						url = "http://" + getServer() + "/get/map/base.php?base_id=" + getCaNum() + "&curdate=" + helper.getDateToMySQL(Integer.toString(date2_int))+"&"+EsaleActivity.getHasCode();
					} else {
						url = "http://" + getServer() + "/get/map/base_of_base.php?base_id=" + getCaNum() + "&curdate=" + helper.getDateToMySQL(Integer.toString(date2_int))+"&"+EsaleActivity.getHasCode();
					}
				} else {
					url = "http://" + getServer() + "/get/map/base_all.php?curdate=" + helper.getDateToMySQL(Integer.toString(date2_int))+"&"+EsaleActivity.getHasCode();
				}
			} catch (ParseException e) {}
			final String result = EsaleActivity.getHttpSendZip(url, "");
			runOnUiThread(new Runnable() { public void run() { last_base_position = result; drawBasePosition(result);	} });
		myPd_ring.dismiss();
		}}).start();
	}
	
	private void drawBasePosition(String ss) {
		try {
			// Mode is set here as well as in getBasePosition because Back calls this method
			// directly with the stored reply.
			current_mode = Mode.BASE_POSITION;
			googleMap.clear();
			JSONObject json = new JSONObject(ss);
			JSONArray jArray=json.getJSONArray("posts");
			for (int i=0; i<(jArray.length()); i++) {
				JSONObject e=jArray.getJSONObject(i);
				String s=e.getString("post");
				JSONObject jObject=new JSONObject(s);
				int img = R.drawable.user_green;
				// sec1 is treated as seconds: over 1200 gives yellow, over 3600 gives red. For
				// example, 1500 gives yellow and 4000 gives red.
				if (jObject.getInt("sec1")>(20*60)) img = R.drawable.user_yellow;
				if (jObject.getInt("sec1")>(60*60)) img = R.drawable.user_red;
				float hue1 = BitmapDescriptorFactory.HUE_GREEN;
				if (jObject.getInt("sec1")>(20*60)) hue1 = BitmapDescriptorFactory.HUE_YELLOW;
				if (jObject.getInt("sec1")>(60*60)) hue1 = BitmapDescriptorFactory.HUE_RED;
				// Returns the path of a per-agent PNG, or "" when none exists, in which case the
				// coloured resource icon is kept.
				String f = getImgFile(jObject.getInt("id"));
				
				Bitmap bm = BitmapFactory.decodeResource(getResources(), img);
				if (!f.equals("")) bm = BitmapFactory.decodeFile(f);
				// The canvas is 40 px wider and 30 px taller than the icon. The icon is drawn at
				// the top-left, then a red box from (12,15) to (36,29) dp with yellow text scaled
				// by screen density.
				Bitmap bmOverlay = Bitmap.createBitmap(bm.getWidth()+40, bm.getHeight()+30, bm.getConfig());
				Canvas canvas = new Canvas(bmOverlay);
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				canvas.drawBitmap(bm, new Matrix(), null);
				paint.setStrokeWidth(1);
				canvas.drawRect(12*getResources().getDisplayMetrics().density, 15*getResources().getDisplayMetrics().density, 36*getResources().getDisplayMetrics().density, 29*getResources().getDisplayMetrics().density, paint); 
				paint.setColor(Color.YELLOW);
				paint.setFakeBoldText(true);
				paint.setTextSize(10*getResources().getDisplayMetrics().density);
				paint.setAntiAlias(true);
				// Formats sec1 as h:mm: 3725 gives 3725/3600 = 1 hour and 62 % 60 = 2 minutes, so
				// "1:2", padded to "1:02" by the next line.
				String s1 = Integer.toString(jObject.getInt("sec1")/60/60)+":"+Integer.toString((jObject.getInt("sec1")/60)%60);
				if (((jObject.getInt("sec1")/60)%60)<10) s1 = Integer.toString(jObject.getInt("sec1")/60/60)+":0"+Integer.toString((jObject.getInt("sec1")/60)%60);
				canvas.drawText(s1, 14*getResources().getDisplayMetrics().density, 26*getResources().getDisplayMetrics().density, paint); 
				
				// Each agent gets two markers at the same spot with the same title and snippet: a
				// default pin tinted by hue1, and one showing the drawn overlay.
				if (f.equals("")) { googleMap.addMarker(new MarkerOptions().position(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1")))
					.title(jObject.getString("id")).snippet(jObject.getString("name") + '\n' + helper.getMySQLDateTime(jObject.getString("time1"))).icon(BitmapDescriptorFactory.defaultMarker(hue1))); }
				else { googleMap.addMarker(new MarkerOptions().position(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1")))
					.title(jObject.getString("id")).snippet(jObject.getString("name") + '\n' + helper.getMySQLDateTime(jObject.getString("time1"))).icon(BitmapDescriptorFactory.defaultMarker(hue1))); }
				
				if (f.equals("")) { googleMap.addMarker(new MarkerOptions().position(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1")))
					.title(jObject.getString("id")).snippet(jObject.getString("name") + '\n' + helper.getMySQLDateTime(jObject.getString("time1"))).icon(BitmapDescriptorFactory.fromBitmap(bmOverlay))); }
				else { googleMap.addMarker(new MarkerOptions().position(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1")))
					.title(jObject.getString("id")).snippet(jObject.getString("name") + '\n' + helper.getMySQLDateTime(jObject.getString("time1"))).icon(BitmapDescriptorFactory.fromBitmap(bmOverlay))); }
			}
			// Landmarks are added on top of the agent markers without clearing the map.
			getOrientirPositions();
			Toast.makeText(this, "Местонахождение торговых агентов обновлены.", Toast.LENGTH_LONG).show();
		}catch(JSONException e){Log.e("T", e.getMessage());e.printStackTrace();} catch (ParseException e) { e.printStackTrace(); }
	}
	
	private void getOrientirPositions() {
		final ProgressDialog myPd_ring=ProgressDialog.show(this, "Подождите", "Загрузка данных..", true);	new Thread(new Runnable() {	public void run() {
			String url = "";
			// The same landmark request, dated date2, is used whatever the permission flags.
			try { url = "http://" + getServer() + "/get/map/orientir.php?curdate=" + helper.getDateToMySQL(Integer.toString(date2_int))+"&"+EsaleActivity.getHasCode();
			} catch (ParseException e) {}
			final String result = EsaleActivity.getHttpSendZip(url, "");
			runOnUiThread(new Runnable() { public void run() { drawOrientirPosition(result); } });
		myPd_ring.dismiss();
		}}).start();
	}
	
	private void drawOrientirPosition(String ss) {
		try {
			JSONObject json = new JSONObject(ss);
			JSONArray jArray=json.getJSONArray("posts");
			// Landmark records use the keys "latitude" and "longitude" rather than lat1 and lng1,
			// and get the fixed marker drawable.
			for (int i=0; i<(jArray.length()); i++) {
				JSONObject e=jArray.getJSONObject(i);
				String s=e.getString("post");
				JSONObject jObject=new JSONObject(s);
				int img = R.drawable.user_green;
				
				Bitmap bm = BitmapFactory.decodeResource(getResources(), img);
				Bitmap bmOverlay = Bitmap.createBitmap(bm.getWidth()+30, bm.getHeight()+30, bm.getConfig());
				
				googleMap.addMarker(new MarkerOptions().position(new LatLng(jObject.getDouble("latitude"), jObject.getDouble("longitude")))
					.title(jObject.getString("id")).snippet(jObject.getString("name")).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
			}
			Toast.makeText(this, "Местонахождение ориентиров обновлены.", Toast.LENGTH_LONG).show();
		}catch(JSONException e){Log.e("T", e.getMessage());e.printStackTrace();}
	}
	
	private String getImgFile(int base_id) {
		
		// Creates the esale_products folder on external storage if it is absent. Agent 17, for
		// example, maps to .../esale_products/TA17.png, and "" is returned when that file does not
		// exist.
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath() + "/esale_products");
		if(!dir.exists()){ dir.mkdirs(); }
		String filename = dir+"/TA"+Integer.toString(base_id)+".png";
		File f = new File(filename);
		if (!f.exists()) { filename = ""; }
		return filename;
	}
	
	private void getBaseRoute(final String base_id) {
		current_mode = Mode.BASE_ROUTE;
		googleMap.clear();
		date1.setVisibility(View.GONE);
		final ProgressDialog myPd_ring=ProgressDialog.show(this, "Подождите", "Загрузка данных..", true);	new Thread(new Runnable() {	public void run() {
			String url = "";
			// Requests the agent's route for date2 and its weekday number.
			try { url = "http://" + getServer() + "/get/map/base_route.php?base_id=" + base_id + "&weekday=" + Integer.toString(helper.getDayOfWeek(date2_int)) + "&curdate=" + helper.getDateToMySQL(Integer.toString(date2_int))+"&"+EsaleActivity.getHasCode();
			} catch (ParseException e) {}
			final String result = EsaleActivity.getHttpSendZip(url, "");
			runOnUiThread(new Runnable() { public void run() { last_base_route = result; drawBaseRoute(result);	} });
		myPd_ring.dismiss();
		}}).start();
	}
	
	private void drawBaseRoute(String ss) {
		try {
			JSONObject json = new JSONObject(ss);
			JSONArray jArray=json.getJSONArray("posts");
			googleMap.clear();
			int count1 = 0;
			boolean b = true;
			for (int i=0; i<(jArray.length()); i++) {
				JSONObject e=jArray.getJSONObject(i);
				String s=e.getString("post");
				JSONObject jObject=new JSONObject(s);
				// Uses the same colour rules as drawClients, but snippets carry only the name and
				// phone.
				int img_res_id = R.drawable.point_red;
				if (jObject.getDouble("has_gps")==0) { img_res_id = R.drawable.point_yellow; }
				int ordered_res_id = R.drawable.point_green;
				if (jObject.getDouble("has_gps") == 0) { ordered_res_id = R.drawable.point_blue; }
				if (jObject.getInt("has_order") > 0) { img_res_id = R.drawable.point_black; }
				if (jObject.getInt("has_ordersumm") > 0) { img_res_id = ordered_res_id; }
				
				googleMap.addMarker(new MarkerOptions().position(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1")))
					.title(jObject.getString("id")).snippet(jObject.getString("name") + '\n' + jObject.getString("phone")).icon(BitmapDescriptorFactory.fromResource(img_res_id)));
				count1++;
				if (jObject.getDouble("lng1") > 0) { if (b) { googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1"))));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 1000, null); b = false; }
				}
			}
			Toast.makeText(this, "Маршрут торгового агента обновлен [" +Integer.toString(count1)+"].", Toast.LENGTH_LONG).show();
		}catch(JSONException e){Log.e("T", e.getMessage());e.printStackTrace();}
	}

	
	private void getBaseTrack(final String base_id) {
		// Track mode reuses BASE_ROUTE, so Back stops playback and route-marker taps open the
		// client menu.
		current_mode = Mode.BASE_ROUTE;
		googleMap.clear();
		date1.setVisibility(View.GONE);
		final ProgressDialog myPd_ring=ProgressDialog.show(this, "Подождите", "Загрузка данных..", true);	new Thread(new Runnable() {	public void run() {
			String url = "";
			try { url = "http://" + getServer() + "/get/map/base_track.php?base_id=" + base_id + "&curdate=" + helper.getDateToMySQL(Integer.toString(date2_int))+"&"+EsaleActivity.getHasCode();
			} catch (ParseException e) { Log.e("esale_error", e.getMessage()); }
			final String result = EsaleActivity.getHttpSendZip(url, "");
			// Order matters: drawBaseTrack clears the map and builds the track arrays first. Route
			// markers are then added over it, and only that step starts the timer.
			runOnUiThread(new Runnable() { public void run() { last_base_tracker = result; drawBaseTrack(result); getBaseRouteForTracking(base_id);	} });
		myPd_ring.dismiss();
		}}).start();
	}
	
	private void drawBaseTrack(String ss) {
		try {
			JSONObject json = new JSONObject(ss);
			JSONArray jArray=json.getJSONArray("posts");
			googleMap.clear();
			
			// All three arrays have one slot per point, so mp.length is the point count that the
			// playback checks use.
			mp = new LatLng[jArray.length()];
			mp_poly = new Polyline[jArray.length()];
			mp_time = new String[jArray.length()];
			
			for (int i=0; i<(jArray.length()); i++) {
				JSONObject e=jArray.getJSONObject(i);
				String s=e.getString("post");
				JSONObject jObject=new JSONObject(s);
				mp[i] = new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1"));
				// Segment i joins point i-1 to point i and starts hidden and gray, to be revealed
				// by playback. Four points give mp_poly[1..3].
				if (i != 0) {
					mp_poly[i] = googleMap.addPolyline(new PolylineOptions().add(mp[i-1], mp[i]).geodesic(true));
					mp_poly[i].setVisible(false);
					mp_poly[i].setWidth(5);
					mp_poly[i].setColor(Color.GRAY);
				}
				// A ParseException here stops the loop, leaving the rest of mp null.
				mp_time[i] = helper.getMySQLDateTime(jObject.getString("curtime"));
			}
			Toast.makeText(this, "Маршрут торгового агента обновлен.", Toast.LENGTH_LONG).show();
		}catch(JSONException e){Log.e("T", e.getMessage());e.printStackTrace();} catch (ParseException e1) { e1.printStackTrace(); }
	}
	
	private void getBaseRouteForTracking(final String base_id) {
		// Does not clear the map, so the hidden track segments from drawBaseTrack survive.
		current_mode = Mode.BASE_ROUTE;
		date1.setVisibility(View.GONE);
		final ProgressDialog myPd_ring=ProgressDialog.show(this, "Подождите", "Загрузка данных..", true);	new Thread(new Runnable() {	public void run() {
			String url = "";
			try { url = "http://" + getServer() + "/get/map/base_track_route.php?base_id=" + base_id + "&weekday=" + Integer.toString(helper.getDayOfWeek(date2_int)) + "&curdate=" + helper.getDateToMySQL(Integer.toString(date2_int))+"&"+EsaleActivity.getHasCode();
			} catch (ParseException e) {}
			final String result = EsaleActivity.getHttpSendZip(url, "");
			runOnUiThread(new Runnable() { public void run() { last_base_tracker_route = result; drawBaseRouteForTracking(result);	} });
		myPd_ring.dismiss();
		}}).start();
	}
	
	private void drawBaseRouteForTracking(String ss) {
		try {
			JSONObject json = new JSONObject(ss);
			JSONArray jArray=json.getJSONArray("posts");
			int count1 = 0;
			boolean b = true;
			for (int i=0; i<(jArray.length()); i++) {
				JSONObject e=jArray.getJSONObject(i);
				String s=e.getString("post");
				JSONObject jObject=new JSONObject(s);
				int img_res_id = R.drawable.point_red;
				// current_day == 0 gives gray, but later rules for missing GPS, orders and order
				// sums override it.
				if (jObject.getInt("current_day")==0) { img_res_id = R.drawable.point_gray; }
				if (jObject.getDouble("has_gps")==0) { img_res_id = R.drawable.point_yellow; }
				int ordered_res_id = R.drawable.point_green;
				if (jObject.getDouble("has_gps") == 0) { ordered_res_id = R.drawable.point_blue; }
				if (jObject.getInt("has_order") > 0) { img_res_id = R.drawable.point_black; }
				if (jObject.getInt("has_ordersumm") > 0) { img_res_id = ordered_res_id; }
				
				googleMap.addMarker(new MarkerOptions().position(new LatLng(jObject.getDouble("lat1"), jObject.getDouble("lng1")))
					.title(jObject.getString("id")).snippet(jObject.getString("name") + '\n' + jObject.getString("phone")).icon(BitmapDescriptorFactory.fromResource(img_res_id)));
				count1++;
				// Centres once, at zoom 14, on the position saved when the agent was tapped, and
				// only if some point has a positive longitude.
				if (jObject.getDouble("lng1") > 0) { 	if (b) { googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps_base_position));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 1000, null); b = false; }
				}
			}
			// Playback starts only after the route markers are on the map.
			startMyTimer();
			Toast.makeText(this, "Маршрут торгового агента обновлен [" +Integer.toString(count1)+"].", Toast.LENGTH_LONG).show();
		}catch(JSONException e){Log.e("T", e.getMessage());e.printStackTrace();}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer so its task no longer posts work to this activity.
		timer.cancel();
		super.onDestroy();
	}
	
	private void startMyTimer() {
		// A new Timer is needed because a cancelled java.util.Timer cannot schedule tasks again.
		// The replay marker and index are reset, and the date fields give way to the playback
		// controls.
		timer = new Timer();
		tracking_marker = null;
		current_mp_id = 1;
		t_time.setVisibility(View.VISIBLE);
		b_decrease.setVisibility(View.VISIBLE); b_increase.setVisibility(View.VISIBLE);
		setDateVisibility(false);
		// Fires every 75 ms from tick zero; the body runs on the UI thread because it changes map
		// objects and views.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {	public void run() {
					// Skipped while paused or when fewer than two points exist, which means there
					// are no segments to show.
					if (tracking_speed != 0 && mp != null && mp.length > 1) {
						tracking_countdown--;
						// Wrapping from below 0 to 6 handles a speed change made mid-cycle. If the
						// count is at 2 when the speed becomes 4, it runs 1, 0, wraps to 6, then
						// 5, 4 and steps.
						if (tracking_countdown < 0) { tracking_countdown = 6; }
						if (tracking_countdown == Math.abs(tracking_speed)) {
							tracking_countdown = 6;  
							// Past the last point, the last time stays shown. In reverse the index
							// steps back to mp.length-1, so the next step draws the final segment
							// again.
							if (mp.length <= current_mp_id) {
								t_time.setText(mp_time[mp.length - 1]);
								if (tracking_speed < 0) current_mp_id--;
							}
							else {
								// Keeps a blue trail: the current segment and up to three before
								// it turn blue, and the one four back returns to gray. At index 6,
								// segments 6, 5, 4 and 3 are blue and 2 is gray.
								if (current_mp_id > 1) mp_poly[current_mp_id].setColor(Color.BLUE);
								if (current_mp_id > 2) mp_poly[current_mp_id-1].setColor(Color.BLUE);
								if (current_mp_id > 3) mp_poly[current_mp_id-2].setColor(Color.BLUE);
								if (current_mp_id > 4) mp_poly[current_mp_id-3].setColor(Color.BLUE);
								if (current_mp_id > 5) mp_poly[current_mp_id-4].setColor(Color.GRAY);
								mp_poly[current_mp_id].setVisible(true);	
								// In reverse play the segment ahead is hidden, so the drawn path
								// shrinks behind the marker.
								if (tracking_speed < 0 && current_mp_id + 1 < mp.length) mp_poly[current_mp_id+1].setVisible(false);
								
								// The marker is created on the first step and moved afterwards, so
								// only one exists.
								if (tracking_marker == null) tracking_marker = googleMap.addMarker(new MarkerOptions().position(mp[current_mp_id]).title("V").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
								else tracking_marker.setPosition(mp[current_mp_id]);
								t_time.setText(mp_time[current_mp_id]);
								if (tracking_speed > 0) current_mp_id++; else current_mp_id--;
								// The index is floored at 1 because mp_poly[0] does not exist.
								// Reverse play at index 1 therefore keeps replaying the first
								// segment.
								if (current_mp_id < 1) current_mp_id = 1;
							}
						}
					}
				}});
			}
		}, 0, 75);
	}
	
	/**
	 * Display states; BASE_ROUTE covers both the planned route and the track replay.
	 */
	private enum Mode {
		BASE_POSITION,
		BASE_ROUTE,
		ROUTES,
		COVERAGE,
		CLIENTS
	}
}
