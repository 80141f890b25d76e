/*
 * Shows one book's details, fetched by id. onCreate binds the views, reads the "bookId" extra,
 * then starts a fetch that reports back through mHandler. A progress overlay covers the screen
 * while the fetch runs. The handler hides the load indicator and, on success, fills the text views
 * and cover image through showDetail. The back button closes the screen, and the collection button
 * opens BookCollectionStatusActivity with the same bookId.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.DouBanBookInfo;
import com.garvolix.reader.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class BookDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;

	private ImageView detailBookPic;
	private TextView detailBookName;
	private TextView detailBookAuthor;
	private TextView detailBookPublisher;
	private TextView detailBookDate;
	private TextView detailBookIsbn;
	private TextView detailBookDetail;
	private Button detailBookGc;
	private Button detailBookComment;

	private LinearLayout progressBarBgLayout;
	private FrameLayout progressBarLayout;
	private LinearLayout progressBarLoadLayout;
	private TextView progressTipsText;

	private AppContext appContext;
	private String bookId;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_layout);

		appContext = (AppContext) getApplication();
		// initView has to run before loadBookDetail because loadBookDetail shows
		// progressBarLayout, which initHeadBar assigns. initIntent must also run first so that
		// bookId is set when the fetch starts.
		initView();
		initIntent();
		loadBookDetail();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}


	/**
	 * 初始化Intent
	 */
	private void initIntent() {
		bookId = getIntent().getStringExtra("bookId");
	}

	/**
	 * 获取书籍详情
	 */
	private void loadBookDetail() {
		// An empty or absent bookId skips the fetch entirely, so no progress overlay is shown and
		// the detail views keep their layout defaults.
		if (!StringUtils.isEmpty(bookId)) {

			progressBarLayout.setVisibility(View.VISIBLE);
			UIHelper.operateDoubanBookInfoFetch(appContext, bookId, mHandler);

		}
	}

	private void initView() {
		initHeadBar();
		initBody();

	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("详情");

		mainHeadBackBtn.setOnClickListener(this);

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		progressBarLoadLayout = (LinearLayout) findViewById(R.id.progress_bar_load_layout);
		progressBarBgLayout.setBackgroundColor(getResources().getColor(R.color.gray));
		// Giving the overlay a click listener makes it clickable, so taps on it are consumed by
		// onClick, which has no case for it, instead of reaching the views beneath.
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("获取数据中");
	}

	private void initBody() {

		detailBookPic = (ImageView) findViewById(R.id.detail_book_pic);
		detailBookName = (TextView) findViewById(R.id.detail_book_name);
		detailBookAuthor = (TextView) findViewById(R.id.detail_book_author);
		detailBookPublisher = (TextView) findViewById(R.id.detail_book_publisher);
		detailBookDate = (TextView) findViewById(R.id.detail_book_date);
		detailBookIsbn = (TextView) findViewById(R.id.detail_book_isbn);
		detailBookDetail = (TextView) findViewById(R.id.detail_book_detail);
		
		detailBookGc = (Button) findViewById(R.id.detail_book_gc);
		detailBookComment = (Button) findViewById(R.id.detail_book_comment);

		detailBookGc.setOnClickListener(this);
		detailBookComment.setOnClickListener(this);

	}

	/**
	 * 数据展示
	 * 
	 * @param bookDetailInfo
	 */
	private void showDetail(DouBanBookInfo bookDetailInfo) {

		if (null != bookDetailInfo) {

			// The cover is only requested for a non-empty URL; otherwise the image view keeps
			// whatever the layout gives it.
			if (!StringUtils.isEmpty(bookDetailInfo.getCover())) {
				AppContext.bitmapManager.loadBitmap(bookDetailInfo.getCover(),
						detailBookPic);
			}
			detailBookName.setText(bookDetailInfo.getTitle());
			detailBookAuthor.setText(bookDetailInfo.getAuthor());
			detailBookPublisher.setText(bookDetailInfo.getPublisher());
			detailBookDate.setText(bookDetailInfo.getDate());
			detailBookIsbn.setText("ISBN:" + bookDetailInfo.getISBN());
			// Content whose trimmed length is exactly 2 characters is replaced by the "no summary"
			// placeholder; any other content is shown unchanged.
			if (bookDetailInfo.getContent().trim().length() == 2)
				detailBookDetail.setText("暂无简介");
			else			
				detailBookDetail.setText(bookDetailInfo.getContent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
		    this.finish();
			break;
		case R.id.detail_book_gc:
			Intent intent_gc = new Intent(this, BookCollectionStatusActivity.class);
		    // Forwards the same bookId this screen received, so the collection screen works on the
		    // same book.
		    intent_gc.putExtra("bookId", bookId);
		    startActivity(intent_gc);
			break;
		}
	}

	/**
	 * A field initializer runs when the instance is built, before onCreate, so the handler already
	 * exists when loadBookDetail passes it to the fetch. The no-argument Handler binds to the
	 * creating thread's looper, which is the main thread here, so UI updates in it are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 names the operation the message answers, what carries success or error, and obj
			// carries the payload, either a DouBanBookInfo or an AppException.
			switch (msg.arg1) {
			case AppConstant.HANDLER_TYPE_DOUBAN_BOOKINFO_FETCH:
				// The load indicator is hidden for both outcomes, but the overlay frame is only
				// hidden once a non-null book arrives; on an error or a null book it stays up.
				progressBarLoadLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					DouBanBookInfo douBanBookInfo = (DouBanBookInfo) msg.obj;
					if (null != douBanBookInfo) {
						progressBarLayout.setVisibility(View.GONE);
						showDetail(douBanBookInfo);
					}
					break;
				case AppConstant.HANDLER_TYPE_ERROR:
					((AppException) msg.obj).makeToast(BookDetailActivity.this);
					break;
				}
				break;

			}
		}
	};

}
