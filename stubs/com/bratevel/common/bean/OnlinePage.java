// A stand-in for the magazine SDK's OnlinePage bean: one trial page file and where to fetch it.
package com.bratevel.common.bean;

import java.io.Serializable;

public class OnlinePage implements Serializable {

	public String fileName;
	public String url;
}
