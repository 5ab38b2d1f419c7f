/*
 * Edits the note for one group of a new check: it shows the client and the note passed in the
 * intent, and writes the edited text back under the given id when the screen finishes.
 */
package com.dallevik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class NewCheckNotesActivity extends Activity {

	EditText text=null;
	TextView client_name=null;
	TextView grp_name=null;
	int id=0;
	DBHelper helper=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (EsaleActivity.shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcheck_notes);
		
		helper = new DBHelper(this);

		text = (EditText) findViewById(R.id.newchecknotes_text);
		client_name = (TextView) findViewById(R.id.newchecknotes_clientname);
		grp_name = (TextView) findViewById(R.id.newchecknotes_grpname);
		// getExtras() must be non-null, so the launching intent has to supply these extras.
		grp_name.setText(getIntent().getExtras().getString("grp_name"));
		client_name.setText(getIntent().getExtras().getString("client_name"));
		text.setText(getIntent().getExtras().getString("notes"));
		id= getIntent().getExtras().getInt("id");
		// Hidden, but its text still builds the title.
		grp_name.setVisibility(View.GONE);
		setTitle("\u041f\u0440\u0438\u043c\u0435\u0447\u0430\u043d\u0438\u0435 \u043a - " + grp_name.getText().toString());
	}	
	
    /**
     * Every close path that calls finish, including the default back key, saves the text first.
     */
    public void finish() {
    	helper.updateNewCheck_GrpNotes(id, text.getText().toString());
		super.finish();
    }    	
	
}
