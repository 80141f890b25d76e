/*
 * Stand-in for every server the app talks to (the library system's JSON-RPC service, the e-book store's
 * SOAP services and page images, covers, the credit API, epub and pdzx downloads, the update service):
 * one HTTP server on the loopback address that routes on the request path alone. The work is done by
 * Library on the data in library-data.json; paths under /mag/ go to MagazineApi.
 */
package localserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.xml.sax.InputSource;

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
			lib.data.version.versionCode = versionCode;
		}
	}

	/** Test hook: the e-book ids on a reader's shelf, in order (ids may repeat). */
	public void setShelf(String username, List<String> ids) {
		synchronized (lib) {
			lib.data.shelves.put(username, ids);
		}
	}

	/** Test hook: the read and download logs received (one line each). */
	public List<String> getLogs() {
		synchronized (lib) {
			return new ArrayList<String>(lib.logs);
		}
	}

	/** Test hook: the username an authcode (login token) belongs to, or null. */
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
	private static final Pattern GEDE = Pattern.compile("/gede/([^/]+)\\.html?");
	private static final Pattern PDZX = Pattern.compile("/gede/([^/]+)\\.pdzx");

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Matcher m;
			if (path.startsWith("/mag/")) {
				MagazineApi.handle(ex, path, q);
			} else if (path.equals("/ShlibWeb/jsonrpc")) {
				jsonRpc(ex);
			} else if (path.equals("/MWebService.asmx") || path.equals("/StLogService.asmx")) {
				soap(ex);
			} else if (path.equals("/bookimages.aspx")) {
				pageImage(ex, q);
			} else if (path.equals("/Image/servlet/ImageServlet")) {
				file(ex, lib.book(q.get("bib")) == null ? null : Media.cover(q.get("bib")), "image/png");
			} else if ((m = COVER.matcher(path)).matches()) {
				String id = m.group(1);
				file(ex, lib.ebook(id) == null && lib.gede(id) == null ? null : Media.cover(id), "image/png");
			} else if ((m = CREDIT.matcher(path)).matches()) {
				json(ex, lib.credit(m.group(1), q));
			} else if ((m = EPUB.matcher(path)).matches()) {
				Library.EBook e = lib.ebook(m.group(1));
				file(ex, e == null ? null : e.zip, "application/zip");
			} else if ((m = APK.matcher(path)).matches()) {
				file(ex, lib.apk(m.group(1)), "application/vnd.android.package-archive");
			} else if ((m = GEDE.matcher(path)).matches()) {
				json(ex, lib.gedeInfo(m.group(1)));
			} else if ((m = PDZX.matcher(path)).matches()) {
				Library.Gede g = lib.gede(m.group(1));
				file(ex, g == null ? null : Media.epub(g.bookNum, g.title, g.author, 2, 0), "application/octet-stream");
			} else {
				notFound(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- JSON-RPC 2.0

	private void jsonRpc(HttpExchange ex) throws IOException {
		JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject reply = new JsonObject();
		reply.addProperty("jsonrpc", "2.0");
		try {
			reply.add("result", lib.rpc(req.get("method").getAsString(), req.getAsJsonObject("params")));
		} catch (Library.RpcError e) {
			JsonObject error = new JsonObject();
			error.addProperty("code", e.code);
			error.addProperty("message", e.getMessage());
			reply.add("error", error);
		}
		reply.add("id", req.get("id"));
		json(ex, reply);
	}

	// ---------------------------------------------------------------- SOAP (dispatched on the Body's first element)

	private void soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
		Element call = firstElement(doc.getElementsByTagNameNS("*", "Body").item(0));
		String method = call.getLocalName();
		Map<String, String> fields = new HashMap<String, String>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) fields.put(n.getLocalName(), n.getTextContent());
		String result = lib.soap(method, fields);
		send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><"
				+ method + "Result>" + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + method
				+ "Result></" + method + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	// ---------------------------------------------------------------- files

	/** bookimages.aspx?siteid&no&width&key&isbn&page: the page drawn when the key was issued for that ISBN. */
	private void pageImage(HttpExchange ex, Map<String, String> q) throws IOException {
		String isbn = q.get("isbn");
		int page = Integer.parseInt(q.get("page"));
		Library.EBook e = lib.ebookByIsbn(isbn);
		if (e == null || page < 1 || page > e.pageCount) notFound(ex);
		else if (!lib.pageKey(isbn).equals(q.get("key"))) send(ex, 403, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, "image/png", Media.page(page, Integer.parseInt(q.get("width"))));
	}

	/** Sends the file (404 when null), or its part from the offset a resuming download asks for ("Range: bytes=N-", 206). */
	private static void file(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (data == null) {
			notFound(ex);
		} else if (range == null) {
			send(ex, 200, type, data);
		} else {
			int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(ex, 206, type, Arrays.copyOfRange(data, from, data.length));
		}
	}

	// ---------------------------------------------------------------- HTTP helpers (MagazineApi uses them too)

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
