package com.dallevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class PhotoListActivity extends Activity {

	Cursor model = null;
	DBHelper helper = null;
	PhotoListAdapter adapter= null;
	ListView	 grid  = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
					
		setContentView(R.layout.photo_list);
		
		helper = new DBHelper(this);

		grid = (ListView)findViewById(R.id.photo_grid);
		// The cursor is managed by the activity and shared by the adapter and both click paths,
		// which move it before reading a row.
		model = helper.getPhotoListAll();
		startManagingCursor(model);
		model.moveToFirst();
	
		
		adapter = new PhotoListAdapter(model);
        grid.setAdapter(adapter);
        
        grid.setOnItemClickListener(onItemClick);
        registerForContextMenu(grid);
		setTitle("Фото-отчет");
	}
		
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position,
				long id) {
			// Moves the shared cursor to the tapped row so getPhotoListUri reads that photo. If no
			// installed app handles images, startActivity throws ActivityNotFoundException.
			model.moveToPosition(position);
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.parse(helper.getPhotoListUri(model)), "image/*");
			startActivity(intent); 
		}
	};
	
	@Override
	protected void onDestroy() {

		helper.close();
		super.onDestroy();
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId()==0){
			// The menu info carries the list position of the long-pressed row, which need not
			// match the cursor's current position.
			model.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.parse(helper.getPhotoListUri(model)), "image/*");
			startActivity(intent); 
			return true;
		}
		
		// Item 1 deletes the pressed photo, its file and its row; item 3 opens the photo sender.
		if (item.getItemId()==1){
			model.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			// The stored string is used as a file path. File.delete only returns false when the
			// file is missing, so the database row is removed anyway.
			new File(helper.getPhotoListUri(model)).delete();
			helper.delPhotoById(model.getInt(0));
			// Requerying drops the deleted row from the list.
			model.requery();
			return true;
		}
		if (item.getItemId()==3){
			// Sending does not depend on the pressed row; it just opens SendPhotoActivity.
			startActivity(new Intent(this, SendPhotoActivity.class));
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (v.getId() == R.id.photo_grid)
		{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Positions the cursor on the pressed row so the menu header shows that row's client
		// number.
		model.moveToPosition(info.position);
		menu.setHeaderTitle("Заказ - "+Integer.toString(helper.getOrderClientNum(model))+" на сумму "
				);
		// The arguments are group, item id, order and title. The ids 0, 1 and 3 must match the
		// checks in onContextItemSelected.
		menu.add(0, 0, 0, "Просмотр");
		menu.add(0, 1, 1, "Удалить");
		menu.add(0, 3, 2, "Отправить");
		}
		
	}

	class PhotoListAdapter extends CursorAdapter {
		 public PhotoListAdapter(Cursor c) {			
				super(PhotoListActivity.this,c);	
		}
		/** Заполнение данными элемента списка */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			PhotoListHolder cl = (PhotoListHolder) view.getTag();
			cl.populateForm(cursor , helper );
		}
		
		/** Создание нового элемента списка */
		@Override
		public View newView(Context context, Cursor cursor,  ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.photo_row, parent, false);
			PhotoListHolder cl = new PhotoListHolder(row);
			row.setTag(cl);
			
			return row;
			
		}
	}		

	 /**
	  * Caches the row's TextViews so each bind avoids new findViewById lookups.
	  */
	 static class PhotoListHolder {
			
			private TextView num=null;
			private TextView name=null;
			private TextView date=null;
			private TextView uri=null;
				
			PhotoListHolder(View view){
				
				num = (TextView)view.findViewById(R.id.photo_row_num);
				name = (TextView)view.findViewById(R.id.photo_row_clientname);
				uri = (TextView)view.findViewById(R.id.photo_row_uri);
			
			}
				
			void populateForm(Cursor c,DBHelper helper) {
			
				num.setText(Integer.toString(helper.getPhotoListClientNum(c)));
				name.setText(Integer.toString(helper.getPhotoListClientNum(c)));
				// Shows the stored URI string as text, so the user can see which file a row points
				// to.
				uri.setText(helper.getPhotoListUri(c).toString());
								
			}
			
		}	
	
	
}
