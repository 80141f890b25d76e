/*
 * Gives each test its own freshly started local server and points the app's server address at it.
 * It also clears the JSON-RPC client's cached url and session, so nothing from an earlier test's
 * server carries over. Subclasses build screens under Robolectric and then call waitFor, which
 * keeps pumping the main looper until a condition holds, because replies are handled off the main
 * thread and posted back to it. open follows an intent a screen has started, and text reads a
 * TextView by id.
 */
package com.garvolix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvolix.reader.net.JsonRpcUtils;
import com.garvolix.reader.net.URLs;

import java.util.function.BooleanSupplier;

import localserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared test base: a fresh local server (stubs/localserver) on a free port for each test, the app pointed at it
 * through URLs.SERVER, and a wait for replies that come back from the request threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected LibraryServer server;

	@Before
	public void startServer() {
		// Port 0 lets the server pick a free port, so tests never clash on a fixed one; getBaseUrl
		// then reports the address it chose.
		server = LibraryServer.start(0);
		URLs.SERVER = server.getBaseUrl();
		// Cleared after URLs.SERVER changes so the client cannot keep an address or session that
		// belonged to the previous test's server.
		JsonRpcUtils.url = null;
		JsonRpcUtils.mySession = null;
	}

	@After
	public void stopServer() {
		server.stop();
		JsonRpcUtils.url = null;
		JsonRpcUtils.mySession = null;
	}

	protected static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Opens the screen that {@code from} has started, once it has, checking that it is a {@code cls}. */
	protected static <T extends Activity> T open(Activity from, Class<T> cls) {
		// The start may only happen after a reply has been handled, so the intent is peeked, which
		// leaves it in place, until it exists, and only then taken.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs whatever the request threads have posted, so the condition sees
			// the current UI; the 10 ms sleep leaves those threads time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the last pass
			// still passes; fail throws and ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for a reply");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
