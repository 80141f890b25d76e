/*
 * Draws a pill-shaped switch from nowChoose: a green track with the knob at the right when on, and
 * a light grey track with the knob at the left when off. performClick is the one place that flips
 * the value, and it notifies the change listener before the regular click listeners run through
 * super.
 */
package com.garvolix.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮: a tap flips it and tells the listener; setSlipOn only sets the state shown.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean nowChoose;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlipOn(boolean on) {
		nowChoose = on;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 52 by 28 dp, so at density 2 it asks for 104 by 56 pixels unless the
		// parent's measure spec limits or fixes the size.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(nowChoose ? Color.rgb(0x4c, 0xd9, 0x64) : Color.LTGRAY);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// Knob radius is half the height minus 2, leaving a 2-pixel rim of track around it.
		canvas.drawCircle(nowChoose ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true for every event so the view keeps the whole gesture; the flip happens on
		// ACTION_UP only.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (listener != null) {
			listener.OnChanged(nowChoose);
		}
		return super.performClick();
	}
}
