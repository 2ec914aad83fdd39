/*
 * Shows the list of themes that one user follows and opens a theme's detail screen when an item is
 * tapped. The user ID comes from the "UserID" intent extra. initLoadData asks mService for that
 * user's themes, and receiveResponse copies the result into the list the adapter shows. initView
 * must create that list before any response arrives.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.activity_v8.group.OBLGroupThemeDetailActivity;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeListResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.views.adapter.OBHisAttentionThemeListAdapter;

import java.util.ArrayList;

public class OBLFriendHisAttentionThemeActivity extends
		OBLServiceMainActivity implements AdapterView.OnItemClickListener {

	private ListView hisFriendListView;

	private ArrayList<ThemeList> mThemeLists;

	private OBHisAttentionThemeListAdapter mAdapter;

	private String mUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.friend_his_attention_theme_list);
		setActionBarTitle(R.string.ob_string_friend_his_Attention_Theme);
		setActionBarBg(OBUtil.getDrawable(this,
				R.drawable.img_actionbar_background));
		setReLoading(false);
		getIntentData();
		initView();
	}

	public void getIntentData() {
		mUserID = getIntent().getStringExtra("UserID");
	}

	@Override
	public void initLoadData() {
		super.initLoadData();
		showLoadingProgress(OBLFriendHisAttentionThemeActivity.this,
				R.string.ob_loading_tips);
		// Page "1" with size "10000" asks for the whole list in one request; both values are
		// passed as strings.
		mService.getThemeListByUserID(
				OBLFriendHisAttentionThemeActivity.class, mUserID, "1",
				"10000");

	}

	@Override
	public void receiveResponse(Intent intent, TaskType taskType,
			String action, BusinessResponse response) {
		super.receiveResponse(intent, taskType, action, response);

		if (taskType == TaskType.Get_Theme_list_By_User) {
			ThemeListResponse res = (ThemeListResponse) response;
			// Clears and refills the same list that was handed to the adapter rather than
			// replacing the field, so notifyDataSetChanged redraws from the new data.
			mThemeLists.clear();
			mThemeLists.addAll(res.getCurThemeList());
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		mThemeLists = new ArrayList<ThemeList>();
		hisFriendListView = (ListView) findViewById(R.id.his_friend_list_view);
		mAdapter = new OBHisAttentionThemeListAdapter(this);
		mAdapter.setThemeListItem(mThemeLists);
		hisFriendListView.setAdapter(mAdapter);
		hisFriendListView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the tapped ThemeList from the adapter by position and passes it as the "themeitem"
		// extra to the theme detail screen.
		ThemeList themeList = (ThemeList) ((Adapter) parent.getAdapter()).getItem(position);
		Intent i = new Intent(this, OBLGroupThemeDetailActivity.class);
		i.putExtra("themeitem",themeList);
		i.putExtra("type",themeList);
		startActivity(i);

	}

}
