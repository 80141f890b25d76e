/*
 * Lists four feedback channels and acts on taps on the first two rows. initData builds
 * FeedbackData rows, copies each one into a map keyed by TITLE, IMAGE, ARROW and HINT, and
 * notifies the SimpleAdapter created in initView. initView must therefore run first. Binding goes
 * through this activity's setViewValue, which sets icons, arrow visibility and text. onItemClick
 * dispatches by row position: row 0 places a call and row 1 opens a mail composer.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,SimpleAdapter.ViewBinder,AdapterView.OnItemClickListener  {
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * These keys tie the maps built in initData to the from array given to SimpleAdapter; renaming
	 * one side alone breaks binding for that column.
	 */
	private final static String TITLE = "title";
	private final static String IMAGE = "img";
	private final static String ARROW="arrow";
	private final static String HINT="hint";
	
	private ImageButton mainHeadBackBtn;
    private TextView mainHeadTitle;

    private int currentPhotoPosition;
    
	private ArrayList<Integer> imageList;
	
	private ViewPager guide_viewpager;

	private List<Map<String, Object>> datas=new ArrayList<Map<String, Object>>();
	
	private List<FeedbackData> feedbackDatas=new ArrayList<FeedbackData>();
	
	/**
	 * A non-static inner class holding one row's text, icon resource and arrow flag before it is
	 * flattened into a map.
	 */
	public class FeedbackData{
		private String title;
		private String content;
		private int headImageResId;
		private boolean isArrowShow;
		public FeedbackData(String title,String content,int headImageResId,boolean isArrowShow){
			this.title=title;
			this.content=content;
			this.headImageResId=headImageResId;
			this.isArrowShow=isArrowShow;
		}
		
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public int getHeadImageResId() {
			return headImageResId;
		}
		public void setHeadImageResId(int headImageResId) {
			this.headImageResId = headImageResId;
		}
		public boolean isArrowShow() {
			return isArrowShow;
		}
		public void setArrowShow(boolean isArrowShow) {
			this.isArrowShow = isArrowShow;
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		initView();
		initData();
	}
	
	private void initView() {		
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
        mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
        mainHeadTitle.setText("意见反馈");
        mainHeadBackBtn.setOnClickListener(this);
        
        // The from and to arrays pair by index: TITLE goes to title, IMAGE to feedback_head_image,
        // ARROW to imageView_arrow, and HINT to content.
        adapter=new SimpleAdapter(this, datas, R.layout.item_feedback, 
				new String[] { TITLE, IMAGE, ARROW ,HINT},
				new int[] { R.id.title, R.id.feedback_head_image, R.id.imageView_arrow,R.id.content });
        
        // With a ViewBinder set, SimpleAdapter calls setViewValue for each mapped view first and
        // uses its default binding only when that call returns false.
        adapter.setViewBinder(this);
        
        listView=(ListView)findViewById(R.id.listViewFeedback);
        
        
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
	}

	private void initData() {
		feedbackDatas.clear();
		// Row order is significant because onItemClick switches on position: the phone row must
		// come first and the mail row second.
		feedbackDatas.add(new FeedbackData("000-00000000", "转0000分机，由馆员为您解答使用中的问题", R.drawable.feedback_tel,true));
		feedbackDatas.add(new FeedbackData("feedback@mail.example", "通过邮件反馈问题并为您解答问题", R.drawable.feedback_mail,true));
		feedbackDatas.add(new FeedbackData("示例馆信使", "私信示例馆信使，发送问题获得帮助", R.drawable.feedback_message,false));
		feedbackDatas.add(new FeedbackData("示例馆", "微信查找公众号“示例馆”\n通过“发现”->“咨询&反馈”提交问题", R.drawable.feedback_lib,false));
		
		datas.clear();
		for(FeedbackData feedbackData:feedbackDatas){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(TITLE, feedbackData.getTitle());
			map.put(IMAGE, feedbackData.getHeadImageResId());
			// The Boolean is stored unconverted so setViewValue can test it with instanceof to set
			// the arrow's visibility.
			map.put(ARROW, feedbackData.isArrowShow());
			map.put(HINT, feedbackData.getContent());
			datas.add(map);
		}
		
		// datas is the same list the adapter was built over in initView, so refilling it and
		// notifying is enough to show the rows.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		}
	}

	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		//判断是否为我们要处理的对象
		  if(view instanceof ImageView){
			  if(view.getId()==R.id.feedback_head_image){
				  // An icon id of -1 hides the icon but keeps its space (INVISIBLE rather than
				  // GONE); none of the current rows use -1.
				  if (data instanceof Integer&&(Integer) data==-1) {
						view.setVisibility(View.INVISIBLE);
						} else {
						view.setVisibility(View.VISIBLE);
						((ImageView) view).setImageResource((Integer) data);
						}
			  }else if(view.getId()==R.id.imageView_arrow){
				  // Only rows built with isArrowShow true, which are the first two, show the
				  // arrow.
				  if(data instanceof Boolean&&(Boolean)data){
					  view.setVisibility(View.VISIBLE);
				  }
				  else{
					  view.setVisibility(View.INVISIBLE);
				  }
			  }
		       // True is returned for every ImageView, including ones with other ids, so the
		       // adapter's default image binding never runs.
		       return true;
		  } else if(view instanceof TextView){
			  TextView tv=(TextView)view;
		       // The cast assumes a String; both TITLE and HINT map to String values.
		       tv.setText((String)data);
		      return true;
		  }
	// Returning false for any other view type lets SimpleAdapter apply its own binding.
	return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 2 and 3 match no case, so taps on those rows do nothing.
		switch(position){		
		case 0:
			makeCall();
			break;
		case 1:
			sendMail();
			break;
		}
	}
	
	 private void makeCall(){
		 // ACTION_CALL places the call directly instead of opening the dialer, which requires the
		 // CALL_PHONE permission.
		 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));  
		 startActivity(intent);
	    }
	 
	 private void sendMail(){
		 try{  
		        Uri uri = Uri.parse("mailto:feedback@mail.example");  
		        // ACTION_SENDTO with a mailto URI targets email apps. If none is installed,
		        // startActivity throws ActivityNotFoundException, which the catch turns into a
		        // toast.
		        Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
		        startActivity(it);  
		    }catch (Exception e){  
		        e.printStackTrace();  
		        Toast.makeText(this, "没有找到相应的软件!", Toast.LENGTH_LONG).show();  
		    }
	 }
}
