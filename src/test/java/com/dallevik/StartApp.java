package com.dallevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way a device does: the launcher activity of the manifest, under Robolectric,
 * and prints what its screen shows. With -Dpassword=... it types that password and presses the
 * button, then prints the next screen. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage("com.dallevik");
		Activity a = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(a);
		String password = System.getProperty("password");
		if (password == null) return;
		((TextView) a.findViewById(R.id.psw_text)).setText(password);
		a.findViewById(R.id.psw_button).performClick();
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		Activity b = TestSupport.next(a);
		if (b != null) show(b);
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + a.getTitle());
		show(a.getWindow().getDecorView(), "  ");
	}

	private static void show(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0 || t.getHint() != null)
				System.out.println(indent + v.getClass().getSimpleName() + ": " + t.getText()
						+ (t.getHint() != null ? " [" + t.getHint() + "]" : ""));
		}
		if (v instanceof AdapterView) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++)
				show(ad.getView(i, null, (ViewGroup) v), indent + "- ");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				show(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
