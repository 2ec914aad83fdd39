/*
 * Builds the group screen by inflating a layout, creating three tabs and three sub-handles, and
 * swapping each sub-handle's view into one container. A tab click goes through changeDisplayView,
 * which records the shown tab in mCurrentViewFlag, attaches its view, asks the activity to fetch
 * data and logs a user action. The activity later pushes results back down through the fill and
 * notify methods to the matching sub-handle. onResume reloads data for the tab recorded in
 * mCurrentViewFlag.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.bean.ThemeCategory;
import cn.com.obdarix.openchinese.bean.theme.SpeakListByUserID;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.inteface.IlifecycleLisenter;
import cn.com.obdarix.openchinese.inteface.OnTabClickListener;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.views.OBLTab;
import cn.com.obdarix.openchinese.views.OBLTabView;
import cn.com.obdarix.openchinese.views.adapter.OBGroupThemeListAdapter;

import java.util.ArrayList;

public class OBLGroupMainHandle implements OnTabClickListener,
		IlifecycleLisenter {

	/**
	 * Index of the shown tab: 0 theme list, 1 my attention, 2 my speak. It is set in
	 * changeDisplayView and read by requestGroupData, and starts at 0 to match the list view that
	 * initView attaches first.
	 */
	public int mCurrentViewFlag = 0;

	private View mView;

	private OBLCourseMainActivity mActivity;

	private ViewGroup mViewGroup;

	private OBLTabView mTabViews;

	private OBLTab mThemeListTab;

	private OBLTab mThemeMyAttentionTab;
	
	private OBLTab mMySpeakTab;

	private View mThemeListView;

	private View mThemeMyAttentionView;
	
	private View mThemeMySpeakView;

	private OBLThemeListHandle mListHandle;

	private OBLThemeMyAttentionHandle myAttentionHandle;
	
	private OBLThemeMySpeakHandle mySpeakHandle;
	
	private ListView mListView;

	private OBGroupThemeListAdapter mAdapter;

	/**
	 * 小组的构造函数
	 * 
	 * @param activity
	 */
	public OBLGroupMainHandle(Activity activity) {
		// The cast requires an OBLCourseMainActivity, and any other Activity throws
		// ClassCastException. That activity issues every data request and calls back into this
		// handle with the results.
		mActivity = (OBLCourseMainActivity) activity;
		// The layout is inflated with no parent, so the caller must attach the view returned by
		// findView to its own hierarchy.
		mView = mActivity.getLayoutInflater().inflate(
				R.layout.group_list_fragment, null);
		// initView looks up children of mView, so it must run after the inflation.
		initView();
	}

	public View findView() {
		return mView;
	}

	private void initView() {
		mTabViews = (OBLTabView) mView.findViewById(R.id.GroupTabs);
		mViewGroup = (ViewGroup) mView.findViewById(R.id.GroupFragmentView);

		mThemeListTab = new OBLTab(mActivity, OBUtil.getString(mActivity,
				R.string.ob_string_Group_List_title));
		mThemeMyAttentionTab = new OBLTab(mActivity, OBUtil.getString(
				mActivity, R.string.ob_string_Group_MyAttention_title));
		mMySpeakTab = new OBLTab(mActivity, OBUtil.getString(
				mActivity, R.string.ob_string_Group_about_me));
		// Tabs are added in the same order as the flag values 0, 1 and 2.
		mTabViews.addTab(mThemeListTab);
		mTabViews.addTab(mThemeMyAttentionTab);
		mTabViews.addTab(mMySpeakTab);

		// All three tabs share this listener, and onTabClick tells them apart by comparing views.
		mThemeListTab.setOnTabClickListener(this);
		mThemeMyAttentionTab.setOnTabClickListener(this);
		mMySpeakTab.setOnTabClickListener(this);
		
		mListHandle = new OBLThemeListHandle(mActivity);
		myAttentionHandle = new OBLThemeMyAttentionHandle(mActivity);
		mySpeakHandle = new OBLThemeMySpeakHandle(mActivity);

		// Each sub-handle's view is built once here and reused, so switching tabs only detaches
		// and reattaches these views.
		mThemeListView = mListHandle.findView();
		mThemeMyAttentionView = myAttentionHandle.findView();
		mThemeMySpeakView = mySpeakHandle.findView();

		// Only the theme list view is attached at start, matching flag 0 and display index 0.
		mViewGroup.addView(mThemeListView);
		mTabViews.setDisplayTabIndex(0);

	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onResume() {
		requestGroupData();
	}

	public void requestGroupData() {
		// With flag 2 neither branch runs, so resuming on the my-speak tab issues no request here.
		if (mCurrentViewFlag == 0) {
			mActivity.requestThemeCategory("2");
			mActivity.requestNotCategoryThemeList("2",
					OBMainApp.currentUser.userBaseID, "1");
		}
		if (mCurrentViewFlag == 1) {
			mActivity.requestAttentionThemeList();
		}
	}

	public void fillThemeListData(ArrayList<ThemeList> ob) {
		// These fill methods forward activity results to the sub-handle that owns the tab, so they
		// depend on initView having created the handles.
		mListHandle.fillThemeListData(ob);
	}

	public void notifyThemeListData(ArrayList<ThemeList> ob) {
		mListHandle.notifyThemeListData(ob);
	}

	public void fillAttentionThemeData(ArrayList<ThemeList> ob) {
		myAttentionHandle.fillThemeMyAttentionData(ob);
	}
	
	public void fillMySpeakData(ArrayList<SpeakListByUserID> ob){
		mySpeakHandle.fillMySpeakData();
	}

	public void addAttentionReponse() {
		// Sets the flag directly on the theme list handle's adapter, then redraws its list.
		mListHandle.mAdapter.isThemeAttention = true;
		mListHandle.mAdapter.notifyDataSetChanged();
	}

	public void cancelAttentionReponse() {
		mListHandle.mAdapter.isThemeAttention = true;
		mListHandle.mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onTabClick(View v) {
		changeDisplayView(v);
	}

	private void changeDisplayView(View v) {
		// Clearing the container first keeps exactly one tab view attached at a time.
		mViewGroup.removeAllViews();
		((OBLCourseMainActivity) mActivity).title = "learnbar_group_pv";
		// Matches by identity against each tab's own view, so a view from none of the tabs leaves
		// the container empty.
		if (v == mThemeListTab.findView()) {
			mCurrentViewFlag = 0;
			mViewGroup.addView(mThemeListView);
			mActivity.requestThemeCategory("2");
			mActivity.requestNotCategoryThemeList("2",
					OBMainApp.currentUser.userBaseID, "1");
			
			// The args are stored on the activity before sendUserAction, and only their second
			// value differs per tab (1, 2 or 3).
			mActivity.args = new String[]{"10300","1"};
			mActivity.sendUserAction(((OBLCourseMainActivity) mActivity).title,mActivity.args);
		} else if (v == mThemeMyAttentionTab.findView()) {
			mCurrentViewFlag = 1;
			mViewGroup.addView(mThemeMyAttentionView);
			mActivity.requestAttentionThemeList();
			mActivity.args = new String[]{"10300","2"};
			mActivity.sendUserAction(((OBLCourseMainActivity) mActivity).title,mActivity.args);
		}else if(v==mMySpeakTab.findView()){
			mCurrentViewFlag = 2;
			mViewGroup.addView(mThemeMySpeakView);
			
			// Unlike the other two tabs, this one fills from its own handle instead of asking the
			// activity for data.
			mySpeakHandle.fillMySpeakData();
			
			mActivity.args = new String[]{"10300","3"};
			mActivity.sendUserAction(((OBLCourseMainActivity) mActivity).title,mActivity.args);
		}
	}

	public void fillThemeCategoryData(
			ExtArrayList<ThemeCategory> curThemeCategoryList) {
		// Category results belong to the theme list tab, so they go to mListHandle.
		mListHandle.fillThemeCategoryData(curThemeCategoryList);
	}

	public void setDefaultBtnBg() {
		mListHandle.setDefaultBtnBg();
	}

}
