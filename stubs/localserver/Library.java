/*
 * Stand-in for the library's servers (its integrated library system, e-book store, credit service and
 * update service): the state they keep and the calls the app makes, each answered with JSON shaped as
 * the app's bean parsers read it. State is loaded from library-data.json and kept in memory.
 */
package localserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The rpc, soap, credit and apk entry points are synchronized on the one instance because they all
 * read or change the same in-memory lists and maps. Nothing is written back to library-data.json,
 * so registrations, renewals, shelf edits, sign-ins and logs are lost when the server stops.
 */
class Library {

	static class ReaderAccount { String username, password, cardNo, name, idno, funName, funInfo; }
	static class Holding { String barcode, location, locationId, collection, state; }
	static class Book {
		String id, title, author, publisher, place, date, callno, category, content, isbn, issn, itype; List<Holding> holdings;
		/** the ISBN, or the ISSN of a journal */
		String code() { return isbn.isEmpty() ? issn : isbn; }
	}
	static class Loan { String username, barcode; int borrowDaysAgo, renewals; boolean renewable; transient LocalDate borrowed, due; }
	static class History { String username, bookId, borrowLocation, returnLocation; int borrowDaysAgo, returnDaysAgo; }
	static class Event { String Name, SeriesName, Intro, hour, OrderCode, SMSNumber, Location, Speaker, SpeakerInfo; boolean isOrderNeeded; int inDays, orderFromDaysAgo, orderToInDays; }
	static class EBook { String id, base, cover, title, author, publisher, place, date, classa, classc, isbn; boolean hot; int pageCount, chapters, bigKB; transient byte[] zip; }
	static class Gede { String bookNum, title, author, publish, pubTime, summary; }
	static class Credit { String username, type; int num, daysAgo; transient LocalDate day; }
	static class Version { String platform, versionDisplay, updateContent; int versionCode, lastUpdateDaysAgo; }
	static class Data {
		String siteKey, pageKeySecret, epubKey, orgid;
		int loanDays, renewDays, maxRenewals, signCredit;
		Version version;
		List<ReaderAccount> readers; List<Book> books; List<Loan> loans; List<History> history; List<Event> events;
		List<JsonObject> libraries; List<String> categories; List<EBook> ebooks, epubs; Map<String, List<String>> shelves;
		List<Credit> credits; List<Gede> gede;
	}

	/** A call that the server refuses; sent back as a JSON-RPC error. */
	static class RpcError extends Exception {
		final int code;
		RpcError(int code, String message) { super(message); this.code = code; }
	}

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter SLASH_DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

	final Data data;
	final String base;
	/**
	 * The day is fixed when the server starts. Due dates, overdue status, history dates, event
	 * times and sign-in days all count from it, so they do not roll over at midnight while the
	 * server runs.
	 */
	final LocalDate today = LocalDate.now();
	/**
	 * Login tokens exist only in this map. They map a random token to a username, never expire,
	 * and are all lost on restart.
	 */
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, String> lastShaken = new HashMap<String, String>();
	final List<String> logs = new ArrayList<String>();
	final Random random = new Random();
	int nextCard;

	Library(String base) throws Exception {
		this.base = base;
		try (Reader in = resource("library-data.json")) {
			data = new Gson().fromJson(in, Data.class);
		}
		// Fixture rows give ages in days rather than dates, and they are turned into dates
		// relative to startup. For example, with loanDays 30 and renewDays 15, a loan borrowed 40
		// days ago with one renewal gets borrowed = today - 40 and due = borrowed + 45, which is 5
		// days from now.
		for (Loan l : data.loans) {
			l.borrowed = today.minusDays(l.borrowDaysAgo);
			l.due = l.borrowed.plusDays(data.loanDays + (long) l.renewals * data.renewDays);
		}
		for (Credit c : data.credits) c.day = today.minusDays(c.daysAgo);
		// The epub books are built and encrypted in memory at each start and then joined to the
		// ebooks list. Their non-null zip is what GetBookDetails, GetBookKey and the epubALL|
		// search use to tell them from page-image books.
		for (EBook e : data.epubs) {
			e.zip = Media.encryptChunks(Media.epub(e.base, e.title, e.author, e.chapters, e.bigKB), data.epubKey);
			// The id is the base plus the zip size in whole kilobytes, rounded up. For example, a
			// 2049-byte zip gives (2049 + 1023) / 1024 = 3, so the id is base_3.
			e.id = e.base + "_" + (e.zip.length + 1023) / 1024;
			data.ebooks.add(e);
		}
		// New card numbers follow on from the fixture readers. For example, 3 readers make the
		// first registration get 31010004, and each later one adds 1.
		nextCard = 31010001 + data.readers.size();
	}

	static Reader resource(String name) {
		return new InputStreamReader(Library.class.getResourceAsStream(name), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- look-ups

	static <T> T find(List<T> rows, Predicate<T> test) {
		for (T t : rows) if (test.test(t)) return t;
		return null;
	}

	ReaderAccount reader(String nameOrCard) {
		return find(data.readers, r -> r.username.equalsIgnoreCase(nameOrCard) || r.cardNo.equals(nameOrCard));
	}

	ReaderAccount byToken(String token) {
		return reader(tokens.get(token));
	}

	ReaderAccount auth(JsonObject p) throws RpcError {
		ReaderAccount r = byToken(str(p, "authcode"));
		if (r == null) throw new RpcError(-32001, "authcode invalid");
		return r;
	}

	Book book(String id) {
		return find(data.books, b -> b.id.equals(id));
	}

	static Holding holding(Book b, String barcode) {
		return find(b.holdings, h -> h.barcode.equals(barcode));
	}

	Book bookOfBarcode(String barcode) {
		return find(data.books, b -> holding(b, barcode) != null);
	}

	Loan loanOf(String barcode) {
		return find(data.loans, l -> l.barcode.equals(barcode));
	}

	EBook ebook(String id) {
		return find(data.ebooks, e -> e.id.equals(id));
	}

	EBook ebookByIsbn(String isbn) {
		return find(data.ebooks, e -> e.isbn.equals(isbn));
	}

	Gede gede(String bookNum) {
		return find(data.gede, g -> g.bookNum.equals(bookNum));
	}

	static String str(JsonObject p, String key) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static int num(JsonObject p, String key) {
		return Integer.parseInt(str(p, key));
	}

	static boolean contains(String field, String keyword) {
		return field.toLowerCase().contains(keyword.toLowerCase());
	}

	/** The rows of one page: size rows from row from on. */
	static <T> List<T> slice(List<T> rows, int from, int size) {
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}

	static JsonObject wrap(String name, JsonObject body) {
		JsonObject o = new JsonObject();
		o.add(name, body);
		return o;
	}

	/** The XML-converted shape the parsers expect: one object when total is 1, else an array. */
	static JsonElement itemOrArray(int total, JsonArray page) {
		return total == 1 && page.size() == 1 ? page.get(0) : page;
	}

	static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- JSON-RPC (/ShlibWeb/jsonrpc)

	synchronized JsonObject rpc(String method, JsonObject p) throws RpcError {
		switch (method) {
		case "Reader_AuthByUserName": return login(p);
		case "cardinfo": return cardInfo(p);
		case "bookinfoB": return loans(p);
		case "BookRenew": return renew(p);
		case "bookhistory": return history(p);
		case "ipacMobile": return search(p);
		case "BookCollectionDetailID": return holdings(p);
		case "UserRegV2": return register(p);
		case "EBookSearch": return ebookSearch(p);
		case "EbookClass": return ebookClasses();
		case "getmybooks": return shelf(p);
		case "addmybooks": return addToShelf(p);
		case "removemybooks": return removeFromShelf(p);
		case "GetEvents": return events();
		case "LibraryIDquery": return libraries(p);
		case "ULogin": return uLogin(p);
		case "UShake": return uShake(p);
		case "CheckUpdate": return version();
		default: throw new RpcError(-32601, "Method not found: " + method);
		}
	}

	JsonObject login(JsonObject p) {
		ReaderAccount r = reader(str(p, "username"));
		String token = "0";
		if (r != null && r.password.equals(str(p, "password"))) {
			token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, r.username);
		}
		JsonObject o = new JsonObject();
		o.addProperty("AuthResult", token);
		return wrap("Reader_AuthByUserNameResponse", o);
	}

	JsonObject cardInfo(JsonObject p) throws RpcError {
		ReaderAccount r = auth(p);
		JsonObject item = new JsonObject();
		item.addProperty("funName", r.funName);
		item.addProperty("funInfo", r.funInfo);
		JsonObject o = new JsonObject();
		o.addProperty("Name", r.name);
		o.add("carditem", item);
		return wrap("CardInfoResponse", o);
	}

	boolean canRenew(Loan l) {
		return l.renewable && l.renewals < data.maxRenewals && !l.due.isBefore(today);
	}

	JsonObject loans(JsonObject p) throws RpcError {
		ReaderAccount r = auth(p);
		JsonArray items = new JsonArray();
		for (Loan l : data.loans) {
			if (!l.username.equals(r.username)) continue;
			Book b = bookOfBarcode(l.barcode);
			JsonObject i = new JsonObject();
			if (!b.isbn.isEmpty()) i.addProperty("BookID", b.id); // a journal comes without its id
			i.addProperty("BookCanRenew", canRenew(l) ? "true" : "false");
			i.addProperty("BookName", b.title);
			i.addProperty("BookLocation", holding(b, l.barcode).location);
			i.addProperty("BookType", b.itype);
			i.addProperty("BookBarCode", l.barcode);
			i.addProperty("BookISBN", b.code());
			i.addProperty("BookNowStatus", l.due.isBefore(today) ? "超期" : "借出");
			i.addProperty("BookBorrowTime", DAY.format(l.borrowed));
			i.addProperty("BookDueTime", DAY.format(l.due));
			items.add(i);
		}
		JsonObject o = new JsonObject();
		o.addProperty("UserName", r.name);
		o.addProperty("UserInfo", r.cardNo + " 已借" + items.size() + "册");
		o.add("BookItem", items);
		return wrap("BookInfoResponse", o);
	}

	JsonObject renew(JsonObject p) throws RpcError {
		ReaderAccount r = auth(p);
		String barcode = str(p, "barcode");
		int renewed = 0;
		String info;
		if ("0".equals(barcode)) {
			for (Loan l : data.loans)
				if (l.username.equals(r.username) && canRenew(l)) { renewOne(l); renewed++; }
			info = renewed > 0 ? "续借成功" + renewed + "册" : "没有可续借的图书";
		} else {
			Loan l = loanOf(barcode);
			if (l == null || !l.username.equals(r.username)) info = "未借阅该书";
			else if (!canRenew(l)) info = "该书不可续借";
			else { renewOne(l); renewed = 1; info = "续借成功，应还日期" + DAY.format(l.due); }
		}
		JsonObject o = new JsonObject();
		o.addProperty("CardNo", renewed > 0 ? r.cardNo : "0");
		o.addProperty("Info", info);
		return wrap("BookRenewResponse", o);
	}

	void renewOne(Loan l) {
		l.due = l.due.plusDays(data.renewDays);
		l.renewals++;
	}

	JsonObject history(JsonObject p) throws RpcError {
		ReaderAccount r = auth(p);
		int page = num(p, "page"), size = num(p, "pagesize");
		List<History> rows = new ArrayList<History>();
		for (History h : data.history) if (h.username.equals(r.username)) rows.add(h);
		rows.sort(Comparator.comparingInt(h -> h.borrowDaysAgo));
		JsonArray items = new JsonArray();
		for (History h : slice(rows, page * size, size)) {
			Book b = book(h.bookId);
			JsonObject o = new JsonObject();
			o.addProperty("BookID", b.id);
			o.addProperty("BookName", b.title);
			o.addProperty("ISBN", b.code());
			o.addProperty("IPAC_url", "");
			o.addProperty("BorrowLocation", h.borrowLocation);
			o.addProperty("BorrowDate", DAY.format(today.minusDays(h.borrowDaysAgo)));
			o.addProperty("ReturnLocation", h.returnLocation);
			o.addProperty("ReturnDate", DAY.format(today.minusDays(h.returnDaysAgo)));
			items.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("CardNo", r.cardNo);
		o.addProperty("StartTime", rows.isEmpty() ? "" : DAY.format(today.minusDays(rows.get(rows.size() - 1).borrowDaysAgo)));
		o.addProperty("EndTime", DAY.format(today));
		o.addProperty("StartIndex", page * size);
		o.addProperty("PageSize", size);
		o.addProperty("Total", rows.size());
		o.addProperty("Info", "");
		o.add("bookinfos", items);
		return wrap("BookHistoryResponse", o);
	}

	boolean matches(Book b, String type, String kw) {
		switch (type) {
		case "id": return b.id.equals(kw);
		case "author": return contains(b.author, kw);
		case "ISBN": return contains(b.isbn.replace("-", ""), kw.replace("-", ""));
		case "ISSN": return contains(b.issn.replace("-", ""), kw.replace("-", ""));
		case "subject": return contains(b.category, kw) || contains(b.callno, kw);
		default: return contains(b.title, kw);
		}
	}

	JsonObject search(JsonObject p) {
		String type = str(p, "type"), kw = str(p, "keyword");
		int page = num(p, "page"), size = num(p, "pagesize");
		List<Book> hits = new ArrayList<Book>();
		for (Book b : data.books) if (matches(b, type, kw)) hits.add(b);
		JsonArray items = new JsonArray();
		for (Book b : slice(hits, page * size, size)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", b.id);
			o.addProperty("title", b.title);
			o.addProperty("callno", b.callno);
			o.addProperty("category", b.category);
			if (b.content.isEmpty()) o.add("content", new JsonObject());
			else o.addProperty("content", b.content);
			o.addProperty("isbn", b.code());
			o.addProperty("publisher", b.publisher);
			o.addProperty("author", b.author);
			o.addProperty("place", b.place);
			o.addProperty("date", b.date);
			if (!b.isbn.isEmpty()) o.addProperty("cover", base + "/Image/servlet/ImageServlet?bib=" + b.id); // journals come without
			items.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("pagesize", size);
		o.addProperty("total", hits.size());
		o.addProperty("currentrow", page * size);
		o.addProperty("keyword", kw);
		o.add("bookitem", itemOrArray(items.size(), items)); // a page of one hit comes as an object
		return wrap("ipacMobileResponse", o);
	}

	JsonObject holdings(JsonObject p) {
		Book b = book(str(p, "bookid"));
		JsonArray items = new JsonArray();
		for (Holding h : b.holdings) {
			Loan l = loanOf(h.barcode);
			JsonObject o = new JsonObject();
			o.addProperty("BookLocation", h.location);
			o.addProperty("BookLocationID", h.locationId);
			o.addProperty("BookCollection", h.collection);
			o.addProperty("BookCallReconst", b.callno);
			o.addProperty("BookItemStatus", l != null ? "借出" : h.state);
			if (l != null) o.addProperty("BookDueDate", DAY.format(l.due));
			else o.add("BookDueDate", new JsonObject());
			o.addProperty("BookItype", b.itype);
			o.addProperty("BookIbarcode", h.barcode);
			items.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("ISBN", b.isbn);
		o.addProperty("TotalResult", items.size());
		o.add("CollectionDetailItem", items);
		return wrap("BookCollectionDetailIDResponse", o);
	}

	JsonObject register(JsonObject p) {
		String idno = str(p, "idno"), username = str(p, "username");
		String msg = null;
		if (reader(username) != null) msg = "用户名已存在";
		else if (find(data.readers, r -> r.idno.equalsIgnoreCase(idno)) != null) msg = "该证件号已注册";
		if (msg == null) {
			ReaderAccount r = new ReaderAccount();
			r.username = username;
			// A newly registered account's password is set to its ID number, and the ID number is
			// also what the duplicate check compares.
			r.password = idno;
			r.idno = idno;
			r.name = str(p, "name");
			r.cardNo = String.valueOf(nextCard++);
			r.funName = "中文外借";
			r.funInfo = "可借5册";
			data.readers.add(r);
		}
		JsonObject o = new JsonObject();
		o.addProperty("flag", msg == null);
		o.addProperty("msg", msg == null ? "注册成功" : msg);
		return wrap("UserRegV2Response", o);
	}

	JsonObject ebookItem(EBook e) {
		JsonObject o = new JsonObject();
		o.addProperty("id", e.id);
		o.addProperty("title", e.title);
		o.addProperty("author", e.author);
		o.addProperty("resid", e.id);
		o.addProperty("isbn", e.isbn);
		o.addProperty("publisher", e.publisher);
		o.addProperty("place", e.place);
		o.addProperty("classa", e.classa);
		o.addProperty("classc", e.classc);
		o.addProperty("date", e.date);
		o.addProperty("cover", e.cover != null ? e.cover : base + "/covers/" + e.id + ".png");
		return o;
	}

	boolean ebookMatches(EBook e, String type, String kw) {
		boolean kwHit = kw.isEmpty() || contains(e.title, kw) || contains(e.author, kw) || contains(e.publisher, kw);
		if ("resid".equals(type) || "epub#".equals(type)) return e.id.equals(kw);
		if ("epub|".equals(type)) return kwHit;
		if ("epubALL|".equals(type)) return e.zip != null && kwHit;
		String cls = e.classa.substring(e.classa.indexOf(':') + 1);
		return kwHit && (type.equals(cls) || (e.hot && "热门图书".equals(type)));
	}

	JsonObject ebookSearch(JsonObject p) {
		String type = str(p, "type"), kw = str(p, "keyword");
		int page = num(p, "page"), size = num(p, "pagesize");
		List<EBook> hits = new ArrayList<EBook>();
		for (EBook e : data.ebooks) if (ebookMatches(e, type, kw)) hits.add(e);
		JsonArray items = new JsonArray();
		for (EBook e : slice(hits, page * size, size)) items.add(ebookItem(e));
		JsonObject o = new JsonObject();
		o.addProperty("pagesize", size);
		o.addProperty("total", hits.size());
		o.addProperty("startrow", page * size);
		o.addProperty("keyword", kw);
		o.addProperty("type", type);
		if ("resid".equals(type)) {
			if (items.size() > 0) o.add("searchitem", items.get(0));
		} else {
			o.add("searchitem", itemOrArray(items.size(), items)); // a page of one hit comes as an object
		}
		return wrap("EBookSearchResponse", o);
	}

	JsonObject ebookClasses() {
		JsonArray a = new JsonArray();
		for (String c : data.categories) {
			JsonObject o = new JsonObject();
			o.addProperty("classname", c);
			a.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("classtype", a);
		return wrap("EbookClassResponse", o);
	}

	List<String> shelfOf(ReaderAccount r) {
		return data.shelves.computeIfAbsent(r.username, k -> new ArrayList<String>());
	}

	JsonObject shelf(JsonObject p) {
		List<String> ids = shelfOf(reader(str(p, "username")));
		int start = num(p, "startrow"), size = num(p, "pagesize");
		JsonArray items = new JsonArray();
		for (String id : slice(ids, start, size)) items.add(ebookItem(ebook(id)));
		JsonObject o = new JsonObject();
		o.addProperty("pagesize", size);
		o.addProperty("total", ids.size());
		o.addProperty("startrow", start);
		o.add("bookItem", itemOrArray(ids.size(), items));
		return wrap("GetMyBooksResponse", o);
	}

	static JsonObject shelfReply(String name, int code, String result) {
		JsonObject o = new JsonObject();
		o.addProperty("resultcode", code);
		o.addProperty("result", result);
		return wrap(name, o);
	}

	JsonObject addToShelf(JsonObject p) {
		ReaderAccount r = reader(str(p, "username"));
		EBook e = ebook(str(p, "resid"));
		if (r == null) return shelfReply("AddMyBooksResponse", 1, "用户不存在");
		if (e == null) return shelfReply("AddMyBooksResponse", 2, "图书不存在");
		if (shelfOf(r).contains(e.id)) return shelfReply("AddMyBooksResponse", 3, "该书已在书架中");
		shelfOf(r).add(e.id);
		return shelfReply("AddMyBooksResponse", 0, "添加成功");
	}

	JsonObject removeFromShelf(JsonObject p) {
		ReaderAccount r = reader(str(p, "username"));
		if (r == null) return shelfReply("RemoveMyBooksResponse", 1, "用户不存在");
		if (!shelfOf(r).remove(str(p, "resid"))) return shelfReply("RemoveMyBooksResponse", 2, "书架中没有该书");
		return shelfReply("RemoveMyBooksResponse", 0, "删除成功");
	}

	JsonObject events() {
		JsonArray a = new JsonArray();
		for (Event e : data.events) {
			JsonObject o = new JsonObject();
			o.addProperty("Name", e.Name);
			o.addProperty("isOrderNeeded", e.isOrderNeeded);
			o.addProperty("SeriesName", e.SeriesName);
			o.addProperty("Intro", e.Intro);
			o.addProperty("Time", DAY.format(today.plusDays(e.inDays)) + " " + e.hour);
			o.addProperty("StartOrderDate", e.isOrderNeeded ? DAY.format(today.minusDays(e.orderFromDaysAgo)) : "");
			o.addProperty("EndOrderDate", e.isOrderNeeded ? DAY.format(today.plusDays(e.orderToInDays)) : "");
			o.addProperty("OrderCode", e.OrderCode);
			o.addProperty("SMSNumber", e.SMSNumber);
			o.addProperty("Location", e.Location);
			o.addProperty("Speaker", e.Speaker);
			o.addProperty("SpeakerInfo", e.SpeakerInfo);
			a.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", a.size());
		o.addProperty("orgid", data.orgid);
		o.add("eventitem", itemOrArray(a.size(), a));
		return wrap("GetEventsResponse", o);
	}

	JsonObject libraries(JsonObject p) {
		String id = str(p, "libid");
		JsonArray a = new JsonArray();
		for (JsonObject l : data.libraries)
			if (id.isEmpty() || id.equals(l.get("LibID").getAsString())) a.add(l);
		JsonObject o = new JsonObject();
		o.addProperty("Total", String.valueOf(a.size()));
		o.add("LibItem", a);
		return wrap("LibraryIDqueryResponse", o);
	}

	JsonObject uLogin(JsonObject p) {
		String device = str(p, "deviceid");
		ReaderAccount r = reader(str(p, "username"));
		int code;
		String info;
		if (device == null || device.trim().isEmpty()) { code = 2; info = "设备号无效"; }
		else if (r == null || !r.password.equals(str(p, "password"))) { code = 1; info = "用户名或密码错误"; }
		else { code = 0; info = "登录成功"; }
		JsonObject o = new JsonObject();
		o.addProperty("statuscode", code);
		o.addProperty("info", info);
		return wrap("ULoginResponse", o);
	}

	JsonObject uShake(JsonObject p) {
		String user = str(p, "username");
		ReaderAccount r = reader(user);
		List<EBook> pool = new ArrayList<EBook>();
		for (EBook e : data.ebooks)
			if (!e.id.equals(lastShaken.get(user)) && (r == null || !shelfOf(r).contains(e.id))) pool.add(e);
		JsonObject o = new JsonObject();
		if (pool.isEmpty()) {
			o.addProperty("statuscode", 1);
			o.addProperty("info", "没有摇到图书");
		} else {
			EBook e = pool.get(random.nextInt(pool.size()));
			lastShaken.put(user, e.id);
			o.addProperty("statuscode", 0);
			o.addProperty("bookid", e.id);
			o.addProperty("info", e.title);
		}
		return wrap("UShakeResponse", o);
	}

	String apkName() {
		return "SHLReader_" + data.version.versionDisplay + ".apk";
	}

	JsonObject version() {
		JsonObject o = new JsonObject();
		o.addProperty("platform", data.version.platform);
		o.addProperty("versionCode", data.version.versionCode);
		o.addProperty("versionDisplay", data.version.versionDisplay);
		o.addProperty("lastUpdateTime", DAY.format(today.minusDays(data.version.lastUpdateDaysAgo)));
		o.addProperty("updateContent", data.version.updateContent);
		o.addProperty("downloadUrl", base + "/app_msg/download/" + apkName());
		return wrap("checkUpdateResponse", o);
	}

	/** The update package, or null for another name. */
	synchronized byte[] apk(String name) throws Exception {
		return name.equals(apkName()) ? Media.apk(name, data.version.versionCode) : null;
	}

	// ---------------------------------------------------------------- SOAP (MWebService, StLogService)

	/** The text of the {@code <Method>Result} element. */
	synchronized String soap(String method, Map<String, String> f) {
		switch (method) {
		case "GetBookDetails": {
			EBook e = ebook(f.get("ID"));
			if (e == null || e.zip != null) return "{}";
			JsonObject o = new JsonObject();
			o.addProperty("PageCount", e.pageCount);
			o.addProperty("NO", 0);
			o.addProperty("ISBN", e.isbn);
			return o.toString();
		}
		case "GetBookKey": {
			EBook e = ebookByIsbn(f.get("ISBN"));
			boolean user = !"2".equals(f.get("TypeID")) || reader(f.get("UserName")) != null;
			if (!data.siteKey.equals(f.get("SiteKey")) || e == null || e.zip != null || !user) return "";
			return pageKey(e.isbn);
		}
		case "AddDownLoadLog":
		case "AddReadLog": {
			ReaderAccount r = reader(f.get("UserName"));
			// Read and download logs are only appended to the in-memory list. The call answers 1
			// only when the MD5 hex of the stored plain-text password matches the sent value,
			// ignoring case; an unknown user gives 0.
			boolean ok = r != null && md5(r.password).equalsIgnoreCase(f.get("Password"));
			logs.add(method + " " + f.get("UserName") + " " + f.get("ISBN") + " page=" + f.get("PageNumber") + " valid=" + ok);
			return ok ? "1" : "0";
		}
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/** The reading key for a page-image book: bound to its ISBN, so the page server can check it. */
	String pageKey(String isbn) {
		// The key is recomputed on every call from the secret and the ISBN, so the same book
		// always gets the same key and nothing is stored per reader.
		return md5(data.pageKeySecret + ":" + isbn);
	}

	// ---------------------------------------------------------------- credits (/jsonp/CreditApi/*.aspx)

	List<Credit> creditsOf(ReaderAccount r) {
		List<Credit> l = new ArrayList<Credit>();
		for (Credit c : data.credits) if (c.username.equals(r.username)) l.add(c);
		l.sort(Comparator.comparing((Credit c) -> c.day).reversed());
		return l;
	}

	boolean signedOn(ReaderAccount r, LocalDate day) {
		for (Credit c : creditsOf(r)) if ("eliblogin".equals(c.type) && c.day.equals(day)) return true;
		return false;
	}

	String dateDiff(ReaderAccount r) {
		for (Credit c : creditsOf(r))
			if ("eliblogin".equals(c.type)) return String.valueOf(ChronoUnit.DAYS.between(c.day, today));
		return "-1";
	}

	/** Consecutive sign-in days up to today (or up to yesterday when not yet signed in today). */
	int loginDays(ReaderAccount r) {
		LocalDate day = signedOn(r, today) ? today : today.minusDays(1);
		int n = 0;
		while (signedOn(r, day)) { n++; day = day.minusDays(1); }
		return n;
	}

	synchronized JsonObject credit(String call, Map<String, String> q) {
		ReaderAccount r = byToken(q.get("GUID"));
		JsonObject o = new JsonObject();
		if (r == null) {
			o.addProperty("flag", "2");
			return o;
		}
		switch (call) {
		case "checksignCredit":
			o.addProperty("flag", "true");
			o.addProperty("datediff", dateDiff(r));
			return o;
		case "signCredit": {
			boolean first = !signedOn(r, today);
			if (first) {
				Credit c = new Credit();
				c.username = r.username;
				c.type = "eliblogin";
				c.num = data.signCredit;
				c.day = today;
				data.credits.add(c);
			}
			int days = 0;
			for (Credit c : creditsOf(r)) if ("eliblogin".equals(c.type)) days++;
			o.addProperty("flag", first ? "true" : "3");
			o.addProperty("loginnums", first ? String.valueOf(days) : "-2");
			o.addProperty("credit_num", first ? String.valueOf(data.signCredit) : "0");
			o.addProperty("credit_type", "eliblogin");
			o.addProperty("logindays", String.valueOf(loginDays(r)));
			return o;
		}
		case "CreditReport": {
			List<Credit> all = creditsOf(r);
			int size = Integer.parseInt(q.get("pagesize")), from = Integer.parseInt(q.get("pageno")) * size;
			int total = 0;
			for (Credit c : all) total += c.num;
			JsonArray rows = new JsonArray();
			for (Credit c : slice(all, from, size)) {
				JsonObject row = new JsonObject();
				row.addProperty("ROWID", String.valueOf(all.indexOf(c) + 1));
				row.addProperty("id", String.valueOf(data.credits.indexOf(c) + 1));
				row.addProperty("borrower", r.cardNo);
				row.addProperty("credit_num", String.valueOf(c.num));
				row.addProperty("credit_type", c.type);
				row.addProperty("time", SLASH_DAY.format(c.day));
				rows.add(row);
			}
			o.addProperty("flag", "true");
			o.addProperty("totalcredit", String.valueOf(total));
			o.addProperty("logindays", String.valueOf(loginDays(r)));
			o.addProperty("datediff", dateDiff(r));
			o.addProperty("totalnum", String.valueOf(all.size()));
			o.add("data", rows);
			return o;
		}
		default:
			throw new IllegalArgumentException("Unknown call " + call);
		}
	}

	// ---------------------------------------------------------------- GEDE QR book link

	/** The book behind a GEDE link (its key, DES-encrypted by the app, is not read). */
	JsonObject gedeInfo(String bookNum) {
		Gede g = gede(bookNum);
		JsonObject o = new JsonObject();
		if (g == null) {
			o.addProperty("result", 0);
			return o;
		}
		JsonObject m = new JsonObject();
		m.addProperty("author", g.author);
		m.addProperty("title", g.title);
		m.addProperty("cover", base + "/covers/" + g.bookNum + ".png");
		m.addProperty("pubTime", g.pubTime);
		m.addProperty("publish", g.publish);
		m.addProperty("bookNum", g.bookNum);
		m.addProperty("path", base + "/gede/" + g.bookNum + ".pdzx");
		m.addProperty("summary", g.summary);
		o.addProperty("result", 1);
		o.add("msg", m);
		return o;
	}
}
