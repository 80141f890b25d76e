/*
 * Runs on launch and shows a six-image swipe guide only the first time the app is used. onCreate
 * reads a boolean from default shared preferences, which defaults to true. When it is true, the
 * pager is filled; otherwise the activity opens MainActivity and finishes at once. The page-change
 * listener updates currentPhotoPosition, and each page's click and touch listeners read it. On the
 * last page, a tap or a leftward drag writes the flag as false and opens MainActivity.
 */
package com.garvolix.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvolix.reader.R;

import java.util.ArrayList;

/**
 * 导航页
 */
public class GuideActivity extends Activity {
	/**
	 * The preference key; it reads as true until setFirstLogined writes false.
	 */
	private final String IS_FIRST_LOGIN = "is_first_login";
	
	/**
	 * Shared between the page-change listener and every page's listeners. It starts at 0, matching
	 * setCurrentItem(0).
	 */
	private int currentPhotoPosition;
	
	private ViewPager guide_viewpager;
	
	private ArrayList<Integer> imageList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		
		if (isFirstLogin()) {
			initView();
			initData();
		} else {
			goMain();
		}
	}
	
	private void initView() {
		guide_viewpager = (ViewPager)findViewById(R.id.guide_viewpager);
	}
	
	private void initData() {
		imageList = new ArrayList<Integer>();
		imageList.add(R.drawable.guide_img1);
		imageList.add(R.drawable.guide_img2);
		imageList.add(R.drawable.guide_img3);
		imageList.add(R.drawable.guide_img4);
		imageList.add(R.drawable.guide_img5);
		imageList.add(R.drawable.guide_img6);
		
		fillViewPagerData(imageList);
	}
	
	private void fillViewPagerData(ArrayList<Integer> imageList) {
		GuideAdapter otherAdapter = new GuideAdapter(this, imageList);
		guide_viewpager.setAdapter(otherAdapter);
		
		guide_viewpager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the pager's own swipe handling untouched.
				return false;
			}
		});
		guide_viewpager.setCurrentItem(0);
		guide_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// This is updated only when a page settles, so while the user drags away from the
				// last page it still holds the last index.
				currentPhotoPosition = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private void goMain() {
		Intent intent=new Intent(this, MainActivity.class);	
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private class GuideAdapter extends PagerAdapter{

		/**
		 * Each page's ImageView is created up front, one per resource, and reused. instantiateItem
		 * and destroyItem add and remove these same view objects.
		 */
		private ArrayList<View> view_lists = new ArrayList<View>();
		
		public GuideAdapter(Context context,ArrayList<Integer> imageList){
			super();
			for(int i = 0;i<imageList.size();i++){
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(imageList.get(i));
				view_lists.add(imageView);
			}
		}
		
		@Override
		public int getCount() {
			return view_lists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object, because instantiateItem returns the view.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		/**
		 * The page is removed using the stored view at this position, which is the same object
		 * instantiateItem added.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(view_lists.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = view_lists.get(position);
			
			container.addView(view);
			// Listeners are set again each time the page is instantiated and replace the previous
			// ones.
			view_lists.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("currentPhotoPosition---------" + currentPhotoPosition);
					
					// With six images the last index is 5, so only a tap on the sixth page leaves
					// the guide.
					if(currentPhotoPosition == view_lists.size() - 1){
						//判断当前页是不是最后一页，如果当前加载到最后一个页面，就进入
						setFirstLogined();
						Intent intent =new Intent(GuideActivity.this, MainActivity.class);	
						startActivity(intent);
						finish();
						// The transition is set right after finish so the exit animates with these
						// animations.
						GuideActivity.this.overridePendingTransition(R.anim.open_to_left,R.anim.open_from_right);
					}
				}
			});
			view_lists.get(position).setOnTouchListener(new View.OnTouchListener() {
				// isStart belongs to this listener instance. It keeps a single drag, which sends
				// many MOVE events, from calling goMain more than once, and it resets when the
				// page is re-instantiated with a new listener.
				boolean isStart = false;
				float x1,x2;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int act = event.getAction();
					
					switch(act){
						case MotionEvent.ACTION_DOWN:
							x1 = event.getX();
							break;
						case MotionEvent.ACTION_MOVE:
							x2 = event.getX();
							// x1 - x2 > 0 means the finger moved left since touch-down. For
							// example, down at 300 and a move at 280 give 20 and leave the guide,
							// so even one pixel counts.
							if(currentPhotoPosition == view_lists.size() - 1){
								//判断是否在最后一页
								if(x1 - x2 > 0 && !isStart){
									//判断是最后一页是不是从由向左滑动
									isStart = true;
									setFirstLogined();
									goMain();
								}
							}
							break;
					}
					return true;
				}
			});
			return view;
		}
		
	}
	
	/**
	 * 判断是否第一次登录使用改应用
	 */
	private boolean isFirstLogin(){
		boolean isLogin=false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns true when the key has never been written, so a fresh install sees the guide.
		isLogin=prefs.getBoolean(IS_FIRST_LOGIN, true);
		return isLogin;	
	}
	
	/**
	 * 设置第一次登陆标志
	 */
	private void setFirstLogined(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=prefs.edit();
	    editor.putBoolean(IS_FIRST_LOGIN, false);
	    // commit writes synchronously, so the flag is stored before MainActivity starts.
	    editor.commit();
	}
}
