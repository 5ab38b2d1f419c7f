/*
 * Lets the user change the local entry password kept in the "dallevik.esale" shared preferences,
 * and also holds a server login path. The OK handler compares the old-password field with the
 * stored "psw_enter" value, then requires the two new-password fields to match before saving and
 * closing. Login sends the base number, entered password and device id to a chosen server, and on
 * an "OK" reply setLogin stores an expiry time that hasLogged later compares with the current
 * clock. The wifi flag picks which stored server address is used and is recorded with the login.
 */
package com.dallevik;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PswActivity  extends Activity {
	EditText psw = null;
	EditText psw1 = null;
	EditText psw2 = null;
	Button ok = null;
	Button ok_wifi = null;
	DBHelper helper=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that it applies to the
		// inflated layout. It reads the preferences held statically by EsaleActivity, so that
		// object must already exist.
		if(EsaleActivity.shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);    	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.psw);

		psw = (EditText) findViewById(R.id.psw_text_old);
		psw1 = (EditText) findViewById(R.id.psw_text1);
		psw2 = (EditText) findViewById(R.id.psw_text2);
		ok = (Button) findViewById(R.id.psw_button);
		ok.setOnClickListener(onOkClick);
		
		setTitle("Изменение пароля");
	}

	/**
	 * The checks run in order: the old password first, then the confirmation. The new value is
	 * committed and the screen closed only when both pass, so a failed check leaves the stored
	 * password unchanged.
	 */
	private View.OnClickListener onOkClick=new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
			
			if (!shp.getString("psw_enter", "").equals(psw.getText().toString())) {
				Toast.makeText(PswActivity.this, "Пароль не верно." , Toast.LENGTH_LONG).show();
			} else {
				if (!psw1.getText().toString().equals(psw2.getText().toString())) {
					Toast.makeText(PswActivity.this, "Пароль не подтвержден." , Toast.LENGTH_LONG).show();					
				} else {
					// ложим новый пароль
					SharedPreferences.Editor editor = shp.edit();
					editor.putString("psw_enter", psw1.getText().toString());
					// commit writes synchronously, so the new password is stored before finish
					// closes the activity.
					editor.commit();
					
					Toast.makeText(PswActivity.this, "Пароль установлен." , Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
	};

	private View.OnClickListener onOkWifiClick=new View.OnClickListener() {
		public void onClick(View v) {
			Login(true);
		}
	};
	
	/**
	 * The POST carries base_id, the password and the device id in the URL query, and the single
	 * form field user=1 in the body. Connecting may take up to 5 seconds and each read up to 3
	 * seconds. Only the exact replies "NR", "NO" and "OK" are acted on; any other body produces no
	 * message.
	 */
	private void Login(boolean is_wifi){
		TelephonyManager telephonyManager =  (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);

			HttpParams params =  new BasicHttpParams( );
			HttpConnectionParams.setConnectionTimeout( params , 5000 ) ;
			HttpConnectionParams.setSoTimeout( params , 3000 ) ;
			params.setParameter("user", "1" );
			HttpClient httpclient=new DefaultHttpClient(params);
			// Only the password is URL-encoded, as UTF-8; the base number and device id are
			// appended as they are.
			String uri	="http://"+getServer(is_wifi)+"/esale/loginnew.php?base_id="+getCaNum()+"&psw="+ URLEncoder.encode(psw.getText().toString(), "UTF-8") +"&imei="+telephonyManager.getDeviceId();

			HttpPost httppost=new HttpPost(uri);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("user", "1"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				ResponseHandler<String> responseHandler=new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws for a status of 300
				// or above, which ends up in the ClientProtocolException branch.
				final String response=httpclient.execute(httppost, responseHandler);
				
				if (response.equals("NR")) { Toast.makeText(this, "Ваш дивайс нерегистрирован.", Toast.LENGTH_LONG).show(); } 
				else if (response.equals("NO")) { Toast.makeText(this, "Пользователь или пароль неверно!", Toast.LENGTH_LONG).show(); }
				else if (response.equals("OK")) { 
					setLogin(is_wifi);
					finish();
				} 
			} catch (ClientProtocolException e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); e.printStackTrace();}
			catch (IOException e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); e.printStackTrace(); }
		}
		catch (Throwable t) { Toast.makeText(this, "Request failed: " + t.toString(), Toast.LENGTH_LONG).show(); }
	}

	/**
	 * When is_wifi is true it reads "server_ip_local", otherwise "server_ip". Both fall back to
	 * the same default address when the key is absent.
	 */
	private String getServer(boolean is_wifi){
		SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		String server_ip;
		if (is_wifi == false) server_ip = shp.getString("server_ip", "192.168.0.1");
		else server_ip =shp.getString("server_ip_local", "192.168.0.1");
		return server_ip;
	}

	private String getCaNum(){
		SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		String ca_num=shp.getString("ca_num", "0000");
		// A stored empty value becomes "0", while a missing key yields "0000".
		if (ca_num.equals("")) ca_num="0";

		return ca_num;
	}

	/**
	 * The expiry is the current time plus "sleep_minute" minutes (60 by default), written as
	 * yyyyMMdd_HHmmss. For example, a login at 14:30:00 with the default stores a value ending in
	 * _153000.
	 */
	private void setLogin(boolean is_wifi){
		SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		SharedPreferences.Editor editor = shp.edit();

	    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
	    Date d=new Date();
	    Calendar cal = new GregorianCalendar();
	    cal.setTime(d);
	    cal.add(Calendar.MINUTE, shp.getInt("sleep_minute", 60));

	    String currentDateandTime=sdf.format(cal.getTime());

	    editor.putString("login_until", currentDateandTime);
	    editor.putBoolean("login_wifi", is_wifi);
		editor.commit();
	}

    /**
     * Parses "login_until" with the same pattern that setLogin writes and returns true while the
     * current time is not after it. An absent key falls back to a fixed past time, so a device
     * that never logged in reports false.
     */
    public boolean hasLogged(){
		SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		String currentDateandTime=shp.getString("login_until", "20120101_010101");

	    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
	    Date d=null;
	    try {
			d=sdf.parse(currentDateandTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	    Date d_after=new Date();

	    if (d_after.after(d)){
	    	return false;
	    }else {
			return true;
		}
    }
}
