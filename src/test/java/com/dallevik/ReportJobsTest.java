/*
 * Checks the reports menu and each report screen against downloaded data and against orders taken
 * through the order screen. takeOrder, row, texts, tap, pickDay, press, longPress, contextItem and
 * openedPage are static, so other test classes drive screens and read rows in the same way.
 * Reading a row goes through the adapter with no recycled view, and texts walks the resulting view
 * tree. Steps that open dialogs, or that post to the main looper, rely on the looper being idled
 * or on the dialog shadow being reset before the next dialog is read.
 */
package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Reports menu and every report, on data from the stand-in and orders taken in the app. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
	DBHelper helper;

	@Before
	public void setUp() throws Exception {
		TestSupport.download();
		helper = new DBHelper(TestSupport.context());
		// date_int is static, so its value survives from one test to the next in the same process;
		// it is reset here so each test starts from the same value.
		OrdersActivity.date_int = 0;
	}

	/** Takes an order on the order screen: the first line of the first group, so many boxes, saved. */
	static void takeOrder(int client, String boxes) {
		// Opens a new order for the client, taps row 0 to open the quantity dialog, types the
		// boxes into its upper quantity field and saves the dialog, then saves the order; the
		// dialog has to be the latest one right after the tap.
		OrderEditActivity oe = TestSupport.start(OrderEditActivity.class, new Intent(TestSupport.context(), OrderEditActivity.class)
				.putExtra("client_id", client).putExtra("is_new", true));
		((ListView) oe.findViewById(R.id.order_edit_grid)).performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.order_edit_dlg_qty_up)).setText(boxes);
		d.findViewById(R.id.order_edit_dlg_save).performClick();
		TestSupport.click(oe, R.id.order_edit_save);
	}

	/** The texts of a list row, joined by " | ". */
	static String row(AdapterView<?> list, int i) {
		// getView is called with no view to recycle, so the row is built from the adapter even if
		// the list never laid it out.
		StringBuilder sb = new StringBuilder();
		texts(list.getAdapter().getView(i, null, (ViewGroup) list), sb);
		return sb.toString();
	}

	/**
	 * Depth first, in layout order; only the visibility of a TextView itself is checked, so a
	 * visible text inside a hidden group is still added. A row with the texts a and b gives "a | b
	 * | ".
	 */
	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/**
	 * Passes the position as both the position and the id of the click; the result is cast to
	 * whatever type the caller expects, so a wrong screen fails with a ClassCastException.
	 */
	static <T extends Activity> T tap(Activity a, int position) throws Exception {
		ListView l = a.findViewById(R.id.listView1);
		l.performItemClick(null, position, position);
		return TestSupport.next(a);
	}

	static ReportsActivity reports() throws Exception {
		// The reports menu is entry 5 of the main screen's list.
		return tap(TestSupport.start(EsaleActivity.class), 5);
	}

	/** Picks a weekday in the day dialog of the client reports (0 = Monday). */
	static void pickDay(Activity a, int day) {
		// Clears earlier dialogs so that the latest alert dialog is the day picker opened by the
		// next click.
		ShadowAlertDialog.reset();
		TestSupport.click(a, R.id.clients_dayweek);
		ShadowAlertDialog.getLatestAlertDialog().getListView().setItemChecked(day, true);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs what the button handler posted to the main thread, so its results are visible as
		// soon as this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses a row of the clients grid; returns the title of the menu it shows. */
	static String longPress(Activity a, int position) {
		ListView grid = a.findViewById(R.id.clients_grid);
		// The list must be laid out before getChildAt can return the row, hence the idle before
		// the long press.
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(position).performLongClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Picks a long-press menu item with the menu info the list gives for that row. */
	static void contextItem(Activity a, int position, int item) {
		// The menu info carries the position as both position and id and has no target view; the
		// item is handed straight to onContextItemSelected, with no long press and no menu being
		// shown.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		a.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/** The page AktSverkaActivity opened, checked against the stand-in. */
	static String openedPage(Activity from) throws Exception {
		// The next started activity must be AktSverkaActivity. Its WebView must have loaded a
		// /view/ page on the configured server, and that page must return a body when fetched
		// again. The URL is returned so the caller can check its query.
		AktSverkaActivity akt = TestSupport.next(from);
		String url = shadowOf((WebView) akt.findViewById(R.id.akt_sverka_web)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://" + TestSupport.SERVER + "/view/"));
		assertFalse(url, EsaleActivity.getHttpReq(url).isEmpty());
		return url;
	}

	@Test
	public void reportsMenuOpensEachReportAndDeletesSentOrders() throws Exception {
		ReportsActivity rep = reports();
		Class<?>[] screens = { ReportResultsActivity.class, ReportDvijProdActivity.class, ReportMMLActivity.class,
				ReportsOnlineActivity.class, NewCheckListActivity.class, PayListActivity.class };
		// Positions 0 to 5 of the reports list must start the screens in the order of the array.
		for (int i = 0; i < screens.length; i++) {
			((ListView) rep.findViewById(R.id.listView1)).performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(rep).getNextStartedActivity().getComponent().getClassName());
		}
		takeOrder(1001, "1");
		takeOrder(1003, "2");
		// Only client 1001's order is given status 1, so it is the one counted as sent; client
		// 1003's order keeps its status.
		int sent = Integer.parseInt(helper.getSQLforString("SELECT _id FROM orders WHERE client_kod=1001").toString());
		helper.updateOrderStatus(sent, 1);

		((ListView) rep.findViewById(R.id.listView1)).performItemClick(null, 6, 6);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2", helper.getSQLforString("SELECT COUNT(*) FROM orders").toString());
		((ListView) rep.findViewById(R.id.listView1)).performItemClick(null, 6, 6);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Заказы удалены.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("1003", helper.getSQLforString("SELECT client_kod FROM orders").toString());
		assertEquals("0", helper.getSQLforString("SELECT COUNT(*) FROM order_list WHERE order_id=" + sent).toString());
		assertEquals("0", helper.getSQLforString("SELECT COUNT(*) FROM oborot WHERE order_id=" + sent).toString());
	}

	@Test
	public void dayResultsShowFiguresAndOpenTheClosedList() throws Exception {
		takeOrder(1001, "2");
		// addClosed marks client 1003, which is counted in row 2 of the results list.
		helper.addClosed(1003);
		ReportResultsActivity rr = tap(reports(), 0);
		ListView l = rr.findViewById(R.id.listView1);
		// Rows are addressed by position: 2 holds the closed count, 12 the total of orders, and 13
		// and 14 the two categories under it.
		assertEquals("Число закрытых Т.Т. | 1 | ", row(l, 2));
		assertEquals("Всего сумма заказов | 12,400 | ", row(l, 12));
		assertEquals("     -  А  | 12,400 | ", row(l, 13));
		assertEquals("     -  Б  | 0 | ", row(l, 14));
		// Tapping the closed count opens a clients list holding just the closed client.
		ClientsActivity closed = tap(rr, 2);
		ListView cl = closed.findViewById(R.id.clients_grid);
		assertEquals(1, cl.getAdapter().getCount());
		assertTrue(row(cl, 0), row(cl, 0).contains("1003"));
	}

	@Test
	public void dayResultsOpenTheOrderListOfEachSumRow() throws Exception {
		takeOrder(1003, "2");
		ReportResultsActivity rr = tap(reports(), 0);
		ListView l = rr.findViewById(R.id.listView1);
		// Row 11 starts no screen, while row 12 opens the full order list with no filter extra.
		l.performItemClick(null, 11, 11);
		assertEquals(null, shadowOf(rr).getNextStartedActivity());
		OrdersActivity all = tap(rr, 12);
		assertFalse(all.getIntent().hasExtra("filter"));
		// Rows 13, 14 and 17 open filtered order lists; with one order for client 1003, they hold
		// 1, 0 and 0 orders.
		int[] rows = { 13, 14, 17 };
		int[] counts = { 1, 0, 0 };
		for (int i = 0; i < rows.length; i++) {
			OrdersActivity o = tap(rr, rows[i]);
			assertEquals(counts[i], ((ListView) o.findViewById(R.id.order_grid)).getAdapter().getCount());
		}
		// Row 21 opens the clients screen with a filter memo instead of an order list.
		ClientsActivity checks = tap(rr, 21);
		assertEquals("Список чек-листов Т.Т.", checks.getIntent().getStringExtra("filter_memo"));
	}

	/**
	 * Matches by prefix and returns the first group that matches, or -1 if none does, so callers
	 * get -1 rather than an exception for a missing name.
	 */
	static int groupOf(ExpandableListView grid, String name) {
		for (int g = 0; g < grid.getExpandableListAdapter().getGroupCount(); g++)
			if (group(grid, g).startsWith(name)) return g;
		return -1;
	}

	static String group(ExpandableListView grid, int g) {
		// Builds a collapsed group view and reads only its group name field, not the other texts
		// in the row.
		return ((TextView) grid.getExpandableListAdapter().getGroupView(g, false, null, grid).findViewById(R.id.product_row_group_name)).getText().toString();
	}

	static String child(ExpandableListView grid, int g, int c) {
		StringBuilder sb = new StringBuilder();
		// Child rows go through texts, unlike groups, so the whole row is read with " | " after
		// each visible text.
		texts(grid.getExpandableListAdapter().getChildView(g, c, false, null, grid), sb);
		return sb.toString();
	}

	@Test
	public void productMovementAndPlanByGroupOpenTheProductCard() throws Exception {
		takeOrder(1001, "2");
		ReportDvijProdActivity dv = tap(reports(), 1);
		// With menu item 3, the group text is expected to end in ost × 0.52 / 20, cut to an
		// integer; for example, ost 400 gives 10.4, which shows as 10.
		shadowOf(dv).clickMenuItem(3);
		ExpandableListView grid = dv.findViewById(R.id.products_grid);
		int kefir = groupOf(grid, "Кефир");
		int ost = Integer.parseInt(helper.getSQLforString("SELECT CAST(ost AS INTEGER) FROM products WHERE _id=102").toString());
		assertEquals("Кефир   1  /  " + (int) (ost * 0.52 / 20), group(grid, kefir));
		// The child ends with the stock formatted by getStringFromQty at 20 a box, followed by the
		// 2 ordered boxes as "2-0".
		assertTrue(child(grid, kefir, 0), child(grid, kefir, 0).endsWith(" | " + helper.getStringFromQty(ost, 20) + " | 2-0 | "));
		shadowOf(dv).clickMenuItem(4);
		// After menu item 4, the expected quantity is actual_qty plus 40, which is the two ordered
		// boxes at 20 a box, and the last field reads "10-0".
		int actual = 40 + Integer.parseInt(helper.getSQLforString("SELECT IFNULL(actual_qty,0) FROM products WHERE _id=102").toString());
		assertTrue(child(grid, kefir, 0), child(grid, kefir, 0).endsWith(" | " + helper.getStringFromQty(actual, 20) + " | 10-0 | "));

		EditText search = dv.findViewById(R.id.report_dvijprod_search);
		search.setText("zzz");
		assertEquals(0, grid.getExpandableListAdapter().getGroupCount());
		search.setText("Кеф");
		assertEquals(1, grid.getExpandableListAdapter().getGroupCount());
		grid.expandGroup(0);
		// The search leaves one group, which is expanded here, so flat position 1 is its first
		// child.
		grid.performItemClick(null, 1, 0);
		ProductEditActivity card = TestSupport.next(dv);
		assertEquals("Кефир 1% 0,5 л", ((EditText) card.findViewById(R.id.product_edit_name)).getText().toString());
	}

	@Test
	public void mmlReportPerClientForAWeekdayAndTheClientsProducts() throws Exception {
		takeOrder(1001, "2");
		ReportMMLActivity m = tap(reports(), 2);
		// Day 0 is Monday; two clients are listed for that day.
		pickDay(m, 0);
		ListView grid = m.findViewById(R.id.clients_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Row 0 shows the code, the name, two counts and a percentage, in that order.
		assertEquals("1001 | Магазин «Ромашка» | 3 | 1 | 33% | ", row(grid, 0));
		((EditText) m.findViewById(R.id.clients_search)).setText("zzz");
		assertEquals(View.VISIBLE, m.findViewById(R.id.clients_grid_if_empty).getVisibility());
		TestSupport.click(m, R.id.clients_search_clear);

		// The long-press title is the name of row 1, while a plain tap on row 0 opens that
		// client's products with 3 rows.
		assertEquals("Минимаркет «Улыбка»", longPress(m, 1));
		grid.performItemClick(null, 0, 0);
		ReportProdMMLActivity p = TestSupport.next(m);
		assertEquals("1001 - Магазин «Ромашка»", ((TextView) p.findViewById(R.id.prodmml_client)).getText().toString());
		assertEquals(3, ((ListView) p.findViewById(R.id.prodmml_grid)).getAdapter().getCount());
		// Item 0 of row 1's menu opens the page for client 1003.
		contextItem(m, 1, 0);
		assertTrue(openedPage(m).contains("client_id=1003&"));
	}

	@Test
	public void debtsReportPerWeekdayWithSearchAndReconciliation() throws Exception {
		// The debts report is opened straight from main screen entry 6, not from the reports menu.
		ReportDebCredActivity d = tap(TestSupport.start(EsaleActivity.class), 6);
		pickDay(d, 0);
		ListView grid = d.findViewById(R.id.clients_grid);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(row(grid, 0), row(grid, 0).startsWith("1001 | Магазин «Ромашка» | "));
		EditText search = d.findViewById(R.id.clients_search);
		search.setText("Улыб");
		assertEquals(1, grid.getAdapter().getCount());
		search.setText("zzz");
		assertEquals(View.VISIBLE, d.findViewById(R.id.clients_grid_if_empty).getVisibility());
		TestSupport.click(d, R.id.clients_search_clear);
		assertEquals("Магазин «Ромашка»", longPress(d, 0));
		contextItem(d, 1, 0);
		// The reconciliation page for row 1 goes to clientinfo for client 1003.
		assertTrue(openedPage(d).contains("/view/clientinfo.php?base_id=1&client_id=1003&"));
	}

	@Test
	public void onlineReportsOpenTheServersPagesAndTheBrowser() throws Exception {
		ReportsOnlineActivity on = tap(reports(), 3);
		String[] pages = { "debcred", "plan", "bank", "checklist", "tasks", "daily", "daily_base" };
		ListView l = on.findViewById(R.id.listView1);
		// List positions 0 to 6 each open the page named at the same index in pages.
		for (int i = 0; i < pages.length; i++) {
			l.performItemClick(null, i, i);
			assertTrue(pages[i], openedPage(on).contains("/view/" + pages[i] + ".php?"));
		}
		// Position 7 hands a view intent for the online page to a browser, and that URL must
		// answer too.
		l.performItemClick(null, 7, 7);
		Intent browser = shadowOf(on).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String url = browser.getDataString();
		assertTrue(url, url.startsWith("http://" + TestSupport.SERVER + "/esale/online/index.php?imei="));
		assertFalse(EsaleActivity.getHttpReq(url).isEmpty());
	}

	@Test
	public void tableCountsCountEachTable() throws Exception {
		takeOrder(1001, "2");
		TestSupport.start(NewCheckActivity.class, new Intent(TestSupport.context(), NewCheckActivity.class).putExtra("client_id", 1001));
		ReportsActivity rep = reports();
		// Menu item 0 of the reports screen opens the table counts.
		shadowOf(rep).clickMenuItem(0);
		ReportTablesActivity t = TestSupport.next(rep);
		ListView l = t.findViewById(R.id.listView1);
		java.util.List<String> rows = new java.util.ArrayList<>();
		// Rows are collected and checked with contains, so the order of tables in the list is not
		// asserted.
		for (int i = 0; i < l.getAdapter().getCount(); i++) rows.add(row(l, i));
		assertTrue(rows.toString(), rows.contains("orders | 1 | "));
		assertTrue(rows.toString(), rows.contains("oborot | 1 | "));
		// The check-list counts come from the NewCheckActivity started for client 1001 above.
		assertTrue(rows.toString(), rows.contains("doc_newcheck_list | 3 | "));
		assertTrue(rows.toString(), rows.contains("doc_newcheck_grp | 2 | "));
	}
}
