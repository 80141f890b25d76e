// A stand-in for the magazine SDK's OnlineMag bean: the trial pages of a magazine.
package com.bratevel.common.bean;

import java.io.Serializable;
import java.util.List;

public class OnlineMag implements Serializable {

	public int status;
	public List<OnlinePage> pages;
}
