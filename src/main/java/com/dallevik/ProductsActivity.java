/*
 * Shows the price list as an expandable list with one group per product group from DBHelper, each
 * row showing the price column selected by price_num. refreshProductList rebuilds everything but
 * the helper: the cursor model of matching products, the group data from SetStandardGroups, the
 * adapter and the empty-state view. It runs at start, on each search text change, on each price
 * choice and when the search bar opens. Tapping a child moves model onto that product's row and
 * opens the context menu, whose actions read that row. Horizontal swipes on the name header
 * collapse all groups or move the open group down by one.
 */
package com.dallevik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallevik.classes.ExpandProdGroup;
import com.dallevik.classes.ExpandProdList;
import com.dallevik.classes.ExpandProductListAdapter;

import java.io.File;
import java.util.ArrayList;

public class ProductsActivity extends Activity implements View.OnTouchListener {

	Cursor model = null;
	DBHelper helper = null;
	ExpandableListView grid = null;
	View search_table = null;
	Button b_clear = null;
	String sel_prod_grp = "";
	
	/**
	 * Static, so the chosen price column outlives this activity instance. Every group built in
	 * SetStandardGroups receives it.
	 */
	public static int price_num = 1;
	
	private ProgressDialog pd;
	TextView header_price = null;
	TextView header_name = null;
	GestureDetector mGestureDetector = null;
	
	/**
	 * Clearing the search box fires the TextWatcher, which reloads the unfiltered list.
	 */
	private View.OnClickListener onClickClear = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText tx = (EditText) findViewById(R.id.clients_search);
			tx.setText("");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (EsaleActivity.shp.getBoolean("black_style", false) == true)
			setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);

		// The search bar starts hidden. The search key and the search menu item toggle it.
		search_table = findViewById(R.id.products_searchtable);
		search_table.setVisibility(View.GONE);
		
		b_clear = (Button) findViewById(R.id.clients_search_clear);
		b_clear.setOnClickListener(onClickClear);

		header_price = (TextView) findViewById(R.id.products_header_price);
		header_name = (TextView) findViewById(R.id.products_header_name);
		header_name.setOnTouchListener(this);

		header_price.setText("Цена " + price_num);
		refreshProductList("");
		setSearchEdit();
		setTitle("Прайс-лист");
	}

	@Override
	protected void onDestroy() {
		// helper is always set, because onCreate calls refreshProductList before this can run.
		helper.close();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero means holding the key toggles the search bar only once.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			toggleSearchTable();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.products_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The search id is checked outside the else-if chain. After toggling, it falls to the
		// final else and returns the superclass result.
		if (item.getItemId() == R.id.products_menu_search) {
			toggleSearchTable();
		}
		if (item.getItemId() == R.id.products_menu_price1) {
			price_num = 1;
			header_price.setText("Цена 1");
			refreshProductList("");
		} else if (item.getItemId() == R.id.products_menu_price2) {
			price_num = 2;
			header_price.setText("Цена 2");
			refreshProductList("");
		} else if (item.getItemId() == R.id.products_menu_price3) {
			price_num = 3;
			header_price.setText("Цена 3");
			refreshProductList("");
		} else if (item.getItemId() == R.id.products_menu_price4) {
			price_num = 4;
			header_price.setText("Цена 4");
			refreshProductList("");
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The header uses whatever row model currently points at, which the child click listener
		// positions.
		if(v.getId() == R.id.products_grid) {
			menu.setHeaderTitle(Integer.toString(helper.getProductNum(model)) + " - " + helper.getProductName(model).toString());
			menu.add(0, 0, 0, "Просмотр");
			menu.add(0, 1, 1, "Остаток и движение");
			menu.add(0, 3, 3, "ФОТО");
		}
	}	
	
	private void toggleSearchTable() {
		if (search_table.getVisibility() == View.VISIBLE) {
			search_table.setVisibility(View.GONE);
		} else {
			search_table.setVisibility(View.VISIBLE);
			refreshProductList("");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			Intent i = new Intent(this, ProductEditActivity.class);
			// Column 0 of the current row is passed as the id that ProductEditActivity loads.
			i.putExtra("product_id", model.getInt(0));
			startActivity(i);
		} else if (item.getItemId() == 1) {
			// no action for this item
		} else if (item.getItemId() == 3) {						
			// The photo is expected at <external storage>/esale_products/<column 0>.jpg, and the
			// folder is created if it is missing. Any app handling ACTION_VIEW for image/jpeg
			// opens it. This branch returns the superclass result instead of true.
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root.getAbsolutePath() + "/esale_products");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String filename = dir + "/" + model.getString(0) + ".jpg";
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filename)),
					"image/jpeg");
			startActivity(intent);
			return super.onContextItemSelected(item);
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	private void setSearchEdit() {
		EditText tx = (EditText) findViewById(R.id.clients_search);
		tx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				EditText tx = (EditText) findViewById(R.id.clients_search);
				// Every edit rebuilds the whole list with the full current search text.
				refreshProductList(tx.getText().toString());
			}
		});
	}
	
	private ExpandableListView.OnChildClickListener onChildClick = 
			new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick (ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {

					// Linear scan from the first row until column 0 equals the tapped child's id.
					// If nothing matches, the cursor ends past the last row. Returning false
					// leaves the click for default handling.
					model.moveToFirst();
					int prod_id;
					prod_id = ExpListItems.get(groupPosition).getItems().get(childPosition).getId();

					for (int i=0; i < model.getCount(); i++) {
						if (model.getInt(0) == prod_id) break;
						model.moveToNext();
					}
					grid.showContextMenu();
					return false;
				}
			};

	private ExpandProductListAdapter ExpAdapter;
	private ArrayList<ExpandProdGroup> ExpListItems;			

	/**
	 * Adds one group per group name that has products matching search. A group "A" with three
	 * matches is labelled "A   = 3". Groups with no matches are left out.
	 */
	public ArrayList<ExpandProdGroup> SetStandardGroups(String search) {
		
	    ArrayList<ExpandProdGroup> list = new ArrayList<ExpandProdGroup>();
	    ArrayList<ExpandProdList> list2 = new ArrayList<ExpandProdList>();
	    Cursor c;
		ArrayList<String> grp = helper.getProductGroups();
	    for (int i = 0; i < grp.size(); i++) {
			c = helper.getProductByGrp(grp.get(i), search);
			if (c.getCount() != 0) {
				list2 = new ArrayList<ExpandProdList>();

				ExpandProdGroup group = new ExpandProdGroup();
				group.setName(grp.get(i) + "   = "
						+ Integer.toString(c.getCount()));
				group.setPrice_num(price_num);

				for (int k = 0; k < c.getCount(); k++) {
					// A fresh cursor is positioned before its first row, so moveToNext is called
					// before each read, starting with row 0.
					c.moveToNext();

					ExpandProdList child = new ExpandProdList();
					child.setName(helper.getProductName(c));
					child.setId(helper.getProductNum(c));
					child.setOst(helper.getProductOst(c));
					child.setPrice1(helper.getProductPrice1(c));
					child.setPrice2(helper.getProductPrice2(c));
					child.setPrice3(helper.getProductPrice3(c));
					child.setPrice4(helper.getProductPrice4(c));
					child.setCoeff(helper.getProductCoeff(c));
					list2.add(child);
				}
				group.setItems(list2);
				list.add(group);
			}
			c.close();
		}
		return list;
	}

	/**
	 * The down coordinates are kept until the matching up event to measure the swipe.
	 */
	float downX, upX;
	float downY, upY;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// Returning true on ACTION_DOWN is needed for the view to receive the later ACTION_UP.
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			float deltaX = downX - upX;
			float deltaY = downY - upY;
			
			// A swipe needs more than 100 px of horizontal travel and less than 100 px of vertical
			// travel. A negative deltaX is a rightward swipe.
			if (Math.abs(deltaX) > 100 & Math.abs(deltaY) < 100) {
				if (deltaX < 0) { //fling
					boolean b = false;
					// collapseGroup returns true only for a group that was expanded, and
					// expandGroup returns true only for one that was collapsed. With group 1 open
					// among 0 to 3, i=1 collapses it and sets b, then i=2 expands and the loop
					// stops.
					for (int i = 0; i < ExpAdapter.getGroupCount(); i++) {
						if (b && grid.expandGroup(i)) break;
							if (grid.collapseGroup(i)) b  = true;
					}
					return true;
				}
				if (deltaX > 0) { // fling
					for (int i=0; i<ExpAdapter.getGroupCount();i++)
						grid.collapseGroup(i);
					return true;
				}
			} else {
				// Also reached when the vertical travel is too large, although the message reports
				// only the horizontal distance.
				Log.i("e-sale", "Swipe was only " + Math.abs(deltaX)
						+ " long, need at least 100");
			}
		}
		}
		return false;
	}

	private void refreshProductList(String search) {
		if (helper == null) helper = new DBHelper(this);

		// sel_prod_grp starts as "" and nothing here reassigns it, so the all-products query is
		// the one used.
		if (sel_prod_grp == "")
			model = helper.getProductAll(search);
		else
			model = helper.getProductByGrp(sel_prod_grp, search);
		
		startManagingCursor(model);
	    model.moveToFirst();
	    grid = (ExpandableListView) findViewById(R.id.products_grid);
		ExpListItems = SetStandardGroups(search);	    
	    ExpAdapter = new ExpandProductListAdapter(this, ExpListItems);
        grid.setAdapter(ExpAdapter);
        grid.setOnChildClickListener(onChildClick);
		
		registerForContextMenu(grid);
		
		// The empty-state check uses model's count, while the grid's groups come from the separate
		// queries in SetStandardGroups.
		if (model.getCount() == 0) {
			TextView t = (TextView) findViewById(R.id.products_grid_if_empty);
			t.setVisibility(View.VISIBLE);
			grid.setVisibility(View.GONE);
		} else {
			TextView t = (TextView) findViewById(R.id.products_grid_if_empty);
			t.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the static value held by EsaleActivity.
	 */
	private String getServer() {
		return EsaleActivity.server_id;
	}
	
	private String getCaNum() {
		return EsaleActivity.ca_num;
	}
}
