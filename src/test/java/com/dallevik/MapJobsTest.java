/*
 * Checks the map screen opened from the main menu against data the test server returns for the
 * preferences each test writes. Most steps reset the recorded toasts and then start a drawing
 * through the menu, a date field, or a marker's info window and context menu. drawn() then waits
 * for the toast that drawing ends with, and the test reads the GoogleMap's markers and polylines.
 * sendAll() first uploads tracker and landmark rows through the Orders screen so the server can
 * return them. trackPoint() writes track rows straight into the local tracker database.
 */
package com.dallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map from the main screen: agents, clients, coverage, routes, track replay, landmarks. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
	/**
	 * MONDAY is a past day with no points of the tests' own. TRACK_DAY is the day the replay test
	 * records and replays.
	 */
	private static final LocalDate MONDAY = LocalDate.of(2025, 1, 6), TRACK_DAY = LocalDate.of(2025, 1, 7);

	@Before
	public void setUp() throws Exception {
		TestSupport.useServer();
		shadowOf((Application) TestSupport.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Agent number, supervisor flag and all-clients flag, written with commit() before the app is
	 * entered so the map reads them.
	 */
	private static void prefs(String caNum, int supervisor, int allClients) {
		TestSupport.context().getSharedPreferences("dallevik.esale", 0).edit().putString("ca_num", caNum)
				.putInt("ver_supervisor", supervisor).putInt("ver_all_clients", allClients).commit();
	}

	private static GoogleMap map(MapActivity a) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Waits for the toast a drawing ends with (the toasts were reset before its request). */
	private static void drawn(String toast) throws Exception {
		// Matches by prefix because some drawing toasts carry more text after it. The reset
		// afterwards stops the same toast from satisfying the next drawn().
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast().startsWith(toast));
		ShadowToast.reset();
	}

	/** The main screen's "Карта" entry; the agents and then the landmarks are drawn. */
	private static MapActivity openMap(EsaleActivity main) throws Exception {
		ShadowToast.reset();
		// Main-menu row 8 opens the map. The screen draws the agents and then the landmarks, so
		// waiting for the landmarks' toast means both are done.
		shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(8);
		MapActivity a = TestSupport.next(main);
		drawn("Местонахождение ориентиров");
		return a;
	}

	private static void menu(MapActivity a, int id) {
		ShadowToast.reset();
		shadowOf(a).clickMenuItem(id);
	}

	/**
	 * DatePickerDialog months count from zero, so getMonthValue()-1 turns January's 1 into 0. The
	 * positive button fires the screen's date listener, which redraws.
	 */
	private static void pickDate(MapActivity a, int field, LocalDate d) {
		ShadowToast.reset();
		a.findViewById(field).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void contextItem(MapActivity a, int id) {
		ShadowToast.reset();
		// Calls the selection handler directly with just an item id; the ids are those the
		// info-window menus offer (0 route, 1 replay, 2 outlet list, 10–12 client actions).
		a.onContextItemSelected(new RoboMenuItem(id));
	}

	private static List<String> titles(GoogleMap g) {
		List<String> l = new ArrayList<>();
		for (Marker m : g.getMarkers()) l.add(m.getTitle());
		return l;
	}

	private static Marker marker(GoogleMap g, String title) {
		for (Marker m : g.getMarkers()) if (m.getTitle().equals(title)) return m;
		// The failure message lists every title present, to show what was drawn instead.
		throw new AssertionError("no marker " + title + " in " + titles(g));
	}

	/** Uploads the local tables (tracker, landmarks) as the Orders screen's "send all" does. */
	private static void sendAll() throws Exception {
		ShadowToast.reset();
		// A fresh Orders screen's send-all uploads the local tables; the test waits for the send's
		// completion toast.
		shadowOf(TestSupport.start(OrdersActivity.class)).clickMenuItem(R.id.orders_menu_sendall);
		TestSupport.waitFor(() -> ShadowToast.showedToast("Все данные отправлено."));
	}

	private static void trackPoint(LocalDateTime t, double lat, double lng) {
		// The first argument is the day as yyyyMMdd and the second the full timestamp; the last
		// value is passed as given.
		new DBHelperTracker(TestSupport.context()).addTracker(t.format(DateTimeFormatter.BASIC_ISO_DATE),
				t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), lat, lng, 50);
	}

	@Test
	public void supervisorSeesAgentsColouredByAgeWithLandmarks() throws Exception {
		// Agent 2 with supervisor rights: the map shows every agent, including "1", and agent 2
		// sits at its uploaded point from half an hour ago.
		prefs("2", 1, 0);
		trackPoint(LocalDateTime.now().minusMinutes(30), 41.2951, 69.2522);
		sendAll();
		MapActivity a = openMap(TestSupport.enterApp(""));
		GoogleMap g = map(a);
		assertTrue(titles(g).contains("1"));
		Marker agent = marker(g, "2");
		assertEquals(new LatLng(41.2951, 69.2522), agent.getPosition());
		// Yellow for a point half an hour old. After the second date moves to a past day, the same
		// marker turns red.
		assertEquals(BitmapDescriptorFactory.HUE_YELLOW, agent.getIcon().getHue(), 0);
		assertTrue(agent.getSnippet().startsWith("Каримова Нодира\n"));
		// The landmarks are drawn after the agents, so the last marker is a landmark with the
		// marker drawable.
		Marker landmark = g.getMarkers().get(g.getMarkers().size() - 1);
		assertEquals(R.drawable.marker, landmark.getIcon().getResourceId());

		pickDate(a, R.id.map_date2, MONDAY);
		drawn("Местонахождение ориентиров");
		assertEquals(BitmapDescriptorFactory.HUE_RED, marker(g, "2").getIcon().getHue(), 0);
	}

	@Test
	public void clientsRouteCoverageLegendAndMapType() throws Exception {
		// All-clients on: the clients menu draws every client, 1003 with the yellow point, each
		// snippet ending in supervisor and agent names.
		prefs("1", 0, 1);
		MapActivity a = openMap(TestSupport.enterApp(""));
		GoogleMap g = map(a);
		menu(a, R.id.map_clients);
		drawn("Маршрут торгового агента обновлен");
		assertTrue(titles(g).containsAll(List.of("1001", "1002", "1003", "2001")));
		assertEquals(R.drawable.point_yellow, marker(g, "1003").getIcon().getResourceId());
		assertTrue(marker(g, "1001").getSnippet().endsWith("\nСВР:Каримова Нодира\nТ.А:Иванов Сергей"));

		pickDate(a, R.id.map_date2, MONDAY);
		drawn("Маршрут торгового агента обновлен");
		// After the date moves to that Monday, the current-route item keeps only that day's
		// clients (1001 and 1003, not 1002), and 1001 turns red.
		menu(a, R.id.map_current_route);
		drawn("Маршрут торгового агента обновлен");
		assertTrue(titles(g).containsAll(List.of("1001", "1003")));
		assertFalse(titles(g).contains("1002"));
		assertEquals(R.drawable.point_red, marker(g, "1001").getIcon().getResourceId());

		// Coverage shows the first date field. Widening the range to the last 40 days up to today
		// turns 1001 green.
		menu(a, R.id.map_coverage);
		drawn("Данные о покрытие");
		assertEquals(View.VISIBLE, a.findViewById(R.id.map_date1).getVisibility());
		assertEquals(R.drawable.point_red, marker(g, "1001").getIcon().getResourceId());
		pickDate(a, R.id.map_date2, LocalDate.now());
		drawn("Данные о покрытие");
		pickDate(a, R.id.map_date1, LocalDate.now().minusDays(40));
		drawn("Данные о покрытие");
		assertEquals(R.drawable.point_green, marker(g, "1001").getIcon().getResourceId());

		// The legend dialog explains the colours, and the hybrid item toggles between hybrid and
		// normal map types.
		shadowOf(a).clickMenuItem(R.id.map_add_colors);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Зеленый - Заказ принят в Т.Т"));
		shadowOf(a).clickMenuItem(R.id.map_hybrid);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, g.getMapType());
		shadowOf(a).clickMenuItem(R.id.map_hybrid);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, g.getMapType());
	}

	@Test
	public void agentInfoWindowShowsRouteAndOutletList() throws Exception {
		prefs("1", 0, 0);
		MapActivity a = openMap(TestSupport.enterApp(""));
		GoogleMap g = map(a);
		Marker agent = marker(g, "1");
		// The info window uses the app's layout with title and snippet views filled from the
		// marker.
		View window = g.showInfoWindow(agent);
		assertEquals("1", ((TextView) window.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) window.findViewById(R.id.snippet)).getText().toString().startsWith("Иванов Сергей\n"));

		// An info-window click opens the marker's context menu; item 0 draws the agent's route,
		// whose toast carries a bracketed suffix.
		g.performInfoWindowClick(agent);
		contextItem(a, 0);
		drawn("Маршрут торгового агента обновлен [");
		assertTrue(titles(g).contains("1003"));

		// Item 2 opens the outlet list as a web page for base 1, with today as yyyyMMdd and a
		// weekday parameter.
		contextItem(a, 2);
		AktSverkaActivity list = TestSupport.next(a);
		String url = shadowOf((WebView) list.findViewById(R.id.akt_sverka_web)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://" + TestSupport.SERVER + "/view/client_order.php?base_id=1&curdate="
				+ LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "&weekday="));
	}

	@Test
	public void clientInfoWindowOpensOrderCheckListAndCard() throws Exception {
		prefs("1", 0, 0);
		MapActivity a = openMap(TestSupport.enterApp(""));
		GoogleMap g = map(a);
		g.performInfoWindowClick(marker(g, "1"));
		contextItem(a, 0);
		drawn("Маршрут торгового агента обновлен [");

		g.performInfoWindowClick(marker(g, "1003"));
		// Items 10, 11 and 12 on client 1003 start the order editor, another screen and the client
		// card, each given client_id 1003.
		contextItem(a, 10);
		OrderEditActivity order = TestSupport.next(a);
		assertEquals("1003", ((TextView) order.findViewById(R.id.order_edit_clientkod)).getText().toString());
		contextItem(a, 11);
		assertEquals(1003, shadowOf(a).getNextStartedActivity().getIntExtra("client_id", 0));
		contextItem(a, 12);
		// peek leaves the intent queued, so the following get returns the same ClientEditActivity
		// intent for its extra.
		assertEquals(ClientEditActivity.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
		assertEquals(1003, shadowOf(a).getNextStartedActivity().getIntExtra("client_id", 0));
	}

	@Test
	public void trackReplayRunsPausesAndRewinds() throws Exception {
		prefs("1", 0, 0);
		double[] lat = {41.30, 41.31, 41.32, 41.33};
		// Four points a minute apart from 10:00, latitudes 41.30 to 41.33.
		for (int i = 0; i < 4; i++) trackPoint(TRACK_DAY.atTime(10, i), lat[i], 69.25);
		sendAll();
		MapActivity a = openMap(TestSupport.enterApp(""));
		GoogleMap g = map(a);
		pickDate(a, R.id.map_date2, TRACK_DAY);
		drawn("Местонахождение ориентиров");
		g.performInfoWindowClick(marker(g, "1"));
		contextItem(a, 1);
		TextView time = a.findViewById(R.id.map_time);
		// The replay has run to the end when the label shows the last point's time, 10:03:00.
		TestSupport.waitFor(() -> time.getText().toString().equals("07.01.2025 10:03:00"));
		ShadowDialog.reset();
		// The moving marker "V" opens no dialog when its info window is clicked.
		g.performInfoWindowClick(marker(g, "V"));
		assertNull(ShadowDialog.getLatestDialog());
		List<Polyline> lines = g.getPolylines();
		// Four points give three segments, width 5, the second blue, and V rests on the last
		// point.
		assertEquals(3, lines.size());
		assertEquals(5, lines.get(0).getWidth(), 0);
		assertTrue(lines.get(2).isVisible());
		assertEquals(Color.BLUE, lines.get(1).getColor());
		assertEquals(new LatLng(41.33, 69.25), marker(g, "V").getPosition());

		// Tapping the time pauses the replay, marked "(||)"; stepping back until V sits on the
		// second point hides the second segment again.
		time.performClick();
		assertTrue(time.getText().toString().endsWith("(||)"));
		for (int i = 0; i < 6; i++) a.findViewById(R.id.map_button_decrease).performClick();
		TestSupport.waitFor(() -> marker(g, "V").getPosition().equals(new LatLng(41.31, 69.25)));
		assertFalse(lines.get(1).isVisible());
	}

	@Test
	public void trackReplayOfADayWithoutTrackKeepsRunning() throws Exception {
		prefs("1", 0, 0);
		MapActivity a = openMap(TestSupport.enterApp(""));
		GoogleMap g = map(a);
		pickDate(a, R.id.map_date2, MONDAY);
		drawn("Местонахождение ориентиров");
		g.performInfoWindowClick(marker(g, "1"));
		contextItem(a, 1);
		drawn("Маршрут торгового агента обновлен [");
		// Real sleeps with looper idles give a timer-driven replay several ticks; an empty day
		// must leave no lines and keep the time label shown without failing.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(g.getPolylines().isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.map_time).getVisibility());
	}

	@Test
	public void landmarkAddedAtTheFixAndShownAfterSending() throws Exception {
		prefs("1", 0, 0);
		// Latitude 0 counts as no position yet, so the first save is refused with the no-GPS
		// toast.
		EsaleActivity.latitude = 0;
		EsaleActivity main = TestSupport.enterApp("");
		MapActivity a = openMap(main);
		shadowOf(a).clickMenuItem(R.id.map_add_orientir);
		ClientGPSActivity gps = TestSupport.next(a);
		gps.findViewById(R.id.client_gps_button).performClick();
		assertEquals("GPS кардинаты не установлено.", ShadowToast.getTextOfLatestToast());

		// A random latitude makes the landmark found after sending this run's own; the name
		// carries it too, so the snippet match finds only this one.
		double lat = Double.parseDouble("41." + (10000 + (int) (Math.random() * 89999)));
		GpsTrackJobsTest.fix(lat, 69.3);
		TextView shown = gps.findViewById(R.id.client_gps_latitude);
		TestSupport.waitFor(() -> shown.getText().toString().equals(String.valueOf(lat)));
		gps.findViewById(R.id.client_gps_button).performClick();
		assertEquals("Введите наименование.", ShadowToast.getTextOfLatestToast());
		String name = "Ориентир " + lat;
		((EditText) gps.findViewById(R.id.client_grp_name)).setText(name);
		gps.findViewById(R.id.client_gps_button).performClick();
		// With a position and a name the save finishes the screen. The refusals show the order of
		// checks: position first, then name.
		assertTrue(gps.isFinishing());

		sendAll();
		// The landmarks item redraws from the server, which now holds the uploaded landmark.
		menu(a, R.id.map_base_position);
		drawn("Местонахождение ориентиров");
		Marker landmark = null;
		for (Marker m : map(a).getMarkers()) if (name.equals(m.getSnippet())) landmark = m;
		assertEquals(new LatLng(lat, 69.3), landmark.getPosition());
	}
}
