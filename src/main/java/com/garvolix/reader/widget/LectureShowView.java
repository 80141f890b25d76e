/*
 * Draws one node of a vertical timeline: a 6 px wide white bar centred horizontally, plus, when
 * type is true, a white ring around a dot in the chosen color.
 */
package com.garvolix.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garvolix.reader.R;

public class LectureShowView extends View{
	
	Paint mPaint;
	private int color = Color.parseColor("#767676");
	private boolean type=true;
	private String position="top";

	public LectureShowView(Context context, AttributeSet attribute) {
		super(context,attribute);
		init();
	}
	public LectureShowView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Only stores the values, which appear at the next draw; position "top" starts the bar at the
	 * vertical middle, any other value runs it the full height.
	 */
	public void setColor(int color,boolean type,String position){
		this.color=color;
		this.type=type;
		this.position=position;
	}
	
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(6);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setShadowLayer(5, 3, 3, Color.parseColor("#dcdcdc"));
		// Reset to white on each draw because the previous draw left the paint in the dot color.
		mPaint.setColor(getResources().getColor(R.color.white));
		if(position.equals("top")){
		canvas.drawRect(getWidth()/2-3,getHeight()/2, getWidth()/2+3, getHeight(), mPaint);
		}
		else{
			canvas.drawRect(getWidth()/2-3,0, getWidth()/2+3, getHeight(), mPaint);
		}
		if(type){
		mPaint.setShadowLayer(5, 3, 3, Color.parseColor("#dcdcdc"));
		// A radius 16 white disc under a radius 10 colored disc leaves a 6 px white ring.
		canvas.drawCircle(getWidth()/2, getHeight()/2,16, mPaint);
		mPaint.setColor(color);
		canvas.drawCircle(getWidth()/2, getHeight()/2,10, mPaint);
		}
		
	}

}
