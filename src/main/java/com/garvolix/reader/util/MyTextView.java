/*
 * A TextView with only the constructor that layout inflation calls, adding no behaviour.
 */
package com.garvolix.reader.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 扫描结果文字（capture布局中使用）
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
