/*
 * Asks for a password before the main screen opens. The typed text is compared with the stored
 * psw_enter value: a match closes this screen and opens EsaleActivity, and each miss counts toward
 * setting the stored blocked flag.
 */
package com.dallevik;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SplashActivity extends Activity {
	
	EditText psw_text = null;
	String psw1;
	SharedPreferences shp = null;
	/**
	 * Counts failed attempts for this activity instance only. It starts again at 0 when the screen
	 * is recreated, while the blocked flag stays in preferences.
	 */
	int how_many_times = 0;
	
	boolean is_blocked = false;
	

  @Override
	public void onCreate(Bundle savedInstanceState)
	{
    
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        
        shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);        
        psw1 = shp.getString("psw_enter", "");
        is_blocked = shp.getBoolean("blocked", false);
        
        if(psw1 == "") {
        	psw1 = "1";
        }
        
        psw_text = (EditText) findViewById(R.id.psw_text);
        Button b = (Button) findViewById(R.id.psw_button);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	            	
            	// Compares against the preference read at press time, not against the psw1 copy
            	// taken in onCreate.
            	if(shp.getString("psw_enter", "").equals(psw_text.getText().toString())){
            		
            		// Calling finish before startActivity removes this screen from the back stack,
            		// so pressing Back on the main screen does not return here.
            		finish();
					Intent intent = new Intent(SplashActivity.this, EsaleActivity.class);
					startActivity(intent);
            		
            	} else {
            		
            		how_many_times++;
            		Toast.makeText(SplashActivity.this,"Пароль неверно.", Toast.LENGTH_LONG).show();
            		
            		// Block entry after three wrong attempts
            		if(how_many_times>=3){
            			
            			SharedPreferences.Editor editor = shp.edit();		    
            			editor.putBoolean("blocked", true);
                		editor.commit();
            			
            		}
            	}
        
            }});
   	
	}


}
