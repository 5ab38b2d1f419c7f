/*
 * Gates entry to the settings screen behind a password kept in shared preferences, and separately
 * checks credentials with a server. The plain login button saves the first typed password when
 * none exists, then compares the input with it and opens SettingsActivity on a match. The wifi
 * button posts the typed password, a base number and the device ID to the local server. An "OK"
 * reply records a login expiry stamp in the "dallevik.esale" preferences. hasLogged reads that
 * stamp back and reports whether the current time has not yet passed it.
 */
package com.dallevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class LoginActivity extends Activity {
	
	/**
	 * Password field; its text serves both as the local password and as the one sent to the
	 * server.
	 */
	EditText psw=null; 
	Button ok=null;	
	Button ok_wifi=null;	

	DBHelper helper=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		if (EsaleActivity.shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		helper = new DBHelper(this);
		
		psw		=(EditText) findViewById(R.id.login_psw);
		ok 		=(Button)   findViewById(R.id.login_button);
		ok.setOnClickListener(onOkClick);
		ok_wifi =(Button)   findViewById(R.id.login_button_wifi);
		ok_wifi.setOnClickListener(onOkWifiClick);

		// With no password saved yet the login_error view is shown, and the next OK press saves
		// whatever is typed as the password.
		if (EsaleActivity.shp.getString("psw", "").equals("")) {
			TextView txt=(TextView) findViewById(R.id.login_error); 
			txt.setVisibility(View.VISIBLE);
		}
		setTitle("\u0412\u0445\u043e\u0434 \u0432 \u0441\u0438\u0441\u0442\u0435\u043c\u0443 e-sale");
	}	
	
	private View.OnClickListener onOkClick=new View.OnClickListener() {
		public void onClick(View v) {
			// On first use the stored password is empty, so the typed text becomes the password
			// and the comparison below succeeds for that same press.
			if (EsaleActivity.shp.getString("psw", "").equals("")) {
				Editor editor = EsaleActivity.shp.edit();
				editor.putString("psw", psw.getText().toString());
				editor.commit();
				Toast.makeText(LoginActivity.this,"\u041f\u0430\u0440\u043e\u043b\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d.", Toast.LENGTH_LONG).show();
			}
			
		 	// On a mismatch nothing happens and the screen stays open; on a match auto_sync is
		 	// cleared before the settings screen starts, then this screen closes.
		 	if (EsaleActivity.shp.getString("psw", "").equals(psw.getText().toString())) {
		 		Intent i=new Intent(LoginActivity.this,SettingsActivity.class);
				SettingsActivity.auto_sync=false;
		 		startActivity(i);
		 		TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        		String s=""+tm.getDeviceId();
        		String s1=tm.getSimSerialNumber()+"";
        		finish();
		 	}
		}
	};	
	private View.OnClickListener onOkWifiClick=new View.OnClickListener() {
		public void onClick(View v) {
			Login(true);
		}
	};		
	/**
	 * Runs the HTTP request on the calling thread and reports every outcome by toast; only an "OK"
	 * reply changes stored state. is_wifi picks the server address and is saved with the login.
	 */
	private void Login(boolean is_wifi) {
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		try {
            HttpParams httpParams = new BasicHttpParams();
	         HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
	         HttpConnectionParams.setSoTimeout(httpParams, 3000);
            // These params carry the 5000 ms connect timeout and the 3000 ms read timeout into the
            // client.
            HttpParams p = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(p, 5000);
            HttpConnectionParams.setSoTimeout(p, 3000);
            p.setParameter("user", "1");
            HttpClient httpclient = new DefaultHttpClient(p);
            // The password is URL-encoded as UTF-8, so "a b" is sent as "a+b"; the base number and
            // device ID are appended as they are.
            String url="http://"+getServer(is_wifi)+"/esale/loginnew.php?base_id="+getCaNum()+"&psw="+URLEncoder.encode(psw.getText().toString(), "UTF-8")+"&imei="+telephonyManager.getDeviceId();
            HttpPost httppost = new HttpPost(url);
            try {
            	// Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("user", "1"));
                // The body always carries user=1 as a form field alongside the query parameters.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException, a ClientProtocolException, for status 300 or above, which
                // lands in the catch below.
                String responseBody = httpclient.execute(httppost, responseHandler);
               	// Replies are matched exactly; any body other than NR, NO or OK is ignored without
               	// a message.
               	if (responseBody.equals("NR")) Toast.makeText(this, "\u0412\u0430\u0448 \u0434\u0438\u0432\u0430\u0439\u0441 \u043d\u0435\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d.", Toast.LENGTH_LONG).show();
            	else if (responseBody.equals("NO")) Toast.makeText(this, "\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c \u0438\u043b\u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u043d\u0435\u0432\u0435\u0440\u043d\u043e!", Toast.LENGTH_LONG).show();
            	else if (responseBody.equals("OK")) {
            		// The login is recorded before finishing so hasLogged sees the new expiry.
            		setLogin(is_wifi);
            		finish();
            	}
            } catch (ClientProtocolException e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            	e.printStackTrace();
            } catch (IOException e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            	e.printStackTrace();
            }
         } catch (Throwable t) {
        	 Toast.makeText(this, "Request failed: " + t.toString(), Toast.LENGTH_LONG).show();
         }		
	}

	/**
	 * Wifi logins use server_ip_local and others use server_ip; both fall back to the same default
	 * when unset.
	 */
	private String getServer(boolean is_wifi) {
		String server_ip;
		
		SharedPreferences shp=this.getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		if (!is_wifi) server_ip=shp.getString("server_ip", "192.168.0.1");
		else server_ip=shp.getString("server_ip_local", "192.168.0.1");
		
		return server_ip;
	}

	/**
	 * A missing key yields "0000", but a stored empty string becomes "0", so the request never
	 * gets an empty base_id.
	 */
	private String getCaNum() {
		String ca_num;

		SharedPreferences shp=this.getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		ca_num=shp.getString("ca_num", "0000");
		if (ca_num.equals("")) ca_num="0";
		return ca_num;
	}
	
	/**
	 * Stores login_until as now plus sleep_minute minutes (default 60) in yyyyMMdd_HHmmss form: a
	 * login at 14:30:00 with the default stores a stamp ending _153000. Calendar.add carries over
	 * day and month boundaries.
	 */
	private void setLogin(boolean is_wifi) {
		SharedPreferences shp=this.getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		Editor editor=shp.edit();

		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date d=new Date();

		Calendar calInstance = new GregorianCalendar();
		calInstance.setTime(d);
        calInstance.add(Calendar.MINUTE, shp.getInt("sleep_minute", 60));

        String currentDateandTime=sdf.format(calInstance.getTime());
		editor.putString("login_until", currentDateandTime);
		editor.putBoolean("login_wifi", is_wifi);
		editor.commit();
	}	
	
	/**
	 * True while the current time is not after login_until, so the exact expiry second still
	 * counts as logged in; with nothing stored the default stamp is compared instead.
	 */
	public boolean hasLogged() {
		boolean b=false;
		SharedPreferences shp=this.getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		String currentDateandTime=shp.getString("login_until", "20120101_010101");
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date d = null;
		try {
			d=sdf.parse(currentDateandTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date d_after=new Date();
		if (!d_after.after(d)) {
			b=true;
		}
		return b;
	}
}
