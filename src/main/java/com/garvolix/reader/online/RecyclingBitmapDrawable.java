/*
 * Counts how many caches and views hold this drawable. Once it has been shown and both counts
 * reach zero, it recycles the bitmap. Every true passed to a setter must later be matched by a
 * false.
 */
package com.garvolix.reader.online;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that recycles its bitmap once it has been shown and is neither cached nor
 * displayed any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int cacheRefCount = 0;
	private int displayRefCount = 0;
	private boolean hasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public synchronized void setIsDisplayed(boolean isDisplayed) {
		if (isDisplayed) {
			displayRefCount++;
			hasBeenDisplayed = true;
		} else {
			displayRefCount--;
		}
		checkState();
	}

	public synchronized void setIsCached(boolean isCached) {
		cacheRefCount += isCached ? 1 : -1;
		checkState();
	}

	private void checkState() {
		Bitmap bitmap = getBitmap();
		// The hasBeenDisplayed check keeps a bitmap that was cached but never shown alive even
		// while both counts are zero.
		if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && bitmap != null
				&& !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
