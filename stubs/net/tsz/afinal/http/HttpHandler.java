// A stand-in for afinal's HttpHandler (not on Maven Central): one file download on its own thread; with resume a partial file is continued by a Range request; callbacks on the main thread, progress about once a second and at the end.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> extends Thread {
	private final String url;
	private final File file;
	private final boolean isResume;
	private final AjaxCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled = false;

	public HttpHandler(String url, File file, boolean isResume, AjaxCallBack<T> callBack) {
		this.url = url;
		this.file = file;
		this.isResume = isResume;
		this.callBack = callBack;
	}

	/**
	 * mayInterruptIfRunning is ignored in this stub: the flag is only checked between reads, so a
	 * blocked connect or read goes on, unlike afinal's cancel, which can interrupt the worker when
	 * it is true.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		main.post(() -> callBack.onStart());
		try {
			long current = isResume && file.exists() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (current > 0) {
				conn.setRequestProperty("Range", "bytes=" + current + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code);
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				current = 0;
			}
			final long count = current + conn.getContentLengthLong();
			long lastTick = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, current > 0)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (cancelled) {
						return;
					}
					out.write(buffer, 0, read);
					current += read;
					if (SystemClock.uptimeMillis() - lastTick >= 1000) {
						lastTick = SystemClock.uptimeMillis();
						final long now = current;
						main.post(() -> callBack.onLoading(count, now));
					}
				}
			}
			final long done = current;
			main.post(() -> {
				callBack.onLoading(count, done);
				callBack.onSuccess((T) file);
			});
		} catch (final Exception e) {
			if (!cancelled) {
				main.post(() -> callBack.onFailure(e, 0, e.getMessage()));
			}
		}
	}
}
