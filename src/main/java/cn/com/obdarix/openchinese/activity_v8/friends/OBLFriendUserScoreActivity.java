/*
 * Shows the signed-in user's score, level and a per-activity score breakdown. onCreate builds the
 * screen and binds the views. initLoadData shows a loading indicator and asks mService for this
 * user's score list. receiveResponse takes the Get_User_Score_List result, stores the total in
 * mTotalScore and passes the response to handleData, which fills the total and level texts, builds
 * one row per scoring activity, and adds a subset of those rows to mLayout according to the user's
 * role.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.friend.FriendScoreInfo;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendScoreResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

public class OBLFriendUserScoreActivity extends OBLServiceMainActivity
{

	/**
	 * Holds the score rows; handleData clears it and refills it on each score response.
	 */
	private LinearLayout mLayout;
	private TextView mUserLevelText;
	private TextView mUserScoreText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setClassName(OBLFriendUserScoreActivity.this);
		setTitleBarContentView(R.layout.friend_score_list);
		setActionBarTitle(R.string.ob_string_friend_score_info);
		findView();
	}

	@Override
	public void initLoadData()
	{
		super.initLoadData();
		showLoadingProgress(this, R.string.ob_loading_tips);
		// receiveResponse below handles this request when it comes back as a Get_User_Score_List
		// task.
		mService.getUserScoreList(OBLFriendUserScoreActivity.class, getBaseUserID());
	}

    private void findView()
	{
		mLayout = (LinearLayout) findViewById(R.id.userScoreList);
		mUserLevelText = (TextView) findViewById(R.id.UserLevelText);
		mUserScoreText = (TextView) findViewById(R.id.userTotalScoreText);
	}

	/**
	 * mTotalScore and mFriendScoreInfo are set only while handling a score response. Until then
	 * they keep their defaults: 0 and null.
	 */
	private int mTotalScore;
	private FriendScoreInfo mFriendScoreInfo;

	@Override
	public void receiveResponse(Intent intent, TaskType taskType, String userType, BusinessResponse businessResponse)
	{
		// The base handling runs for every response; this class acts only on the score-list task
		// type and ignores other types.
		super.receiveResponse(intent, taskType, userType, businessResponse);
		if (taskType == TaskType.Get_User_Score_List)
		{
			// The cast relies on the score-list task always carrying a GetFriendScoreResponse.
			GetFriendScoreResponse friendScoreResponse = ((GetFriendScoreResponse) businessResponse);
			// The total is stored before handleData runs, because handleData uses it for both the
			// total text and the level computed by OBUtil.getUserLevel.
			mTotalScore = friendScoreResponse.getmTotalScore();
			handleData(friendScoreResponse);
		}
	}

	private void handleData(GetFriendScoreResponse friendScoreResponse)
	{
	    mFriendScoreInfo = friendScoreResponse.getmFriendScoreInfo();
	    mUserScoreText.setText(OBUtil.getString(this,R.string.ob_string_friend_totalScore,mTotalScore));
		mUserLevelText.setText(OBUtil.getString(this,R.string.ob_string_friend_level,OBUtil.getUserLevel(mTotalScore)));
		// Each category gets its own inflated row, because a single View can only be added to one
		// parent. The null root means the row gets its layout params from addView, not from the
		// item layout's root.
		View loginView = getLayoutInflater().inflate(R.layout.friend_user_score_item, null);
		View lookVideoView = getLayoutInflater().inflate(R.layout.friend_user_score_item, null);
		View downloadVideoView = getLayoutInflater().inflate(R.layout.friend_user_score_item, null);
		View downloadDocView = getLayoutInflater().inflate(R.layout.friend_user_score_item, null);
		View submitHomeworkView = getLayoutInflater().inflate(R.layout.friend_user_score_item, null);
		View followTopicView = getLayoutInflater().inflate(R.layout.friend_user_score_item, null);
		View speakView = getLayoutInflater().inflate(R.layout.friend_user_score_item, null);
		View sendMsgView = getLayoutInflater().inflate(R.layout.friend_user_score_item, null);
		View sendTopicView = getLayoutInflater().inflate(R.layout.friend_user_score_item, null);
		String login = OBUtil.getString(this, R.string.ob_string_friend_score_login);
		String lookVideo = OBUtil.getString(this, R.string.ob_string_friend_score_lookvideo);
		String downloadVideo = OBUtil.getString(this, R.string.ob_string_friend_score_downloadVideo);
		String downloadDoc = OBUtil.getString(this, R.string.ob_string_friend_score_downloadDoc);
		String submitHomework = OBUtil.getString(this, R.string.ob_string_friend_score_submitHomework);
		String followTopic = OBUtil.getString(this, R.string.ob_string_friend_score_followTopic);
		String speak = OBUtil.getString(this, R.string.ob_string_friend_score_speak);
		String sendMsg = OBUtil.getString(this, R.string.ob_string_friend_score_sendmsg);
		String sendTopic = OBUtil.getString(this, R.string.ob_string_friend_score_addTopic);

		// Each count is the category score divided by a fixed divisor, using integer division. For
		// example, a login score of 23 gives 23/5 = 4, with the remainder dropped. A divisor of 1,
		// as for watching videos, keeps the score unchanged.
		String loginTitle=OBUtil.getString(this, R.string.ob_string_friend_score_unit2, mFriendScoreInfo.getmLoginScore()/5);
		String lookVideoTitle=OBUtil.getString(this, R.string.ob_string_friend_score_unit3, mFriendScoreInfo.getmLookVideo()/1);
		String downloadVideoTitle=OBUtil.getString(this, R.string.ob_string_friend_score_unit2, mFriendScoreInfo.getmDownloadVideoScore()/10);
		String downloadDocTitle=OBUtil.getString(this, R.string.ob_string_friend_score_unit2, mFriendScoreInfo.getmDownloadDocumentSocre()/2);
		String submitHomeworkTitle=OBUtil.getString(this, R.string.ob_string_friend_score_unit2, mFriendScoreInfo.getmSubmitHomeworkScore()/5);
		String followTopicTitle=OBUtil.getString(this, R.string.ob_string_friend_score_unit1, mFriendScoreInfo.getmFollowTopicScore()/10);
		String speakTitle=OBUtil.getString(this, R.string.ob_string_friend_score_unit1, mFriendScoreInfo.getmSpeakScore()/3);
		String sendMsgTitle=OBUtil.getString(this, R.string.ob_string_friend_score_unit1, mFriendScoreInfo.getmSendMsgScore()/1);
		String sendTopicTitle=OBUtil.getString(this, R.string.ob_string_friend_score_unit3, mFriendScoreInfo.getmAddTopicScore()/1);


		// Each row gets its activity label, the count text computed above and the raw category
		// score.
		fillViewItem(loginView, login, loginTitle, mFriendScoreInfo.getmLoginScore());
		fillViewItem(lookVideoView, lookVideo, lookVideoTitle, mFriendScoreInfo.getmLookVideo());
		fillViewItem(downloadVideoView,downloadVideo, downloadVideoTitle, mFriendScoreInfo.getmDownloadVideoScore());
		fillViewItem(downloadDocView, downloadDoc, downloadDocTitle, mFriendScoreInfo.getmDownloadDocumentSocre());
		fillViewItem(submitHomeworkView, submitHomework, submitHomeworkTitle, mFriendScoreInfo.getmSubmitHomeworkScore());
		fillViewItem(followTopicView, followTopic, followTopicTitle, mFriendScoreInfo.getmFollowTopicScore());
		fillViewItem(speakView, speak, speakTitle, mFriendScoreInfo.getmSpeakScore());
		fillViewItem(sendMsgView, sendMsg, sendMsgTitle, mFriendScoreInfo.getmSendMsgScore());
		fillViewItem(sendTopicView, sendTopic, sendTopicTitle, mFriendScoreInfo.getmAddTopicScore());

		// Clearing first means a repeated response replaces the rows instead of appending a second
		// set. If the role is neither student nor teacher, the list stays empty.
		mLayout.removeAllViews();

		// Students see eight rows, every category except adding topics.
		if ("student".equals(getUserRoleType()))
		{
			mLayout.addView(loginView);
			mLayout.addView(lookVideoView);
			mLayout.addView(downloadVideoView);
			mLayout.addView(downloadDocView);
			mLayout.addView(submitHomeworkView);
			mLayout.addView(followTopicView);
			mLayout.addView(speakView);
			// The send-message row is the last row added for both roles, so its split line is
			// hidden after it is added.
			mLayout.addView(sendMsgView);
			((View) sendMsgView.findViewById(R.id.splitLineView)).setVisibility(View.GONE);
		} else if ("teacher".equals(getUserRoleType()))
		{
			// Teachers see five rows, including adding topics but not the video, document or
			// homework rows. Rows built for categories this role does not show are simply not
			// added.
			mLayout.addView(loginView);
			mLayout.addView(sendTopicView);
			mLayout.addView(followTopicView);
			mLayout.addView(speakView);
			mLayout.addView(sendMsgView);
			((View) sendMsgView.findViewById(R.id.splitLineView)).setVisibility(View.GONE);

		}

	}

	/**
	 * Fills the three TextViews of one score row, found by id inside the row, not in the activity.
	 */
	private void fillViewItem(View v, String title, String countStr, int score)
	{
		TextView titleText = (TextView) v.findViewById(R.id.scoreTitleText);
		TextView valueText = (TextView) v.findViewById(R.id.scoreValueText);
		TextView scoreInfoText=(TextView)v.findViewById(R.id.scoreInfoText);
		titleText.setText(title);
		scoreInfoText.setText(countStr);
		// Negative scores are shown as 0. For example, -3 shows "0" and 12 shows "12".
		valueText.setText(String.valueOf(score < 0 ? 0 : score));
	}

}
