// A stand-in for the magazine SDK's ListPage bean: one page of a magazine list and the cursor of the next page.
package com.bratevel.common.bean;

import java.util.List;

public class ListPage {

	/** cursor of the next page, empty at the end */
	public String nextId;
	public List<MagInfo> data;
}
