/*
 * Shows the current position held in static fields of EsaleActivity and lets the user save it
 * under a typed name. A Timer started in onCreate fires every second on its own background thread.
 * refreshData hands Timer_Tick to runOnUiThread, so the TextViews are only changed on the UI
 * thread. The button runs saveGPS, which checks the position and the name, writes them through
 * DBHelper.addOrientirGPS and closes the screen.
 */
package com.dallevik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ClientGPSActivity extends Activity {

	Timer myTimer;

	private ProgressDialog pd;


	MediaPlayer player = new MediaPlayer();

	TextView lat = null;
	TextView lng = null;
	TextView gps_time = null;
	EditText name = null;

	Button btn = null;
	int client_id = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate and setContentView because a theme applied after
    	// the views are inflated would not style them.
    	if (EsaleActivity.shp.getBoolean("black_style", false) == true){
        	this.setTheme(android.R.style.Theme_Black);        		
    	}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_gps);
        lat = (TextView) findViewById(R.id.client_gps_latitude);
        lng = (TextView) findViewById(R.id.client_gps_longitude);
        gps_time = (TextView) findViewById(R.id.client_gps_time);
        name = (EditText) findViewById(R.id.client_grp_name);
        
        btn = (Button) findViewById(R.id.client_gps_button);
	      // client_id keeps its default of 0 when the intent carries no such extra; saveGPS does
	      // not use it.
	      if(getIntent().hasExtra("client_id")){
	    	  client_id = getIntent().getIntExtra("client_id", 0);
	      }        	
        
    	btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            saveGPS();
            }
        });        

    
        this.myTimer = new Timer();
        // A delay of 0 and a period of 1000 ms give an immediate first refresh and then one every
        // second; run() executes on the Timer thread, not the UI thread.
        myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                	ClientGPSActivity.this.refreshData();
                }

        }, 0, 1000);
        
 	    
    }
    
    @Override
    protected void onDestroy() {
    	myTimer.cancel();
    	super.onDestroy();
    }
    
    
	
    /**
     * Runs on the UI thread via refreshData; a null gps_last_time means no fix time is known yet,
     * so placeholder zero time text is shown instead.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            lat.setText(Double.toString(EsaleActivity.latitude));
            lng.setText(Double.toString(EsaleActivity.longitude));
            if(EsaleActivity.gps_last_time!=null){
            	gps_time.setText(EsaleActivity.gps_last_time.toLocaleString());
            }else{
            	gps_time.setText("00:00:00");
            }
            
        }
    };
	
	
    /**
     * Checks run in order: a latitude of zero or below is rejected first, then an empty name; only
     * when both pass is a row written and the activity finished, so after either toast the user
     * stays on the screen.
     */
    private void saveGPS() {

        if(EsaleActivity.latitude<=0){
     	   Toast.makeText(this, "GPS кардинаты не установлено.", Toast.LENGTH_LONG).show(); 	
        }else if(name.getText().toString().length()==0){
     	   Toast.makeText(this, "Введите наименование.", Toast.LENGTH_LONG).show();       	
        }else{
     	   DBHelper helper=new DBHelper(this);
    	   helper.addOrientirGPS(name.getText().toString(), EsaleActivity.latitude, EsaleActivity.longitude);

     	   
     	   Toast.makeText(this, "Добавлено.", Toast.LENGTH_LONG).show();       	
       	

     	   finish();       	
        }
        
		
	}
	

	
	
    /**
     * Posts Timer_Tick from the timer thread to the UI thread's queue.
     */
    private void refreshData() {
        runOnUiThread(Timer_Tick);
    }	
	

	
	
}
