/*
 * Parses a JSON reply about a user's current loans into a BorrowedBookInfoResult with the user
 * name, user info text and one BorrowedBookInfo per loaned item. parse first reads
 * BookInfoResponse.BookItem as an array; if anything in that pass throws, it parses the same
 * string again from scratch and reads BookItem as one object, so a reply with one loan and a reply
 * with many both produce a list. Missing or null keys are skipped, and only a failure in the
 * second pass reaches the caller, as an AppException from AppException.xml.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已借阅图书信息结果封装
 * 
 */
public class BorrowedBookInfoResult {
    /**
     * userInfo and userName stay null when their keys are missing or JSON null.
     */
    private String userInfo;
    private String userName;
    /**
     * Both passes add to this one list through getBookInfos, and the retry does not clear it
     * first.
     */
    private List<BorrowedBookInfo> bookInfos = new ArrayList<BorrowedBookInfo>();
    
	public List<BorrowedBookInfo> getBookInfos() {
		return bookInfos;
	}

	public void setBookInfos(List<BorrowedBookInfo> bookInfos) {
		this.bookInfos = bookInfos;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public static BorrowedBookInfoResult parse(String jsonString) throws IOException, AppException {
		BorrowedBookInfoResult borrowedBookInfoResult = null;
		// Empty input or the text null in any case returns null, and no parsing is attempted.
		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			borrowedBookInfoResult = new BorrowedBookInfoResult();
			try{
				JSONObject jsonObject = new JSONObject(jsonString);

				// When BookInfoResponse is absent, the first pass ends without error and returns a
				// result with null user fields and an empty list.
				if (!jsonObject.isNull("BookInfoResponse")) {
					JSONObject infoObject = jsonObject.getJSONObject("BookInfoResponse");
					if(!infoObject.isNull("UserName")){
						borrowedBookInfoResult.setUserName(infoObject.getString("UserName"));
					}
					
					if(!infoObject.isNull("UserInfo")){
						borrowedBookInfoResult.setUserInfo(infoObject.getString("UserInfo"));
					}
                    if(!infoObject.isNull("BookItem")){
                    	// getJSONArray throws when BookItem holds a single object, which sends
                    	// control to the retry in the catch block.
                    	JSONArray bookItemJSONArray = infoObject.getJSONArray("BookItem");
                    	for (int i = 0; i < bookItemJSONArray.length(); i++) {
                    		JSONObject bookItemObject = bookItemJSONArray.getJSONObject(i);
                    		BorrowedBookInfo bookInfo = new BorrowedBookInfo();
                    		if(!bookItemObject.isNull("BookID")){
                    			bookInfo.setBookID(bookItemObject.getString("BookID"));
                    			// bookPic is built from the id: BookID 88 gives the image servlet
                    			// address ending in bib=88; it must follow setBookID because it
                    			// reads the id back.
                    			bookInfo.setBookPic("http://203.0.113.10:8080/Image/servlet/ImageServlet?bib=" + bookInfo.getBookID());
    						}
                    		
                    		if(!bookItemObject.isNull("BookCanRenew")){
                    			bookInfo.setCanRenew(bookItemObject.getString("BookCanRenew"));
                    		}
                    		
                    		if(!bookItemObject.isNull("BookName")){
                    			bookInfo.setName(bookItemObject.getString("BookName"));
                    		}
                    		
                    		if(!bookItemObject.isNull("BookLocation")){
                    			bookInfo.setLocation(bookItemObject.getString("BookLocation"));
                    		}
                    		
                    		if(!bookItemObject.isNull("BookType")){
                    			bookInfo.setType(bookItemObject.getString("BookType"));
                    		}
                    		
                    		if(!bookItemObject.isNull("BookBarCode")){
                    			bookInfo.setBarCode(bookItemObject.getString("BookBarCode"));
                    		}
                    		
                    		if(!bookItemObject.isNull("BookISBN")){
                    			bookInfo.setISBN(bookItemObject.getString("BookISBN"));
                    		}
                    		
                    		if(!bookItemObject.isNull("BookNowStatus")){
                    			bookInfo.setNowStatus(bookItemObject.getString("BookNowStatus"));
                    		}
                    		
                    		if(!bookItemObject.isNull("BookBorrowTime")){
                    			bookInfo.setBorrowTime(bookItemObject.getString("BookBorrowTime"));
                    		}
                    		
                    		if(!bookItemObject.isNull("BookDueTime")){
                    			bookInfo.setDueTime(bookItemObject.getString("BookDueTime"));
                    		}
                    		// Each array element becomes an entry, in array order, even if it has
                    		// none of the known keys.
                    		borrowedBookInfoResult.getBookInfos().add(bookInfo);
                    	}
                    }
				}
			}catch(Exception e){
				// BookItem may come as a single object instead of an array
				try {
					// The retry starts again from the raw string instead of reusing anything from
					// the first pass, and sets the user fields again with the same values.
					JSONObject jsonObject = new JSONObject(jsonString);

					if (!jsonObject.isNull("BookInfoResponse")) {
						JSONObject infoObject = jsonObject.getJSONObject("BookInfoResponse");
						if(!infoObject.isNull("UserName")){
							borrowedBookInfoResult.setUserName(infoObject.getString("UserName"));
						}
						
						if(!infoObject.isNull("UserInfo")){
							borrowedBookInfoResult.setUserInfo(infoObject.getString("UserInfo"));
						}
	                    if(!infoObject.isNull("BookItem")){
	                    		// getJSONObject throws when BookItem is an array, so a reply whose
	                    		// first pass failed inside the array loop ends in the AppException
	                    		// below instead of returning a partial list.
	                    		JSONObject bookItemObject = infoObject.getJSONObject("BookItem");
	                    		BorrowedBookInfo bookInfo = new BorrowedBookInfo();
	                    		if(!bookItemObject.isNull("BookID")){
	                    			bookInfo.setBookID(bookItemObject.getString("BookID"));
	                    			bookInfo.setBookPic("http://203.0.113.10:8080/Image/servlet/ImageServlet?bib=" + bookInfo.getBookID());
	    						}
	                    		
	                    		if(!bookItemObject.isNull("BookCanRenew")){
	                    			bookInfo.setCanRenew(bookItemObject.getString("BookCanRenew"));
	                    		}
	                    		
	                    		if(!bookItemObject.isNull("BookName")){
	                    			bookInfo.setName(bookItemObject.getString("BookName"));
	                    		}
	                    		
	                    		if(!bookItemObject.isNull("BookLocation")){
	                    			bookInfo.setLocation(bookItemObject.getString("BookLocation"));
	                    		}
	                    		
	                    		if(!bookItemObject.isNull("BookType")){
	                    			bookInfo.setType(bookItemObject.getString("BookType"));
	                    		}
	                    		
	                    		if(!bookItemObject.isNull("BookBarCode")){
	                    			bookInfo.setBarCode(bookItemObject.getString("BookBarCode"));
	                    		}
	                    		
	                    		if(!bookItemObject.isNull("BookISBN")){
	                    			bookInfo.setISBN(bookItemObject.getString("BookISBN"));
	                    		}
	                    		
	                    		if(!bookItemObject.isNull("BookNowStatus")){
	                    			bookInfo.setNowStatus(bookItemObject.getString("BookNowStatus"));
	                    		}
	                    		
	                    		if(!bookItemObject.isNull("BookBorrowTime")){
	                    			bookInfo.setBorrowTime(bookItemObject.getString("BookBorrowTime"));
	                    		}
	                    		
	                    		if(!bookItemObject.isNull("BookDueTime")){
	                    			bookInfo.setDueTime(bookItemObject.getString("BookDueTime"));
	                    		}
	                    		// This pass adds exactly one entry, giving a one-element list for
	                    		// a single-object BookItem.
	                    		borrowedBookInfoResult.getBookInfos().add(bookInfo);
	                    }
					}
				}catch(Exception e1){
					// Only the retry's exception is wrapped; the first pass's exception is
					// dropped, so its cause does not reach callers.
					throw AppException.xml(e1);
				}
			}
		}
		// Null only for empty or null-text input; otherwise a result, possibly with null user
		// fields and an empty list when BookInfoResponse or BookItem is absent.
		return borrowedBookInfoResult;
	}
}
