/*
 * Draws four blue L-shaped corner marks, each built from two overlapping rectangles 6 px thick and
 * 20 px long, framing the view's bounds.
 */
package com.garvolix.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garvolix.reader.R;

public class MyScanView extends View {
	private Paint mPaint;
	
	public MyScanView(Context context) {
		super(context);
		init();
	}
	public MyScanView(Context context, AttributeSet attrs){
		super(context,attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.app_blue));
		mPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, 6, 20, mPaint);
		canvas.drawRect(0, 0, 20, 6, mPaint);
		
		// On a 200 px wide view the top-right mark covers x 194 to 200, y 0 to 20 and x 180 to
		// 200, y 0 to 6.
		canvas.drawRect(getWidth() - 6, 0, getWidth(), 20, mPaint);
		canvas.drawRect(getWidth() - 20, 0, getWidth(), 6, mPaint);
		
		canvas.drawRect(0, getHeight() - 20, 6, getHeight(), mPaint);
		canvas.drawRect(0, getHeight() - 6, 20, getHeight(), mPaint);
		
		// The bottom corners mirror the top ones, measuring up from getHeight() in the same way.
		canvas.drawRect(getWidth() - 6, getHeight() - 20, getWidth(), getHeight(), mPaint);
		canvas.drawRect(getWidth() - 20, getHeight() - 6, getWidth(), getHeight(), mPaint);
	}
}
