/*
 * Shows the logged-in user's credit total and credit history. displayCredit sends a logged-out
 * user to LoginActivity and closes this screen. Otherwise it requests the credit report with the
 * stored "authcode" value, and the reply handler fills a header with the total and a list with one
 * row per credit entry. The rows come from datas through a SimpleAdapter keyed by TITLE, CREDIT
 * and TIME, so bindListViewData refills datas and notifies the adapter rather than replacing it.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalratec.sign.CreditReport;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.net.RequestGet;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 签到记录
 */

public class CreditsActivity extends BaseActivity implements SimpleAdapter.ViewBinder,View.OnClickListener {

	/**
	 * These map keys tell the adapter which of each row's three text views a value goes into.
	 */
	private static final String TITLE = "sign_title";
	private static final String CREDIT = "sign_credit";
	private static final String TIME = "sign_time";
	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;
	private TextView headerViewTotal,sign_title,sign_credit,sign_time;
	private View headerView;
	private ListView credict_list;
	private SimpleAdapter adapter;
	private ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	//进度条
    private LinearLayout progressBarBgLayout;
	private FrameLayout progressBarLayout;
	private TextView progressTipsText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credict);
		
		//初始化控件
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("我的积分");
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadBackBtn.setOnClickListener(this);
		credict_list =(ListView) findViewById(R.id.credict_list);
		//设置头布局
		headerView = getLayoutInflater().inflate(R.layout.credict_header, null);
		// The header is added before setAdapter, an order that older platform versions require for
		// ListView headers.
		credict_list.addHeaderView(headerView);
		headerViewTotal = (TextView) headerView.findViewById(R.id.credict_list_header);
		//设置数据源
		adapter = new SimpleAdapter(this, datas, R.layout.credict_item
				, new String[]{TITLE,CREDIT,TIME}
				, new int[]{R.id.sign_title,R.id.sign_credit,R.id.sign_time});
		//适配器关联listview
		credict_list.setAdapter(adapter);
		//设置绑定视图
		adapter.setViewBinder(this);
		//初始化进度条
		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		progressBarBgLayout.getBackground().setAlpha(30);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("获取数据中");

		//获取显示数据
		displayCredit();
	}
	
	/**
	 * 获取显示数据
	 */
	private void displayCredit() {
		final AppContext appContext=(AppContext)getApplication();
		if (!appContext.isLogin()) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			// Finishing right after starting login means no request is made and going back from
			// the login screen does not return here.
			finish();
		}else{
			//显示进度条
			progressBarLayout.setVisibility(View.VISIBLE);
			String url = "https://reader.example/jsonp/CreditApi/CreditReport.aspx?pagesize=1000&pageno=0&GUID="+UIHelper.getSharedPreference(appContext, "authcode");
			RequestGet requestGet = new RequestGet(CreditReport.class);
			requestGet.GetData(url, new Handler(){
    			@Override
    			public void handleMessage(Message msg) {
    				// Anything other than a CreditReport, including null, hides the list; the
    				// progress bar is hidden in both cases.
    				if (msg.obj != null && msg.obj instanceof CreditReport) {
    					CreditReport report = (CreditReport) msg.obj;
    					//上方总积分显示
						bindHeaderViewData(report);
						//listview数据显示
						bindListViewData(report.getData());
					}else {
						//listview数据隐藏
						credict_list.setVisibility(View.GONE);
					}
    				//隐藏进度条
    				progressBarLayout.setVisibility(View.GONE);
    			};
    		});
		}
		
	}

	/**
	 * 上方总积分显示
	 * @param report
	 */
	private void bindHeaderViewData(CreditReport report) {
		String str = report.getTotalcredit();
		String title = "我的积分:";
		String total = title+str;
		SpannableString ss = new SpannableString(total);
		ss.setSpan(new TextAppearanceSpan(CreditsActivity.this, R.style.appearance_small), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The total's span runs from the end of the label to the end of the text. Example: a total
		// of "120" gives "我的积分:120" of length 8, so a = 8 - 3 = 5 and b = 8, and the spans are
		// [0,5) small and [5,8) big.
		int a =total.length()-str.length();
		int b =total.length();
		ss.setSpan(new TextAppearanceSpan(CreditsActivity.this, R.style.appearance_big), a, b, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		headerViewTotal.setText(ss, TextView.BufferType.SPANNABLE);
	}
	
	/***
	 * listview数据显示
	 * @param list
	 */
	private void bindListViewData(List<CreditReport.CreditReportList> list) {
		datas.clear();
		for (CreditReport.CreditReportList r : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Lowercasing makes the type match regardless of case; any type not listed is labelled
			// as a one-time task.
			String str = r.getCredit_type().toLowerCase();
			if ("eliblogin".equals(str)) {
				map.put(TITLE,"每天登录");
			}else if ("elibread".equals(str)) {
				map.put(TITLE,"每天阅读");
			}else if ("elibsearch".equals(str)) {
				map.put(TITLE,"每天检索");
			}else if ("elibfeedback".equals(str)) {
				map.put(TITLE,"您的反馈已采纳");
			}else {
				map.put(TITLE,"一次性任务");
			}
			map.put(CREDIT, r.getCredit_num());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");  
			SimpleDateFormat outsdf = new SimpleDateFormat("yyyy-MM-dd");  
			// The time is URL-decoded, parsed as slash-separated year/month/day and written back
			// out with dashes. On any failure the exception is printed and the row is still added,
			// just without a TIME value.
			try {
				String temp = URLDecoder.decode(r.getTime(),"UTF-8");
				//处理日期格式
				map.put(TIME, outsdf.format(sdf.parse(temp)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			datas.add(map);
		}
		//使listview更新数据
		adapter.notifyDataSetChanged();
		credict_list.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		// Returning false leaves every view to SimpleAdapter's default text binding.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
			this.finish();
			break;
		}
	}

}
