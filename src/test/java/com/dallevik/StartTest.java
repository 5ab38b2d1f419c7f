/*
 * Starts whatever activity the manifest marks as launcher for com.dallevik, as a device would,
 * enters an empty password and checks that the button asks for EsaleActivity next.
 */
package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherTakesTheEmptyDefaultPasswordAndOpensTheMainScreen() throws Exception {
		Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage("com.dallevik");
		Activity a = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		((TextView) a.findViewById(R.id.psw_text)).setText("");
		a.findViewById(R.id.psw_button).performClick();
		// The shadow only records the intent without starting the screen, so only its component's
		// class name is compared.
		assertEquals(EsaleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
