/*
 * Loads a page into a JavaScript-enabled WebView, joining the server id held statically in
 * EsaleActivity with the "to_web" path from the launching intent.
 */
package com.dallevik;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AktSverkaActivity extends Activity {

	WebView web = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that it applies to the
		// inflated layout.
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.akt_sverka);

		web = (WebView) findViewById(R.id.akt_sverka_web);
		web.getSettings().setJavaScriptEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with a "to_web" path.
		String path= extras.getString("to_web");
				
		web.loadUrl("http://" + getServer() + path);		
	}

	private String getServer() {
		return EsaleActivity.server_id;
	}
	
	@SuppressWarnings("unused")
	private String getCaNum() {
	  return EsaleActivity.ca_num;
	}
	
}
