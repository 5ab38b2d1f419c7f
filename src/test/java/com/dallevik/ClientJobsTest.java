/*
 * Drives the client list screen under Robolectric, end to end against its real database. Each test
 * downloads the data set and seeds extra rows or preferences straight through DBHelper. It then
 * enters the app, opens the list and acts on it by taps, long-press menus, options items and
 * dialogs. Finally it checks shown text, the client codes in the screen's cursor, the intents
 * started, or database rows. The helpers share the field h, which download() sets, and the
 * screen's static day, base and equipped filter, which download() resets because statics outlive
 * each activity. Dialog helpers click a button and then idle the main looper, so the work the
 * click posts has run before any assertion.
 */
package com.dallevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The client list (ClientsActivity): day/base/search/type/GPS/equipped filters, totals, taps and the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {
	/**
	 * Set by download() and null before it; ClientScreensTest reaches it through a ClientJobsTest
	 * instance.
	 */
	DBHelper h;

	/** Clients downloaded from the stand-in, the app entered, "Клиенты" tapped on the main screen. */
	ClientsActivity openClients() throws Exception {
		// The order matters: enter() lists what download() has put in the database.
		download();
		return enter();
	}

	void download() throws Exception {
		TestSupport.download();
		h = new DBHelper(TestSupport.context());
		// commit() rather than apply() writes the flags synchronously, so the app reads them when
		// enter() starts it.
		TestSupport.context().getSharedPreferences("dallevik.esale", 0).edit().putInt("ver_act_sverka", 1).putInt("ver_online", 1)
				.putInt("ver_client_card", 1).putInt("add_income", 1).putInt("ver_checklist", 1).commit();
		ClientsActivity.day_int = 8; // ВСЕ (the screen keeps the day in a static)
		// Reset together with the day, so a base or equipped filter left by an earlier test in the
		// same JVM cannot narrow this test's list.
		ClientsActivity.base_position_id = 0;
		ClientsActivity.show_equiped = false;
	}

	ClientsActivity enter() throws Exception {
		// The main screen of the entered app; its first list row is the one that opens the client
		// list.
		EsaleActivity main = TestSupport.enterApp("");
		ListView l = (ListView) main.findViewById(R.id.listView1);
		l.performItemClick(null, 0, 0);
		// The activity that the row tap started, built and shown by TestSupport.
		return TestSupport.next(main);
	}

	/**
	 * Reads column 0 (the client code) of every row of the screen's own cursor, so it reflects the
	 * filters in force.
	 */
	static List<Integer> ids(ClientsActivity a) {
		List<Integer> r = new ArrayList<Integer>();
		Cursor c = a.model;
		int p = c.getPosition(); // left where the list put it
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			r.add(c.getInt(0));
		// Putting the cursor back matters because the adapter and the tap and menu handlers may
		// read the current row.
		c.moveToPosition(p);
		return r;
	}

	/** Long-press on the row of the client: the menu the screen builds, its items carrying the row's menu info as the list gives it. */
	static Menu longPress(ClientsActivity a, int client) {
		ListView g = (ListView) a.findViewById(R.id.clients_grid);
		// indexOf gives -1 when the client is filtered out of the list, so the menu would then be
		// built for no row.
		int pos = ids(a).indexOf(client);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos, client);
		ContextMenuBuilder m = new ContextMenuBuilder(a);
		// Without this the items would carry no menu info, and onContextItemSelected could not
		// tell which row was pressed.
		m.setCurrentMenuInfo(info);
		a.onCreateContextMenu(m, g, info);
		return m;
	}

	/** A tap on the row of the client (the row id is the client's code); the list's cursor stays on the row it was on. */
	static void tap(ClientsActivity a, int client) {
		ListView g = (ListView) a.findViewById(R.id.clients_grid);
		// As a real tap does, the position is the index in the cursor and the id is the client
		// code; an absent client gives position -1.
		g.performItemClick(null, ids(a).indexOf(client), client);
	}

	/** The list binds every row again, as a scroll does, which leaves its cursor on the last one. */
	static void bindRows(ListView g) {
		// getView for row k moves the shared cursor to k, so after the loop it rests on the last
		// row, away from any row picked earlier.
		for (int k = 0; k < g.getCount(); k++)
			g.getAdapter().getView(k, null, g);
	}

	static void pick(AlertDialog d, int pos) {
		// A single-choice dialog reads the checked position when OK is pressed, so the item is
		// checked first.
		d.getListView().setItemChecked(pos, true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the handlers the click posted, such as a list refresh or a follow-up dialog, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void yes() {
		lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog lastDialog() {
		// Every dialog helper depends on this being the dialog the last action opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void dayMenuAndBasesListAndCountTheChosenDayAndBase() throws Exception {
		download();
		// a supervisor's second base, id 7, with the Tuesday/Thursday client, which has an order today
		h.getWritableDatabase().execSQL("INSERT INTO bases (_id, name) VALUES (7, 'Каримова')");
		// Moves the Tuesday/Thursday client onto base 7, so the base filter can separate it from
		// client 1003.
		h.getWritableDatabase().execSQL("UPDATE clients SET base_id=7 WHERE _id=1002");
		h.addOrder("1002", Integer.toString(h.getDate()), "", "", 1, 0, 0, 0, 0);
		TestSupport.context().getSharedPreferences("dallevik.esale", 0).edit().putInt("ver_supervisor", 1).commit();
		ClientsActivity a = enter();

		// Items 11 and 12 are day entries; each title ends with the day's order and check-list
		// counts, and only 1002 has an order today, so only the Tuesday entry counts 1.
		Menu m = dayMenu(a);
		assertTrue(m.findItem(11).getTitle().toString().endsWith("Заказы: 0  Чек-лист: 0"));
		assertTrue(m.findItem(12).getTitle().toString().endsWith("Заказы: 1  Чек-лист: 0"));
		// Choosing the Tuesday entry sets the static day and re-queries, and the list drops client
		// 1001.
		a.onContextItemSelected(m.findItem(12));
		assertEquals("Вторник", ClientScreensTest.text(a, R.id.clients_dayweek));
		assertEquals(List.of(1002, 1003), ids(a));

		a.findViewById(R.id.clients_btn_bases).performClick();
		// Position 2 in the base dialog is the added base here; the button takes its name and the
		// list keeps only 1002.
		pick(lastDialog(), 2);
		assertEquals("Каримова", ClientScreensTest.text(a, R.id.clients_btn_bases));
		assertEquals(List.of(1002), ids(a));
		// The count still shows 1 because the one order's client is on the chosen base.
		assertTrue(dayMenu(a).findItem(12).getTitle().toString().endsWith("Заказы: 1  Чек-лист: 0"));
		a.findViewById(R.id.clients_btn_bases).performClick();
		// Position 1 is the base the other Tuesday client stayed on, leaving only 1003.
		pick(lastDialog(), 1);
		assertEquals(List.of(1003), ids(a));
	}

	/** The menu that the day button opens. */
	static Menu dayMenu(ClientsActivity a) {
		ContextMenuBuilder m = new ContextMenuBuilder(a);
		// A null menu info together with the day view is how the screen tells this menu apart from
		// a row's long-press menu.
		a.onCreateContextMenu(m, a.findViewById(R.id.clients_dayweek), null);
		return m;
	}

	@Test
	public void searchGpsEquippedAndTotals() throws Exception {
		download();
		// debts and the outlet's position as the server gives them (the stand-in's own may change with others' uploads)
		h.getWritableDatabase().execSQL("UPDATE clients SET dolg_nal=-50000, dolg_bn=0, gps_latitude=41.3152, gps_longitude=69.2811 WHERE _id=1001");
		h.getWritableDatabase().execSQL("UPDATE clients SET dolg_nal=800000, dolg_bn=-1200000, gps_latitude=41.3268 WHERE _id=1002");
		h.getWritableDatabase().execSQL("UPDATE clients SET dolg_nal=0, dolg_bn=0, gps_latitude=0 WHERE _id=1003");
		ClientsActivity a = enter();
		assertEquals(List.of(1001, 1002, 1003), ids(a));
		shadowOf(a).clickMenuItem(R.id.client_menu_search);
		// Setting the text runs the field's filter; only 1003's row matches the search word.
		ClientScreensTest.text(a, R.id.clients_search, "улыбка");
		assertEquals(List.of(1003), ids(a));
		a.findViewById(R.id.clients_search_clear).performClick();
		assertEquals(3, ids(a).size());

		// A device latitude of 0 counts as no fix, so the screen shows a toast and keeps the list
		// as it is.
		EsaleActivity.latitude = 0;
		shadowOf(a).clickMenuItem(R.id.client_menu_findbygps);
		assertEquals("Ваш GPS координаты не определены.", ShadowToast.getTextOfLatestToast());
		EsaleActivity.latitude = 41.3155;
		EsaleActivity.longitude = 69.2808;
		shadowOf(a).clickMenuItem(R.id.client_menu_findbygps);
		// Only 1001, the nearest outlet, stays after the GPS search.
		assertEquals(List.of(1001), ids(a));
		// A second click turns the GPS filter off, so all three clients come back.
		shadowOf(a).clickMenuItem(R.id.client_menu_findbygps);
		assertEquals(3, ids(a).size());

		// Written after the list opened; the menu item re-queries, so the new value shows.
		h.getWritableDatabase().execSQL("UPDATE clients SET equip='Холодильник' WHERE _id=1001");
		shadowOf(a).clickMenuItem(R.id.client_menu_only_equiped);
		assertEquals(List.of(1001), ids(a));
		// Turned off again so the totals below cover every client.
		shadowOf(a).clickMenuItem(R.id.client_menu_only_equiped);

		// А is cash (dolg_nal), Б is cashless (dolg_bn): 1001 owes 50 000 cash, 1002 1 200 000 cashless and prepaid 800 000 cash
		shadowOf(a).clickMenuItem(R.id.client_menu_itog);
		assertEquals("Долг А: " + h.toCurrencyFormat(50000) + "\nДолг Б: " + h.toCurrencyFormat(1200000) + "\nПредоплата А: " + h.toCurrencyFormat(800000)
				+ "\nПредоплата Б: " + h.toCurrencyFormat(0), message(lastDialog()));
	}

	@Test
	public void typeFilterFiltersByThePickedType() throws Exception {
		download();
		// a type added after an other one whose id sorts before it
		h.getWritableDatabase().execSQL("INSERT INTO shop_type (_id, name) VALUES ('K', 'Киоск'), ('A', 'Аптека')");
		h.getWritableDatabase().execSQL("UPDATE clients SET type='K' WHERE _id=1003");
		ClientsActivity a = enter();
		shadowOf(a).clickMenuItem(R.id.client_menu_type);
		// Picking by the shown text keeps the test independent of the dialog's order.
		ClientScreensTest.pick("K - Киоск");
		assertEquals("Фильтр по тип: K - Киоск", ClientScreensTest.text(a, R.id.clients_filter_type));
		assertEquals(List.of(1003), ids(a));
	}

	@Test
	public void tapOpensTheOrderAskingFirstForAClosedOutlet() throws Exception {
		ClientsActivity a = openClients();
		// With no order today a tap opens a new order: client_id is set and no "id" extra is sent.
		tap(a, 1003);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderEditActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1003, i.getIntExtra("client_id", 0));
		assertFalse(i.hasExtra("id"));

		// A closed outlet makes the tap ask first; yes reopens it and then opens the order.
		h.addClosed(1001);
		tap(a, 1001);
		assertEquals("Отменить закрыто?", message(lastDialog()));
		yes();
		assertTrue(h.getIsNotClosedByClientNum(1001));
		assertEquals(1001, shadowOf(a).getNextStartedActivity().getIntExtra("client_id", 0));

		// Two orders today make the tap offer a list of them instead of opening one straight away.
		h.addOrder("1002", Integer.toString(h.getDate()), "", "", 1, 0, 0, 0, 0);
		h.addOrder("1002", Integer.toString(h.getDate()), "", "", 1, 0, 0, 0, 0);
		String second = h.getSQLforString("SELECT MAX(_id) FROM orders WHERE client_kod=1002");
		tap(a, 1002);
		// Position 1 is the later order, whose row id is the maximum found above.
		pick(lastDialog(), 1);
		assertEquals(Integer.parseInt(second), shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void tapInTsmModeOpensTheCheckList() throws Exception {
		download();
		TestSupport.context().getSharedPreferences("dallevik.esale", 0).edit().putInt("ver_tsm", 1).commit();
		// Re-reads the preferences so the static mode flags take in ver_tsm before the screen
		// starts.
		EsaleActivity.init(TestSupport.context());
		// Started directly, without the main screen, since only the tap's target is under test.
		ClientsActivity a = TestSupport.start(ClientsActivity.class);
		tap(a, 1001);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NewCheckActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1001, i.getIntExtra("client_id", 0));
	}

	@Test
	public void longPressOpensOrdersIncomeCardCheckListEquipmentFefoAndWebPages() throws Exception {
		ClientsActivity a = openClients();
		Menu m = longPress(a, 1001);
		assertNotNull(m.findItem(2)); // "Фото"
		// Menu item ids matched by position with the target screens in the array below.
		int[] items = { 0, 7, 5, 8, 10, 21, 1, 4, 23 };
		Class<?>[] to = { OrderEditActivity.class, OrderEditActivity.class, ClientEditActivity.class, NewCheckActivity.class, ClientEquipActivity.class,
				ClientFefoActivity.class, AktSverkaActivity.class, AktSverkaActivity.class, AktSverkaActivity.class };
		String[] pages = { "/view/clientinfo.php", "/view/monthly.php", "/view/weekly.php" };
		for (int n = 0; n < items.length; n++) {
			MenuItem it = m.findItem(items[n]);
			// A bare item has no menu info, so the client comes from the long-press made above.
			if (it == null) it = new ContextMenuBuilder(a).add(0, items[n], 0, ""); // items shown to registered versions only
			a.onContextItemSelected(it);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(to[n].getName(), i.getComponent().getClassName());
			assertEquals(1001, i.getIntExtra("client_id", 0));
			// The first two items both open a new order, and item 7 also asks for income by
			// add_income=1.
			if (n < 2) assertTrue(i.getBooleanExtra("is_new", false));
			if (n == 1) assertEquals(1, i.getIntExtra("add_income", 0));
			// Items 1, 4 and 23 open the same screen with different pages, which loads them into
			// its WebView.
			if (n >= 6) {
				AktSverkaActivity w = TestSupport.start(AktSverkaActivity.class, i);
				String url = shadowOf((WebView) w.findViewById(R.id.akt_sverka_web)).getLastLoadedUrl();
				// The query carries base 1 and client 1001; the hc value is not checked beyond its
				// key.
				assertTrue(url, url.startsWith("http://" + TestSupport.SERVER + pages[n - 6] + "?base_id=1&client_id=1001&hc="));
				// The address must answer with a non-empty body from the server.
				assertNotEquals("", EsaleActivity.getHttpReq(url));
			}
		}
	}

	@Test
	public void closingAnOutletNeedsTodaysPhotoAndReopens() throws Exception {
		// A mounted external storage lets the screen make a file path for the camera's photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider below under the media authority the framework asks when the
		// camera intent is built.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ClientsActivity a = openClients();
		Menu m = longPress(a, 1003);
		assertEquals("Отметить как закрытым", m.findItem(3).getTitle().toString());
		// With no photo of today the first choice only asks for one: a toast, a camera intent, and
		// the outlet still open.
		a.onContextItemSelected(m.findItem(3));
		assertEquals("Подтвердите с фото-отчетом.", ShadowToast.getTextOfLatestToast());
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		assertTrue(h.getIsNotClosedByClientNum(1003));
		// the camera wrote the photo
		String uri = h.getSQLforString("SELECT uri FROM photos WHERE client_kod=1003");
		java.io.File f = new java.io.File(uri);
		f.getParentFile().mkdirs();
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(f));

		// Now that today's photo exists, the same item closes the outlet.
		a.onContextItemSelected(longPress(a, 1003).findItem(3));
		assertFalse(h.getIsNotClosedByClientNum(1003));
		m = longPress(a, 1003);
		assertEquals("Отметить как открытым", m.findItem(3).getTitle().toString());
		// Reopening asks for no photo.
		a.onContextItemSelected(m.findItem(3));
		assertTrue(h.getIsNotClosedByClientNum(1003));
	}

	@Test
	public void deleteOrderDeletesTodaysOrderOnly() throws Exception {
		ClientsActivity a = openClients();
		h.addOrder("1001", "20200101", "", "", 1, 0, 0, 0, 0); // an order kept from an earlier day
		// Item 6 looks only at today's orders, so the older one gives the no-orders toast.
		a.onContextItemSelected(longPress(a, 1001).findItem(6));
		assertEquals("Заказов нет.", ShadowToast.getTextOfLatestToast());
		h.addOrder("1001", Integer.toString(h.getDate()), "", "", 1, 0, 0, 0, 0);
		Menu m = longPress(a, 1001);
		// Moves the list cursor onto the last row, so the checks below show the delete follows the
		// pressed row's info rather than the cursor.
		bindRows((ListView) a.findViewById(R.id.clients_grid));
		a.onContextItemSelected(m.findItem(6));
		assertEquals("Удалить заказ клиента?", message(lastDialog()));
		yes();
		assertEquals("Заказ удалено.", message(lastDialog()));
		// Only the order of the earlier day is left.
		assertEquals("20200101", h.getSQLforString("SELECT order_date FROM orders WHERE client_kod=1001"));
	}

	@Test
	public void deleteTodaysCheckListAndFefoStock() throws Exception {
		ClientsActivity a = openClients();
		// Items 9 and 22 are built by hand and carry no menu info; the client is the one from the
		// last long-press.
		MenuItem del = new ContextMenuBuilder(a).add(0, 9, 0, "");
		MenuItem delFefo = new ContextMenuBuilder(a).add(0, 22, 0, "");
		longPress(a, 1001);
		a.onContextItemSelected(del);
		assertEquals("Чек-лист нет.", ShadowToast.getTextOfLatestToast());
		// A check list and a FEFO row dated today give the two deletes something to remove.
		h.getWritableDatabase().execSQL("INSERT INTO doc_newcheck (client_id, check_date) VALUES (1001, " + h.getDate() + ")");
		h.addClientFefo(-1, 20300101, 5, 1001, 101, h.getDate());
		longPress(a, 1001);
		a.onContextItemSelected(del);
		yes();
		assertEquals("Чек-лист удалено.", message(lastDialog()));
		// The check-list delete leaves the FEFO row alone; this second item removes it.
		a.onContextItemSelected(delFefo);
		yes();
		assertEquals("0", h.getSQLforString("SELECT COUNT(*) FROM doc_newcheck WHERE client_id=1001"));
		assertEquals("0", h.getSQLforString("SELECT COUNT(*) FROM client_fefo WHERE client_id=1001"));
	}

	/** The device's media scanner, which the framework asks about a file:// camera output of an app of this age. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle in) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
			return out;
		}

		/**
		 * The other members fulfil ContentProvider's abstract methods with empty results.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
