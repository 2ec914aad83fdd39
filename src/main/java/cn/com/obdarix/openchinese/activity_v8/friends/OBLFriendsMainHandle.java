package cn.com.obdarix.openchinese.activity_v8.friends;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.more.OBLMoreFavoriteActivity;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.bean.friend.FriendHomepage;
import cn.com.obdarix.openchinese.bean.friend.FriendVisit;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.OBSharedPreferences;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.views.adapter.OBFriendsVisitHistoryAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 个人主页（好友标签页）：头像、名字、积分等级、私信未读数、好友、收藏和最近访客
 */
public class OBLFriendsMainHandle implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Activity mActivity;
	private View mView;
	/** 导航栏上的新私信提示 */
	private View mNewMsgCountView;
	private TextView mNewMsgCountText;

	private View mTopView;
	private ImageView mUserIcon;
	private TextView mNameText;
	private TextView mNameTextLayer;
	private TextView mTotalText;
	private TextView mPrivateLetterNumber;
	private TextView mFriendListText;
	private TextView mFavoriteText;
	private GridView mVisitGridView;

	private ArrayList<FriendVisit> mVisits = new ArrayList<FriendVisit>();
	private OBFriendsVisitHistoryAdapter mVisitAdapter;

	public OBLFriendsMainHandle(Activity activity, View newMsgCountView, TextView newMsgCountText) {
		mActivity = activity;
		mNewMsgCountView = newMsgCountView;
		mNewMsgCountText = newMsgCountText;
		// 只创建一次，findView每次返回同一个View
		mView = mActivity.getLayoutInflater().inflate(R.layout.friend_main_fragment, null);
		initView();
	}

	public View findView() {
		return mView;
	}

	private void initView() {
		mTopView = mView.findViewById(R.id.FriendMainTop);
		mUserIcon = (ImageView) mView.findViewById(R.id.friendMainIcon);
		mNameText = (TextView) mView.findViewById(R.id.friendMianName);
		mNameTextLayer = (TextView) mView.findViewById(R.id.friendMainNameLayer);
		mTotalText = (TextView) mView.findViewById(R.id.totalText);
		mPrivateLetterNumber = (TextView) mView.findViewById(R.id.privateLetterNumber);
		mFriendListText = (TextView) mView.findViewById(R.id.friendListText);
		mFavoriteText = (TextView) mView.findViewById(R.id.favoriteText);
		mVisitGridView = (GridView) mView.findViewById(R.id.visitHistoryList);

		// 名字的描边层
		Paint paint = mNameTextLayer.getPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);

		mVisitAdapter = new OBFriendsVisitHistoryAdapter(mActivity, mVisits);
		mVisitGridView.setAdapter(mVisitAdapter);
		mVisitGridView.setOnItemClickListener(this);

		mUserIcon.setOnClickListener(this);
		mView.findViewById(R.id.editFriendInfoBtn).setOnClickListener(this);
		mView.findViewById(R.id.chanageBgText).setOnClickListener(this);
		mView.findViewById(R.id.socreTopView).setOnClickListener(this);
		mView.findViewById(R.id.privateLetterView).setOnClickListener(this);
		mView.findViewById(R.id.friendListView).setOnClickListener(this);
		mView.findViewById(R.id.favoriteView).setOnClickListener(this);

		setFriendMainBg();
	}

	/**
	 * 填充个人主页信息
	 */
	public void fillPersonalInfo(FriendHomepage homepage) {
		if (homepage == null) {
			return;
		}
		mNameText.setText(homepage.getUserName());
		mNameTextLayer.setText(homepage.getUserName());
		ImageUtil.getInstance(mActivity).setUserIconImage(mUserIcon, homepage.getUserIconUrl(),
				String.valueOf(homepage.getUserId()));
		mTotalText.setText(OBUtil.getString(mActivity, R.string.ob_string_friend_totalScore, homepage.getUserScore())
				+ "  " + OBUtil.getString(mActivity, R.string.ob_string_friend_level,
						OBUtil.getUserLevel(homepage.getUserScore())));
		mFriendListText.setText(OBUtil.getString(mActivity, R.string.ob_string_friend_count, homepage.getFriendCount()));
		mFavoriteText.setText(OBUtil.getString(mActivity, R.string.ob_string_friend_favorite_count,
				homepage.getFavoriteCount()));

		mVisits.clear();
		if (homepage.getmFriendVisit() != null) {
			mVisits.addAll(homepage.getmFriendVisit());
		}
		mVisitAdapter.notifyDataSetChanged();
		updateMsgCountView();
	}

	public void onResume() {
		// 背景可能在更换背景页被修改
		setFriendMainBg();
		updateMsgCountView();
	}

	private void setFriendMainBg() {
		int position = OBSharedPreferences.getInstance(mActivity).getIntValue("frinedbg");
		mTopView.setBackgroundDrawable(OBUtil.getFriendBg(mActivity, position));
	}

	/**
	 * 统计本地未读私信数，更新导航栏和私信入口上的提示
	 */
	public void updateMsgCountView() {
		int count = 0;
		if (MqttClientHelper.userSubNumber != null) {
			OBDataUtils obd = OBDataUtils.getInstance(mActivity);
			ArrayList<OBLFriendMessage> list = obd.queryRecentMsgSort(MqttClientHelper.userSubNumber);
			HashSet<String> sessions = new HashSet<String>();
			for (OBLFriendMessage message : list) {
				if (sessions.add(message.getmMsgSessionID())) {
					count += obd.queryUnReadMsgBySessionId(message.getmMsgSessionID());
				}
			}
		}
		if (count > 0) {
			mNewMsgCountView.setVisibility(View.VISIBLE);
			mNewMsgCountText.setText(String.valueOf(count));
			mPrivateLetterNumber.setVisibility(View.VISIBLE);
			mPrivateLetterNumber.setText(String.valueOf(count));
		} else {
			mNewMsgCountView.setVisibility(View.GONE);
			mPrivateLetterNumber.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.friendMainIcon:
		case R.id.editFriendInfoBtn:
			target = OBLFriendPersionalInfoActivity.class;
			break;
		case R.id.chanageBgText:
			target = OBLFriendChangeBgActivity.class;
			break;
		case R.id.socreTopView:
			target = OBLFriendUserScoreActivity.class;
			break;
		case R.id.privateLetterView:
			target = OBLFriendPrivateLetterMsgActivity.class;
			break;
		case R.id.friendListView:
			target = OBLFriendListActivity.class;
			break;
		case R.id.favoriteView:
			target = OBLMoreFavoriteActivity.class;
			break;
		}
		if (target != null) {
			mActivity.startActivity(new Intent(mActivity, target));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendVisit visit = mVisits.get(position);
		Intent intent = new Intent(mActivity, OBLFriendHomePageActivity.class);
		intent.putExtra("FriendID", String.valueOf(visit.getmFriendID()));
		mActivity.startActivity(intent);
	}
}
