/*
 * Stand-in for every server the app talks to (the library system's JSON-RPC service, the e-book store's
 * SOAP services and page images, covers, the credit API, epub and pdzx downloads, the update service):
 * one HTTP server on the loopback address that routes on the request path alone. The work is done by
 * Library on the data in library-data.json; paths under /mag/ go to localserver.MagazineApi.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LibraryServer {

	private final HttpServer http;
	private final ExecutorService pool;
	private final Library lib;

	private LibraryServer(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		lib = new Library("http://127.0.0.1:" + http.getAddress().getPort());
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "library-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on the port (0 = a free one) with a fresh copy of the shipped data. */
	public static LibraryServer start(int port) {
		try {
			return new LibraryServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("local library server did not start", e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT", the value to point the app's URLs at. */
	public String getBaseUrl() {
		return lib.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Test hook: the version code the update check answers (the shipped data says 1). */
	public void setVersionCode(int versionCode) {
		synchronized (lib) {
			lib.d.version.versionCode = versionCode;
		}
	}

	/** Test hook: the read and download logs received (one line each). */
	public List<String> getLogs() {
		synchronized (lib) {
			return new ArrayList<String>(lib.logs);
		}
	}

	/** For MagazineApi: the username an authcode (login token) belongs to, or null. */
	public String readerOfToken(String authcode) {
		synchronized (lib) {
			Library.ReaderAccount r = lib.byToken(authcode);
			return r == null ? null : r.username;
		}
	}

	public static void main(String[] args) throws Exception {
		LibraryServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Local library server at " + s.getBaseUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- routing

	private static final Pattern COVER = Pattern.compile("/covers/([^/]+)\\.png");
	private static final Pattern CREDIT = Pattern.compile("/jsonp/CreditApi/(\\w+)\\.aspx");
	private static final Pattern EPUB = Pattern.compile("/epub/([^/]+)\\.zip");
	private static final Pattern APK = Pattern.compile("/app_msg/download/([^/]+\\.apk)");
	private static final Pattern GEDE = Pattern.compile("/gede/([^/]+)\\.(html?|pdzx)");

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Matcher m;
			if (path.startsWith("/mag/")) {
				magazine(ex);
			} else if (path.equals("/ShlibWeb/jsonrpc")) {
				jsonRpc(ex);
			} else if (path.equals("/MWebService.asmx") || path.equals("/StLogService.asmx") || path.equals("/soap/IMWebService")) {
				soap(ex);
			} else if (path.equals("/bookimages.aspx")) {
				pageImage(ex, q);
			} else if (path.equals("/Image/servlet/ImageServlet")) {
				String bib = q.get("bib");
				boolean known;
				synchronized (lib) {
					known = bib != null && lib.book(bib) != null;
				}
				if (known) send(ex, 200, "image/png", Media.cover(bib));
				else send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
			} else if ((m = COVER.matcher(path)).matches()) {
				boolean known;
				synchronized (lib) {
					known = lib.ebook(m.group(1)) != null || lib.gede(m.group(1)) != null;
				}
				if (known) send(ex, 200, "image/png", Media.cover(m.group(1)));
				else send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
			} else if ((m = CREDIT.matcher(path)).matches()) {
				JsonObject o = lib.credit(m.group(1), q);
				if (o == null) send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
				else json(ex, o);
			} else if ((m = EPUB.matcher(path)).matches()) {
				Library.EBook e;
				synchronized (lib) {
					e = lib.ebook(m.group(1));
				}
				if (e == null || e.zip == null) send(ex, 404, "text/plain", "no such epub".getBytes(StandardCharsets.UTF_8));
				else ranged(ex, e.zip, "application/zip");
			} else if (path.equals("/app_msg/version")) {
				json(ex, lib.version());
			} else if ((m = APK.matcher(path)).matches()) {
				String name;
				int code;
				synchronized (lib) {
					name = lib.apkName();
					code = lib.d.version.versionCode;
				}
				if (name.equals(m.group(1))) send(ex, 200, "application/vnd.android.package-archive", Media.apk(name, code));
				else send(ex, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
			} else if ((m = GEDE.matcher(path)).matches()) {
				gede(ex, m.group(1), m.group(2), q);
			} else {
				send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static Method magazineHandler;

	private void magazine(HttpExchange ex) throws Exception {
		if (magazineHandler == null) {
			try {
				magazineHandler = Class.forName("localserver.MagazineApi").getMethod("handle", HttpExchange.class);
			} catch (ClassNotFoundException | NoSuchMethodException e) {
				send(ex, 404, "text/plain", "magazine service not present".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		ex.setAttribute("server", this);
		Object target = Modifier.isStatic(magazineHandler.getModifiers()) ? null
				: magazineHandler.getDeclaringClass().getDeclaredConstructor().newInstance();
		magazineHandler.invoke(target, ex);
	}

	// ---------------------------------------------------------------- JSON-RPC 2.0

	private void jsonRpc(HttpExchange ex) throws IOException {
		JsonObject reply = new JsonObject();
		reply.addProperty("jsonrpc", "2.0");
		JsonElement id = JsonNull.INSTANCE;
		try {
			JsonObject req = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
			if (req.has("id")) id = req.get("id");
			JsonObject params = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params") : new JsonObject();
			reply.add("result", lib.rpc(req.get("method").getAsString(), params));
		} catch (Library.RpcError e) {
			reply.add("error", error(e.code, e.getMessage()));
		} catch (RuntimeException e) {
			reply.add("error", error(-32700, "Parse error: " + e.getMessage()));
		}
		reply.add("id", id);
		json(ex, reply);
	}

	private static JsonObject error(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	// ---------------------------------------------------------------- SOAP (dispatched on the Body's first element)

	private void soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(new String(body(ex), StandardCharsets.UTF_8))));
		NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
		Element call = bodies.getLength() > 0 ? firstElement(bodies.item(0)) : doc.getDocumentElement();
		String method = call == null ? "" : name(call);
		Map<String, String> fields = new HashMap<String, String>();
		for (Node n = call == null ? null : call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) fields.put(name(n), n.getTextContent());
		String result = lib.soap(method, fields);
		String envelope;
		int status = 200;
		if (result == null) {
			status = 500;
			envelope = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method " + xml(method)
					+ "</faultstring></soap:Fault>";
		} else if (ex.getRequestURI().getPath().equals("/soap/IMWebService")) {
			envelope = "<" + method + "Response><return>" + xml(result) + "</return></" + method + "Response>";
		} else {
			envelope = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + xml(result) + "</" + method
					+ "Result></" + method + "Response>";
		}
		send(ex, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + envelope + "</soap:Body></soap:Envelope>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	private static String name(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- files

	/** bookimages.aspx?siteid&no&width&key&isbn&page: the page drawn when the key was issued for that ISBN. */
	private void pageImage(HttpExchange ex, Map<String, String> q) throws IOException {
		String isbn = q.get("isbn");
		int page, width;
		try {
			page = Integer.parseInt(q.get("page"));
			width = q.get("width") == null ? 700 : Integer.parseInt(q.get("width"));
		} catch (NumberFormatException e) {
			send(ex, 400, "text/plain", "bad page".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Library.EBook e;
		boolean keyOk;
		synchronized (lib) {
			e = isbn == null ? null : lib.ebookByIsbn(isbn);
			keyOk = e != null && lib.pageKey(isbn).equals(q.get("key"));
		}
		if (e == null || e.zip != null || page < 1 || page > e.pageCount) send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
		else if (!keyOk) send(ex, 403, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, "image/png", Media.page(page, width));
	}

	private void gede(HttpExchange ex, String bookNum, String kind, Map<String, String> q) throws Exception {
		if (kind.startsWith("htm")) {
			json(ex, lib.gedeInfo(bookNum, q.get("key")));
			return;
		}
		Library.Gede g;
		synchronized (lib) {
			g = lib.gede(bookNum);
		}
		if (g == null) send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
		else ranged(ex, Media.epub(g.bookNum, g.title, g.author, 2, 0), "application/octet-stream");
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** Sends the bytes, or the part a "Range: bytes=a-[b]" header asks for (206), always with Content-Length. */
	private static void ranged(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (m == null || !m.matches()) {
			send(ex, 200, type, data);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(data, (int) from, part, 0, part.length);
		send(ex, 206, type, part);
	}

	// ---------------------------------------------------------------- HTTP helpers

	private static byte[] body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(out);
		}
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
