/*
 * Broadcast action names shared by EpubDownloadService and EpubActivity. The four download actions
 * carry the BASE prefix; the three decode actions are used exactly as written.
 */
package com.garvolix.reader.epub;

public interface IEpubAction {

	String BASE = "com.garvolix.reader.epub.";
	
	// ----------下载部分---------
	
	String DOWNLOAD_START = BASE + "download.start";

	String DOWNLOAD_SUCCESS = BASE + "download.success";

	String DOWNLOAD_PROCESS = BASE + "download.process";

	String DOWNLOAD_FAIL = BASE + "download.fail";
	
	// ----------解析部分---------
	
	String DECODE_START = "decode.start";

	String DECODE_SUCCESS = "decode.success";

	String DECODE_FAIL = "decode.fail";
}
