package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherTakesTheEmptyPasswordAndOpensTheMainScreen() throws Exception {
		Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage("com.dallevik");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		EsaleActivity main = TestSupport.enterApp("");
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertEquals(11, list.getAdapter().getCount());

		// every entry opens its own screen
		Class<?>[] screens = { ClientsActivity.class, OrdersActivity.class, DownloadsActivity.class,
				ProductsActivity.class, TaskActivity.class, ReportsActivity.class, ReportDebCredActivity.class,
				PhotoListActivity.class, MapActivity.class, LoginActivity.class, RegisterActivity.class };
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void wrongPasswordStaysOnTheSplash() throws Exception {
		SplashActivity splash = TestSupport.start(SplashActivity.class);
		((TextView) splash.findViewById(R.id.psw_text)).setText("123");
		splash.findViewById(R.id.psw_button).performClick();

		assertEquals("Пароль неверно.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}
