/*
 * Imports server reference data into the local database through DBHelper and shows per-stage
 * progress and a timing summary. The sync button starts sync2All on a worker thread, which calls
 * the sync2 methods picked by the checkboxes. Each of these builds a URL from EsaleActivity's
 * server id and number, fetches the body with EsaleActivity.getHttpReqZip, and passes it to a save
 * method that writes rows inside one transaction on the shared helper. Save methods set sync_error
 * on parse failures, and the summary dialog reads that flag. Every response is expected as an
 * object whose "posts" array holds elements with a "post" string that is itself JSON. Progress
 * bars are only touched through runOnUiThread helpers because the stages run off the UI thread.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds its views in fields so the worker thread started by sync2All can reach the
 * progress bars and checkboxes after onCreate has run.
 */
public class DownloadsActivity extends Activity {
	
	
	private ProgressDialog pd;
	  
	    /**
	     * Static, so it is shared by every instance of the activity; onCreate replaces it each
	     * time. Every save and sync method opens its transactions on this helper's readable
	     * database.
	     */
	    static DBHelper helper = null;
	MediaPlayer player		= new MediaPlayer();
	Button b_sync = null;
	Button b_newapk_force = null;
	
	Button b_newapk = null;
	
	/**
	 * The sync button sets this to true and the other force button sets it to false.
	 */
	boolean sync_force = false;
	/**
	 * Cleared at the start of each sync2All run and set to true by any save method that catches a
	 * parse error. The summary dialog reads it after all stages have finished on the worker
	 * thread.
	 */
	boolean sync_error = false;
	
	TextView con_type = null;
	
	/**
	 * One bar per sync stage. A stage turns its bar indeterminate while it downloads, then
	 * switches it to a determinate bar whose maximum is the row count.
	 */
	ProgressBar progress1_client = null;
	ProgressBar progress1_clientcategory = null;
	ProgressBar progress1_product = null;
	ProgressBar progress1_debcred = null;
	ProgressBar progress1_ost = null;
	
	ProgressBar progress1_other = null;
	
	 	 
	 
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    // The theme has to be applied before super.onCreate and setContentView so the layout is
	    // inflated with it. This reads EsaleActivity's static preferences, so that activity must
	    // have set shp first.
	    if (EsaleActivity.shp.getBoolean("black_style", false ))
	    	 setTheme(android.R.style.Theme_Black);  
	    
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.downloads);
	    
	    
	    // A fresh helper is built on each creation and assigned to the static field, so a worker
	    // thread from an earlier instance would now write through this new helper.
	    helper = new DBHelper(this);
	    
	    
	    b_sync = (Button)findViewById(R.id.sync_syncbutton);
	    b_newapk_force = (Button)findViewById(R.id.sync_newapkbutton_force);
	     
	    b_newapk = (Button)findViewById(R.id.sync_newapkbutton);
	    
	    con_type =	 (TextView)findViewById(R.id.sync_connectiontype); 
	    
	    progress1_client = (ProgressBar)findViewById(R.id.progressBar_client);
	    progress1_clientcategory = (ProgressBar)findViewById(R.id.progressBar_clientcategory);
	    progress1_product = (ProgressBar)findViewById(R.id.progressBar_product);
	    progress1_debcred = (ProgressBar)findViewById(R.id.progressBar_debcred);
	    progress1_ost = (ProgressBar)findViewById(R.id.progressBar_ost);
	    progress1_other = (ProgressBar)findViewById(R.id.progressBar_other);
	    
	    
	    
	    // The Wi-Fi flag only chooses the label text; it does not change which server or URL the
	    // sync uses.
	    SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
	      
    	if (shp.getBoolean("login_wifi", false ))
    		con_type.setText("Wi-Fi");
    	else 
    		con_type.setText("Internet");
    	
    	// Uses the connection flag kept by EsaleActivity. The label turns opaque dark blue (ARGB
    	// 0xFF000088) when online. When offline it turns dark red, and its text is replaced by a
    	// no-connection message, overwriting the Wi-Fi or Internet label set above.
    	if (EsaleActivity.has_connection)
    		con_type.setBackgroundColor(0xFF000088);
	    else {
	    	con_type.setBackgroundColor(0xFF880000);
	    	con_type.setText("Нет связи с сервером.");
	    }
	    
	    
	    // =============== события =================
	    b_sync.setOnClickListener( new View.OnClickListener() {
			// Runs on the UI thread and returns at once, because all network and database work
			// happens in the thread that sync2All starts.
			public void onClick(View v) {
				sync_force = true;
					sync2All();
			}
		});
	    
	    b_newapk_force.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				sync_force = false;
			}
		});
	    
	    b_newapk.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// The two arguments become the DownloadManager title and the destination file
				// name, and the description.
				downloadFile("1701.jpg","271111 downloading");
			}
		});
 	    
	    setTitle("Импорт данных с сервера");
	    
	      
	  }
	  
	  
	  /**
	   * Must be called on the UI thread because it shows a Toast; the browser or download step
	   * then runs on a new thread.
	   */
	  private void checkUpdates() {
		  Toast.makeText(this, "Has new applications with version " , Toast.LENGTH_LONG).show();
		  Thread t = new Thread(new Runnable() {
			public void run() {
				updateApplicationFromWeb();
			}
		  });
	      t.start();
	  }

	  /**
	   * Two mutually exclusive branches are chosen by a local flag. The browser branch hands the
	   * APK address to whatever app handles ACTION_VIEW. The direct branch downloads the whole
	   * file into memory, writes it to external storage and opens the package installer. Any
	   * IOException is caught and dropped, so failures produce no message.
	   */
	  private void updateApplicationFromWeb() {
		  
	      try {

	    	// Both ifs below test this same value, so exactly one branch runs. With true, only the
	    	// browser intent is started.
	    	Boolean useBrowser = true;
	    	
	    	if (useBrowser) {
	    		String url = "http://www.apkvendor.example/esale.apk";
	    	    Intent i = new Intent(Intent.ACTION_VIEW);
	    	    i.setData(Uri.parse(url)); 
	    	    startActivity(i); 
	    	}
	    	
	    	// Direct download and install; not reached while the browser is used
	    	if (!useBrowser) {
	    		
	        URL url = new URL("http://www.apkvendor.example/esale.apk");

	        File root = Environment.getExternalStorageDirectory();
         	File dir = new File(root.getAbsolutePath()+"/esale_products");

	        File file = new File(dir + "/Esale.apk");

	        /* Open a connection to that URL. */
	        URLConnection ucon = url.openConnection();

	        /*
	         * Define InputStreams to read from the URLConnection.
	         */
	        InputStream is = ucon.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);

	        /*
	         * Read bytes to the Buffer until there is nothing more to read(-1).
	         */
	        ByteArrayBuffer baf = new ByteArrayBuffer(500000);
	        // Reads one byte at a time; the BufferedInputStream keeps this from becoming one
	        // network read per byte. The ByteArrayBuffer grows past its initial 500000-byte
	        // capacity when the file is larger.
	        int current = 0;
	        while ((current = bis.read()) != -1) {
	          baf.append((byte) current);
	        }

	        /* Write the downloaded bytes to the file. */
	        FileOutputStream fos = new FileOutputStream(file);
	        fos.write(baf.toByteArray());
	        fos.close();

	        // The file URI plus the APK MIME type makes the system offer to install the package
	        // that was just written.
	        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
	        promptInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	        startActivity(promptInstall);
	    	
	    	}

	      } catch (IOException e) {
	      }

	  }
	  /**
	   * Runs the selected stages in a fixed order on one worker thread, then posts a summary to
	   * the UI thread. Clients come before debts and products before stock. The debt and stock
	   * savers update rows by number, while the client and product savers delete and re-add their
	   * whole tables, so the reverse order would lose the updates.
	   */
	  private void sync2All() {
		  Thread t = new Thread(new Runnable() {
			public void run() {
				// Taken on the worker thread before any stage starts, so the reported time covers
				// every download and database write.
				final Date start_time = new Date();
				sync_error = false;
				// The checkbox state is read once here from the worker thread; ticking boxes after
				// the button press does not affect this run.
				CheckBox ch_client  =		(CheckBox)findViewById(R.id.sync_ch_client);
				CheckBox ch_prod  =		(CheckBox)findViewById(R.id.sync_ch_prod);
				CheckBox ch_other_dic  =		(CheckBox)findViewById(R.id.sync_ch_other_dic);
				CheckBox ch_ost_debcred  =		(CheckBox)findViewById(R.id.sync_ch_ost_debcred);
			   
				// Setting every bar to a maximum of 0 clears it. Bars of stages that are not
				// selected then show as empty instead of keeping values from an earlier run.
				progressMax(progress1_client,0);
				progressMax(progress1_clientcategory,0);
				progressMax(progress1_debcred,0);
				progressMax(progress1_other,0);
				progressMax(progress1_product,0);
				progressMax(progress1_ost,0);
  
				// The client checkbox drives two stages, clients and then client categories, and
				// also enables the debt stage below.
				if (ch_client.isChecked()){
					sync2Clients();
					sync2ClientCategory();
				}
				
				
				if (ch_prod.isChecked())sync2Products();
				// The single | evaluates both isChecked calls. Because they have no side effects,
				// the result is the same as ||: debts load if either the client box or the debt
				// box is ticked.
				if (ch_client.isChecked() | ch_ost_debcred.isChecked())sync2DebCred();
				// Stock loads if either the product box or the stock box is ticked, and always
				// after products when both run.
				if (ch_prod.isChecked() | ch_ost_debcred.isChecked())sync2ProdOst();
				if (ch_other_dic.isChecked())sync2Other();
				
				
				runOnUiThread(new Runnable(){
					public void run() {
						// Elapsed milliseconds are divided by 1000 with integer division. For
						// example, 12345 ms is shown as 12 seconds.
						int elapsed_ms =  (int) ((new Date().getTime() - start_time.getTime()));
						AlertDialog.Builder builder = new AlertDialog.Builder(DownloadsActivity.this);
						// The isFinishing check keeps the dialog from being shown on an activity
						// that is closing. The message gets an error prefix when any stage set
						// sync_error.
						if (!isFinishing()) builder.setMessage((sync_error ? "Ошибка загрузки данных. " : "") + "Время: "+Integer.toString(elapsed_ms/1000)+ " секунд.")
				               .setPositiveButton("Да",null)
				               .show();
						
						SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
						// The last-sync timestamp (epoch milliseconds) is saved only when
						// device_must_sync is 1. It is saved whether or not sync_error was set.
						if (shp.getInt("device_must_sync", 0)==1) {
							SharedPreferences.Editor editor = shp.edit();
							editor.putLong("last_sync_time", new Date().getTime());
							editor.commit();
						}
						
					}
				});
			}
		  });
	      t.start();
}

	/**
	 * Fetches the combined dictionary feed. When ver_all_clients is 0, the same number is also
	 * sent as bbase_id; for a number 17 the query becomes base_id=17&bbase_id=17 followed by the
	 * hash-code part.
	 */
	private void sync2Other() {
		progressIndet(progress1_other );
		String bbase;
		bbase = "";
		if (EsaleActivity.shp.getInt("ver_all_clients", 0)==0) 
			bbase = "&bbase_id="+getCaNum();
		
		String url = "http://"+getServer()+"/get/other.php?base_id="+getCaNum()+bbase+"&"+EsaleActivity.getHasCode();
		
		String result = EsaleActivity.getHttpReqZip(url);
		
		SaveToDB_Other(result);

		
	}
	
	/**
	 * Clears twenty tables, then routes each post to an add method by its f0 record type, all in
	 * one transaction. Types 1 to 19 and 40 are handled, and any other type is skipped silently. A
	 * JSON or date parse error sets sync_error and skips setTransactionSuccessful, so
	 * endTransaction rolls back the deletes as well. A preference already written by a type 40
	 * record is not undone.
	 */
	private void SaveToDB_Other(String ss ) {

	      try {

	    	  helper.getReadableDatabase().beginTransaction();

		    	  helper.delProdCategoryAll();
		    	  helper.delPrevOstAll();
		    	  helper.delRivalAll();
		    	  helper.delPosmAll();
		    	  helper.delMMLAll();
		    	  helper.delBasesAll();
		    	  helper.delWhAll();
		    	  helper.delTaskAll();
		    	  helper.delToastAll();
		    	  helper.delDicNewCheckAll();
		    	  helper.delDicNewCheckProductAll();
		    	  helper.delCheckListAll();
		    	  helper.delPriceTypeAll();
		    	  helper.delPriceByTTAll();
		    	  helper.delShopTypeAll();
		    	  helper.delWHOstAll();
		    	  helper.delEquipAll();
		    	  helper.delClEquipAll();
		    	  helper.delRotatAll();
		    	  helper.delDocRotatAllForSync();
					
		    	  // Parsing starts only after the deletes, but inside the same transaction, so a
		    	  // malformed body still leaves the old rows in place after the rollback.
		    	  JSONObject json = new JSONObject(ss);

					JSONArray jArray = json.getJSONArray("posts");
					// The bar's maximum is the number of posts of all record types together, not
					// the count for one table.
					progressMax(progress1_other,jArray.length());
					
				    for(int i=0;i<jArray.length();i++){
				    		
				    		JSONObject e = jArray.getJSONObject(i);
				    		JSONObject jObject = new JSONObject(e.getString("post"));
	
				    		// f0 holds the record type of the post
				    		ss = jObject.getString("f0").toString();
				    		
				    		
				    		// Each type is tested with its own if rather than else-if. Because the
				    		// type values are distinct, at most one branch adds a row for a given
				    		// post.
				    		if (jObject.getString("f0").equals("1")){
				    			helper.addProdCategory(jObject.getInt("f1"),  
				    					jObject.getString("f2"),  
				    					jObject.getInt("f3"),  
				    					jObject.getInt("f4")  
				    	    			);
				    		}
				    		
				    		if (jObject.getString("f0").equals("2")){
				    			helper.addPrevOst(
				    					jObject.getInt("f1"),  
				    					jObject.getInt("f2"),  
				    					helper.getMySQLToDate(jObject.getString("f3").toString()),  	
				    					jObject.getInt("f4"),  
				    					jObject.getInt("f5")  
				    	    			);
				    		}
				    		
				    		// Type 3 takes an int, a string and an int from f1 to f3 in order.
				    		if (jObject.getString("f0").equals("3")){
				    			helper.addRival(
				    					jObject.getInt("f1"),  
				    					jObject.getString("f2"),  
				    					jObject.getInt("f3")  
				    	    			);
				    		}

				    		if (jObject.getString("f0").equals("4")){
				    			helper.addPosm(
				    					jObject.getInt("f1"),  
				    					jObject.getString("f2"),  
				    					jObject.getInt("f3"),  
				    					jObject.getInt("f4")  
				    	    			);
				    		}

				    		// Type 5 passes f2 and f3 as ints before f1 as a string, so the
				    		// argument order differs from the field numbering.
				    		if (jObject.getString("f0").equals("5")){
				    			helper.addMML(
				    					jObject.getInt("f2"),  
				    					jObject.getInt("f3"),  
				    					jObject.getString("f1")  
				    	    			);
				    		}

				    		if (jObject.getString("f0").equals("6")){
				    			helper.addBases(
				    					jObject.getInt("f1"),  
				    					jObject.getString("f2")  
				    	    			);
				    		}

				    		// Type 7 passes f1 and f4 as ints first, then f2, f3 and f5 as raw
				    		// strings, then f6. Dates are not converted here, unlike in syncTask.
				    		if (jObject.getString("f0").equals("7")){
				    			helper.addTask(
				    					jObject.getInt("f1"), 
				    					jObject.getInt("f4"),
				    					jObject.getString("f2"), 
				    					jObject.getString("f3"),
				    					jObject.getString("f5"),
				    					jObject.getInt("f6")
				    					
				    	    			);
				    		}

				    		if (jObject.getString("f0").equals("8")){
				    			helper.addToast(
				    					jObject.getInt("f1"), 
				    					jObject.getInt("f2"),
				    					jObject.getString("f3")
				    	    			);
				    		}
				    		
				    		if (jObject.getString("f0").equals("9")){
				    			// The short name defaults to f4 and is replaced by f16 only when
				    			// the server sends that optional field.
				    			String short_name = jObject.getString("f4");
            	    			if (jObject.has("f16")) short_name 	= jObject.getString("f16");
				    			// Field f8 is not read, and a constant 0 fills the slot between f6
				    			// and f7.
				    			helper.addDicNewCheck(
				    				jObject.getInt("f1"), 
					    			jObject.getInt("f2"), 
					    			jObject.getString("f3")
					    			,jObject.getString("f4")
					    			,jObject.getString("f9")
					    			,jObject.getString("f10")
					    			,jObject.getString("f11")
					    			,jObject.getString("f12")
					    			,jObject.getString("f5")
					    			,jObject.getInt("f6")
					    			,0
					    			,jObject.getInt("f7")
					    			,jObject.getString("f14")
					    			,jObject.getString("f15")
					    			,short_name
				    	    		);
				    		}
				    		
				    		if (jObject.getString("f0").equals("10")){
				    			helper.addCheckList(
					    			jObject.getInt("f1"), 
					    			jObject.getString("f2"), 
					    			jObject.getInt("f3"), 
					    			jObject.getInt("f4"), 
					    			jObject.getInt("f5"), 
					    			jObject.getInt("f6"), 
					    			jObject.getInt("f7"), 
					    			jObject.getInt("f8"), 
					    			jObject.getInt("f9"), 
					    			jObject.getInt("f10"), 
					    			jObject.getInt("f11")
				    	    		);
	    		    		}	

				    		if (jObject.getString("f0").equals("11")){
				    			helper.addDicNewCheckProduct(
					    			jObject.getInt("f1"), 
					    			jObject.getInt("f2"), 
					    			jObject.getInt("f3")
					    			,jObject.getInt("f4")
				    	    		);
	    		    		}	

				    		if (jObject.getString("f0").equals("12")){
				    			helper.addPriceType(
				    					jObject.getInt("f1"), 
				    					jObject.getString("f2")
				    	    			);
	    		    		}	

				    		// Type 13 reads six price values from f3 to f8 as doubles after two
				    		// int keys.
				    		if (jObject.getString("f0").equals("13")){
				    			helper.addPriceByTT(
					    			jObject.getInt("f1"), 
					    			jObject.getInt("f2"), 
					    			jObject.getDouble("f3"),
					    			jObject.getDouble("f4"),
					    			jObject.getDouble("f5"),
					    			
					    			jObject.getDouble("f6"),
					    			jObject.getDouble("f7"),
					    			jObject.getDouble("f8")
				    	    		);
	    		    		}	

				    		if (jObject.getString("f0").equals("14")){
				    			// When ver_noneed_photo is 1, the last argument is forced to 0 and
				    			// f4 is not read at all, so a post without f4 still loads in that
				    			// mode.
				    			if (EsaleActivity.shp.getInt("ver_noneed_photo", 0)==1) 
				    				helper.addShopType(   jObject.getString("f1")   ,  jObject.getString("f2")   ,  jObject.getString("f3")   ,  0   );
				    			else
				    				helper.addShopType(   jObject.getString("f1")   ,  jObject.getString("f2")   ,  jObject.getString("f3")   ,  jObject.getInt("f4")   );
	    		    		}	

				    		if (jObject.getString("f0").equals("15")){
				    			helper.addWHOst(
					    			jObject.getInt("f1"), 
					    			jObject.getString("f2"), 
					    			jObject.getInt("f3")
				    	    		);
	    		    		}	

				    		if (jObject.getString("f0").equals("16")){
				    			helper.addEquip(
					    			jObject.getInt("f1"), 
					    			jObject.getString("f2")
				    	    		);
	    		    		}	

				    		if (jObject.getString("f0").equals("17")){
				    			// The three date-like fields f4, f5 and f8 go through
				    			// getMySQLToDate. The final two arguments are always 0.
				    			helper.addClEquipSync(
				    					jObject.getInt("f1"), 
				    					jObject.getInt("f2"), 
				    					jObject.getInt("f3"), 
						    			helper.getMySQLToDate(jObject.getString("f4")), 
				    					helper.getMySQLToDate(jObject.getString("f5")), 
						    			jObject.getString("f6"), 
						    			jObject.getString("f7"), 
						    			helper.getMySQLToDate(jObject.getString("f8")), 
						    			jObject.getString("f9"), 
						    			0,  0 
				    					);
	    		    		}	

				    		if (jObject.getString("f0").equals("18")){
				    			// Type 18 converts f3 and f5 with getMySQLToDate and does not read
				    			// f4.
				    			helper.addRotatSync(
					    			jObject.getInt("f1"), 
					    			jObject.getInt("f2"), 
					    			helper.getMySQLToDate(jObject.getString("f3")), 
					    			helper.getMySQLToDate(jObject.getString("f5"))
				    	    		);
	    		    		}	

				    		if (jObject.getString("f0").equals("19")){
				    			helper.addWh(
					    			jObject.getInt("f1"), 
					    			jObject.getString("f2")
				    	    		);
	    		    		}	

				    		// Type 40 stores a credit sum in preferences instead of the database.
				    		// The value is committed at once and is not tied to the transaction.
				    		if (jObject.getString("f0").equals("40")){
				    			SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
				    			SharedPreferences.Editor editor = shp.edit();
				    			editor.putFloat("credit_summ", (float)jObject.getDouble("f1"));
				    			editor.commit();
		    		    		}	

		    		    	// The bar is updated only on every tenth post (i = 0, 10, 20, …) to
		    		    	// limit the posts to the UI thread. The update after the loop then
		    		    	// fills the bar.
		    		    	if (i%10 ==0) {
		    		    		progressVal(progress1_other,i);
		    		    	}

				    }
				
				    progressVal(progress1_other,jArray.length());
				    
					helper.getReadableDatabase().setTransactionSuccessful();
				    
		      } catch (JSONException e1) {
				sync_error = true;
				Log.e("Err1","["+ss+"] "+ e1.getMessage());
				e1.printStackTrace();
			} catch (ParseException e1) {
				sync_error = true;
				Log.e("Err2",e1.getMessage());
				e1.printStackTrace();
			}
		      finally {
		    	  // Closes the transaction on every path. It commits only if
		    	  // setTransactionSuccessful was reached; otherwise everything since
		    	  // beginTransaction, deletes included, is rolled back.
		    	  helper.getReadableDatabase().endTransaction();
		      }
		    return;

	}


	 

	/**
	 * Maps the server's numeric flags to booleans. Only 1 gives true, so 0, 2 or -1 all give
	 * false.
	 */
	private boolean isTrue(int i) {
		if (i == 1) 
			return true;
		else
			return false;
	}
	  
	/**
	 * Downloads the client list. When allow_tsm_sync_client is 0, the user is marked as TSM and
	 * company_ip is non-empty, the request goes to company_ip instead of the configured server.
	 * With the supervisor flag set, the same number is sent as supervisor_id instead of base_id.
	 */
	private void sync2Clients() {
		
		
		progressIndet(progress1_client);
		
		String s = getServer();
		if (EsaleActivity.shp.getInt("allow_tsm_sync_client", 0)==0 && EsaleActivity.is_tsm && !(EsaleActivity.company_ip).toString().equals("") )  
			s = EsaleActivity.company_ip;
		
		
		 String  url  = "http://"+s+"/get/client.php?base_id="+getCaNum()+"&"+EsaleActivity.getHasCode();
	      if (EsaleActivity.shp.getInt("ver_supervisor", 0)==1) {
	      	 url  = "http://"+s+"/get/client.php?supervisor_id="+getCaNum()+"&"+EsaleActivity.getHasCode();
	      }	
		
		Log.e("url",url);
		
		String result = EsaleActivity.getHttpReqZip(url);
		
		SaveToDB_Client(result);
		

		
	}
	  
	/**
	 * Uses the same server choice and supervisor switch as the client download, so categories come
	 * from the same source as the clients they belong to.
	 */
	private void sync2ClientCategory() {
		
		progressIndet(progress1_clientcategory);
		String s = getServer();
		if (EsaleActivity.shp.getInt("allow_tsm_sync_client", 0)==0 && EsaleActivity.is_tsm && !(EsaleActivity.company_ip).toString().equals("") )  
			s = EsaleActivity.company_ip;
		
		
		 String  url  = "http://"+s+"/get/client_category.php?base_id="+getCaNum()+"&"+EsaleActivity.getHasCode();
	      if (EsaleActivity.shp.getInt("ver_supervisor", 0)==1) {
	      	 url  = "http://"+s+"/get/client_category.php?supervisor_id="+getCaNum()+"&"+EsaleActivity.getHasCode();
	      }	
		
		String result = EsaleActivity.getHttpReqZip(url);
				saveToDB_ClientCategory(result);
		return;
	}

	    /**
	     * Products always come from the configured server, with no company_ip or supervisor
	     * variant.
	     */
	    private void sync2Products() {
		
		progressIndet(progress1_product);
		String url  = "http://"+getServer()+"/get/product.php?base_id="+getCaNum()+"&"+EsaleActivity.getHasCode();
		String result = EsaleActivity.getHttpReqZip(url);
		saveToDB_Product(result);
		return;
	}
 

	    /**
	     * Only the supervisor flag changes this URL. The server is always the configured one, even
	     * when the client list came from company_ip.
	     */
	    private void sync2DebCred() {
		
		progressIndet(progress1_debcred);

		String url  = "http://"+getServer()+"/get/debcred.php?base_id="+getCaNum()+"&"+EsaleActivity.getHasCode();
	      if (EsaleActivity.shp.getInt("ver_supervisor", 0)==1) {
	      	 url  = "http://"+getServer()+"/get/debcred.php?supervisor_id="+getCaNum()+"&"+EsaleActivity.getHasCode();
	      }
		String result = EsaleActivity.getHttpReqZip(url);
		
		saveToDB_DebCred(result);
		return;
	}
 
	
	/**
	 * Stock figures come from the configured server and are applied as updates to existing product
	 * rows by saveToDB_ProdOst.
	 */
	private void sync2ProdOst() {
		
		progressIndet(progress1_ost);
		
		String url  = "http://"+getServer()+"/get/product_ost.php?base_id="+getCaNum()+"&"+EsaleActivity.getHasCode();
		
		String result = EsaleActivity.getHttpReqZip(url);
		saveToDB_ProdOst(result);
		return;
	}

	/**
	 * Posts the change to the UI thread, because the sync stages call this from the worker thread
	 * and views may only be changed on the UI thread.
	 */
	private void progressIndet(final ProgressBar progress1) {
		runOnUiThread(new Runnable(){
			  public void run() {
				  progress1.setIndeterminate(true);
			  }
			 });
	}

	/**
	 * Posted runnables run in the order they were posted, so progressVal calls made after this one
	 * are applied after the maximum and the reset.
	 */
	private void progressMax(final ProgressBar progress1,final int max) {
		runOnUiThread(new Runnable(){
			  public void run() {
				  progress1.setIndeterminate(false);
				  progress1.setMax(max);
				  progress1.setProgress(0); 
			  }
			 });
	}

	/**
	 * Also posted to the UI thread. Values above the bar's maximum are clamped by ProgressBar.
	 */
	private void progressVal(final ProgressBar progress1,final int val) {
		runOnUiThread(new Runnable(){
			  public void run() {
				  progress1.setProgress(val); 
			  }
			 });
	}

	
 	/**
 	 * Deletes all clients and adds one row per post inside one transaction. Optional fields
 	 * default to 0, 0.0 or an empty string when missing, while required keys throw JSONException
 	 * if absent. The transaction is marked successful only when at least one client was added. An
 	 * empty posts array therefore rolls back the delete and keeps the old clients.
 	 */
 	private void SaveToDB_Client(String ss ) {
		
	     // Becomes true after the first successful add; it decides whether the delete-and-reload
	     // is committed.
	     Boolean ret = false;	      
	     
	     helper.getReadableDatabase().beginTransaction();
		     try {
					helper.delClientAll();
					
					JSONObject json = new JSONObject(ss);

					JSONArray jArray = json.getJSONArray("posts");
						
					
					progressMax(progress1_client, jArray.length()  );
					
				    for(int i=0;i<jArray.length();i++){
				    	
				    	JSONObject e = jArray.getJSONObject(i);

				    	 
				    	JSONObject jObject = new JSONObject(e.getString("post"));
				    	
				    	int kassa_count  =0;
				    	int zakup_npl  =0;
				    	int zakup_uht  =0;
				    	int zakup_butter  =0;
				    	String zakup_firm_bazar ="";
				    	double dolg2 =0.0;
				    	double credit_limit =0.0;
				    	
				    	if (jObject.has("kassa_count"))
				    		kassa_count = jObject.getInt("kassa_count");
				    	
				    	if (jObject.has("zakup_npl"))
				    		zakup_npl = jObject.getInt("zakup_npl");
				    	if (jObject.has("zakup_uht"))
				    		zakup_uht = jObject.getInt("zakup_uht");
				    	if (jObject.has("zakup_butter"))
				    		zakup_butter = jObject.getInt("zakup_butter");
				    	
				    	if (jObject.has("zakup_firma_bazar"))
				    		zakup_firm_bazar = jObject.getString("zakup_firma_bazar");
				    	
				    	if (jObject.has("dolg2"))
				    		dolg2 = jObject.getDouble("dolg2");
				    	
				    	if (jObject.has("credit_limit"))
				    		credit_limit = jObject.getDouble("credit_limit");
				    	
				    	
				    	// The first argument names the target table. The constant 0 before
				    	// kassa_count fills a slot that the feed does not supply.
				    	helper.addClient("clients",
				    			jObject.getInt("code"),
				    			jObject.getString("NOMER_FIO"),
				    			jObject.getString("address"),        
				    			jObject.getString("phone_no"), 
				    			jObject.getString("type"),               
				    			jObject.getString("route_id"),           
				    			jObject.getString("contact_fio"),        
				    			jObject.getString("notes"),
				    			isTrue(jObject.getInt("visit1")),
				    			isTrue(jObject.getInt("visit2")),
				    			isTrue(jObject.getInt("visit3")),
				    			isTrue(jObject.getInt("visit4")),
				    			isTrue(jObject.getInt("visit5")),
				    			isTrue(jObject.getInt("visit6")),
				    			isTrue(jObject.getInt("visit7")),
				    			jObject.getInt("visit_order"),
				    			jObject.getInt("deliver_order"), 
				    			jObject.getString("firm_name"),           
				    			jObject.getString("firm_address"),        
				    			jObject.getString("firm_inn"),            
				    			jObject.getString("boss"),  				           
				    			jObject.getString("contact_fio_times"),   
				    			jObject.getString("client_type"),         
				    			jObject.getString("tt_status"),            
				    			jObject.getString("rejim"),
				    			jObject.getString("square"),
				    			jObject.getString("num_visit_in_week"),
				    			jObject.getString("rush_hour"),
				    			jObject.getString("nasenka"),
				    			jObject.getString("partner_begin"),        
				    			isTrue(  jObject.getInt("is_arenda") ),
				    			isTrue(  jObject.getInt("is_potential") ),								
	
				    			isTrue(  jObject.getInt("pay_bn") ),
				    			isTrue(  jObject.getInt("pay_nal") ),
				    			isTrue(  jObject.getInt("pay_other") ),
				    			isTrue(  jObject.getInt("pay_dolg") ),
				    			isTrue(  jObject.getInt("pay_prepaid") ),
	
				    			isTrue(  jObject.getInt("credit_positive") ),
				    			isTrue(  jObject.getInt("credit_negative") ),
				    			isTrue(  jObject.getInt("credit_dolg") ),
				    			isTrue(  jObject.getInt("credit_narushitel") ),
	
				    			jObject.getDouble("dolg_nal"), 
				    			jObject.getDouble("dolg_bn"), 
				    			jObject.getString("shop_type"), 
				    			jObject.getString("owner_form"), 
				    			jObject.getInt("has_card"),
				    			jObject.getString("equip"),
				    			jObject.getDouble("gps_latitude"),
				    			jObject.getDouble("gps_longitude"),
				    			jObject.getDouble("invoice_summ"),
				    			jObject.getInt("base_id"),
				    			jObject.getString("seat_count"), 
				    			jObject.getString("contract_num"), 
							Integer.valueOf( helper.getMySQLToDate( jObject.getString("contract_date"))),
				    			jObject.getString("boss_phone"), 
				    	Integer.valueOf( helper.getMySQLToDate( jObject.getString("last_card_changed"))),
				    	jObject.getString("base_name"), 
		    			jObject.getString("supervisor_name") ,
		    			jObject.getInt("price_grp_id"),
		    			jObject.getString("price_grp_name"), 
		    			jObject.getInt("last_order_day_count"),
		    			jObject.getInt("last_invoice_day_count"), 
		    			jObject.getInt("status_id"), 
		    			jObject.getInt("status_block_type"), 

				    	 
				    			0,  
				    			kassa_count,  
				    			zakup_npl,  
				    			zakup_uht,  
				    			zakup_butter,  
				    			zakup_firm_bazar,  
				    			dolg2,  
				    			credit_limit  
				    			);
				    	
					  
				    	ret = true;
				    	
				    	if (i%10 ==0) {
				    		progressVal(progress1_client,i);
				    	}
				    	
				    }
	
				    
			    progressVal(progress1_client,jArray.length());
					
			    
			   if (ret)
					helper.getReadableDatabase().setTransactionSuccessful();

		      } catch (NumberFormatException  e1) {
				sync_error = true;
				Log.e("W",e1.getMessage());
				e1.printStackTrace();
			} catch (ParseException e1) {
				sync_error = true;
				Log.e("W",e1.getMessage());
				e1.printStackTrace();
			} catch (JSONException e1) {
				sync_error = true;
				Log.e("Err33",e1.getMessage());
				e1.printStackTrace();
			}
		      finally {
		    	  helper.getReadableDatabase().endTransaction();
		      }
	     
	    return;

	}
	

	
	/**
	 * Reloads tasks through its own HTTP POST instead of getHttpReqZip. It sends a form field
	 * user=1 and reads the body with BasicResponseHandler, which throws for status codes of 300
	 * and above. Everything inside the middle try is swallowed by the catch of Throwable, so a
	 * failure leaves ret false and the deletion of tasks is rolled back. sync_error is not touched
	 * here.
	 */
	private void syncTask() {

	      try {
			     helper.getReadableDatabase().beginTransaction();
			     boolean ret = false;	
			     try {
						helper.delTaskAll();

					      try {
						         HttpParams httpParams = new BasicHttpParams();
						         HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
						         HttpConnectionParams.setSoTimeout(httpParams, 3000);
							     
							     // Create a new HttpClient and Post Header 
							     HttpParams p = new BasicHttpParams();
					
					
					
							     p.setParameter("user", "1");
							     p.setParameter("format", "json");
					
							     
							     // The client is built from the p parameter set.
							     HttpClient httpclient = new DefaultHttpClient(p);
							     String url = "http://"+getServer()+"/esale/task.php?base_id="+getCaNum()+"&"+EsaleActivity.getHasCode();


							     HttpPost httppost = new HttpPost(url);
					
					
							     try {
							             // Add your data
							             List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
							             nameValuePairs.add(new BasicNameValuePair("user", "1"));
					
					
					             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					             // Execute HTTP Post Request
					             
					             ResponseHandler<String> responseHandler = new BasicResponseHandler();
					             // BasicResponseHandler returns the body as a string. It reports
					             // an HTTP error status as an HttpResponseException, which is a
					             // ClientProtocolException and is caught below.
					             String responseBody = httpclient.execute(httppost, responseHandler);

					             
							JSONObject json = new JSONObject(responseBody);

							JSONArray jArray = json.getJSONArray("posts");
							ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
							for(int i=0;i<jArray.length();i++){
							    HashMap<String, String> map = new HashMap<String, String>(); 
							    JSONObject e = jArray.getJSONObject(i);

							    JSONObject jObject = new JSONObject(e.getString("post"));

							    // Both dates are converted with getMySQLToDate before being
							    // stored, unlike the raw strings used for type 7 records in
							    // SaveToDB_Other.
							    helper.addTask(
							    		jObject.getInt("id"),
							    		jObject.getInt("client_id"),
							    		helper.getMySQLToDate( jObject.getString("date_from")),
							    		helper.getMySQLToDate( jObject.getString("date_to")),
							    		jObject.getString("msg"),
							    		jObject.getInt("is_done")
							    			); 
							    
							    
						    	ret = true;
							    mylist.add(map);
							}

					             
					         } catch (ClientProtocolException e) {
					             e.printStackTrace();
					         } catch (IOException e) {
					             e.printStackTrace();
					         }
					         
					         
			     } catch (Throwable t) {
			     }
			     

			   // Commits only if at least one task was added, so an empty reply or any failure
			   // keeps the previous tasks.
			   if (ret) 
				   helper.getReadableDatabase().setTransactionSuccessful();
			    
		      } finally {
			      helper.getReadableDatabase().endTransaction();
			   }	      
	      } catch (Exception e) {
	              Log.e("tag", e.getMessage());
	      } 

	    return;

	}

	
	
	/**
	 * Replaces the product table with the posts in one transaction. Optional selling flags default
	 * to 1, the extra price to 0.0 and the minimum discount quantity to 0. Required keys throw
	 * JSONException, which sets sync_error and rolls back. An empty posts array leaves ret false,
	 * so the delete is rolled back and the old products stay.
	 */
	private void saveToDB_Product(String ss) {
		helper.getReadableDatabase().beginTransaction();
	    try {   	    
		   boolean ret = false;
		   
		   helper.delProductAll();
		   
			JSONObject json = new JSONObject(ss);

			JSONArray jArray = json.getJSONArray("posts");
				
			progressMax(progress1_product,jArray.length());
			
		    for(int i=0;i<jArray.length();i++){
		    	
		    	JSONObject e = jArray.getJSONObject(i);

		    	JSONObject jObject = new JSONObject(e.getString("post"));
		    	
			    Double price_pl =  0.0;
		    	if (jObject.has("price_pl"))
		    		price_pl = jObject.getDouble("price_pl");

		    	int sell_ck = 1;
		    	int sell_k = 1;
		    	int sell_ka = 1;
		    	int sell_mm = 1;
		    	int sell_ph = 1;
		    	int sell_r = 1;
		    	int sell_s = 1;
		    	int sell_t1 = 1;
		    	int sell_t2 = 1;
		    	int sell_w = 1;
		    	int sell_1 = 1;
		    	int sell_2 = 1;
		    	int sell_3 = 1;
		    	
		    	int auto_skidka_min_qty  = 0;
		    	
		    	if (jObject.has("sell_ck"))
		    		sell_ck = jObject.getInt("sell_ck");
		    	if (jObject.has("sell_k"))
		    		sell_k = jObject.getInt("sell_k");
		    	if (jObject.has("sell_ka"))
		    		sell_ka = jObject.getInt("sell_ka");
		    	if (jObject.has("sell_mm"))
		    		sell_mm = jObject.getInt("sell_mm");
		    	if (jObject.has("sell_ph"))
		    		sell_ph = jObject.getInt("sell_ph");
		    	
		    	if (jObject.has("sell_r"))
		    		sell_r = jObject.getInt("sell_r");
		    	if (jObject.has("sell_s"))
		    		sell_s = jObject.getInt("sell_s");
		    	if (jObject.has("sell_t1"))
		    		sell_t1 = jObject.getInt("sell_t1");
		    	if (jObject.has("sell_t2"))
		    		sell_t2 = jObject.getInt("sell_t2");
		    	if (jObject.has("sell_w"))
		    		sell_w = jObject.getInt("sell_w");
		    	
		    	if (jObject.has("sell_1"))
		    		sell_1 = jObject.getInt("sell_1");
		    	if (jObject.has("sell_2"))
		    		sell_2 = jObject.getInt("sell_2");
		    	if (jObject.has("sell_3"))
		    		sell_3 = jObject.getInt("sell_3");
		    	
		    	
		    	if (jObject.has("auto_skidka_min_qty"))
		    		auto_skidka_min_qty = jObject.getInt("auto_skidka_min_qty");
		    	
		    	
		    	helper.addProduct(
		    			jObject.getInt("product_num"),
		    			jObject.getString("num"),
		    			jObject.getString("product_name"),
		    			jObject.getString("unit1_name"),
		    			jObject.getString("unit2_name"),
		    			jObject.getString("format"),
		    			jObject.getInt("coeff"), 
		    			jObject.getDouble("price1"), 
		    			jObject.getDouble("price2"), 
		    			jObject.getDouble("price3"), 
		    			
		    			jObject.getDouble("price4"), 
		    			jObject.getString("group_1"), 
		    			jObject.getDouble("kg"), 
		    			jObject.getInt("must_coeff"), 
		    			
		    			jObject.getInt("shelving_order"), 
		    			jObject.getInt("category_id"),
		    			jObject.getInt("category_order_num"),
		    			
		    			jObject.getInt("order_num"),  
		    			
		    			jObject.getInt("virtual_wh_type"),
		    			jObject.getInt("must_enter_osttt"), 
		    			
		    			jObject.getInt("enter_checklist"), 
		    			jObject.getDouble("coeff_price"), 
		    			jObject.getDouble("rec_price"), 
		    			
		    			
		    			jObject.getInt("fill_fefo_android"), 
		    			
		    			price_pl, 
		    			
		    			sell_ck , 
		    	    	sell_k , 
		    	    	sell_ka , 
		    	    	sell_mm , 
		    	    	sell_ph , 
		    	    	sell_r , 
		    	    	sell_s , 
		    	    	sell_t1 , 
		    	    	sell_t2 , 
		    	    	sell_w , 
		    	    	sell_1 , 
		    	    	sell_2 , 
		    	    	sell_3, 
				    	auto_skidka_min_qty 
		    			);
		    	
			    // Unlike the client and dictionary loads, the bar is updated for every row.
			    progressVal(progress1_product,i);
		    	
		    	ret = true;
		    }
	    	
		    progressVal(progress1_product,jArray.length());
		    

		   if (ret)
				helper.getReadableDatabase().setTransactionSuccessful();

	      } catch (JSONException e1) {
			sync_error = true;
			e1.printStackTrace();
		} finally {
	    	helper.getReadableDatabase().endTransaction();
	      }

	    return;

	}	

	
	/**
	 * Reloads promotions with the same POST-and-parse pattern as syncTask. Start and end dates are
	 * converted through getMySQLToDate and Integer.valueOf. Failures are swallowed, and only a run
	 * that added at least one promotion commits the delete-and-reload.
	 */
	private void syncPromotion() {

	      try {
			     helper.getReadableDatabase().beginTransaction();
			     boolean ret = false;	
			     try {
						helper.delDicPromotionAll();
					      try {
						         HttpParams httpParams = new BasicHttpParams();
						         HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
						         HttpConnectionParams.setSoTimeout(httpParams, 3000);
							     HttpParams p = new BasicHttpParams();
							     p.setParameter("user", "1");
							     p.setParameter("format", "json");
							     
							     HttpClient httpclient = new DefaultHttpClient(p);
							     String url = "http://"+getServer()+"/esale/promotion.php?base_id="+getCaNum()+"&"+EsaleActivity.getHasCode();
							     
							     HttpPost httppost = new HttpPost(url);
							     try {
								             Log.i(getClass().getSimpleName(), "send  task - start");
								             // Add your data
								             List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
								             nameValuePairs.add(new BasicNameValuePair("user", "1"));
										
								             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
								             // Execute HTTP Post Request
								             
								             ResponseHandler<String> responseHandler = new BasicResponseHandler();
								             String responseBody = httpclient.execute(httppost, responseHandler);
								             
							        JSONObject json = new JSONObject(responseBody);
							        JSONArray jArray = json.getJSONArray("posts");
							         
								    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
								    StringBuilder ss = new StringBuilder();
								    String s;
								    String ll = "123";
								    for(int i=0;i<jArray.length();i++){
								    	HashMap<String, String> map = new HashMap<String, String>(); 
								        JSONObject e = jArray.getJSONObject(i);
								        s = e.getString("post");
								        JSONObject jObject = new JSONObject(s);

								        helper.addDicPromotion(
								    			jObject.getInt("id"), 
								    			Integer.valueOf( helper.getMySQLToDate( jObject.getString("date_in"))) , 
								    			Integer.valueOf( helper.getMySQLToDate( jObject.getString("date_out"))),
								    			jObject.getString("name"), 
								    			jObject.getInt("prod_category_id")
								    			); 
								    	ret = true;
								    	
								        
								        // The builder and the map list grow by one entry per row
								        // and are not read afterwards.
								        ss.append(ll);
								        ss.append("-");
								        
								        mylist.add(map);
								    }

							     } catch (ClientProtocolException e) {
							         	e.printStackTrace();
							         } catch (IOException e) {
								     	e.printStackTrace();
							         }
					         
					         
				     } catch (Throwable t) {
				     }
			     

			   if (ret) helper.getReadableDatabase().setTransactionSuccessful();
			    
		      } finally {
			      helper.getReadableDatabase().endTransaction();
			   }	      
	      } catch (Exception e) {
	              Log.e("tag", e.getMessage());
	      } 

	    return;

	}


	/**
	 * Reloads promotion-to-product links with the same pattern as syncPromotion. This URL carries
	 * only base_id, without the hash-code parameter that the task and promotion requests append.
	 */
	private void syncPromotionProduct( ) {

	      try {
			     helper.getReadableDatabase().beginTransaction();
			     boolean ret = false;	
			     try {
						helper.delDicPromotion_ProductAll();
					      try {
						         HttpParams httpParams = new BasicHttpParams();
						         HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
						         HttpConnectionParams.setSoTimeout(httpParams, 3000);
							     HttpParams p = new BasicHttpParams();
					
							     p.setParameter("user", "1");
							     p.setParameter("format", "json");
							     
							     HttpClient httpclient = new DefaultHttpClient(p);
							     String url = "http://"+getServer()+"/esale/promotion_product.php?base_id="+getCaNum();
							     HttpPost httppost = new HttpPost(url);
							     try {
								             Log.i(getClass().getSimpleName(), "send  task - start");
								             // Add your data
								             List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
								             nameValuePairs.add(new BasicNameValuePair("user", "1"));
										
								             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
								             // Execute HTTP Post Request
								             
								             ResponseHandler<String> responseHandler = new BasicResponseHandler();
								             String responseBody = httpclient.execute(httppost, responseHandler);
								             
							        JSONObject json = new JSONObject(responseBody);
							        JSONArray jArray = json.getJSONArray("posts");
							         
								    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
								    StringBuilder ss = new StringBuilder();
								    String s;
								    String ll = "123";
								    for(int i=0;i<jArray.length();i++){
								    	HashMap<String, String> map = new HashMap<String, String>(); 
								        JSONObject e = jArray.getJSONObject(i);
								        s = e.getString("post");
								        JSONObject jObject = new JSONObject(s);

								        helper.addDicPromotion_Product(
								    			jObject.getInt("id"), 
								    			jObject.getInt("promotion_id"), 
								    			jObject.getInt("cri_id"), 
								    			jObject.getInt("product_id"),
								    			jObject.getInt("min_qty"),
								    			jObject.getInt("only_case")
								    			); 
								    	ret = true;
								    	
								        
								        ss.append(ll);
								        ss.append("-");
								        
								        mylist.add(map);
								    }

							     } catch (ClientProtocolException e) {
							         	e.printStackTrace();
							         } catch (IOException e) {
								     	e.printStackTrace();
							         }
					         
					         
			     } catch (Throwable t) {
			     }
			     

			   if (ret) helper.getReadableDatabase().setTransactionSuccessful();
			    
		      } finally {
			      helper.getReadableDatabase().endTransaction();
			   }	      
	      } catch (Exception e) {
	              Log.e("tag", e.getMessage());
	      } 

	    return;

	}
	

	/**
	 * Reloads promotion criteria with the same pattern. The URL again has base_id only. Summary
	 * and quantity ranges and the discount percent are read as doubles, and the remaining keys as
	 * ints plus one notes string.
	 */
	private void syncPromotionCri() {

	      try {
			     helper.getReadableDatabase().beginTransaction();
			     boolean ret = false;	
			     try {
						helper.delDicPromotion_CriAll();

					      try {
						         HttpParams httpParams = new BasicHttpParams();
						         HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
						         HttpConnectionParams.setSoTimeout(httpParams, 3000);
					
							     HttpParams p = new BasicHttpParams();
					
							     p.setParameter("user", "1");
							     p.setParameter("format", "json");
							     
							     HttpClient httpclient = new DefaultHttpClient(p);
							     String url = "http://"+getServer()+"/esale/promotion_cri.php?base_id="+getCaNum();
							     HttpPost httppost = new HttpPost(url);
							     try {
								             Log.i(getClass().getSimpleName(), "send  task - start");
								             // Add your data
								             List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
								             nameValuePairs.add(new BasicNameValuePair("user", "1"));
										
								             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
								             // Execute HTTP Post Request
								             
								             ResponseHandler<String> responseHandler = new BasicResponseHandler();
								             String responseBody = httpclient.execute(httppost, responseHandler);
								             
							        JSONObject json = new JSONObject(responseBody);
							        JSONArray jArray = json.getJSONArray("posts");
							         
								    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
								    StringBuilder ss = new StringBuilder();
								    String s;
								    String ll = "123";
								    for(int i=0;i<jArray.length();i++){
								    	HashMap<String, String> map = new HashMap<String, String>(); 
								        JSONObject e = jArray.getJSONObject(i);
								        s = e.getString("post");
								        JSONObject jObject = new JSONObject(s);

								        helper.addDicPromotion_Cri(
								    			jObject.getInt("id"), 
								    			jObject.getInt("promotion_id"), 
								    			jObject.getInt("order_num"), 
								    			jObject.getInt("cri_type_id"), 
								    			
								    			jObject.getDouble("summ_from"), 
								    			jObject.getDouble("summ_to"), 
								    			jObject.getDouble("qty_from"), 
								    			jObject.getDouble("qty_to"), 
								    			
								    			jObject.getInt("aks_type_id"), 
								    			jObject.getDouble("skidka_procent"), 
								    			jObject.getInt("skidka_product_id"), 
								    			jObject.getInt("skidka_qty"), 
								    			jObject.getString("skidka_notes")
								    			); 
								    	ret = true;
								    		
								        
								        ss.append(ll);
								        ss.append("-");
								        
								        mylist.add(map);
								    }

							     } catch (ClientProtocolException e) {
							         	e.printStackTrace();
							         } catch (IOException e) {
								     	e.printStackTrace();
							         }
					         
					         
			     } catch (Throwable t) {
			     }
			     

			   if (ret) helper.getReadableDatabase().setTransactionSuccessful();
			    
		      } finally {
			      helper.getReadableDatabase().endTransaction();
			   }	      
	      } catch (Exception e) {
	              Log.e("tag", e.getMessage());
	      } 

	    return;

	}


	/**
	 * Replaces the client-category links in one transaction, with one row per post. It commits
	 * only when at least one row was added, so an empty reply keeps the old links.
	 */
	private void saveToDB_ClientCategory(String s ) {

	    helper.getReadableDatabase().beginTransaction();
	    try {
		    boolean ret = false;
		    
		   helper.delClientCategoryAll();
		   
			JSONObject json = new JSONObject(s);

			JSONArray jArray = json.getJSONArray("posts");
			
			progressMax(progress1_clientcategory,jArray.length());
			
		    for(int i=0;i<jArray.length();i++){
		    	
		        JSONObject e = jArray.getJSONObject(i);
		        
		        JSONObject jObject = new JSONObject(e.getString("post"));
		    	
		    	helper.addClientCategory( 
				    jObject.getInt("client_id"),           
				    jObject.getInt("prod_category_id"),         
				    jObject.getInt("does"),
				    jObject.getInt("must_fefo_check"),        
				    jObject.getString("must_fefo_name")             
		    			);
		    	

		    	progressVal(progress1_clientcategory,i);
		    	
		    	ret = true;
		        
		        
		    }

		    progressVal(progress1_clientcategory,jArray.length());
		    
		   if (ret) helper.getReadableDatabase().setTransactionSuccessful(); 
				    
	      } catch (JSONException e1) {
			sync_error = true;
			e1.printStackTrace();
		} finally {
	    	helper.getReadableDatabase().endTransaction();
	    }

	    return;

	}

	/**
	 * Does not delete anything: it updates stock fields on existing products by product_num. It
	 * commits whenever the whole body parses, even if the array is empty, because an empty update
	 * set changes nothing. The two expiry dates are passed as raw strings.
	 */
	private void saveToDB_ProdOst(String ss ) {

		     try {
			   
			     helper.getReadableDatabase().beginTransaction();
							      
			     JSONObject json = new JSONObject(ss);

					JSONArray jArray = json.getJSONArray("posts");
					progressMax(progress1_ost, jArray.length()  );
					
				    for(int i=0;i<jArray.length();i++){

				    	JSONObject e = jArray.getJSONObject(i);
				    	JSONObject jObject = new JSONObject(e.getString("post"));
						   
				    	helper.updateProductOst(
				    			
				    			jObject.getInt("product_num"),
				    			jObject.getDouble("ost"),
				    			jObject.getInt("plan_qty"),
				    			jObject.getInt("actual_qty"),
				    			jObject.getInt("van_qty"),  
				    			
				    			jObject.getString("exp1_date"),
				    			jObject.getString("exp2_date"), 
				    	
				    			jObject.getInt("avg_qty"),
				    			jObject.getInt("ost1_qty"), 
				    			jObject.getInt("ost2_qty"), 
				    			jObject.getInt("ost3_qty"),
				    	
				    			jObject.getInt("ost4_qty"), 
				    			jObject.getInt("ost5_qty"),
				    			jObject.getInt("ost6_qty"),
				    			jObject.getInt("ost7_qty")
				    			);

				    	progressVal(progress1_ost, i  );
				    			    	
				    }
					
				    progressVal(progress1_ost, jArray.length() );
					
					// Reached only when every post parsed; a JSONException skips it, and all stock
					// updates from this run are rolled back.
					helper.getReadableDatabase().setTransactionSuccessful();
		      } catch (JSONException e1) {
				sync_error = true;
				Log.e("EEr",e1.getMessage());
			e1.printStackTrace();
		} finally {
	    	helper.getReadableDatabase().endTransaction();
	    }		
		    return;
	}

	 
	 
	/**
	 * Updates debt fields on existing clients by number and adds up the overdue total. Each
	 * negative dolg is subtracted, which adds its magnitude. For values -100, 50 and -20.5 the
	 * total is 120.5, saved as the float dolg_summ. A parse error inside the loop skips the
	 * preference write and rolls back the updates.
	 */
	private void saveToDB_DebCred(String ss  ) {

		 	helper.getReadableDatabase().beginTransaction();			   
		     double dolg = 0;
	     
		     
		     try {
			   
			     JSONObject json = new JSONObject(ss);

					JSONArray jArray = json.getJSONArray("posts");
					
					progressMax(progress1_debcred,jArray.length());
					
					
				    for(int i=0;i<jArray.length();i++){
				    
				    	JSONObject e = jArray.getJSONObject(i);
	
				    	JSONObject jObject = new JSONObject(  e.getString("post")  );
				    	
				    	double dolg2 =0.0;
				    	
				    	// dolg2 is optional and defaults to 0.0, matching how the client load
				    	// treats the same field.
				    	if (jObject.has("dolg2"))
				    		dolg2 = jObject.getDouble("dolg2");
				    	
				    	
						progressVal(progress1_debcred,i);
				    	
				    	helper.updateClientDolg(
				    			
				    			jObject.getInt("num"),
				    			jObject.getDouble("dolg"), 
				    			jObject.getDouble("dolg_nal"), 
				    			jObject.getDouble("dolg_bn"), 
				    			jObject.getDouble("inn_summ"), 
				    			
				    			jObject.getString("inn_name"),
				    			
				    			jObject.getInt("chiller_norma"),
				    			jObject.getInt("chiller_qty"),
				    			
				    			dolg2
				    			
				    			);
				    	
				    	if (jObject.getDouble("dolg") < 0)
				    		dolg -= jObject.getDouble("dolg");
				    	
				    }
	        
			     // Written before the transaction is marked successful, but only after the loop
			     // has processed every post without an exception.
			     SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
			     SharedPreferences.Editor editor = shp.edit();
			     editor.putFloat("dolg_summ", (float)dolg);
			     editor.commit();
			     
			    progressVal(progress1_debcred,jArray.length());
	   
		 	helper.getReadableDatabase().setTransactionSuccessful();
	    
	     } catch (JSONException e) {
			sync_error = true;
			e.printStackTrace();
		} finally {
    	helper.getReadableDatabase().endTransaction();
    }
		    return;

	}
	
 
	/**
	 * Makes sure a products folder exists under the external storage root, then downloads one
	 * picture per product. Column 0 of the product cursor serves as both the file stem and the
	 * server name: code 1045 fetches pics/1045.jpg into 1045_1.jpg. It uses its own DBHelper
	 * instance rather than the static one. An empty product list skips the loop.
	 */
	private void syncProductPics( ) {
		  
	      try {

  		    File root = Environment.getExternalStorageDirectory();
          	File dir = new File(root.getAbsolutePath()+"/dallevik_products");

      		if (!dir.exists()) {
      		    dir.mkdirs();
      	    }
      		
		
				      DBHelper dbhelper = new DBHelper(this);
				      Cursor c =  dbhelper.getProductAll("" );
				      c.moveToFirst();
				      // Runs from 0 to getCount()-1 with moveToNext after each row, so every
				      // cursor row is visited once in order.
				      for (int i=0; i<= c.getCount()-1;i++) {
				   
				    	 syncDownloadProductPics( dir+"/"+c.getString(0)+"_1.jpg", c.getString(0) );
				    	 
				         c.moveToNext();
					  }	

	        } catch (Exception e) {
	    	              Log.e("tag", e.getMessage());
	    	     } 

	    return;

	}

	/**
	 * Downloads one picture synchronously, so it must run off the UI thread. It reads the whole
	 * response into memory, then writes it to the given file. An IOException is only logged, which
	 * lets syncProductPics carry on with the next product.
	 */
	private void syncDownloadProductPics(String file_name, String prod_kod ) {
		
		String url = "http://"+getServer()+"/esale/pics/"+prod_kod+".jpg";
      
      try {
          URL downloadUrl = new URL(url);
          File file = new File(file_name);

          
          long startTime = System.currentTimeMillis();
          Log.d("ImageManager", "download begining");
          Log.d("ImageManager", "download url:" + downloadUrl);
          Log.d("ImageManager", "downloaded file name: "+file_name);
          
          /* Open a connection to that URL. */
          URLConnection ucon = downloadUrl.openConnection();

          /*
          * Define InputStreams to read from the URLConnection.
          */
          InputStream is = ucon.getInputStream();
          BufferedInputStream bis = new BufferedInputStream(is);

          /*
          * Read bytes to the Buffer until there is nothing more to read(-1).
          */
          ByteArrayBuffer baf = new ByteArrayBuffer(500000);
          int current = 0;
          while ((current = bis.read()) != -1) {
                  baf.append((byte) current);
          }        
      
          /* Write the downloaded bytes to the file. */
          FileOutputStream fos = new FileOutputStream(file);
          fos.write(baf.toByteArray());
          fos.close();
          // The duration is shown in whole seconds because of integer division; a 1800 ms download
          // logs 1 sec.
          Log.d("ImageManager", "download ready in"
          		+ ((System.currentTimeMillis() - startTime) / 1000)
          		+ " sec");
          
      } catch (IOException e) {
          Log.d("ImageManager", "Error: " + e);
      }
		
	}

	/**
	 * Reads EsaleActivity's static value on every call, so a server change there applies to the
	 * next request without restarting this activity.
	 */
	private String getServer() {
		return EsaleActivity.server_id;
	}

	/**
	 * Also read fresh on every call; the same value is used as base_id, bbase_id or supervisor_id
	 * depending on the request.
	 */
	private String getCaNum() {
		return EsaleActivity.ca_num;
	}

	 
	
	/**
	 * Hands the download to the system DownloadManager, which runs it in the background after
	 * enqueue returns. The two parameters set only the notification title and description and the
	 * saved file name; the source address is fixed.
	 */
	private void downloadFile(String file_name, String prod_name) {
	 
		DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		
		String url = "http://192.168.43.84/1701.jpg";
		 
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle(file_name);
		request.setDescription(prod_name);
		
	 	File root = Environment.getExternalStorageDirectory();
      	File dir = new File(root.getAbsolutePath()+"/esale_products");

  		// getExternalStorageDirectory plus the same folder name is where
  		// setDestinationInExternalPublicDir writes, so this ensures the target folder exists when
  		// the request is enqueued.
  		if (!dir.exists()) {
  		    dir.mkdirs();
  	    }
      	
  		request.setDestinationInExternalPublicDir("esale_products",file_name);
		 
		downloadmanager.enqueue(request);
		 
	}
	

	/**
	 * Simple holder for an icon resource id, a title and a description. As a non-static inner
	 * class, each instance keeps a reference to its enclosing activity.
	 */
	public class MyItem {
		public int icon;
		public String title;
		public String description;
		
		public MyItem(){}
		public MyItem(int icon, String title, String description) {
			this.icon = icon;
			this.title = title;
			this.description = description;
		}
	}
	
	/**
	 * Input stream wrapper that adds the byte counts from each read to a running total. It sends
	 * that total to a Handler in a Message whose data bundle holds it under PROGRESS_UPDATE. The
	 * wrapped stream is not closed by this class, so the caller still owns it.
	 */
	public class ProgressInputStream extends InputStream {
	 
		public static final String PROGRESS_UPDATE = "progress_update";
	 
		private static final int TEN_KILOBYTES = 1024 * 10;
	 
		private InputStream inputStream;
		private Handler handler;
	 
		private long progress;
		private long lastUpdate;
	 
		private boolean closed;
	 
		public ProgressInputStream(InputStream inputStream, Handler handler) {
			this.inputStream = inputStream;
			this.handler = handler;
	 
			progress = 0;
			lastUpdate = 0;
	 
			closed = false;
		}
	 
		@Override
		public int read() throws IOException {
			int count = inputStream.read();
	 
			return incrementCounterAndUpdateDisplay(count);
		}
	 
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int count = inputStream.read(b, off, len);
	 
			return incrementCounterAndUpdateDisplay(count);
		}
	 
		/**
		 * InputStream's own close does nothing. This only marks the wrapper as closed, and a
		 * second call throws IOException.
		 */
		@Override
		public void close() throws IOException {
			super.close();
	 
			if (closed)
				throw new IOException("already closed");
	 
			closed = true;
	 
		}
	 
		/**
		 * Returns the underlying count unchanged, so callers see exactly what the wrapped read
		 * returned.
		 */
		private int incrementCounterAndUpdateDisplay(int count) {
			progress += count;
	 
			lastUpdate = maybeUpdateDisplay(progress, lastUpdate);
	 
			return count;
		}
	 
		/**
		 * Sends on every read and returns the new total, which becomes lastUpdate.
		 */
		private long maybeUpdateDisplay(long progress, long lastUpdate) {
			sendLong(PROGRESS_UPDATE, progress);
	 
			return progress;
		}
	 
		/**
		 * Each message carries one long. For reads of 4096 and then 1024 bytes the handler
		 * receives 4096 and then 5120. Message.obtain takes a message from the system pool instead
		 * of allocating a new one.
		 */
		public void sendLong(String key, long value) {
			Bundle data = new Bundle();
			data.putLong(key, value);
	 
			Message message = Message.obtain();
			message.setData(data);
	 
			handler.sendMessage(message);
		}
	 
	}
	 }
