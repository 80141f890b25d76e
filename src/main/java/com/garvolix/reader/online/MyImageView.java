/*
 * Image view that first scales the picture to fit the view, then layers user zoom and pan on top.
 * baseMatrix holds the fit computed in onLayout, and suppMatrix builds up zoom and translation.
 * Every change rebuilds the displayed matrix as base followed by supp, so getScale reports zoom
 * relative to the fitted size. The animated zoomTo and postTranslateDur step through the handler,
 * one frame per post, until their duration has passed.
 */
package com.garvolix.reader.online;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.ImageView;

/**
 * 阅读页面：图片按屏幕适配（缩放 1.0），可缩放和平移。
 * getImageWidth/Height 为适配后的尺寸，getScaleRate 为双击放大的倍数。
 */
public class MyImageView extends ImageView {
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];
	private final Handler handler = new Handler();
	private int imageWidth, imageHeight;
	private float fitScale = 1.0f;
	private float scaleRate = 2.0f;
	private String name;

	public MyImageView(Context context, int imgW, int imgH) {
		super(context);
		imageWidth = imgW;
		imageHeight = imgH;
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		float w = right - left, h = bottom - top;
		// Before a real layout, or when the image size is unknown, the fit cannot be computed, so
		// fitScale and scaleRate keep their defaults of 1 and 2.
		if (w <= 0 || h <= 0 || imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		// Example: a 1000x500 image in a 500x800 view gives fitScale = min(0.5, 1.6) = 0.5 and
		// scaleRate = max(2, 1.6 / 0.5 = 3.2) = 3.2.
		fitScale = Math.min(w / imageWidth, h / imageHeight);
		// 双击放大到铺满屏幕，至少两倍
		scaleRate = Math.max(2.0f, Math.max(w / imageWidth, h / imageHeight) / fitScale);
		baseMatrix.setScale(fitScale, fitScale);
		// Centres the fitted image. In the example above, the 500x250 scaled image sits at (0,
		// 275), because (800 - 250) / 2 = 275.
		baseMatrix.postTranslate((w - imageWidth * fitScale) / 2, (h - imageHeight * fitScale) / 2);
		setImageMatrix(getDisplayMatrix());
	}

	private Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public float getScaleRate() {
		return scaleRate;
	}

	public float getImageWidth() {
		return imageWidth * fitScale;
	}

	public float getImageHeight() {
		return imageHeight * fitScale;
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		// Scales in suppMatrix multiply, so the step applied is the ratio of the target scale to
		// the current one. center() then pulls the image back into place.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		center();
	}

	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float oldScale = getScale();
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			public void run() {
				// Elapsed time is capped at durationMs, so the last frame lands exactly on the
				// target scale. The runnable reposts itself until that frame.
				float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
				zoomTo(oldScale + (scale - oldScale) * currentMs / durationMs, centerX, centerY);
				if (currentMs < durationMs) {
					handler.post(this);
				}
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getDisplayMatrix());
	}

	public void postTranslateDur(final float dy, final float durationMs) {
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			// done holds how far the image has already moved, so each frame applies only the rest
			// of the way to the current target.
			float done = 0;

			public void run() {
				float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
				float target = dy * currentMs / durationMs;
				postTranslate(0, target - done);
				done = target;
				if (currentMs < durationMs) {
					handler.post(this);
				}
			}
		});
	}

	/** 图片小于视图时居中，大于视图时不留空边 */
	private void center() {
		// Maps the unscaled image bounds through the full matrix to find where the image sits on
		// screen now.
		RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		getDisplayMatrix().mapRect(rect);
		suppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(getDisplayMatrix());
	}

	private static float offset(float start, float end, int size) {
		// If the image is smaller than the view, it is centred. For example, start 10, end 110 and
		// size 300 give (300 - 100) / 2 - 10 = 90. If it is larger, any gap left at the leading or
		// trailing edge is closed.
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
