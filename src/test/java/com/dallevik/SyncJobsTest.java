package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Importing data on the Downloads screen, and the task list. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

	/**
	 * This is the same preferences file that TestSupport.useServer writes the server addresses and
	 * agent number to.
	 */
	private static SharedPreferences prefs() {
		return TestSupport.context().getSharedPreferences("dallevik.esale", 0);
	}

	/**
	 * Returns column 0 of every row joined by commas, for example "1001,1002,1003", or an empty
	 * string when no row matches; each call opens and closes its own helper.
	 */
	private static String query(String sql) {
		DBHelper h = new DBHelper(TestSupport.context());
		Cursor c = h.getReadableDatabase().rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
		c.close();
		h.close();
		return sb.toString();
	}

	private static int count(String table) {
		return Integer.parseInt(query("SELECT count(*) FROM " + table));
	}

	/**
	 * Clears the recorded dialogs, clicks sync and returns the dialog shown when the import ends;
	 * waitForDialog fails after about a minute if none appears.
	 */
	private static AlertDialog sync(DownloadsActivity d) throws Exception {
		ShadowAlertDialog.reset();
		d.findViewById(R.id.sync_syncbutton).performClick();
		return TestSupport.waitForDialog();
	}

	@Test
	public void eachCheckboxImportsItsPart() throws Exception {
		TestSupport.useServer();
		// Three parts are switched off, and the assertions below show products with stock still
		// arrive while clients and tasks stay empty.
		DownloadsActivity d = TestSupport.start(DownloadsActivity.class);
		((CheckBox) d.findViewById(R.id.sync_ch_client)).setChecked(false);
		((CheckBox) d.findViewById(R.id.sync_ch_ost_debcred)).setChecked(false);
		((CheckBox) d.findViewById(R.id.sync_ch_other_dic)).setChecked(false);
		// matches needs the whole text, so only the success wording with the elapsed seconds
		// passes, not the error message.
		assertTrue(shadowOf(sync(d)).getMessage().toString().matches("Время: \\d+ секунд."));
		assertTrue(count("products") > 0);
		assertTrue(Double.parseDouble(query("SELECT max(ost) FROM products")) > 0);
		assertEquals(0, count("clients"));
		assertEquals(0, count("task"));

		for (int id : new int[] {R.id.sync_ch_client, R.id.sync_ch_ost_debcred, R.id.sync_ch_other_dic})
			((CheckBox) d.findViewById(id)).setChecked(true);
		sync(d);
		// With every box checked, the second run brings the three clients, their categories, their
		// debts (at least one negative) and a positive total debt in preferences.
		assertEquals("1001,1002,1003", query("SELECT _id FROM clients ORDER BY _id"));
		assertTrue(count("client_category") > 0);
		assertTrue(Double.parseDouble(query("SELECT min(dolg) FROM clients")) < 0);
		assertTrue(prefs().getFloat("dolg_summ", 0) > 0);
		for (String t : new String[] {"task", "bases", "prod_category", "rival", "posm", "mml", "price_type", "equip"})
			assertTrue(t, count(t) > 0);
		// Delta 0 demands the exact credit sum in the float preference.
		assertEquals(5000000f, prefs().getFloat("credit_summ", 0), 0);
		// Every progress bar must end full, with progress equal to a nonzero maximum.
		for (int id : new int[] {R.id.progressBar_client, R.id.progressBar_clientcategory, R.id.progressBar_product,
				R.id.progressBar_debcred, R.id.progressBar_ost, R.id.progressBar_other}) {
			ProgressBar p = d.findViewById(id);
			assertTrue(p.getMax() > 0);
			assertEquals(p.getMax(), p.getProgress());
		}
	}

	@Test
	public void failedOrEmptyDownloadKeepsOldData() throws Exception {
		TestSupport.download();
		String clients = query("SELECT _id FROM clients ORDER BY _id");
		int products = count("products"), tasks = count("task"), categories = count("client_category");

		// Port 1 on this machine normally has no listener, so each request fails to connect.
		prefs().edit().putString("server_ip", "127.0.0.1:1").commit();
		EsaleActivity.init(TestSupport.context());
		DownloadsActivity d = TestSupport.start(DownloadsActivity.class);
		assertTrue(shadowOf(sync(d)).getMessage().toString().startsWith("Ошибка загрузки данных. Время: "));
		assertEquals(clients, query("SELECT _id FROM clients ORDER BY _id"));
		assertEquals(products, count("products"));
		assertEquals(tasks, count("task"));
		assertEquals(categories, count("client_category"));

		TestSupport.useServer();
		// useServer writes ca_num 1 and calls init, so the override to 99 must come after it and
		// be followed by another init.
		prefs().edit().putString("ca_num", "99").commit();
		EsaleActivity.init(TestSupport.context());
		((CheckBox) d.findViewById(R.id.sync_ch_other_dic)).setChecked(false);
		sync(d);
		// The import under ca_num 99 must leave the earlier clients and categories as they were.
		assertEquals(clients, query("SELECT _id FROM clients ORDER BY _id"));
		assertEquals(categories, count("client_category"));
	}

	private static String done() {
		// Gives each task as id:is_done in id order, for example "1:0,2:1".
		return query("SELECT _id || ':' || is_done FROM task ORDER BY _id");
	}

	/**
	 * Clicks the row, passing position as both position and id, then runs the main looper until
	 * the stored task states differ from before.
	 */
	private static void tap(TaskActivity t, int position) throws Exception {
		String before = done();
		ListView grid = t.findViewById(R.id.task_grid);
		grid.performItemClick(grid.getChildAt(position), position, position);
		TestSupport.waitFor(() -> !done().equals(before));
	}

	@Test
	public void tappedTaskIsToggledHereAndOnServer() throws Exception {
		TestSupport.download();
		TaskActivity t = TestSupport.start(TaskActivity.class);
		ListView grid = t.findViewById(R.id.task_grid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Разместить воблер у кассы", ((TextView) grid.getChildAt(0).findViewById(R.id.task_row_address)).getText().toString());
		assertEquals("Всем клиентам", ((TextView) grid.getChildAt(1).findViewById(R.id.task_row_name)).getText().toString());
		int d1 = Integer.parseInt(query("SELECT is_done FROM task WHERE _id=1"));
		int d2 = Integer.parseInt(query("SELECT is_done FROM task WHERE _id=2"));

		// Worked case with d1=0 and d2=1: tapping row 1 gives "1:0,2:0", then tapping row 0 gives
		// "1:1,2:0".
		tap(t, 1);
		assertEquals("1:" + d1 + ",2:" + (1 - d2), done());
		tap(t, 0);
		assertEquals("1:" + (1 - d1) + ",2:" + (1 - d2), done());

		// A fresh import must keep the toggled states, so the server must have recorded them as
		// well.
		TestSupport.download();
		assertEquals("1:" + (1 - d1) + ",2:" + (1 - d2), done());
		t = TestSupport.start(TaskActivity.class);
		tap(t, 0);
		tap(t, 1);
		assertEquals("1:" + d1 + ",2:" + d2, done());

		EsaleActivity.server_id = "127.0.0.1:1"; // no connection: the tapped task stays as it is
		grid = t.findViewById(R.id.task_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// There is no change to wait for here, so a fixed pause lets the failing call finish
		// before the looper runs.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1:" + d1 + ",2:" + d2, done());
	}

	@Test
	public void taskOptionsMenuOpensDownloadsAndSearch() throws Exception {
		TestSupport.download();
		TaskActivity t = TestSupport.start(TaskActivity.class);
		RoboMenu menu = new RoboMenu(t);
		t.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(2));
		// Item 2 toggles the search panel: the first selection shows it and the second hides it.
		t.onOptionsItemSelected(menu.findItem(2));
		assertEquals(View.VISIBLE, t.findViewById(R.id.clients_searchtable).getVisibility());
		EditText search = t.findViewById(R.id.clients_search);
		ListView grid = t.findViewById(R.id.task_grid);
		// The search matches both task text and the client's name, leaving one row each time.
		search.setText("воблер"); // a task's text
		assertEquals(1, grid.getAdapter().getCount());
		search.setText("Ромашка"); // its client's name
		assertEquals(1, grid.getAdapter().getCount());
		search.setText("zzz");
		assertEquals(View.VISIBLE, t.findViewById(R.id.task_grid_if_empty).getVisibility());
		t.onOptionsItemSelected(menu.findItem(2));
		assertEquals(View.GONE, t.findViewById(R.id.clients_searchtable).getVisibility());
		t.onOptionsItemSelected(menu.findItem(1));
		assertEquals(DownloadsActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
	}
}
