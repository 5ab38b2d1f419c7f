/*
 * Stand-in for the company server (not part of the app): the HTML report pages (/view/*.php, shown in the
 * app's WebView, and /esale/online/index.php, opened in the browser), each computed from Data.
 */
package companyserver;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import org.json.JSONObject;

final class Views {
	private final Data d;

	private Views(Data d) { this.d = d; }

	static void register(Data d, Map<String, Function<CompanyServer.Req, String>> routes) {
		Views v = new Views(d);
		routes.put("view/clientinfo.php", v::clientInfo);
		routes.put("view/monthly.php", r -> v.byPeriod(r, "Месячная продажа", "Месяц", o -> Data.day(o.optString("curdate")).substring(0, 7)));
		routes.put("view/weekly.php", r -> v.byPeriod(r, "Недельная продажа", "Неделя", o -> {
			LocalDate x = LocalDate.parse(Data.day(o.optString("curdate")));
			return x.get(IsoFields.WEEK_BASED_YEAR) + "-W" + String.format("%02d", x.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
		}));
		routes.put("view/debcred.php", v::debcred);
		routes.put("view/plan.php", v::plan);
		routes.put("view/bank.php", v::bank);
		routes.put("view/checklist.php", v::checklist);
		routes.put("view/tasks.php", v::tasks);
		routes.put("view/daily.php", v::daily);
		routes.put("view/daily_base.php", r -> v.dailyBase(r, "Продажа Т.А."));
		routes.put("view/client_order.php", v::clientOrder);
		routes.put("esale/online/index.php", v::online);
	}

	// ---- HTML helpers ----

	static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String money(double v) { return String.format(Locale.ROOT, "%,.0f", v).replace(',', ' '); }

	static String page(String title, String... parts) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;font-size:14px}table{border-collapse:collapse;margin:6px 0}"
				+ "td,th{border:1px solid #999;padding:2px 6px}td.n{text-align:right}th{background:#eee}</style></head><body><h3>"
				+ esc(title) + "</h3>" + String.join("", parts) + "</body></html>";
	}

	/** A table; Double cells are right-aligned sums, an empty row list prints "Нет данных." */
	static String table(List<String> head, List<List<Object>> rows) {
		if (rows.isEmpty()) return "<p>Нет данных.</p>";
		StringBuilder b = new StringBuilder("<table><tr>");
		for (String h : head) b.append("<th>").append(esc(h)).append("</th>");
		b.append("</tr>");
		for (List<Object> r : rows) {
			b.append("<tr>");
			for (Object c : r)
				b.append(c instanceof Double v ? "<td class=\"n\">" + money(v) : c instanceof Integer ? "<td class=\"n\">" + c : "<td>" + esc(c)).append("</td>");
			b.append("</tr>");
		}
		return b.append("</table>").toString();
	}

	static String ru(String day) { return day.length() >= 10 ? day.substring(8, 10) + "." + day.substring(5, 7) + "." + day.substring(0, 4) : day; }

	String clientName(int code) { return d.clients.containsKey(code) ? d.clients.get(code).getString("NOMER_FIO") : "№ " + code; }

	String agent(int base) { return "<p>Торговый агент: " + esc(d.baseName(base)) + " (№ " + base + "), " + ru(Data.today()) + "</p>"; }

	List<JSONObject> payments(int client) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : d.bank) if (p.getInt("client_id") == client) l.add(p);
		for (JSONObject o : d.orders())
			if (o.optInt("client_id") == client && Data.num(o.opt("pay_summ")) != 0)
				l.add(new JSONObject().put("date", Data.day(o.optString("curdate"))).put("summ", Data.num(o.opt("pay_summ")))
						.put("doc", "Оплата к заказу № " + o.get("android_id")).put("client_id", client));
		l.sort((a, b) -> a.getString("date").compareTo(b.getString("date")));
		return l;
	}

	// ---- pages ----

	private String clientInfo(CompanyServer.Req r) {
		JSONObject c = d.clients.get(r.i("client_id"));
		if (c == null) return page("Данные о клиенте", "<p>Клиент № " + r.i("client_id") + " не найден.</p>");
		List<List<Object>> card = new ArrayList<>();
		for (String[] f : new String[][] {{"code", "Код"}, {"NOMER_FIO", "Наименование"}, {"address", "Адрес"}, {"phone_no", "Телефон"},
				{"contact_fio", "Контактное лицо"}, {"firm_name", "Юр. лицо"}, {"firm_inn", "ИНН"}, {"boss", "Руководитель"},
				{"contract_num", "Договор"}, {"contract_date", "Дата договора"}})
			card.add(List.of(f[1], c.opt(f[0]) == null ? "" : c.get(f[0]).toString()));
		double start = Data.num(c.opt("dolg_nal")) + Data.num(c.opt("dolg_bn"));
		List<List<Object>> akt = new ArrayList<>();
		akt.add(List.of("", "Сальдо начальное", start));
		for (JSONObject p : payments(c.getInt("code"))) akt.add(List.of(ru(p.getString("date")), p.getString("doc"), Data.num(p.opt("summ"))));
		akt.add(List.of("", "Сальдо конечное (минус — долг клиента)", d.debt(c)));
		List<List<Object>> ords = new ArrayList<>();
		for (JSONObject o : d.orders())
			if (o.optInt("client_id") == c.getInt("code"))
				ords.add(List.of(ru(Data.day(o.optString("curdate"))), "Заказ № " + o.get("android_id"), d.sum(o), Data.committed(o) ? "проведён" : "принят"));
		return page("Данные о клиенте", table(List.of("Поле", "Значение"), card), "<h4>Акт сверки</h4>",
				table(List.of("Дата", "Документ", "Сумма"), akt), "<h4>Заказы</h4>", table(List.of("Дата", "Документ", "Сумма", "Состояние"), ords));
	}

	private String byPeriod(CompanyServer.Req r, String title, String col, Function<JSONObject, String> period) {
		int code = r.i("client_id");
		Map<String, double[]> m = new TreeMap<>();
		for (JSONObject o : d.orders())
			if (o.optInt("client_id") == code) {
				double[] a = m.computeIfAbsent(period.apply(o), k -> new double[2]);
				a[0]++;
				a[1] += d.sum(o);
			}
		List<List<Object>> rows = new ArrayList<>();
		m.forEach((k, a) -> rows.add(List.of(k, (int) a[0], a[1])));
		return page(title, "<p>Клиент: " + esc(clientName(code)) + "</p>", table(List.of(col, "Заказов", "Сумма"), rows));
	}

	private String debcred(CompanyServer.Req r) {
		int base = r.i("base_id");
		List<List<Object>> rows = new ArrayList<>();
		double tDebt = 0, tTurn = 0;
		for (JSONObject c : d.clients.values()) {
			if (!d.under(c.getInt("base_id"), base)) continue;
			double turn = d.orders().stream().filter(o -> o.optInt("client_id") == c.getInt("code")).mapToDouble(d::sum).sum();
			rows.add(List.of(c.getString("NOMER_FIO"), d.dolgNal(c), Data.num(c.opt("dolg_bn")), d.debt(c), turn));
			tDebt += d.debt(c);
			tTurn += turn;
		}
		if (!rows.isEmpty()) rows.add(List.of("Итого", "", "", tDebt, tTurn));
		return page("Отчет по клиентам", agent(base), table(List.of("Клиент", "Нал.", "Безнал.", "Сальдо", "Оборот"), rows));
	}

	private String plan(CompanyServer.Req r) {
		int base = r.i("base_id");
		LocalDate now = LocalDate.now();
		String month = String.format("%04d-%02d", r.q().containsKey("year") ? r.i("year") : now.getYear(), r.q().containsKey("month") ? r.i("month") : now.getMonthValue());
		List<List<Object>> rows = new ArrayList<>();
		for (JSONObject p : d.products.values()) {
			JSONObject s = d.stock.get(base + "/" + p.getInt("product_num"));
			int plan = s == null ? 0 : s.optInt("plan_qty"), fact = 0;
			for (JSONObject o : d.ordersOf(base))
				if (Data.day(o.optString("curdate")).startsWith(month))
					for (JSONObject l : d.lines(o)) if (l.optInt("product_id") == p.getInt("product_num")) fact += (int) Data.num(l.opt("qty"));
			if (plan != 0 || fact != 0) rows.add(List.of(p.getString("product_name"), plan, fact, plan == 0 ? "—" : (fact * 100 / plan) + "%"));
		}
		return page("План продажи " + month, agent(base), table(List.of("Товар", "План", "Факт", "Выполнение"), rows));
	}

	private String bank(CompanyServer.Req r) {
		int base = r.i("base_id");
		List<List<Object>> rows = new ArrayList<>();
		double total = 0;
		for (JSONObject c : d.clients.values())
			if (d.under(c.getInt("base_id"), base))
				for (JSONObject p : payments(c.getInt("code"))) {
					rows.add(List.of(ru(p.getString("date")), c.getString("NOMER_FIO"), p.getString("doc"), Data.num(p.opt("summ"))));
					total += Data.num(p.opt("summ"));
				}
		if (!rows.isEmpty()) rows.add(List.of("", "Итого", "", total));
		return page("Поступления", agent(base), table(List.of("Дата", "Клиент", "Документ", "Сумма"), rows));
	}

	private String checklist(CompanyServer.Req r) {
		int base = r.i("base_id");
		List<List<Object>> rows = new ArrayList<>();
		for (JSONObject c : d.section("9").values())
			if (d.under(c.getInt("_base"), base))
				rows.add(List.of(ru(Data.day(c.optString("curdate"))), d.baseName(c.getInt("_base")), clientName(c.optInt("client_id")),
						(int) Data.num(c.opt("ball")), (int) Data.num(c.opt("max_ball")), c.opt("procent") == null ? "" : c.get("procent") + "%", c.optString("notes")));
		return page("Чек-листы", agent(base), table(List.of("Дата", "Агент", "Клиент", "Балл", "Макс.", "%", "Примечание"), rows));
	}

	private String tasks(CompanyServer.Req r) {
		int base = r.i("base_id");
		List<List<Object>> rows = new ArrayList<>();
		for (JSONObject t : d.tasks.values())
			if (d.under(t.getInt("base_id"), base))
				rows.add(List.of(t.getInt("id"), t.getInt("client_id") == 0 ? "Все клиенты" : clientName(t.getInt("client_id")),
						ru(Data.day(t.getString("date_from"))), ru(Data.day(t.getString("date_to"))), t.getString("msg"), t.getInt("is_done") == 1 ? "Да" : "Нет"));
		return page("Задачи", agent(base), table(List.of("№", "Клиент", "С", "По", "Задача", "Выполнено"), rows));
	}

	/** The orders received for the agent and day (curdate=, default today) with their sums, and the day's sales by product. */
	private String daily(CompanyServer.Req r) {
		int base = r.i("base_id");
		String day = r.p("curdate").isEmpty() ? Data.today() : Data.day(r.p("curdate"));
		List<List<Object>> rows = new ArrayList<>();
		Map<Integer, double[]> byProduct = new TreeMap<>();
		double total = 0;
		for (JSONObject o : d.ordersOf(base)) {
			if (!Data.day(o.optString("curdate")).equals(day)) continue;
			String t = o.optString("ord_time");
			rows.add(List.of(t.length() >= 16 ? t.substring(11, 16) : "", clientName(o.optInt("client_id")), d.sum(o), Data.num(o.opt("pay_summ")), o.optString("izoh")));
			total += d.sum(o);
			for (JSONObject l : d.lines(o)) {
				double[] a = byProduct.computeIfAbsent(l.optInt("product_id"), k -> new double[2]);
				a[0] += Data.num(l.opt("qty"));
				a[1] += Data.num(l.opt("summ"));
			}
		}
		if (!rows.isEmpty()) rows.add(List.of("", "Итого", total, "", ""));
		List<List<Object>> prods = new ArrayList<>();
		byProduct.forEach((p, a) -> prods.add(List.of(d.products.containsKey(p) ? d.products.get(p).getString("product_name") : "№ " + p, (int) a[0], a[1])));
		return page("Продажи за " + ru(day), agent(base), table(List.of("Время", "Клиент", "Сумма", "Оплата", "Примечание"), rows),
				"<h4>По товарам</h4>", table(List.of("Товар", "Кол-во", "Сумма"), prods));
	}

	/** Each agent of the supervisor (or the agent itself): today's and this month's orders and sums. */
	private String dailyBase(CompanyServer.Req r, String title) {
		int base = r.i("base_id");
		String today = Data.today();
		List<List<Object>> rows = new ArrayList<>();
		for (JSONObject b : d.bases.values()) {
			if (!d.under(b.getInt("id"), base)) continue;
			int n = 0, nm = 0;
			double s = 0, sm = 0;
			for (JSONObject o : d.ordersOf(b.getInt("id"))) {
				String day = Data.day(o.optString("curdate"));
				if (day.equals(today)) { n++; s += d.sum(o); }
				if (day.startsWith(today.substring(0, 7))) { nm++; sm += d.sum(o); }
			}
			rows.add(List.of(b.getString("name"), n, s, nm, sm));
		}
		return page(title, agent(base), table(List.of("Агент", "Заказов сегодня", "Сумма сегодня", "Заказов за месяц", "Сумма за месяц"), rows));
	}

	/** The agent's outlets on the route of weekday= and those with an order on curdate= (yyyyMMdd), with their state. */
	private String clientOrder(CompanyServer.Req r) {
		int base = r.i("base_id");
		String day = Data.day(r.p("curdate").isEmpty() ? Data.today() : r.p("curdate")), wd = r.p("weekday");
		List<List<Object>> rows = new ArrayList<>();
		for (JSONObject c : d.clients.values()) {
			if (c.getInt("base_id") != base) continue;
			List<JSONObject> os = d.ordersOf(base).stream().filter(o -> o.optInt("client_id") == c.getInt("code") && Data.day(o.optString("curdate")).equals(day)).toList();
			boolean closed = d.section("5").values().stream().anyMatch(x -> x.optInt("client_id") == c.getInt("code") && Data.day(x.optString("curdate")).equals(day));
			boolean route = !wd.isEmpty() && c.optInt("visit" + wd) == 1;
			if (!route && os.isEmpty() && !closed) continue;
			rows.add(List.of(c.getString("NOMER_FIO"), c.optString("address"), route ? "Да" : "Нет",
					!os.isEmpty() ? "Заказ" : closed ? "Закрыто" : "Не посещён", os.stream().mapToDouble(d::sum).sum()));
		}
		return page("Список Т.Т. на " + ru(day), agent(base), table(List.of("Клиент", "Адрес", "По маршруту", "Визит", "Сумма заказа"), rows));
	}

	private String online(CompanyServer.Req r) {
		String q = "?imei=" + esc(r.p("imei")) + "&amp;base_id=" + r.i("base_id");
		StringBuilder links = new StringBuilder("<ul>");
		for (String[] l : Arrays.asList(new String[] {"daily", "Продажи"}, new String[] {"debcred", "Отчет по клиентам"},
				new String[] {"plan", "План продажи"}, new String[] {"bank", "Поступления"}, new String[] {"tasks", "Задачи"}))
			links.append("<li><a href=\"../../view/").append(l[0]).append(".php").append(q).append("\">").append(l[1]).append("</a></li>");
		String body = dailyBase(r, "Онлайн отчёт");
		return body.replace("</body>", links + "</ul></body>");
	}
}
