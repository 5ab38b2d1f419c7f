/*
 * Registers the app on a device by storing an activation key under "myht" and checking it against
 * hashes derived from the device id. The key can be typed in, scanned through an external QR
 * scanner that fills the key field, or fetched over the network. In the network case,
 * fromInternetKey requests data on a background thread, and SaveToDB then runs on the UI thread.
 * SaveToDB stores the server addresses and a version number, fills in the key, saves it and opens
 * SettingsActivity for an automatic sync. getKey turns each digit of the device id into a number
 * and joins the results.
 */
package com.dallevik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	TelephonyManager telephonyManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(EsaleActivity.shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		telephonyManager =  (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		Button bt_qr = (Button) findViewById(R.id.register_qr);
		bt_qr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openQRCode();
			}
		});

		Button bt_save = (Button) findViewById(R.id.register_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveKey();
			}
		});
		
		Button bt_auto = (Button) findViewById(R.id.register_from_internet);
		bt_auto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fromInternetKey();
			}
		});

		getKey();

		if(telephonyManager.getDeviceId() == null) finish();
		
		TextView tvkey=(TextView)findViewById(R.id.register_tempkey);
		tvkey.setText("Ключ: "+telephonyManager.getDeviceId());
		tvkey=(TextView)findViewById(R.id.register_key);
		// Shows the previously stored key so that it can be edited or saved again.
		tvkey.setText(EsaleActivity.shp.getString("myht", ""));		
	}

	/**
	 * The key is committed before checkRegistered runs. The screen closes whatever the check
	 * returns, so a key that fails the check is still kept.
	 */
	private void saveKey(){
		SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		SharedPreferences.Editor editor = shp.edit(); 	
		TextView tvkey=(TextView)findViewById(R.id.register_key);
		editor.putString("myht", tvkey.getText().toString());
		editor.commit();
		checkRegistered();
		finish();
	}

	// registration data from the internet
	private void fromInternetKey(){
		// The HTTP request runs on a new thread. Its result goes back through runOnUiThread
		// because SaveToDB touches views and shows toasts.
		new Thread(new Runnable() {
			public void run() {
				TelephonyManager telephonyManager1 =  (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

				final String result= EsaleActivity.getHttpReq("http://www.regserver.example/check_imei.php?software_name=esale&imei="+telephonyManager1.getDeviceId());

				runOnUiThread(new Runnable() {
					public void run() {
						SaveToDB(result);
					}
				});
			}
		}).start();
	}

	/**
	 * Expects a JSON object whose "posts" array holds entries with a "post" string that is itself
	 * JSON text. That string is parsed a second time to get server_ip, server_ip_local,
	 * company_ip, par1 and key1. A missing field or malformed JSON throws JSONException, which is
	 * logged, and anything committed for earlier entries stays written.
	 */
	private void SaveToDB(String response) {
		
		try {
			JSONObject json = new JSONObject(response);
			JSONArray jArray = json.getJSONArray("posts");

			List<String> dbs = new ArrayList<String>();
			StringBuilder text = new StringBuilder();
			
			for(int i=0;i<jArray.length();i++){
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject e = jArray.getJSONObject(i);
				
				String s =  e.getString("post");
				
				SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
				SharedPreferences.Editor editor = shp.edit(); 	
			
				JSONObject jObject = new JSONObject(s);
				
				editor.putString("server_ip", jObject.getString("server_ip").toString());
				editor.putString("server_ip_local", jObject.getString("server_ip_local").toString());
				editor.putString("company_ip", jObject.getString("company_ip").toString());

				editor.putInt("ver_tsm", jObject.getInt("par1"));

				editor.commit();
				TextView tvkey=(TextView)findViewById(R.id.register_key);
				tvkey.setText(jObject.getString("key1"));			
				
				Toast.makeText(this, "Данные получены.", Toast.LENGTH_LONG).show();
				// saveKey calls finish, but execution continues here, so SettingsActivity still
				// starts. Each array entry repeats this whole sequence.
				saveKey();
				
				Intent i1 = new Intent(RegisterActivity.this, SettingsActivity.class);
				// The static flag is set before startActivity so that SettingsActivity can see it
				// when it starts.
				SettingsActivity.auto_sync = true;
				startActivity(i1);
			}
		} catch (JSONException e) {
			Log.e("Err", e.getMessage()); e.printStackTrace();
		}
	
	}

	// проверка ключа, зашифрованного по MD5
	private boolean checkRegistered(){
		boolean b = false;
		int version_id=0;
		if (EsaleActivity.md5("1" + getKey() + "1").equals(EsaleActivity.shp.getString("myht", "XXX"))) {
			b = true; version_id=1;
		}
		if (EsaleActivity.md5("2" + getKey() + "2").equals(EsaleActivity.shp.getString("myht", "XXX"))) {
			b = true;
			version_id=2;
		}
		if (EsaleActivity.md5("3" + getKey() + "3").equals(EsaleActivity.shp.getString("myht", "XXX"))){
			b = true;
			version_id=3;
		}
		
		String version_name=" Базовый";
		if (version_id==2) version_name=" Стандартный";
		if (version_id==3) version_name=" Полный";

		Toast.makeText(this, version_name, Toast.LENGTH_SHORT).show(); 

		if (b==false) Toast.makeText(this,"Код неверно.", Toast.LENGTH_SHORT).show();

		return b;
	}

	// получение java-ключа по IMEI
	private String getKey(){
		return getKey(telephonyManager.getDeviceId());
	}

	/**
	 * Each digit at 1-based position ii gets its own offset n from the chain below. n is 0 past
	 * position 22 and for a zero digit. Each digit then becomes (ii*k + k + n) % 99, and the
	 * decimal results are joined with no separator. For example, "30" gives (3+3+5)%99 = 11 for
	 * the first digit and 0 for the second, so the key is "110". A non-digit character makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	static String getKey(String kk){
		String ss="";
		// devices without an IMEI have no key
		if (kk==null) return ss;
		for(int i=0;i<kk.length();i++){
			int k=Integer.valueOf(kk.substring(i, i+1));
			int n=0;
			int ii=i+1;

			if (ii==1) n=5;
			if (ii==2) n=17;
			if (ii==3) n=7;
			if (ii==4) n=3;
			if (ii==5) n=1;
			if (ii==6) n=6;
			if (ii==7) n=9;
			if (ii==8) n=11;
			if (ii==9) n=13;
			if (ii==10) n=14;
			if (ii==11) n=15;
			if (ii==12) n=16;
			if (ii==13) n=17;
			if (ii==14) n=18;
			if (ii==15) n=2;
			if (ii==16) n=1;
			if (ii==17) n=29;
			if (ii==18) n=17;
			if (ii==19) n=23;
			if (ii==20) n=31;
			if (ii==21) n=21;
			if (ii==22) n=41;

			if (k==0) n=0;
			k=(ii*k+k+n) % 99;
			ss=ss+Integer.toString(k);
		}
		return ss;	
	}

	private void openQRCode(){
		try{
			// Asks an installed scanner app for a QR code using request code 0. If no app handles
			// the intent, the toast is shown instead.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, 0);
		}
		catch (android.content.ActivityNotFoundException anfe) {
			Toast.makeText(RegisterActivity.this, "Не удалось получить код.", Toast.LENGTH_SHORT).show();       
		}
	}

	/**
	 * Only request 0 with RESULT_OK fills the key field, and nothing is stored until saveKey runs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				TextView tvkey=(TextView)findViewById(R.id.register_key);
				tvkey.setText(intent.getStringExtra("SCAN_RESULT"));
			}
		}
	}
}
