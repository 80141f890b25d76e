// A stand-in for the magazine SDK's image loader: shows an image from the magazine server (through
// URLs.local) with universal-image-loader, which BratevelMagSdk.init sets up.
package com.bratevel.image.loader.core;

import android.widget.ImageView;

import com.garvolix.reader.net.URLs;

public class ImageLoader {

	public static void display(ImageView view, String url) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(URLs.local(url), view);
	}
}
