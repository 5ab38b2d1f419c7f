/*
 * Edits and stores the app's connection settings in the shared preferences file, and can pull the
 * rest of the device configuration from a server. onCreate fills the fields through loadSettings,
 * and finish writes them back through saveSettings. syncSettings saves first, fetches on a
 * background thread keyed by the device ID, then hands the reply to SaveToDB on the UI thread.
 * SaveToDB stores the server's values, reloads the fields so the closing save writes the new
 * values back, and closes the screen. The widget fields are shared state: loadSettings sets them
 * and the save and sync paths read them, so it must run before either.
 */
package com.dallevik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity {
	
	/**
	 * When true, onCreate starts an internet sync at once, the same as pressing the internet
	 * update button.
	 */
	public static boolean auto_sync = false;
	
	/**
	 * These widget references are filled by loadSettings and used by saveSettings and
	 * syncSettings, so they stay null until it has run.
	 */
	EditText company_ip = null; 
	TextView company_ip_text = null;
	EditText server_ip = null;
	EditText server_ip_local = null;
	CheckBox server_gps_tracking = null;
	Button updatefromserver = null;
	Button updatefromserver_inet = null;
	EditText ca_num = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		 
		// The theme has to be set before super.onCreate and setContentView, because Android
		// applies it when the layout is inflated.
		if(EsaleActivity.shp.getBoolean("black_style", false)) {  
			setTheme(android.R.style.Theme_Black);    
		}  
				
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.settings);
        
        updatefromserver = (Button) findViewById(R.id.settings_updatefromserver);
		// The first button syncs through the local address field and the second one, below,
		// through the internet address field.
		updatefromserver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	syncSettings(true);
            }
        });
		
		updatefromserver_inet = (Button) findViewById(R.id.settings_updatefromserver_inet);
		updatefromserver_inet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	syncSettings(false);
            }
        });		
		
        // onCreate runs on the UI thread, so the runOnUiThread inside loadSettings runs at once
        // and the fields are set before the auto sync and the visibility check below use them.
        loadSettings();
        
        if(auto_sync) {
        	syncSettings(false);
        }
        
        
        // The change listener is only added after loadSettings ticked this box, so the starting
        // visibility of the company address field has to be set here by hand.
        CheckBox c = (CheckBox) findViewById(R.id.settings_is_tsm); 
        if(c.isChecked()) {
        	company_ip.setVisibility(View.VISIBLE);
        	company_ip_text.setVisibility(View.VISIBLE);
        } else {
        	company_ip.setVisibility(View.GONE);
        	company_ip_text.setVisibility(View.GONE);
        }
      
    }
	
	@Override
	public void finish() {
		// Saving in finish means edits are stored whenever the screen closes this way, including
		// the finish that SaveToDB calls after a sync.
		saveSettings();
		super.finish();
	}
	
	private void loadSettings() {
		
		// Wrapped in runOnUiThread so it can be called from any thread; called from the UI thread,
		// it runs immediately.
		runOnUiThread(new Runnable() {
			public void run() {	
								
				SharedPreferences shp;
			    shp = getSharedPreferences("dallevik.esale", 0); 
				
				company_ip = (EditText) findViewById(R.id.company_ip);
				company_ip_text = (TextView) findViewById(R.id.company_ip_text);
				server_ip = (EditText) findViewById(R.id.settings_ip);	
				server_ip_local = (EditText) findViewById(R.id.settings_ip_local);
				server_gps_tracking = (CheckBox) findViewById(R.id.settings_gps_tracking);
				ca_num = (EditText) findViewById(R.id.settings_ca_num);
				
				
				CheckBox cc = (CheckBox) findViewById(R.id.settings_blackstyle); 
				cc.setChecked(shp.getBoolean("black_style", false));
				
				// ver_tsm is stored as an int but shown as a checkbox. A value of 1 ticks it and
				// any other value, e.g. 2, clears it, and saveSettings then writes it back as 0.
				if(shp.getInt("ver_tsm", 1)==1) {
					CheckBox c = (CheckBox) findViewById(R.id.settings_is_tsm); 
					c.setChecked(true);
				} else {
					CheckBox c = (CheckBox) findViewById(R.id.settings_is_tsm); 
					c.setChecked(false);
				}
							
				// These defaults apply only when the key has never been stored.
				String ip = shp.getString("server_ip", "demo-server.example/sales_demo");
				server_ip.setText(ip);			
				
				String cip = shp.getString("company_ip", "192.168.0.1");
				company_ip.setText(cip);
				
				String ip_local = shp.getString("server_ip_local", "192.168.0.1");
				server_ip_local.setText(ip_local);
								
				// The account number and GPS flag are shown here but saveSettings does not write
				// them; their stored values come from SaveToDB.
				ca_num.setText(shp.getString("ca_num", "0"));
				server_gps_tracking.setChecked(shp.getBoolean("gps_tracking", false));
				
				
				CheckBox c = (CheckBox) findViewById(R.id.settings_is_tsm);
				c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							company_ip.setVisibility(View.VISIBLE);
				        	company_ip_text.setVisibility(View.VISIBLE);
				        } else {
				        	company_ip.setVisibility(View.GONE);
				        	company_ip_text.setVisibility(View.GONE);
				        }
					}
				});
								         	
			}
		});
	
	}
	
	/**
	 * Writes the address fields, the theme flag and ver_tsm from the current widgets. commit is
	 * synchronous, so the values are on disk before syncSettings starts its request.
	 */
	private void saveSettings(){
		
		SharedPreferences shp;
		shp = getSharedPreferences("dallevik.esale", 0); 
		SharedPreferences.Editor e = shp.edit();
		e.putString("company_ip", company_ip.getText().toString()); 
		e.putString("server_ip", server_ip.getText().toString());
		e.putString("server_ip_local", server_ip_local.getText().toString());
		
		CheckBox c1 = (CheckBox) findViewById(R.id.settings_blackstyle); 
		e.putBoolean("black_style", c1.isChecked());
		
		CheckBox c = (CheckBox) findViewById(R.id.settings_is_tsm); 
		if(c.isChecked()) {
			e.putInt("ver_tsm", 1);
		} else {
			e.putInt("ver_tsm", 0);
		}
		
		e.commit();
	}
	
	// Requests this device's settings from the local or internet server and stores them
	private void syncSettings(boolean wi_fi){
		
		// wi_fi true uses the local address field and false the internet one. Saving first matters
		// because SaveToDB later reloads every field from preferences. Without it, an address
		// typed but not yet saved would be replaced by the old stored one, and finish would then
		// write that old one back.
		final boolean is_wi_fi = wi_fi;
		
		saveSettings(); 
		
		Thread th = new Thread(new Runnable() {
			public void run() {		

			    TelephonyManager telephonyManager = (TelephonyManager) SettingsActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
	            
	            String url;
	            if(is_wi_fi) {
					url = "http://" + server_ip_local.getText().toString() + "/get/gl_settings.php"
					+ "?imei="+ telephonyManager.getDeviceId();
	            } else {
			    	url = "http://" + server_ip.getText().toString() + "/get/gl_settings.php"
					+ "?imei="+ telephonyManager.getDeviceId();
			    }
			    Log.e("url", url);
												
				// The request blocks, so it runs on the worker thread. Parsing goes back to the UI
				// thread because SaveToDB touches widgets and shows a Toast.
				final String result = EsaleActivity.getHttpReqZip(url);
			    
			    runOnUiThread(new Runnable() {
    	      		public void run() {	
					  SaveToDB(result);
    	      		}
			    });
		}});
		 
		th.start();		
		
	}
	
	private void SaveToDB(String responseBody){
	   JSONArray jArray;
	   
	   try {
		   // The reply must be an object with a posts array. Each item holds a post string that
		   // itself contains JSON, so it is parsed a second time. A non-JSON reply, such as an
		   // empty one, or a missing required key throws JSONException and lands in the catch, and
		   // that entry's editor is never committed.
		   JSONObject json_data = new JSONObject(responseBody);
		   jArray = json_data.getJSONArray("posts");
		   
		   ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
		   
		   StringBuilder str = new StringBuilder();
		   
		   for(int i = 0; i < jArray.length(); i++) {
		     
			HashMap<String, String> item = new HashMap<String, String>();
			
			String found_in_array = jArray.getJSONObject(i).getString("post");
			JSONObject jObject_1 = new JSONObject(found_in_array);
			
			
		    SharedPreferences shp;
		    shp = getSharedPreferences("dallevik.esale", 0); 
		    SharedPreferences.Editor e = shp.edit();
		    	
			// Keys read directly with getString, getInt or getDouble below are required; those
			// guarded by has are optional.
			e.putString("ca_num", jObject_1.getString("base_id"));
			e.putString("ca_name", jObject_1.getString("base_name"));
			
			// Only 1 turns tracking on; 0 or any other number stores false.
			if(jObject_1.getInt("gps_tracking")==1){
				e.putBoolean("gps_tracking", true); 
			} else {
				e.putBoolean("gps_tracking", false); 
			}
			
			
			e.putInt("interval_gps", jObject_1.getInt("interval_gps"));
			e.putInt("interval_sendgps", jObject_1.getInt("interval_sendgps"));
			e.putString("ftp_user", jObject_1.getString("ftp_user"));
			e.putString("ftp_psw", jObject_1.getString("ftp_psw"));
			
			// If company_ip or device_must_sync is absent, its stored value is kept, while the
			// other optional keys below fall back to a default.
			if(jObject_1.has("company_ip")){
				e.putString("company_ip", jObject_1.getString("company_ip"));
			} 
			
			if(jObject_1.has("device_must_sync")){
				e.putInt("device_must_sync", jObject_1.getInt("device_must_sync")); 
			} 
			 
			 
			e.putInt("ver_client_card", jObject_1.getInt("ver_client_card"));
			e.putInt("ver_checklist", jObject_1.getInt("ver_checklist"));
			e.putInt("ver_task", jObject_1.getInt("ver_task"));
			e.putInt("ver_online", jObject_1.getInt("ver_online"));
			e.putInt("ver_act_sverka", jObject_1.getInt("ver_act_sverka"));
			e.putInt("ver_credit", jObject_1.getInt("ver_credit"));
			e.putInt("ver_pricechain", jObject_1.getInt("ver_pricechain"));
			e.putInt("ver_checktt", jObject_1.getInt("ver_checktt"));
			e.putInt("ver_toast", jObject_1.getInt("ver_toast"));
			e.putInt("ver_posm", jObject_1.getInt("ver_posm"));
			e.putInt("ver_supervisor", jObject_1.getInt("ver_supervisor"));
			e.putInt("ver_all_clients", jObject_1.getInt("ver_all_clients"));
			e.putInt("sleep_minute", jObject_1.getInt("sleep_minute"));
			e.putInt("by_category", jObject_1.getInt("by_category"));
			// The coordinates are narrowed from double to float because SharedPreferences has no
			// double type.
			e.putFloat("latitude", (float)jObject_1.getDouble("lat1"));
			e.putFloat("longitude", (float)jObject_1.getDouble("lng1"));
			e.putInt("use_1c", jObject_1.getInt("use_1c"));
			e.putInt("ver_tsm", jObject_1.getInt("ver_tsm"));
			
			
			if(jObject_1.has("use_currency")){
				e.putInt("use_currency", jObject_1.getInt("use_currency"));
			} else {
				e.putInt("use_currency", 0); 
			}
			
			// add_income and def_case default to 1 when missing; the other optional flags default
			// to 0.
			if(jObject_1.has("add_income")){
				e.putInt("add_income", jObject_1.getInt("add_income"));
			} else {
				e.putInt("add_income", 1); 
			}
			
			if(jObject_1.has("def_case")){
				  e.putInt("def_case", jObject_1.getInt("def_case"));
				} else {
					e.putInt("def_case", 1); 
				}

				if(jObject_1.has("ver_auto_internet")){
					e.putInt("ver_auto_internet", jObject_1.getInt("ver_auto_internet"));
				} else {
					e.putInt("ver_auto_internet", 0); 
				}
				
				if(jObject_1.has("ver_auto_send")){
					e.putInt("ver_auto_send", jObject_1.getInt("ver_auto_send"));
				} else {
					e.putInt("ver_auto_send", 0); 
				}
				
				if(jObject_1.has("ver_auto_pay_b")){
					e.putInt("ver_auto_pay_b", jObject_1.getInt("ver_auto_pay_b"));
				} else {
					e.putInt("ver_auto_pay_b", 0); 
				}
				
				if(jObject_1.has("ver_noneed_photo")){
					e.putInt("ver_noneed_photo", jObject_1.getInt("ver_noneed_photo"));
				} else {
					e.putInt("ver_noneed_photo", 0); 
				}
				
				if(jObject_1.has("ver_wh_for_ab")){
					e.putInt("ver_wh_for_ab", jObject_1.getInt("ver_wh_for_ab"));
				} else {
					e.putInt("ver_wh_for_ab", 0); 
				}
				
				if(jObject_1.has("allow_tsm_sync_client")){
					e.putInt("allow_tsm_sync_client", jObject_1.getInt("allow_tsm_sync_client"));
				} else {
					e.putInt("allow_tsm_sync_client", 0); 
				}
				
				if(jObject_1.has("allow_tsm_send_check_fefo")){
					e.putInt("allow_tsm_send_check_fefo", jObject_1.getInt("allow_tsm_send_check_fefo"));
				} else {
					e.putInt("allow_tsm_send_check_fefo", 0); 
				}
				
				if(jObject_1.has("restric_client_edit")){
					e.putInt("restric_client_edit", jObject_1.getInt("restric_client_edit"));
				} else {
					e.putInt("restric_client_edit", 0); 
				}
				 
				if(jObject_1.has("must_deedline")){
					e.putInt("must_deedline", jObject_1.getInt("must_deedline"));
				} else {
					e.putInt("must_deedline", 0); 
				}
				
				if(jObject_1.has("cannot_set_gps")){
					e.putInt("cannot_set_gps", jObject_1.getInt("cannot_set_gps"));
				} else {
					e.putInt("cannot_set_gps", 0); 
				}
				
				if(jObject_1.has("must_send_every")){
					e.putInt("must_send_every", jObject_1.getInt("must_send_every"));
				} else {
					e.putInt("must_send_every", 0); 
				}				
				   
				   // Each post is committed on its own, so posts before one that fails to parse
				   // stay saved.
				   e.commit();
				  
				   Toast.makeText(this,"Данные получены.", Toast.LENGTH_LONG).show(); 
		   
				   // The widgets are reloaded from the new values before finish, because finish's
				   // saveSettings would otherwise overwrite the server's company_ip and ver_tsm
				   // with the old field contents.
				   loadSettings();
		   
				   finish();
		   }
		 	      
		 } catch (JSONException e) {			   
		       Log.e("A", e.getMessage());
		    e.printStackTrace();
		 }
		
	}
	
}
