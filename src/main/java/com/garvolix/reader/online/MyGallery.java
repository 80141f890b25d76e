/*
 * Extends Gallery into a page viewer for MyImageView pages. A pinch listener, installed by the
 * two-argument constructor, scales the selected page. A GestureDetector fed from onTouchEvent
 * handles double-tap zoom and the tap zones, and onScroll decides per drag whether to pan a zoomed
 * page or let Gallery move to the neighbouring page. Neighbours are found by matching the selected
 * view's getName() against the paths array given to setIPrepareNextImage, and each lookup also
 * records an index in position. A neighbour whose file is not yet on disk is not scrolled to;
 * IPrepareNextImage.onPrepareNext is asked to fetch it instead, while the shared imageView field
 * is refreshed from getSelectedView() by the touch, scroll and release handlers.
 */
package com.garvolix.reader.online;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.garvolix.reader.AppContext;

public class MyGallery extends Gallery {
	/**
	 * Receives every event passed through onTouchEvent and drives onDoubleTap and onSingleTapUp
	 * below.
	 */
	private GestureDetector gestureScanner;
	private IPrepareNextImage iPrepareNextImage;
	/**
	 * Page paths in reading order; the neighbour lookups iterate it, so it must be set through
	 * setIPrepareNextImage before any tap or drag reaches them.
	 */
	private String[] paths;
	/**
	 * Index written as a side effect of findNextPath and findPrevPath, then used by
	 * onSingleTapUp's setSelection and by the activity's periodic read log; it stays 0 until the
	 * first lookup.
	 */
	private int position = 0;

	public void setIPrepareNextImage(IPrepareNextImage iPrepareNextImage,
			String[] paths) {
		this.iPrepareNextImage = iPrepareNextImage;
		this.paths = paths;
	}

	public MyGallery(Context context) {
		// Resolves to the two-argument constructor, so this path also gets the pinch listener.
		this(context, null);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		// Unlike the two-argument constructor, this installs no pinch-zoom touch listener.
		super(context, attrs, defStyle);
		gestureScanner = new GestureDetector(new MySimpleGesture());
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureScanner = new GestureDetector(new MySimpleGesture());
		// The listener returns false, so every event still reaches onTouchEvent and the gesture
		// detector after the pinch handling.
		this.setOnTouchListener(new OnTouchListener() {
			private float baseValue;
			private float originalScale;

			public boolean onTouch(View v, MotionEvent event) {
				View view = getSelectedView();
				if (view instanceof MyImageView) {
					imageView = (MyImageView) view;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// A new gesture starts from the page's current scale; baseValue 0 marks
						// that no two-finger distance has been taken yet.
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& event.getPointerCount() == 2) {
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float value = (float) Math.sqrt(x * x + y * y);
						// The first two-finger move only records the starting finger distance, and
						// later moves scale by the ratio to it. For example, a base of 200 px, a
						// current 300 px and originalScale 2.0 give 3.0.
						if (baseValue == 0) {
							baseValue = value;
						} else {
							float scale = value / baseValue;
							// Results below 1.0 are pinned to 1.0 instead of shrinking further.
							if (originalScale * scale < 1.0f) {
								imageView.zoomTo(1.0f);
							} else {
								// x / 2 + getX(1) equals (getX(0) + getX(1)) / 2, so the zoom
								// centres on the midpoint between the fingers; the same holds for
								// y.
								imageView.zoomTo(originalScale * scale ,
										x / 2 + event.getX(1), 
										y / 2 + event.getY(1));
							}
						}
					}
				}
				return false;
			}
		} 
		);
	}

	/**
	 * A tap counts as left when its x is below a third of the reference width: widthPixels in
	 * portrait, heightPixels in landscape. For example, 720 gives x < 240, and any other
	 * orientation value never matches.
	 */
	private boolean isRangeOfLeftView(MotionEvent e) {
		boolean rangeOfLeftView = false;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int x = AppContext.metrics.heightPixels;
			if (e.getX() < x / 3) {
				rangeOfLeftView = true;
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			int x = AppContext.metrics.widthPixels;
			if (e.getX() < x / 3) {
				rangeOfLeftView = true;
			}
		}

		return rangeOfLeftView;
	}

	private boolean isRangeOfRightView(MotionEvent e) {
		boolean rangeOfRightView = false;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int x = AppContext.metrics.heightPixels;
			// Division happens first in integers, so a width of 1000 gives 333 * 2 = 666 as the
			// start of the right zone.
			if (e.getX() > (x / 3) * 2) {
				rangeOfRightView = true;
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			int x = AppContext.metrics.widthPixels;
			if (e.getX() > (x / 3) * 2) {
				rangeOfRightView = true;
			}
		}
		return rangeOfRightView;
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = getSelectedView();
			if (view instanceof MyImageView) {
				imageView = (MyImageView) view;
				// A double tap above getScaleRate() returns the page to getScaleRate(); at or
				// below it, the page goes to 1.0. Both zooms are around the screen centre with
				// 200f as the last argument.
				if (imageView.getScale() > imageView.getScaleRate()) {
					imageView.zoomTo(imageView.getScaleRate(),
							ReadingActivity.screenWidth / 2,
							ReadingActivity.screenHeight / 2, 200f);
				} else {
					imageView.zoomTo(1.0f,
							ReadingActivity.screenWidth / 2,
							ReadingActivity.screenHeight / 2, 200f);
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The left and right thirds turn pages and consume the tap; the middle third toggles
			// the activity's bars through onCenterItemClick and then lets Gallery handle the tap.
			boolean result = true;
			if (isRangeOfLeftView(e)) {
				// findPrevPath also moves position to the previous page's index. An empty result,
				// from the first page or a null imageView, leaves the selection unchanged.
				String prevPath = findPrevPath(imageView);
				if (!prevPath.equals("")) {
					setSelection(position);
				}
			} else if (isRangeOfRightView(e)) {
				String nextPath = findNextPath(imageView);
				if (!nextPath.equals("")) {
					setSelection(position);
				}
			} else {
				if (onCenterItemClick != null) {
					onCenterItemClick.onCenterItemClick();
				}
				result = super.onSingleTapUp(e);
			}
			return result;
		}

	}

	public int getPosition() {
		return position;
	}

	/**
	 * Scans paths for the current page name and counts every non-matching entry, so position ends
	 * at the index after the match. For example, [a, b, c] with name b yields c and position 2. A
	 * last-page match returns "" with position length-1, and an absent name returns "" with
	 * position equal to paths.length.
	 */
	private String findNextPath(MyImageView myImageView) {
		String nextPath = "";
		if (myImageView != null) {
			boolean find = false;
			String name = myImageView.getName();
			position = 0;
			for (String path : paths) {
				if (name.equals(path)) {
					find = true;
				} else {
					position++;
					if (find) {
						nextPath = path;
						break;
					}
				}
			}
		}
		return nextPath;
	}

	/**
	 * Mirrors findNextPath, scanning backwards from the end. For [a, b, c] and name b it returns a
	 * with position 0; a first-page match returns "" with position 0, and an absent name returns
	 * "" with position -1.
	 */
	private String findPrevPath(MyImageView myImageView) {
		String prevPath = "";
		if (myImageView != null) {
			boolean find = false;
			String name = myImageView.getName();
			position = paths.length - 1;
			for (int i = paths.length - 1; i >= 0; i--) {
				if (name.equals(paths[i])) {
					find = true;
				} else {
					position--;
					if (find) {
						prevPath = paths[i];
						break;
					}
				}
			}
		}
		return prevPath;
	}

	private boolean nextExist(String nextPageFileName) {
		// Delegates to the activity's disk check, where an empty path splits into one segment and
		// so reports false.
		return ReadingActivity.isDownloaded(nextPageFileName);
	}

	private void doScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY, MyImageView imageView) {
		// A negative distanceX is a drag to the right, which heads to the previous page; zero or
		// positive heads to the next.
		String nextPath = distanceX < 0 ? findPrevPath(imageView) : findNextPath(imageView);
		// Gallery moves only when the neighbour's file is on disk. Otherwise an existing neighbour
		// is handed to onPrepareNext and this drag does nothing, and at either end nothing
		// happens.
		if (nextExist(nextPath)) {
			System.out.println("-------------" + nextPath);
			
			super.onScroll(e1, e2, distanceX, distanceY);
		} else if (!nextPath.equals("")) {
			iPrepareNextImage.onPrepareNext(nextPath);
		}
	}

	/**
	 * The last selected page seen by the handlers; it may be null before the first touch, which
	 * the lookups and ACTION_MOVE tolerate.
	 */
	private MyImageView imageView;
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Pages that fit within the screen always go to page navigation. A zoomed page pans until
		// its edge meets the screen edge in the drag direction, after which the drag turns the
		// page.
		View view = getSelectedView();
		if (view instanceof MyImageView) {
			imageView = (MyImageView) view;
			float[] v = new float[9];
			Matrix m = imageView.getImageMatrix();
			// Matrix values at index 2 and 5 are the X and Y translation, so v[2] is the left edge
			// of the drawn image.
			m.getValues(v);
			float width = imageView.getScale() * imageView.getImageWidth();
			float height = imageView.getScale() * imageView.getImageHeight();
			if((int)width <= ReadingActivity.screenWidth && (int)height <= ReadingActivity.screenHeight) {
				doScroll(e1, e2, distanceX, distanceY, imageView);
			}else {
				float left = v[2];
				float right = left + width;
				Rect r = new Rect();
				imageView.getGlobalVisibleRect(r);
				if (distanceX > 0) {
					//左侧
					if (r.left > 0) {
						doScroll(e1, e2, distanceX, distanceY, imageView);
					}else if(right< ReadingActivity.screenWidth){
						doScroll(e1, e2, distanceX, distanceY, imageView);
					}else {
						mainDirection(distanceX, distanceY);
					}
				}else if (distanceX < 0) {
					// On a rightward drag, turn the page if the view's right falls short of the
					// screen width or the image's left edge is already past 0; otherwise pan.
					if(r.right < ReadingActivity.screenWidth){
						doScroll(e1, e2, distanceX, distanceY, imageView);
					}
					//右侧
					else if(left > 0){
						doScroll(e1, e2, distanceX, distanceY, imageView);
					}else {
						mainDirection(distanceX, distanceY);
					}
				}
				
			}
		}
		else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}

		return false;
	}

	protected void mainDirection(float distanceX, float distanceY) {
		// Pans along whichever axis moved more. The offset is negated because scroll distances
		// point opposite to the finger's movement.
		if(Math.abs(distanceY)<Math.abs(distanceX)){
			imageView.postTranslate(-distanceX, 0);
		}else {
			imageView.postTranslate(0, -distanceY);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Returns without calling Gallery, so a fling never starts Gallery's own fling; page
		// changes come only from onScroll and taps.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Feeds the detector first, so taps and double taps are recognised whatever the switch
		// below does.
		gestureScanner.onTouchEvent(ev);
		float w = 0 ;
		float h = 0;
		int dest = 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			decidedDirection = false;
			orgPointX  = (int) ev.getX();
			System.out.println("orgPointX----"+orgPointX);
			break;
		case MotionEvent.ACTION_MOVE:
			if (imageView == null) {
				break;
			}
			w = imageView.getScale() * imageView.getImageWidth();
			h = imageView.getScale() * imageView.getImageHeight();
			if(!decidedDirection){
				if((int)w <= ReadingActivity.screenWidth && (int)h <= ReadingActivity.screenHeight){
					dest = (int) ev.getX();
					System.out.println("ACTION_MOVE----");
					decidedDirection = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			View view = getSelectedView();
			if (view instanceof MyImageView) {
				imageView = (MyImageView) view;
				w = imageView.getScale() * imageView.getImageWidth();
				h = imageView.getScale() * imageView.getImageHeight();
				// On release, a zoomed page is snapped vertically. A positive top is moved up by
				// top, and a bottom above the screen bottom is moved down by the gap; for example,
				// screenHeight 1280 with bottom 1200 moves 80 px.
				if((int)w <= ReadingActivity.screenWidth && (int)h <= ReadingActivity.screenHeight){
					dest = (int) ev.getX();
					System.out.println("dest----"+dest);
				}else {
					float[] v = new float[9];
					Matrix m = imageView.getImageMatrix();
					m.getValues(v);
					float top = v[5];
					float bottom = top + h;
					if(top > 0){
						imageView.postTranslateDur(-top, 200f);
					}
					
					Log.i("manga", "bottom:"+bottom);
					
					if(bottom < ReadingActivity.screenHeight){
						imageView.postTranslateDur(ReadingActivity.screenHeight - bottom, 200f);
					}
				}
			}
			break;
		default:
			break;
		}
		// Gallery still gets every event, which is what makes its scroll callbacks, including
		// onScroll above, run.
		return super.onTouchEvent(ev);
	}

	interface IOnCenterItemClickListener {
		void onCenterItemClick();
	}

	/**
	 * Optional; when it is null, middle taps go straight to Gallery.
	 */
	private IOnCenterItemClickListener onCenterItemClick;
	private boolean decidedDirection = false;
	private int orgPointX = 0;

	public void setOnCenterItemClick(IOnCenterItemClickListener onCenterItemClick) {
		this.onCenterItemClick = onCenterItemClick;
	}

}
