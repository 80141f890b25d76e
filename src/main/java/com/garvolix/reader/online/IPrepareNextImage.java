/*
 * One-method callback that receives the path of the next image to prepare.
 */
package com.garvolix.reader.online;

public interface IPrepareNextImage {
	public void onPrepareNext(String path);
}
