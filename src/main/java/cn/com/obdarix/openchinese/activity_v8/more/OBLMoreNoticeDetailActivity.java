/*
 * Shows the full text of one notice. onCreate reads an int id from the launching Intent.
 * initLoadData shows a loading dialog and asks the service for that notice's detail, sending the
 * student code and the id as a string. The request uses mNoticeID, so it depends on getIntentData
 * having already run in onCreate. receiveResponse takes the first item of the returned list for
 * the Get_Friend_EducationNotice_Detail task and hands it to findView, which fills the title, date
 * and content views.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.NoticeItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseNoticeListResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

import java.util.ArrayList;

public class OBLMoreNoticeDetailActivity extends OBLServiceMainActivity {

	private TextView mTitleText;
	private TextView mDateText;
	private TextView mContentText;

	/**
	 * Read from the "noticeID" extra; Bundle.getInt yields 0 when that key is absent.
	 */
	private int mNoticeID;
	/**
	 * Holds the first item of the detail response; it stays null until a response with a non-empty
	 * list arrives, which findView checks.
	 */
	private NoticeItem mNoticeItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.friend_notice_detail);
		setActionBarTitle(R.string.ob_string_friend_notice_detail);
		setActionBarBg(getResources().getDrawable(R.drawable.img_actionbar_bg));
		getIntentData();
	}

	@Override
	public void initLoadData() {
		super.initLoadData();
		showLoadingProgress(this, R.string.ob_loading_tips);
		// The id is sent as its decimal string, so 57 becomes "57".
		mService.getEducationNoticeItemDetail(
				OBLMoreNoticeDetailActivity.class, getStudentCode(),
				String.valueOf(mNoticeID));
	}

	@Override
	public void receiveResponse(Intent intent, TaskType taskType, String action,
			BusinessResponse response) {
		super.receiveResponse(intent, taskType, action, response);
		// Responses for any other task type get only the superclass handling.
		if (taskType == TaskType.Get_Friend_EducationNotice_Detail) {
			GetCourseNoticeListResponse noticeListResponse = (GetCourseNoticeListResponse) response;
			ArrayList<NoticeItem> arrayList = noticeListResponse
					.getNoticeList();
			// A null or empty list leaves the views unfilled.
			if (arrayList != null && arrayList.size() > 0) {
				mNoticeItem = arrayList.get(0);
				findView();
			}
		}
	}

	public void getIntentData() {
		mNoticeID = getIntent().getExtras().getInt("noticeID");
	}

	private void findView() {
		if (mNoticeItem != null) {
			mTitleText = (TextView) (findViewById(R.id.noticeDetailName));
			mDateText = (TextView) (findViewById(R.id.noticeDetailDate));
			mContentText = (TextView) (findViewById(R.id.noticeDetailContent));
			mTitleText.setText(mNoticeItem.getNoticeTitle());
			mDateText.setText(OBUtil.getDateFormatHourString(mNoticeItem
					.getNoticeDate()));
			// The raw content is first reformatted, then parsed as HTML and flattened with
			// toString, which drops all styling, and the plain text is reformatted once more
			// before display.
			mContentText.setText(OBUtil.getFormatNotice(Html
					.fromHtml(
							OBUtil.getFormatNoticeContent(mNoticeItem
									.getNoticeContent())).toString()));
		}
	}

}
