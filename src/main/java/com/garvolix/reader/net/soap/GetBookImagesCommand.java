/*
 * Collects the parameters for a GetBookImages SOAP request in fields set one at a time. toString
 * renders them as child XML elements inside tags named by the inherited mName.
 */
package com.garvolix.reader.net.soap;

public class GetBookImagesCommand extends SoapCommand {

	protected String isbn = null;
	protected String no = null;
	protected String type = null;
	protected String siteId = null;
    protected String userID = null;
    protected String ip = null;

	public GetBookImagesCommand(String addr) {
		super("GetBookImages", addr);
		setUrl("http://203.0.113.10:8080/soap/IMWebService");
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}


	@Override
	public String toString() {
		// Any field never set is concatenated as the text null, e.g. <ISBN>null</ISBN>. The child
		// elements always appear in this fixed order.
		String buf = "<" + mName + ">";
		buf += "<ISBN>" + isbn + "</ISBN>";
		buf += "<NO>" + no + "</NO>";
		buf += "<TypeID>" + type + "</TypeID>";
		buf += "<SiteID>" + siteId + "</SiteID>";
		buf += "<UserID>" + userID + "</UserID>";
		buf += "<IP>" + ip + "</IP>";
		buf += "</" + mName + ">";
        return buf;
    }
}
