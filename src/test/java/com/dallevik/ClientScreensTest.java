/*
 * Tests the screens reached from the client list: the client card, equipment, FEFO stock and the
 * landmark screen. Setup reuses a ClientJobsTest instance for download() and enter(), copying its
 * DBHelper into h. Seed SQL runs after the download but before the list opens, so the screens show
 * it. Text helpers write and read TextViews, and pick finds a dialog row by its text before
 * ClientJobsTest.pick presses OK. Number entry goes through the order keypad, which types into the
 * field set as current focus, so focus must be set before keys.
 */
package com.dallevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.dallevik.classes.ExpandClientFefoGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens opened from the client list: the client card, equipment, FEFO stock, and the landmark screen. */
@RunWith(RobolectricTestRunner.class)
public class ClientScreensTest {
	/**
	 * Copied from the ClientJobsTest instance that ran download(); the landmark test makes its own
	 * helper instead.
	 */
	DBHelper h;

	/** The screen that the client list's long-press item opens for the client, the downloaded data set as the seed gives it. */
	<T extends Activity> T fromClientMenu(int client, int item, String... seed) throws Exception {
		ClientJobsTest j = new ClientJobsTest();
		j.download();
		h = j.h;
		// Runs after the download, so it replaces downloaded rows, and before enter(), so the list
		// is built from the seeded data.
		for (String sql : seed)
			h.getWritableDatabase().execSQL(sql);
		ClientsActivity a = j.enter();
		// Only sets which client the screen remembers; the bare item below carries no menu info.
		ClientJobsTest.longPress(a, client);
		a.onContextItemSelected(new ContextMenuBuilder(a).add(0, item, 0, ""));
		return TestSupport.next(a);
	}

	static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void pick(String item) {
		AlertDialog d = ClientJobsTest.lastDialog();
		int k = 0;
		while (!d.getListView().getAdapter().getItem(k).toString().equals(item)) k++;
		ClientJobsTest.pick(d, k);
	}

	@Test
	public void newClientCardKeepsPickedTypeAndTickedCategories() throws Exception {
		ClientJobsTest j = new ClientJobsTest();
		j.download();
		h = j.h;
		h.getWritableDatabase().execSQL("INSERT INTO shop_type (_id, name) VALUES ('K', 'Киоск'), ('A', 'Аптека')");
		ClientsActivity l = j.enter();
		// A new card opens with client_id -1 until a code is entered.
		shadowOf(l).clickMenuItem(R.id.client_menu_new);
		ClientEditActivity c = TestSupport.next(l);
		assertEquals(-1, c.client_id);
		text(c, R.id.client_edit_num, "5001");
		text(c, R.id.client_edit_name, "Киоск «Новый»");
		text(c, R.id.client_edit_address, "ул. Новая, 1");
		text(c, R.id.client_edit_phone, "+998 90 000-00-01");
		text(c, R.id.client_edit_contact, "Алиев");
		c.findViewById(R.id.client_edit_type).performClick();
		pick("A - Аптека");
		c.findViewById(R.id.client_edit_client_type).performClick();
		pick("Общительный");
		ListView cats = (ListView) c.findViewById(R.id.client_edit_grid);
		// Ticks the category at row 1, saved below as prod_category 2.
		cats.getAdapter().getView(1, null, cats).findViewById(R.id.client_edit_cat_does).performClick();

		// An empty route blocks saving with a message; no confirm is offered.
		c.findViewById(R.id.client_edit_save).performClick();
		assertEquals("Заполните поля \"маршрут\".", ClientJobsTest.message(ClientJobsTest.lastDialog()));
		text(c, R.id.client_edit_route, "7");
		text(c, R.id.client_edit_contract_num, "Д-5");
		text(c, R.id.client_edit_contract_date, "20250110");
		// With route and contract filled, the missing fields only ask for confirmation, and yes
		// saves.
		c.findViewById(R.id.client_edit_save).performClick(); // no visit day ticked
		assertEquals("Заполните обязательные поля. Все равно сохранить?", ClientJobsTest.message(ClientJobsTest.lastDialog()));
		ClientJobsTest.yes();
		assertTrue(c.isFinishing());

		// Both new and edited cards are saved with is_edited 2.
		assertEquals("A|Общительный|2", h.getSQLforString("SELECT type||'|'||client_type||'|'||is_edited FROM clients WHERE _id=5001"));
		assertEquals("Д-5|20250110", h.getSQLforString("SELECT contract_num||'|'||contract_date FROM clients WHERE _id=5001"));
		assertEquals("2", h.getSQLforString("SELECT prod_category FROM client_category WHERE client_kod=5001 AND does=1"));
		// Categories ticked under the provisional id -1 end up under the entered code 5001.
		assertEquals("0", h.getSQLforString("SELECT COUNT(*) FROM client_category WHERE client_kod=-1"));

		// a card without a code: setting GPS does nothing, saving anyway keeps it under 0
		shadowOf(l).clickMenuItem(R.id.client_menu_new);
		ClientEditActivity b = TestSupport.next(l);
		text(b, R.id.client_edit_name, "Киоск без кода");
		text(b, R.id.client_edit_route, "7");
		b.findViewById(R.id.client_edit_type).performClick();
		pick("A - Аптека");
		EsaleActivity.latitude = 41.3161;
		b.findViewById(R.id.client_edit_gps).performClick();
		// Without a code the GPS confirmation stores nothing: no client_gps row appears under 0.
		ClientJobsTest.yes();
		assertEquals("0", h.getSQLforString("SELECT COUNT(*) FROM client_gps WHERE _id=0"));
		b.findViewById(R.id.client_edit_save).performClick();
		ClientJobsTest.yes();
		assertTrue(b.isFinishing());
		// Saving a card with no code files it under code 0.
		assertEquals("Киоск без кода", h.getSQLforString("SELECT name FROM clients WHERE _id=0"));
	}

	@Test
	public void editedCardIsMarkedForUploadAndSavesGps() throws Exception {
		// Item 5 of the long-press menu opens the existing card.
		ClientEditActivity c = fromClientMenu(1001, 5);
		assertEquals("1001", text(c, R.id.client_edit_num));
		// Latitude 0 counts as no fix: a toast, and no dialog to confirm.
		EsaleActivity.latitude = 0;
		c.findViewById(R.id.client_edit_gps).performClick();
		assertEquals("GPS кардинаты не установлено.", ShadowToast.getTextOfLatestToast());
		EsaleActivity.latitude = 41.3161;
		EsaleActivity.longitude = 69.2822;
		c.findViewById(R.id.client_edit_gps).performClick();
		// Confirming writes the device position into client_gps under the card's code.
		ClientJobsTest.yes();
		assertEquals("41.3161|69.2822", h.getSQLforString("SELECT latitude||'|'||longitude FROM client_gps WHERE _id=1001"));

		text(c, R.id.client_edit_phone, "+998 71 200-99-99");
		text(c, R.id.client_edit_contract_date, "20250301");
		// Options item 0 saves the card just like the save button.
		shadowOf(c).clickMenuItem(0); // "Сохранить"
		assertTrue(c.isFinishing());
		assertEquals("+998 71 200-99-99|2|20250301", h.getSQLforString("SELECT phone||'|'||is_edited||'|'||contract_date FROM clients WHERE _id=1001"));
	}

	/** Long-press on a row, its id taken before the list binds its rows again (its cursor then on the last row). */
	static void longPress(ClientEquipActivity e, int pos) {
		ListView g = (ListView) e.findViewById(R.id.client_equip_grid);
		// getItemId reads the cursor, so the id is taken before bindRows moves it to the last row.
		long id = g.getAdapter().getItemId(pos);
		ClientJobsTest.bindRows(g);
		// Calls the listener directly with the saved id, the way the list would pass it.
		g.getOnItemLongClickListener().onItemLongClick(g, null, pos, id);
	}

	@Test
	public void equipmentAddEditTakeOutPutBackAndDelete() throws Exception {
		// Leaves one downloaded row with known fields, so the later edit can be checked field by
		// field.
		ClientEquipActivity e = fromClientMenu(1001, 10, "DELETE FROM client_equip WHERE _id<>1",
				"UPDATE client_equip SET inv_num='ИНВ-0001', date_out=18991231, contract_num='Д-17', contract_date=20250110, serial_num='SN-12345' WHERE _id=1");
		ListView g = (ListView) e.findViewById(R.id.client_equip_grid);
		assertEquals(1, g.getAdapter().getCount());

		e.findViewById(R.id.client_equip_button_add).performClick();
		EquipEditActivity n = TestSupport.next(e);
		n.findViewById(R.id.equip_edit_name).performClick();
		pick("Стеллаж");
		n.findViewById(R.id.equip_edit_datein).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 2 is March: 15 March 2026 is saved as 20260315.
		d.updateDate(2026, 2, 15);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		text(n, R.id.equip_edit_inv, "ИНВ-0077");
		n.findViewById(R.id.equip_edit_save).performClick();
		// The new row is equipment 2 (the picked item) and is flagged is_new 1.
		assertEquals("2|20260315|ИНВ-0077|1", h.getSQLforString("SELECT equip_id||'|'||date_in||'|'||inv_num||'|'||is_new FROM client_equip WHERE client_id=1001 AND _id<>1"));

		// edit the downloaded one (row id 1), saved from the options menu
		e.model.requery(); // as the screen does when it shows again
		ClientJobsTest.bindRows(g);
		// Position 0 with id 1, the downloaded row.
		g.performItemClick(null, 0, 1);
		EquipEditActivity x = TestSupport.next(e);
		assertEquals("ИНВ-0001", text(x, R.id.equip_edit_inv));
		text(x, R.id.equip_edit_inv, "ИНВ-0002");
		x.onOptionsItemSelected(new RoboMenuItem(0));
		// Fields not on the form keep their values, and the edit sets is_edited 1.
		assertEquals("ИНВ-0002|Д-17|20250110|SN-12345|1", h.getSQLforString("SELECT inv_num||'|'||contract_num||'|'||contract_date||'|'||serial_num||'|'||is_edited FROM client_equip WHERE _id=1"));

		e.model.requery();
		// The first long-press offers a return and sets date_out to today; the second offers to
		// undo it and sets it back to 0.
		longPress(e, 0);
		assertEquals("Возврат торгового оборудованию?", ClientJobsTest.message(ClientJobsTest.lastDialog()));
		ClientJobsTest.yes();
		assertEquals(Integer.toString(h.getDate()), h.getSQLforString("SELECT date_out FROM client_equip WHERE _id=1"));
		longPress(e, 0);
		assertEquals("Удалить возврата торгового оборудованию?", ClientJobsTest.message(ClientJobsTest.lastDialog()));
		ClientJobsTest.yes();
		assertEquals("0", h.getSQLforString("SELECT date_out FROM client_equip WHERE _id=1"));

		// Row 1 is the equipment added above; its long-press offers deletion.
		longPress(e, 1);
		assertEquals("Удалить?", ClientJobsTest.message(ClientJobsTest.lastDialog()));
		ClientJobsTest.yes();
		assertEquals(1, g.getAdapter().getCount());

		// two of the same equipment on one day are two rows
		for (String inv : new String[] { "ИНВ-0078", "ИНВ-0079" }) {
			e.findViewById(R.id.client_equip_button_add).performClick();
			n = TestSupport.next(e);
			n.findViewById(R.id.equip_edit_name).performClick();
			pick("Стеллаж");
			text(n, R.id.equip_edit_inv, inv);
			n.findViewById(R.id.equip_edit_save).performClick();
		}
		// getSQLforString joins multiple result rows with the separator seen in the expected
		// string.
		assertEquals("ИНВ-0078,    ИНВ-0079", h.getSQLforString("SELECT inv_num FROM client_equip WHERE client_id=1001 AND _id<>1 ORDER BY inv_num"));

		// an empty catalogue: OK in the equipment list picks nothing
		h.getWritableDatabase().execSQL("DELETE FROM equip");
		e.findViewById(R.id.client_equip_button_add).performClick();
		n = TestSupport.next(e);
		n.findViewById(R.id.equip_edit_name).performClick();
		ClientJobsTest.yes();
		assertEquals("", text(n, R.id.equip_edit_name));
	}

	/** The field the user touches; Robolectric's activity reports focus only as the test sets it. */
	static void focus(Activity a, int id) {
		// requestFocus alone is not enough: the keypad reads the activity's current focus, which
		// the shadow reports only as set here.
		a.findViewById(id).requestFocus();
		shadowOf(a).setCurrentFocus(a.findViewById(id));
	}

	static void keys(Activity a, String digits) {
		int[] ids = { R.id.order_edit_dlg_digit0, R.id.order_edit_dlg_digit1, R.id.order_edit_dlg_digit2, R.id.order_edit_dlg_digit3, R.id.order_edit_dlg_digit4,
				R.id.order_edit_dlg_digit5, R.id.order_edit_dlg_digit6, R.id.order_edit_dlg_digit7, R.id.order_edit_dlg_digit8, R.id.order_edit_dlg_digit9 };
		// ch - '0' picks the digit button, so only characters 0 to 9 are valid input.
		for (char ch : digits.toCharArray())
			a.findViewById(ids[ch - '0']).performClick();
	}

	static ClientFefoEditActivity tapBatch(ClientFefoActivity f, int child) throws Exception {
		ExpandableListView g = (ExpandableListView) f.findViewById(R.id.client_fefo_grid);
		// The group must be expanded first; flat position 0 is the group header, so child n is at
		// 1 + n.
		g.expandGroup(0);
		g.performItemClick(null, 1 + child, 0);
		return TestSupport.next(f);
	}

	@Test
	public void fefoStockEditInsertSearchAndDelete() throws Exception {
		// Clearing client_fefo makes the product groups start with no batches.
		ClientFefoActivity f = fromClientMenu(1001, 21, "DELETE FROM client_fefo");
		ExpandableListView g = (ExpandableListView) f.findViewById(R.id.client_fefo_grid);
		assertEquals("Молоко", ((ExpandClientFefoGroup) g.getExpandableListAdapter().getGroup(0)).getName());

		ClientFefoEditActivity e = tapBatch(f, 0);
		assertEquals("Молоко 2,5% 1 л", text(e, R.id.order_list_fefo_product));
		focus(e, R.id.order_list_fefo_newsh);
		keys(e, "5");
		// Pieces entered without an expiry date fail the date check, and the screen stays open.
		e.findViewById(R.id.order_list_fefo_add).performClick(); // no expiry date
		assertTrue(ClientJobsTest.message(ClientJobsTest.lastDialog()).startsWith("Дата неверно!"));
		assertFalse(e.isFinishing());
		text(e, R.id.order_list_fefo_newsh, "");
		focus(e, R.id.order_list_fefo_newexp);
		// A date with no quantity asks for a quantity instead.
		keys(e, "150127");
		e.findViewById(R.id.order_list_fefo_add).performClick();
		assertEquals("Введите кол-во.", ClientJobsTest.message(ClientJobsTest.lastDialog()));
		text(e, R.id.order_list_fefo_newexp, "");
		focus(e, R.id.order_list_fefo_newexp);
		keys(e, "150127"); // 15.01.27, then the pad moves on to the pieces
		assertEquals("15.01.27", text(e, R.id.order_list_fefo_newexp));
		assertTrue(e.findViewById(R.id.order_list_fefo_newsh).isFocused());
		focus(e, R.id.order_list_fefo_newsh);
		keys(e, "5");
		focus(e, R.id.order_list_fefo_newup);
		// With 12 to a box the batch is 2 × 12 + 5 = 29 pieces.
		keys(e, "2"); // 2 boxes of 12
		// Insert stores the batch and clears the fields for the next one, staying on the screen.
		e.findViewById(R.id.order_list_fefo_insert).performClick();
		assertEquals("", text(e, R.id.order_list_fefo_newexp));
		focus(e, R.id.order_list_fefo_newexp);
		keys(e, "010327");
		focus(e, R.id.order_list_fefo_newsh);
		keys(e, "7");
		e.findViewById(R.id.order_list_fefo_add).performClick();
		// Two batches for the client: 29 expiring 15.01.27 and 7 expiring 01.03.27.
		assertEquals("20270115|29,    20270301|7", h.getSQLforString("SELECT exp_date||'|'||qty FROM client_fefo WHERE client_id=1001 ORDER BY exp_date"));

		// Restarted with the same intent so the groups are read from the database again.
		f = TestSupport.start(ClientFefoActivity.class, f.getIntent());
		ExpandClientFefoGroup milk = (ExpandClientFefoGroup) ((ExpandableListView) f.findViewById(R.id.client_fefo_grid)).getExpandableListAdapter().getGroup(0);
		// The group total adds both batches: 29 + 7 = 36.
		assertEquals(36, milk.getQty());
		assertEquals(2, milk.getItems().size());
		e = tapBatch(f, 1);
		assertEquals("Молоко 2,5% 1 л", text(e, R.id.order_list_fefo_product));
		e.findViewById(R.id.order_list_fefo_delete).performClick();
		// After the delete the assertion expects no FEFO rows left for client 1001.
		assertEquals("0", h.getSQLforString("SELECT COUNT(*) FROM client_fefo WHERE client_id=1001"));
	}

	@Test
	public void fefoSearchListsMatchingProductsOnly() throws Exception {
		// Marking product 201 for FEFO adds it as a second group next to the first.
		ClientFefoActivity f = fromClientMenu(1001, 21, "DELETE FROM client_fefo", "UPDATE products SET fill_fefo=1 WHERE _id=201");
		ExpandableListView g = (ExpandableListView) f.findViewById(R.id.client_fefo_grid);
		assertEquals(2, g.getExpandableListAdapter().getGroupCount());
		// Options item 2 brings up the search field.
		f.onOptionsItemSelected(new RoboMenuItem(2));
		text(f, R.id.client_fefo_search, "печ");
		// Looked up again after the filter, and the adapter is read from this view.
		g = (ExpandableListView) f.findViewById(R.id.client_fefo_grid);
		assertEquals(1, g.getExpandableListAdapter().getGroupCount());
		assertEquals("Печенье", ((ExpandClientFefoGroup) g.getExpandableListAdapter().getGroup(0)).getName());
	}

	@Test
	public void landmarkShowsPositionAndSavesForUpload() throws Exception {
		// The landmark screen's position comes through TestSupport's server setup.
		TestSupport.useServer();
		EsaleActivity.latitude = 41.3265;
		EsaleActivity.longitude = 69.236;
		MapActivity map = TestSupport.start(MapActivity.class);
		shadowOf(map).clickMenuItem(R.id.map_add_orientir);
		ClientGPSActivity a = TestSupport.next(map);
		// The coordinates are filled in asynchronously, so the test waits for the latitude field
		// before checking.
		TestSupport.waitFor(() -> text(a, R.id.client_gps_latitude).equals("41.3265"));
		assertEquals("69.236", text(a, R.id.client_gps_longitude));
		a.findViewById(R.id.client_gps_button).performClick();
		// An empty name is refused with a toast, and nothing is saved.
		assertEquals("Введите наименование.", ShadowToast.getTextOfLatestToast());
		text(a, R.id.client_grp_name, "Рынок");
		a.findViewById(R.id.client_gps_button).performClick();
		assertEquals("Добавлено.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// This test never ran download(), so it opens its own helper on the screen's database.
		DBHelper h = new DBHelper(a);
		assertEquals("Рынок|41.3265|69.236", h.getSQLforString("SELECT name||'|'||latitude||'|'||longitude FROM orientir"));
	}
}
