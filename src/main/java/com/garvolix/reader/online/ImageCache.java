package com.garvolix.reader.online;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.download.DownloadTask;
import com.garvolix.reader.download.DownloadTaskListener;
import com.garvolix.reader.util.AESUtils;
import com.garvolix.reader.util.FileNameHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps decoded pages in a memory LruCache and downloads missing ones one at a time, decrypting
 * stored files before decoding.
 */
@SuppressWarnings("deprecation")
public class ImageCache {
	private String[] paths = null;
	private LinkedList<String> partList = new LinkedList<String>();
	private static final int STEP = 1;
	/**
	 * Static single-thread executor: downloads from every ImageCache instance run one after
	 * another in submission order.
	 */
	private static Executor pool = Executors.newSingleThreadExecutor();
	private LruCache<String, RecyclingBitmapDrawable> mMemoryCache;
	private Context context;
	private int totalPages = 0;
	private int downloadedPages = 0;
	private boolean stopDownload = false;
	private Map<String, DownloadTask> tasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());
	private IImagePrepared imagePrepared;
	private Resources mResources;
	private int reqWidth;
	private int reqHeight;

	public ImageCache(Context context, IImagePrepared listener, String[] paths,
			int reqWidth, int reqHeight) {
		imagePrepared = listener;
		this.paths = paths;
		this.context = context;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		// Only the first path's book directory is created, so paths must have at least one
		// element.
		String[] arr = paths[0].split("/");
		if (arr.length > 1) {
			checkDir(FileNameHelper.getReadingBookDir(arr));
		}
		initCache();
	}

	/**
	 * On a cache miss the page is decoded from disk, cached and marked displayed, then read back
	 * from the cache.
	 */
	public Bitmap getDownloadedBitmap(String url) {
		BitmapDrawable value = null;
		if (mMemoryCache != null) {
			value = mMemoryCache.get(url);
		}
		if (null == value) {
			File file = null;
			String[] arr = url.split("/");
			if (arr.length > 1) {
				file = new File(FileNameHelper.getReadingBookContentName(arr));
			}

			if (file.exists()) {
				RecyclingBitmapDrawable bmpDrawable = getBitmapDrawable(FileNameHelper
						.getReadingBookContentName(arr));
				addBitmapToCache(url, bmpDrawable);
				if (bmpDrawable != null) {
					bmpDrawable.setIsDisplayed(true);
				}
			}
		}
		if (mMemoryCache != null) {
			value = mMemoryCache.get(url);
		}

		return value == null ? null : value.getBitmap();
	}

	public void setUsed(String currentPath) {
		BitmapDrawable value = null;
		if (mMemoryCache != null) {
			value = mMemoryCache.get(currentPath);
		}
		if (mMemoryCache != null && value != null) {
			RecyclingBitmapDrawable recBmpDrawable = mMemoryCache
					.get(currentPath);
			recBmpDrawable.setIsDisplayed(true);
		}
	}

	public void prepareBitmap(String currentPath) {
		if (currentPath != null) {
			setNextImageName(currentPath);
			// Listeners are told a fetch has started before the queue is processed.
			imagePrepared.onPreparing(true);
			batchDownload(null, partList);
		}
	}

	/**
	 * Refills the queue only when it is empty, with up to STEP paths starting at currentPath;
	 * returns false while earlier entries are still pending.
	 */
	private synchronized boolean setNextImageName(String currentPath) {
		boolean refilled = true;
		if (partList.size() > 0) {
			refilled = false;
		} else {
			int count = 0;
			boolean found = false;
			List<String> list = Arrays.asList(paths);
			Iterator<String> i = list.iterator();
			while (i.hasNext() && count < STEP) {
				// Start collecting once the current path is found
				String s = i.next();
				if (currentPath == s) {
					found = true;
				}
				if (found) {
					count++;
					partList.add(s);
				}
			}
		}
		return refilled;
	}

	private RecyclingBitmapDrawable getBitmapDrawable(String file_path) {

		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels, so the sample size is
		// known before the real decode.
		options.inJustDecodeBounds = true;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(file_path));
			// The whole file is read into memory because decryption works on the complete byte
			// array.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[10240];
			int readLen;
			while ((readLen = fis.read(buffer)) > 0) {
				baos.write(buffer, 0, readLen);
			}

			// Stored images are encrypted; decrypt before decoding
			byte[] result = AESUtils.decrypt(AppContext.seed, baos.toByteArray());
			BitmapFactory.decodeByteArray(result, 0, result.length,
					options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(result, 0, result.length,
					options);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		// On any failure, including OutOfMemoryError, null is returned and nothing is cached.
		return bitmap == null ? null : new RecyclingBitmapDrawable(mResources, bitmap);
	}

	/**
	 * Adds a bitmap to the memory cache.
	 * 
	 * @param data
	 *            Unique identifier for the bitmap to store
	 * @param value
	 *            The bitmap drawable to store
	 */
	public void addBitmapToCache(String data, RecyclingBitmapDrawable value) {

		if (data == null || value == null) {
			return;
		}
		if (mMemoryCache != null) {
			if (RecyclingBitmapDrawable.class.isInstance(value)) {

				value.setIsCached(true);
			}

			// Flagged as cached before insertion; entryRemoved clears the flag when the entry
			// leaves.
			mMemoryCache.put(data, value);

		}
	}

	public void clearCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	private void initCache() {
		mResources = context.getResources();
		// Heap limit in MB.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
		final int size = memClass / 8;
		// sizeOf is not overridden, so each entry counts as 1 and the limit is an entry count: a
		// 64 MB heap gives 8 drawables.
		mMemoryCache = new LruCache<String, RecyclingBitmapDrawable>(size) {

			@Override
			protected void entryRemoved(boolean evicted, String key,
					RecyclingBitmapDrawable oldValue,
					RecyclingBitmapDrawable newValue) {
				// Runs for eviction, replacement and evictAll alike.
				if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
					// The removed entry is a recycling drawable, so notify it
					// that it has been removed from the memory cache
					oldValue.setIsCached(false);
				}
			}
		};
	}

	/**
	 * Example: a 1600x2400 image for 480x800 gives ratios 3 and 3, so 3; 3,840,000 / 9 = 426,666
	 * pixels is under the 768,000 cap, so 3 stands.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math
					.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample
			// down further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Raised one step at a time until the sampled pixel count fits within twice the
			// requested area.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}

		}

		return inSampleSize;
	}

	/**
	 * Cancels and forgets the task for url; does nothing when none is registered.
	 */
	private void finishTask(String url) {
		if (tasks.get(url) != null) {
			tasks.get(url).cancel(true);
			tasks.remove(url);
		}
	}

	private synchronized void startDownload(final String url) {
		if (legalPath(url)) {
			try {
				// A repeated request for the same url cancels the earlier task and replaces it.
				if (tasks.containsKey(url)) {
					tasks.get(url).cancel(true);
					tasks.remove(url);
				}
				tasks.put(url, new DownloadTask(context.getApplicationContext(),
						url, downloadTaskListener));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// The runnable looks up the task when it runs, so it executes whichever task is mapped
			// to url at that moment, if that task has not been started yet.
			pool.execute(new Runnable() {
				public void run() {
					DownloadTask task = tasks.get(url);
					if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
						task.execute();
					}
				}
			});
		}
	}

	// Check Legal or not
	private boolean legalPath(String path) {
		// Rejects null and empty paths.
		if (path != null && path.length() > 0) {
			return true;
		}
		return false;
	}

	// Download Task
	private void batchDownload(final String nextPath,
			final LinkedList<String> partList) {

		// Once stopDownload is set, no further queue entries are started.
		if (stopDownload) {
			return;
		}

		if (partList != null && !(partList.size() == 0)) {
			// Only the head of the queue is handled per call; a missing or empty file starts a
			// download, and finishDownload continues with the rest.
			String nextImage = partList.getFirst();
			String[] arr = nextImage.split("/");
			if (arr.length > 1) {

				File file = new File(
						FileNameHelper.getReadingBookContentName(arr));
				if (file == null || !file.exists() || file.length() <= 0) {
					startDownload(nextImage);
				} else {
					if (partList.size() > 0) {
						// Page already on disk: drop it and move to the next entry.
						partList.remove(nextImage);
						batchDownload(null, partList);
						return;
					} else {
						RecyclingBitmapDrawable bmpDrawable = getBitmapDrawable(FileNameHelper
								.getReadingBookContentName(arr));
						addBitmapToCache(nextImage, bmpDrawable);
						partList.remove(nextImage);
						imagePrepared.onPrepared(bmpDrawable.getBitmap());
					}
				}
			}

		}
	}

	private File checkDir(String directoryName) {
		File mFile = new File(directoryName);
		if (!mFile.exists()) {
			// mkdirs also creates missing parent directories.
			mFile.mkdirs();
		}
		return mFile;
	}

	/**
	 * Download Task Listener
	 * 
	 */
	private DownloadTaskListener downloadTaskListener = new DownloadTaskListener() {

		@Override
		public void updateProcess(DownloadTask task) {

		}

		@Override
		public void finishDownload(DownloadTask task) {

			// The finished task is removed from the map before its file is decoded.
			finishTask(task.getContentPath());

			RecyclingBitmapDrawable bmpDrawable = null;

			String url = task.getContentPath();

			File file = null;
			String[] arr = url.split("/");
			if (arr.length > 1) {

				file = new File(FileNameHelper.getReadingBookContentName(arr));

			}

			if (file != null && file.exists()) {

				bmpDrawable = getBitmapDrawable(FileNameHelper
						.getReadingBookContentName(arr));

				addBitmapToCache(url, bmpDrawable);

				partList.remove(task.getContentPath());

			}

			// Remaining entries continue the batch; an empty queue reports this page's bitmap to
			// the listener.
			if (partList != null) {
				if (partList.size() > 0) {
					batchDownload(task.getContentPath(), partList);
				} else {
					imagePrepared.onPrepared(bmpDrawable == null ? null : bmpDrawable.getBitmap());
				}
			}
		}

		@Override
		public void preDownload() {
		}

		@Override
		public void errorDownload(int errorCode) {
			partList.clear();
		}

	};

}
