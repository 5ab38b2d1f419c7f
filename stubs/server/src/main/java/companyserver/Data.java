/*
 * Stand-in for the company server (not part of the app): its data. The seed (seed.json) is loaded at
 * start; everything the app uploads is kept in memory, keyed so that a re-send replaces the old copy.
 */
package companyserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

final class Data {
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final JSONObject seed;
	final Map<Integer, JSONObject> bases = new LinkedHashMap<>(), clients = new LinkedHashMap<>(), products = new LinkedHashMap<>(),
			tasks = new LinkedHashMap<>(), equip = new LinkedHashMap<>();
	final Map<String, JSONObject> devices = new HashMap<>(), stock = new HashMap<>();
	final List<JSONObject> clientCategory = new ArrayList<>(), bank = new ArrayList<>(), other = new ArrayList<>();
	/** Uploads by their "json" section ("1" orders, "2" photos, "3" client GPS, "4" orientir, "5" closed, "8" track,
	 *  "9" check-lists, "10" equipment, "11" rotation, "12" client FEFO), each keyed base_id/local id. */
	final Map<String, Map<String, JSONObject>> up = new HashMap<>();

	Data(Path seedFile) throws IOException {
		String text = Pattern.compile("\\{([dD])([+-]\\d+)?\\}").matcher(Files.readString(seedFile)).replaceAll(m -> {
			LocalDate d = LocalDate.now().plusDays(m.group(2) == null ? 0 : Long.parseLong(m.group(2)));
			return m.group(1).equals("d") ? d.toString() : d.format(DateTimeFormatter.BASIC_ISO_DATE);
		});
		seed = new JSONObject(text);
		for (JSONObject b : list(seed, "bases")) bases.put(b.getInt("id"), b);
		for (JSONObject d : list(seed, "devices")) devices.put(d.getString("imei"), d);
		for (JSONObject c : list(seed, "clients")) clients.put(c.getInt("code"), merge(seed.getJSONObject("client_defaults"), c));
		for (JSONObject p : list(seed, "products")) products.put(p.getInt("product_num"), merge(seed.getJSONObject("product_defaults"), p));
		for (JSONObject s : list(seed, "stock")) stock.put(s.getInt("base_id") + "/" + s.getInt("product_num"), merge(seed.getJSONObject("stock_defaults"), s));
		for (JSONObject t : list(seed, "tasks")) tasks.put(t.getInt("id"), t);
		for (JSONObject e : list(seed, "client_equip")) equip.put(e.getInt("_id"), e);
		clientCategory.addAll(list(seed, "client_category"));
		bank.addAll(list(seed, "bank"));
		other.addAll(list(seed, "other"));
		upload("0", seed.getJSONArray("orders"));
		upload("0", new JSONArray().put(new JSONObject().put("json", "4").put("list", seed.getJSONArray("orientir")))
				.put(new JSONObject().put("json", "8").put("list", seed.getJSONArray("tracker"))));
	}

	static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.getJSONObject(i));
		return l;
	}

	static JSONObject merge(JSONObject defaults, JSONObject o) {
		JSONObject m = new JSONObject(defaults.toString());
		for (String k : o.keySet()) m.put(k, o.get(k));
		return m;
	}

	static double num(Object v) {
		if (v instanceof Number n) return n.doubleValue();
		try { return Double.parseDouble(String.valueOf(v).trim()); } catch (NumberFormatException e) { return 0; }
	}

	static String today() { return LocalDate.now().toString(); }

	/** "yyyyMMdd" or "yyyy-MM-dd" (or a timestamp) to "yyyy-MM-dd". */
	static String day(String s) {
		s = s.trim();
		if (s.matches("\\d{8}")) return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6);
		return s.length() >= 10 ? s.substring(0, 10) : s;
	}

	Map<String, JSONObject> section(String j) { return up.computeIfAbsent(j, k -> new LinkedHashMap<>()); }

	// ---- uploads (add3.php, add.php) ----

	synchronized void upload(String base, JSONArray arr) {
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			if (o == null || !o.has("json")) continue; // a section without rows is sent as {}
			String j = o.getString("json");
			int b = (int) num(o.opt("base_id") != null ? o.opt("base_id") : base);
			if (j.equals("1") || j.equals("9")) {
				o.put("_base", b);
				section(j).put(b + "/" + o.get("android_id"), o);
			} else if (j.equals("6")) {
				card(o, b);
			} else {
				for (JSONObject it : list(o, "list")) item(j, b, it);
			}
		}
	}

	private void item(String j, int base, JSONObject it) {
		int b = it.has("base_id") ? (int) num(it.get("base_id")) : base;
		it.put("_base", b);
		String key = b + "/" + it.opt("android_id");
		switch (j) {
		case "2" -> key = b + "/" + it.optString("filename");
		case "3" -> {
			key = String.valueOf(it.optInt("client_id"));
			JSONObject c = clients.get(it.optInt("client_id"));
			if (c != null) c.put("gps_latitude", num(it.opt("latitude"))).put("gps_longitude", num(it.opt("longitude")));
		}
		case "4" -> {
			key = it.optString("name");
			JSONObject old = section(j).get(key);
			it.put("id", old != null ? old.getInt("id") : section(j).size() + 1);
		}
		case "8" -> {
			String d = day(it.optString("curdate")), t = it.optString("curtime").trim();
			it.put("curdate", d).put("curtime", t.length() > 8 ? day(t) + t.substring(t.length() - 9) : d + " " + t);
			key = b + "/" + it.getString("curtime");
		}
		case "10" -> {
			int id = it.optInt("android_id");
			String in = day(it.optString("datein")), out = day(it.optString("dateout"));
			JSONObject e = equip.getOrDefault(id, new JSONObject().put("contract_num", "").put("serial_num", "").put("contract_date", in));
			equip.put(id, e.put("_id", id).put("client_id", it.optInt("client_id")).put("equip_id", it.optInt("equip_id"))
					.put("date_in", in).put("date_out", out.startsWith("0000") ? "1899-12-31" : out).put("inv_num", it.optString("inv_num")));
		}
		default -> { }
		}
		section(j).put(key, it);
	}

	/** json 6: the client card, upserted by its code; its list replaces the client's categories. */
	private void card(JSONObject o, int base) {
		int code = o.getInt("_id");
		JSONObject c = clients.computeIfAbsent(code, k -> merge(seed.getJSONObject("client_defaults"), new JSONObject().put("code", code)));
		for (String k : o.keySet())
			if (!List.of("json", "_id", "name", "phone", "list", "dolg", "base_id", "is_new").contains(k)) c.put(k, o.get(k));
		c.put("NOMER_FIO", o.optString("name")).put("phone_no", o.optString("phone")).put("base_id", base)
				.put("has_card", 1).put("last_card_changed", today());
		JSONArray l = o.optJSONArray("list");
		if (l == null) return;
		clientCategory.removeIf(r -> r.getInt("client_id") == code);
		for (JSONObject r : list(o, "list"))
			clientCategory.add(new JSONObject().put("client_id", code).put("prod_category_id", r.optInt("prod_category_id"))
					.put("does", r.optInt("does")).put("must_fefo_check", 0).put("must_fefo_name", ""));
	}

	// ---- queries ----

	boolean under(int base, int supervisor) {
		JSONObject b = bases.get(base);
		return base == supervisor || (b != null && b.optInt("supervisor_id") == supervisor);
	}

	String baseName(int id) { return bases.containsKey(id) ? bases.get(id).getString("name") : ""; }

	String supervisorName(int base) { return bases.containsKey(base) ? baseName(bases.get(base).optInt("supervisor_id")) : ""; }

	/** Clients for base_id=, or for every agent of supervisor_id=. */
	List<JSONObject> clientsFor(CompanyServer.Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : clients.values())
			if (r.q().containsKey("supervisor_id") ? under(c.getInt("base_id"), r.i("supervisor_id")) : c.getInt("base_id") == r.i("base_id")) l.add(c);
		return l;
	}

	List<JSONObject> orders() {
		List<JSONObject> l = new ArrayList<>(section("1").values());
		l.sort(Comparator.comparing(o -> o.optString("ord_time", o.optString("curdate"))));
		return l;
	}

	List<JSONObject> ordersOf(int base) { return orders().stream().filter(o -> o.getInt("_base") == base).toList(); }

	List<JSONObject> lines(JSONObject order) {
		return list(order, "list").stream().filter(l -> l.optString("json_type", "1").equals("1")).toList();
	}

	double sum(JSONObject order) { return lines(order).stream().mapToDouble(l -> num(l.opt("summ"))).sum(); }

	/** Orders are exported to accounting overnight: one of a past day is committed and locked. */
	static boolean committed(JSONObject order) { return day(order.optString("curdate")).compareTo(today()) < 0; }

	/** Client card as client.php sends it (every mandatory key, no nulls, dolg computed). */
	JSONObject clientOut(JSONObject c) {
		int code = c.getInt("code"), base = c.getInt("base_id");
		JSONObject o = new JSONObject(c.toString());
		String last = "";
		for (JSONObject ord : orders()) if (ord.optInt("client_id") == code) last = day(ord.optString("curdate"));
		String grp = "";
		for (JSONObject f : other) if (f.getString("f0").equals("12") && f.optInt("f1") == c.optInt("price_grp_id")) grp = f.optString("f2");
		return o.put("dolg_nal", dolgNal(c)).put("dolg", debt(c)).put("has_card", c.optInt("has_card") == 2 ? 1 : c.optInt("has_card"))
				.put("base_name", baseName(base)).put("supervisor_name", supervisorName(base)).put("price_grp_name", grp)
				.put("last_order_day_count", last.isEmpty() ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(last), LocalDate.now()));
	}

	/** Paid sums of the client: bank receipts plus pay_summ of its orders. */
	double paid(int client) {
		double s = 0;
		for (JSONObject p : bank) if (p.getInt("client_id") == client) s += num(p.opt("summ"));
		for (JSONObject o : orders()) if (o.optInt("client_id") == client) s += num(o.opt("pay_summ"));
		return s;
	}

	/** Cash balance (negative = the client owes): the seed's balance plus the payments received. */
	double dolgNal(JSONObject c) { return num(c.opt("dolg_nal")) + paid(c.getInt("code")); }

	double debt(JSONObject c) { return dolgNal(c) + num(c.opt("dolg_bn")); }

	static String now() { return LocalDateTime.now().format(TS); }
}
