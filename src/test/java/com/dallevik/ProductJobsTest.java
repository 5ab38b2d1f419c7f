/*
 * Drives the products screen through its user interface: the price list grouped into expandable
 * groups, the choice of price column, search, header swipes that move the open group, and the
 * product card opened from a row. Before each test, setUp downloads data, starts the main screen
 * and taps its fourth entry, so each test gets a fresh ProductsActivity whose grid is already
 * bound. Group and row texts are read through the static helpers of ReportJobsTest. Those helpers
 * build each view afresh from the adapter, so the assertions do not depend on which rows are laid
 * out.
 */
package com.dallevik;

import static com.dallevik.ReportJobsTest.child;
import static com.dallevik.ReportJobsTest.group;
import static com.dallevik.ReportJobsTest.groupOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Price list and product card, on products downloaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
	ProductsActivity pr;
	ExpandableListView grid;

	@Before
	public void setUp() throws Exception {
		TestSupport.download();
		pr = ReportJobsTest.tap(TestSupport.start(EsaleActivity.class), 3);
		grid = pr.findViewById(R.id.products_grid);
	}

	/**
	 * Sends a down event and then, 50 ms later, an up event on the header name at the same height,
	 * so only the horizontal distance matters: 50 to 400 is a rightward swipe and 400 to 50 a
	 * leftward one.
	 */
	private void swipe(float fromX, float toX) {
		View header = pr.findViewById(R.id.products_header_name);
		header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		header.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void priceListByGroupWithPriceColumnSearchAndSwipes() throws Exception {
		assertEquals(5, grid.getExpandableListAdapter().getGroupCount());
		int milk = groupOf(grid, "Молоко");
		assertEquals("Молоко   = 1", group(grid, milk));
		// The second price column also changes the header text, and the assertion below shows that
		// the choice outlives this screen.
		shadowOf(pr).clickMenuItem(R.id.products_menu_price2);
		assertEquals("Цена 2", ((TextView) pr.findViewById(R.id.products_header_price)).getText().toString());
		// Child rows are read as their visible texts, each followed by " | ", so the empty field
		// shows as two separators with nothing between them.
		assertTrue(child(grid, milk, 0), child(grid, milk, 0).endsWith("Молоко 2,5% 1 л |  | 9,000 | 750 | "));
		// A second products screen, opened from a new main screen, shows the second price column
		// in its header without the menu being used again.
		ProductsActivity again = ReportJobsTest.tap(TestSupport.start(EsaleActivity.class), 3);
		assertEquals("Цена 2", ((TextView) again.findViewById(R.id.products_header_price)).getText().toString());

		shadowOf(pr).clickMenuItem(R.id.products_menu_search);
		assertEquals(View.VISIBLE, pr.findViewById(R.id.products_searchtable).getVisibility());
		EditText search = pr.findViewById(R.id.clients_search);
		search.setText("Кефир");
		// The search filters whole groups, so a single matching product leaves a single group.
		assertEquals(1, grid.getExpandableListAdapter().getGroupCount());
		search.setText("zzz");
		assertEquals(View.VISIBLE, pr.findViewById(R.id.products_grid_if_empty).getVisibility());
		TestSupport.click(pr, R.id.clients_search_clear);
		// Clearing the search brings back all five groups, as at the start.
		assertEquals(5, grid.getExpandableListAdapter().getGroupCount());

		// With group 0 open, a rightward swipe closes it and opens group 1, and a leftward swipe
		// then closes group 1.
		grid.expandGroup(0);
		swipe(50, 400);
		assertTrue(!grid.isGroupExpanded(0) && grid.isGroupExpanded(1));
		swipe(400, 50);
		assertTrue(!grid.isGroupExpanded(1));
	}

	@Test
	public void productCardShowsExpiryDatesAndSavesFromItsMenu() throws Exception {
		int milk = groupOf(grid, "Молоко");
		grid.expandGroup(milk);
		// Only this group is expanded, so flat position milk + 1 is its first child; item 0 of the
		// dialog that follows opens the product card.
		grid.performItemClick(null, milk + 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ProductEditActivity card = TestSupport.next(pr);
		assertTrue(((EditText) card.findViewById(R.id.product_edit_exp_dates)).getText().toString()
				.matches("\\d\\d\\.\\d\\d\\.\\d{4}, \\d\\d\\.\\d\\d\\.\\d{4}"));
		((EditText) card.findViewById(R.id.product_edit_name)).setText("Молоко 3,2% 1 л");
		((EditText) card.findViewById(R.id.product_edit_price2)).setText("8,5");
		// Menu item 0 saves the card; the first price is refused with an alert and the card stays
		// open, while an empty price saves as 0, as the query of product 101 shows.
		shadowOf(card).clickMenuItem(0);
		assertEquals("Число неверно!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) card.findViewById(R.id.product_edit_price2)).setText("");
		shadowOf(card).clickMenuItem(0);
		assertTrue(card.isFinishing());
		DBHelper helper = new DBHelper(TestSupport.context());
		assertEquals("Молоко 3,2% 1 л 0", helper.getSQLforString("SELECT name||' '||price2 FROM products WHERE _id=101").toString());
	}
}
