/*
 * Fetches the user block list from the service and shows it in a ListView. onCreate looks up the
 * list and builds an empty adapter. initLoadData shows a loading dialog and sends the request.
 * receiveResponse hides the dialog and, for Get_User_Block_Info, fills the adapter and attaches
 * it.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.UserBlockInfo;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetUserBlockResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.views.adapter.OBUserBlockAdapter;

import java.util.ArrayList;

/**
 * Description:网校统招公告Activity
 */
public class OBLUserBlockInfoActivity extends OBLServiceMainActivity {

	private OBUserBlockAdapter mUserBlockAdapter;
	private ListView mListView;
	private ArrayList<UserBlockInfo> mUserBlockInfoItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.more_user_block_layout);
		OBUtil util = OBUtil.getInstance();
		setActionBarTitle(util.getString(this, R.string.ob_more_string_NsNotice));

		findView();
	}

	@Override
	public void initLoadData() {
		super.initLoadData();

		showLoadingProgress(this, R.string.ob_loading_tips);
		// The request carries the base user id plus the fixed arguments "90" and "0".
		mService.getUserBlockInfo(this.getClass(), getBaseUserID(), "90", "0");
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.userBlockList);
		// The adapter is created without data; it is attached to the list only in receiveResponse.
		mUserBlockAdapter = new OBUserBlockAdapter(this);
	}

	@Override
	public void receiveResponse(Intent intent, TaskType taskType, String action,
			BusinessResponse response) {
		super.receiveResponse(intent, taskType, action, response);
		GetUserBlockResponse UserBlockInfoResponse = (GetUserBlockResponse) response;
		// The loading dialog is dismissed for every response, before the task type is checked.
		cancelLoadingProgress();
		if (taskType == TaskType.Get_User_Block_Info) {
			// Until this point the list has no adapter, so it shows nothing while the request is
			// pending.
			mUserBlockAdapter.setThemeListItem(UserBlockInfoResponse.getCurUserBlockList());
			mListView.setAdapter(mUserBlockAdapter);
		}
	}

}
