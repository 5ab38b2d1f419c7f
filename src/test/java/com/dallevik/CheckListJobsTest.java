/*
 * Drives the outlet audit, audit list and client check-list screens under Robolectric, checking
 * both on-screen text and rows read back through DBHelper SQL. setUp mounts external storage and
 * registers a provider under the media authority so camera intents aimed at file targets resolve.
 * Each photo test then writes a small JPEG to the path the camera was asked to use and delivers
 * the result. The helpers drive dialogs, touches and the main looper, and idle the looper after
 * each action so posted work has run before the asserts.
 */
package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Check lists: the outlet audit with its notes, photos and result, the audits list
 * with sending and the Excel export, and the client check-list from the order screen, on the
 * stand-in's dictionaries (groups "Выкладка" with 2 criteria and products 101, 201; "POSM" with 1).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckListJobsTest {
	DBHelper h;

	@Before
	public void setUp() throws Exception {
		TestSupport.download();
		h = new DBHelper(TestSupport.context());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// The Media provider's call answers with a file Uri built from its argument path.
		Robolectric.buildContentProvider(Media.class).create(info);
	}

	@Test
	public void auditScoresCriteriaAndProductsPerModeInTheResult() throws Exception {
		// Opening an audit for client 1001 shows the chiller norm and fact toast at once, and the
		// strip's first tab is the first group.
		NewCheckActivity a = audit(1001);
		assertEquals("Чиллеры. Норма: 1  Факт: 1", ShadowToast.getTextOfLatestToast());
		assertEquals(" Выкладка ", ((TextView) strip(a).getChildAt(0)).getText().toString());
		// Choosing item 1 of the shop-type dialog is stored as client_type 2, one above the index.
		pickShopType(1);
		assertEquals("2", h.getSQLforString("SELECT client_type FROM doc_newcheck"));
		ListView crit = a.findViewById(R.id.newcheck_grid);
		crit.performItemClick(null, 0, 0); // 2 -> 1; the other stays 2, out of the score
		// Only the marked criterion counts, so the score is 1 of 1.
		assertEquals("БАЛЛ: 1 / 1  - 100 %", label(a, R.id.newcheck_label2));
		a.findViewById(R.id.newcheck_toggle_button).performClick();
		ListView prod = a.findViewById(R.id.newcheck_grid_product);
		prod.performItemClick(null, 0, 0); // no stock: asks first
		// The negative button declines, and check1 stays 2, still unmarked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("2", h.getSQLforString("SELECT check1 FROM doc_newcheck_product WHERE product_id=101"));
		prod.performItemClick(null, 0, 0);
		yes(); // 101: 2 -> 1
		longPress(prod, 0); // shows the stock, marks nothing
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Последний визит:"));
		assertEquals("1", h.getSQLforString("SELECT check1 FROM doc_newcheck_product WHERE product_id=101"));
		// Product 201 is tapped twice: the first tap needs confirmation (2 to 1), while the second
		// goes from 1 to 0 with no dialog.
		prod.performItemClick(null, 1, 0);
		yes(); // 201: 2 -> 1
		prod.performItemClick(null, 1, 0); // 201: 1 -> 0
		// Touching the third strip tab opens the result page.
		touch(strip(a).getChildAt(2));
		ListView result = a.findViewById(R.id.newcheck_grid2);
		// criteria 1/1 = 100 %, products 1/2 = 50 %: the group is their mean; unmarked POSM is left out
		assertEquals("Выкладка 3/2|75%", row(result, 0));
		assertEquals("POSM 0/0|-%", row(result, 1));
		assertEquals("ИТОГО  и сред.%:  3/2|75%", row(result, 2));
		// The same totals are stored on the audit row as max_ball, ball and procent.
		assertEquals("3/2/75", h.getSQLforString("SELECT max_ball||'/'||ball||'/'||procent FROM doc_newcheck"));
		a.finish();
		// The audit is kept after finish because it was marked, unlike the untouched case below.
		assertEquals("1", h.getSQLforString("SELECT COUNT(*) FROM doc_newcheck"));
	}

	@Test
	public void untouchedAuditIsDroppedAndNoChillerNormWithoutOne() throws Exception {
		// Reset so that a null toast proves no chiller toast appeared for client 1003.
		ShadowToast.reset();
		NewCheckActivity a = audit(1003);
		pickShopType(0);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("1", h.getSQLforString("SELECT COUNT(*) FROM doc_newcheck"));
		a.finish();
		// An audit with nothing marked is removed when its screen finishes.
		assertEquals("0", h.getSQLforString("SELECT COUNT(*) FROM doc_newcheck"));
	}

	@Test
	public void auditPhotoIsTakenViewedAndRemoved() throws Exception {
		NewCheckActivity a = audit(1001);
		pickShopType(0);
		View slot = a.findViewById(R.id.newcheck_photo2);
		Intent cam = camera(a, slot, Activity.RESULT_CANCELED);
		// A cancelled capture leaves slot 2 empty.
		assertEquals("", h.getSQLforString("SELECT IFNULL(uri2,'') FROM doc_newcheck_grp LIMIT 1"));
		cam = camera(a, slot, Activity.RESULT_OK);
		String full = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		File mini = new File(full.replace(".jpg", "_mini.jpg"));
		// Polls until the scaled copy exists and the full-size file is gone.
		TestSupport.waitFor(() -> mini.exists() && !new File(full).exists());
		// The row keeps the original path, not the _mini one, so readers derive the scaled name
		// from it.
		assertEquals(full, h.getSQLforString("SELECT uri2 FROM doc_newcheck_grp LIMIT 1"));
		slot.performClick();
		// Tapping a filled slot opens a viewer on the scaled file.
		assertEquals(mini.getPath(), shadowOf(a).getNextStartedActivity().getData().getPath());
		slot.performLongClick();
		yes();
		// The long press asks first; confirming deletes the file and clears uri2.
		assertEquals("Фото удалено.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(mini.exists());
		assertEquals("", h.getSQLforString("SELECT uri2 FROM doc_newcheck_grp LIMIT 1"));
	}

	@Test
	public void groupNoteIsSavedAndJoinsTheAuditNotes() throws Exception {
		NewCheckActivity a = audit(1001);
		pickShopType(0);
		// Menu item 2 opens the note screen for the current group.
		shadowOf(a).clickMenuItem(2);
		NewCheckNotesActivity n = TestSupport.next(a);
		assertEquals("Примечание к - Выкладка", n.getTitle().toString());
		assertEquals("Магазин «Ромашка»", label(n, R.id.newchecknotes_clientname));
		((TextView) n.findViewById(R.id.newchecknotes_text)).setText("Нет ценников");
		// Finishing the note screen saves its text to the group row.
		n.finish();
		assertEquals("Нет ценников", h.getSQLforString("SELECT notes FROM doc_newcheck_grp LIMIT 1"));
		touch(strip(a).getChildAt(2));
		// After the result tab is visited, the group notes are joined into the audit notes under a
		// prefix.
		assertEquals("Полка:Нет ценников", h.getSQLforString("SELECT notes FROM doc_newcheck"));
		ListView crit = a.findViewById(R.id.newcheck_grid);
		// A row is built for the first criterion and then reused for POSM's first row, so the note
		// view's visibility must be reset on reuse.
		View r = crit.getAdapter().getView(0, null, crit); // "Товар на полке" has no note
		touch(strip(a).getChildAt(1));
		TextView note = crit.getAdapter().getView(0, r, crit).findViewById(R.id.newcheck_row_notes); // the row reused for POSM
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals("Фото обязательно", note.getText().toString());
	}

	@Test
	public void auditsListAveragesOpensDeletesThePressedRowAndSends() throws Exception {
		// nanoTime makes the note unique, so the match on the server page can only come from this
		// run.
		String note = "Проверка " + System.nanoTime();
		NewCheckActivity a = audit(1001);
		pickShopType(0);
		((ListView) a.findViewById(R.id.newcheck_grid)).performItemClick(null, 1, 0);
		((ListView) a.findViewById(R.id.newcheck_grid)).performItemClick(null, 1, 0); // 2 -> 1 -> 0: 0/1
		((TextView) a.findViewById(R.id.newcheck_grp_notes)).setText(note);
		touch(strip(a).getChildAt(2));
		a.finish();
		NewCheckActivity b = audit(1002);
		pickShopType(0);
		((ListView) b.findViewById(R.id.newcheck_grid)).performItemClick(null, 0, 0); // 2 -> 1: 1/1
		b.finish();
		NewCheckListActivity l = TestSupport.start(NewCheckListActivity.class);
		ListView g = l.findViewById(R.id.order_grid);
		assertEquals(2, g.getAdapter().getCount());
		assertEquals(" =50%", label(l, R.id.newcheck_list_itog)); // (0 + 100) / 2
		// Row 0 is the 1002 audit, as the started intent's client_id shows.
		g.performItemClick(null, 0, 0);
		Intent open = shadowOf(l).getNextStartedActivity();
		assertEquals(1002, open.getIntExtra("client_id", 0));
		// Menu item 2 sends everything; waitFor polls for the completion toast.
		shadowOf(l).clickMenuItem(2);
		TestSupport.waitFor(() -> "Все данные отправлено.".equals(ShadowToast.getTextOfLatestToast()));
		String page = EsaleActivity.getHttpReq("http://" + TestSupport.SERVER + "/view/checklist.php?base_id=1");
		// The server page shows the sent 1001 audit with 0 of 1, 0% and its joined note.
		assertTrue(page.contains("<td>Магазин «Ромашка»</td><td class=\"n\">0</td><td class=\"n\">1</td><td>0%</td><td>Полка:" + note + "</td>"));
		// The context item on row 1 deletes the 1001 audit, leaving only 1002.
		l.onContextItemSelected(contextItem(g, 1));
		yes();
		assertEquals("1002", h.getSQLforString("SELECT client_id FROM doc_newcheck"));
		// a day with no audits shows the empty text
		l.findViewById(R.id.order_date1).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A date with no audits leaves the list empty.
		d.updateDate(2030, 0, 1);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, l.findViewById(R.id.order_grid_if_empty).getVisibility());
	}

	@Test
	public void excelReportHasGroupHeadersAndThePhotoSheet() throws Exception {
		NewCheckActivity a = audit(1001);
		pickShopType(0);
		Intent cam = camera(a, a.findViewById(R.id.newcheck_photo2), Activity.RESULT_OK);
		File mini = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().replace(".jpg", "_mini.jpg"));
		TestSupport.waitFor(mini::exists);
		a.finish();
		NewCheckListActivity l = TestSupport.start(NewCheckListActivity.class);
		// Menu item 0 opens the report page; button1 exports a workbook, which jxl reads with
		// getCell(column, row).
		shadowOf(l).clickMenuItem(0);
		MyHtmlActivity m = TestSupport.next(l);
		m.findViewById(R.id.button1).performClick();
		Intent view = shadowOf(m).getNextStartedActivity();
		assertEquals("application/vnd.ms-excel", view.getType());
		Workbook w = Workbook.getWorkbook(new File(view.getData().getPath()));
		Sheet rep = w.getSheet("Отчеты");
		// Group names sit in row 2, criterion names in row 3 and clients from row 4.
		assertEquals("Выкладка", rep.getCell(3, 2).getContents());
		assertEquals("POSM", rep.getCell(5, 2).getContents()); // a group of one, last
		assertEquals("Воблер размещён", rep.getCell(5, 3).getContents());
		assertEquals("Магазин «Ромашка»", rep.getCell(1, 4).getContents());
		// The single hyperlink belongs to the one photo taken.
		assertEquals(1, rep.getHyperlinks().length);
		Sheet photo = w.getSheet("Фото-отчеты");
		assertEquals("Магазин «Ромашка»", photo.getCell(1, 3).getContents());
		assertEquals(mini.getName(), photo.getCell(3, 3).getContents());
		m.findViewById(R.id.button2).performClick(); // the UHT groups only
		rep = Workbook.getWorkbook(new File(shadowOf(m).getNextStartedActivity().getData().getPath())).getSheet("Отчеты");
		// In the second export POSM moves into the first group column.
		assertEquals("POSM", rep.getCell(3, 2).getContents());
		assertEquals("Магазин «Ромашка»", rep.getCell(1, 4).getContents());
	}

	@Test
	public void clientCheckListFromTheOrderScreenScoresProductsChecksAndFefo() throws Exception {
		// Menu item 2 of the order screen opens the client check list.
		OrderEditActivity o = TestSupport.start(OrderEditActivity.class, new Intent(TestSupport.context(), OrderEditActivity.class).putExtra("client_id", 1001));
		shadowOf(o).clickMenuItem(2);
		CheckListActivity c = TestSupport.next(o);
		assertEquals("Внешний вид", label(c, R.id.checklist_caption));
		camera(c, c.findViewById(R.id.checklist_new_photo), Activity.RESULT_OK);
		assertEquals(View.VISIBLE, c.findViewById(R.id.checklist_grid_img).getVisibility());
		// Cleared so the next started activity is the grid's viewer intent, not the camera.
		shadowOf(c).clearNextStartedActivities();
		((GridView) c.findViewById(R.id.checklist_grid_img)).performItemClick(null, 0, 0);
		assertEquals(Intent.ACTION_VIEW, shadowOf(c).getNextStartedActivity().getAction());
		// Seven presses of next reach the product page.
		for (int i = 0; i < 7; i++) TestSupport.click(c, R.id.checklist_next);
		assertEquals("Молочная продукция", label(c, R.id.checklist_caption));
		assertEquals(View.VISIBLE, c.findViewById(R.id.checklist_tab1).getVisibility());
		ListView prod = c.findViewById(R.id.checklist_product_grid);
		View row = prod.getAdapter().getView(0, null, prod);
		row.findViewById(R.id.checkList_product_row_exists).performClick();
		row.findViewById(R.id.checkList_product_row_expired).performClick();
		// The two row buttons set is_exist and has_expired to 1 each.
		assertEquals("1/1", h.getSQLforString("SELECT is_exist||'/'||has_expired FROM doc_checklist_product WHERE product_id=101"));
		// a row tap deletes nothing, least of all an order's FEFO line with the same _id
		ContentValues of = new ContentValues();
		// An order_fefo row is given the same _id as the check-list product, so a wrong delete
		// would show in its count.
		of.put("_id", h.getSQLforString("SELECT _id FROM doc_checklist_product WHERE product_id=101"));
		h.getWritableDatabase().insert("order_fefo", null, of);
		ShadowAlertDialog.reset();
		prod.performItemClick(row, 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1", h.getSQLforString("SELECT COUNT(*) FROM order_fefo"));
		// Context item 0 opens the FEFO screen for the product.
		assertTrue(c.onContextItemSelected(new RoboMenuItem(0)));
		CheckListFEFOActivity f = TestSupport.next(c);
		fefo(f, "31.12.26", "1", "3"); // 1 pack of 12 + 3
		// "32.13" fails parsing and shows a dialog; nothing is stored, so one row remains.
		fefo(f, "32.13", "", "2");
		assertEquals("Дата неверно!  Unparseable date: \"32.13\"", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A dd.MM.yy date is stored as yyyyMMdd, next to the summed qty.
		assertEquals("101:15:20261231", h.getSQLforString("SELECT product_kod||':'||qty||':'||exp_date FROM doc_checklist_fefo"));
		fefo(f, "15.01.27", "", "4");
		ListView batches = f.findViewById(R.id.order_list_fefo_grid);
		// Confirming the delete of position 1 removes the 4-piece batch and keeps qty 15.
		batches.performItemClick(null, 1, 0);
		yes();
		assertEquals("15", h.getSQLforString("SELECT qty FROM doc_checklist_fefo"));
		f.findViewById(R.id.order_list_fefo_save).performClick();
		TestSupport.click(c, R.id.checklist_next);
		ListView checks = c.findViewById(R.id.checklist_grid);
		assertEquals(2, checks.getAdapter().getCount()); // the category's checks, as imported
		checks.getAdapter().getView(0, null, checks).findViewById(R.id.checkList_row_1).performClick();
		// Four more presses reach the result screen.
		for (int i = 0; i < 4; i++) TestSupport.click(c, R.id.checklist_next);
		CheckListResultActivity r = TestSupport.next(c);
		assertEquals("Балл по ассортиментам 1 / 1  =  100 %", label(r, R.id.checklist_result1));
		// 1 of 6 gives 16.67%, shown truncated to 16.
		assertEquals("Балл проверка 1 / 6  =  16 %", label(r, R.id.checklist_result2));
		// The total adds both scores: 2 of 7 gives 28.57%, shown as 28.
		assertEquals("ИТОГО БАЛЛОВ 2 / 7  =  28 %", label(r, R.id.checklist_result3));
	}

	@Test
	public void recycledPhotoTileShowsItsOwnPhoto() throws Exception {
		CheckListActivity c = TestSupport.start(CheckListActivity.class, new Intent(TestSupport.context(), CheckListActivity.class).putExtra("client_id", 1001));
		camera(c, c.findViewById(R.id.checklist_new_photo), Activity.RESULT_OK);
		Thread.sleep(1100); // the file name carries the second
		Intent second = camera(c, c.findViewById(R.id.checklist_new_photo), Activity.RESULT_OK);
		GridView g = c.findViewById(R.id.checklist_grid_img);
		// The tile is filled for photo 0 first and then reused for position 1; the wait passes
		// only once it shows the second photo's scaled file.
		ImageView tile = (ImageView) g.getAdapter().getView(0, null, g);
		TestSupport.waitFor(() -> tile.getDrawable() != null);
		g.getAdapter().getView(1, tile, g);
		String want = ((Uri) second.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().replace(".jpg", "_mini.jpg");
		TestSupport.waitFor(() -> shadowOf(((BitmapDrawable) tile.getDrawable()).getBitmap()).getDescription().endsWith(want));
	}

	// ---- helpers ----

	private NewCheckActivity audit(int client) {
		// Reset so the latest dialog is the one this audit opens, the shop-type choice.
		ShadowAlertDialog.reset();
		return TestSupport.start(NewCheckActivity.class, new Intent(TestSupport.context(), NewCheckActivity.class).putExtra("client_id", client));
	}

	/**
	 * Checks item i, presses OK and runs pending main-looper work.
	 */
	private static void pickShopType(int i) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().setItemChecked(i, true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Runs every task already posted to the main looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ViewGroup strip(Activity a) {
		return a.findViewById(R.id.newcheck_horizscroll);
	}

	private static void touch(View v) {
		// The strip tabs are driven by raw down and up events at (0, 0) rather than performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Presses 5 px below the row's top, advances the looper clock 1 second, past the long-press
	 * timeout, then releases.
	 */
	private static void longPress(ListView l, int pos) {
		View r = l.getChildAt(pos);
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, r.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		l.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, r.getTop() + 5, 0));
		idle();
	}

	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Joins title and value with a space, as in "POSM 0/0|-%".
	 */
	private static String row(ListView l, int pos) {
		View v = l.getAdapter().getView(pos, null, l);
		return ((TextView) v.findViewById(R.id.txtTitle)).getText() + " " + ((TextView) v.findViewById(R.id.txtValue)).getText();
	}

	/** Presses the camera button, writes the photo where the camera was asked to and answers. */
	private static Intent camera(Activity a, View button, int result) throws Exception {
		button.performClick();
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		// Only an OK result writes a 64 by 48 JPEG to the EXTRA_OUTPUT path; a cancel leaves no
		// file.
		if (result == Activity.RESULT_OK)
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
					new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result carries no data intent, so the screen must read the photo from the path it
		// chose.
		shadowOf(a).receiveResult(cam, result, null);
		idle();
		return cam;
	}

	/**
	 * Fills date, packs and pieces; the reset means any dialog seen afterwards comes from this
	 * add.
	 */
	private static void fefo(Activity f, String date, String packs, String pieces) {
		((TextView) f.findViewById(R.id.order_list_fefo_newexp)).setText(date);
		((TextView) f.findViewById(R.id.order_list_fefo_newup)).setText(packs);
		((TextView) f.findViewById(R.id.order_list_fefo_newsh)).setText(pieces);
		ShadowAlertDialog.reset();
		f.findViewById(R.id.order_list_fefo_add).performClick();
	}

	/**
	 * The menu info carries the row view and position, so the context handler can tell which row
	 * was pressed.
	 */
	private static RoboMenuItem contextItem(ListView g, int pos) {
		return new RoboMenuItem(0) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(g.getChildAt(pos), pos, 0);
			}
		};
	}

	/** The media provider the platform asks when a file:// photo target is handed to the camera. */
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Answers with EXTRA_STREAM holding a file Uri for the arg path; the other methods return
		 * null or 0.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
