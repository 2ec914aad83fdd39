/*
 * Runs the app's main screen: a bottom bar of five tabs (public courses, courses, groups, personal
 * homepage, more), each backed by a handle object whose findView supplies the view swapped into
 * one FrameLayout. onCreate calls findView, which builds the handles and wires the tab listeners,
 * and then handleRole picks the first tab from the intent action and the user's role. flag_back
 * records the tab on screen (1 course, 2 group, 3 homepage, 4 more, 5 public) and mBackFlag the
 * role's home tab (1 student, 2 teacher); together they decide the up arrow, the back key and what
 * initLoadData fetches. Requests go out through mService with this class as target, and
 * receiveResponse routes each TaskType result to the matching handle and then closes the loading
 * dialog. Message codes from the shared MessageHandler arrive in getNewMessage, which refreshes
 * the badges or forwards work to the chat client.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLBaseActivity;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.activity_v8.friends.OBLFriendsMainHandle;
import cn.com.obdarix.openchinese.activity_v8.group.OBLGroupMainHandle;
import cn.com.obdarix.openchinese.activity_v8.more.OBLMoreDataHandle;
import cn.com.obdarix.openchinese.bean.CourseItem;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendHomePageResponse;
import cn.com.obdarix.openchinese.dataresponse.GetPubCourseListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetRecommendCourseListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeCategoryListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeTrueOrFalseResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.MessageHandler;
import cn.com.obdarix.openchinese.friends.chat.MessageHelperCallBack;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.inteface.IFragmentDataLoadListener;
import cn.com.obdarix.openchinese.inteface.IScrollLoadListener;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

import java.util.ArrayList;
import java.util.Date;

public class OBLCourseMainActivity extends OBLServiceMainActivity implements IScrollLoadListener,
		View.OnClickListener, MessageHelperCallBack {

	private FrameLayout mMianLayout;
	private IFragmentDataLoadListener mLoadListener;
	private ViewGroup mNavigationParent;
	private ViewGroup mPubCourseNavLayout;
	private ViewGroup mCourseNavLayout;
	private ViewGroup mGroupNavLayout;
	private ViewGroup mFriendNavLayout;
	private ViewGroup mMoreNavLayout;
	private int notifiNumber;

	public static final int REPLACE_FRAGMENT = 1002;
	public static final int REMOVE_FRAGMENT = 1003;
	public static final int ADD_FRAGMENT = 1001;
	private OBLCourseDataHandle mCourseHandle;
	private View mCourseView;
	private View mGroupView;
	private View mFriendsView;
	private View mMoreView;
	private OBLGroupMainHandle mGroupMainHandle;
	private OBLFriendsMainHandle mFriendsMainHandle;
	private OBLMoreDataHandle mMoreDataHandle;
	private OBLRegistORLoginHandle mRegistGuideHandle;
	private OBLPublicCourseHandle mPublicCourseHandle;

	/**
	 * Base id of the overflow menu button; its sub-items are numbered from this value, and
	 * onSelectMenuItemClick tells them apart by offsets +1 to +3.
	 */
	private final static int MENU_INIT_VALUE = 1000011;
	public int isStudy;
	public boolean isThemeList;
	/**
	 * Read only when a public course page arrives: true appends the page through
	 * fillMoreCourseData, false replaces the list through fillCourseData.
	 */
	public boolean isRuquestDate;
	private OBDataUtils obd;

	/**
	 * Tab now shown: 1 course, 2 group, 3 homepage, 4 more, 5 public course. It drives
	 * changeMainView's up arrow, initLoadData, onResume and the back key, so every branch that
	 * swaps the main view also sets it.
	 */
	private int flag_back = 1;
	/**
	 * The role's home tab, 1 for students (course) and 2 for teachers (group); only handleRole
	 * assigns it, and up and back return toward this tab.
	 */
	private int mBackFlag = 1;

	public ArrayList<CourseItem> mCourseList;
	private View mNewMsgCountView;
	private TextView mNewMsgCountText;
	private View mNewSysNCountView;
	private TextView mNewSysNCountText;

	private int pageSize = 15;
	public int themeTotalCount = 0;
	public  int mIndex;
	public int pageNumber = 1;
	private MessageHandler mHandler;
	/**
	 * True after requestNotCategoryThemeList and false after requestAttentionThemeList. A
	 * successful cancel-attention response uses it to choose between updating the shown list in
	 * place and reloading the "my themes" list.
	 */
	private boolean AttentionThemeStatus;
	// 判断是否正在进行刷新主题数据
	public boolean isRefreshTheme = false;
	// 获取主题的数量
	public int gotThemeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.course_main_list);
		setActionBarTitle(getResources().getString(R.string.ob_navigation_course));
		getIntentData();
		findView();
		addMenuItem();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// MessageHandler is a singleton holding a single callback, so it is pointed back at this
		// activity here; the two codes that follow make getNewMessage refresh the unread-message
		// badge and the system-notification badge.
		MessageHandler.getInstance().setMessageCallBack(this);
		MessageHandler.getInstance().sendEmptyMessage(20131107);
		MessageHandler.getInstance().sendEmptyMessage(20140718);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 
	 * Description:标题栏菜单数据
	 * 
	 */
	public void addMenuItem() {
		String[] menuStrs = getResources().getStringArray(R.array.menu_array);
		addActionMenuSubItem(MENU_INIT_VALUE, OBUtil.getDrawable(this, R.drawable.img_actionbar_menu_more_icon),
				menuStrs);
	}

	private void versionUpdate() {
		long time = mPreferences.getLongValue("versionCheckTime");
		// A stored time of 0 means no check has been recorded, so one is requested at once.
		// Otherwise the check runs only when more than 86400000 ms have passed; a time 90000000 ms
		// old gives a gap of 90000000 > 86400000 and triggers it.
		if (time == 0) {
			mService.GetOBAutoVersionInfo(getClass());
		} else {
			Date date = new Date();
			// 距上次检查超过一天
			if (date.getTime() - time > 86400000L) {
				mService.GetOBAutoVersionInfo(getClass());
			}
		}
	}

	@Override
	public void onSelectMenuItemClick(View v) {
		super.onSelectMenuItemClick(v);
		// Item MENU_INIT_VALUE is the menu button and only toggles the menu; +1 switches user, and
		// both +2 and +3 open the exit confirmation.
		if (v.getId() == MENU_INIT_VALUE) {
			mActionBar.handMenuLayoutClick();
		} else if (v.getId() == MENU_INIT_VALUE + 1) {// 切换用户
			changeUserLogin(OBUtil.getString(this, R.string.alertdialog_switch_user));
		} else if (v.getId() == MENU_INIT_VALUE + 2) {// 注销
			showExitConfirmDlg();
		} else if (v.getId() == MENU_INIT_VALUE + 3) {
			showExitConfirmDlg();
		}
	}

	private void getIntentData() {

	}

	@Override
	public void setActionBarTitle(String str) {
		mActionBar.atLessShowNumber(5);
		mActionBar.setActionBarTitle(str);
		mActionBar.setActionBarTitleColor(Color.BLACK);
	}

	/**
	 * The order here matters: the handles must exist before handleRole, which calls their
	 * findView, and the badge views must be looked up before they are passed to the friends and
	 * more handles. notifiNumber falls back to 1111111 when the intent has no "notification"
	 * extra.
	 */
	private void findView() {
		obd = OBDataUtils.getInstance(this);
		mHandler = MessageHandler.getInstance();
		mHandler.setMessageCallBack(this);
		notifiNumber = getIntent().getIntExtra("notification", 1111111);
		mMianLayout = (FrameLayout) findViewById(R.id.MainFragmentViews);
		mNavigationParent = (ViewGroup) findViewById(R.id.navigationParent);
		mPubCourseNavLayout = (ViewGroup) findViewById(R.id.coursePublic);
		mCourseNavLayout = (ViewGroup) findViewById(R.id.courseNavigation);
		mGroupNavLayout = (ViewGroup) findViewById(R.id.groupNavigation);
		mFriendNavLayout = (ViewGroup) findViewById(R.id.FriendNavigation);
		mMoreNavLayout = (ViewGroup) findViewById(R.id.moreNavigation);
		mNewMsgCountView = mFriendNavLayout.findViewById(R.id.newMsgCountView);
		mNewMsgCountText = (TextView) mFriendNavLayout.findViewById(R.id.newMsgCountText);
		mNewSysNCountView = mMoreNavLayout.findViewById(R.id.newSysNCountView);

		// 注册相关操作
		mRegistGuideHandle = new OBLRegistORLoginHandle(this);
		// 公共课程相关操作
		mPublicCourseHandle = new OBLPublicCourseHandle(this);
		// 课程相关操作
		mCourseHandle = new OBLCourseDataHandle(this);
		// 班级相关操作
		mGroupMainHandle = new OBLGroupMainHandle(this);
		// Both handles receive the badge views found above, which the 20131107 and 20140718
		// messages later refresh through updateMsgCountView and updateSysNCountView.
		mFriendsMainHandle = new OBLFriendsMainHandle(this, mNewMsgCountView, mNewMsgCountText);
		mMoreDataHandle = new OBLMoreDataHandle(this, mNewSysNCountView);
		
		mPubCourseNavLayout.setOnClickListener(this);
		mCourseNavLayout.setOnClickListener(this);
		mGroupNavLayout.setOnClickListener(this);
		mFriendNavLayout.setOnClickListener(this);
		mMoreNavLayout.setOnClickListener(this);
		// Posted only after the callback is registered, so the unread-message badge is filled as
		// soon as the screen is built.
		MessageHandler.getInstance().sendEmptyMessage(20131107);
		handleRole();

	}

	/**
	 * Chooses the first tab. Action "publicCourse" opens the public tab with flag_back 5 and the
	 * default mBackFlag 1. The receive-message action opens the homepage tab with flag_back 3, and
	 * for teachers also hides the course tab and sets mBackFlag 2. With no matching action, a
	 * student with a current profession gets the course tab, a student without one gets the
	 * homepage tab, and a teacher gets the group tab. A role that is neither student nor teacher
	 * and no matching action leaves the main layout empty.
	 */
	private void handleRole() {
		if ("publicCourse".equals(this.getIntent().getAction())) {
			// 公共课程
			setActionBarTitle(getResources().getString(R.string.ob_navigation_public_course));
			changeMainView(mPublicCourseHandle.findView());
			updateNavigation(mPubCourseNavLayout);
			flag_back = 5;
		} else if ("cn.com.learningbar.action.recevierMessage".equals(this.getIntent().getAction())) {
			OBBarUser mBarUser = OBDataUtils.getInstance(this).getLoginUserInfo();
			OBMainApp.currentUser = mBarUser;
			mFriendNavLayout.setVisibility(View.VISIBLE);
			flag_back = 3;
			if ("student".equals(getUserRoleType())) {
				mBackFlag = 1;
			} else if ("teacher".equals(getUserRoleType())) {
				mCourseNavLayout.setVisibility(View.GONE);
				mBackFlag = 2;
			}
			updateNavigation(mFriendNavLayout);
			setActionBarTitle(getResources().getString(R.string.ob_navigation_friends));
			changeMainView(mFriendsMainHandle.findView());
		} else if ("student".equals(getUserRoleType())) {
			mCourseNavLayout.setVisibility(View.VISIBLE);
			if (getCurrentProfession() != null) {
				mBackFlag = 1;
				flag_back = 1;
				changeMainView(mCourseHandle.findView());
				updateNavigation(mCourseNavLayout);
			} else {
				flag_back = 3;
				mBackFlag = 1;
				changeMainView(mFriendsMainHandle.findView());
				updateNavigation(mFriendNavLayout);
			}

		} else if ("teacher".equals(getUserRoleType())) {
			mCourseNavLayout.setVisibility(View.GONE);
			mBackFlag = 2;
			flag_back = 2;
			changeMainView(mGroupMainHandle.findView());
			updateNavigation(mGroupNavLayout);
		}
	}

	/**
	 * 
	 * Description: 更新主显示的内容
	 * 
	 */
	private void changeMainView(View v) {
		// Clearing first keeps exactly one tab view in the frame. The branches compare by
		// reference with each handle's findView result, and they hide the up arrow only on the
		// role's home view: the course view when mBackFlag is 1, the group view when mBackFlag is
		// 2, and the login view when flag_back is 1. Every other view enables up.
		mMianLayout.removeAllViews();
		if (v == mCourseHandle.findView()) {
			// 首页
			if (mBackFlag == 1) {
				mActionBar.setDispleyHomeAsUp(false);
				mActionBar.setIsEableHomeAsUp(false);
			}
		} else if (v == mGroupMainHandle.findView()) {
			// 班组主页
			if (mBackFlag == 2) {
				mActionBar.setDispleyHomeAsUp(false);
				mActionBar.setIsEableHomeAsUp(false);
			} else {
				mActionBar.setDispleyHomeAsUp(true);
				mActionBar.setIsEableHomeAsUp(true);
			}
		} else if (v == mRegistGuideHandle.findView()) {
			// 注册主页
			if (1 == flag_back) {
				mActionBar.setDispleyHomeAsUp(false);
				mActionBar.setIsEableHomeAsUp(false);
			} else {
				mActionBar.setDispleyHomeAsUp(true);
				mActionBar.setIsEableHomeAsUp(true);
			}
		} else {
			mActionBar.setDispleyHomeAsUp(true);
			mActionBar.setIsEableHomeAsUp(true);
		}

		mMianLayout.addView(v);
	}

	/**
	 * 
	 * Description: 重写父类homeLayout的点击事件
	 * 
	 */
	@Override
	public void handHomeLayoutClick() {

		// Up returns to the role's home tab and does nothing when that tab is already shown. A
		// logged-in student lands on the course view; an anonymous student gets the login view,
		// with the course tab still highlighted.
		if (mBackFlag == 1) {
			if (flag_back != 1) {
				flag_back = 1;
				if (OBMainApp.isLogin) {
					changeMainView(mCourseHandle.findView());
					setActionBarTitle(R.string.ob_navigation_course);
					updateNavigation(mCourseNavLayout);

					// The first VOD page is requested only when the handle holds no courses, so
					// returning to a tab that is already filled does not fetch again. The offset
					// and count come from integer resources.
					if(mCourseHandle.getCourseCount() <=0){
						requestVodCourseData(getResources().getInteger(R.integer.get_vod_course_list_first_offset), getResources().getInteger(R.integer.get_vod_course_list_default_count));
					}
					
				} else {
					changeMainView(mRegistGuideHandle.findView());
					setActionBarTitle(getResources().getString(R.string.ob_login_acty_btn_login));
					updateNavigation(mCourseNavLayout);
				}

			}
		} else if (mBackFlag == 2) {
			if (flag_back != 2) {
				changeMainView(mGroupMainHandle.findView());
				setActionBarTitle(R.string.ob_navigation_group);
				flag_back = 2;
				updateNavigation(mGroupNavLayout);
			}
		}
	}

	/**
	 * Fetches data for the tab in flag_back. The public tab requests recommendations whatever the
	 * role. Teachers on the group tab and students on its "all" view (mCurrentViewFlag 0) load the
	 * uncategorised theme list; students on "mine" (1) load their attention list. These calls read
	 * OBMainApp.currentUser.userBaseID, so currentUser must already be set.
	 */
	@Override
	public void initLoadData() {
		super.initLoadData();

		if (flag_back == 5) {
			requestRecommendCourseData();
		}
		if ("teacher".equals(getUserRoleType())) {// 老师流程
			if (flag_back == 2) {// 班组
				requestNotCategoryThemeList("2", OBMainApp.currentUser.userBaseID,
						"1");
			} else if (flag_back == 3) {// 个人主页
				requestPersonalHomepage();
			}
		} else if ("student".equals(getUserRoleType())) { // 学生流程
			if (flag_back == 1) {
				requestVodCourseData(getResources().getInteger(R.integer.get_vod_course_list_first_offset), getResources().getInteger(R.integer.get_vod_course_list_default_count));
			} else if (flag_back == 2) {
				if (mGroupMainHandle.mCurrentViewFlag == 0) {// 全部
					// 他人创建的主题
					requestNotCategoryThemeList("2", OBMainApp.currentUser.userBaseID,
							"1");
				} else if (mGroupMainHandle.mCurrentViewFlag == 1) {// 我的
					// 我的主题
					requestAttentionThemeList();
				}
			} else if (flag_back == 3) {
				requestPersonalHomepage();
			}
		}
	}

	/**
	 * Does nothing when there is no current profession, so no loading dialog is left open without
	 * a request behind it.
	 */
	public void requestCourseData() {
		OBUserProfessionItem item = getCurrentProfession();
		if (item != null) {
			showLoadingProgress(this, R.string.ob_loading_tips);
			mService.getCourseList(OBLCourseMainActivity.class, item.jStudentCode, "", "", "0", "10000");
		}
	}

	/**
	 * Restarts paging at page "1" with page size "10" and resets pageNumber to 1; the int overload
	 * below asks for a chosen page and leaves pageNumber as it is.
	 */
	public void requestPubCourseData() {
		showPubLoadingProgress(this, R.string.ob_loading_tips);
		mService.getPubCourseList(OBLCourseMainActivity.class, "", "1", "10");
		pageNumber = 1;
	}

	public void requestPubCourseData(int pageIndex) {
		showPubLoadingProgress(this, R.string.ob_loading_tips);
		mService.getPubCourseList(OBLCourseMainActivity.class, "", String.valueOf(pageIndex), "10");
	}

	public void requestRecommendCourseData() {
		showPubLoadingProgress(this, R.string.ob_loading_tips);
		mService.getRecommendCourseList(OBLCourseMainActivity.class);
	}

	/**
	 * The dialog opened here is closed by the Get_Vod_Course_List branch of receiveResponse, or on
	 * failure through handleMsg and the base class.
	 */
	public void requestVodCourseData(int offset, int count) {
		Log.v("SHAN", "offset:" + offset + ", count:" + count);
		showLoadingProgress(this, R.string.ob_loading_tips);
		mService.getVodCourseList(OBLCourseMainActivity.class, offset, count);
	}

	public void requestThemeCategory(String app) {
		mService.getThemeCategory(OBLCourseMainActivity.class, app);
	}

	/**
	 * Marks the list on screen as the uncategorised one before the request goes out, so a later
	 * cancel-attention reply updates it in place.
	 */
	public void requestNotCategoryThemeList(String app, String userID, String weight) {
		AttentionThemeStatus = true;
		showLoadingProgress(this, R.string.ob_loading_tips);
		mService.getNotCategoryThemeList(OBLCourseMainActivity.class, app, userID, weight);
	}

	public void requestFirstThemeList(String category) {
		// 加载中...
		showLoadingProgress(this, R.string.ob_loading_tips);
		mService.getThemeList(OBLCourseMainActivity.class, getUserID(), getBaseUserID(), getStudentCode(),
				"", "", category, "1",String.valueOf(1000));
	}

	/**
	 * Marks the list on screen as the user's own, so a later cancel-attention reply reloads it; it
	 * asks for page "1" with size "100000".
	 */
	public void requestAttentionThemeList() {
		AttentionThemeStatus = false;
		showLoadingProgress(this, R.string.ob_loading_tips);
		mService.getThemeListByUserID(OBLCourseMainActivity.class, getBaseUserID(), "1", "100000");
	}

	public void requestPersonalHomepage() {
		showLoadingProgress(this, R.string.ob_loading_tips);
		mService.getHomePageInfo(OBLCourseMainActivity.class);
	}

	/**
	 * Neither attention request opens a dialog, yet both response branches still call
	 * cancelLoadingProgress.
	 */
	public void requestCancleAttentionTheme(String themeId) {
		mService.cancelAttentionOfTheme(OBLCourseMainActivity.class, themeId);
	}

	public void requestAddAttentionTheme(String themeId) {
		mService.addAttentionOfTheme(OBLCourseMainActivity.class, themeId);
	}

	/**
	 * Runs the base handling first, then casts the response to the class paired with its TaskType;
	 * the cast assumes the service always sends that pairing. Public and recommended course
	 * results close the dialog opened by showPubLoadingProgress through cancelPubLoadDialog, and
	 * all other branches use cancelLoadingProgress.
	 */
	@Override
	public void receiveResponse(Intent intent, TaskType taskType,

	String action, BusinessResponse response) {
		super.receiveResponse(intent, taskType, action, response);
		if (taskType == TaskType.Get_Course_List) {// 获取课程信息
			GetCourseListResponse resp = (GetCourseListResponse) response;
			mCourseHandle.fillCourseData(resp.getCoursesList());
			cancelLoadingProgress();
		} else if (taskType == TaskType.Get_Theme_List) {// 获取班级信息
			ThemeListResponse resp = (ThemeListResponse) response;
			mGroupMainHandle.fillThemeListData(resp.getCurThemeList());

			cancelLoadingProgress();
		} else if (taskType == TaskType.Add_Attention_Of_Theme) {// 添加关注
			// The handle is told only when the server reports success; a false status just closes
			// the dialog.
			ThemeTrueOrFalseResponse ThemeStatus = (ThemeTrueOrFalseResponse) response;
			if (ThemeStatus.getThemeStatusl() == true) {
				mGroupMainHandle.addAttentionReponse();
			}
			cancelLoadingProgress();
		} else if (taskType == TaskType.Cancel_Attention_Of_Theme) {// 取消关注
			ThemeTrueOrFalseResponse ThemeStatus = (ThemeTrueOrFalseResponse) response;
			if (ThemeStatus.getThemeStatusl() == true) {
				// On the uncategorised list the handle updates the shown item; on the user's own
				// list the whole list is fetched again so that the removed theme disappears.
				if (AttentionThemeStatus) {
					mGroupMainHandle.cancelAttentionReponse();
				} else {
					requestAttentionThemeList();
				}
			}

			cancelLoadingProgress();
		} else if (taskType == TaskType.Get_Theme_list_By_User) {// 获取自己主题列表
			ThemeListResponse resp = (ThemeListResponse) response;
			mGroupMainHandle.fillAttentionThemeData(resp.getCurThemeList());
			cancelLoadingProgress();
		} else if (taskType == TaskType.Get_Friend_HomePage) {// 获取好友主页信息
			GetFriendHomePageResponse homePageResponse = (GetFriendHomePageResponse) response;
			mFriendsMainHandle.fillPersonalInfo(homePageResponse.getFriendHomepage());
			cancelLoadingProgress();
		} else if (taskType == TaskType.Get_Pub_Course_List) {// 公共课程列表数据
			GetPubCourseListResponse pubCourseListResponse = (GetPubCourseListResponse) response;
			// Example: with isRuquestDate true, a second page of 10 courses is appended to the 10
			// already shown, giving 20.
			if (isRuquestDate) {
				mPublicCourseHandle.fillMoreCourseData(pubCourseListResponse.getCoursesList());
			} else {
				mPublicCourseHandle.fillCourseData(pubCourseListResponse.getCoursesList());
			}
			cancelPubLoadDialog();
		} else if (taskType == TaskType.Get_Theme_Category) {// 主题分类数据
			ThemeCategoryListResponse pubCourseListResponse = (ThemeCategoryListResponse) response;
			mGroupMainHandle.fillThemeCategoryData(pubCourseListResponse.getCurThemeCategoryList());
			cancelLoadingProgress();
		} else if (taskType == TaskType.Get_NOTCategory_Theme_List) {
			ThemeListResponse pubCourseListResponse = (ThemeListResponse) response;
			mGroupMainHandle.fillThemeListData(pubCourseListResponse.getCurThemeList());
			cancelLoadingProgress();
		}

		else if (taskType == TaskType.Get_Recommend_Course_List) {// 公共课程列表数据(推荐)
			GetRecommendCourseListResponse recommendCourseListResponse = (GetRecommendCourseListResponse) response;
			mPublicCourseHandle.fillRecommendCourseData(recommendCourseListResponse.getCoursesList());
			cancelPubLoadDialog();
		} else if (TaskType.Get_Vod_Course_List == taskType) {
			// The total and offset are passed along with the page, so the handle can place the
			// page in the list and tell whether more remain.
			GetVodCourseListResponse resp = (GetVodCourseListResponse)response;
			Log.v("SHAN", "vod total:" + resp.getTotal());
			Log.v("SHAN", "vod offset:" + resp.getOffset());
			Log.v("SHAN", "vod count:" + resp.getCount());
			mCourseHandle.fillVodCourseData(resp.getTotal(), resp.getOffset(), resp.getCoursesList());
			cancelLoadingProgress();
		}
	}

	public void setIFragmentDataloadLisenter(IFragmentDataLoadListener dataLoadListener) {
		this.mLoadListener = dataLoadListener;
	}

	@Override
	protected void onResume() {
		// Reloading is turned on only for the group and homepage tabs, and it is set before
		// super.onResume() runs.
		if (flag_back != 3 && flag_back != 2) {
			setReLoading(false);
		} else {
			setReLoading(true);
		}
		mGroupMainHandle.setDefaultBtnBg();
		
		mFriendsMainHandle.onResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The tapped tab is highlighted before any login check, so it stays highlighted even when
		// isGoRegistAct swaps in the login or public view. flag_back is set on every branch,
		// logged in or not, and the public tab needs no login.
		updateNavigation(v);
		int id = v.getId();
		switch (id) {
		case R.id.coursePublic:
			// 公共课程
			setActionBarTitle(getResources().getString(R.string.ob_navigation_public_course));
			changeMainView(mPublicCourseHandle.findView());
			requestRecommendCourseData();
			flag_back = 5;
			break;
		case R.id.courseNavigation:
			// 课程
			flag_back = 1;
			if (isGoRegistAct()) {
				setActionBarTitle(getResources().getString(R.string.ob_navigation_course));
				changeMainView(mCourseHandle.findView());
				
				if(mCourseHandle.getCourseCount() <=0){
					requestVodCourseData(getResources().getInteger(R.integer.get_vod_course_list_first_offset), getResources().getInteger(R.integer.get_vod_course_list_default_count));
				}

			}
			break;
		case R.id.groupNavigation:
			// 班级
			if (!isGoRegistAct()) {
				flag_back = 2;
			} else {
				setActionBarTitle(getResources().getString(R.string.ob_navigation_group));
				changeMainView(mGroupMainHandle.findView());
				mGroupMainHandle.requestGroupData();
				flag_back = 2;
			}
			break;
		case R.id.FriendNavigation:
			// 个人主页
			if (!isGoRegistAct()) {
				flag_back = 3;
			} else {
				setActionBarTitle(getResources().getString(R.string.ob_navigation_friends));
				changeMainView(mFriendsMainHandle.findView());
				requestPersonalHomepage();
				flag_back = 3;
			}
			break;
		case R.id.moreNavigation:
			// 更多
			flag_back = 4;
			if (isGoRegistAct()) {
				setActionBarTitle(getResources().getString(R.string.ob_navigation_more_title));
				changeMainView(mMoreDataHandle.findView());
			}
			break;
		}
	}

	/**
	 * A missing stored user shows the login view. A user with a null or empty token shows the
	 * public course view. Otherwise the user is marked logged in and the base id and token are
	 * copied into MqttClientHelper for the chat client. The return value is OBMainApp.isLogin,
	 * which the first two branches leave unchanged.
	 */
	public boolean isGoRegistAct() {
		OBBarUser mBarUser = OBDataUtils.getInstance(this).getLoginUserInfo();
		if (mBarUser == null) {
			setActionBarTitle(getResources().getString(R.string.ob_login_acty_btn_login));
			changeMainView(mRegistGuideHandle.findView());
		} else {
			if (mBarUser.token == null || "".equals(mBarUser.token)) {
				changeMainView(mPublicCourseHandle.findView());
			} else {
				OBMainApp.currentUser = mBarUser;
				OBMainApp.isLogin = true;
				MqttClientHelper.userSubNumber = mBarUser.userBaseID;
				MqttClientHelper.token = mBarUser.token;
			}
		}
		return OBMainApp.isLogin;
	}

	@Override
	public void handleMsg(Intent intent) {
		// A failed request ends a pending list page too, so that a later scroll asks again.
		BusinessResponse response = (BusinessResponse) intent.getSerializableExtra("response");
		// Both pending list loads are cancelled whichever request failed, and this runs before the
		// base class handles the message.
		if (TaskType.Meos_Ex.name().equals(intent.getStringExtra("tasktype")) || !response.getStatus()) {
			mPublicCourseHandle.cancelPubCourseLoading();
			mCourseHandle.cancelVodCourseLoading();
		}
		super.handleMsg(intent);
	}

	/**
	 * 
	 * Description:验证版本不进行提醒
	 * 
	 */
	@Override
	protected void handlerRequestFailed(TaskType taskType, BusinessResponse response) {
		// Failures of the automatic version check are ignored; every other failure goes to the
		// base handler.
		if (taskType == TaskType.Ob_Auto_Check_Version) {
			// Do nothing
		} else {
			super.handlerRequestFailed(taskType, response);
		}
	}

	/**
	 * Walks the direct children of the navigation bar, highlighting the one that is v and dimming
	 * the rest; children that are not ViewGroups are skipped. A v that is not a child leaves every
	 * tab dimmed.
	 */
	private void updateNavigation(View v) {
		for (int i = 0; i < mNavigationParent.getChildCount(); i++) {
			View view = mNavigationParent.getChildAt(i);
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				if (viewGroup == v) {
					updateFocusView(viewGroup);
				} else {
					updateFocusOutView(viewGroup);
				}
			}
		}
	}

	/**
	 * Besides restyling the tab, each case reports a page-view event through sendUserAction with
	 * its title and code, so an event is sent every time updateNavigation runs, including from
	 * handleRole, up and the back key.
	 */
	public void updateFocusView(View v) {
		ImageView icon = (ImageView) v.findViewById(R.id.navigationIcon);
		TextView text = (TextView) v.findViewById(R.id.navigationText);

		switch (v.getId()) {
		case R.id.coursePublic:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_public_course_foucsout_bg));
			title = "learnbar_home_pv";
			args = new String[] { "10100" };
			sendUserAction(title, args);
			break;
		case R.id.courseNavigation:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_course_navigation_focus_bg));
			title = "learnbar_course_pv";
			args = new String[] { "10200" };
			sendUserAction(title, args);
			break;
		case R.id.groupNavigation:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_group_navigation_focus_bg));
			title = "learnbar_group_pv";
			args = new String[] { "10300" };
			sendUserAction(title, args);
			break;
		case R.id.FriendNavigation:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_homepage_navigation_focus_bg));
			title = "learnbar_personal_pv";
			args = new String[] { "10400" };
			sendUserAction(title, args);
			break;
		case R.id.moreNavigation:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_more_navigation_focus_bg));
			title = "learnbar_more_pv";
			args = new String[] { "10500" };
			sendUserAction(title, args);
			break;
		}
		v.setBackgroundColor(OBUtil.getColor(this, R.color.ob_navigation_focus_bg_color));
		text.setTextColor(OBUtil.getColor(this, R.color.ob_color_white));
	}

	public void updateFocusOutView(View v) {
		ImageView icon = (ImageView) v.findViewById(R.id.navigationIcon);
		TextView text = (TextView) v.findViewById(R.id.navigationText);

		switch (v.getId()) {
		case R.id.coursePublic:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_public_course_foucsout_bg));
			break;
		case R.id.courseNavigation:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_course_navigation_foucsout_bg));
			break;
		case R.id.groupNavigation:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_group_navigation_focusout_bg));
			break;
		case R.id.FriendNavigation:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_homepage_navigation_focusout_bg));
			break;
		case R.id.moreNavigation:
			icon.setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_more_navigation_focusout_bg));
			break;
		}
		// Each dimmed tab is tagged "0" along with its unfocused colours.
		v.setTag("0");

		v.setBackgroundColor(OBUtil.getColor(this, R.color.ob_navigation_unfocus_bg_color));
		text.setTextColor(OBUtil.getColor(this, R.color.ob_navigation_unfocus_text_color));
	}

	@Override
	public void onListViewScrollLoadingData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so super.onKeyDown never sees it and this activity is
		// never finished by back. An open menu is only closed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mActionBar.isMenuShow()) {
				mActionBar.dismissMenu();
			} else {
				// Back first goes to the role's fallback tab, public courses for students and
				// group for teachers; pressed there, it starts the home screen instead, which
				// sends the app to the background.
				if (mBackFlag == 1) {
					if (flag_back == 5) {
						Intent desktop = new Intent(Intent.ACTION_MAIN);
						desktop.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						desktop.addCategory(Intent.CATEGORY_HOME);
						startActivity(desktop);
					} else {
						changeMainView(mPublicCourseHandle.findView());
						requestRecommendCourseData();
						setActionBarTitle(R.string.ob_navigation_public_course);
						flag_back = 5;
						updateNavigation(mPubCourseNavLayout);
					}
				} else if (mBackFlag == 2) {
					if (flag_back == 2) {
						Intent desktop = new Intent(Intent.ACTION_MAIN);
						desktop.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						desktop.addCategory(Intent.CATEGORY_HOME);
						startActivity(desktop);
					} else {
						changeMainView(mGroupMainHandle.findView());
						setActionBarTitle(R.string.ob_navigation_group);
						flag_back = 2;
						updateNavigation(mGroupNavLayout);
					}
				}

			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The callback registered with MessageHandler. Code 20140718 refreshes the system-notification
	 * badge and 20131107 the unread-message badge; 20131101 asks the chat client for new messages
	 * for the subscriber number set in isGoRegistAct; 20140101 shows the no-token dialog. Unknown
	 * codes are ignored.
	 */
	@Override
	public String getNewMessage(Message msg) {
		mHandler = MessageHandler.getInstance();
		switch (msg.what) {
		case 20140718:// 更新系统通知数量
			mMoreDataHandle.updateSysNCountView();
			break;
		case 20131101:
			OBLBaseActivity.mChatClient.getNewMessge(MqttClientHelper.userSubNumber);

			break;

		case 20131107:// 更新未读消息数量
			mFriendsMainHandle.updateMsgCountView();
			break;
		// msg.obj must be a String; it is parsed on the chat client's ParseMessage task, which is
		// given the handler and the code "20131109".
		case 20131102:
			OBLBaseActivity.mChatClient.new ParseMessage(mHandler).execute((String) msg.obj, "20131109");
			break;
		case 20140101:

			showNoTokenDialog();

			break;

		default:
			break;
		}
		// The return value is always null.
		return null;
	}
}
