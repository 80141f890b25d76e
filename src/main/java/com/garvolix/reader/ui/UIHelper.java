/*
 * Runs each server call on a new background thread and reports the result to the caller's Handler.
 * It also holds small shared helpers for preferences, storage, the image cache and intents. Each
 * operate method builds its parameters, sends them through rpc to JsonRpcUtils, parses the reply
 * with the matching Result class and returns it to request. request wraps the result in a Message
 * tagged with the request type. Replies are posted with sendMessage, so the Handler's own looper
 * decides which thread handles them.
 */
package com.garvolix.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.bean.BookCollectionDetailResult;
import com.garvolix.reader.bean.BookHistoryResult;
import com.garvolix.reader.bean.BookRenewResult;
import com.garvolix.reader.bean.BorrowedBookInfoResult;
import com.garvolix.reader.bean.CardInfoResult;
import com.garvolix.reader.bean.CategoryResult;
import com.garvolix.reader.bean.DouBanBookInfoResult;
import com.garvolix.reader.bean.EBookInfoResult;
import com.garvolix.reader.bean.EventInfoResult;
import com.garvolix.reader.bean.FavoritesResult;
import com.garvolix.reader.bean.LibraryResult;
import com.garvolix.reader.bean.LoginResult;
import com.garvolix.reader.bean.ResponseResult;
import com.garvolix.reader.bean.SearchResult;
import com.garvolix.reader.bean.ULoginResult;
import com.garvolix.reader.bean.UShakeResult;
import com.garvolix.reader.bean.UserRegInfo;
import com.garvolix.reader.bean.result.UpgradeBeanResult;
import com.garvolix.reader.net.JsonRpcUtils;
import com.garvolix.reader.net.URLs;
import com.garvolix.reader.util.BitmapManager;
import com.garvolix.reader.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 界面帮助类：网络请求（在子线程中执行，结果发给调用者的Handler）及常用工具方法。
 * 应答消息：arg1 = 请求类型(AppConstant)，what = 1 成功(obj为解析结果)，3 出错(obj为AppException)，
 * arg2 = 列表动作(有action参数时)。
 */
public class UIHelper {

	/**
	 * File name of the preferences shared by getSharedPreference and putSharedPreference. Changing
	 * it hides every value stored under the old name.
	 */
	private static final String PREFERENCE_NAME = "app_preference";

	/** 在子线程中执行的请求 */
	private interface Request {
		/**
		 * Runs on the worker thread and its return value becomes msg.obj. A null return is still
		 * delivered as success.
		 */
		Object run() throws AppException, IOException;
	}

	/**
	 * Each call starts a new, unpooled thread, and nothing cancels it, so a reply can reach a
	 * Handler after the screen that asked has closed.
	 */
	private static void request(final Handler handler, final int type,
			final int action, final Request request) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = type;
				// arg2 carries the caller's list action unchanged, or 0 when there is none, so the
				// receiver knows what to do with a list result.
				msg.arg2 = action;
				try {
					msg.obj = request.run();
					msg.what = AppConstant.HANDLER_TYPE_SUCCESS;
				} catch (AppException e) {
					msg.what = AppConstant.HANDLER_TYPE_ERROR;
					msg.obj = e;
				} catch (IOException e) {
					msg.what = AppConstant.HANDLER_TYPE_ERROR;
					msg.obj = AppException.io(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** JSON-RPC请求，参数按 名,值,名,值... 给出 */
	private static String rpc(String method, String... params)
			throws AppException {
		// Pairs up the varargs. For example, rpc(m, "a", "1", "b", "2") sends {a=1, b=2}. An odd
		// count throws ArrayIndexOutOfBoundsException on the last name. A repeated name keeps its
		// later value, and no params give an empty map.
		Map<String, String> paramsMap = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			paramsMap.put(params[i], params[i + 1]);
		}
		return JsonRpcUtils.getResJsonString(method, paramsMap);
	}

	/** 登录验证，成功时同时获取借书证信息 */
	public static void operateLoginVerify(AppContext appContext,
			final String username, final String password, final String type,
			Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_LOGIN_VERIFY, 0, new Request() {
			public Object run() throws AppException, IOException {
				// The first call checks the credentials, and its auth result then serves as the
				// authcode for the card-info call.
				LoginResult loginResult = LoginResult.parse(rpc(
						URLs.METHOD_READER_VERIFY, "username", username,
						"password", password, "type", type));
				// Only a non-empty auth result other than "0" counts as a login. Card info is then
				// fetched on the same thread, and if that call throws, the whole login reports an
				// error.
				if (loginResult != null
						&& !StringUtils.isEmpty(loginResult.getmAuthResult())
						&& !"0".equalsIgnoreCase(loginResult.getmAuthResult())) {
					loginResult.setCardInfoResult(CardInfoResult.parse(rpc(
							URLs.METHOD_READER_CARDINFO, "authcode",
							loginResult.getmAuthResult())));
				}
				return loginResult;
			}
		});
	}

	/** 当前借阅 */
	public static void operateBorrowedBookInfoFetch(AppContext appContext,
			final String authcode, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_DOUBAN_BORROWED_BOOKINFO_FETCH, 0,
				new Request() {
					public Object run() throws AppException, IOException {
						return BorrowedBookInfoResult.parse(rpc(
								URLs.METHOD_BORROWED_BOOKS, "authcode", authcode));
					}
				});
	}

	/** 续借，barcode为"0"时续借全部 */
	public static void operateBookRenewFetch(AppContext appContext,
			final String authcode, final String barcode, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_BOOKRENEW_INFO_FETCH, 0,
				new Request() {
					public Object run() throws AppException, IOException {
						return BookRenewResult.parse(rpc(URLs.METHOD_BOOKRENEW,
								"authcode", authcode, "barcode", barcode));
					}
				});
	}

	/** 借阅历史 */
	public static void operateBookHistoryInfoFetch(AppContext appContext,
			final String authcode, final int page, final int pageSize,
			int action, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_DOUBAN_BOOK_HISTORY_INFO_FETCH,
				action, new Request() {
					public Object run() throws AppException, IOException {
						// page and pageSize are sent as decimal strings, and action comes back in
						// arg2 to the list that asked.
						return BookHistoryResult.parse(rpc(
								URLs.METHOD_BORROWED_HISTORY, "authcode", authcode,
								"page", String.valueOf(page), "pagesize",
								String.valueOf(pageSize)));
					}
				});
	}

	/** 图书详情，应答为单本DouBanBookInfo */
	public static void operateDoubanBookInfoFetch(AppContext appContext,
			final String bookId, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_DOUBAN_BOOKINFO_FETCH, 0,
				new Request() {
					public Object run() throws AppException, IOException {
						// Searches by id with a page size of 1 and page 0, so at most the first
						// match comes back.
						DouBanBookInfoResult result = DouBanBookInfoResult
								.parse(rpc(URLs.METHOD_BOOKINFO, "type", "id",
										"keyword", bookId, "pagesize", "1",
										"page", "0"));
						// No result or an empty list is still reported as success with a null obj,
						// so receivers must check for null.
						if (result == null || result.getDouBanBookInfos().isEmpty()) {
							return null;
						}
						return result.getDouBanBookInfos().get(0);
					}
				});
	}

	/** 馆藏信息 */
	public static void operateBookCollectionStatusFetch(AppContext appContext,
			final String bookId, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_BOOKCOLLECTION_STATUS_INFO_FETCH,
				0, new Request() {
					public Object run() throws AppException, IOException {
						return BookCollectionDetailResult.parse(rpc(
								URLs.METHOD_BOOKCOLLECTIONDETAIL, "bookid", bookId));
					}
				});
	}

	/** 网上办证 */
	public static void operateUserReg(AppContext appContext, final String idno,
			final String username, final String name, final String mail,
			final String cellphone, final String version, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_USER_REG, 0, new Request() {
			public Object run() throws AppException, IOException {
				// Every registration field is sent as given; nothing here checks the id number,
				// mail or phone first.
				return UserRegInfo.parse(rpc(URLs.METHOD_USER_REG_NEW, "idno",
						idno, "username", username, "name", name, "mail", mail,
						"cellphone", cellphone, "version", version));
			}
		});
	}

	/** 书目检索 */
	public static void operateBookSearch(AppContext appContext,
			final String type, final String keyword, final int pageSize,
			final int page, int action, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_CATALOG_SEARCH, action,
				new Request() {
					public Object run() throws AppException, IOException {
						// Uses the same paging parameters as the e-book search. type picks the
						// search field, and keyword is sent unchanged.
						return SearchResult.parse(rpc(URLs.METHOD_BOOK_SEARCH,
								"type", type, "keyword", keyword, "pagesize",
								String.valueOf(pageSize), "page",
								String.valueOf(page)));
					}
				});
	}

	/** 大屏登录 */
	public static void operateULoginVerify(AppContext appContext,
			final String deviceid, final String username, final String password,
			Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_ULOGIN_VERIFY, 0, new Request() {
			public Object run() throws AppException, IOException {
				return ULoginResult.parse(rpc(URLs.METHOD_ULOGIN, "deviceid",
						deviceid, "username", username, "password", password));
			}
		});
	}

	/** 摇一摇 */
	public static void operateUShake(AppContext appContext,
			final String username, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_USHAKE, 0, new Request() {
			public Object run() throws AppException, IOException {
				return UShakeResult.parse(rpc(URLs.METHOD_USHAKE, "username",
						username));
			}
		});
	}

	/** 电子书检索 */
	public static void operateEBookSearch(AppContext appContext,
			final String type, final String keyword, final int pageSize,
			final int page, int action, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_EBOOK_SEARCH, action,
				new Request() {
					public Object run() throws AppException, IOException {
						return EBookInfoResult.parse(rpc(URLs.METHOD_EBOOK_SEARCH,
								"type", type, "keyword", keyword, "pagesize",
								String.valueOf(pageSize), "page",
								String.valueOf(page)));
					}
				});
	}

	/** 电子书分类 */
	public static void operateEBookCategory(AppContext appContext,
			final String type, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_EBOOK_CLASS, 0, new Request() {
			public Object run() throws AppException, IOException {
				return CategoryResult.parse(rpc(URLs.METHOD_EBOOK_CLASS, "type",
						type));
			}
		});
	}

	/** 讲座 */
	public static void operateGetEvents(int action, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_GET_EVENTS, action,
				new Request() {
					public Object run() throws AppException, IOException {
						// This method takes no parameters, so rpc sends an empty map.
						return EventInfoResult.parse(rpc(URLs.METHOD_GET_EVENTS));
					}
				});
	}

	/** 图书馆，libid为""时查询全部 */
	public static void operateGetLibrary(AppContext appContext,
			final String libid, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_GET_LIBRARY, 0, new Request() {
			public Object run() throws AppException, IOException {
				return LibraryResult.parse(rpc(URLs.METHOD_LIBRARYIDQUERY,
						"libid", libid));
			}
		});
	}

	/** 我的书架（当前登录用户） */
	public static void operateGetMyBooks(final AppContext appContext,
			final int startRow, final int pageSize, int action, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_GET_MYBOOKS, action,
				new Request() {
					public Object run() throws AppException, IOException {
						// The username is read from the lastcache_loginusername property when the
						// thread runs, not when this method is called. A login change in between
						// therefore changes which user is queried.
						return FavoritesResult.parse(rpc(URLs.METHOD_GET_MYBOOKS,
								"username", appContext
										.getProperty("lastcache_loginusername"),
								"startrow", String.valueOf(startRow), "pagesize",
								String.valueOf(pageSize)));
					}
				});
	}

	/** 放入书架 */
	public static void operateAddMyBook(final AppContext appContext,
			final String resid, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_ADD_MYBOOKS, 0, new Request() {
			public Object run() throws AppException, IOException {
				return ResponseResult.parseAdd(rpc(URLs.METHOD_ADD_MYBOOKS,
						"username", appContext.getProperty("lastcache_loginusername"),
						"resid", resid));
			}
		});
	}

	/** 移出书架 */
	public static void operateRemoveMyBook(final AppContext appContext,
			final String resid, final String isbn, Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_REMOVE_MYBOOKS, 0,
				new Request() {
					public Object run() throws AppException, IOException {
						return ResponseResult.parseRemove(rpc(
								URLs.METHOD_REMOVE_MYBOOKS, "username", appContext
										.getProperty("lastcache_loginusername"),
								"resid", resid, "isbn", isbn));
					}
				});
	}

	/** 移出书架（epub） */
	public static void operateRemoveEpubBook(final AppContext appContext,
			final String resid, final String epubName, Handler handler) {
		// Shares its request type with operateRemoveMyBook, so receivers cannot tell the two apart
		// by arg1. The only difference in the request is that epubname replaces isbn.
		request(handler, AppConstant.HANDLER_TYPE_REMOVE_MYBOOKS, 0,
				new Request() {
					public Object run() throws AppException, IOException {
						return ResponseResult.parseRemove(rpc(
								URLs.METHOD_REMOVE_MYBOOKS, "username", appContext
										.getProperty("lastcache_loginusername"),
								"resid", resid, "epubname", epubName));
					}
				});
	}

	/** 检查更新 */
	public static void operateUpgradeChecked(AppContext appContext,
			Handler handler) {
		request(handler, AppConstant.HANDLER_TYPE_UPGRADE_CHECKED, 0,
				new Request() {
					public Object run() throws AppException, IOException {
						// The platform parameter is always android.
						return UpgradeBeanResult.parse(rpc(URLs.METHOD_APPUPDATE,
								"platform", "android"));
					}
				});
	}

	/** 隐藏软键盘 */
	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the view's window token is used, so any view in the current window will do.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 全应用共用的偏好设置 */
	public static String getSharedPreference(Context context, String key) {
		// Returns null when the key has never been stored.
		return context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putSharedPreference(Context context, String key,
			String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk before it returns, so the calling thread waits for the write.
		editor.commit();
	}

	/** SD卡是否可用 */
	public static boolean checkSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 图片缓存大小 */
	public static String getCacheFileSize(Context context) {
		long size = 0;
		// listFiles returns null when the directory is missing or unreadable, and that counts as
		// zero. Entries are summed one level deep only.
		File[] files = BitmapManager.getCacheDir(context).listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		// Integer division truncates. For example, 1536 bytes shows as 1KB, and anything under
		// 1024 bytes shows as 0KB.
		return (size / 1024) + "KB";
	}

	/** 清除图片缓存，完成后 what 1 成功，2 失败 */
	public static void clearAppCache(final Context context, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				boolean ok = true;
				File[] files = BitmapManager.getCacheDir(context).listFiles();
				if (files != null) {
					for (File file : files) {
						// &= keeps the loop going after a failed delete so every file is tried. A
						// single failure still makes the result HANDLER_TYPE_FAIL.
						ok &= file.delete();
					}
				}
				// Unlike request, this leaves arg1 unset, so the receiving Handler must already
				// know which call the reply answers.
				msg.what = ok ? AppConstant.HANDLER_TYPE_SUCCESS
						: AppConstant.HANDLER_TYPE_FAIL;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 拨打电话 */
	public static void call(Context context, String tel) {
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ tel)));
	}

	/** 用浏览器打开链接 */
	public static void openLink(Context context, String url) {
		// startActivity throws ActivityNotFoundException when no installed app handles the URL;
		// call fails the same way with no dialer.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
