/*
 * Lets the user pick a search field with a row of tab buttons, type a keyword and open
 * SearchResultListActivity with the keyword and the chosen field name. The chosen field lives in
 * TAB_TYPE_CURRENT. The tab click listeners set it, and doSearch reads it when Enter is released
 * in the keyword box. A scan area and a scan button both open CaptureActivity for a result, and a
 * returned barcode is only shown in a toast.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class BookSearchActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * onActivityResult matches against this code to recognise the reply from the scan screen.
	 */
	private static final int REQUEST_CODE = 10001;
	
	/**
	 * These strings are sent unchanged as the "type" extra to the result list.
	 */
	private static final String TAB_TYPE_AUTHOR = "author";
	private static final String  TAB_TYPE_TITLE = "title";
	private static final String  TAB_TYPE_ISBN = "ISBN";
	private static final String  TAB_TYPE_ISSN = "ISSN";
	private static final String  TAB_TYPE_SUBJECT = "subject";
	
	//默认值为title
	private String TAB_TYPE_CURRENT = TAB_TYPE_TITLE;
	
	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;
	
	private AppContext appContext;
	
	private Button       isbnBtn;
	private Button       authorBtn;
	private Button       booknameBtn;
	private Button       isrcBtn;
	private Button       subjectBtn;
	private EditText     keywordEdt;
	
	private LinearLayout scanLayout;
	private Button       scanBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_search_layout);
		appContext = (AppContext) getApplication();
		initView();		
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
		
	
	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("书目检索");
		
		mainHeadBackBtn.setOnClickListener(this);
	}
	
	private void initBody(){
		isbnBtn = (Button) findViewById(R.id.booksearch_isbn_btn);
		authorBtn = (Button) findViewById(R.id.booksearch_author_btn);
		booknameBtn = (Button) findViewById(R.id.booksearch_bookname_btn);
		isrcBtn = (Button) findViewById(R.id.booksearch_isrc_btn);
		subjectBtn = (Button) findViewById(R.id.booksearch_subject_btn);
		
		// Each tab gets its own listener that closes over its button and field name; note that
		// isrcBtn selects ISSN.
		isbnBtn.setOnClickListener(bookSearchTabBtnClick(isbnBtn,TAB_TYPE_ISBN));
		authorBtn.setOnClickListener(bookSearchTabBtnClick(authorBtn,TAB_TYPE_AUTHOR));
		booknameBtn.setOnClickListener(bookSearchTabBtnClick(booknameBtn, TAB_TYPE_TITLE));
		isrcBtn.setOnClickListener(bookSearchTabBtnClick(isrcBtn, TAB_TYPE_ISSN));
		subjectBtn.setOnClickListener(bookSearchTabBtnClick(subjectBtn, TAB_TYPE_SUBJECT));
		
		keywordEdt = (EditText) findViewById(R.id.keyword_edt);
		keywordEdt.setOnKeyListener(new OnKeyDoneListener());
		
		scanLayout = (LinearLayout) findViewById(R.id.booksearch_scan_layout);
		scanBtn = (Button) findViewById(R.id.booksearch_scan_btn);
		scanLayout.setOnClickListener(this);
		scanBtn.setOnClickListener(this);
	}
	
	private void doSearch() {
		// The keyword is trimmed, so input that is only whitespace counts as empty and shows the
		// prompt toast instead of starting a search.
		String keyword = keywordEdt.getText().toString().trim();
		if (StringUtils.isEmpty(keyword)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, SearchResultListActivity.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("type", TAB_TYPE_CURRENT);
			startActivity(intent);
		}
	}

	/**
	 * The listener stores the field name, then disables the pressed button and enables the other
	 * four. As a result exactly one tab, the last one pressed, is disabled, like a radio group,
	 * and it cannot be pressed again until another tab is chosen.
	 */
	private View.OnClickListener bookSearchTabBtnClick(final Button btn,final String type){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TAB_TYPE_CURRENT = type;
				if (btn==isbnBtn) {
					isbnBtn.setEnabled(false);
				}else{
					isbnBtn.setEnabled(true);
				}
				if (btn==authorBtn) {
					authorBtn.setEnabled(false);
				}else{
					authorBtn.setEnabled(true);
				}
				if (btn==booknameBtn) {
					booknameBtn.setEnabled(false);
				}else{
					booknameBtn.setEnabled(true);
				}
				if (btn==isrcBtn) {
					isrcBtn.setEnabled(false);
				}else{
					isrcBtn.setEnabled(true);
				}
				if (btn==subjectBtn) {
					subjectBtn.setEnabled(false);
				}else{
					subjectBtn.setEnabled(true);
				}
			}
		};		
	}
	
	public class OnKeyDoneListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter's ACTION_UP searches and returns true. Enter's ACTION_DOWN and every
			// other key return false, which leaves them to the EditText's normal handling.
			// Example: one Enter press delivers DOWN, which returns false, then UP, which hides
			// the keyboard, searches and returns true.
			boolean flag = false;
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					UIHelper.hideSoftInput(v);
					doSearch();
					flag = true;
				}
			}
			return flag;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_head_back:
		    this.finish();
			break;
		case R.id.booksearch_scan_layout:
			doScan();
			break;
		case R.id.booksearch_scan_btn:
			doScan();
			break;
		}
	}

	private void doScan() {
		Intent scanIntent = new Intent(BookSearchActivity.this,
				CaptureActivity.class);
		scanIntent.putExtra("afterScanTo", 1);
		BookSearchActivity.this.startActivityForResult(scanIntent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply carrying this request code and result code 200 is handled, so data is read
		// only in that case; a cancelled scan returns a different code and is ignored.
		if (requestCode == REQUEST_CODE && resultCode == 200) {
			String barcode = data.getStringExtra("barcode");
			Toast.makeText(this, "barcode="+barcode, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
}
