/*
 * Stand-in for the company server (not part of the app): one process serving the company's HTTP
 * protocol (/get, /esale, /view, under any path prefix), its FTP server for photos and the
 * licence server's check_imei.php, which always refuses.
 * Usage: CompanyServer [httpPort=8080] [ftpPort=21] [licencePort=80]   (0 = that server off)
 * Folder: system property stub.dir (default stubs/server): seed.json is read there, data/ written there.
 */
package companyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;

public class CompanyServer {

	/** One request: query parameters (unknown ones are simply never read), body text and raw bytes. */
	record Req(Map<String, String> q, String body, byte[] raw, String contentType) {
		String p(String k) { return q.getOrDefault(k, ""); }
		int i(String k) { try { return Integer.parseInt(p(k).trim()); } catch (NumberFormatException e) { return 0; } }
		JSONArray array() { String s = body.trim(); return s.startsWith("[") ? new JSONArray(s) : new JSONArray(); }
	}

	static Path dir;
	static final Map<String, Function<Req, String>> routes = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception {
		dir = Path.of(System.getProperty("stub.dir", "stubs/server"));
		int http = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int ftp = args.length > 1 ? Integer.parseInt(args[1]) : 21;
		int licence = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		Data data = new Data(dir.resolve("seed.json"));
		Api.register(data, routes);
		Views.register(data, routes);
		routes.put("get/sendphoto.php", r -> sendPhoto(r));

		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", http), 50);
		s.createContext("/", CompanyServer::handle);
		s.setExecutor(Executors.newFixedThreadPool(8));
		s.start();
		if (licence != 0) {
			HttpServer l = HttpServer.create(new InetSocketAddress("127.0.0.1", licence), 10);
			l.createContext("/", x -> reply(x, x.getRequestURI().getPath().endsWith("/check_imei.php") ? 200 : 404,
					"text/plain", "{\"posts\":[]}"));
			l.start();
		}
		if (ftp != 0) startFtp(ftp, data.seed.getJSONObject("ftp").getString("user"), data.seed.getJSONObject("ftp").getString("psw"));
		System.out.println("company server stand-in ready: http 127.0.0.1:" + http + ", ftp " + ftp + ", licence " + licence);
	}

	static void startFtp(int port, String user, String psw) throws Exception {
		Path home = dir.resolve("data/ftp");
		Files.createDirectories(home);
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		f.addListener("default", lf.createListener());
		BaseUser u = new BaseUser();
		u.setName(user);
		u.setPassword(psw);
		u.setHomeDirectory(home.toAbsolutePath().toString());
		u.setAuthorities(List.<Authority>of(new WritePermission()));
		f.getUserManager().save(u);
		f.createServer().start();
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Function<Req, String> h = null;
			for (Map.Entry<String, Function<Req, String>> e : routes.entrySet())
				if (path.endsWith("/" + e.getKey())) h = e.getValue();
			byte[] raw = x.getRequestBody().readAllBytes();
			if ("gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding"))
					|| (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b))
				raw = gunzip(raw);
			if (h == null) { reply(x, 404, "text/plain", "not found"); return; }
			Req r = new Req(query(x.getRequestURI().getRawQuery()), new String(raw, StandardCharsets.UTF_8), raw,
					String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
			String out;
			synchronized (routes) { out = h.apply(r); } // one request at a time touches the data
			boolean html = path.contains("/view/") || path.endsWith("/online/index.php");
			System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " (" + raw.length + " bytes in, " + out.length() + " chars out)");
			reply(x, 200, html ? "text/html" : "text/plain", out);
		} catch (Exception e) {
			e.printStackTrace();
			reply(x, 500, "text/plain", "error: " + e);
		}
	}

	static void reply(HttpExchange x, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		String ae = x.getRequestHeaders().getFirst("Accept-Encoding");
		if (ae != null && ae.contains("gzip")) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (GZIPOutputStream g = new GZIPOutputStream(bo)) { g.write(b); }
			b = bo.toByteArray();
			x.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}

	static byte[] gunzip(byte[] b) throws IOException {
		if (b.length == 0) return b;
		try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(b))) { return in.readAllBytes(); }
	}

	/** Query parameters; empty pieces ("?&", a trailing "&") are skipped. */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** /get/sendphoto.php?base_id=[&name=]: multipart/form-data with a file part, or the raw image as the body. */
	static String sendPhoto(Req r) {
		byte[] b = r.raw();
		String name = r.p("name");
		int bi = r.contentType().indexOf("boundary=");
		if (r.contentType().startsWith("multipart/") && bi >= 0) {
			String bound = r.contentType().substring(bi + 9).replace("\"", "").split(";")[0].trim();
			String s = new String(b, StandardCharsets.ISO_8859_1); // 1 char per byte, so indexes are byte offsets
			int f = s.indexOf("filename=\"");
			if (f < 0) return "NO";
			if (name.isEmpty()) name = s.substring(f + 10, s.indexOf('"', f + 10));
			int start = s.indexOf("\r\n\r\n", f) + 4, end = s.indexOf("\r\n--" + bound, start);
			b = java.util.Arrays.copyOfRange(b, start, end < 0 ? b.length : end);
		}
		if (b.length == 0) return "NO";
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1); // keep the bare file name
		if (name.isEmpty()) name = System.currentTimeMillis() + ".jpg";
		try {
			Path d = dir.resolve("data/photos/" + r.i("base_id"));
			Files.createDirectories(d);
			Files.write(d.resolve(name), b);
		} catch (IOException e) { throw new RuntimeException(e); }
		return "OK";
	}
}
