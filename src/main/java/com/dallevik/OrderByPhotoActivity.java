/*
 * Shows products one at a time as full-screen photos so a product can be picked by swiping through
 * them. onCreate loads in-stock products from the regular or van list, filtered by group_1 when
 * by_category is 1, and then positions the cursor on the requested product_id. A horizontal drag
 * moves the image, and a following fling pages the shared cursor back or forward. loadPic then
 * redraws the photo, name, prices and title from the current row. A single tap returns the current
 * product number with RESULT_OK; a double tap just closes.
 */
package com.dallevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.polites.android.GestureImageView;

import java.io.File;

@SuppressLint("NewApi")
public class OrderByPhotoActivity extends Activity {
	
	/**
	 * Group used for the filter and shown in the title.
	 */
	String group_1="";
	
	Cursor model=null;
	DBHelper helper=null;
	
	GestureImageView pic=null;
	TextView name1=null;
	TextView price1=null;

	int product_id=0;
	boolean is_van=false;
	int order_id=0;
	
	boolean is_gestude=false;
	boolean is_scrolling=false;
	File[] flists=null;
	int img_id=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (EsaleActivity.shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_by_photo);
		
		helper = new DBHelper(this);

		group_1=getIntent().getExtras().getString("group_1");
		product_id=getIntent().getExtras().getInt("product_id");
		order_id=getIntent().getExtras().getInt("order_id");
		is_van=getIntent().getExtras().getBoolean("is_van");
		
		// by_category 1 filters by group_1; otherwise an empty group is passed to the same
		// queries. is_van chooses the van query and shows the van caption.
		if (EsaleActivity.shp.getInt("by_category", 0)==1) {
			if (!is_van) {
				model=helper.getProductByCategoryOnlyOst(group_1);
				((TextView)findViewById(R.id.order_by_photo_vanselling_caption)).setVisibility(View.GONE);
			} else {
				model=helper.getProductByCategoryOnlyOstVan(group_1);
				((TextView)findViewById(R.id.order_by_photo_vanselling_caption)).setVisibility(View.VISIBLE);
			}
		} else {
			if (!is_van) {
				model=helper.getProductByCategoryOnlyOst("");
				((TextView)findViewById(R.id.order_by_photo_vanselling_caption)).setVisibility(View.GONE);
			} else {
				model=helper.getProductByCategoryOnlyOstVan("");
				((TextView)findViewById(R.id.order_by_photo_vanselling_caption)).setVisibility(View.VISIBLE);
			}	
		}
		
		// An empty result closes the screen at once, before any view is looked up.
		model.moveToFirst();
		if (model.getCount()==0) {
			finish();
			return;
		} else {
			int pos=0;
			// Scans every row: if product_id appears more than once the last match wins, and if it
			// is absent the first row is used.
			for (int i=0; i<model.getCount(); i++) {
				if (helper.getProductNum(model)==product_id) pos=i;
				model.moveToNext();
			}
			
			model.moveToPosition(pos);
		}

		pic = (GestureImageView)findViewById(R.id.order_by_photo_image);
		name1=(TextView)findViewById(R.id.order_by_photo_name);
    	price1=(TextView)findViewById(R.id.order_by_photo_price);

		DisplayMetrics dm = getResources().getDisplayMetrics();
	    REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
	    REL_SWIPE_MIN_DISTANCE=100;
	    // Scaled to screen density: at 240 dpi the max off-path is (int)(250*240/160+0.5) = 375 px
	    // and the velocity threshold is 300.
	    REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
	    REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);
		final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
	    View.OnTouchListener gestureListener = new View.OnTouchListener() {
	      public boolean onTouch(View v, MotionEvent event) {
	          return gestureDetector.onTouchEvent(event);
	      }
	    };
	    // Every touch on the image goes to the gesture detector and is reported as consumed.
	    pic.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View view, MotionEvent event) {
	        	gestureDetector.onTouchEvent(event);
	            return true;
	        }
	    });		
	    loadPic();
	}	
	
    private int REL_SWIPE_MIN_DISTANCE;
    private int REL_SWIPE_MAX_OFF_PATH;
    private int REL_SWIPE_THRESHOLD_VELOCITY;

    @SuppressLint("NewApi")
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    
        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	finish();
        	return super.onDoubleTap(e);
        }
    	
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
	    	// Hands the product number of the row the cursor is on back to the caller.
	    	Intent resultData=new Intent();
	    	resultData.putExtra("product_id", helper.getProductNum(model));
	    	setResult(Activity.RESULT_OK, resultData);
	    	
        	finish();
        	return false;
        }
        
        @Override
        @SuppressLint("NewApi")
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only flings whose vertical drift stays within REL_SWIPE_MAX_OFF_PATH count.
            // Direction comes from the offset pic_x built up by onScroll, not from velocity: with
            // a threshold of 100, pic_x 150 pages back, pic_x -150 pages forward, and anything
            // from -100 to 100 does nothing.
            if (!(Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)) {
            	is_scrolling=false;
            	// the image offset left by scrolling decides the direction
                if (pic_x > REL_SWIPE_MIN_DISTANCE) {
                	onLTRFling();
                } else if (Math.abs(pic_x) > REL_SWIPE_MIN_DISTANCE) {
                    onRTLFling();
                }
            }
            return false;
        }

    	@SuppressLint("NewApi")
        @Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Moves the image by the horizontal distance between the down event and the current
            // one, and keeps the resulting x in pic_x for onFling.
            pic.setX(pic.getX()-e1.getX()+e2.getX());
            pic_x = pic.getX(); 
            is_scrolling=true;
            is_gestude=true;
            return true;
    	}

    }

	/**
	 * Last image x set by onScroll and read by onFling.
	 */
	private double pic_x=0;
    
    private void onLTRFling() {
    	
    	img_id=0;
    	// Past 1.5x zoom, flings are ignored so that panning an enlarged photo does not change the
    	// product.
    	if (pic.getScale()>1.5) return;
    	setDef();
    	// At the first row the cursor stays put and a short toast is shown; onRTLFling mirrors
    	// this at the last row.
    	if (!model.isFirst())  { 
    		model.moveToPrevious();
    		loadPic();
    	} else Toast.makeText(this, "\u0411\u043e\u043b\u044c\u0448\u0435 \u043d\u0435\u0442.", Toast.LENGTH_SHORT).show();
    }
    private void onRTLFling() {

    	img_id=0;
    	if (pic.getScale()>1.5) return;
    	setDef();
    	if (!model.isLast()) { 
    		model.moveToNext();
    		loadPic();
    	} else Toast.makeText(this, "\u0411\u043e\u043b\u044c\u0448\u0435 \u043d\u0435\u0442.", Toast.LENGTH_SHORT).show();
    }
    /**
     * Resets the image to fill its parent at scale 1 with no translation, undoing drags and zoom
     * before a new photo is shown.
     */
    private void setDef() {
    	LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        pic.setLayoutParams(params); 
        pic.setScale(1);
        pic.setPosition(-10, 0);
        pic.redraw();
        
        pic.setTranslationX(0);
    }    
    
	@SuppressLint("NewApi")
	private void loadPic() {
		setDef();
		
		// Photos live in esale_products on external storage, named by product number (for example
		// 1234.jpg); the folder is created if absent.
		File root=Environment.getExternalStorageDirectory();
		File dir=new File(root.getAbsolutePath()+"/esale_products");
		if (!dir.exists()) dir.mkdirs();
		
		String filename=dir+"/";
		if (model.getPosition()!=-1) filename=dir+"/"+Integer.toString(helper.getProductNum(model))+".jpg";
		
		// decodeFile returns null for a missing or unreadable file, which leaves the view with no
		// image.
		Bitmap bmImg= BitmapFactory.decodeFile(filename);
		pic.setImageBitmap(bmImg);
		name1.setText(Integer.toString(helper.getProductNum(model))+"-"+helper.getProductName(model));
		price1.setText("\u0426\u0435\u043d\u0430: "+helper.toCurrencyFormat(helper.getProductPrice1(model))+"     /  "+helper.toCurrencyFormat(helper.getProductPrice1Sh(model))+" ");
		// The title shows a 1-based position: cursor position 2 of 10 rows reads as 3 of 10.
		setTitle("\u0410\u0441\u0441\u043e\u0440\u0442\u0438\u043c\u0435\u043d\u0442\u044b "+group_1+"     "+Integer.toString(model.getPosition()+1)+" \u0438\u0437 "+Integer.toString(model.getCount()));
	}
}
