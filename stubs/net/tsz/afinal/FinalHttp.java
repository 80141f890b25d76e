// A stand-in for afinal's FinalHttp (not on Maven Central): only download(), which fetches the url (through URLs.local) into target on its own thread, continuing a partial target when isResume.
package net.tsz.afinal;

import com.garvolix.reader.net.URLs;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(URLs.local(url), new File(target), isResume, callBack);
		handler.start();
		return handler;
	}
}
