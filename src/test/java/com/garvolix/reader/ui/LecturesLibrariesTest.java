/*
 * Robolectric tests that start from the home screen's menu tiles and go through the lecture list
 * and its details, then the library list, the map, a library's details and sorting by distance.
 * `tapAndOpen` and `home` are static and package-visible, and `MoreSettingsTest` reuses them to
 * reach its own screens. Every test builds a new `MainActivity`. The lists fill from server
 * replies, so each test waits on the adapter count before it reads rows. `names` turns the library
 * list into a list of strings, so the order can be compared in one assertion.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;
import com.garvolix.reader.bean.EventInfo;
import com.garvolix.reader.bean.Library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Lectures and libraries, from the home menu tiles. */
public class LecturesLibrariesTest extends ServerTestBase {

	/** Taps a view and opens the activity it started. */
	static <T extends Activity> T tapAndOpen(Activity from, int viewId, Class<T> cls) {
		// The click has to come first: `open` takes the activity that this click started, so
		// without it there is nothing to open.
		from.findViewById(viewId).performClick();
		return open(from, cls);
	}

	static MainActivity home() {
		// `setup()` runs the activity through create, start and resume, so its views exist and
		// react to clicks before any tile is tapped.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void lecturesListAndDetail() {
		EventActivity events = tapAndOpen(home(), R.id.main_item5, EventActivity.class);
		ListView list = (ListView) events.findViewById(R.id.lecture_show_listview);
		// The list fills from a server reply, so reading rows before this wait would find only the
		// header. A count above 4 means the lectures are in, with the header at position 0.
		waitFor(() -> list.getAdapter().getCount() > 4);
		// `getView` with a null `convertView` inflates and binds a new row for position 1, the
		// first lecture. This needs no layout pass on the `ListView`.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("走进宋词的世界", ((TextView) row.findViewById(R.id.lecture_show_item_name)).getText().toString());
		assertEquals("经典诵读", ((TextView) row.findViewById(R.id.lecture_show_item_addr)).getText().toString());
		assertEquals("陈老师", ((TextView) row.findViewById(R.id.lecture_show_item_people)).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the pull header row opens nothing
		assertNull(shadowOf(events).getNextStartedActivity());

		list.performItemClick(row, 1, 0);
		EventDetailActivity detail = open(events, EventDetailActivity.class);
		// Location and booking time are checked against the `EventInfo` that the list put into the
		// intent. This ties the detail screen to the item it was given rather than to fixed
		// strings.
		EventInfo info = (EventInfo) detail.getIntent().getSerializableExtra("eventInfo");
		assertEquals("走进宋词的世界", text(detail, R.id.event_name));
		assertEquals(info.getLocation(), text(detail, R.id.event_location));
		assertEquals(info.getEndOrderDate(), text(detail, R.id.event_booktime));
		// The booking button shows for this lecture but is `GONE` for "星空与宇宙" below, so the detail
		// screen decides per event whether booking is offered.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.event_book).getVisibility());

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		EventDetailActivity noBooking = open(events, EventDetailActivity.class);
		assertEquals("星空与宇宙", text(noBooking, R.id.event_name));
		assertEquals(View.GONE, noBooking.findViewById(R.id.event_book).getVisibility());
	}

	/**
	 * Reads `getLibName` from every adapter item in adapter order. Each item is cast to `Library`,
	 * so this fails on a list that holds anything else.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Library) list.getAdapter().getItem(i)).getLibName());
		}
		return names;
	}

	/**
	 * All three library tests start here. The wait ends only when the list holds exactly 8
	 * libraries, so a partial or duplicated reply never passes.
	 */
	static NearLibraryActivity libraries() {
		NearLibraryActivity near = tapAndOpen(home(), R.id.main_item6, NearLibraryActivity.class);
		ListView list = (ListView) near.findViewById(R.id.librarys_list);
		waitFor(() -> list.getAdapter().getCount() == 8);
		return near;
	}

	@Test
	public void allLibrariesAndALibrarysDetails() {
		NearLibraryActivity near = libraries();
		ListView list = (ListView) near.findViewById(R.id.librarys_list);
		assertEquals("市图书馆总馆", names(list).get(0));

		// A library row opens the map first. The library's details are one more tap away, on the
		// map's right arrow.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AMapActivity map = open(near, AMapActivity.class);
		LibraryDetailActivity detail = tapAndOpen(map, R.id.map_tap_right_arrow, LibraryDetailActivity.class);
		assertEquals("东区分馆", text(detail, R.id.lib_libname));
		assertEquals("东方路200号", text(detail, R.id.lib_address_value));
		assertEquals("东区", text(detail, R.id.lib_district_value));

		detail.findViewById(R.id.lib_phone_layout).performClick();
		// The phone row starts an intent whose data is a `tel:` URI built from the library's
		// number.
		assertEquals("tel:021-60000002", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.lib_website_layout).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.library.example/east", web.getDataString());
	}

	@Test
	public void nearbyListsTheLibrariesNearestFirst() {
		NearLibraryActivity near = libraries();
		LocationManager lm = (LocationManager) near.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is turned on before 附近 is tapped, so the location request finds an
		// enabled provider and waits for a fix instead of failing at once.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		near.findViewById(R.id.main_head_history_btn).performClick();

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(121.46);
		fix.setLatitude(31.29);
		// After the fix is delivered, the main looper is idled so that the listener callbacks and
		// the re-sort run before the list is read.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(near.getMainLooper()).idle();

		ListView list = (ListView) near.findViewById(R.id.librarys_list);
		assertEquals(Arrays.asList("北区分馆", "少年儿童图书馆", "东区分馆", "市图书馆总馆", "西区分馆",
				"大学城社区图书室", "南区分馆", "古镇社区图书室"), names(list));

		near.findViewById(R.id.main_head_borrowed_btn).performClick(); // 全部 brings back the server's order
		assertEquals("市图书馆总馆", names(list).get(0));
	}

	@Test
	public void nearbyWithoutAFixSaysLocatingFailed() {
		NearLibraryActivity near = libraries();
		LocationManager lm = (LocationManager) near.getSystemService(Context.LOCATION_SERVICE);
		// With the provider off, the location request reports no fix. The screen then shows a
		// toast starting with 定位失败 and keeps the server's order, which the last assertion checks.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		near.findViewById(R.id.main_head_history_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定位失败"));
		assertEquals("市图书馆总馆", names((ListView) near.findViewById(R.id.librarys_list)).get(0));
	}
}
