/*
 * Covers what happens before and around the main screen: the entry password and blocking, password
 * change, the main menu, the settings login, settings from the server, Wi-Fi login and
 * registration. Preferences in the shared file are both the input and the outcome of most checks.
 * Work that a screen hands to a worker thread is waited for through awaitWorker,
 * TestSupport.waitFor or a toast. auto_sync is switched off in setUp so that no screen starts a
 * sync of its own during a test.
 */
package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Entry password, password change, main screen, login, settings and registration. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.useServer();
		// The field is static, so it is set again before each test.
		SettingsActivity.auto_sync = false;
	}

	private static SharedPreferences prefs() {
		return TestSupport.context().getSharedPreferences("dallevik.esale", 0);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String nextClass(Activity a) {
		android.content.Intent i = shadowOf(a).getNextStartedActivity();
		// Gives the short class name, such as ".ClientsActivity", or null when nothing was
		// started.
		return i == null ? null : i.getComponent().getShortClassName();
	}

	/** Runs what a worker thread posts back to the main thread, once it has posted. */
	private static void awaitWorker() throws Exception {
		// Idles the looper, then sleeps in steps of 50 ms, up to 200 times (10 s), until something
		// is posted, and idles again to run it. If nothing arrives, it just returns, so callers
		// then check that nothing changed.
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		l.idle();
		for (int i = 0; i < 200 && l.isIdle(); i++) Thread.sleep(50);
		l.idle();
	}

	private static void setDeviceId(String id) {
		// Sets the device id that the telephony service reports, which the login and registration
		// screens read.
		shadowOf((TelephonyManager) TestSupport.context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	@Test
	public void splashEntersWithPasswordAndBlocksAfterThreeWrongTries() throws Exception {
		prefs().edit().putString("psw_enter", "77").commit();
		SplashActivity s = TestSupport.start(SplashActivity.class);
		// Wrong passwords 71, 72 and 73 each show the error, and the blocked flag is set only
		// after the third.
		for (int i = 1; i <= 3; i++) {
			type(s, R.id.psw_text, "7" + i);
			s.findViewById(R.id.psw_button).performClick();
			assertEquals("Пароль неверно.", ShadowToast.getTextOfLatestToast());
			assertEquals(i == 3, prefs().getBoolean("blocked", false));
		}
		assertNull(shadowOf(s).getNextStartedActivity());
		// Entering the right password afterwards still reaches the main screen.
		assertTrue(TestSupport.enterApp("77") instanceof EsaleActivity);
	}

	@Test
	public void passwordChangeChecksOldAndIsThenRequiredAtSplash() throws Exception {
		EsaleActivity main = TestSupport.enterApp("");
		shadowOf(main).clickMenuItem(R.id.change_psw);
		PswActivity p = TestSupport.next(main);
		// A wrong old password is refused and no password is stored.
		type(p, R.id.psw_text_old, "x");
		type(p, R.id.psw_text1, "55");
		type(p, R.id.psw_text2, "55");
		p.findViewById(R.id.psw_button).performClick();
		assertEquals("Пароль не верно.", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("psw_enter"));

		// With no password stored, an empty old password passes, but a confirmation that differs
		// from the new one is refused.
		type(p, R.id.psw_text_old, "");
		type(p, R.id.psw_text2, "56");
		p.findViewById(R.id.psw_button).performClick();
		assertEquals("Пароль не подтвержден.", ShadowToast.getTextOfLatestToast());

		// Once the two entries match, the password is stored and the screen closes; after that,
		// entry with an empty password returns null.
		type(p, R.id.psw_text2, "55");
		p.findViewById(R.id.psw_button).performClick();
		assertEquals("55", prefs().getString("psw_enter", null));
		assertTrue(p.isFinishing());
		assertNull(TestSupport.enterApp(""));
		assertTrue(TestSupport.enterApp("55") instanceof EsaleActivity);
	}

	@Test
	public void mainScreenEntriesAndOptionsMenu() throws Exception {
		EsaleActivity main = TestSupport.enterApp("");
		String[] screens = {".ClientsActivity", ".OrdersActivity", ".DownloadsActivity", ".ProductsActivity", ".TaskActivity",
				".ReportsActivity", ".ReportDebCredActivity", ".PhotoListActivity", ".MapActivity", ".LoginActivity", ".RegisterActivity"};
		ListView list = main.findViewById(R.id.listView1);
		// The list must hold exactly these 11 entries, and each one opens the screen at the same
		// index.
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(screens[i], nextClass(main));
		}

		shadowOf(main).clickMenuItem(R.id.register);
		assertEquals(".RegisterActivity", nextClass(main));
		shadowOf(main).clickMenuItem(R.id.preference);
		assertEquals(".LoginActivity", nextClass(main));
		shadowOf(main).clickMenuItem(R.id.change_psw);
		assertEquals(".PswActivity", nextClass(main));
		shadowOf(main).clickMenuItem(R.id.battery);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Уровень батареи: "));
		// Cleared so the battery toast can't end the wait for the connection check's toast.
		ShadowToast.reset();
		shadowOf(main).clickMenuItem(R.id.check_connection);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Связь установлена.", ShadowToast.getTextOfLatestToast());
		assertEquals("Internet", ((TextView) main.findViewById(R.id.orders_connectiontype)).getText().toString());
		shadowOf(main).clickMenuItem(R.id.main_menu_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void localPasswordOpensSettingsThatAreSavedOnLeaving() throws Exception {
		EsaleActivity main = TestSupport.enterApp("");
		shadowOf(main).clickMenuItem(R.id.preference);
		LoginActivity l = TestSupport.next(main);
		// The error view shows before any password has been entered.
		assertEquals(View.VISIBLE, l.findViewById(R.id.login_error).getVisibility());
		type(l, R.id.login_psw, "adm");
		l.findViewById(R.id.login_button).performClick();
		assertEquals("adm", prefs().getString("psw", null));

		SettingsActivity s = TestSupport.next(l);
		assertEquals("127.0.0.1:8080", ((TextView) s.findViewById(R.id.settings_ip)).getText().toString());
		// The company address field stays hidden until the TSM box is checked.
		assertEquals(View.GONE, s.findViewById(R.id.company_ip).getVisibility());
		type(s, R.id.settings_ip, "127.0.0.1:8081");
		type(s, R.id.settings_ip_local, "127.0.0.1:8082");
		((CheckBox) s.findViewById(R.id.settings_is_tsm)).setChecked(true);
		assertEquals(View.VISIBLE, s.findViewById(R.id.company_ip).getVisibility());
		type(s, R.id.company_ip, "127.0.0.1:8083");
		((CheckBox) s.findViewById(R.id.settings_blackstyle)).setChecked(true);
		// Settings are saved on finishing; the TSM box is stored as the integer 1.
		s.finish();
		assertEquals("127.0.0.1:8081", prefs().getString("server_ip", null));
		assertEquals("127.0.0.1:8082", prefs().getString("server_ip_local", null));
		assertEquals("127.0.0.1:8083", prefs().getString("company_ip", null));
		assertEquals(1, prefs().getInt("ver_tsm", 0));
		assertTrue(prefs().getBoolean("black_style", false));

		LoginActivity again = TestSupport.start(LoginActivity.class);
		// A different password starts nothing and leaves the login open.
		type(again, R.id.login_psw, "adx");
		again.findViewById(R.id.login_button).performClick();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void settingsFromServerStoredAndUnreachableServerChangesNothing() throws Exception {
		SettingsActivity s = TestSupport.start(SettingsActivity.class);
		// Port 1 makes the internet update fail; the screen stays open and the stored values are
		// left as they were.
		type(s, R.id.settings_ip, "127.0.0.1:1");
		s.findViewById(R.id.settings_updatefromserver_inet).performClick();
		awaitWorker();
		assertFalse(s.isFinishing());
		assertEquals("1", prefs().getString("ca_num", null));
		assertFalse(prefs().contains("ca_name"));

		// ca_num is changed first so that the local update can be seen to write the server's value
		// back.
		prefs().edit().putString("ca_num", "9").commit();
		s.findViewById(R.id.settings_updatefromserver).performClick();
		TestSupport.waitFor(s::isFinishing);
		assertEquals("Данные получены.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs().getString("ca_num", null));
		assertEquals("Иванов Сергей", prefs().getString("ca_name", null));
		assertEquals("esale", prefs().getString("ftp_user", null));
		assertEquals(480, prefs().getInt("sleep_minute", 0));
		assertEquals(1, prefs().getInt("ver_task", 0));
		assertTrue(prefs().getBoolean("gps_tracking", false));
	}

	@Test
	public void wifiLoginHandlesNoOkAndNotRegistered() throws Exception {
		LoginActivity l = TestSupport.start(LoginActivity.class);
		// An unknown password is refused and no login time is stored.
		type(l, R.id.login_psw, "999");
		l.findViewById(R.id.login_button_wifi).performClick();
		assertEquals("Пользователь или пароль неверно!", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("login_until"));

		type(l, R.id.login_psw, "1234");
		l.findViewById(R.id.login_button_wifi).performClick();
		assertTrue(l.isFinishing());
		assertTrue(prefs().getBoolean("login_wifi", false));
		// Both sides use the fixed-width yyyyMMdd_HHmmss format, so comparing the strings compares
		// times; a later expiry sorts after now.
		assertTrue(prefs().getString("login_until", "").compareTo(new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date())) > 0);

		// The same password is refused for a device id the server doesn't know.
		setDeviceId("111111111111111");
		LoginActivity other = TestSupport.start(LoginActivity.class);
		type(other, R.id.login_psw, "1234");
		other.findViewById(R.id.login_button_wifi).performClick();
		assertEquals("Ваш дивайс нерегистрирован.", ShadowToast.getTextOfLatestToast());
		assertFalse(other.isFinishing());
	}

	@Test
	public void registrationStaysRefusedWithoutRealKey() throws Exception {
		// Started directly, with no device id set, the registration screen finishes at once.
		assertTrue(TestSupport.start(RegisterActivity.class).isFinishing());
		setDeviceId("356938035643809");
		EsaleActivity main = TestSupport.enterApp("");
		shadowOf(main).clickMenuItem(R.id.register);
		RegisterActivity r = TestSupport.next(main);
		assertEquals("Ключ: 356938035643809", ((TextView) r.findViewById(R.id.register_tempkey)).getText().toString());

		// With activity checks on, starting an intent that no activity resolves throws, so the QR
		// button falls back to its failure toast.
		shadowOf(r.getApplication()).checkActivities(true);
		r.findViewById(R.id.register_qr).performClick();
		assertEquals("Не удалось получить код.", ShadowToast.getTextOfLatestToast());

		// The preferences are snapshotted so the internet registration can be shown to change
		// nothing.
		Map<String, ?> before = prefs().getAll();
		r.findViewById(R.id.register_from_internet).performClick();
		awaitWorker();
		assertEquals(before, prefs().getAll());
		assertNull(shadowOf(r).getNextStartedActivity());

		// A wrong key is refused, and after init version_id is still 0.
		type(r, R.id.register_key, "123456");
		r.findViewById(R.id.register_save).performClick();
		assertEquals("Код неверно.", ShadowToast.getTextOfLatestToast());
		EsaleActivity.init(TestSupport.context());
		assertEquals(0, EsaleActivity.version_id);
	}

	/** The licence stand-in always refuses, so its answer with data is given to the screen's own handler. */
	@Test
	public void registrationDataStoresTsmFlagUnderTheNameThatIsRead() throws Exception {
		setDeviceId("356938035643809");
		RegisterActivity r = TestSupport.start(RegisterActivity.class);
		// The post is a JSON string nested as the post field inside posts, which is the shape
		// SaveToDB is given.
		String post = "{\"server_ip\":\"127.0.0.1:8080\",\"server_ip_local\":\"127.0.0.1:8080\",\"company_ip\":\"127.0.0.1:8080\","
				+ "\"par1\":1,\"key1\":\"0\"}";
		// SaveToDB is private, so it is called by reflection on the live screen.
		java.lang.reflect.Method m = RegisterActivity.class.getDeclaredMethod("SaveToDB", String.class);
		m.setAccessible(true);
		m.invoke(r, new org.json.JSONObject().put("posts", new org.json.JSONArray().put(new org.json.JSONObject().put("post", post))).toString());
		// par1 of 1 is stored as ver_tsm 1 and the settings screen opens; init then reads is_tsm
		// as true while version_id stays 0.
		assertEquals(1, prefs().getInt("ver_tsm", 0));
		assertEquals(".SettingsActivity", nextClass(r));
		EsaleActivity.init(TestSupport.context());
		assertTrue(EsaleActivity.is_tsm);
		assertEquals(0, EsaleActivity.version_id);
	}
}
