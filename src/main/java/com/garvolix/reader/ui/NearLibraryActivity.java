/*
 * Shows a list of libraries and lets the user switch between the full list and one sorted by
 * distance from the device. The list comes from the app-wide cache in appContext, or from a
 * network fetch whose reply arrives in mHandler and refills that cache. The "near" tab asks the
 * AMap location service for a single fix, then orderByDistance sets each library's distance, sorts
 * the shared libraries list and keeps a copy in nearLibraries for later taps. Every view of the
 * data goes through the one libraries list that backs librarysAdapter, followed by
 * notifyDataSetChanged.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.adapter.LibrarysAdapter;
import com.garvolix.reader.bean.DistanceCompareAsc;
import com.garvolix.reader.bean.Library;
import com.garvolix.reader.bean.LibraryResult;
import com.garvolix.reader.util.DistanceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearLibraryActivity extends BaseActivity implements OnClickListener, AMapLocationListener {
	private LinearLayout mainHeadTabLayout;
	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;

	/**
	 * These reuse the head-bar buttons with ids main_head_borrowed_btn and main_head_history_btn,
	 * relabelled for this screen.
	 */
	private Button allBtn, nearBtn; // 全部、附近

	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;

	private ListView librarysList;
	private LibrarysAdapter librarysAdapter;

	/**
	 * Non-null only while a location request is pending; onLocationChanged releases it and sets it
	 * back to null.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * Copy of libraries after the distance sort, shown again on later "near" taps without a new
	 * location request.
	 */
	private List<Library> nearLibraries = new ArrayList<Library>();
	private List<Library> libraries = new ArrayList<Library>();
	/**
	 * A latitude of 0 means no fix has been taken yet; beginLocation and orderByDistance both test
	 * for it.
	 */
	private Double geoLat = 0d;
	private Double geoLng = 0d;

	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_library_layout);
		appContext = (AppContext) getApplication();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 未等到定位结果就离开时注销定位监听
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
	}

	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadTabLayout = (LinearLayout) findViewById(R.id.main_head_tab);
		mainHeadTabLayout.setVisibility(LinearLayout.VISIBLE);
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setVisibility(LinearLayout.GONE);
		mainHeadBackBtn.setOnClickListener(this);
		allBtn = (Button) findViewById(R.id.main_head_borrowed_btn);
		allBtn.setText("   全部   ");
		nearBtn = (Button) findViewById(R.id.main_head_history_btn);
		nearBtn.setText("    附近  ");
		nearBtn.setOnClickListener(mainTabBtnClick());
		allBtn.setOnClickListener(mainTabBtnClick());

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		// Alpha 30 of 255 makes the overlay faint; giving it a click listener lets it take taps so
		// the views beneath don't react while loading.
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("数据加载中");
	}

	private void initBody() {
		librarysList = (ListView) findViewById(R.id.librarys_list);
		// The adapter is given the libraries list itself, so every screen change is made by
		// editing that list and calling notifyDataSetChanged.
		librarysAdapter = new LibrarysAdapter(NearLibraryActivity.this, libraries);
		librarysList.setAdapter(librarysAdapter);

		// 单击事件处理
		librarysList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position indexes the same libraries list the adapter shows, so the tapped row
				// and the extra passed to AMapActivity match.
				if (libraries.size() > 0) {
					Intent amapIntent = new Intent(NearLibraryActivity.this, AMapActivity.class);
					amapIntent.putExtra("libraryInfo", libraries.get(position));
					startActivity(amapIntent);
				}
			}
		});
	}

	private void initData() {
		// appContext.libraries is a cache shared across screens; when it is empty the fetch runs
		// with an empty string argument and the list is filled later in mHandler.
		if (appContext.libraries.size() == 0) {
			progressBarLayout.setVisibility(LinearLayout.VISIBLE);
			UIHelper.operateGetLibrary(appContext, "", mHandler);
		} else {
			libraries.clear();
			libraries.addAll(appContext.libraries);
			librarysAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One listener serves both tabs: the tapped tab is disabled and the other re-enabled, so after
	 * any tap exactly one of the two is disabled.
	 */
	private OnClickListener mainTabBtnClick() {
		return new OnClickListener() {
			public void onClick(View v) {

				if (v.getId() == R.id.main_head_borrowed_btn) { //全部
					libraries.clear();
					libraries.addAll(appContext.libraries);
					librarysAdapter.notifyDataSetChanged();
					allBtn.setEnabled(false);
				} else {
					allBtn.setEnabled(true);
				}
				if (v.getId() == R.id.main_head_history_btn) { // 附近
					beginLocation();
					nearBtn.setEnabled(false);
				} else {
					nearBtn.setEnabled(true);
				}
			}
		};
	}

	private void beginLocation() {
		// A location request starts only when there is no fix yet and there is a list to sort.
		// Otherwise the sorted copy from an earlier fix is shown again.
		if ((geoLat == 0d) && libraries.size() > 0) {
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			progressBarLayout.setVisibility(LinearLayout.VISIBLE);
			progressTipsText.setText("定位中");
			try {
				// This uses the "lbs" provider with 0 ms and 10 m as the update limits.
				// onLocationChanged removes the listener on its first call, so in effect this gets
				// one fix.
				mAMapLocManager.requestLocationUpdates(
						"lbs", 0, 10, this);
			} catch (Exception e) {
				e.printStackTrace();
				progressBarLayout.setVisibility(LinearLayout.GONE);
				Toast.makeText(this, "定位失败",
						Toast.LENGTH_LONG).show();
			}
		} else {
			libraries.clear();
			libraries.addAll(nearLibraries);
			librarysAdapter.notifyDataSetChanged();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_head_back: // 返回
				this.finish();
				break;
			default:
				break;
		}
	}

	// notify
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case AppConstant.HANDLER_TYPE_GET_LIBRARY:
					progressBarLayout.setVisibility(LinearLayout.GONE);
					switch (msg.what) {
						case AppConstant.HANDLER_TYPE_SUCCESS:
							LibraryResult libraryResult = (LibraryResult) msg.obj;
							if (libraryResult != null) {
								List<Library> datas = libraryResult.getLibraries();
								libraries.clear();
								libraries.addAll(datas);
								// Refilling the shared cache lets the next visit to this screen
								// skip the fetch.
								appContext.libraries.clear();
								appContext.libraries.addAll(datas);
								librarysAdapter.notifyDataSetChanged();
							}
							break;
						case AppConstant.HANDLER_TYPE_ERROR: //有异常--显示加载出错
							((AppException) msg.obj).makeToast(NearLibraryActivity.this);
							break;
					}
					break;
			}
		}
	};

	/**
	 * The four platform LocationListener callbacks do nothing; only the AMapLocation overload
	 * below acts on a fix.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null location is treated as a failed fix: the overlay is hidden, a toast is shown, and
		// geoLat stays 0 so the next "near" tap tries again.
		if (location != null) {
			progressBarLayout.setVisibility(LinearLayout.GONE);
			geoLat = location.getLatitude();
			geoLng = location.getLongitude();
			orderByDistance();
		} else {
			progressBarLayout.setVisibility(LinearLayout.GONE);
			Toast.makeText(NearLibraryActivity.this, "定位失败，请检查网络或GPS是否开启", Toast.LENGTH_LONG).show();
		}
		// After any result the request is stopped and the manager destroyed and nulled, so
		// onDestroy does not release it a second time.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}

	private void orderByDistance() {
		if ((geoLat != 0d) && libraries.size() > 0) {
			// 添加距离
			for (Library library : libraries) {
				// Libraries whose latitude is "" or "{}" get 10000000 so they sort after any real
				// distance. Otherwise DistanceUtils is given longitude before latitude for both
				// points.
				if ("".equals(library.getLatitude()) || "{}".equals(library.getLatitude())) {
					library.setDistance(10000000);
				} else {
					double distance = DistanceUtils.getDistance(geoLng, geoLat,
							Double.parseDouble(library.getLongitude()), Double.parseDouble(library.getLatitude()));
					library.setDistance(distance);
				}
			}
			// 按距离排序
			Collections.sort(libraries, new DistanceCompareAsc());
			nearLibraries.clear();
			nearLibraries.addAll(libraries);
			librarysAdapter.notifyDataSetChanged();
		}
	}
}
