package com.dallevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helpers: the company server stand-in on this machine (stubs/server, started once when
 * nothing listens on its port), the app's settings pointed at it, and screens started and followed
 * the way the app starts them.
 */
public class TestSupport {
	static final String SERVER = "127.0.0.1:8080";
	private static Process server;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static synchronized void startServer() throws Exception {
		if (listening()) return;
		server = new ProcessBuilder("mvn", "-q", "-f", "stubs/server/pom.xml", "compile", "exec:java")
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		for (int i = 0; i < 3000 && !listening(); i++) Thread.sleep(100);
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 8080), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Agent 1 of the stand-in's seed, with every server address on this machine, statics loaded. */
	static void useServer() throws Exception {
		startServer();
		context().getSharedPreferences("dallevik.esale", 0).edit()
				.putString("server_ip", SERVER).putString("server_ip_local", SERVER)
				.putString("company_ip", SERVER).putString("ca_num", "1").putInt("ver_tsm", 0)
				.commit();
		EsaleActivity.init(context());
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(context(), cls));
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		EsaleActivity.init(context());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the screen that the given one asked for, with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) return null;
		return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	/** Enters the app as a user does: the launcher screen, the password, the main screen. */
	static EsaleActivity enterApp(String password) throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		((TextView) splash.findViewById(R.id.psw_text)).setText(password);
		splash.findViewById(R.id.psw_button).performClick();
		return next(splash);
	}

	/** Runs the main looper until the condition holds (worker threads post back to it). */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The dialog shown last, once a worker thread has shown one. */
	static AlertDialog waitForDialog() throws Exception {
		ShadowAlertDialog.reset();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Imports every part from the stand-in on the Downloads screen, as its button does. */
	static void download() throws Exception {
		useServer();
		DownloadsActivity d = start(DownloadsActivity.class);
		ShadowAlertDialog.reset();
		d.findViewById(R.id.sync_syncbutton).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
