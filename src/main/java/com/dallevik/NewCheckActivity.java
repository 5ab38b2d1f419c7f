/*
 * Runs a per-client check-list screen backed by DBHelper tables. On create it finds or inserts the
 * check document for the client, seeds its group, criterion and product rows from the dictionary
 * tables when they are empty, and builds a horizontal strip of group buttons plus a final result
 * button. Choosing a group reloads the criterion list, the product list and four photo slots for
 * that group. Tapping rows cycles a check state, rescoring and writing group and document totals
 * back to the database. The cursors model, model_grp, model_list and model_product are shared by
 * nearly every method, which relies on their current row, so model_grp must sit on the selected
 * group before the list, photo or score methods run.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class NewCheckActivity extends Activity {

		
	/**
	 * Start of the current editing session; saveNewCheck measures elapsed seconds from here.
	 */
	Date first_time = null;
	/**
	 * Seconds already stored on the document when it was opened; saveNewCheck adds the new
	 * session's seconds to it.
	 */
	int first_took_seconds = 0;
	DBHelper helper = null;	
	/**
	 * Cursor on the single check document; its column 0 is the document key passed to the update
	 * and delete calls.
	 */
	Cursor model = null;
	Cursor model_list = null;
	Cursor model_product = null;
	/**
	 * Cursor over the document's groups; its current row is the selected group that refreshList,
	 * refreshImages, the photo handlers and the score writers all read.
	 */
	Cursor model_grp = null;
	ImageAdapter imadapter = null;
	/**
	 * The pressed button in the strip; its pressed state is cleared before another button takes
	 * over.
	 */
	Button last_button = null;
	/**
	 * Index into buttons of the pressed button; the value model_grp.getCount() means the result
	 * button. It is saved and restored with the instance state.
	 */
	int last_button_id = 0;
	Button[] buttons=null;
	LinearLayout grp_notes_layout = null;
	
	/**
	 * Ids of the shop types, index-aligned with shop_types_list so a position picked in the dialog
	 * maps straight to an id.
	 */
	ArrayList<String> shop_types_list_ids = null;
	ArrayList<String> shop_types_list = null;
	String client_type = "";
	/**
	 * Second type code passed to the product query; refreshList resets it to "1" unless
	 * client_type is one of a fixed set of codes.
	 */
	String client_type_sell = "1";
	
    EditText notes = null;
    EditText notes_grp = null;
    TextView tx_sku = null;
    TextView header1 = null;
    TextView header2 = null;
    TextView label1 = null;
    TextView label2 = null;
    
	/**
	 * Request code that onActivityResult matches to handle camera results.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Product row position picked in grid_product, kept here because checkProduct may run later
	 * from a confirmation dialog callback.
	 */
	static int position = 0;
	private Uri mUri;
	
	int client_id = 0;
	/**
	 * Photo slot (1 to 4) and target path chosen by capturePhoto, kept until onActivityResult
	 * stores them on the current group.
	 */
	int photo_id = 0;
	String photo_file = "";
	String audio_file = "";
	private MediaRecorder mRecorder = null;
	/**
	 * Selects the mode: false shows criteria, true shows products. It decides which cursor
	 * refreshProcentText scores and which panel showList displays.
	 */
	boolean show_product = false;
	ImageView im1 = null;
	ImageView im2 = null;
	ImageView im3 = null;
	ImageView im4 = null;
	TextView im1_text = null;
	TextView im2_text = null;
	TextView im3_text = null;
	TextView im4_text = null;
	CriterionAdapter adapter = null;
	NewCheckProductAdapter newcheck_adapter = null;
	ListView grid = null;
    ListView grid_product = null;
	ListView grid2 = null;
	LinearLayout list1 = null;
	LinearLayout list11 = null;
	LinearLayout list12 = null;
	LinearLayout list2 = null;
	Button toggle_button = null;
	/**
	 * Whether the document counts as edited; finish() recomputes it from the database before
	 * choosing between saving and deleting.
	 */
	boolean is_edited = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView so the inflated views
		// pick it up.
		if (EsaleActivity.shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcheck);
		// Starts the session clock used by saveNewCheck.
		first_time = new Date();
		
	    grid = (ListView) findViewById(R.id.newcheck_grid);
	    grid_product = (ListView) findViewById(R.id.newcheck_grid_product);
	    grid2 = (ListView) findViewById(R.id.newcheck_grid2);
	    notes = (EditText) findViewById(R.id.newcheck_notes);
	    notes_grp = (EditText) findViewById(R.id.newcheck_grp_notes);
	    tx_sku = (TextView) findViewById(R.id.newcheck_sku);
	    header1 = (TextView) findViewById(R.id.newcheck_header1);
	    header2 = (TextView) findViewById(R.id.newcheck_header2);
	    list1 = (LinearLayout) findViewById(R.id.newcheck_list1);
	    list11 = (LinearLayout) findViewById(R.id.newcheck_list11);
	    list12 = (LinearLayout) findViewById(R.id.newcheck_list12);
	    list2 = (LinearLayout) findViewById(R.id.newcheck_list2);
	    toggle_button = (Button) findViewById(R.id.newcheck_toggle_button);
	    label1 = (TextView) findViewById(R.id.newcheck_label1);
	    label2 = (TextView) findViewById(R.id.newcheck_label2);
	    im1 = (ImageView) findViewById(R.id.newcheck_photo1);
	    im2 = (ImageView) findViewById(R.id.newcheck_photo2);
	    im3 = (ImageView) findViewById(R.id.newcheck_photo3);
	    im4 = (ImageView) findViewById(R.id.newcheck_photo4);
	    im1_text = (TextView) findViewById(R.id.newcheck_photo1_text);
	    im2_text = (TextView) findViewById(R.id.newcheck_photo2_text);
	    im3_text = (TextView) findViewById(R.id.newcheck_photo3_text);
	    im4_text = (TextView) findViewById(R.id.newcheck_photo4_text);
	    grp_notes_layout = (LinearLayout) findViewById(R.id.newcheck_grp_notes_layout);
	    
		// Every photo slot starts with the placeholder background; refreshImages later replaces it
		// where thumbnails exist.
		im1.setBackgroundResource(R.drawable.no_photo);
		im2.setBackgroundResource(R.drawable.no_photo);
		im2.setBackgroundResource(R.drawable.no_photo);
		im2.setBackgroundResource(R.drawable.no_photo);

		// The SKU label only shows in product mode, which is off at start.
		if (!show_product) tx_sku.setVisibility(View.GONE);
	    
		// The launching intent must carry a client_id extra.
		client_id = getIntent().getExtras().getInt("client_id");
	    
		helper = new DBHelper(this);

		shop_types_list_ids = new ArrayList<String>();
		shop_types_list = new ArrayList<String>();
		shop_types_list_ids.addAll(helper.getShopTypeListIds());
		shop_types_list.addAll(helper.getShopTypeList());
        
		// The client row supplies the client type when a new document has to be inserted.
		final Cursor cl = helper.getClientById(client_id);
		cl.moveToFirst();
		
	    int _id = 0;
		// An explicit document id in the intent opens that document; otherwise today's document
		// for the client is looked up.
		if (getIntent().getExtras().containsKey("id")) {
			_id = getIntent().getIntExtra("id", 0);
		}
		
		// The lookup keys on client and the date from helper.getDate(), so reopening the screen on
		// the same day resumes the same document rather than creating another.
		if (_id==0) {
			model = helper.getNewCheckByWhere("WHERE client_id="+Integer.toString(client_id)+" AND check_date="+Integer.toString(helper.getDate()));
		} else {
			model = helper.getNewCheckByWhere("WHERE _id="+Integer.toString(_id));
		}
		
		boolean is_new = false;
		is_edited = true;
		
		// No document found: insert one and query again by client and date. is_new triggers the
		// shop-type dialog below.
		if (model.getCount()==0) {
			helper.addNewCheck(client_id, helper.getDate(), helper.getClientType(cl));
			model = helper.getNewCheckByWhere("WHERE client_id="+Integer.toString(client_id)+" AND check_date="+Integer.toString(helper.getDate()));
			is_edited = false;
			is_new=true;
		}
		
		model.moveToFirst();
		// Values read from the stored document: its client type drives the product query, and its
		// stored seconds feed saveNewCheck.
		client_type = helper.getNewCheckClientType(model);
		first_took_seconds = helper.getNewCheckTimeSeconds(model);
		notes.setText(helper.getNewCheckNotes(model).toString());
		
		// Groups are copied from the dictionary only when the document has none, then reloaded. If
		// the dictionary also yields none, the screen closes, and finish() then decides whether to
		// save or delete the document.
		refreshListGrp();
		if (model_grp.getCount()==0) {
			fillListGrp();
			refreshListGrp();
		}
		if (model_grp.getCount()==0) {
			finish();
		} else {	
			// Criterion and product rows are seeded the same way, only when the current group has
			// no criterion rows.
			refreshList();
			if (model_list.getCount()==0) {
				fillList();
				refreshList();
			}
			// Order matters: images and listeners need model_grp positioned, and
			// updateButtonCaptions reloads the lists and images for the current group.
			refreshImages();
			setButtonOnClicks();
			updateButtonCaptions();
			
			grid2.setVisibility(View.VISIBLE);
			showList();
			// Builds the group buttons and marks the first one pressed; this runs before the
			// client-type dialog so the lists already exist when the dialog's OK reloads them.
			createHorizScroll();
			cl.close();
			
			if (is_new) openClientType();
			
			// Title shows the client id and the name looked up from the clients table.
			setTitle("Чек-лист ( "+Integer.toString(client_id)+" - "+helper.getSQLforString("SELECT name FROM clients WHERE _id="+Integer.toString(client_id))+" )");
			
			showChillerNorm();
		}
	}	
	
	/**
	 * Shows the client's chiller norm and installed count (as in the clients list) in a Toast, so
	 * the shop-type dialog stays in front. Nothing is shown when both are 0 or the client is not
	 * found.
	 */
	private void showChillerNorm() {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT CAST(IFNULL(chiller_norma,0) AS INTEGER), CAST(IFNULL(chiller_qty,0) AS INTEGER) FROM clients WHERE _id=?",
				new String[] {Integer.toString(client_id)});
		if (c.moveToFirst() && (c.getInt(0) != 0 || c.getInt(1) != 0))
			Toast.makeText(this, "Чиллеры. Норма: " + Integer.toString(c.getInt(0)) + "  Факт: " + Integer.toString(c.getInt(1)), Toast.LENGTH_LONG).show();
		c.close();
	}
	
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Called after onCreate, so the restored index is applied when onResume presses
    	// buttons[last_button_id].
    	last_button_id = savedInstanceState.getInt("last_button");
    	super.onRestoreInstanceState(savedInstanceState);
    }	

    @Override
    protected void onSaveInstanceState(Bundle outState) {
		// Only the pressed button index survives recreation; the mode, the cursor positions and
		// the pending photo fields do not.
		outState.putInt("last_button", last_button_id);
        super.onSaveInstanceState(outState);
    }
  
    
    /**
     * Single-choice dialog over the shop types, preselecting the first one. OK stores the chosen
     * type id on the document and in client_type, then refreshList reloads the product rows for
     * that type.
     */
    private void openClientType() {
		int checked_item = 0;
		String[] items = new String[shop_types_list.size()];
		for (int i = 0; i < shop_types_list.size(); i++) items[i] = shop_types_list.get(i);
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(items, checked_item, null)
				.setTitle("Выберите тип Т.Т")
				
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The checked position indexes both parallel lists, so the displayed name
						// and the stored id stay aligned.
						int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						helper.updateNewCheckClientType(model.getInt(0), shop_types_list_ids.get(selectedPosition));
						client_type = shop_types_list_ids.get(selectedPosition);
						refreshList();
					}
				}).show();
    }
    
    /**
     * Builds one button per group plus a trailing result button. Each group button's id is its
     * cursor position, which the touch handler later passes to model_grp.moveToPosition.
     */
    private void createHorizScroll() {
        LinearLayout dynamiclayout = (LinearLayout) findViewById(R.id.newcheck_horizscroll);
        dynamiclayout.removeAllViews();
        // One slot more than the group count holds the result button.
        buttons = new Button[model_grp.getCount()+1];
        model_grp.moveToFirst();
        
    	for (int i = 0; i < model_grp.getCount(); i++) {
            buttons[i] = new Button(this);
            buttons[i].setText(" "+helper.getNewCheck_GrpName(model_grp)+" ");
            buttons[i].setId(model_grp.getPosition());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            buttons[i].setLayoutParams(params);
            buttons[i].setMaxLines(1);
            buttons[i].setEllipsize(TruncateAt.END);
            dynamiclayout.addView(buttons[i]);
            // Restores the pressed look on the button matching the remembered index.
            if (i==last_button_id) buttons[i].setPressed(true);
            buttons[i].setOnTouchListener(new OnTouchListener() {
  		          public boolean onTouch(View v, MotionEvent event) {
  		        	boolean ret = false;
  		            // ACTION_DOWN returns true so the view keeps receiving the gesture and its
  		            // ACTION_UP arrives.
  		            if (event.getAction() == MotionEvent.ACTION_DOWN) {ret = true;} else
      		        if (event.getAction() == MotionEvent.ACTION_UP) {
      		        	last_button.setPressed(false);
      		        	
      		        	// Releasing on the group that is already selected toggles between
      		        	// criterion and product mode, relabels the toggle button and rescores;
      		        	// releasing on another group only switches to it.
      		        	if (model_grp.getPosition()==v.getId()) {
      		        		show_product = !show_product;
      		        		if (!show_product) tx_sku.setVisibility(View.GONE); else  tx_sku.setVisibility(View.VISIBLE);
      		        		if (!show_product) toggle_button.setText("ПРОВЕРКА ПО КРИТЕРИЯМ");
      		        		if (show_product) toggle_button.setText("ПРОВЕРКА ПО АССОРТИМЕНТАМ");
      		        		showList();
      		        		refreshProcentText();
      		        	};
      		        	
      		            last_button = (Button)v;
      		            last_button_id = v.getId();
      		            v.setPressed(true);
      		            // Moves the shared group cursor to this button's group before
      		            // updateButtonCaptions reloads the lists and images from it.
      		            model_grp.moveToPosition(v.getId());
                        showList();
      		            updateButtonCaptions();
      		            ret = true;
     		        }
      		        return ret;
  		        }
  		    });		
            
            // The first group is the default selection until the user picks another.
            if (i==0) {
            	last_button = buttons[i];
            	last_button_id = 0;
            }
            
            model_grp.moveToNext();	
    	}
    	
    	// Rewinds the group cursor so the result button's id is taken from the first row and the
    	// screen opens on the first group.
    	model_grp.moveToFirst();
        
        int i = model_grp.getCount();
        buttons[i] = new Button(this);
        buttons[i].setText("Результат");
        buttons[i].setId(model_grp.getPosition());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        buttons[i].setLayoutParams(params);
        buttons[i].setMaxLines(1);
        buttons[i].setEllipsize(TruncateAt.END);
        dynamiclayout.addView(buttons[i]);
        // The result button switches to the summary view and records the index
        // model_grp.getCount(), which onResume uses to keep it pressed.
        buttons[i].setOnTouchListener(new OnTouchListener() {
	          public boolean onTouch(View v, MotionEvent event) {
	        	 boolean  ret = false;
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            	ret = true;
	            } else 
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	                last_button.setPressed(false);
	                showResult();
	                last_button = (Button)v;
	                last_button_id = model_grp.getCount();
	                v.setPressed(true);
                    ret = true;
		         }
	            return ret;
	          }
	      });		        	
        
        last_button.performClick();
        // last_button still refers to the first group button, set in the loop on its first pass,
        // so this marks the first group as selected.
        last_button.setPressed(true);
    }
    
    private void saveNewCheck() {
		// Integer division truncates to whole seconds. Example: stored 120 s and 95,600 ms on
		// screen give 95 + 120 = 215 s written to the document.
		int ss = (int) ((new Date().getTime() - first_time.getTime()) / 1000);
		
		int took_seconds = ss + first_took_seconds;
		helper.updateNewCheck(model.getInt(0), took_seconds);
    }
    
    
    private void createAudioRecorder() {
		// The folder is ca_num followed by the first four and the next two characters of
		// helper.getDate(), so that value needs at least six digits.
		String pp = EsaleActivity.ca_num+"/"+Integer.toString(helper.getDate()).substring(0,4)+"/"+Integer.toString(helper.getDate()).substring(4,6)+"/";
		File fd = new File(Environment.getExternalStorageDirectory(), pp);
		// Creates the folder tree before the recorder opens its output file inside it.
		fd.mkdirs();	
    	File f = new File(Environment.getExternalStorageDirectory(), pp+"check"+Integer.toString(client_id)+"_"+helper.getTimeForPhoto()+".3gp");
		audio_file = f.getAbsoluteFile().toString();
        
		// MediaRecorder needs the audio source before the output format, and the format before the
		// encoder and prepare().
		mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(audio_file);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("ESALE", "prepare() failed");
        }

        mRecorder.start();
    }    
    
    @Override
    protected void onPause() {
        super.onPause();

        // Releases the recorder whenever the screen leaves the foreground so the microphone isn't
        // held.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 2, 3 and 4 are matched in onOptionsItemSelected.
        menu.add(0, 0, 0, "Карточка клиента");
        menu.add(0, 2, 2, "Примечание");
        menu.add(0, 3, 3, "Презентер");
        menu.add(0, 4, 4, "Тип Т.Т.");
        
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId()==0) {
        	Intent i = new Intent(this, ClientEditActivity.class);
        	i.putExtra("client_id", helper.getNewCheckclient_id(model));
        	startActivity(i);
        }
    	// Opens the notes editor for the current group, passing its id, the client name, the group
    	// name and its current notes.
    	if (item.getItemId()==2) {
        	Intent i = new Intent(this, NewCheckNotesActivity.class);
        	i.putExtra("id", helper.getNewCheck_GrpId(model_grp));
        	i.putExtra("client_name", helper.getSQLforString("SELECT name FROM clients WHERE _id="+Integer.toString(helper.getNewCheckclient_id(model))));
        	i.putExtra("grp_name", helper.getNewCheck_GrpName(model_grp));
        	i.putExtra("notes", helper.getNewCheck_GrpNotes(model_grp));
        	startActivity(i);
        	is_edited = true;
        }
    	// Opens the order editor for the client, restricted to the current group's product
    	// category.
    	if (item.getItemId()==3) {
			Intent i = new Intent(this, OrderEditActivity.class);
			i.putExtra("client_id", helper.getNewCheckclient_id(model));
			i.putExtra("prod_category_id", helper.getNewCheck_GrpProdCategoryId(model_grp));
			startActivity(i);
		}
    	if (item.getItemId()==4) {
    		openClientType();
    	}
    	return (super.onOptionsItemSelected(item));
    }
    
	@Override
	public void finish() {
		// is_edited is recomputed from the database first. If any criterion or product row was
		// marked or any photo is stored, the elapsed time is saved; otherwise the document row is
		// deleted, so an untouched visit leaves no record.
		checkIfEdited();
		if (is_edited){
			saveNewCheck();
		} else {
			helper.DelNewCheckById(model.getInt(0));
		}
		super.finish();
	}	
    
    @Override
	protected void onResume() {
    	// Reloads groups at their current position after returning from another screen, such as
    	// the notes editor, and re-presses the remembered button. buttons is filled by
    	// createHorizScroll during onCreate.
    	refreshListGrp();
    	buttons[last_button_id].setPressed(true);
		super.onResume();
	}
    
    private void checkIfEdited() {
    	// Edited means at least one criterion row or product row whose check state is not 2 (a
    	// null state counts as 0), or at least one group with any of its four photo paths set.
    	// Each count comes back as text and is compared with "0".
    	is_edited = false;
    	
    	if (!helper.getSQLforString("SELECT COUNT(*) FROM doc_newcheck_list WHERE IFNULL(check1,0)<>2 AND doc_newcheck_id="+Integer.toString(helper.getNewCheckid(model))).equals("0")) is_edited=true;
    	
    	if (!helper.getSQLforString("SELECT COUNT(*) FROM doc_newcheck_product WHERE IFNULL(check1,0)<>2 AND doc_newcheck_id="+Integer.toString(helper.getNewCheckid(model))).equals("0")) is_edited=true;

    	if (!helper.getSQLforString("SELECT COUNT(*) FROM doc_newcheck_grp WHERE (IFNULL(uri1,'')<>'' OR IFNULL(uri2,'')<>'' OR IFNULL(uri3,'')<>'' OR IFNULL(uri4,'')<>'') AND doc_newcheck_id="+Integer.toString(helper.getNewCheckid(model))).equals("0")) is_edited=true;
    }
    
    private void refreshList() {
        // Example: client_type "KA" lowercases to "ka", which is in the list, so "KA" is used
        // unchanged; an unlisted type such as "X" leaves "1".
        client_type_sell = "1";

    	if (client_type.toLowerCase().equals("ck")) client_type_sell = client_type;
    	if (client_type.toLowerCase().equals("k")) client_type_sell = client_type;
    	if (client_type.toLowerCase().equals("ka")) client_type_sell = client_type;
    	if (client_type.toLowerCase().equals("mm")) client_type_sell = client_type;
    	if (client_type.toLowerCase().equals("ph")) client_type_sell = client_type;
    	if (client_type.toLowerCase().equals("r")) client_type_sell = client_type;
    	if (client_type.toLowerCase().equals("s")) client_type_sell = client_type;
    	if (client_type.toLowerCase().equals("t1")) client_type_sell = client_type;
    	if (client_type.toLowerCase().equals("t2")) client_type_sell = client_type;
    	if (client_type.toLowerCase().equals("w")) client_type_sell = client_type;

    	// Without a group cursor all criterion rows of the document are loaded; otherwise only the
    	// current group's rows.
    	if (model_grp==null) {
			model_list = helper.getNewCheckListById(helper.getNewCheckid(model));
			model_list.moveToFirst();
        } else {
        	// Remembers the criterion cursor position so the same row is selected again after the
        	// reload; -1 means no row to restore.
        	int p=-1;
        	if (model_list!=null) {    	
        		if (model_list.getCount()!=0) p = model_list.getPosition();
        	}
        	
			model_list = helper.getNewCheckListByIdAndGrp(helper.getNewCheckid(model),helper.getNewCheck_GrpDicId(model_grp));
			model_list.moveToFirst();

	    	// The activity now manages the new cursor's lifecycle.
	    	startManagingCursor(model_list);
	        adapter = new CriterionAdapter(model_list);
	        grid.setAdapter(adapter);
	        
    		// Once setButtonOnClicks has attached its watcher, setting this text also writes the
    		// same notes back to the current group.
    		notes_grp.setText(helper.getNewCheck_GrpNotes(model_grp));
			// Scores the freshly loaded rows and writes the group totals before the old position
			// is restored.
			refreshProcentText();
			
            if (p!=-1) model_list.moveToPosition(p);
            
            // Product rows depend on both type codes, so a change of shop type needs this reload.
            model_product = helper.getNewCheckProductByIdAndGrp(helper.getNewCheckid(model),helper.getNewCheck_GrpDicId(model_grp),client_type,client_type_sell);
        	model_product.moveToFirst();
        	
        	startManagingCursor(model_product);
            newcheck_adapter = new NewCheckProductAdapter(model_product);
            // The product list is drawn by ImageAdapter, which reads model_product by position
            // rather than through a CursorAdapter.
            imadapter = new ImageAdapter(this);
            grid_product.setAdapter(imadapter);
        }
    	
		// Each slot caption comes from the first dictionary row of the current group, with null
		// read as empty text.
		im1_text.setText(helper.getSQLforString("SELECT IFNULL(grp_photo1_text,'') FROM dic_newcheck WHERE grp_id="+Integer.toString(helper.getNewCheck_GrpDicId(model_grp))+" LIMIT 1").toString());
		im2_text.setText(helper.getSQLforString("SELECT IFNULL(grp_photo2_text,'') FROM dic_newcheck WHERE grp_id="+Integer.toString(helper.getNewCheck_GrpDicId(model_grp))+" LIMIT 1").toString());
		im3_text.setText(helper.getSQLforString("SELECT IFNULL(grp_photo3_text,'') FROM dic_newcheck WHERE grp_id="+Integer.toString(helper.getNewCheck_GrpDicId(model_grp))+" LIMIT 1").toString());
		im4_text.setText(helper.getSQLforString("SELECT IFNULL(grp_photo4_text,'') FROM dic_newcheck WHERE grp_id="+Integer.toString(helper.getNewCheck_GrpDicId(model_grp))+" LIMIT 1").toString());
    };
    
    /**
     * Counts the rows of the cursor for the current mode: rows not in state 2 add to max, rows in
     * state 1 add to ball, and the percent is ball*100/max in integer math. Example: states
     * 1,1,0,2,2 give max 3, ball 2, "2 / 3 - 66 %". The totals are written to the current group
     * and then refreshResult rebuilds the summary. An empty cursor returns before any write.
     */
    private void refreshProcentText() { 
		if (show_product) {
			model_product.moveToFirst();
			if (model_product.getCount()==0) return;

			int max = 0; int ball = 0; String procent = "";
			for (int i = 0; i < model_product.getCount(); i++) {
				if (helper.getNewCheckProductChecked(model_product)!=2) max++;
				if (helper.getNewCheckProductChecked(model_product)==1) ball++;
				
				model_product.moveToNext();
			}
			
	        // When every row is in state 2, max is 0: the label shows "-- %" and 0 percent is
	        // stored, avoiding division by zero.
	        if (max==0) {
	        	procent = "-- %";
	        } else {
				procent = Integer.toString(ball*100/max)+" %";
	        }
			
			label2.setText("БАЛЛ: "+Integer.toString(ball)+" / "+Integer.toString(max)+"  - "+procent);
			
			int procent_int = 0;
			if (max!=0) procent_int = (ball*100/max);
			// Column 0 of the group cursor is the group row key that receives max, ball and
			// percent.
			helper.updateNewCheck_GrpBall(model_grp.getInt(0), max, ball, procent_int);		
			
			// Rewinds the cursor the loop moved to its end.
			model_product.moveToFirst();
		} else {
	    	model_list.moveToFirst();
	    	if (model_list.getCount()==0) return;
	    	
			int max = 0; int ball = 0; String procent = "";
			for (int i = 0; i < model_list.getCount(); i++) {
				if (helper.getNewCheckListChecked(model_list)!=2) max++;
				if (helper.getNewCheckListChecked(model_list)==1) ball++;
				
				model_list.moveToNext();
			}

	        if (max==0) {
	        	procent = "-- %";
	        } else {
				procent = Integer.toString(ball*100/max)+" %";
	        }
	        
			label2.setText("БАЛЛ: "+Integer.toString(ball)+" / "+Integer.toString(max)+"  - "+procent);
			
			int procent_int = 0;
			if (max!=0) procent_int = (ball*100/max);
			helper.updateNewCheck_GrpBall(model_grp.getInt(0), max, ball, procent_int);		
			
			model_list.moveToFirst();
		}
		// Totals shown on the result screen depend on the group scores just stored, so the summary
		// is rebuilt every time a group is rescored.
		refreshResult();
		
    }
    
    /**
     * Swaps in a fresh group cursor while keeping the current group row. Position 0 and a missing
     * old cursor both fall back to the first row, which is the same row.
     */
    private void refreshListGrp() {
		int pos_id = 0;
		if (model_grp!=null) pos_id = model_grp.getPosition();
	    model_grp = helper.getNewCheck_GrpById(helper.getNewCheckid(model)); 
	    if (pos_id!=0) model_grp.moveToPosition(pos_id); else model_grp.moveToFirst();
    	
    }
    
    /**
     * For each of the four slots the thumbnail path is the stored photo path with ".jpg" replaced
     * by "_mini.jpg". If that file exists it is decoded small and shown with the background
     * cleared; otherwise the camera icon is shown and the image cleared.
     */
    private void refreshImages() {
    	if (helper.getNewCheck_GrpUri1(model_grp) != "") {
    		File f1 = new File(helper.getNewCheck_GrpUri1(model_grp).replace(".jpg", "_mini.jpg"));
    		if (f1.exists()) {
    			im1.setImageBitmap(decodeSampledBitmapFromFile(helper.getNewCheck_GrpUri1(model_grp).replace(".jpg", "_mini.jpg"),50,50));
        		im1.setBackgroundResource(0);
    		} else {
        		im1.setBackgroundResource(R.drawable.camera);
    			im1.setImageBitmap(null);
    		}
    	}
    	if (helper.getNewCheck_GrpUri2(model_grp) != "") {
    		File f1 = new File(helper.getNewCheck_GrpUri2(model_grp).replace(".jpg", "_mini.jpg"));
    		if (f1.exists()) {
    			im2.setImageBitmap(decodeSampledBitmapFromFile(helper.getNewCheck_GrpUri2(model_grp).replace(".jpg", "_mini.jpg"),50,50));
        		im2.setBackgroundResource(0);
    		} else {
        		im2.setBackgroundResource(R.drawable.camera);
    			im2.setImageBitmap(null);
    		}
    	}
    	if (helper.getNewCheck_GrpUri3(model_grp) != "") {
    		File f1 = new File(helper.getNewCheck_GrpUri3(model_grp).replace(".jpg", "_mini.jpg"));
    		if (f1.exists()) {
    			im3.setImageBitmap(decodeSampledBitmapFromFile(helper.getNewCheck_GrpUri3(model_grp).replace(".jpg", "_mini.jpg"),50,50));
        		im3.setBackgroundResource(0);
    		} else {
        		im3.setBackgroundResource(R.drawable.camera);
    			im3.setImageBitmap(null);
    		}
    	}
    	if (helper.getNewCheck_GrpUri4(model_grp) != "") {
    		File f1 = new File(helper.getNewCheck_GrpUri4(model_grp).replace(".jpg", "_mini.jpg"));
    		if (f1.exists()) {
    			im4.setImageBitmap(decodeSampledBitmapFromFile(helper.getNewCheck_GrpUri4(model_grp).replace(".jpg", "_mini.jpg"),50,50));
        		im4.setBackgroundResource(0);
    		} else {
        		im4.setBackgroundResource(R.drawable.camera);
    			im4.setImageBitmap(null);
    		}
    	}
    }
    
    /**
     * Two-pass decode: the first call reads only the image size into options, the sample size is
     * computed from it, and the second call decodes the reduced bitmap, keeping memory use low for
     * large photos.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
    	final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
    }
    
    /**
     * Uses the smaller of the rounded height and width ratios so neither side drops below the
     * request. Example: 2000x1500 against 300x300 gives width ratio round(6.67) = 7 and height
     * ratio 5, so 5. Images already within the request keep 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
        	final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            if (heightRatio < widthRatio) inSampleSize = heightRatio; else inSampleSize = widthRatio;
        }
        
        return inSampleSize;
    }    

    /**
     * Adapter for the product list, backed directly by model_product. Each call to getView moves
     * that shared cursor to the requested row, so it leaves the cursor at whichever row was drawn
     * last.
     */
    private class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context localContext) {
			context = localContext;
		}

		public int getCount() {
			return model_product.getCount();
		}

		/**
		 * Items and ids are just positions; callers move model_product themselves to reach the
		 * row.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			model_product.moveToPosition(position);
			// Both branches fill the same views the same way, except that a new row shows the
			// product name in lower case while a recycled row shows it as stored.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.newchec_row, null);
				TextView name = (TextView)row.findViewById(R.id.newcheck_row_name);
		        TextView price = (TextView)row.findViewById(R.id.newcheck_row_notes);
		        ImageView check1 = (ImageView)row.findViewById(R.id.newcheck_row_check1);
		        ImageView picturesView = (ImageView) row.findViewById(R.id.newcheck_row_image);

		        name.setText(helper.getNewCheckProductName(model_product).toLowerCase());
				int procent=0;
				// Percent by which the recommended price exceeds the price, in integer math.
				// Example: price 80 and recommended 100 give 10000/80 - 100 = 25, shown dark grey;
				// price 100 and recommended 90 give -10, shown red. A zero price leaves 0, also
				// red.
				if (helper.getNewCheckProductPrice(model_product)!=0) procent = ((helper.getNewCheckProductRecPrice(model_product)*100)/helper.getNewCheckProductPrice(model_product))-100;

				if (procent>0) {price.setTextColor(Color.rgb(50, 50, 50));} else {price.setTextColor(Color.RED);};			
		        price.setText("Цена/рек.цена: "+Integer.toString(helper.getNewCheckProductPrice(model_product))+" / "+Integer.toString(helper.getNewCheckProductRecPrice(model_product))+" ("+Integer.toString(procent)+"%)");
		        
		        name.setTextColor(Color.BLACK);
		        if (helper.getNewCheckProductChecked(model_product)==0) name.setTextColor(Color.RED);
		        if (helper.getNewCheckProductChecked(model_product)==1) name.setTextColor(Color.BLUE);
		        if (helper.getNewCheckProductChecked(model_product)==2) name.setTextColor(Color.GRAY);
		        
		        if (helper.getNewCheckProductChecked(model_product)==0) check1.setImageResource(R.drawable.newcheck_bad);
		        if (helper.getNewCheckProductChecked(model_product)==1) check1.setImageResource(R.drawable.newcheck_ok);
		        if (helper.getNewCheckProductChecked(model_product)==2) check1.setImageResource(R.drawable.newcheck_inactive);
		        
		        // Even rows get a light stripe; the tints below replace it.
		        if (model_product.getPosition() % 2 == 0) {
		        	name.setBackgroundColor(0x22444444);
		        	price.setBackgroundColor(0x22444444);
		        } else {
		        	name.setBackgroundColor(Color.TRANSPARENT);
		        	price.setBackgroundColor(Color.TRANSPARENT);		        	
		        }
		        
				// Later checks overwrite earlier ones, so the tint for a nonzero MML value wins
				// over the one for no sell, which wins over the one for no stock.
				if (helper.getNewCheckProductHasOst(model_product)==0) {
					name.setBackgroundColor(0x66FF4444);
					price.setBackgroundColor(0x66FF4444);					
				}	

				if (helper.getNewCheckProductSell(model_product)==0) {
					name.setBackgroundColor(0x99FFFF88);
					price.setBackgroundColor(0x99FFFF88);					
				}	
				if (helper.getNewCheckProductMML(model_product)!=0) {
					name.setBackgroundColor(0x7744FF44);
					price.setBackgroundColor(0x7744FF44);					
				}	
				
		        // Получаем путь к директории
		        File root = Environment.getExternalStorageDirectory();
		        // Product thumbnails live in a shared folder on external storage named by product
		        // id; the folder is created on first use.
		        File dir = new File(root.getAbsolutePath() +"/esale_products_mini");
		        //Если не существует, создаем
		        if (!dir.exists()) {
		            dir.mkdirs();
		        }
		        
		        String filename = dir+"/"+Integer.toString(helper.getNewCheckProductDicId(model_product))+".jpg";       
		        // The bitmap loads off the UI thread and is set on this row's image view when the
		        // task finishes.
		        new AsyncUploadImage2(picturesView).execute(filename);
			} else {
	    	  	row = convertView;
		        TextView name = (TextView)row.findViewById(R.id.newcheck_row_name);
		        TextView price = (TextView)row.findViewById(R.id.newcheck_row_notes);
		        ImageView check1 = (ImageView)row.findViewById(R.id.newcheck_row_check1);
		        ImageView picturesView = (ImageView) row.findViewById(R.id.newcheck_row_image);
		        
		        name.setText(helper.getNewCheckProductName(model_product));
				int procent=0;
				if (helper.getNewCheckProductPrice(model_product)!=0) procent = ((helper.getNewCheckProductRecPrice(model_product)*100)/helper.getNewCheckProductPrice(model_product))-100;

				if (procent>0) {price.setTextColor(Color.rgb(50, 50, 50));} else {price.setTextColor(Color.RED);};			
		        price.setText("Цена/рек.цена: "+Integer.toString(helper.getNewCheckProductPrice(model_product))+" / "+Integer.toString(helper.getNewCheckProductRecPrice(model_product))+" ("+Integer.toString(procent)+"%)");
		        
		        name.setTextColor(Color.BLACK);
		        if (helper.getNewCheckProductChecked(model_product)==0) name.setTextColor(Color.RED);
		        if (helper.getNewCheckProductChecked(model_product)==1) name.setTextColor(Color.BLUE);
		        if (helper.getNewCheckProductChecked(model_product)==2) name.setTextColor(Color.GRAY);
		        
		        if (helper.getNewCheckProductChecked(model_product)==0) check1.setImageResource(R.drawable.newcheck_bad);
		        if (helper.getNewCheckProductChecked(model_product)==1) check1.setImageResource(R.drawable.newcheck_ok);
		        if (helper.getNewCheckProductChecked(model_product)==2) check1.setImageResource(R.drawable.newcheck_inactive);
		        
		        if (model_product.getPosition() % 2 == 0) {
		        	name.setBackgroundColor(0x22444444);
		        	price.setBackgroundColor(0x22444444);
		        } else {
		        	name.setBackgroundColor(Color.TRANSPARENT);
		        	price.setBackgroundColor(Color.TRANSPARENT);		        	
		        }
		        
				if (helper.getNewCheckProductHasOst(model_product)==0) {
					name.setBackgroundColor(0x66FF4444);
					price.setBackgroundColor(0x66FF4444);					
				}	

				if (helper.getNewCheckProductSell(model_product)==0) {
					name.setBackgroundColor(0x99FFFF88);
					price.setBackgroundColor(0x99FFFF88);					
				}	
				if (helper.getNewCheckProductMML(model_product)!=0) {
					name.setBackgroundColor(0x7744FF44);
					price.setBackgroundColor(0x7744FF44);					
				}				
				
		        // Получаем путь к директории
		        File root = Environment.getExternalStorageDirectory();
		        File dir = new File(root.getAbsolutePath() +"/esale_products_mini");
		        //Если не существует, создаем
		        if (!dir.exists()) {
		            dir.mkdirs();
		        }
		        
		        String filename = dir+"/"+Integer.toString(helper.getNewCheckProductDicId(model_product))+".jpg";       
		        new AsyncUploadImage2(picturesView).execute(filename);
			};
        	return row;
		}
	}
    
	/**
	 * Background loader for one product picture. Given a path to "<name>.jpg" it prefers an
	 * existing "<name>_mini.jpg"; failing that it builds the mini file from the full image;
	 * failing both it returns a bundled placeholder.
	 */
	public class AsyncUploadImage2 extends AsyncTask<Object, Object, Object> {
	    
	    private static final String TAG = "AsyncUploadImage ";
	    private InputStream is;
	    private Bitmap bitmap;
	    ImageView iv = null;
	    
	    public AsyncUploadImage2(ImageView mImageView) {
	    	iv = mImageView;
	    }
	    
		@Override
		protected Object doInBackground(Object... params) {
			File f_large = new File((String)params[0]);
			Bitmap bm = null;
			// The mini path keeps the parent folder and swaps the extension for "_mini.jpg";
			// example "/dir/123.jpg" becomes "/dir/123_mini.jpg".
			String filename = ""+f_large.getParent()+File.separator+removeExtention(f_large.getName())+"_mini.jpg";
			
			File f_mini = new File(filename);
			if (f_mini.exists()) {
				bm = decodeSampledBitmapFromFile(filename, 300,300);
			} else {
				if (f_large.exists()) {
		    		Bitmap bm_large = decodeSampledBitmapFromFile((String)params[0], 300,300);
		    		double d =  400/bm_large.getHeight();
		    		float width  = bm_large.getWidth();
		            float height = bm_large.getHeight();
		    		
		    		// Scales to a fixed height of 400 keeping the aspect ratio. Example: a 450x300
		    		// sampled bitmap becomes 600x400.
		    		bm = Bitmap.createScaledBitmap(bm_large,(int) (400.0F * (width/height)), 400,true);
		    		
					try {
						FileOutputStream out = new FileOutputStream(filename);
						// The mini file is written at JPEG quality 70 and decoded back from disk,
						// so the bitmap returned matches the saved file.
						bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
						bm = decodeSampledBitmapFromFile(filename, 400,400);
					} catch (Exception e) {
						e.printStackTrace();
						bm = BitmapFactory.decodeResource(getResources(),R.drawable.no_photo2);
					}
				} else {
					bm = BitmapFactory.decodeResource(getResources(),R.drawable.no_photo2);
		    	}
			}
			return bm;
		}

        /**
         * Strips the last extension from the file name part. Example: "123.jpg" gives "123". A
         * name with no dot, or whose only dot is its first character such as ".nomedia", is
         * returned unchanged, as is a path that is a directory.
         */
        public String removeExtention(String filePath) {
            File f = new File(filePath);
            if (f.isDirectory()) return filePath;

            String name = f.getName();

            final int lastPeriodPos = name.lastIndexOf('.');
            if (lastPeriodPos <= 0) return filePath;
            else
            {
                File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
                return renamed.getPath();
            }
        }	    
	    
	    @Override
	    protected void onPostExecute(Object result) {
	        super.onPostExecute(result);
	        // Any non-null result, placeholder included, is put on the image view; null falls back
	        // to the placeholder again.
	        if (result != null) {
	        	iv.setImageBitmap((Bitmap) result);
	            Log.d("AsyncUploadImage ","image download ok");
	        } else {
	        	Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.no_photo2);
	        	iv.setImageBitmap(bm);
	        	Log.d("AsyncUploadImage ","image download false");
	        }
	    }
	}
    
    /**
     * ArrayAdapter for the result rows, caching each row's three text views in a MyHolder kept in
     * the view tag so recycled rows skip findViewById.
     */
    public class MyAdapter extends ArrayAdapter<MyItem> {
        Context context;
		int layoutResourceId;    
        ArrayList<MyItem> data = null;
        
        public MyAdapter(Context context, int layoutResourceId, ArrayList<MyItem> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            
            this.data = data;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            MyHolder holder = null;
           
            if(row == null) {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                
                holder = new MyHolder();
                holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
                holder.txtValue = (TextView)row.findViewById(R.id.txtValue);
                holder.txtNotes = (TextView)row.findViewById(R.id.txtNotes);
                
                row.setTag(holder);
            } else {
                holder = (MyHolder)row.getTag();
            }
            
            MyItem item = data.get(position);
            holder.txtTitle.setText(item.title);
            holder.txtValue.setText(item.value);
            holder.txtNotes.setText(item.notes);
            
            // Alternate rows get a light stripe; odd rows are cleared, which matters because rows
            // are recycled.
            if (position % 2 == 0) {
            	holder.txtTitle.setBackgroundColor(0x33444444);
            	holder.txtValue .setBackgroundColor(0x33444444);
            	holder.txtNotes.setBackgroundColor(0x33444444);
            } else {
            	holder.txtTitle.setBackgroundColor(Color.TRANSPARENT);
            	holder.txtValue .setBackgroundColor(Color.TRANSPARENT);
            	holder.txtNotes.setBackgroundColor(Color.TRANSPARENT);
            }
            
            return row;
        }
        
    }
    
    static class MyHolder{
        TextView txtTitle;
        TextView txtValue;
        TextView txtNotes;
    }    
    
    public class MyItem {
        public String title;
        public String value;
        public String notes;
        
        public MyItem(){}
        /**
         * The icon argument is accepted but not stored.
         */
        public MyItem(int icon, String title, String value, String notes) {
            this.title = title;
            this.value = value;
            this.notes = notes;
        }
    };
    
    /**
     * Shows the list panel for the current mode: criteria with the group notes field, or products
     * without it. The result panel is hidden.
     */
    private void showList() {
    	
    	grid.setVisibility(View.VISIBLE);
    	list1.setVisibility(View.VISIBLE);
    	
		if (!show_product) {
			list11.setVisibility(View.VISIBLE);
			list12.setVisibility(View.GONE);
    	} else {
    		list11.setVisibility(View.GONE);
			list12.setVisibility(View.VISIBLE);
    	}
		if (show_product) 
			grp_notes_layout.setVisibility(View.GONE);
		else
			grp_notes_layout.setVisibility(View.VISIBLE);
    	grid2.setVisibility(View.GONE);
    	list2.setVisibility(View.GONE);

    	header1.setText("Критерия");
    	header2.setText("Проверка");
    }
    
    /**
     * Swaps to the summary panel and rebuilds its rows.
     */
    private void showResult() {
    	grid.setVisibility(View.GONE);
    	list1.setVisibility(View.GONE);
		list11.setVisibility(View.GONE);
		list12.setVisibility(View.GONE);
    	grid2.setVisibility(View.VISIBLE);
    	list2.setVisibility(View.VISIBLE);

    	header1.setText("Критерия");
    	header2.setText("Макс./получ  балл     %");
    	
    	label1.setText("РЕЗУЛЬТАТ");
    	
    	refreshResult();
    }
    
    /**
     * Builds one summary row per group plus a total row. For each group it scores the criterion
     * rows as refreshProcentText does, collects non-empty group notes as "short name:notes" joined
     * by ",  ", and formats "max/ball|percent". It then stores the totals and the joined notes on
     * the document.
     */
    private void refreshResult() {
		ArrayList<MyItem> items = new ArrayList<MyItem>();
    	
    	int itog_max = 0;
    	int itog_ball = 0;
    	int itog_procent = 0;
    	int itog_count = 0;
    	int pos_id = 0;
		// The loop walks the group cursor, so its position is saved here and restored on a new
		// cursor at the end.
		if (model_grp!=null) pos_id = model_grp.getPosition();
		String notes_str = "";
		String notes_sep = "";
	    
	    // Requery so group notes written since the cursor was opened are visible to this pass.
	    model_grp.requery();    	
    	model_grp.moveToFirst();
		for (int j=0; j<model_grp.getCount(); j++) { 
			
			String procent="";
			
        	// Fresh per-group cursors are opened here and closed at the end of each pass, leaving
        	// the shared list cursors untouched.
        	Cursor c = helper.getNewCheckListByIdAndGrp(helper.getNewCheckid(model),helper.getNewCheck_GrpDicId(model_grp));
        	c.moveToFirst();
		
			int max = 0; int ball = 0;
			for (int i = 0; i < c.getCount(); i++) {
				if (helper.getNewCheckListChecked(c)!=2) max++;
				if (helper.getNewCheckListChecked(c)==1) ball++;

				c.moveToNext();
			}
			
			itog_ball+=ball;
			itog_max+=max;

			if (!helper.getNewCheck_GrpNotes(model_grp).toString().equals("")) {
				notes_str = notes_str + notes_sep + helper.getNewCheck_GrpShortName(model_grp) + ":" + helper.getNewCheck_GrpNotes(model_grp).toString();
				notes_sep = ",  ";
			}
			
        	Cursor c1 = helper.getNewCheckProductByIdAndGrp(helper.getNewCheckid(model),helper.getNewCheck_GrpDicId(model_grp),client_type,client_type_sell);
        	c1.moveToFirst();
		
			int max1 = 0; int ball1 = 0;
			for (int i = 0; i < c1.getCount(); i++) {
				if (helper.getNewCheckProductChecked(c1)!=2) max1++;
				if (helper.getNewCheckProductChecked(c1)==1) ball1++;
				
				c1.moveToNext();
			}
			
			// The percent text depends on which of the group's counters are nonzero; a group with
			// nothing to score shows "-%" and is left out of itog_count.
			if ((max1==0)&(max==0)) {
				procent = "-%";
			} else {
				if ((max1!=0)&(max!=0)) {
					procent = Integer.toString((ball*100/max+ball1*100/max1)/2)+"%";
					itog_count+=1;
					itog_procent+=(ball*100/max+ball1*100/max1)/2;
				} else {
					if (max!=0) {
						procent = Integer.toString(ball*100/max)+"%";
						itog_count+=1;
						itog_procent+=ball*100/max;
					} else {
						procent = Integer.toString(ball1*100/max1)+"%";
						itog_count+=1;
						itog_procent+=ball1*100/max1;
					}
				}
			}
			
			itog_ball+=ball1;
			itog_max+=max1;
        	
        	String text = Integer.toString(max+max1)+"/"+Integer.toString(ball+ball1)+"|"+procent;
        	MyItem m = new MyItem(R.drawable.report48,helper.getNewCheck_GrpName(model_grp),text,helper.getNewCheck_GrpNotes(model_grp).toString());
        	items.add(m);
			
        	c.close();
        	c1.close();
        	
        	model_grp.moveToNext();	
		}
		
		// The overall percent is the plain average of the per-group percents that were scored.
		// Example: groups at 50 % and 100 % and one at "-%" give 150/2 = 75 %.
		String procent="";
		if (itog_count==0) {
			procent = "-%";
		} else {
			procent = Integer.toString(itog_procent/itog_count)+"%";
		}		
    	String text = Integer.toString(itog_max)+"/"+Integer.toString(itog_ball)+"|"+procent;
    	MyItem m = new MyItem(R.drawable.report48,"ИТОГО  и сред.%: ",text,"");
    	items.add(m);
    	
		int procent_int = 0;
		if (itog_count!=0) procent_int = (itog_procent/itog_count);
		// Document totals and the joined notes are written on every rebuild.
		helper.updateNewCheckBall(model.getInt(0), itog_max, itog_ball, procent_int);		
		helper.updateNewCheckNotes(model.getInt(0), notes_str);
		// Setting the notes field fires its watcher, which writes the same text to the document
		// again.
		notes.setText(notes_str);
		
    	MyAdapter adapter2 = new MyAdapter(this, R.layout.newcheck_result_row, items);
    	grid2.setAdapter(adapter2);
    	
	    // Replaces the group cursor the loop moved and returns to the saved group row.
	    model_grp = helper.getNewCheck_GrpById(helper.getNewCheckid(model)); 
    	model_grp.moveToPosition(pos_id);
    }
    
    private void setButtonOnClicks() {
    	// A criterion tap cycles its state 0 to 2, 1 to 0 and 2 to 1, then rescores and rebuilds
    	// the summary.
    	grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		        model_list.moveToPosition(position);
		        
		        int cur_status_id = helper.getNewCheckListChecked(model_list);
		        
		        int next_status_id = 0;
		        if (cur_status_id==0) {
		        	helper.updateNewCheckCheck(helper.getNewCheckListId(model_list),2);
		        	next_status_id = 2;
		        	is_edited=true;
		        	}
		        if (cur_status_id==1) {
		        	helper.updateNewCheckCheck(helper.getNewCheckListId(model_list),0);
		        	next_status_id = 0;
		        	is_edited=true;
		        	}
		        if (cur_status_id==2) {
		        	helper.updateNewCheckCheck(helper.getNewCheckListId(model_list),1);
		        	next_status_id = 1;
		        	is_edited=true;
		        	}
		        
		        // For a criterion named "Ассортимент" or "SKU" the new state is also copied to
		        // every product row of the current group, keeping both lists in step.
		        if (helper.getNewCheckListName(model_list).equals("Ассортимент") || helper.getNewCheckListName(model_list).equals("SKU")) {
		        	model_product.moveToFirst();
		            for (int i1 = 0; i1<model_product.getCount(); i1++) {
		            	helper.updateNewCheck_ProductCheck1(helper.getNewCheck_ProductId(model_product), next_status_id);
		            	model_product.moveToNext();
		            }
		            model_product.moveToFirst();
		        }
		        // Requery so the list redraws with the stored state.
		        model_list.requery();
				refreshProcentText();

			}
		});

    	grid_product.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convertView, int pos, long id) {
		        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                switch (which){
		                case DialogInterface.BUTTON_POSITIVE:
		                    checkProduct();
		                    break;
		                }
		            }
		        };	    		
		    		
		        // Kept in the shared field because the dialog's callback runs checkProduct after
		        // this handler returns.
		        position = pos;
			    model_product.moveToPosition(position);
			    
			    // A product with no stock flag that is still in state 2 asks for confirmation
			    // before being marked; any other product toggles at once.
			    if ((helper.getNewCheckProductHasOst(model_product)==0) && (helper.getNewCheckProductChecked(model_product)==2)) {
			        AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
			        builder.setMessage("Отметить?").setPositiveButton("Да", dialogClickListener)
			            .setNegativeButton("Нет", dialogClickListener).show();
			    } else  {
			    	checkProduct();
			    }
			}
		});
    	
    	grid_product.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				
		    	// last_order_days and last_invoice_days keep the raw day counts for the message, while i is clamped to 1..7
		    	// to choose one of the columns ost1_qty to ost7_qty. Example: 10 gives 7, 0 gives
		    	// 1.
		    	int i = Integer.valueOf(helper.getSQLforString("SELECT IFNULL(last_order_day_count,0) FROM clients WHERE _id="+Integer.toString(client_id)));int last_order_days=i;
		    	int last_invoice_days = Integer.valueOf(helper.getSQLforString("SELECT IFNULL(last_invoice_day_count,0) FROM clients WHERE _id="+Integer.toString(client_id)));
		    	if (i<=0) i=1;
		    	if (i>7) i=7;
		    	model_product.moveToPosition(pos);
				String s = helper.getSQLforString("SELECT IFNULL(ost"+Integer.toString(i)+"_qty, 0) FROM products WHERE _id="+Integer.toString(helper.getNewCheckProductDicId(model_product)));
				String s1 = helper.getSQLforString("SELECT IFNULL(avg_qty, 0) FROM products WHERE _id="+Integer.toString(helper.getNewCheckProductDicId(model_product)));
				
				int ost = Integer.valueOf(s);
				int avg = Integer.valueOf(s1);
				
				// The stock figure is replaced by a text label when it reaches the average, and
				// the value 99999999 is shown as "VIP".
				if (ost>=avg) s = "Есть.";
				if (ost==99999999) s = "VIP";
				
				String stock_days = "-";
				// Days of stock is ost/avg in integer math, capped at 15, or "-" when the average
				// is 0. Example: 40 over 6 gives 6.
				if (avg!=0) {
					if (ost/avg>15) 
						stock_days = "15";
					else
						stock_days = Integer.toString(ost/avg);
				}		
							
				AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
				builder.setMessage("Последний визит:\n"+Integer.toString(last_order_days)+" дней назад.\n\nПоследняя доставка:\n"+Integer.toString(last_invoice_days)+" дней назад.\n\nОст.скл. " + Integer.toString(i) + " дней назад: "+s+"\n\n\u0417\u0430\u043f\u0430\u0441 \u0441\u043a\u043b\u0430\u0434\u0430: "+stock_days+" дней.\n"+getExpDate(helper.getNewCheckProductDicId(model_product)))
				.setPositiveButton("OK", null).show();				
				
				// Returns true, so the long press is consumed and the row is not also clicked.
				return true;
			}
		});
    	
    	// An empty slot starts the camera; a filled slot opens its "_mini" image in a viewer (the
    	// full photo is deleted once the thumbnail is written).
    	im1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (helper.getNewCheck_GrpUri1(model_grp).equals("")) {
					 capturePhoto(1, helper.getNewCheck_GrpShortName(model_grp));
				} else {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(helper.getNewCheck_GrpUri1(model_grp).replace(".jpg", "_mini.jpg"))),"image/png");
					startActivity(intent);
				}
			}
		});
    	
    	// Long press on a filled slot asks for confirmation, deletes the slot's "_mini" file and,
    	// only if the delete succeeds, clears the slot's path and reloads the groups and images.
    	im1.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (!helper.getNewCheck_GrpUri1(model_grp).equals("")){
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								File f = new File(helper.getNewCheck_GrpUri1(model_grp).replace(".jpg", "_mini.jpg"));
								if (f.delete()) {
									helper.updateNewCheck_GrpPhoto1(helper.getNewCheck_GrpId(model_grp), "","", 0);
									AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
									builder.setMessage("Фото удалено.").setPositiveButton("OK", null).show();
									refreshListGrp();
									refreshImages();
								}
								break;
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
					builder.setMessage("Удалить фото-отчета?").setPositiveButton("Да", dialogClickListener)
					.setNegativeButton("Нет", dialogClickListener).show();
				}
				return false;
			}
		});
    	
    	im2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (helper.getNewCheck_GrpUri2(model_grp).equals("")) {
					 capturePhoto(2, helper.getNewCheck_GrpShortName(model_grp));
				} else {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(helper.getNewCheck_GrpUri2(model_grp).replace(".jpg", "_mini.jpg"))),"image/png");
					startActivity(intent);
				}
			}
		});
    	
    	im2.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (!helper.getNewCheck_GrpUri2(model_grp).equals("")){
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								File f = new File(helper.getNewCheck_GrpUri2(model_grp).replace(".jpg", "_mini.jpg"));
								if (f.delete()) {
									helper.updateNewCheck_GrpPhoto2(helper.getNewCheck_GrpId(model_grp), "","", 0);
									AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
									builder.setMessage("Фото удалено.").setPositiveButton("OK", null).show();
									refreshListGrp();
									refreshImages();
								}
								break;
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
					builder.setMessage("Удалить фото-отчета?").setPositiveButton("Да", dialogClickListener)
					.setNegativeButton("Нет", dialogClickListener).show();
				}
				return false;
			}
		});	
    	
    	im3.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (helper.getNewCheck_GrpUri3(model_grp).equals("")) {
					 capturePhoto(3, helper.getNewCheck_GrpShortName(model_grp));
				} else {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(helper.getNewCheck_GrpUri3(model_grp).replace(".jpg", "_mini.jpg"))),"image/png");
					startActivity(intent);
				}
			}
		});
    	
    	im3.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (!helper.getNewCheck_GrpUri3(model_grp).equals("")){
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								File f = new File(helper.getNewCheck_GrpUri3(model_grp).replace(".jpg", "_mini.jpg"));
								if (f.delete()) {
									helper.updateNewCheck_GrpPhoto3(helper.getNewCheck_GrpId(model_grp), "","", 0);
									AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
									builder.setMessage("Фото удалено.").setPositiveButton("OK", null).show();
									refreshListGrp();
									refreshImages();
								}
								break;
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
					builder.setMessage("Удалить фото-отчета?").setPositiveButton("Да", dialogClickListener)
					.setNegativeButton("Нет", dialogClickListener).show();
				}
				return false;
			}
		});	
    	
    	im4.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (helper.getNewCheck_GrpUri4(model_grp).equals("")) {
					 capturePhoto(4, helper.getNewCheck_GrpShortName(model_grp));
				} else {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(helper.getNewCheck_GrpUri4(model_grp).replace(".jpg", "_mini.jpg"))),"image/png");
					startActivity(intent);
				}
			}
		});
    	
    	im4.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (!helper.getNewCheck_GrpUri4(model_grp).equals("")){
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								File f = new File(helper.getNewCheck_GrpUri4(model_grp).replace(".jpg", "_mini.jpg"));
								if (f.delete()) {
									helper.updateNewCheck_GrpPhoto4(helper.getNewCheck_GrpId(model_grp), "","", 0);
									AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
									builder.setMessage("Фото удалено.").setPositiveButton("OK", null).show();
									refreshListGrp();
									refreshImages();
								}
								break;
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(NewCheckActivity.this);
					builder.setMessage("Удалить фото-отчета?").setPositiveButton("Да", dialogClickListener)
					.setNegativeButton("Нет", dialogClickListener).show();
				}
				return false;
			}
		});	
    	
    	// Every change to the document notes is written straight to the database, including
    	// changes made by setText in refreshResult.
    	notes.addTextChangedListener(new TextWatcher(){
			   public void afterTextChanged(Editable s)
			   {
				helper.updateNewCheckNotes(helper.getNewCheckid(model), s.toString());   
			   }
			   
			   public void beforeTextChanged(CharSequence s, int start,
			          int count, int after)
			   {

			   } 

			   public void onTextChanged(CharSequence s, int start,
			          int before, int count)
			   { 

			   }
			});
    	
    	// Notes typed here go to the group under model_grp at the time of the change, so switching
    	// groups must reposition model_grp before this field's text is reset.
    	notes_grp.addTextChangedListener(new TextWatcher(){
			   public void afterTextChanged(Editable s)
			   {
				helper.updateNewCheck_GrpNotes(helper.getNewCheck_GrpId(model_grp), s.toString());   
			   }
			   
			   public void beforeTextChanged(CharSequence s, int start,
			          int count, int after)
			   {

			   } 

			   public void onTextChanged(CharSequence s, int start,
			          int before, int count)
			   { 

			   }
			});    	
    	
    	// Switches mode and panel but, unlike re-tapping the selected group, doesn't rescore or
    	// toggle the SKU label.
    	toggle_button.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
	    		show_product = !show_product;
	        	if (!show_product) toggle_button.setText("ПРОВЕРКА ПО КРИТЕРИЯМ");
	        	if (show_product) toggle_button.setText("ПРОВЕРКА ПО АССОРТИМЕНТАМ");
				showList();
			}
		});    	
    }
    
    /**
     * Formats the two dates stored on the product. A parse failure is logged and leaves the
     * unparsed date, and any date after it, as empty text.
     */
    private String getExpDate(int prod_id) {
    	String s1 ="";
    	String s2 ="";
		try {
			s1 = helper.getDateToString(helper.getMySQLToDate(helper.getSQLforString("SELECT exp1_date FROM products WHERE _id="+Integer.toString(prod_id))));
			s2 = helper.getDateToString(helper.getMySQLToDate(helper.getSQLforString("SELECT exp2_date FROM products WHERE _id="+Integer.toString(prod_id))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return "\nСроки: "+"\n"+s1+"\n"+s2;
    }
    
	/**
	 * Starts the camera with an output file under ca_num and three folders cut from
	 * helper.getDate() (first four, next two, next two characters), so that value needs at least
	 * eight digits. The slot and path are stored in fields because the camera result does not
	 * return them.
	 */
	private void capturePhoto(int id, String short_name) {
		String state = Environment.getExternalStorageState();
		
	    if (!Environment.MEDIA_MOUNTED.equals(state)) {
	        Toast.makeText(this, "Вставьте SDCard (флешку).", Toast.LENGTH_LONG).show();
	    } else {
	    	Intent i = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
			String pp = EsaleActivity.ca_num+"/"+Integer.toString(helper.getDate()).substring(0,4)+"/"+Integer.toString(helper.getDate()).substring(4,6)+"/"+Integer.toString(helper.getDate()).substring(6,8)+"/";
			File fd = new File(Environment.getExternalStorageDirectory(), pp);
			fd.mkdirs();	
				
			File f = null;	
			try {
				String cl_name = helper.getNewCheckClientName(model).toString();
				// Short client names are padded with underscores so the 20-character cut below
				// always has enough characters. Example: "ABC" becomes "ABC" plus underscores, and
				// spaces turn into underscores before the cut.
				if (cl_name.length()<20) cl_name = cl_name + "____________________________";
				
				// With is_tsm the name is built from the group short name, client name, check date
				// and slot number, so a retake overwrites the same file; otherwise a time-stamped
				// name keeps each shot distinct.
				if (EsaleActivity.is_tsm) {
					f = new File(Environment.getExternalStorageDirectory(), pp+short_name+cl_name.toString().replace(" ", "_").substring(0,20)+"-"+helper.getNewCheckDate(model)+"-"+Integer.toString(id)+".jpg");
				} else {
					f = new File(Environment.getExternalStorageDirectory(), pp+short_name+"check"+Integer.toString(client_id)+"_"+helper.getTimeForPhoto()+".jpg");
				}
				
			} catch (Exception e) {
				Log.e("ESALE",e.getClass().toString() + "-" + e.getMessage());
			}
			String ff = f.getAbsoluteFile().toString();
			// EXTRA_OUTPUT tells the camera app to write the full image to this file.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile( f ));
			
			photo_id = id;
	    	photo_file = ff;
			
			mUri = Uri.fromFile(f);
			startActivityForResult( i, TAKE_PICTURE );		
	    }
	}	
	
	/**
	 * Cycles the selected product's state (0 to 2, 1 to 0, 2 to 1), derives a combined state for
	 * the assortment criteria from all products of the group, writes it to the criteria named
	 * "Ассортимент" or "SKU", and rescores.
	 */
	private void checkProduct() {
	    model_product.moveToPosition(position);
	    int cur_status_id = helper.getNewCheckProductChecked(model_product);
	    
	    int next_status_id = 0;
	    if (cur_status_id==0) {
	    	helper.updateNewCheck_ProductCheck1(helper.getNewCheckProductId(model_product), 2);
	    	next_status_id = 2;
	    	is_edited=true;
	    }
	    if (cur_status_id==1) {
	    	helper.updateNewCheck_ProductCheck1(helper.getNewCheckProductId(model_product), 0);
	    	next_status_id = 0;
	    	is_edited=true;
	    }
	    if (cur_status_id==2) {
	    	helper.updateNewCheck_ProductCheck1(helper.getNewCheckProductId(model_product), 1);
	    	next_status_id = 1;
	    	is_edited=true;
	    }
	    
	    // The counts use the new state for the tapped row and the stored state for every other
	    // row, since the cursor still holds the old value until requery.
	    int pos1 = model_product.getPosition();
	    int count0 = 0; int count1 = 0; int count2 = 0;
	    if (next_status_id==0) count0++;
	    if (next_status_id==1) count1++;
	    if (next_status_id==2) count2++;
	    
	    int old_id = helper.getNewCheckProductId(model_product);
	    model_product.moveToFirst();
	    for (int i1 = 0; i1<model_product.getCount(); i1++) {
	    	if (old_id!=helper.getNewCheckProductId(model_product)) {
		    	if (helper.getNewCheckProductChecked(model_product)==0) count0++;
		    	if (helper.getNewCheckProductChecked(model_product)==1) count1++;
		    	if (helper.getNewCheckProductChecked(model_product)==2) count2++;
	    	}
	    	model_product.moveToNext();
	    }
	    model_product.moveToPosition(pos1);
	    
	    // Any product in state 0 makes the combined state 0; otherwise any in state 1 makes it 1;
	    // otherwise 2. Example: 1,2,1 gives 1, and 1,0,2 gives 0.
	    if (count0==0) {next_status_id = (count1==0)? 2:1;} else {next_status_id=0;};
	    
	    model_list.moveToFirst();
        for (int i1 = 0; i1<model_list.getCount(); i1++) {
        	if (helper.getNewCheckListName(model_list).equals("Ассортимент") || helper.getNewCheckListName(model_list).equals("SKU")) helper.updateNewCheckCheck(helper.getNewCheckListId(model_list),next_status_id);
        	model_list.moveToNext();
        }  
        model_list.moveToPosition(pos1);
        
	    // Requery and notify so ImageAdapter redraws from the updated rows.
	    model_product.requery();
		refreshProcentText();
		imadapter.notifyDataSetChanged();
	}
    
    /**
     * Reloads everything that depends on the selected group: both lists, the scores, the photo
     * captions and the thumbnails.
     */
    private void updateButtonCaptions() {
    	refreshList();
    	refreshImages();
    }	
    
    /**
     * i picks which ostN_qty column decides the stock flag, clamped to 1..7 as in the long-press
     * dialog. Example: a last order 3 days ago uses ost3_qty.
     */
    private void fillList() {
    	int i = Integer.valueOf(helper.getSQLforString("SELECT last_order_day_count FROM clients WHERE _id="+Integer.toString(client_id)));
    	if (i<=0) i=1;
    	if (i>7) i=7;
    	
    	// One criterion row per dictionary entry, in dictionary order, starting from that entry's
    	// default state.
    	helper.getReadableDatabase().execSQL("INSERT INTO doc_newcheck_list (doc_newcheck_id, newcheck_id, newcheck_grp_id, check1) SELECT "+Integer.toString(helper.getNewCheckid(model))+", _id, grp_id, def_value FROM dic_newcheck ORDER BY order_num");
    	
    	// Product rows start in state 2. With is_tsm the stock flag is 1 when the product's ost is
    	// positive; otherwise it is 1 when avg_qty is at most the chosen ostN_qty. A product
    	// missing from products gets 0.
    	if (EsaleActivity.is_tsm) {
        	helper.getReadableDatabase().execSQL("INSERT INTO doc_newcheck_product (doc_newcheck_id, grp_id, product_id, check1, has_ost) SELECT "+Integer.toString(helper.getNewCheckid(model))+", grp_id, product_id, 2, IFNULL((SELECT CASE WHEN ost>0 THEN 1 ELSE 0 END FROM products WHERE _id=product_id), 0) FROM dic_newcheck_product ORDER BY order_num");
    	} else {
        	helper.getReadableDatabase().execSQL("INSERT INTO doc_newcheck_product (doc_newcheck_id, grp_id, product_id, check1, has_ost) SELECT "+Integer.toString(helper.getNewCheckid(model))+", grp_id, product_id, 2, IFNULL((SELECT CASE WHEN avg_qty<=ost"+Integer.toString(i)+"_qty THEN 1 ELSE 0 END FROM products WHERE _id=product_id), 0) FROM dic_newcheck_product ORDER BY order_num");
    	}
    }
    
    private void fillListGrp() {
        // One group row per distinct dictionary group, carrying its product category, in group
        // order.
        helper.getReadableDatabase().execSQL("INSERT INTO doc_newcheck_grp (newcheck_grp_id, doc_newcheck_id, prod_category_id) SELECT DISTINCT(grp_id), "+Integer.toString(helper.getNewCheckid(model))+", prod_category_id FROM dic_newcheck ORDER BY grp_order_num");
    }
    
	/**
	 * Only a successful camera result is handled: the path kept by capturePhoto goes into the
	 * chosen slot of the group under model_grp, a thumbnail is built in the background, and the
	 * slot images are reloaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				if (resultCode == Activity.RESULT_OK) {
					if (photo_id==1) {
					  	helper.updateNewCheck_GrpPhoto1(helper.getNewCheck_GrpId(model_grp), photo_file, "", 0);
					  	// A null view means the task only writes the "_mini.jpg" file and shows
					  	// nothing.
					  	new AsyncUploadImage(null).execute(photo_file);
					  	is_edited=true;
					}
					if (photo_id==2) {
					  	helper.updateNewCheck_GrpPhoto2(helper.getNewCheck_GrpId(model_grp), photo_file, "", 0);
					  	new AsyncUploadImage(null).execute(photo_file);
					  	is_edited=true;
					}
					if (photo_id==3) {
					  	helper.updateNewCheck_GrpPhoto3(helper.getNewCheck_GrpId(model_grp), photo_file, "", 0);
					  	new AsyncUploadImage(null).execute(photo_file);
					  	is_edited=true;
					}
					if (photo_id==4) {
					  	helper.updateNewCheck_GrpPhoto4(helper.getNewCheck_GrpId(model_grp), photo_file, "", 0);
					  	new AsyncUploadImage(null).execute(photo_file);
					  	is_edited=true;
					}
					
					// Reloads the group cursor so the new photo path is visible to refreshImages.
					refreshListGrp();
			    	refreshImages();
				}
		}
	}	
	
	/**
	 * Same thumbnail builder as AsyncUploadImage2, but after the mini file is written it deletes
	 * the full-size photo, leaving only the "_mini.jpg" that refreshImages derives from the stored
	 * path.
	 */
	public class AsyncUploadImage extends AsyncTask<Object, Object, Object> {
	    
	    private static final String TAG = "AsyncUploadImage ";
	    private InputStream is;
	    private Bitmap bitmap;
	    ImageView iv = null;
	    
	    public AsyncUploadImage(ImageView mImageView) {
	    	iv = mImageView;
	    }
	    
		@Override
		protected Object doInBackground(Object... params) {
			File f_large = new File((String)params[0]);
			Bitmap bm = null;
			String filename = ""+f_large.getParent()+File.separator+removeExtention(f_large.getName())+"_mini.jpg";
				if (new File(filename).exists()) {
					bm = decodeSampledBitmapFromFile(filename, 300, 300);
				} else {
					if (f_large.exists()) {
			    		Bitmap bm_large = decodeSampledBitmapFromFile((String)params[0], 300, 300);
			    		// Scaling to a fixed height of 400 keeps the aspect ratio; example: a
			    		// 300x400 sampled bitmap stays 300x400.
			    		double d =  400/bm_large.getHeight();
			    		float width  = bm_large.getWidth();
			            float height = bm_large.getHeight();
			    		
			    		bm = Bitmap.createScaledBitmap(bm_large,(int) (400.0F * (width/height)), 400,true);
			    		
						try {
							FileOutputStream out = new FileOutputStream(filename);
							bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
							bm = decodeSampledBitmapFromFile(filename, 400, 400);
							f_large.delete();
						} catch (Exception e) {
							e.printStackTrace();
							bm = BitmapFactory.decodeResource(getResources(),R.drawable.no_photo2);
						}	    		
					} else {
			    		bm = BitmapFactory.decodeResource(getResources(),R.drawable.no_photo2);
			    	}
				}
		    	return bm;
			}

        public String removeExtention(String filePath) {
            File f = new File(filePath);
            if (f.isDirectory()) return filePath;

            String name = f.getName();

            final int lastPeriodPos = name.lastIndexOf('.');
            if (lastPeriodPos <= 0) return filePath;
            else
            {
                File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
                return renamed.getPath();
            }
        }	    
	    
	    /**
	     * With no view to update, the result is only logged.
	     */
	    @Override
	    protected void onPostExecute(Object result) {
	        super.onPostExecute(result);
	        if (result != null) {
	            Log.d("AsyncUploadImage ","image download ok");
	        } else {
	        	Log.d("AsyncUploadImage ","image download false");
	        }
	    }
	}
	
	/**
	 * CursorAdapter for criterion rows: newView inflates a row and attaches a CriterionHolder as its
	 * tag, and bindView fills that holder from the current cursor row.
	 */
	class CriterionAdapter extends CursorAdapter {
		public CriterionAdapter(Cursor c) {
			super(NewCheckActivity.this, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			CriterionHolder cl = (CriterionHolder) view.getTag();
			cl.populateForm(cursor, helper);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.newchec_row, parent, false);
			CriterionHolder cl = new CriterionHolder(row);
			row.setTag(cl);
			return (row);
		}
	}

	static class CriterionHolder {
		private TextView name = null;
		private TextView notes = null;
		private ImageView check1 = null; 
		private ImageView photo = null;

		CriterionHolder(View view) {
			name=(TextView)view.findViewById(R.id.newcheck_row_name);
			notes=(TextView)view.findViewById(R.id.newcheck_row_notes);
			check1=(ImageView)view.findViewById(R.id.newcheck_row_check1);
			photo =(ImageView) view.findViewById(R.id.newcheck_row_image);
		}

		/**
		 * The photo view is always hidden for criteria, and the notes view is hidden when empty.
		 * State 0 shows red with the bad icon, 1 blue with the ok icon, 2 grey with the inactive
		 * icon. Even cursor positions get a stripe.
		 */
		void populateForm(Cursor c, DBHelper helper) {
			photo.setVisibility(View.GONE);
			name.setText(helper.getNewCheckListName(c));
			notes.setText(helper.getNewCheckListNotes(c));
			if (helper.getNewCheckListNotes(c).length()==0) notes.setVisibility(View.GONE); else notes.setVisibility(View.VISIBLE);
			
	        name.setTextColor(Color.BLACK);
	        if (helper.getNewCheckListChecked(c)==0) name.setTextColor(Color.RED);
	        if (helper.getNewCheckListChecked(c)==1) name.setTextColor(Color.BLUE);
	        if (helper.getNewCheckListChecked(c)==2) name.setTextColor(Color.GRAY);

	        if (helper.getNewCheckListChecked(c)==0) check1.setImageResource(R.drawable.newcheck_bad);
	        if (helper.getNewCheckListChecked(c)==1) check1.setImageResource(R.drawable.newcheck_ok);
	        if (helper.getNewCheckListChecked(c)==2) check1.setImageResource(R.drawable.newcheck_inactive);
			
			if (c.getPosition() % 2 == 0) {
	        	name.setBackgroundColor(0x22444444);
	        	notes.setBackgroundColor(0x22444444);
	        } else {
	        	name.setBackgroundColor(Color.TRANSPARENT);
	        	notes.setBackgroundColor(Color.TRANSPARENT);
	        }
		}
	}	

	/**
	 * CursorAdapter for product rows using NewCheckProductHolder, built the same way as
	 * CriterionAdapter.
	 */
	class NewCheckProductAdapter extends CursorAdapter {
		public NewCheckProductAdapter(Cursor c) {
			super(NewCheckActivity.this, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			NewCheckProductHolder cl = (NewCheckProductHolder) view.getTag();
			cl.populateForm(cursor, helper);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.newchec_row, parent, false);
			NewCheckProductHolder cl = new NewCheckProductHolder(row);
			row.setTag(cl);
			return (row);
		}
	}

	static class NewCheckProductHolder {
		private TextView name = null;
		private TextView price = null;
		private ImageView check1 = null; 
		private ImageView photo = null;

		NewCheckProductHolder(View view) {
			name=(TextView)view.findViewById(R.id.newcheck_row_name);
			price=(TextView)view.findViewById(R.id.newcheck_row_notes);
			check1=(ImageView)view.findViewById(R.id.newcheck_row_check1);
			photo =(ImageView) view.findViewById(R.id.newcheck_row_image);
		}

		/**
		 * Fills a product row like ImageAdapter does, using the same price percent, but tints rows
		 * without the stock flag and loads the thumbnail synchronously from the shared folder by
		 * product id. If the file is absent, the image view keeps whatever it showed before.
		 */
		void populateForm(Cursor c, DBHelper helper) {
	        name.setText(helper.getNewCheckProductName(c));
			
			int procent=0;
			if (helper.getNewCheckProductPrice(c)!=0) procent = ((helper.getNewCheckProductRecPrice(c)*100)/helper.getNewCheckProductPrice(c))-100;

			if (procent>0) {price.setTextColor(Color.rgb(50, 50, 50));} else {price.setTextColor(Color.RED);};			
	        price.setText("Цена/рек.цена: "+Integer.toString(helper.getNewCheckProductPrice(c))+" / "+Integer.toString(helper.getNewCheckProductRecPrice(c))+" ("+Integer.toString(procent)+"%)");
	        
	        name.setTextColor(Color.BLACK);
	        if (helper.getNewCheckProductChecked(c)==0) name.setTextColor(Color.RED);
	        if (helper.getNewCheckProductChecked(c)==1) name.setTextColor(Color.BLUE);
	        if (helper.getNewCheckProductChecked(c)==2) name.setTextColor(Color.GRAY);

	        if (helper.getNewCheckProductChecked(c)==0) check1.setImageResource(R.drawable.newcheck_bad);
	        if (helper.getNewCheckProductChecked(c)==1) check1.setImageResource(R.drawable.newcheck_ok);
	        if (helper.getNewCheckProductChecked(c)==2) check1.setImageResource(R.drawable.newcheck_inactive);
			
			if (c.getPosition() % 2 == 0) {
	        	name.setBackgroundColor(0x22444444);
	        	price.setBackgroundColor(0x22444444);
	        } else {
	        	name.setBackgroundColor(Color.TRANSPARENT);
	        	price.setBackgroundColor(Color.TRANSPARENT);
	        }
			
			if (helper.getNewCheckProductHasOst(c)==0) {
				name.setBackgroundColor(0x77FFFF88);
				price.setBackgroundColor(0x77FFFF88);					
			}			
			
	        // Получаем путь к директории
			Log.e("file 1","1");
	        File root = Environment.getExternalStorageDirectory();
	        File dir = new File(root.getAbsolutePath() +"/esale_products_mini");
	        Log.e("file 1","2");
	        //Если не существует, создаем
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	        Log.e("file 1","3");
	        String filename = dir+"/"+Integer.toString(helper.getNewCheck_ProductProdId(c))+".jpg";       
	        File f = new File(filename);
	        Log.e("filename",filename);
	        if (f.exists()) {
	        	Bitmap bm=BitmapFactory.decodeFile(filename,null);
	        	photo.setImageBitmap(bm);
	        }
		}
	}	
}
