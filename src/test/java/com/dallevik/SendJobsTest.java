/*
 * Checks the sending of orders and photos against the server, through the orders list, the photo
 * send screen and the photo list. Each test starts from a fresh download and resets the static
 * date_int. Sending runs away from the main thread, so each send is followed by waiting until the
 * expected toast text shows. Order status and photo flags are then read back from the database.
 */
package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders sent to the stand-in and synced back, and photo files sent by FTP and HTTP. */
@RunWith(RobolectricTestRunner.class)
public class SendJobsTest {
	DBHelper h;

	@Before
	public void setUp() throws Exception {
		TestSupport.download();
		OrdersActivity.date_int = 0;
		h = new DBHelper(TestSupport.context());
	}

	private String status(int id) {
		// IFNULL makes an order that was never given a status read as "0".
		return h.getSQLforString("SELECT IFNULL(status,0) FROM orders WHERE _id=" + id);
	}

	private static void waitForToast(String text) throws Exception {
		// Polls through TestSupport.waitFor until the latest toast matches exactly, so an earlier
		// toast with other text does not end the wait.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sendAllMarksOrdersSentAndLocksThem() throws Exception {
		int id = OrderJobsTest.takeOrder(0);
		h.addClientGPS(1001, "", 41.3, 69.2);
		OrdersActivity o = TestSupport.start(OrdersActivity.class);
		// Sending all orders sets this order's status to 1 and empties client_gps.
		shadowOf(o).clickMenuItem(R.id.orders_menu_sendall);
		waitForToast("Статус всех заказов обновлены.");
		assertEquals("1", status(id));
		assertEquals("0", h.getSQLforString("SELECT COUNT(*) FROM client_gps"));

		ListView l = o.findViewById(R.id.order_grid);
		// Once sent, the order can't be deleted from its menu, and tapping a line on its edit
		// screen shows a refusal.
		OrderJobsTest.contextItem(o, l, 0, 1);
		assertEquals("Невозможно удалить заказ.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		OrderEditActivity a = OrderJobsTest.openOrder(id);
		// Cleared so the alert read below is the one raised by tapping the line.
		ShadowDialog.reset();
		((ListView) a.findViewById(R.id.order_edit_grid)).performItemClick(null, 0, 0);
		assertEquals("Заказ отправлен, изменить нельзя.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sendOneKeepsTheUnsentDataAndDeleteOnServerReopensIt() throws Exception {
		int id = OrderJobsTest.takeOrder(0);
		ReportJobsTest.takeOrder(1003, "1");
		h.addClientGPS(1001, "", 41.3, 69.2);
		OrdersActivity o = TestSupport.start(OrdersActivity.class);
		ListView l = o.findViewById(R.id.order_grid);
		// Menu item 2 sends only this order, and the GPS row is left in place.
		OrderJobsTest.contextItem(o, l, 0, 2);
		l.getAdapter().getView(1, null, l); // the list binds its other row while the order goes out
		waitForToast("Статус всех заказов обновлены.");
		assertEquals("1", status(id));
		assertEquals("1", h.getSQLforString("SELECT COUNT(*) FROM client_gps"));

		// Menu item 4 deletes the order on the server and sets its status back to 0.
		OrderJobsTest.contextItem(o, l, 0, 4);
		waitForToast("Заказа удален на сервере.");
		assertEquals("0", status(id));
	}

	private String photo(File dir, String name) throws Exception {
		// The bytes start with the JPEG start marker 0xFF 0xD8; the file is then recorded for
		// client 1001.
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		}
		h.addPhoto("1001", -1, f.getAbsolutePath(), 0);
		return f.getAbsolutePath();
	}

	@Test
	public void photosSentByFtpAndHttpAreMarkedSentAndTheListViewsDeletesAndSendsThePressedOne() throws Exception {
		// FTP credentials must be in the preferences before the FTP send.
		TestSupport.context().getSharedPreferences("dallevik.esale", 0).edit()
				.putString("ftp_user", "esale").putString("ftp_psw", "ftp2024").commit();
		File dir = new File(TestSupport.context().getFilesDir(), "photos");
		dir.mkdirs();
		// nanoTime keeps the names unique, since the photos directory may still hold files from
		// earlier tests.
		String p1 = photo(dir, "p1_" + System.nanoTime() + ".jpg");
		String p2 = photo(dir, "p2_" + System.nanoTime() + ".jpg");

		SendPhotoActivity s = TestSupport.start(SendPhotoActivity.class);
		assertEquals("К отправке 2", ((TextView) s.findViewById(R.id.main_gps_status)).getText().toString());
		TestSupport.click(s, R.id.send_photo_send);
		waitForToast("Отправлено 2 из 2");
		// FTP sending sets is_file_send on both photos and leaves is_send at 0.
		assertEquals("2|0", h.getSQLforString("SELECT SUM(is_file_send)||'|'||SUM(IFNULL(is_send,0)) FROM photos"));

		photo(dir, "p3_" + System.nanoTime() + ".jpg");
		// Sending over HTTP picks up only the one photo not yet sent, and with none left, the FTP
		// button just shows a toast.
		TestSupport.click(s, R.id.send_photo_send_internet);
		waitForToast("Отправлено 1 из 1");
		assertEquals("3", h.getSQLforString("SELECT SUM(is_file_send) FROM photos"));
		TestSupport.click(s, R.id.send_photo_send);
		assertEquals("Нет фото снимков для отправки.", ShadowToast.getTextOfLatestToast());

		PhotoListActivity pl = TestSupport.start(PhotoListActivity.class);
		ListView l = pl.findViewById(R.id.photo_grid);
		// Every row is bound first, as the list would do on screen, before its menu items are
		// used.
		for (int i = 0; i < l.getAdapter().getCount(); i++) l.getAdapter().getView(i, null, l);
		// Item 0 of row 1 opens p2 and a tap on row 0 opens p1; item 1 then deletes p2's file and
		// record, leaving two rows.
		OrderJobsTest.contextItem(pl, l, 1, 0);
		assertEquals(p2, shadowOf(pl).getNextStartedActivity().getData().toString());
		l.performItemClick(null, 0, 0);
		assertEquals(p1, shadowOf(pl).getNextStartedActivity().getData().toString());
		OrderJobsTest.contextItem(pl, l, 1, 1);
		assertFalse(new File(p2).exists());
		assertEquals("0", h.getSQLforString("SELECT COUNT(*) FROM photos WHERE uri='" + p2 + "'"));
		assertEquals(2, l.getAdapter().getCount());
		// Item 3 of the menu opens the photo send screen.
		OrderJobsTest.contextItem(pl, l, 0, 3);
		assertEquals(SendPhotoActivity.class.getName(), shadowOf(pl).getNextStartedActivity().getComponent().getClassName());
	}
}
