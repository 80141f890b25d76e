/*
 * Loads cover images into ImageViews in the background. loadBitmap first checks the memory cache,
 * then hands the work to a three-thread pool. There fetch reads the disk file, downloading it
 * first if needed, and the decoded bitmap is cached and set on the main thread. The view's tag
 * holds the last URL requested, so a reused view only gets the image it last asked for.
 * setLoadImg(false) limits loading to covers that are already on disk.
 */
package com.garvolix.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.garvolix.reader.net.URLs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 封面图片加载：内存与磁盘缓存，可关闭图片下载
 */
public class BitmapManager {

	/**
	 * sizeOf is not overridden, so the limit is 40 bitmaps whatever their size.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	private boolean loadImg = true;

	public BitmapManager(Context context) {
		cacheDir = getCacheDir(context);
		cacheDir.mkdirs();
	}

	/** 磁盘缓存目录（设置界面统计和清除图片缓存） */
	public static File getCacheDir(Context context) {
		return new File(context.getCacheDir(), "images");
	}

	public void setLoadImg(boolean loadImg) {
		this.loadImg = loadImg;
	}

	/**
	 * 异步加载图片到ImageView，关闭图片加载时只显示已缓存的图片
	 */
	public void loadBitmap(final String url, final ImageView imageView) {
		imageView.setTag(url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		final File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		// With downloads off, a cover missing from disk is not loaded, and the view keeps whatever
		// it showed before.
		if (!loadImg && !file.exists()) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = fetch(url, file);
				if (bmp == null) {
					return;
				}
				cache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Drops the result if the view was asked for another URL in the meantime,
						// as happens with recycled list rows.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url, File file) {
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(URLs.local(url)).openConnection();
				InputStream in = conn.getInputStream();
				// 写入临时文件，下载完再改名，同一封面的另一次加载不会读到写了一半的文件
				File part = new File(file.getPath() + "." + Thread.currentThread().getId());
				FileOutputStream out = new FileOutputStream(part);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				part.renameTo(file);
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// Any failure removes the cached file, so a later call tries the download again.
			file.delete();
			return null;
		}
	}
}
