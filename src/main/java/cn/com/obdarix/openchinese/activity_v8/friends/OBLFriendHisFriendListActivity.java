/*
 * Shows another user's friends in a grid and opens a friend's home page when one is tapped. The
 * target user comes from the "UserID" intent extra. initLoadData requests that user's friend list
 * through mService, and receiveResponse copies the result into the list the adapter was built
 * with. initView must create that list before any data comes back.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.friend.FriendItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendListResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.views.adapter.OBFriendHisFriendAdapter;

import java.util.ArrayList;

public class OBLFriendHisFriendListActivity extends OBLServiceMainActivity
		implements AdapterView.OnItemClickListener {

	private GridView hisFriendGridView;

	private ArrayList<FriendItem> mFriendItems;

	private OBFriendHisFriendAdapter mAdapter;

	private String mUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.friend_his_friend_list_layout);
		setActionBarTitle(R.string.ob_string_friend_his_friend);
		setActionBarBg(OBUtil.getDrawable(this,
				R.drawable.img_actionbar_background));
		setReLoading(false);
		getIntentData();
		initView();

	}

	@Override
	public void initLoadData() {
		super.initLoadData();
		showLoadingProgress(OBLFriendHisFriendListActivity.this,
				R.string.ob_loading_tips);

		// The request carries only the user ID, with no paging values.
		mService.getFriendListByUserId(
				OBLFriendHisFriendListActivity.class, mUserID);
	}

	@Override
	public void receiveResponse(Intent intent, TaskType taskType,
			String action, BusinessResponse response) {
		super.receiveResponse(intent, taskType, action, response);
		// Only Get_Friend_List responses change the grid; other task types are passed to the
		// superclass and otherwise ignored here.
		if (taskType == TaskType.Get_Friend_List) {
			GetFriendListResponse friendListResponse = (GetFriendListResponse) response;
			// Refills the list the adapter was built with, in place, so notifyDataSetChanged is
			// enough to show the new friends.
			mFriendItems.clear();
			mFriendItems.addAll(friendListResponse.getFriendList());
			mAdapter.notifyDataSetChanged();
		}
	}

	public void getIntentData() {
		mUserID = getIntent().getStringExtra("UserID");
	}

	private void initView() {
		mFriendItems = new ArrayList<FriendItem>();
		hisFriendGridView = (GridView) findViewById(R.id.his_friend_grid_view);
		mAdapter = new OBFriendHisFriendAdapter(this,
				mFriendItems);
		hisFriendGridView.setAdapter(mAdapter);
		hisFriendGridView.setOnItemClickListener(this);
	}

	/**
	 * 条目点击事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		FriendItem friendItem = (FriendItem) ((Adapter) adapterView
				.getAdapter()).getItem(pos);

		Intent i = new Intent();
		i.setClass(OBLFriendHisFriendListActivity.this,
				OBLFriendHomePageActivity.class);
		// The friend's user ID is turned into a string with String.valueOf before it is passed as
		// the "FriendID" extra.
		i.putExtra("FriendID", String.valueOf(friendItem.getmUserID()));
		startActivity(i);
	}
}
