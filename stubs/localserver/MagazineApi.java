// A stand-in for the magazine server the magazine SDK talks to: serves /mag/* from magazines.json
// (lists, details, search, categories, articles, trial pages, downloads, covers).
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class MagazineApi {

	/** issues of a series per page */
	static final int SERIES_PAGE = 2;

	static JsonArray magazines;

	static synchronized JsonArray magazines() throws IOException {
		if (magazines == null) {
			InputStream in = MagazineApi.class.getResourceAsStream("magazines.json");
			if (in == null) in = new FileInputStream("stubs/localserver/magazines.json");
			try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				magazines = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("magazines");
			}
		}
		return magazines;
	}

	public static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String id = q.getOrDefault("id", "");
			JsonObject mag = find(id);
			if (path.equals("/mag/list")) {
				json(ex, list(q.getOrDefault("type", ""), id));
			} else if (path.equals("/mag/detail")) {
				JsonObject r = new JsonObject();
				r.addProperty("status", mag == null ? 0 : 1);
				if (mag == null) r.addProperty("message", "该期刊不存在");
				else r.add("data", info(mag));
				json(ex, r);
			} else if (path.equals("/mag/online")) {
				boolean ok = mag != null && mag.get("onlineFlag").getAsInt() == 1;
				JsonObject r = new JsonObject();
				r.addProperty("status", ok ? 1 : 0);
				JsonArray pages = new JsonArray();
				for (int n = 1; ok && n <= mag.get("pageCount").getAsInt(); n++) {
					JsonObject p = new JsonObject();
					p.addProperty("fileName", n + ".pdf");
					p.addProperty("url", "/mag/page?id=" + id + "&n=" + n);
					pages.add(p);
				}
				r.add("pages", pages);
				json(ex, r);
			} else if (path.equals("/mag/page") && mag != null) {
				int n = Integer.parseInt(q.get("n"));
				send(ex, "application/pdf", pdf(new String[] { id + "  page " + n + " / " + mag.get("pageCount").getAsInt() }));
			} else if (path.equals("/mag/download") && mag != null) {
				if ("1".equals(q.get("tw"))) {
					StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
						.append(mag.get("title").getAsString()).append("</title></head><body>");
					for (JsonElement a : mag.getAsJsonArray("articles")) {
						html.append(a.getAsJsonObject().get("content").getAsString());
					}
					send(ex, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
				} else {
					String[] pages = new String[mag.get("pageCount").getAsInt()];
					for (int n = 0; n < pages.length; n++) pages[n] = id + "  page " + (n + 1) + " / " + pages.length;
					send(ex, "application/pdf", pdf(pages));
				}
			} else if (path.equals("/mag/cover") && mag != null) {
				BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(new Color(Math.abs(id.hashCode()) % 0xffffff));
				g.fillRect(0, 0, 120, 160);
				g.setColor(Color.WHITE);
				g.drawString(id, 10, 80);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				send(ex, "image/png", out.toByteArray());
			} else if (path.equals("/mag/articles")) {
				JsonArray data = new JsonArray();
				for (JsonElement m : magazines()) {
					if (id.isEmpty() || id.equals(m.getAsJsonObject().get("id").getAsString())) {
						for (JsonElement a : m.getAsJsonObject().getAsJsonArray("articles")) {
							JsonObject item = a.getAsJsonObject().deepCopy();
							item.remove("content");
							data.add(item);
						}
					}
				}
				JsonObject r = new JsonObject();
				r.addProperty("status", 1);
				r.add("data", data);
				json(ex, r);
			} else if (path.equals("/mag/article")) {
				JsonObject r = new JsonObject();
				for (JsonElement m : magazines()) {
					for (JsonElement a : m.getAsJsonObject().getAsJsonArray("articles")) {
						if (id.equals(a.getAsJsonObject().get("articleId").getAsString())) r.add("data", a);
					}
				}
				r.addProperty("status", r.has("data") ? 1 : 0);
				json(ex, r);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** type recommend / rank / category (id = category) / series (id = series, or series@offset) / search (id = keyword) */
	static JsonObject list(String type, String id) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		String key = id.split("@")[0];
		for (JsonElement e : magazines()) {
			JsonObject m = e.getAsJsonObject();
			boolean hit = type.equals("recommend") ? m.get("recommend").getAsInt() == 1
				: type.equals("rank") ? m.get("rank").getAsInt() > 0
				: type.equals("category") ? key.equals(m.get("categoryId").getAsString())
				: type.equals("series") ? key.equals(m.get("seriesId").getAsString())
				: type.equals("search") && !key.isEmpty() && (m.get("title").getAsString().toLowerCase().contains(key.toLowerCase())
					|| m.get("description").getAsString().toLowerCase().contains(key.toLowerCase()));
			if (hit) found.add(m);
		}
		if (type.equals("rank")) found.sort((a, b) -> a.get("rank").getAsInt() - b.get("rank").getAsInt());
		if (type.equals("series")) found.sort((a, b) -> b.get("pubDate").getAsString().compareTo(a.get("pubDate").getAsString()));
		int from = 0, to = found.size();
		if (type.equals("series")) {
			from = id.contains("@") ? Math.min(Integer.parseInt(id.split("@")[1]), to) : 0;
			to = Math.min(from + SERIES_PAGE, to);
		}
		JsonArray data = new JsonArray();
		for (JsonObject m : found.subList(from, to)) data.add(info(m));
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("nextId", to < found.size() ? key + "@" + to : "");
		r.add("data", data);
		return r;
	}

	static JsonObject find(String id) throws IOException {
		for (JsonElement e : magazines()) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	/** the MagInfo fields of a magazine */
	static JsonObject info(JsonObject m) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "title", "coverUrl", "pubDate", "description", "onlineFlag", "articleFlag", "seriesId" }) {
			o.add(k, m.get(k));
		}
		return o;
	}

	/** a PDF with one page per text, each showing its text */
	static byte[] pdf(String[] texts) {
		List<String> objs = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add(null);
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (String t : texts) {
			String stream = "BT /F1 24 Tf 40 400 Td (" + t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
			objs.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Resources << /Font << /F1 3 0 R >> >> /Contents " + objs.size() + " 0 R >>");
			kids.append(objs.size()).append(" 0 R ");
		}
		objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + texts.length + " >>");
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int start = sb.length();
		sb.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return q;
	}

	static void json(HttpExchange ex, JsonObject body) throws IOException {
		send(ex, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		send(ex, 200, type, body);
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
