/*
 * Stand-in for the company server (not part of the app): its JSON and plain-text endpoints under /get and
 * /esale, each answer computed from Data. Posts go out in the envelope {"posts":[{"post":"<json text>"}]}.
 */
package companyserver;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntPredicate;
import org.json.JSONArray;
import org.json.JSONObject;

final class Api {
	private final Data d;

	private Api(Data d) { this.d = d; }

	static String posts(Collection<JSONObject> rows) {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) a.put(new JSONObject().put("post", r.toString()));
		return new JSONObject().put("posts", a).toString();
	}

	static void register(Data d, Map<String, Function<CompanyServer.Req, String>> routes) {
		Api a = new Api(d);
		routes.put("get/gl_settings.php", r -> a.settings(r));
		routes.put("esale/loginnew.php", r -> a.login(r));
		routes.put("get/client.php", r -> posts(d.clientsFor(r).stream().map(d::clientOut).toList()));
		routes.put("get/client_category.php", r -> a.clientCategory(r));
		routes.put("get/product.php", r -> posts(d.products.values()));
		routes.put("get/debcred.php", r -> a.debcred(r));
		routes.put("get/product_ost.php", r -> a.productOst(r));
		routes.put("get/other.php", r -> a.other(r));
		routes.put("get/add3.php", r -> { d.upload(String.valueOf(r.i("base_id")), r.array()); return "OK"; });
		routes.put("get/add.php", r -> { d.upload(String.valueOf(r.i("base_id")), r.array()); return "OK"; });
		routes.put("get/sync.php", r -> a.sync(r, false));
		routes.put("get/sync_delete.php", r -> a.sync(r, true));
		routes.put("get/task_done.php", r -> a.taskDone(r));
		for (String v : new String[] {"", "_of_base", "_all"}) {
			routes.put("get/map/clients" + v + ".php", r -> a.mapClients(r, a.scope(r, v), r.p("curdate"), r.p("curdate"), false));
			routes.put("get/map/coverage" + v + ".php", r -> a.mapClients(r, a.scope(r, v), r.p("curdate1"), r.p("curdate2"), false));
			routes.put("get/map/base" + v + ".php", r -> a.mapBases(r, a.scope(r, v)));
		}
		routes.put("get/map/base_route.php", r -> a.mapClients(r, b -> b == r.i("base_id"), r.p("curdate"), r.p("curdate"), false));
		routes.put("get/map/base_track_route.php", r -> a.mapClients(r, b -> b == r.i("base_id"), r.p("curdate"), r.p("curdate"), true));
		routes.put("get/map/orientir.php", r -> a.orientir());
		routes.put("get/map/base_track.php", r -> a.track(r));
	}

	/** gl_settings.php?imei=: the settings of the agent this device belongs to (no posts for an unknown device). */
	private String settings(CompanyServer.Req r) {
		JSONObject dev = d.devices.get(r.p("imei"));
		if (dev == null) return posts(List.of());
		JSONObject b = d.bases.get(dev.getInt("base_id")), ftp = d.seed.getJSONObject("ftp");
		return posts(List.of(Data.merge(d.seed.getJSONObject("settings_defaults"), b.getJSONObject("settings"))
				.put("base_id", String.valueOf(b.getInt("id"))).put("base_name", b.getString("name"))
				.put("ftp_user", ftp.getString("user")).put("ftp_psw", ftp.getString("psw"))));
	}

	/** loginnew.php: exactly OK, NO (wrong agent or password) or NR (device not registered). */
	private String login(CompanyServer.Req r) {
		JSONObject dev = d.devices.get(r.p("imei")), b = d.bases.get(r.i("base_id"));
		if (dev == null) return "NR";
		return dev.getInt("base_id") == r.i("base_id") && b != null && b.getString("psw").equals(r.p("psw")) ? "OK" : "NO";
	}

	private String clientCategory(CompanyServer.Req r) {
		List<Integer> codes = d.clientsFor(r).stream().map(c -> c.getInt("code")).toList();
		return posts(d.clientCategory.stream().filter(c -> codes.contains(c.getInt("client_id"))).toList());
	}

	private String debcred(CompanyServer.Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : d.clientsFor(r))
			l.add(new JSONObject().put("num", c.getInt("code")).put("dolg", d.debt(c)).put("dolg_nal", d.dolgNal(c))
					.put("dolg_bn", Data.num(c.opt("dolg_bn"))).put("inn_summ", Data.num(c.opt("inn_summ"))).put("inn_name", c.optString("inn_name"))
					.put("chiller_norma", c.optInt("chiller_norma")).put("chiller_qty", c.optInt("chiller_qty")).put("dolg2", Data.num(c.opt("dolg2"))));
		return posts(l);
	}

	/** Stock less what open (not yet committed) orders reserve; actual_qty = this month's ordered quantity. */
	private String productOst(CompanyServer.Req r) {
		int base = r.i("base_id");
		String month = Data.today().substring(0, 7);
		List<JSONObject> l = new ArrayList<>();
		for (int p : d.products.keySet()) {
			JSONObject s = d.stock.getOrDefault(base + "/" + p, d.seed.getJSONObject("stock_defaults"));
			double reserved = 0, actual = 0;
			for (JSONObject o : d.ordersOf(base))
				for (JSONObject line : d.lines(o))
					if (line.optInt("product_id") == p) {
						if (!Data.committed(o)) reserved += Data.num(line.opt("qty"));
						if (Data.day(o.optString("curdate")).startsWith(month)) actual += Data.num(line.opt("qty"));
					}
			JSONObject o = new JSONObject(s.toString()).put("product_num", p).put("ost", Data.num(s.opt("ost")) - reserved).put("actual_qty", (int) actual);
			o.remove("base_id");
			l.add(o);
		}
		return posts(l);
	}

	/** other.php: every dictionary (f0 = type), the seed's plus those computed from agents, tasks, orders and uploads. */
	private String other(CompanyServer.Req r) {
		int base = r.i("base_id");
		List<JSONObject> l = new ArrayList<>();
		Map<String, JSONObject> rotatDone = d.section("11");
		for (JSONObject f : d.other) {
			if (f.has("base_id") && f.getInt("base_id") != base) continue;
			if (f.getString("f0").equals("18") && rotatDone.values().stream().anyMatch(x -> x.optInt("client_id") == f.optInt("f1")
					&& x.optInt("product_id") == f.optInt("f2") && Data.day(x.optString("exp_date")).equals(f.optString("f3")))) continue;
			JSONObject o = new JSONObject(f.toString());
			o.remove("base_id");
			l.add(o);
		}
		for (JSONObject b : d.bases.values())
			if (!r.q().containsKey("bbase_id") || d.under(b.getInt("id"), base))
				l.add(new JSONObject().put("f0", "6").put("f1", b.getInt("id")).put("f2", b.getString("name")));
		for (JSONObject t : d.tasks.values())
			if (t.getInt("base_id") == base)
				l.add(new JSONObject().put("f0", "7").put("f1", t.getInt("id")).put("f2", t.getString("date_from")).put("f3", t.getString("date_to"))
						.put("f4", t.getInt("client_id")).put("f5", t.getString("msg")).put("f6", t.getInt("is_done")));
		Map<String, JSONObject> prev = new LinkedHashMap<>();
		for (JSONObject o : d.ordersOf(base))
			for (JSONObject line : d.lines(o))
				prev.put(o.optInt("client_id") + "/" + line.optInt("product_id"), new JSONObject().put("f0", "2").put("f1", o.optInt("client_id"))
						.put("f2", line.optInt("product_id")).put("f3", Data.day(o.optString("curdate")))
						.put("f4", (int) Data.num(line.opt("ttost"))).put("f5", (int) Data.num(line.opt("qty"))));
		l.addAll(prev.values());
		for (JSONObject e : d.equip.values()) {
			JSONObject c = d.clients.get(e.getInt("client_id"));
			if (c != null && c.getInt("base_id") == base)
				l.add(new JSONObject().put("f0", "17").put("f1", e.getInt("_id")).put("f2", e.getInt("client_id")).put("f3", e.getInt("equip_id"))
						.put("f4", e.getString("date_in")).put("f5", e.getString("date_out")).put("f6", e.getString("inv_num"))
						.put("f7", e.getString("contract_num")).put("f8", e.getString("contract_date")).put("f9", e.getString("serial_num")));
		}
		JSONObject b = d.bases.get(base);
		l.add(new JSONObject().put("f0", "40").put("f1", b == null ? 0 : Data.num(b.opt("credit_summ"))));
		return posts(l);
	}

	/** sync.php: status 1 for every order held (bux_commit 1 once committed); sync_delete.php: drop open orders, status 0. */
	private String sync(CompanyServer.Req r, boolean delete) {
		int base = r.i("base_id");
		JSONArray a = r.array();
		Map<String, JSONObject> orders = d.section("1");
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			String id = String.valueOf(a.getJSONObject(i).get("id"));
			JSONObject o = orders.get(base + "/" + id);
			if (delete && o != null && Data.committed(o)) return "CANTDELETE";
			if (delete || o != null) l.add(new JSONObject().put("id", Integer.parseInt(id)).put("status", delete ? 0 : 1)
					.put("bux_commit", !delete && Data.committed(o) ? 1 : 0));
		}
		if (delete) for (JSONObject p : l) orders.remove(base + "/" + p.getInt("id"));
		return posts(l);
	}

	/** task_done.php: records the state and answers it as a bare integer. */
	private String taskDone(CompanyServer.Req r) {
		JSONObject t = d.tasks.get(r.i("id"));
		if (t == null) return String.valueOf(r.i("is_done"));
		t.put("is_done", r.i("is_done"));
		return String.valueOf(t.getInt("is_done"));
	}

	/** Agents a map variant covers: X.php the supervisor's agents, X_of_base.php the agent itself, X_all.php everyone. */
	private IntPredicate scope(CompanyServer.Req r, String variant) {
		int base = r.i("base_id");
		return switch (variant) {
		case "" -> b -> d.under(b, base);
		case "_of_base" -> b -> b == base;
		default -> b -> true;
		};
	}

	/** Outlets with their visit/order state on the day(s) from..to; weekday= keeps (or, for base_track_route, marks) the day's route. */
	private String mapClients(CompanyServer.Req r, IntPredicate scope, String from, String to, boolean mark) {
		String wd = r.p("weekday");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : d.clients.values()) {
			int code = c.getInt("code"), base = c.getInt("base_id");
			boolean onRoute = wd.isEmpty() || c.optInt("visit" + wd) == 1;
			if (!scope.test(base) || (!onRoute && !mark)) continue;
			double lat = Data.num(c.opt("gps_latitude")), lng = Data.num(c.opt("gps_longitude"));
			int visits = 0, withSum = 0, near = lat != 0 ? 1 : 0;
			for (JSONObject o : d.orders()) {
				String day = Data.day(o.optString("curdate"));
				if (o.optInt("client_id") != code || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
				visits++;
				if (d.sum(o) > 0) {
					withSum++;
					near = km(lat, lng, Data.num(o.opt("gps_latitude")), Data.num(o.opt("gps_longitude"))) < 0.5 ? 1 : 0;
				}
			}
			for (JSONObject x : d.section("5").values()) {
				String day = Data.day(x.optString("curdate"));
				if (x.optInt("client_id") == code && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) visits++;
			}
			l.add(new JSONObject().put("id", code).put("name", c.getString("NOMER_FIO")).put("phone", c.optString("phone_no"))
					.put("lat1", lat).put("lng1", lng).put("has_gps", near).put("has_order", visits).put("has_ordersumm", withSum)
					.put("is_active", withSum).put("current_day", onRoute ? 1 : 0)
					.put("base_name", d.baseName(base)).put("spv_name", d.supervisorName(base)));
		}
		return posts(l);
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dy = (lat2 - lat1) * 111.2, dx = (lng2 - lng1) * 111.2 * Math.cos(Math.toRadians(lat1));
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** Each agent's last position up to the day's end (from the uploaded track; the agent's settings point if none). */
	private String mapBases(CompanyServer.Req r, IntPredicate scope) {
		String day = r.p("curdate").isEmpty() ? Data.today() : r.p("curdate");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : d.bases.values()) {
			int id = b.getInt("id");
			if (!scope.test(id)) continue;
			JSONObject set = Data.merge(d.seed.getJSONObject("settings_defaults"), b.getJSONObject("settings"));
			JSONObject last = null;
			for (JSONObject p : d.section("8").values())
				if (p.getInt("_base") == id && p.getString("curdate").compareTo(day) <= 0 && (last == null || p.getString("curtime").compareTo(last.getString("curtime")) > 0)) last = p;
			String time = last == null ? day + " 00:00:00" : last.getString("curtime");
			long sec = Math.max(0, ChronoUnit.SECONDS.between(LocalDateTime.parse(time, Data.TS), LocalDateTime.now()));
			l.add(new JSONObject().put("id", id).put("name", b.getString("name"))
					.put("lat1", last == null ? Data.num(set.opt("lat1")) : Data.num(last.opt("latitude")))
					.put("lng1", last == null ? Data.num(set.opt("lng1")) : Data.num(last.opt("longitude")))
					.put("time1", time).put("sec1", (int) Math.min(sec, Integer.MAX_VALUE)));
		}
		return posts(l);
	}

	private String orientir() {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : d.section("4").values())
			l.add(new JSONObject().put("id", o.getInt("id")).put("name", o.optString("name"))
					.put("latitude", Data.num(o.opt("latitude"))).put("longitude", Data.num(o.opt("longitude"))));
		return posts(l);
	}

	private String track(CompanyServer.Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : d.section("8").values())
			if (p.getInt("_base") == r.i("base_id") && p.getString("curdate").equals(r.p("curdate")))
				l.add(new JSONObject().put("lat1", Data.num(p.opt("latitude"))).put("lng1", Data.num(p.opt("longitude"))).put("curtime", p.getString("curtime")));
		l.sort((a, b) -> a.getString("curtime").compareTo(b.getString("curtime")));
		return posts(l);
	}
}
