/*
 * Drives the app under Robolectric to follow one GPS location from capture to the map. A simulated
 * location is written to the tracker table only while the gps_tracking preference is on, and the
 * position is kept either way. The reports table counts the rows, and the Orders and check-list
 * send actions upload them. The map then draws the agent at that point. Each test sets the
 * preference, enters the app, feeds locations through fix() and checks trackerCount() locally and
 * serverTrack() on the server.
 */
package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The GPS track: fixes recorded by the main screen, counted, sent with orders or check-lists, shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackJobsTest {
	// a point of its own per run, so the stand-in's answer can only be this run's upload
	private final double lat = Double.parseDouble("41." + (10000 + (int) (Math.random() * 89999))), lng = lat + 28;

	/**
	 * Runs before each test: points the app at the test server and grants fine location before any
	 * screen is started.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.useServer();
		shadowOf((Application) TestSupport.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Builds a GPS location stamped with the current wall time and elapsed-realtime clock and
	 * hands it to the shadow LocationManager, which passes it to the registered listeners.
	 */
	static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Runs what the delivery queued on the main looper, so the app has handled the location by
		// the time fix() returns and a count read right after sees it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String trackerCount() {
		// Returns the row count as the string the single-value query gives back, so tests compare
		// it with "1" or "0".
		return new DBHelperTracker(TestSupport.context()).getSQLforString("SELECT COUNT(*) FROM tracker");
	}

	private static void tracking(boolean on) {
		// commit() writes at once, so the flag is in place before enterApp starts the main screen
		// that reads it.
		TestSupport.context().getSharedPreferences("dallevik.esale", 0).edit().putBoolean("gps_tracking", on).commit();
	}

	private String serverTrack(int base) {
		// Asks the server for base 1's track of today; LocalDate.toString() gives the ISO
		// yyyy-MM-dd form for curdate.
		return EsaleActivity.getHttpReq("http://" + TestSupport.SERVER + "/get/map/base_track.php?base_id=" + base + "&curdate=" + LocalDate.now());
	}

	@Test
	public void fixIsRecordedCountedSentWithOrdersAndShownOnTheMap() throws Exception {
		tracking(true);
		EsaleActivity main = TestSupport.enterApp("");
		fix(lat, lng);
		assertEquals("1", trackerCount());

		ListView menu = main.findViewById(R.id.listView1);
		// Main-menu row 5 opens the reports; their first menu item opens the tables, whose first
		// row's value is the one recorded point.
		shadowOf(menu).performItemClick(5);
		ReportsActivity reports = TestSupport.next(main);
		shadowOf(reports).clickMenuItem(0); // "Tables"
		ReportTablesActivity tables = TestSupport.next(reports);
		ListView rows = tables.findViewById(R.id.listView1);
		assertEquals("1", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtValue)).getText().toString());

		shadowOf(menu).performItemClick(1);
		OrdersActivity orders = TestSupport.next(main);
		ShadowToast.reset();
		shadowOf(orders).clickMenuItem(R.id.orders_menu_sendall);
		// Moving the clock on a minute lets the next location pass the listener's once-a-minute
		// interval, so it lands in the table while the send runs.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		fix(lat + 1, lng); // recorded while the upload is under way
		TestSupport.waitFor(() -> ShadowToast.showedToast("Все данные отправлено."));
		assertEquals("1", trackerCount()); // kept for the next send
		// The uploaded track holds the first point's latitude; the second point, taken after the
		// send began, stays local.
		assertTrue(serverTrack(1).contains(String.valueOf(lat)));

		ShadowToast.reset();
		shadowOf(menu).performItemClick(8);
		MapActivity map = TestSupport.next(main);
		GoogleMap g = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		TestSupport.waitFor(() -> ShadowToast.showedToast("Местонахождение ориентиров обновлены."));
		// The map's first marker is agent "1" at the sent point, green for a point taken moments
		// ago.
		Marker agent = g.getMarkers().get(0);
		assertEquals("1", agent.getTitle());
		assertEquals(new LatLng(lat, lng), agent.getPosition());
		assertEquals(BitmapDescriptorFactory.HUE_GREEN, agent.getIcon().getHue(), 0);
	}

	@Test
	public void trackingOffKeepsThePositionButRecordsNothing() throws Exception {
		tracking(false);
		TestSupport.enterApp("");
		fix(lat, lng);
		// The static latitude follows the location even with tracking off, while the tracker table
		// stays empty.
		assertEquals(lat, EsaleActivity.latitude, 0);
		assertEquals("0", trackerCount());
	}

	@Test
	public void checkListSendCarriesTheTrack() throws Exception {
		tracking(true);
		EsaleActivity main = TestSupport.enterApp("");
		fix(lat, lng);
		// Reports row 4 opens the new check-list screen, and its menu item 2 starts the send that
		// uploads the track with the list.
		shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(5);
		ReportsActivity reports = TestSupport.next(main);
		shadowOf((ListView) reports.findViewById(R.id.listView1)).performItemClick(4);
		NewCheckListActivity checks = TestSupport.next(reports);
		ShadowToast.reset();
		shadowOf(checks).clickMenuItem(2);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // the listener takes a fix a minute
		fix(lat + 1, lng); // recorded while the upload is under way
		TestSupport.waitFor(() -> ShadowToast.showedToast("Все данные отправлено."));
		assertEquals("1", trackerCount()); // kept for the next send
		assertTrue(serverTrack(1).contains(String.valueOf(lat)));
	}
}
