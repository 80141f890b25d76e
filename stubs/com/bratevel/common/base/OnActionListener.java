// A stand-in for the magazine SDK's OnActionListener: an action of a title-bar button.
package com.bratevel.common.base;

public interface OnActionListener {

	void onAction();
}
