/*
 * Lists the images for the product_id passed in the intent and opens a tapped one in an outside
 * image viewer. onCreate makes sure the esale_products folder on external storage exists, collects
 * the matching file names into item_data, and hands that list to MyAdapter for the ListView. The
 * click listener rebuilds each file path from products_path and the same item_data entry, so the
 * list positions and item_data must stay in step. The options menu has one entry, which starts
 * ReportTablesActivity.
 */
package com.dallevik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class CatalogActivity extends Activity {

	ListView list;
    private ProgressDialog pd;
	MediaPlayer player = new MediaPlayer();

	private int product_id = 0;
	private String products_path = "";

	/**
	 * One entry per matching image: the title is the bare file name, and the description is always
	 * empty here.
	 */
	ArrayList<MyItem> item_data = null;
	public class MyItem {

		public String title;
		public String description;

		public MyItem() {
			super();
		}

		public MyItem(String title, String description) {
			super();
			this.title = title;
			this.description = description;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// uses it.
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		item_data = new ArrayList<MyItem>();

		Bundle extras = getIntent().getExtras();
		product_id = extras.getInt("product_id");
		
		File folder = Environment.getExternalStorageDirectory();
		
		File products_dir = new File(folder.getAbsolutePath()+"/esale_products");
		
		// Kept as a field so the click listener can rebuild each file's full path.
		products_path = folder.getAbsolutePath()+"/esale_products";
		
		// Created when missing, so a first run finds an empty folder to list rather than none.
		if (!products_dir.exists()) {
			products_dir.mkdirs();
		}
 
		String file_name = products_dir + "/" + Integer.toString(product_id) +".jpg";
	   
        boolean result = false;
        
		if (result == false) {
			File[] flists = products_dir.listFiles();

			String found_names = "";
			int found_count = 0;
			
			// Collect all images whose name is the product id followed by a non-digit; a folder
			// that cannot be listed gives none
			for (int i = 0; flists != null && i < flists.length; i++) {
				// With product_id 12 the pattern is 12\D.*, so 12.jpg and 12_b.jpg match but
				// 123.jpg does not.
				if (flists[i].getName().matches(Integer.toString(product_id) + "\\D.*")) {
					found_names = found_names + flists[i].getName();
					found_count++;
					
					item_data.add(new MyItem(flists[i].getName(), ""));
				}
			}
		}
		
		// The adapter is given item_data itself, so a position in the list is the same position in
		// item_data.
		MyAdapter adapter = new MyAdapter(this, R.layout.main_row, item_data);

		list = (ListView) findViewById(R.id.listView1);
		
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClick);
		
		setTitle("Каталог");
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);

			// Every file is offered as image/jpeg, whatever its extension.
			intent.setDataAndType(Uri.fromFile(new File(products_path + "/" + item_data.get(position).title)), "image/jpeg");
			startActivity(intent);
		}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the id that onOptionsItemSelected checks for.
		menu.add(0, 0, 0, "Tables");

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			Intent i = new Intent(this, ReportTablesActivity.class);
			startActivity(i);
		}
		return super.onOptionsItemSelected(item);
	}

	static class MyHolder {
		TextView txtTitle;
		TextView txtDescription;
	}

	public class MyAdapter extends ArrayAdapter<MyItem> {
		int layoutResourceId;
		Context context;
		ArrayList<MyItem> data = null;

		public MyAdapter(Context context, int layoutResourceId, ArrayList<MyItem> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		/**
		 * A row is inflated only when no recycled view is offered. Its TextViews are found once
		 * and kept in a MyHolder tag, so a reused row skips findViewById.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			MyHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new MyHolder();
				holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
				holder.txtDescription = (TextView) row.findViewById(R.id.txtDescription);
				row.setTag(holder);
			} else {
				holder = (MyHolder) row.getTag();
			}

			MyItem item = data.get(position);
			holder.txtTitle.setText(item.title);
			holder.txtDescription.setText(item.description);

			return row;
		}
	}
}
