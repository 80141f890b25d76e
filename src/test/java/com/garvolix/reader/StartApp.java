/*
 * Runs the app once and shows what it displays, with no assertions. It starts the local server and
 * resolves the launcher intent from the package manager. For each screen it reaches, it builds the
 * activity, prints every visible non-empty text depth-first and renders the screen into a 480 x
 * 800 PNG. After the first screen it moves the guide pager to its last page and clicks the pager's
 * first child. The intent that this click starts is then shown in the same way.
 */
package com.garvolix.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolix.reader.net.URLs;

import localserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the local server from stubs/, launches the
 * manifest's launcher activity under Robolectric, prints the texts each screen shows and saves a screenshot of it
 * under target/. On a first launch the guide shows; the start taps through it to the home menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		LibraryServer server = LibraryServer.start(0);
		URLs.SERVER = server.getBaseUrl();
		System.out.println("local server: " + URLs.SERVER);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = show(launch);
		ViewPager guide = (ViewPager) activity.findViewById(R.id.guide_viewpager);
		// Passing false switches pages without smooth scrolling, so the page is current at once,
		// before the click on the next line.
		guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
		guide.getChildAt(0).performClick();
		show(shadowOf(activity).getNextStartedActivity());
		server.stop();
	}

	private Activity show(Intent intent) throws Exception {
		// The class comes from the intent's component name, so show works for whichever activity
		// the manifest or the previous screen named.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		System.out.println("== " + cls.getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// Measuring and laying out at a fixed 480 x 800 gives the decor view a size without a real
		// window, so drawing into a bitmap of the same size captures the whole screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory and named after the activity, so showing
		// the same screen again overwrites its file.
		File png = new File("target", cls.getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
		return activity;
	}

	private void printTexts(View view) {
		// A view that is hidden or gone is skipped together with all its children, so only visible
		// texts are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
