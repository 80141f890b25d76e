/*
 * Lists categories and returns the one the user picks to the caller, with result code 200 and the
 * name under "categoryName". The categories are kept in appContext.categLists as rows of two, and
 * the adapter reads that list directly. They are fetched only when that shared list is empty, so a
 * later visit reuses rows built earlier in the same process. On a successful fetch the handler
 * adds an extra epub entry at the front, regroups everything into pairs with sort and refreshes
 * the adapter.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.adapter.CategoryAdapter;
import com.garvolix.reader.bean.Category;
import com.garvolix.reader.bean.CategoryResult;
import com.garvolix.reader.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {
	public static String hot = "热门图书";
	public static String epub = "文本版图书";
	
	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;

	private ListView categoryList;
	private CategoryAdapter categoryAdapter;
	private List<Category> categories = new ArrayList<Category>();
	
	private LinearLayout progressBarBgLayout;
	private FrameLayout progressBarLayout;
	private TextView progressTipsText;
	
	private AppContext appContext;
	
	/**
	 * Rebuilds appContext.categLists from categories as two-item rows, padding the last row with
	 * null when the count is odd. Example: 5 categories give lines = 2 + 1 = 3 rows, namely [0,1],
	 * [2,3] and [4,null]; zero categories give no rows.
	 */
	private void sort() {
		// The list is cleared in place rather than replaced because the adapter holds a reference
		// to this same list object.
		appContext.categLists.clear();
		
		int cates_count = categories.size();
		int lines = (cates_count/2)  + (cates_count % 2 == 0? 0:1);
		
		for (int i = 0; i < lines; i++) {
			List<Category> subCategories = new ArrayList<Category>();
			for (int j=i*2; j<(i+1)*2; j++) {
				if (j < cates_count) 
					subCategories.add(categories.get(j));
				else 
					subCategories.add(null);
			}
			appContext.categLists.add(subCategories);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		
		appContext = (AppContext) getApplication();
		initView();
		initData();
	}

	/**
	 * 初始化分类数据
	 */
	private void initData() {
		if (appContext.categLists.size() == 0) {
			progressBarLayout.setVisibility(View.VISIBLE);
			UIHelper.operateEBookCategory(appContext, "", mHandler);
		}
	}

	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("分类");

		mainHeadBackBtn.setOnClickListener(this);

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		// A Drawable alpha of 30 out of 255 leaves the overlay background mostly transparent.
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("获取数据中");
	}

	private void initBody() {
		categoryList = (ListView) findViewById(R.id.category_list);
		categoryAdapter = new CategoryAdapter(this, appContext.categLists);
		categoryList.setAdapter(categoryAdapter);
		categoryAdapter.setOnTextViewClickListener(new CategoryAdapter.OnClickListener() {
			@Override
			public void onClick(String categoryName) {
				
				
			// An empty name is ignored and the screen stays open.
			if (!StringUtils.isEmpty(categoryName)) {
					
					Intent intent = new Intent();
					intent.putExtra("categoryName", categoryName);
					CategoryActivity.this.setResult(200, intent);
					
					CategoryActivity.this.finish();
					
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
		    this.finish();
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case AppConstant.HANDLER_TYPE_EBOOK_CLASS:
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					CategoryResult categoryResult = (CategoryResult) msg.obj;
					if (null != categoryResult) {
						// An empty category list leaves the existing rows untouched and shows no
						// message; only a null result triggers the failure toast.
						if (categoryResult.getCategories().size() > 0) {
							categories.clear();
							
							// This added entry has only its classType set, to epub, so after sort
							// it fills the left cell of the first row.
							Category category = new Category();
							category.setClassType(epub);
							categories.add(category);
							
							categories.addAll(categoryResult.getCategories());
							sort();
							categoryAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(CategoryActivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case AppConstant.HANDLER_TYPE_ERROR:
					((AppException) msg.obj).makeToast(CategoryActivity.this);
					break;
				}
				break;

			}
		}
	};
}
