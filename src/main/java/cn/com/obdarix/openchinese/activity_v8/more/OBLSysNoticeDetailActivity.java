/*
 * Shows one system notice whose title, date and content arrive as the String extras "title",
 * "date" and "content", as put by OBLRecSysNoticeActivity. Nothing is fetched from the service.
 * onResume and initLoadData only forward to the superclass.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;

public class OBLSysNoticeDetailActivity extends OBLServiceMainActivity {

	private TextView mTitleText;
	private TextView mDateText;
	private TextView mContentText;
	
	private String title;
	
	private String date;
	
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.friend_notice_detail);
		setActionBarTitle(R.string.ob_string_friend_notice_detail);
		setActionBarBg(getResources().getDrawable(R.drawable.img_actionbar_bg));
		mTitleText = (TextView) (findViewById(R.id.noticeDetailName));
		mDateText = (TextView) (findViewById(R.id.noticeDetailDate));
		mContentText = (TextView) (findViewById(R.id.noticeDetailContent));
		// getIntentData writes straight into the three views, so it has to run after they are
		// looked up above.
		getIntentData();
	}
	/**
	 * 获取消息Intent
	 */
	private void getIntentData() {
		Bundle bundle=getIntent().getExtras();
		title = bundle.getString("title");
		date = bundle.getString("date");
		content = bundle.getString("content");
		mTitleText.setText(title);
		mDateText.setText(date);
		mContentText.setText(content);
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	@Override
	public void initLoadData() {
		super.initLoadData();

	}


}
