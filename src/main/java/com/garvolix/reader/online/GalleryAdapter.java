/*
 * Supplies a Gallery with one image view per entry in paths, where the position is the index into
 * that array. For each position, getView asks getBitmap whether the page file is already on disk.
 * If it is, getBitmap loads the bitmap through the shared ImageCache and the view is sized to that
 * bitmap. If it is not, getBitmap asks the cache to prepare the page and the view shows a
 * transparent screen-sized placeholder instead.
 */
package com.garvolix.reader.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.garvolix.reader.R;
import com.garvolix.reader.util.FileNameHelper;

import java.io.File;

public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private String[] paths = null;
	private ImageCache cache;

	LayoutInflater inflater;

	public GalleryAdapter(Context context, String[] paths, ImageCache cache) {
		this.context = context;
		this.paths = paths;
		this.cache = cache;
	}

	public int getCount() {
		// paths must be non-null, because getCount dereferences it directly.
		return paths.length;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the path string.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView imgView = null;

		// Has a side effect: for a page not yet on disk, this call also queues a download.
		Bitmap bmp = getBitmap(position);

		if (bmp != null) {

			System.out
					.println("**************************getView is ok  "
							+ position);

			// The view takes the decoded bitmap's own dimensions, which may be downsampled by the
			// cache.
			imgView = new MyImageView(this.context, bmp.getWidth(),
					bmp.getHeight());

			imgView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imgView.setName(paths[position]);
			imgView.setImageBitmap(bmp);

			// Because position is below getCount, the modulo leaves it unchanged; this marks the
			// cached drawable as displayed.
			cache.setUsed(paths[position % paths.length]);

		} else {

			// Not downloaded yet: show a transparent placeholder at screen size
			imgView = new MyImageView(this.context,
					ReadingActivity.screenWidth, ReadingActivity.screenHeight);

			imgView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imgView.setName(paths[position]);
			imgView.setImageResource(R.drawable.transparent);

			System.out
					.println("**************************getView is nulll"
							+ position);
		}

		return imgView;
	}

	private Bitmap getBitmap(int position) {
		Bitmap bitmap = null;
		if (isDownloaded(paths[position % paths.length])) {
			// May still return null if decoding fails, leaving this view without an image.
			bitmap = cache
					.getDownloadedBitmap(paths[position % paths.length]);
		} else {
			bitmap = null;
			// Triggers the cache to queue the page and fire onPreparing(true) on its listener.
			cache.prepareBitmap(paths[position % paths.length]);
		}
		return bitmap;
	}

	private boolean isDownloaded(String path) {
		File file = null;
		// Expects a path containing at least one slash, which is what makes the file name built.
		String[] arr = path.split("/");
		if (arr.length > 1) {
			file = new File(FileNameHelper.getReadingBookContentName(arr));
		}
		return file.exists();
	}
}
