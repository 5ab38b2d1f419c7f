/*
 * Tests order entry against the database downloaded in setUp, all for client 1001. Orders are
 * opened in OrderEditActivity, filled through the quantity dialog and saved. They are then checked
 * by SQL through DBHelper and through the orders, payments, FEFO and notes screens. contextItem()
 * builds a list's real long-press menu for a row and selects an item, and reports false when the
 * menu lacks it, so tests can assert hidden items. takeOrder() saves a known line so later tests
 * can read back its sums, dates and deletions.
 */
package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.polites.android.GestureImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Taking an order, its line sub-screens, the orders list and the payments list. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * The client every order here is taken for; its name is the one the editor shows.
	 */
	static final int CLIENT = 1001;
	DBHelper h;

	@Before
	public void setUp() throws Exception {
		// Loads the test data, and clears the static date the Orders list shows so a date picked
		// in one test does not carry into the next.
		TestSupport.download();
		OrdersActivity.date_int = 0;
		h = new DBHelper(TestSupport.context());
	}

	static String sql(DBHelper h, String q) {
		return h.getSQLforString(q);
	}

	/**
	 * A positive id opens that order and a negative one sets is_new. The orders-list test takes
	 * one order with 0 and one with -1 and finds two.
	 */
	static OrderEditActivity openOrder(int id) {
		Intent i = new Intent(TestSupport.context(), OrderEditActivity.class);
		i.putExtra("client_id", CLIENT);
		if (id > 0) i.putExtra("id", id);
		if (id < 0) i.putExtra("is_new", true);
		return TestSupport.start(OrderEditActivity.class, i);
	}

	/** Taps line `pos` of the shown group, types packs and pieces into the quantity dialog and saves it. */
	static Dialog enterQty(OrderEditActivity a, int pos, String up, String sh, boolean bn) {
		((ListView) a.findViewById(R.id.order_edit_grid)).performItemClick(null, pos, 0);
		// The row tap opened the quantity dialog, the latest one shown; empty fields are typed as
		// given.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.order_edit_dlg_qty_up)).setText(up);
		((TextView) d.findViewById(R.id.order_edit_dlg_qty_sh)).setText(sh);
		((CheckBox) d.findViewById(R.id.order_edit_dlg_paybn)).setChecked(bn);
		d.findViewById(R.id.order_edit_dlg_save).performClick();
		return d;
	}

	/** Long-press menu of a list: builds it for row `pos` and picks `item`; false when the menu lacks it. */
	static boolean contextItem(Activity a, ListView l, int pos, int item) {
		// Builds the menu through the activity's own onCreateContextMenu, so items it leaves out
		// for that row or state are absent here too.
		ContextMenuBuilder m = new ContextMenuBuilder(a);
		final AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, pos, 0);
		a.onCreateContextMenu(m, l, info);
		if (m.findItem(item) == null) return false;
		// onContextItemSelected reads the row from getMenuInfo, so the item returns the same info
		// the menu was built with.
		a.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		return true;
	}

	/** A saved order of 2 packs 3 pieces of "Кефир 1% 0,5 л" (20 a pack, 6200 a pack): 13330. */
	static int takeOrder(int id) {
		OrderEditActivity a = openOrder(id);
		// 2 packs × 6200 = 12400, plus 3 pieces × 6200/20 = 930, gives 13330.
		enterQty(a, 0, "2", "3", false);
		a.findViewById(R.id.order_edit_save).performClick();
		return a.order_id;
	}

	static void clickDialog(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idles the main looper so work the click posted has run before the test reads its
		// effects.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void orderSavedThroughOrderEditActivityIsListedByOrdersActivityWithItsSum() throws Exception {
		OrderEditActivity a = openOrder(0);
		assertEquals("Магазин «Ромашка»", ((TextView) a.findViewById(R.id.order_edit_clientname)).getText().toString());
		ListView groups = a.findViewById(R.id.order_edit_prodgrp_grid);
		groups.performItemClick(null, 1, 0);
		assertEquals("Молоко 2,5% 1 л", ((TextView) ((ListView) a.findViewById(R.id.order_edit_grid)).getAdapter()
				.getView(0, null, null).findViewById(R.id.order_edit_row_name)).getText().toString());
		groups.performItemClick(null, 0, 0);
		// packs and pieces typed on the dialog's keypad
		((ListView) a.findViewById(R.id.order_edit_grid)).performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.order_edit_dlg_digit2).performClick();
		d.findViewById(R.id.order_edit_dlg_qty_sh).requestFocus();
		d.findViewById(R.id.order_edit_dlg_digit3).performClick();
		d.findViewById(R.id.order_edit_dlg_save).performClick();
		assertEquals("2-3", ((TextView) ((ListView) a.findViewById(R.id.order_edit_grid)).getAdapter()
				.getView(0, null, null).findViewById(R.id.order_edit_row_qty)).getText().toString());
		// The same line typed on the keypad gives the 13330 of takeOrder.
		assertEquals("13330.0", ((TextView) a.findViewById(R.id.order_edit_result_summ)).getText().toString());
		((TextView) a.findViewById(R.id.order_edit_notes)).setText("до обеда");
		((TextView) a.findViewById(R.id.order_edit_pay_summ)).setText("5000");
		a.findViewById(R.id.order_edit_save).performClick();
		assertTrue(a.isFinishing());
		// 43 pieces / 20 = 2.15 packs × 0.52 = 1.118 kg.
		assertEquals("1.118", sql(h, "SELECT ROUND(SUM(kg),3) FROM order_list")); // 43 of 20 a pack, 0.52

		OrdersActivity o = TestSupport.start(OrdersActivity.class);
		ListView l = o.findViewById(R.id.order_grid);
		assertEquals(1, l.getAdapter().getCount());
		View row = l.getAdapter().getView(0, null, l);
		assertEquals(h.toCurrencyFormat(13330.0), ((TextView) row.findViewById(R.id.order_row_summ)).getText().toString());
		assertEquals("до обеда", ((TextView) row.findViewById(R.id.order_row_notes)).getText().toString());
		// The list colours the sum cell of this order, which has a payment, with translucent green
		// 0x5500AA00.
		assertEquals(0x5500AA00, ((ColorDrawable) row.findViewById(R.id.order_row_summ).getBackground()).getColor());

		// reopened from the list and changed: one pack, cashless
		l.performItemClick(null, 0, 0);
		OrderEditActivity b = TestSupport.next(o);
		assertEquals("до обеда", ((TextView) b.findViewById(R.id.order_edit_notes)).getText().toString());
		enterQty(b, 0, "1", "", true);
		b.findViewById(R.id.order_edit_save).performClick();
		// After reopening with one pack cashless the order holds 6200 cashless, 0 cash, 6200 in
		// all, and keeps its 5000 payment in the same single row.
		assertEquals("6200|0|6200|5000|1", sql(h, "SELECT CAST(order_sum_bn AS INT)||'|'||CAST(order_sum_nal AS INT)||'|'||CAST(order_sum AS INT)||'|'||CAST(pay_summ AS INT)||'|'||COUNT(*) FROM orders"));
	}

	@Test
	public void orderLeftEmptyIsDroppedAndAPriceTypeBeyondProductsFallsBackToPrice1() throws Exception {
		OrderEditActivity a = openOrder(0);
		// An order closed with no lines is removed, leaving no row.
		a.finish();
		assertEquals("0", sql(h, "SELECT COUNT(*) FROM orders"));

		int id = takeOrder(0);
		// price types 5 and 6 exist only in price_by_tt
		h.getWritableDatabase().execSQL("UPDATE orders SET price_type=4");
		a = openOrder(id);
		((ListView) a.findViewById(R.id.order_edit_grid)).performItemClick(null, 0, 0);
		assertEquals("6200.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.order_edit_dlg_price_up)).getText().toString());
	}

	@Test
	public void lineSubScreensKeepFefoBatchesMemoRivalPricesAndPickByPhoto() throws Exception {
		OrderEditActivity a = openOrder(0);
		ListView lines = a.findViewById(R.id.order_edit_grid);
		int id = a.order_id;

		// FEFO: two batches, a batch with a bad date or without quantity is refused, the tapped one is deleted
		assertTrue(contextItem(a, lines, 0, R.id.order_menu_dlg_fefo));
		OrderListFEFOActivity f = TestSupport.next(a);
		// Batches in dd.MM.yy with packs and pieces: 1 pack + 5 = 25 pieces, then 7. The truncated
		// date and the batch without a quantity are refused, the last with a dialog.
		String[][] batches = { { "01.03.27", "1", "5" }, { "15.04.27", "", "7" }, { "05.", "", "3" }, { "20.05.27", "", "" } };
		for (String[] b : batches) {
			((TextView) f.findViewById(R.id.order_list_fefo_newexp)).setText(b[0]);
			((TextView) f.findViewById(R.id.order_list_fefo_newup)).setText(b[1]);
			((TextView) f.findViewById(R.id.order_list_fefo_newsh)).setText(b[2]);
			ShadowAlertDialog.reset();
			f.findViewById(R.id.order_list_fefo_add).performClick();
		}
		assertEquals("Введите кол-во.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("20270301:25,20270415:7", sql(h, "SELECT GROUP_CONCAT(exp_date||':'||qty) FROM order_fefo"));
		ListView fl = f.findViewById(R.id.order_list_fefo_grid);
		// Tapping row 1 and confirming deletes the second batch, leaving only the first.
		fl.performItemClick(null, 1, 0);
		clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("20270301", sql(h, "SELECT GROUP_CONCAT(exp_date) FROM order_fefo"));

		// memo
		assertTrue(contextItem(a, lines, 0, R.id.order_menu_dlg_notes));
		OrderListMemoActivity m = TestSupport.next(a);
		((TextView) m.findViewById(R.id.order_list_memo)).setText("свежая партия");
		m.finish();
		// Product 102 is row 0's product; the memo is saved when its screen finishes.
		assertEquals("свежая партия", sql(h, "SELECT memo FROM order_list WHERE product_kod=102"));

		// competitor prices
		TestSupport.click(a, R.id.order_edit_rival);
		OrderRivalActivity r = TestSupport.next(a);
		((ListView) r.findViewById(R.id.order_list_rival_grid)).performItemClick(null, 1, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.order_dlg_facescount)).setText("99999999999");
		d.findViewById(R.id.order_dlg_facesbutton).performClick();
		assertEquals("Цена неверно!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((TextView) d.findViewById(R.id.order_dlg_facescount)).setText("6100");
		((TextView) d.findViewById(R.id.order_dlg_facescount2)).setText("");
		d.findViewById(R.id.order_dlg_facesbutton).performClick();
		assertEquals("Домик в деревне:6100:1", sql(h, "SELECT (SELECT name FROM rival WHERE _id=rival_id)||':'||price1||':'||price2 FROM order_rival WHERE order_id=" + id + " AND price1<>0"));

		// a product picked by its photo opens its quantity dialog
		assertTrue(contextItem(a, lines, 0, R.id.order_menu_dlg_photo));
		// The photo screen was started for a result, so it is started here on its own from that
		// intent and its result fed back afterwards.
		Intent pi = shadowOf(a).getNextStartedActivityForResult().intent;
		OrderByPhotoActivity p = TestSupport.start(OrderByPhotoActivity.class, pi);
		View pic = p.findViewById(R.id.order_by_photo_image);
		long t = SystemClock.uptimeMillis();
		// a zoomed photo is panned by a swipe, the product stays
		String shown = ((TextView) p.findViewById(R.id.order_by_photo_name)).getText().toString();
		((GestureImageView) pic).setScale(2);
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 10, 0));
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 10, 0));
		assertEquals(shown, ((TextView) p.findViewById(R.id.order_by_photo_name)).getText().toString());
		t += 1000;
		// A short tap finishes the screen with RESULT_OK; returning that result opens the quantity
		// dialog for the photo's product.
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		ShadowDialog.reset();
		shadowOf(a).receiveResult(pi, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertEquals("Кефир 1% 0,5 л", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.order_edit_dlg_name)).getText().toString());

		// catalog: the product's photos
		File dir = new File(Environment.getExternalStorageDirectory(), "esale_products");
		dir.mkdirs();
		// 102.jpg and 102_2.jpg belong to product 102, while 201.jpg and 1021.jpg do not, so the
		// catalog lists 2.
		new File(dir, "102.jpg").createNewFile();
		new File(dir, "102_2.jpg").createNewFile();
		new File(dir, "201.jpg").createNewFile();
		new File(dir, "1021.jpg").createNewFile();
		assertTrue(contextItem(a, lines, 0, 1));
		CatalogActivity c = TestSupport.next(a);
		assertEquals(2, ((ListView) c.findViewById(R.id.listView1)).getAdapter().getCount());
		// a photo folder that cannot be listed: an empty catalog
		for (File x : dir.listFiles()) x.delete();
		// A plain file where the folder was cannot be listed, and the catalog shows no rows rather
		// than failing.
		dir.delete();
		dir.createNewFile();
		assertTrue(contextItem(a, lines, 0, 1));
		assertEquals(0, ((ListView) TestSupport.next(a).findViewById(R.id.listView1)).getAdapter().getCount());
	}

	static void pickDate(int date) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// yyyyMMdd split by arithmetic: 20270301 gives year 2027, month 3 - 1 = 2 (zero-based) and
		// day 1.
		d.updateDate(date / 10000, date / 100 % 100 - 1, date % 100);
		clickDialog(d, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void ordersListByDateOpensDeletesAndRedatesOrdersAndShowsTheirFefoAndNotes() throws Exception {
		int first = takeOrder(0), second = takeOrder(-1);
		h.getWritableDatabase().execSQL("UPDATE order_list SET memo='до 10:00' WHERE qty<>0 AND order_id=" + second);
		h.addOrderListFefo(second, 102, 25, 20270301);
		// Yesterday comes from SQLite's localtime date minus a day, in the same yyyyMMdd form as
		// order_date.
		int today = h.getDate(), yesterday = Integer.parseInt(sql(h, "SELECT strftime('%Y%m%d', 'now', 'localtime', '-1 day')"));
		OrdersActivity o = TestSupport.start(OrdersActivity.class);
		ListView l = o.findViewById(R.id.order_grid);
		assertEquals(2, l.getAdapter().getCount());

		// the first order moved to yesterday, then listed and opened there
		assertTrue(contextItem(o, l, 0, 7));
		pickDate(yesterday);
		assertEquals(1, l.getAdapter().getCount());
		// Switching the list to yesterday shows the moved order, and item 0 opens it; opening
		// creates no extra order.
		TestSupport.click(o, R.id.order_date);
		pickDate(yesterday);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals(yesterday + "", sql(h, "SELECT order_date FROM orders WHERE _id=" + first));
		assertTrue(contextItem(o, l, 0, 0));
		assertEquals(first, ((OrderEditActivity) TestSupport.next(o)).order_id);
		assertEquals("2", sql(h, "SELECT COUNT(*) FROM orders"));

		// back on today: FEFO rows and notes (their menu items wait for a licence), then delete
		TestSupport.click(o, R.id.order_date);
		pickDate(today);
		// Items 5 and 6 are absent from the menu, so the notes and FEFO screens are started
		// directly with the same intent, retargeted by setClass.
		assertTrue(!contextItem(o, l, 0, 5) && !contextItem(o, l, 0, 6));
		Intent i = new Intent(o, OrderIzohActivity.class).putExtra("order_id", second).putExtra("client_name", "1001");
		ListView notes = TestSupport.start(OrderIzohActivity.class, i).findViewById(R.id.order_list_fefo_grid);
		assertEquals(1, notes.getAdapter().getCount());
		OrderFEFOActivity f = TestSupport.start(OrderFEFOActivity.class, i.setClass(o, OrderFEFOActivity.class));
		((ListView) f.findViewById(R.id.order_list_fefo_grid)).performItemClick(null, 0, 0);
		clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", sql(h, "SELECT COUNT(*) FROM order_fefo"));

		// Item 1 deletes after confirmation, leaving only the first order.
		assertTrue(contextItem(o, l, 0, 1));
		clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Заказ удалено.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(first + "", sql(h, "SELECT GROUP_CONCAT(_id) FROM orders"));
	}

	@Test
	public void paymentsListOfADayOpensTheOrder() throws Exception {
		OrderEditActivity a = openOrder(0);
		enterQty(a, 0, "1", "", false);
		((TextView) a.findViewById(R.id.order_edit_pay_summ)).setText("5000");
		a.findViewById(R.id.order_edit_save).performClick();
		takeOrder(-1);

		// Only the order with a payment is listed, one row of the two orders, showing 5000;
		// tapping it opens that order.
		PayListActivity p = TestSupport.start(PayListActivity.class);
		ListView l = p.findViewById(R.id.order_grid);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals(h.toCurrencyFormat(5000), ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.order_row_summ)).getText().toString());
		l.performItemClick(null, 0, 0);
		assertEquals(a.order_id, ((OrderEditActivity) TestSupport.next(p)).order_id);
	}
}
