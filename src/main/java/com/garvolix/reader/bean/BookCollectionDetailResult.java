/*
 * Turns a JSON reply about one book's holdings into a BookCollectionDetailResult. parse reads the
 * BookCollectionDetailIDResponse object, copies its ISBN and total count, and builds one
 * BookCollectionDetail per entry of its CollectionDetailItem array. Keys that are missing or JSON
 * null are skipped, which leaves Java defaults (null or 0). Any failure inside the parse is
 * rethrown through AppException.xml, so callers see one exception type.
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
 * 图书馆某本书的收藏情况结果封装
 * 
 */
public class BookCollectionDetailResult {
	
    private String isbn;
    /**
     * Taken as reported by the server; parse never compares it with the number of items actually
     * added to the list.
     */
    private int totalResult;
    /**
     * Starts as an empty list, so parse can append through the getter and callers get an empty
     * list rather than null when no items were sent; the setter replaces the list wholesale.
     */
    private List<BookCollectionDetail> bookCollectionDetails = new ArrayList<BookCollectionDetail>();
    
    public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public int getTotalResult() {
		return totalResult;
	}

	public void setTotalResult(int totalResult) {
		this.totalResult = totalResult;
	}

	public List<BookCollectionDetail> getBookCollectionDetails() {
		return bookCollectionDetails;
	}

	public void setBookCollectionDetails(List<BookCollectionDetail> bookCollectionDetails) {
		this.bookCollectionDetails = bookCollectionDetails;
	}


	public static BookCollectionDetailResult parse(String jsonString) throws IOException, AppException {
		BookCollectionDetailResult bookCollectionDetailResult = null;
		// Empty input or the literal text null, in any case, returns null instead of an object, so
		// callers must handle a null result as well as an empty one.
		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			bookCollectionDetailResult = new BookCollectionDetailResult();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				// isNull is true both when the key is absent and when it maps to JSON null, so
				// either case gives a result with default fields rather than an error.
				if (!jsonObject.isNull("BookCollectionDetailIDResponse")) {
					JSONObject bookcollectionObject = jsonObject.getJSONObject("BookCollectionDetailIDResponse");
					
					if (!bookcollectionObject.isNull("ISBN")){
						bookCollectionDetailResult.setIsbn(bookcollectionObject.getString("ISBN"));
					}
					
					if (!bookcollectionObject.isNull("TotalResult")){
						// getInt also converts a numeric string such as "3" to 3; a non-numeric
						// value throws and ends in the catch below.
						bookCollectionDetailResult.setTotalResult(bookcollectionObject.getInt("TotalResult"));
					}
					
					if(!bookcollectionObject.isNull("CollectionDetailItem")){
					    // getJSONArray needs a real array here; a single object under this key
					    // throws and the whole parse fails, unlike BorrowedBookInfoResult, which
					    // retries that shape.
					    JSONArray collectionJSONArray = bookcollectionObject.getJSONArray("CollectionDetailItem");
	                    for (int i = 0; i < collectionJSONArray.length(); i++) {
	                    	JSONObject collectionItemObject = collectionJSONArray.getJSONObject(i);
	                    	BookCollectionDetail bookCollectionDetail = new BookCollectionDetail();
	                    	if(!collectionItemObject.isNull("BookLocation")){
	                    		bookCollectionDetail.setBookLocation(collectionItemObject.getString("BookLocation"));
	                    	}
	                    	
	                    	if(!collectionItemObject.isNull("BookLocationID")){
	                    		bookCollectionDetail.setBookLocationID(collectionItemObject.getString("BookLocationID"));
	                    	}
	                    	
	                    	if(!collectionItemObject.isNull("BookCollection")){
	                    		bookCollectionDetail.setBookCollection(collectionItemObject.getString("BookCollection"));
	                    	}
	                    	
	                    	if(!collectionItemObject.isNull("BookCallReconst")){
	                    		bookCollectionDetail.setBookCallReconst(collectionItemObject.getString("BookCallReconst"));
	                    	}
	                    	
	                    	if(!collectionItemObject.isNull("BookItemStatus")){
	                    		bookCollectionDetail.setBookItemStatus(collectionItemObject.getString("BookItemStatus"));
	                    	}
	                    	
	                    	if(!collectionItemObject.isNull("BookDueDate")){
	                    		bookCollectionDetail.setBookDueDate(collectionItemObject.getString("BookDueDate"));
	                    	}
	                    	
	                    	if(!collectionItemObject.isNull("BookItype")){
	                    		bookCollectionDetail.setBookItype(collectionItemObject.getString("BookItype"));
	                    	}
	                    	
	                    	if(!collectionItemObject.isNull("BookIbarcode")){
	                    		bookCollectionDetail.setBookIbarcode(collectionItemObject.getString("BookIbarcode"));
	                    	}	                    	
	                    	// Items are appended in array order, so list index i matches array
	                    	// index i, and an element with none of the known keys still adds an
	                    	// all-null entry.
	                    	bookCollectionDetailResult.getBookCollectionDetails().add(bookCollectionDetail);
	                    }
					}
				}
			} catch (Exception e) {
				// Every exception, including JSON errors, is wrapped here and the partly built
				// result is discarded.
				throw AppException.xml(e);
			}
		}
		return bookCollectionDetailResult;
	}
}
