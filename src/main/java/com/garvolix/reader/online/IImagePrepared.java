/*
 * Listener that ImageCache calls when a page download is queued and when its decoded bitmap is
 * ready.
 */
package com.garvolix.reader.online;

import android.graphics.Bitmap;

public interface IImagePrepared {
	public void onPrepared(Bitmap bitmap);
	
	public void onPreparing(boolean isNext);
}
