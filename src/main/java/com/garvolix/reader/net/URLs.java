/*
 * Holds the service endpoints and the remote method names. local() lets a host named in the
 * garvolix.server system property stand in for the host of any URL. HttpHelper, JsonRpcUtils and
 * RequestGet pass every URL through local() before connecting.
 */
package com.garvolix.reader.net;

/*
 * 封装URL的类
 */
public class URLs {

	/** 图片网站地址*/
	public static final String IMAGE_COMMON = "http://page.bookstore.example/bookimages.aspx?siteid=22&no=0&width=700";
	
	public static final String HOST_IP = "203.0.113.12";
	
	// Host
	/** 图片服务器地址*/
	public static final String HOST_IMAGE_URL = "http://203.0.113.11:8080/Image/servlet/ImageServlet?bib=";
	
	public static final String WEB_SERVICE = "http://ws.bookstore.example/MWebService.asmx";
	public static final String WEB_SERVICE_LOG = "sh.bookstore.example/StLogService.asmx";
	
	/** 
	 * 图书馆集成系统地址。
	 * */
	public static final String URL_MH_SERVER = "http://203.0.113.10/ShlibWeb/jsonrpc";
	/** 
	 * 获取书刊封面的服务器地址*/
	public static final String URL_GETBOOKIMAGE = "http://203.0.113.13:8080/soap/IMWebService";
	
	
	//HTTP SOAP header
	public static final String SOAP_USER_HEADER = "";
	
	//Method&HttpHeader
	public static final String METHOD_EBOOK_SEARCH = "EBookSearch";
	public static final String METHOD_EBOOK_CLASS = "EbookClass";
	public static final String METHOD_GET_DATAVERSION = "Get_DataVersion";
	public static final String METHOD_ULOGIN = "ULogin";
	public static final String METHOD_BORROWED_HISTORY = "bookhistory";
	public static final String METHOD_BORROWED_BOOKS = "bookinfoB";
	public static final String METHOD_BOOKRATES = "GetBookRates";
	public static final String METHOD_BOOKCOVER = "GetBookCover";
	public static final String METHOD_BOOK_SEARCH = "ipacMobile";
	/**
	 * This has the same value as METHOD_BOOK_SEARCH, so both constants name the same remote
	 * method.
	 */
	public static final String METHOD_BOOKINFO = "ipacMobile";
	public static final String METHOD_BOOKCOLLECTIONDETAIL = "BookCollectionDetailID";
	public static final String METHOD_READER_VERIFY = "Reader_AuthByUserName";
	public static final String METHOD_GET_EVENTS = "GetEvents";
	public static final String METHOD_BOOKRENEW = "BookRenew";
	public static final String METHOD_READER_CARDINFO = "cardinfo";
	public static final String METHOD_APPUPDATE = "CheckUpdate";
	public static final String METHOD_LIBRARYIDQUERY = "LibraryIDquery";
	public static final String METHOD_GET_LIBRARYHOUR = "GetLibraryHour";
	public static final String METHOD_USER_REG = "UserReg";
	public static final String METHOD_USER_REG_NEW = "UserRegV2";
	public static final String METHOD_USHAKE = "UShake";
	public static final String METHOD_ADD_MYBOOKS = "addmybooks";
	public static final String METHOD_GET_MYBOOKS = "getmybooks";
	public static final String METHOD_REMOVE_MYBOOKS = "removemybooks";

	public static final String METHOD_GET_ANSWER = "GetAnswer";
	public static final String METHOD_RAISE_QUESTION = "RaiseQuestion";
		
   /**
    * 检测升级
    */
	public static final String APP_UPGRADE_CHECKED = "http://www.test.com/app_msg/version";

	/** 本地服务器地址，如 "http://127.0.0.1:8765"；为null时使用上面的地址 */
	public static String SERVER = System.getProperty("garvolix.server");

	/** 把url的主机换成SERVER（未设置时原样返回） */
	public static String local(String url) {
		// With SERVER unset, every URL passes through unchanged. A null url is also returned as
		// is.
		if (SERVER == null || url == null) return url;
		// Drops the scheme. A URL without "://" counts as starting at its host, as WEB_SERVICE_LOG
		// does.
		String u = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
		int s = u.indexOf('/');
		return SERVER + (s < 0 ? "/" : u.substring(s));
	}
	
}
