/*
 * Hosts a main screen with a bottom navigation bar that swaps two tabs, a course fragment and a
 * "more" fragment, into R.id.MainFragmentViews. flag_back records which tab is showing (1 for
 * course, 4 for more), and the click handler, the back key and the action-bar home item all branch
 * on it. Each navigation item carries a string tag, "1" when focused and "0" when not, which
 * updateNavigation reads to ignore taps on the current item. The course list is requested through
 * mService and arrives in receiveResponse. It is then forwarded to whichever listener a fragment
 * registered through setIFragmentDataloadLisenter.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.activity.more.OBMoreFragment;
import cn.com.obdarix.openchinese.bean.CourseItem;
import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseListResponse;
import cn.com.obdarix.openchinese.inteface.IFragmentDataLoadListener;
import cn.com.obdarix.openchinese.inteface.IScrollLoadListener;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

import java.util.ArrayList;

public class OBCourseMainActivity extends OBServiceMainActivity 
                                                             implements IScrollLoadListener,View.OnClickListener{
	
	/**
	 * Reassigned by every changeFragment call; each transaction is committed right away, so none
	 * is reused.
	 */
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	private OBCourseFragment mCourseFragment;
	/**
	 * Operation codes for changeFragment; any other value commits an empty transaction.
	 */
	public static final int ADD_FRAGMENT = 1001;
	public static final int REPLACE_FRAGMENT = 1002;
	public static final int REMOVE_FRAGMENT = 1003;
	
	private IFragmentDataLoadListener mLoadListener;
	private ActionBar mainActionBar;
	
	public ArrayList<CourseItem> mCourseList;
	/**
	 * 1 when the user has at least one profession, else 0; only initLoadData checks it.
	 */
	public int isStudy;
	public int mIndex;
	private ViewGroup mNavigationParent;
	
	private ViewGroup mCourseNavLayout;
	private ViewGroup mMoreNavLayout;
	private ViewGroup mGroupNavLayout;
	private ViewGroup mFriendNavLayout;
	
	private OBMoreFragment mMoreFragment;
	/**
	 * Starts at 1 because findView adds the course fragment first.
	 */
	private int flag_back = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setClassName(OBCourseMainActivity.this);
		setContentView(R.layout.course_main_list);
		setActionBarTitle(R.string.ob_navigation_course);
		setActionBarBg(OBUtil.getDrawable(OBCourseMainActivity.this,R.drawable.img_actionbar_bg));
		getIntentData();
		findView();
		mainActionBar = getActionBar();  
		mainActionBar.setDisplayHomeAsUpEnabled(false);
		mainActionBar.setHomeButtonEnabled(false);
	}
	
	private void getIntentData(){
		// A null or empty profession list means isStudy is 0, so initLoadData makes no course
		// request.
		ArrayList<OBUserProfessionItem> professionlist = getUserInfo().mProfession;
		if(professionlist != null && professionlist.size() != 0){
			isStudy = 1;
		}else{
			isStudy = 0;
		}
	}

	private void findView() 
	{
		mFragmentManager = getFragmentManager();
		mCourseFragment =  new OBCourseFragment();
		mMoreFragment = new OBMoreFragment();
		mNavigationParent = (ViewGroup) findViewById(R.id.navigationParent);
		mCourseNavLayout = (ViewGroup) findViewById(R.id.courseNavigation);
		mMoreNavLayout = (ViewGroup) findViewById(R.id.moreNavigation);
		
		//update focus view
		updateFocusView(mCourseNavLayout);
		
		mCourseNavLayout.setOnClickListener(this);
		mMoreNavLayout.setOnClickListener(this);
		
		// ADD rather than REPLACE, because the container is empty when the screen is first built.
		changeFragment(R.id.MainFragmentViews, ADD_FRAGMENT, mCourseFragment);
	}
	
	/** 
	 * Fragment 切换
	 * @param viewGroupId 限制Fragment的替换范围
	 * @param type Fragment 操作 类型
	 * @param fragment Fragment的实例化对象
	 * */
	public void changeFragment(int viewGroupId, int type, Fragment fragment){
		mFragmentTransaction = mFragmentManager.beginTransaction();
		switch(type){
		case ADD_FRAGMENT:
			mFragmentTransaction.add(viewGroupId, fragment);
			break;
		case REPLACE_FRAGMENT:
			mFragmentTransaction.replace(viewGroupId, fragment);
			break;
		case REMOVE_FRAGMENT:
			mFragmentTransaction.remove(fragment);
			break;
		default:
			break;
		}
		mFragmentTransaction.commit();
	}
	
	@Override
	public void initLoadData(){
		super.initLoadData();
		// Loads only for users with a profession and only while the course tab is showing.
		if(isStudy == 1){
			if(flag_back == 1){
				requestCourseData(); //课程列表数据
			}
		}
	}

	
	private void requestCourseData(){
		OBUserProfessionItem profession = getCurrentProfession();
		// Without a current profession nothing is requested and no loading indicator appears.
		if (profession != null) {
			showLoadingProgress(OBCourseMainActivity.this, R.string.ob_loading_tips);
			mService.getCourseList(OBCourseMainActivity.class,profession.jStudentCode,"","","0","100");
		}
	}

	
	@Override
	public void receiveResponse(Intent intent, TaskType taskType,
			String action, BusinessResponse response) {
		super.receiveResponse(intent, taskType, action, response);
		// The indicator is cancelled for every response type, not only the course list.
		cancelLoadingProgress();
		if (taskType == TaskType.Get_Course_List){
			GetCourseListResponse tempResponse = (GetCourseListResponse) response;	
			// This relies on a fragment having called setIFragmentDataloadLisenter before a
			// course-list response arrives.
			mLoadListener.onFragmentDataLoad(tempResponse.getCoursesList());
		}
	}
	

	public void setIFragmentDataloadLisenter(IFragmentDataLoadListener dataLoadListener){
		this.mLoadListener = dataLoadListener;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onListViewScrollLoadingData(){
		
	}

	@Override
	public void onClick(View view) {
		// Restyling runs before the switch, so the bar changes even when the switch branch below
		// does nothing.
		updateNavigation(view);
		switch (view.getId()) {
		case R.id.courseNavigation:
			if(flag_back!=1){
				// A fresh fragment is built each time the course tab is reselected. Unlike
				// initLoadData, this request does not check isStudy; requestCourseData checks only
				// for a current profession.
				mCourseFragment = new OBCourseFragment();
				changeFragment(R.id.MainFragmentViews, REPLACE_FRAGMENT, mCourseFragment);
				setActionBarTitle(R.string.ob_navigation_course);
				requestCourseData(); //课程列表数据
				flag_back = 1;
				mainActionBar.setDisplayHomeAsUpEnabled(false);
				mainActionBar.setHomeButtonEnabled(false);
			}
			break;
		case R.id.moreNavigation:
			if(flag_back!=4){
				// Enabling home-as-up makes the action-bar home item lead back to the course tab
				// via onOptionsItemSelected.
				mMoreFragment = new OBMoreFragment();
				changeFragment(R.id.MainFragmentViews, REPLACE_FRAGMENT, mMoreFragment);
				setActionBarTitle(R.string.ob_navigation_more_title);
				flag_back = 4;
				mainActionBar.setDisplayHomeAsUpEnabled(true);
			}
			break;
		}
	}
	/**
	 * 底部导航栏切点时效果展示
	 * */
	private void updateNavigation(View view){
		
		/**
		 * tag == "1" ==> 处于获得焦点状态
		 * tag == "0" ==> 处于失去焦点状态
		 * */
		if (Integer.parseInt(view.getTag().toString()) == 1) return;
		
		//遍历导航栏条目
		for (int i = 0; i < mNavigationParent.getChildCount(); i ++){
			// Only ViewGroup children are styled; the clicked item gets focus styling and every
			// other item loses it.
			final View  childView =  mNavigationParent.getChildAt(i);
			if (childView instanceof ViewGroup){
				final ViewGroup childViewGroup = (ViewGroup) childView;
				if(childViewGroup == view)
					updateFocusView(view);
				else
					updateFocusOutView(childViewGroup);
				
			}
			
		}
		
	}
	
	/**
	 *更新导航栏处于获得焦点时的样式
	 * @param view - 发生点击事件 的导航条目
	 * */
	public void updateFocusView(View view){
		// Every navigation item layout must contain views with these shared ids, since both are
		// used without a null check.
		final ImageView mNavigationIcon = (ImageView) view.findViewById(R.id.navigationIcon);
		final TextView mNavigationText = (TextView) view.findViewById(R.id.navigationText);
		// The icon is chosen by item id; an id with no case keeps its current icon, while the tag
		// and colours below still change.
		switch (view.getId()) {
		case R.id.courseNavigation:
			mNavigationIcon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_course_navigation_focus_bg));
			break;
		case R.id.moreNavigation:
			mNavigationIcon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_more_navigation_focus_bg));
			break;
		case R.id.groupNavigation:
			mNavigationIcon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_group_navigation_focus_bg));
			break;
		case R.id.FriendNavigation:
			mNavigationIcon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_homepage_navigation_focus_bg));
			break;	
		}
		//更新导航栏 点击的条目的背景颜色Tag和背景颜色
		view.setTag("1");
		view.setBackgroundColor(OBUtil.getColor(this, R.color.ob_navigation_focus_bg_color));
		mNavigationText.setTextColor(OBUtil.getColor(this, R.color.ob_color_white));
	}
	
	/**
	 *更新导航栏处于失去焦点时的样式
	 * @param view - 导航栏条目
	 * */
	public void updateFocusOutView(View view){

		final ImageView mNavigationIcon = (ImageView) view.findViewById(R.id.navigationIcon);
		final TextView mNavigationText = (TextView) view.findViewById(R.id.navigationText);
		
		// These mirror the focus cases, using the unfocused drawables.
		switch (view.getId()) {
		case R.id.courseNavigation:
			mNavigationIcon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_course_navigation_foucsout_bg));
			break;
		case R.id.moreNavigation:
			mNavigationIcon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_more_navigation_focusout_bg));
			break;
		case R.id.groupNavigation:
			mNavigationIcon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_group_navigation_focusout_bg));
			break;
		case R.id.FriendNavigation:
			mNavigationIcon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_homepage_navigation_focusout_bg));
			break;	
		}
		//更新导航栏 失去焦点的条目的颜色Tag和背景颜色
		view.setTag("0");
		view.setBackgroundColor(OBUtil.getColor(this, R.color.ob_navigation_unfocus_bg_color));
		mNavigationText.setTextColor(OBUtil.getColor(this, R.color.ob_navigation_unfocus_text_color));
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. On the course tab it sends a HOME intent, so the activity is
		// not finished. On the more tab it returns to the course tab.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(flag_back==1){
				Intent backHome = new Intent(Intent.ACTION_MAIN);
				backHome.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				backHome.addCategory(Intent.CATEGORY_HOME);
				startActivity(backHome);
			}else if(flag_back==4){
				// The existing course fragment is reused here and no new course request is made,
				// unlike the navigation click.
				changeFragment(R.id.MainFragmentViews, REPLACE_FRAGMENT, mCourseFragment);
				setActionBarTitle(R.string.ob_navigation_course);
				flag_back = 1;
				// The course item's tag is "0" while the more tab is focused, so updateNavigation
				// does restyle it.
				updateNavigation(mCourseNavLayout);
				mainActionBar.setDisplayHomeAsUpEnabled(false);
				mainActionBar.setHomeButtonEnabled(false);
			}
			return true;
		}
		// Only back is consumed; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home on the course tab is consumed with no effect.
		if (item.getItemId() == android.R.id.home && flag_back == 1) {
			
		}else if (item.getItemId() == android.R.id.home && flag_back == 4) {
			changeFragment(R.id.MainFragmentViews, REPLACE_FRAGMENT, mCourseFragment);
			setActionBarTitle(R.string.ob_navigation_course);
			flag_back = 1;
			updateNavigation(mCourseNavLayout);
			mainActionBar.setDisplayHomeAsUpEnabled(false);
			mainActionBar.setHomeButtonEnabled(false);
		}
		// Every item is reported as handled, including ids other than home.
		return true;
	}
}
