/*
 * Lists one client's FEFO rows for the date returned by helper.getDate(), grouped by product group
 * in an expandable list, and opens ClientFefoEditActivity for a tapped row. onCreate seeds
 * client_fefo with one zero row for each product flagged fill_fefo, but only when the client has
 * no rows for that date yet. onResume then builds the list through refreshProductList, which calls
 * SetStandardGroups to run one query per product group and filter rows by the search text. The
 * search panel is shown or hidden by the search key or menu item 2, and every edit of its text
 * rebuilds the list. Horizontal swipes on the quantity header collapse groups or move the open
 * group forward, and the list's view state is saved in instance state and reapplied after each
 * rebuild in onResume.
 */
package com.dallevik;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevik.classes.ExpandClientFefoAdapter;
import com.dallevik.classes.ExpandClientFefoGroup;
import com.dallevik.classes.ExpandClientFefoList;

import java.text.ParseException;
import java.util.ArrayList;

public class ClientFefoActivity extends Activity implements View.OnTouchListener{
	/**
	 * Holds the cursor from the latest refreshProductList; it is re-queried on every rebuild and
	 * closed by the activity because of startManagingCursor.
	 */
	Cursor model = null;
	DBHelper helper = null;
	ExpandableListView grid = null;

	TextView head_qty = null;

	Button b_clear = null;

	View search_table = null;

	/**
	 * Comes from the "client_id" intent extra, or from saved state after a restore; every query
	 * and the seeding insert are scoped by it.
	 */
	int in_client_id = 0;
	
	TextView head_name = null;
	TextView head_exp_date = null;


	private ExpandClientFefoAdapter ExpAdapter;
	/**
	 * Must be the same list handed to the adapter, because onChildClick maps group and child
	 * positions back into it.
	 */
	private ArrayList<ExpandClientFefoGroup> ExpListItems;

	private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_POSITION_KEY = "listPosition";
    private static final String ITEM_POSITION_KEY = "itemPosition";
	/**
	 * Filled by onSaveInstanceState or onRestoreInstanceState, and applied to the grid only in
	 * onResume, after the new adapter is set.
	 */
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;

	/**
	 * The ACTION_DOWN point is kept here until ACTION_UP, where the two points are compared to
	 * detect a swipe.
	 */
	float downX, upX;
    // Значения для экранных координат
    float downY, upY;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView so that the views inflate with
		// it.
		if (EsaleActivity.shp.getBoolean("black_style", false) == true) {
			setTheme(android.R.style.Theme_Black);
		}
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.client_fefo);

		search_table = this.findViewById(R.id.client_fefo_searchtable);
		search_table.setVisibility(View.GONE);

		b_clear = (Button) findViewById(R.id.client_fefo_search_clear);
		b_clear.setOnClickListener(onClickClear);

		head_name = (TextView) findViewById(R.id.client_fefo_header_name);
		head_exp_date = (TextView) findViewById(R.id.client_fefo_header_exp_date);
		head_qty = (TextView) findViewById(R.id.client_fefo_header_qty);
        // Only the quantity header gets swipe handling; onTouch expects ExpAdapter and grid to be
        // set, which onResume does before touches arrive.
        head_qty.setOnTouchListener(this);
		
        // The launching intent must carry extras with "client_id" and "client_name", or
        // getExtras() returns null and this line throws.
        in_client_id = this.getIntent().getExtras().getInt("client_id");
        
		helper = new DBHelper(this);

		// Seeding runs after the helper exists and before any list build, so the first onResume
		// already sees the seeded rows.
		addClientFefoList();
		
		setSearchEdit();

		setTitle(this.getIntent().getExtras().getString("client_name"));
		
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // onRestoreInstanceState runs after onCreate, so this saved value replaces the one read
        // from the intent.
        in_client_id = savedInstanceState.getInt("in_client_id");
        
        Toast.makeText(getApplicationContext(), "1", Toast.LENGTH_LONG).show();
        // Only the list state is stored here; grid.onRestoreInstanceState is deferred to onResume,
        // which rebuilds the adapter first.
        mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }
    
    @Override
    protected void onSaveInstanceState( Bundle savedInstanceState) {
    		super.onSaveInstanceState(savedInstanceState);
    		
    		savedInstanceState.putInt("in_client_id", in_client_id);
    		// grid is assigned in refreshProductList, so this relies on onResume having run at
    		// least once.
    		mListState = grid.onSaveInstanceState();
    		savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
    }
    
	private View.OnClickListener onClickClear = new View.OnClickListener() {
		public void onClick(View v) {
			EditText tx = (EditText) findViewById(R.id.client_fefo_search);
			// Setting empty text triggers afterTextChanged, which rebuilds the list with no
			// filter.
			tx.setText("");
		}
	};
	
    @Override
    protected void onResume() {

		// The list is rebuilt on every resume so edits made in the edit screen show on return; the
		// filter is empty even if text is left in the search box.
		refreshProductList("");
		
		if (mListState != null) {
            grid.onRestoreInstanceState(mListState);
        }
        
        super.onResume();
    }
    
	
	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// A repeat count of 0 makes a held search key toggle the panel only once.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			toggleSearchTable();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	private void toggleSearchTable() {
		if (search_table.getVisibility() == View.VISIBLE) {
			search_table.setVisibility(View.GONE);
		} 
		else {
			search_table.setVisibility(View.VISIBLE);
		    // Opening the panel resets the list to the unfiltered view.
		    refreshProductList("");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the id that onOptionsItemSelected matches to toggle the search panel.
		menu.add(0, 2, 2, "Поиск");
		return (super.onCreateOptionsMenu(menu));
	}

	private void addClientFefoList() {
		// Seeding happens only when this cursor is empty, so repeated visits on the same date add
		// no duplicates; each inserted row has exp_date 0 and qty 0 and follows the product
		// ordering columns.
		Cursor c = helper.getClientFefoByDateClient(helper.getDate(), in_client_id);
        if (c.getCount() == 0) {
			helper.getReadableDatabase()
			.execSQL(
					"INSERT INTO client_fefo "+ 
			" (trans_date, client_id, product_id, " +
					"exp_date, qty) " +
					"SELECT " +Integer.toString(helper.getDate())+", "+Integer.toString(in_client_id)+", _id, " +
					"0, 0 " +
					"FROM products WHERE " + 
					" IFNULL(fill_fefo,0)=1 ORDER BY category_order_num, order_num, _id ");
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		if (item.getItemId() == 2) {
			toggleSearchTable();
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return (consumed);
	}

	private void setSearchEdit() {
		EditText tx = (EditText) findViewById(R.id.client_fefo_search);
		tx.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				EditText tx = (EditText) findViewById(R.id.client_fefo_search);
				refreshProductList(tx.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
	}

	private void refreshProductList(String search) {
		model = helper.getClientFefoByDateClient(helper.getDate(), in_client_id);
		startManagingCursor(model);
		model.moveToFirst();

		// A new adapter replaces the old one on each call, so group expansion is lost unless
		// mListState is reapplied afterwards.
		grid = (ExpandableListView) findViewById(R.id.client_fefo_grid);

		ExpListItems = SetStandardGroups(search);
		ExpAdapter = new ExpandClientFefoAdapter(ClientFefoActivity.this, ExpListItems);
		grid.setAdapter(ExpAdapter); 
		grid.setOnChildClickListener(onChildClick);

		helper.close();
	}

	/**
	 * Only rows whose product name contains the search text (any case) are listed.
	 */
	public ArrayList<ExpandClientFefoGroup> SetStandardGroups(String search) {

		ArrayList<ExpandClientFefoGroup> list = new ArrayList<ExpandClientFefoGroup>();
		ArrayList<ExpandClientFefoList> list2 = new ArrayList<ExpandClientFefoList>();

		// One cursor is queried per group name; groups with no rows for this client and date are
		// skipped by the check below.
		ArrayList<String> grp = helper.getProductGroups();

		for (int i = 0; i < grp.size(); i++) {
			Cursor c = helper.getClientFefoByProdGrp(helper.getDate(), in_client_id, grp.get(i));

			if (c.getCount() != 0) {
				list2 = new ArrayList<ExpandClientFefoList>();

				ExpandClientFefoGroup group = new ExpandClientFefoGroup();
				group.setName(grp.get(i));

				String prev_name = "";
				int group_qty = 0;
				
				for (int k = 0; k < c.getCount(); k++) {
					// The cursor starts before its first row, so moveToNext at the top of each
					// pass visits all count rows in order.
					c.moveToNext();
					// The check is case-insensitive, and an empty search matches every row;
					// String.valueOf turns a null name into "null" before the comparison.
					if (!String.valueOf(helper.getClientFefoProdName(c)).toLowerCase().contains(search.toLowerCase()))
						continue;

					ExpandClientFefoList child = new ExpandClientFefoList();
					// Among kept rows, a name repeated from the row before shows blank name and
					// format: rows A, A, B display "A", "", "B". prev_name is updated only after
					// the filter, so rows that are skipped do not count.
					if (prev_name.equals(helper.getClientFefoProdName(c)) == false) {
						child.setName(helper.getClientFefoProdName(c));
						child.setFormat(helper.getClientFefoProdFormat(c));
					} 
					else {
						child.setName("");
						child.setFormat("");
					}
					prev_name = helper.getClientFefoProdName(c);
					
					child.set_Id(helper.getClientFefoId(c));
					child.setId(helper.getClientFefoProductId(c));
					child.setExpDate(helper.getClientFefoExpDate(c));
					// Seeded rows have exp_date 0 and get no date string; a ParseException is only
					// printed, and the row is still added.
					if (helper.getClientFefoExpDate(c)!=0) {
						try {
							child.setExpDateStr(helper.getDateToStringShort(Integer.toString(helper.getClientFefoExpDate(c))));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					child.setQty(helper.getClientFefoQty(c));
					// The group total adds up only the rows that passed the filter; children with
					// 3 and 5 give 8.
					group_qty = group_qty + helper.getClientFefoQty(c);
					
					list2.add(child);
				}
				
				group.setQty(group_qty);

				group.setItems(list2);
				// A group whose rows were all filtered out is left out of the list.
				if (list2.size() != 0)
					list.add(group);
			}
		}

		return list;
	}



	private ExpandableListView.OnChildClickListener onChildClick = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			Intent i = new Intent(ClientFefoActivity.this, ClientFefoEditActivity.class);

			// groupPosition and childPosition index ExpListItems, the filtered list the adapter
			// shows, so the extras describe the tapped row.
			i.putExtra("id", 
				ExpListItems.get(groupPosition).getItems().get(childPosition).get_Id());
			
			i.putExtra("prod_id", 
					ExpListItems.get(groupPosition).getItems().get(childPosition).getId());
			
			i.putExtra("product_name", 
					ExpListItems.get(groupPosition).getItems().get(childPosition).getName());
			
			i.putExtra("exp_date", 
					ExpListItems.get(groupPosition).getItems().get(childPosition).getExpDate());
			
			i.putExtra("qty", 
					ExpListItems.get(groupPosition).getItems().get(childPosition).getQty());
			
			i.putExtra("client_id", in_client_id);
			
			// No result is read here; the list refreshes through onResume when the edit screen
			// closes.
			startActivityForResult(i, 11);
			return false;
		}
	};
	
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View convertView,
            int position, long id) {
          Intent i=
        	  new Intent(ClientFefoActivity.this, ProductEditActivity.class);
          
          // The cursor is moved to the tapped position so that column 0 of that row becomes the
          // "product_id" extra.
          ClientFefoActivity.this.model.moveToPosition(position);
          i.putExtra("product_id", ClientFefoActivity.this.model.getInt(0));
          
          startActivity(i);
        }
      };

	@Override
	public boolean onTouch(View v, MotionEvent m) {
		switch (m.getAction()) {
        // Нажатие пальца
		case MotionEvent.ACTION_DOWN: {
			downX = m.getX();
            downY = m.getY();
            return true;
		}
        
        // Отпускание пальца
		case MotionEvent.ACTION_UP: {
			upX = m.getX();
            upY = m.getY();

            float deltaX = downX - upX;
            float deltaY = downY - upY;

            // Если перемещение было преимущественно
            // в горизонтальном направлении
            if (Math.abs(deltaX) > 100 & Math.abs(deltaY) < 100) {
                // A negative deltaX means the finger moved right.
                if (deltaX < 0) {
                    // Слева направо: свернуть раскрытую группу и раскрыть следующую
                	boolean chk=false;
                    // collapseGroup returns true for the group that was open, which sets chk, and
                    // on the next pass expandGroup opens that next group and the loop stops. With
                    // groups 0 to 3 and group 1 open, 1 closes and 2 opens; if the last group was
                    // open, nothing opens.
                    for (int i=0;i<ExpAdapter.getGroupCount();i++) {
                        if (chk)
                            if (grid.expandGroup(i))
                            	break;
                        if (grid.collapseGroup(i))
                        	chk=true;
                    }
                    return true;
                }   
                else if (deltaX > 0) {
                    // Справа налево: свернуть все группы
                    for (int i=0;i<ExpAdapter.getGroupCount();i++)
                        grid.collapseGroup(i);
                    return true;
                }
                else {
                    return false;
                }
            }
            // Слишком короткий или не горизонтальный свайп
            else {
                // Vertical swipes and short horizontal ones are logged here and not consumed.
                Log.i("e-sale", "Swipe was only " + Math.abs(deltaX) + " long, need at least " + 100);
                return false;
            }
		}
		
		}
	// Actions other than down and up, such as moves, fall through to here and are not consumed.
	return false;
	 }
	
}
