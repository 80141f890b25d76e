/*
 * Started service that gets a book ready on external storage. For a plain book name it downloads
 * an encrypted zip into Temps and moves it into Zips on success. When a zip is already there, it
 * decrypts the zip chunk by chunk into Epubs on one background thread. A later start command for
 * the same name is what finds the zip and starts decoding. A PdzxInfo extra instead downloads into
 * Pdzxs from that object's URL, with no decoding. Every step is announced through IEpubAction
 * broadcasts, and the static map of running handlers is shared with isStillDownloading and
 * cancelDownload.
 */
package com.garvolix.reader.epub;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.garvolix.reader.aes.AES;
import com.garvolix.reader.bean.PdzxInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 主要任务为下载CopyrightFree的epub文件，和解密pdzx
 */
public class EpubDownloadService extends Service {
	private static final String TAG = EpubDownloadService.class.getName();

	/**
	 * Keyed by book name or pdzx id. An entry is added once a download is started and removed on
	 * success, failure or cancelDownload.
	 */
	private static HashMap<String, HttpHandler<File>> map = new HashMap<String, HttpHandler<File>>();
	private AES aes = new AES();
	/** Decodes run one after another, off the main thread. */
	private static Executor decoder = Executors.newSingleThreadExecutor();
	private FinalHttp finalHttp = new FinalHttp();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from a system restart; there is no book to handle then.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		
		createPathIfNotExists(getTempsPath());
		createPathIfNotExists(getZipsPath());
		createPathIfNotExists(getEpubsPath());
		createPathIfNotExists(getPdzxsPath());
		
		String epubName = intent.getStringExtra(getKeyOfBookName());
		PdzxInfo pdzxInfo = (PdzxInfo) intent.getSerializableExtra(getKeyOfPdzx());
		File epubFile;
		if (pdzxInfo != null) {
			// The pdzx id takes the place of the book name for every path and check below.
			epubName = pdzxInfo.getId();
			epubFile = new File(getPdzxFullPath(epubName));
			
		} else {
			epubFile = new File(getEpubFullPath(epubName));
		}
		// Each derived path must resolve to a file directly inside its folder, or the request is
		// dropped. For example, the name "a/b" gives Epubs/a/b.epub, whose parent Epubs/a differs
		// from Epubs.
		if (!isInDir(getEpubsPath(), getEpubFullPath(epubName))
				|| !isInDir(getZipsPath(), getZipFullPath(epubName))
				|| !isInDir(getTempsPath(), getTempFullPath(epubName))
				|| !isInDir(getPdzxsPath(), getPdzxFullPath(epubName))) {
			Log.w(TAG, "invalid book name: " + epubName);
			return super.onStartCommand(intent, flags, startId);
		}
		// An existing final file is reported as done at once, with no network use.
		if (epubFile.exists()) {
			if (pdzxInfo != null) {
				sendBroadcast(IEpubAction.DOWNLOAD_SUCCESS, "pdzx_" + epubName);
			} else {
				sendBroadcast(IEpubAction.DECODE_SUCCESS, epubName);
			}
		} else {
			if (pdzxInfo != null) {
				downloadPdzx(pdzxInfo);
			} else {
				File zipFile = new File(getZipFullPath(epubName));
				if (zipFile.exists()) {
					decodeToEpub(epubName);
				} else {
					// Repeated start commands for a zip that is still downloading are logged and
					// dropped.
					if (map.containsKey(epubName)) {
						Log.d(TAG, epubName + " is downloadying,don't repeat");
					} else {
						downloadZip(epubName);
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void sendBroadcast(String action, String epub) {
		Intent intent = new Intent(action);
		intent.putExtra(getKeyOfBookName(), epub);
		sendBroadcast(intent);
	}

	private String getEpubUrl(String epubName) {
		return "http://books.example/epub/" + epubName + ".zip";
	}

	public static String getKeyOfBookName() {
		return "BookName";
	}

	public static String getKeyOfPdzx() {
		return "Pdzx";
	}

	private static String getAppPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "SHLReader";
	}

	public static String getEpubsPath() {
		return getAppPath() + File.separator + "Epubs";
	}
	
	private String getTempsPath() {
		return getAppPath() + File.separator + "Temps";
	}
	
	private static String getZipsPath() {
		return getAppPath() + File.separator + "Zips";
	}
	
	private static String getPdzxsPath() {
		return getAppPath() + File.separator + "Pdzxs";
	}
	
	private void createPathIfNotExists(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. Any IOException counts as
	 * outside.
	 */
	private static boolean isInDir(String dirPath, String filePath) {
		try {
			File dir = new File(dirPath).getCanonicalFile();
			File parent = new File(filePath).getCanonicalFile().getParentFile();
			return dir.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}

	public static String getEpubFullPath(String epubName) {
		return getEpubsPath() + "/" + epubName + ".epub";
	}

	public static String getZipFullPath(String epubName) {
		return getZipsPath() + "/" + epubName + ".zip";
	}

	private String getTempFullPath(String epubName) {
		return getTempsPath() + "/" + epubName + ".temp";
	}
	
	public static String getPdzxFullPath(String epubName) {
		return getPdzxsPath() + "/" + epubName + ".pdzx";
	}

	private void downloadZip(final String epubName) {
		HttpHandler<File> download = finalHttp.download(getEpubUrl(epubName),
				getTempFullPath(epubName), true,
				new AjaxCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
						sendBroadcast(IEpubAction.DOWNLOAD_START, epubName);
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						// The move from Temps into Zips is what later makes onStartCommand decode
						// instead of download.
						t.renameTo(new File(getZipFullPath(epubName)));
						map.remove(epubName);
						sendBroadcast(IEpubAction.DOWNLOAD_SUCCESS, epubName);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						// Long arithmetic before the cast: 300 of 1200 bytes gives 30000 / 1200 =
						// 25.
						int process = (int) (current * 100 / count);
						Log.d(TAG, epubName + ":" + process);
						Intent intent = new Intent(
								IEpubAction.DOWNLOAD_PROCESS);
						intent.putExtra(getKeyOfBookName(), epubName);
						intent.putExtra("process", process);
						sendBroadcast(intent);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.d(TAG, epubName + ":" + errorNo + "," + strMsg);
						map.remove(epubName);
						sendBroadcast(IEpubAction.DOWNLOAD_FAIL, epubName);
					}
				});
		map.put(epubName, download);
	}

	private void downloadPdzx(final PdzxInfo pdzxInfo) {
		final String epubName = pdzxInfo.getId();
		HttpHandler<File> download = finalHttp.download(pdzxInfo.getPathUrl(),
				getTempFullPath(epubName), true, new AjaxCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
						sendBroadcast(IEpubAction.DOWNLOAD_START, epubName);
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						t.renameTo(new File(getPdzxFullPath(epubName)));
						map.remove(epubName);
						sendBroadcast(IEpubAction.DOWNLOAD_SUCCESS, "pdzx_" + epubName);
						
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						int process = (int) (current * 100 / count);
						Log.d(TAG, epubName + ":" + process);
						Intent intent = new Intent(
								IEpubAction.DOWNLOAD_PROCESS);
						intent.putExtra(getKeyOfBookName(), "pdzx_" + epubName);
						intent.putExtra("process", process);
						sendBroadcast(intent);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.d(TAG, epubName + ":" + errorNo + "," + strMsg);
						map.remove(epubName);
						sendBroadcast(IEpubAction.DOWNLOAD_FAIL, epubName);
					}
				});
		map.put(epubName, download);
	}

	public static boolean isStillDownloading(String epubName) {
		return map.containsKey(epubName);
	}

	private void decodeToEpub(final String epubName) {
		// output->epubs
		sendBroadcast(IEpubAction.DECODE_START, epubName);
		// The executor has a single thread, so decodes run one at a time in queue order, and the
		// shared aes instance is used from that thread only.
		decoder.execute(new Runnable() {
			public void run() {
				dec(aes, epubName);
			}
		});
	}
	
	private void dec(AES aes, String sourceName) {
        try {
        			
			// 读取要随即访问的文件以最原始的格式即是byte数组传输效率高
			String encryptedFile = ".zip";
			String decryptedFile = ".epub";
			// Each 524,304-byte slice is decrypted on its own. A 1,200,000-byte zip gives total 2
			// (1,048,608 bytes) and remains 151,392.
			long decodeLength = 512 * 1024 + 16;
			
			String zipPath = getZipFullPath(sourceName);
			RandomAccessFile in = new RandomAccessFile(zipPath, "r");
			long contentLength = in.length();
			in.close();
			long total = contentLength / decodeLength;
			long remains = contentLength % decodeLength;
			System.out.println("----------- dec -total--remains--" + total + "---"+ remains);

			// 由于是随机访问所以进行文件的创建
			for (long i = 0; i < total; i++) {
				// Slices are read at i × 524,304 and appended in order, so the epub is built
				// strictly front to back.
				byte[] encryptedBytes = randRead(sourceName + encryptedFile, (int) (i * decodeLength), (int) decodeLength);
                byte[] decryptedBytes = aes.decryptByteByte(encryptedBytes);
                appendWrite(sourceName + decryptedFile, decryptedBytes);
			}
			
			if (remains > 0) {
				byte[] encryptedBytes = randRead(sourceName + encryptedFile, (int) (total * decodeLength), (int) remains);
                byte[] decryptedBytes = aes.decryptByteByte(encryptedBytes);
                appendWrite(sourceName + decryptedFile, decryptedBytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendBroadcast(IEpubAction.DECODE_FAIL, sourceName);
			return;
		}
		System.out.println("-----------OOOOOOKKKKKKKK-----" + sourceName);
		sendBroadcast(IEpubAction.DECODE_SUCCESS, sourceName);
    }
	
private void appendWrite(String fileName, byte[] buffer) throws IOException {
		
		try {
			// Opens the file under Epubs and writes at its current end, so every call extends the
			// same file.
			RandomAccessFile out = new RandomAccessFile(getEpubsPath() + "/" + fileName, "rw");
			long fileLength = out.length();
			out.seek(fileLength);
			out.write(buffer);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Reads up to length bytes from a file under Zips at offset start. On IOException the stack
	 * trace is printed and the buffer is returned as allocated.
	 */
	private byte[] randRead(String fileName, int start, int length) {
		byte[] buffer = new byte[length];
		try {
			RandomAccessFile input = new RandomAccessFile(
					getZipsPath() + "/" + fileName, "rw");
			input.seek(start);
			input.read(buffer, 0, length);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Removing the entry lets isStillDownloading return false and lets a new start command
	 * download the book again.
	 */
	public static void cancelDownload(String epubName) {
		if (map.containsKey(epubName)) {
			map.get(epubName).cancel(true);
			map.remove(epubName);
		}
	}
}
