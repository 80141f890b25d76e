// A stand-in for the magazine server the magazine SDK talks to: serves /mag/* from magazines.json
// (lists, details, search, articles, trial pages, downloads, covers).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MagazineApi {

	/** issues of a series per page */
	static final int SERIES_PAGE = 2;

	static final JsonArray MAGAZINES = JsonParser.parseReader(Library.resource("magazines.json")).getAsJsonArray();

	static void handle(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String id = q.getOrDefault("id", "");
		JsonObject mag = find(id);
		if (path.equals("/mag/list")) {
			LibraryServer.json(ex, list(q.get("type"), id));
		} else if (path.equals("/mag/detail")) {
			JsonObject r = new JsonObject();
			r.addProperty("status", mag == null ? 0 : 1);
			if (mag == null) r.addProperty("message", "该期刊不存在");
			else r.add("data", info(mag));
			LibraryServer.json(ex, r);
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
			LibraryServer.json(ex, r);
		} else if (path.equals("/mag/page") && mag != null) {
			int n = Integer.parseInt(q.get("n"));
			LibraryServer.send(ex, 200, "application/pdf", pdf(new String[] { id + "  page " + n + " / " + mag.get("pageCount").getAsInt() }));
		} else if (path.equals("/mag/download") && mag != null) {
			if ("1".equals(q.get("tw"))) {
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
					.append(mag.get("title").getAsString()).append("</title></head><body>");
				for (JsonElement a : mag.getAsJsonArray("articles")) {
					html.append(a.getAsJsonObject().get("content").getAsString());
				}
				LibraryServer.send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
			} else {
				String[] pages = new String[mag.get("pageCount").getAsInt()];
				for (int n = 0; n < pages.length; n++) pages[n] = id + "  page " + (n + 1) + " / " + pages.length;
				LibraryServer.send(ex, 200, "application/pdf", pdf(pages));
			}
		} else if (path.equals("/mag/cover") && mag != null) {
			LibraryServer.send(ex, 200, "image/png", Media.cover(id));
		} else if (path.equals("/mag/articles")) {
			JsonArray data = new JsonArray();
			for (JsonElement m : MAGAZINES) {
				if (id.isEmpty() || id.equals(m.getAsJsonObject().get("id").getAsString())) {
					for (JsonElement a : m.getAsJsonObject().getAsJsonArray("articles")) {
						JsonObject item = a.getAsJsonObject().deepCopy();
						item.remove("content");
						data.add(item);
					}
				}
			}
			JsonObject r = new JsonObject();
			r.add("data", data);
			LibraryServer.json(ex, r);
		} else if (path.equals("/mag/article")) {
			JsonObject r = new JsonObject();
			for (JsonElement m : MAGAZINES) {
				for (JsonElement a : m.getAsJsonObject().getAsJsonArray("articles")) {
					if (id.equals(a.getAsJsonObject().get("articleId").getAsString())) r.add("data", a);
				}
			}
			LibraryServer.json(ex, r);
		} else {
			LibraryServer.notFound(ex);
		}
	}

	/** type recommend / rank / category (id = category) / series (id = series, or series@offset) / search (id = keyword) */
	static JsonObject list(String type, String id) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		String key = id.split("@")[0];
		for (JsonElement e : MAGAZINES) {
			JsonObject m = e.getAsJsonObject();
			boolean hit = type.equals("recommend") ? m.get("recommend").getAsInt() == 1
				: type.equals("rank") ? m.get("rank").getAsInt() > 0
				: type.equals("category") ? key.equals(m.get("categoryId").getAsString())
				: type.equals("series") ? key.equals(m.get("seriesId").getAsString())
				: type.equals("search") && (m.get("title").getAsString().toLowerCase().contains(key.toLowerCase())
					|| m.get("description").getAsString().toLowerCase().contains(key.toLowerCase()));
			if (hit) found.add(m);
		}
		if (type.equals("rank")) found.sort((a, b) -> a.get("rank").getAsInt() - b.get("rank").getAsInt());
		if (type.equals("series")) found.sort((a, b) -> b.get("pubDate").getAsString().compareTo(a.get("pubDate").getAsString()));
		int from = 0, to = found.size();
		if (type.equals("series")) {
			from = id.contains("@") ? Integer.parseInt(id.split("@")[1]) : 0;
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

	static JsonObject find(String id) {
		for (JsonElement e : MAGAZINES) {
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
}
