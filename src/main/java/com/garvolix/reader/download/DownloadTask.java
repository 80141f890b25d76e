/*
 * Downloads one URL on an AsyncTask worker thread, AES-encrypts the whole body and appends it to a
 * local file named from the URL's path segments, then reports the result to a
 * DownloadTaskListener. onPreExecute creates the file, and doInBackground runs download().
 * download() opens the HTTP client, checks free external storage, opens the file and hands the
 * response stream to copy(). The interrupt flag and errStatusCode are shared by all these steps:
 * cancelling, too little storage or a lost network sets interrupt, and onPostExecute then reports
 * errStatusCode instead of success.
 */
package com.garvolix.reader.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.util.AESUtils;
import com.garvolix.reader.util.FileNameHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * 执行成功
	 */
	public static final int ERROR_NONE = 0;

	/**
	 * SD卡内存不够
	 */
	public static final int ERROR_SD_NO_MEMORY = 1;

	/**
	 * 网络异常
	 */
	public static final int ERROR_BLOCK_INTERNET = 2;
	
	/**
	 * 未知异常
	 */
	public static final int ERROR_UNKNOWN = 3;

	/**
	 * 连接超时30秒
	 */
	public static final int TIME_OUT = 30 * 1000;

	/**
	 * Created anew in download(). It is closed there on the exits download() handles itself, or in
	 * the catch of doInBackground when an exception escapes.
	 */
	private AndroidHttpClient client = null;

	/**
	 * 文件来源路径
	 */
	private String contentPath;

	/**
	 * 下载异常的处理
	 */
	private Throwable exception;

	/**
	 * 错误状态码
	 */
	private int errStatusCode = ERROR_NONE;

	/**
	 * 用于中途断开的下载
	 */
	private boolean interrupt = false;

	private Context context;

	/**
	 * Set in onPreExecute. It stays null when contentPath is empty or has no '/', and download()
	 * then ends in an exception that is reported as ERROR_UNKNOWN.
	 */
	private File file;

	private DownloadTaskListener listener;

	private static final int BUFFER_SIZE = 8 * 1024;

	public DownloadTask(Context context, String contentPath,
			DownloadTaskListener listener) throws MalformedURLException {
		super();
		this.context = context;
		this.contentPath = contentPath;
		this.listener = listener;
	}

	public String getContentPath() {
		return this.contentPath;
	}

	@Override
	protected void onPreExecute() {
		// 预下载
		if (listener != null) {
			listener.preDownload();
		}

		if (null != contentPath && contentPath.length() > 0) {
			String[] splits = contentPath.split("/");
			if (splits.length > 1) {
				file = new File(FileNameHelper.getReadingBookContentName(splits));
				// Created empty when absent, so that download() can read its length and open it
				// for appending.
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		boolean isSuccess = false;

		try {
			// A task cancelled before this point skips the download and returns false.
			if (!interrupt) {
				isSuccess = download();
			}
		} catch (Exception e) {
			// Any exception ends as ERROR_UNKNOWN. download() closes the client only on the paths
			// it handles itself, so it is closed here.
			if (client != null) {
				client.close();
			}
			this.exception = e;
			errStatusCode = ERROR_UNKNOWN;
		}

		return isSuccess;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// An interrupted run reports errStatusCode whatever success holds, because download()
		// still returns true after copy() stops on a lost network. With ERROR_NONE no listener
		// call is made.
		if (interrupt) {
			if (ERROR_NONE != errStatusCode) {
				if (listener != null) {
					listener.errorDownload(errStatusCode);
				}
			}

		} else {
			if (exception != null) {
				Log.v(null, "Download failed.", exception);
			}
			if (listener != null && success) {
				listener.finishDownload(this);
				listener.updateProcess(this);
			} else if (listener != null) {
				listener.errorDownload(errStatusCode);
			}
		}
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		interrupt = true;
	}

	/**
	 * 下载文件
	 * 
	 * @throws Exception
	 */
	private boolean download() throws Exception {
		boolean isSuccess = false;
		HttpGet httpGet = new HttpGet(contentPath);

		client = AndroidHttpClient.newInstance("DownloadTask");

		HttpResponse resp = client.execute(httpGet);

		// 判断SD卡空间是否足够
		long availableSize = getAvailableStorage();
		// Fails with ERROR_SD_NO_MEMORY when the local file's current length is greater than the
		// free external storage. Setting interrupt makes onPostExecute report that code. A new
		// empty file passes even when getAvailableStorage() returns 0.
		if (file.length() > availableSize) {
			errStatusCode = ERROR_SD_NO_MEMORY;
			interrupt = true;
			client.close();
			return isSuccess;
		}

		try {
			// copy() seeks to the end of this file, so an existing file keeps its bytes and the
			// new encrypted data is appended after them.
			outputStream = new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			Log.v(null, "OutputStream Error");
			errStatusCode = ERROR_UNKNOWN;
			client.close();
			return isSuccess;
		}

		InputStream inputStream = null;
		try {
			inputStream = resp.getEntity().getContent();
		} catch (IOException e) {
			errStatusCode = ERROR_UNKNOWN;
			outputStream.close();
			client.close();
			return isSuccess;
		}
		// copy() closes both streams in its finally block. It also returns normally when it
		// stopped for a lost network, so this path then still returns true, with interrupt set.
		copy(inputStream, outputStream);
		if (outputStream != null) {
			outputStream.close();
		}
		client.close();
		client = null;

		Log.v(null, "Download completed successfully.");
		isSuccess = true;

		return isSuccess;
	}

	private RandomAccessFile outputStream;

	/**
	 * Reads the input into memory, encrypts it in one call with AESUtils under AppContext.seed and
	 * writes the result at the end of out. Returns the number of plaintext bytes read, not bytes
	 * written, and returns 0 without reading when out is null.
	 */
	public int copy(InputStream input, RandomAccessFile out) throws Exception,
			IOException {

		int count = 0;
		if (out != null) {
			byte[] b = new byte[BUFFER_SIZE];
			BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
			
			Log.v(null, "length" + out.length());
			out.seek(out.length());	// 直接设置到文件末尾
			
			// The whole body is buffered in memory and encrypted in one call. If the read loop
			// stops early, nothing is written.
			ByteArrayOutputStream fileStream = new ByteArrayOutputStream(); 
			
			try {
				int read;
				// The network is checked after each chunk. If it is lost, ERROR_BLOCK_INTERNET and
				// interrupt are set, and the bytes buffered so far are dropped, not written.
				while (!interrupt && (read = in.read(b)) != -1) {
					fileStream.write(b, 0, read);
					count += read;
					if (!isOnline()) {
						interrupt = true;
						errStatusCode = ERROR_BLOCK_INTERNET;
						break;
					}
				}
				
				fileStream.flush();
				
				if (!interrupt) {
			    	byte[] encrypted = AESUtils.encrypt(AppContext.seed, fileStream.toByteArray());
			    	out.write(encrypted, 0, encrypted.length);
				}
			} finally {
				// A close failure sets errStatusCode to ERROR_UNKNOWN and is not rethrown.
				try {
					out.close();
				} catch (IOException e) {
					errStatusCode = ERROR_UNKNOWN;
					Log.e(null, e.getMessage(), e);
				}
				try {
					in.close();
				} catch (IOException e) {
					errStatusCode = ERROR_UNKNOWN;
					Log.e(null, e.getMessage(), e);
				}
			}
		}
		return count;
	}

	/**
	 * 判断SD可用空间大小
	 * 
	 * @return
	 */
	public static long getAvailableStorage() {

		String storageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		Log.v(null,
				"getAvailableStorage. storageDirectory : " + storageDirectory);

		long availableSize = 0;
		try {
			StatFs stat = new StatFs(storageDirectory);
			// Both factors are widened to long before multiplying: 1,000,000 free blocks of 4096
			// bytes give 4,096,000,000, which is beyond int range. If StatFs throws, the result
			// stays 0.
			availableSize = ((long) stat.getAvailableBlocks() * (long) stat
					.getBlockSize());
			Log.v(null, "getAvailableStorage. availableSize : " + availableSize);
		} catch (RuntimeException ex) {
			Log.e(null, "getAvailableStorage - exception. return 0");
		}

		return availableSize;
	}

	/**
	 * True only when an active network exists and is connected or connecting. A missing service or
	 * any exception counts as offline, which ends copy() with ERROR_BLOCK_INTERNET.
	 */
	private boolean isOnline() {
		boolean networkIsAvailable = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				networkIsAvailable = networkInfo.isConnectedOrConnecting();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return networkIsAvailable;
	}

}
