/*
 * The main screen and the static state that every other screen reads. init loads the statics from
 * the "dallevik.esale" preferences and the system services; it runs before anything else in
 * onCreate (so before any DBHelper is made) and again in onResume. The list is ReportsActivity's
 * pattern: item_data and the positions tested in onItemClick must be kept in step. The HTTP
 * helpers are blocking and are called from worker threads; they return "" on any failure.
 */
package com.dallevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EsaleActivity extends Activity {
	public static SharedPreferences shp = null;
	public static int version_id = 0;
	public static boolean is_tsm = false;
	public static boolean has_connection = false;
	public static boolean use_currency = false;
	public static boolean ver_wh_for_ab = false;
	// host[:port][/path] of the company server, as used in "http://"+server_id+"/get/..."
	public static String server_id = "";
	public static String company_ip = "";
	public static String ca_num = "0";
	public static double latitude = 0;
	public static double longitude = 0;
	public static Date gps_last_time = null;
	public static LocationManager mlocManager = null;
	private static String device_id = "";

	ListView list;

	public void onCreate(Bundle savedInstanceState) {
		init(this);
		// Theme
		if (shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);
		// LoginActivity calls the server on the main thread, which a device refuses unless allowed here.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
		super.onCreate(savedInstanceState);

		// Main
		setContentView(R.layout.main);
		// The reports read the visit date that the Orders screen keeps: today until it is changed there.
		if (OrdersActivity.date_int == 0) OrdersActivity.date_int = new DBHelper(this).getDate();

		// Prepare data for adapter
		MyItem[] item_data = new MyItem[]
		{
			new MyItem(R.drawable.client48, "Клиенты", "Маршрут, заказы, чек-листы"),
			new MyItem(R.drawable.order48, "Заказы", "Список заказов, отправка на сервер"),
			new MyItem(R.drawable.download48, "Импорт данных", "Загрузка данных с сервера"),
			new MyItem(R.drawable.product48, "Прайс-лист", "Товары и цены"),
			new MyItem(R.drawable.task48, "Задачи", "Список задач"),
			new MyItem(R.drawable.report48, "Отчеты", "Отчеты торгового агента"),
			new MyItem(R.drawable.itog, "Долги клиентов", "Дебитор-кредитор"),
			new MyItem(R.drawable.photo64, "Фото-отчет", "Сделанные снимки"),
			new MyItem(R.drawable.map_home, "Карта", "Клиенты и маршрут на карте"),
			new MyItem(R.drawable.settings, "Настройки", "Вход по паролю"),
			new MyItem(R.drawable.registration, "Регистрация", "Регистрация программы"),
		};

		// Adapt data to list
		MyAdapter adapter = new MyAdapter(this, R.layout.main_row, item_data);
		list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClick);

		setTitle("Главное меню");

		if (mlocManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, locListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings, Register and Login write the preferences read here.
		init(this);
		showConnection();
	}

	@Override
	protected void onDestroy() {
		mlocManager.removeUpdates(locListener);
		super.onDestroy();
	}

	/**
	 * Loads the statics; safe to call again at any time. An activity started without this screen
	 * (e.g. in a test) needs it first.
	 */
	public static void init(Context context) {
		Context c = context.getApplicationContext();
		shp = c.getSharedPreferences("dallevik.esale", 0);

		if (shp.getBoolean("login_wifi", false)) server_id = shp.getString("server_ip_local", "");
		else server_id = shp.getString("server_ip", "");
		company_ip = shp.getString("company_ip", "");
		ca_num = shp.getString("ca_num", "0000");
		if (ca_num.equals("")) ca_num = "0";
		is_tsm = shp.getInt("ver_tsm", 1) == 1;
		use_currency = shp.getInt("use_currency", 0) == 1;
		ver_wh_for_ab = shp.getInt("ver_wh_for_ab", 0) == 1;

		mlocManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		NetworkInfo ni = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		has_connection = ni != null && ni.isConnected();

		try {
			device_id = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Throwable t) {
			device_id = null;
		}
		if (device_id == null) device_id = "";

		version_id = checkVersion();
	}

	// проверка ключа, как RegisterActivity.checkRegistered: 0 без ключа или без IMEI
	private static int checkVersion() {
		int v = 0;
		if (device_id.equals("")) return 0;
		String key;
		try {
			key = RegisterActivity.getKey(device_id);
		} catch (NumberFormatException e) {
			return 0;
		}
		for (int n = 1; n <= 3; n++)
			if (md5(n + key + n).equals(shp.getString("myht", "XXX"))) v = n;
		return v;
	}

	// 32 lowercase hex digits, as PHP md5()
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// query part that identifies the device, appended after "&"
	public static String getHasCode() {
		return "hc=" + md5(device_id);
	}

	public static HttpClient getHttpClient() {
		HttpParams p = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(p, 5000);
		HttpConnectionParams.setSoTimeout(p, 60000);
		return new DefaultHttpClient(p);
	}

	public static String getHttpReq(String url) {
		return request(url, null, false);
	}

	public static String getHttpReqZip(String url) {
		return request(url, null, true);
	}

	public static String getHttpSendZip(String url, String body) {
		return request(url, body, true);
	}

	/**
	 * GET, or POST of gzip(body) when body is given; with zip the reply may come gzipped. The reply
	 * is read as UTF-8; any failure (no connection, HTTP error status) gives "".
	 */
	private static String request(String url, String body, boolean zip) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(60000);
			if (zip) c.setRequestProperty("Accept-Encoding", "gzip");
			if (body != null) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				GZIPOutputStream z = new GZIPOutputStream(b);
				z.write(body.getBytes("UTF-8"));
				z.close();
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				c.setRequestProperty("Content-Encoding", "gzip");
				c.setFixedLengthStreamingMode(b.size());
				OutputStream o = c.getOutputStream();
				o.write(b.toByteArray());
				o.close();
			}
			InputStream in = c.getInputStream();
			if ("gzip".equalsIgnoreCase(c.getContentEncoding())) in = new GZIPInputStream(in);
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) r.write(buf, 0, n);
			in.close();
			return r.toString("UTF-8");
		} catch (Throwable t) {
			return "";
		}
	}

	// включение мобильного интернета, если сервер это разрешил (ver_auto_internet); на новых Android не действует
	public static void setMobileDataEnabled(Context context, boolean enabled) {
		try {
			if (shp.getInt("ver_auto_internet", 0) != 1) return;
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method m = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			m.setAccessible(true);
			m.invoke(cm, enabled);
		} catch (Throwable t) {
		}
	}

	// уровень батареи в процентах
	private int getBatteryLevel() {
		Intent b = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (b == null) return 0;
		return b.getIntExtra("level", 0) * 100 / b.getIntExtra("scale", 100);
	}

	private final LocationListener locListener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			gps_last_time = new Date();
			if (shp.getBoolean("gps_tracking", false)) {
				DBHelperTracker t = new DBHelperTracker(EsaleActivity.this);
				t.addTracker(Integer.toString(t.getDate()), t.getMySQLTime(), latitude, longitude, getBatteryLevel());
				t.close();
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private void showConnection() {
		TextView con_type = (TextView) findViewById(R.id.orders_connectiontype);
		if (shp.getBoolean("login_wifi", false))
			con_type.setText("Wi-Fi");
		else
			con_type.setText("Internet");

		if (has_connection)
			con_type.setBackgroundColor(0xFF000088);
		else {
			con_type.setBackgroundColor(0xFF880000);
			con_type.setText("Нет связи с сервером.");
		}
	}

	// проверка связи: любой HTTP ответ сервера
	private void checkConnection() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL("http://" + server_id + "/").openConnection();
					c.setConnectTimeout(5000);
					c.setReadTimeout(5000);
					c.getResponseCode();
					has_connection = true;
				} catch (Throwable t) {
					has_connection = false;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						showConnection();
						Toast.makeText(EsaleActivity.this, has_connection ? "Связь установлена." : "Нет связи с сервером.", Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.main_menu_exit) {
			finish();
		} else if (item.getItemId() == R.id.check_connection) {
			checkConnection();
		} else if (item.getItemId() == R.id.register) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (item.getItemId() == R.id.preference) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (item.getItemId() == R.id.battery) {
			Toast.makeText(this, "Уровень батареи: " + getBatteryLevel() + "%", Toast.LENGTH_LONG).show();
		} else if (item.getItemId() == R.id.change_psw) {
			startActivity(new Intent(this, PswActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * position is the tapped position in item_data.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Class<?> c = null;
			if (position == 0) c = ClientsActivity.class;
			if (position == 1) c = OrdersActivity.class;
			if (position == 2) c = DownloadsActivity.class;
			if (position == 3) c = ProductsActivity.class;
			if (position == 4) c = TaskActivity.class;
			if (position == 5) c = ReportsActivity.class;
			if (position == 6) c = ReportDebCredActivity.class;
			if (position == 7) c = PhotoListActivity.class;
			if (position == 8) c = MapActivity.class;
			// Настройки через пароль LoginActivity
			if (position == 9) c = LoginActivity.class;
			if (position == 10) c = RegisterActivity.class;
			if (c != null) startActivity(new Intent(EsaleActivity.this, c));
		}
	};

	static class MyHolder
	{
		ImageView imgIcon;
		TextView txtTitle;
		TextView txtDescription;
	}

	public class MyAdapter extends ArrayAdapter<MyItem>
	{
		Context context;
		int layoutResourceId;
		MyItem[] data = null;

		public MyAdapter(Context context, int layoutResourceId, MyItem[] data)
		{
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			MyHolder holder = null;

			if (row == null)
			{
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new MyHolder();
				holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
				holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
				holder.txtDescription = (TextView) row.findViewById(R.id.txtDescription);

				row.setTag(holder);
			}
			else
			{
				holder = (MyHolder) row.getTag();
			}

			MyItem item = data[position];
			holder.txtTitle.setText(item.title);
			holder.imgIcon.setImageResource(item.icon);
			holder.txtDescription.setText(item.description);

			return row;
		}
	}

	public class MyItem
	{
		public int icon;
		public String title;
		public String description;

		public MyItem(int icon, String title, String description)
		{
			this.icon = icon;
			this.title = title;
			this.description = description;
		}
	}
}
