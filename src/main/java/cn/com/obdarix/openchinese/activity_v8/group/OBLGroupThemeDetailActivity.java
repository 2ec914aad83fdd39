/*
 * Shows one group theme as a header (title, author picture, author name, introduction) above a
 * list of its replies ("speaks"), and lets the user follow the theme, post a speak or forward one.
 * Every fetch goes through mService, and the answer comes back to receiveResponse, which routes it
 * by TaskType to the header, to bindDataList for speak pages, to updateItemData for a single
 * speak, or to the follow and posting flows. Paging is keyed by the ids of the first and last
 * loaded speaks: scrollOrigien records whether a page should replace, append or prepend, and
 * isStartLoading blocks a second list request until bindDataList has run. Posting and forwarding
 * first need the theme detail, then a no-speak-info check, and only then open
 * OBLGroupSpeakActivity, whose OK result triggers a reload of newer speaks.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.theme.SpeakDetail;
import cn.com.obdarix.openchinese.bean.theme.SpeakList;
import cn.com.obdarix.openchinese.bean.theme.ThemeDetail;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.bean.theme.UserNoSpeakInfo;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeDetailResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeSpeakDetailResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeSpeakListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeTrueOrFalseResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeUserNoSpeakInfoResponse;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.OBEmojiManager;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主题详情界面的交互
 * 
 * @attention 结合 Service ,通过service与服务器交互
 */

public class OBLGroupThemeDetailActivity extends OBLServiceMainActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "OBLGroupThemeDetailActivity";
	/**
	 * Ids of the two action-bar buttons (post a speak, follow). They are matched against
	 * view.getId() in onSelectMenuItemClick and passed to setActionMenuItemBack to swap each
	 * button's icon when the follow state changes.
	 */
	private static final int forwardId = 100000001;
	private static final int likeId = 100000002;
	/**
	 * Request code for the compose screen; RESULT_OK makes onActivityResult load newer speaks at
	 * the top.
	 */
	private static final int mRequestCode = 100001;
	/**
	 * Request code for the speak detail screen; when it returns a backSpeakId, that row is removed
	 * from the list.
	 */
	private static final int mRequestDelete = 100002;
	/**
	 * Page size for the first load, refresh and bottom paging; loads at the top ask for 1000
	 * instead.
	 */
	private static final int pageSize = 15;
	/**
	 * Built once at class load: getYear() gives the year minus 1900, and day 0 of January rolls
	 * back to midnight on the last day of the previous year. getView compares dates against it to
	 * choose between the short and the full time format.
	 */
	private static final Date standedDate = new Date(new Date().getYear(), 0, 0, 0, 0, 0);
	/**
	 * Author id copied from the theme detail; the author-picture click sends it to the teacher
	 * page, and it stays null until the detail arrives.
	 */
	private String authorID;
	/**
	 * Row whose forward button was tapped last; read when the no-speak-info answer arrives with
	 * speakType 2.
	 */
	private SpeakList currentSpeak;
	private ThemeList currentItem = null;// 当前主题对象
	private ThemeDetail curThemeDetail = null;// 当前主题附加对象
	/**
	 * Backing list shared by reference with currentAdapter, so adding or removing here and then
	 * calling notifyDataSetChanged updates the screen.
	 */
	private List<SpeakList> currentSpeakList = null;
	/**
	 * Holds the speaks of the latest page response while bindDataList filters them into
	 * currentSpeakList.
	 */
	private List<SpeakList> tempSpeakList = null;
	private speakItmeAdapter currentAdapter = null;
	ListView listView;
	private View headerView = null;

	private TextView themeName = null;// 主题标题
	private ImageView themePersonPic = null;// 发布人图片
	private TextView themePersonName = null;// 发布人名称
	private TextView themeContent = null;// 主题内容

	private OBEmojiManager mEmojiManager;

	/**
	 * Sent as the page number with each list request; onRefreshMenuSelect sets it to 1.
	 */
	private int curPage = 0;// 当前已经加载到那一页
	/**
	 * True when no speak-list request is pending. Each list request clears it first, and
	 * bindDataList sets it again, so the scroll handler cannot send overlapping requests.
	 */
	private boolean isStartLoading = true;// 是否完成加载

	/**
	 * Taken only from first, refresh or bottom responses; bottom paging is requested only while it
	 * is above 0.
	 */
	private int totalSize = 0;// 主题回复总量,默认为0、

	/**
	 * Cleared when initLoadData starts and set again once both the theme detail and the first
	 * speak page have arrived.
	 */
	private boolean isInitLoad = true; // 是否加载完成所有必要的数据

	/**
	 * Both flags must be true before receiveResponse closes the loading progress, so the dialog
	 * stays up until the last of the two responses is in.
	 */
	private boolean isLoadThemeDetail = true;// 是否加载完主题对象操作

	private boolean isLoadThemeSpeak = true;// 是否完成操作

	/**
	 * Id of the first (newest) loaded speak, sent when loading above it; "0" means no bound is
	 * known yet.
	 */
	private String topSpeakId = "0";// 请求头部的时候的offset数据

	/**
	 * Id of the last loaded speak, sent when loading below it; "0" means no bound is known yet.
	 */
	private String bottomSpeakId = "0";// 请求底部的时候的offset数据

	/**
	 * Tells bindDataList how to merge the next page: 0 for the first load or a refresh (both
	 * bounds reset, rows appended), 1 for bottom paging (rows appended, bottom bound moved), 2 for
	 * the top (rows prepended, top bound moved).
	 */
	private int scrollOrigien = 0;// 是否是正在滚动 默认是未动的

	/**
	 * 1 when the menu button asked to post a new speak, 2 when a row's forward button was tapped;
	 * receiveResponse reads it once the no-speak-info check returns.
	 */
	private int speakType = 0;

	/**
	 * List position of the opened speak, header included; onActivityResult subtracts the header
	 * count from it to remove the deleted row.
	 */
	private int selectItmePosition = 0;

	/**
	 * Id of the speak opened in the detail screen, so onResume can refetch its counts; 0 means
	 * there is nothing to refresh.
	 */
	private int speakIdOfSelectItem = 0;

	public boolean isLoading() {
		return isStartLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isStartLoading = isLoading;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setClassName(this);
		setReLoading(false);
		super.onCreate(savedInstanceState);
		setTitleBarContentView(R.layout.group_theme_list_detail);

		setActionBarTitle("主题详情");
		setActionBarBg(OBUtil.getDrawable(this,
				R.drawable.img_actionbar_background));
		removeActionMenuItem();
		// Both buttons start with the icons for a theme the user does not follow; receiveResponse
		// switches them once the detail says otherwise.
		addPadActionMenuItem(forwardId,R.drawable.img_group_theme_speak);
		addPadActionMenuItem(likeId,R.drawable.img_group_theme_like);
		setRefreshMenu(true);
		mEmojiManager = OBEmojiManager.getInstance(this);

		// The caller must put a serialized ThemeList under "themeitem"; its jThemeID keys every
		// request this screen makes.
		currentItem = (ThemeList) getIntent().getExtras().getSerializable(
				"themeitem");

		listView = (ListView) findViewById(R.id.theme_list);

		LayoutInflater inflater = LayoutInflater.from(this);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.group_theme_list_detail_head, null);

		// 头部组件的声明及其赋值

		if (currentItem != null) {
			// The header widgets are looked up only when a theme was passed; receiveResponse fills
			// them when the detail arrives.
			themeName = (TextView) headerView.findViewById(R.id.theme_name);
			themePersonPic = (ImageView) headerView
					.findViewById(R.id.theme_left_person_pic);

			themePersonName = (TextView) headerView
					.findViewById(R.id.theme_left_person_name);

			themeContent = (TextView) headerView
					.findViewById(R.id.Theme_left_person_content);

		}

		// With a header in place, list positions are one higher than indexes in currentSpeakList,
		// which both the click handler and the delete handling account for.
		listView.addHeaderView(headerView);
		currentSpeakList = new ArrayList<SpeakList>();
		// The adapter receives currentSpeakList itself, not a copy, so later changes to that list
		// show up after notifyDataSetChanged.
		currentAdapter = new speakItmeAdapter(this,
				R.layout.group_theme_list_detail_item, R.id.speak_acount_name,
				currentSpeakList);
		listView.setAdapter(currentAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and opens nothing. parent.getAdapter() is the list's
				// header-wrapping adapter, so getItem(position) already maps back to the data:
				// tapping the first reply gives position 1 and returns currentSpeakList.get(0).
				if (listView.getHeaderViewsCount() > 0) {
					if (position > 0) {
						SpeakList list = (SpeakList) parent.getAdapter()
								.getItem(position);
						Intent speakIntent = new Intent();
						speakIntent.setClass(
								OBLGroupThemeDetailActivity.this,
								OBLGroupSpeakDetailActivity.class);
						speakIntent.putExtra("speakid", list.jSpeakID);
						speakIntent.putExtra("themeid",
								currentItem.jThemeID);
						speakIntent.putExtra("delete", "success");
						// Both values are stored before opening the detail: the position for a
						// possible delete in onActivityResult, the id for the refresh in onResume.
						selectItmePosition = position;
						speakIdOfSelectItem = list.jSpeakID;
						startActivityForResult(speakIntent, mRequestDelete);
					}
				} else {
					SpeakList list = (SpeakList) parent.getAdapter().getItem(
							position);
					Intent speakIntent = new Intent();
					speakIntent.setClass(OBLGroupThemeDetailActivity.this,
							OBLGroupSpeakDetailActivity.class);
					speakIntent.putExtra("speakid", list.jSpeakID);
					speakIntent.putExtra("themeid", currentItem.jThemeID);
					speakIntent.putExtra("delete", "success");
					selectItmePosition = position;
					speakIdOfSelectItem = list.jSpeakID;
					startActivityForResult(speakIntent, mRequestDelete);
				}
			}
		});
		listView.setOnScrollListener(this);

		// Tapping the author picture goes to onClick, which opens the author's page.
		ImageView img = (ImageView)findViewById(R.id.theme_left_person_pic);
		img.setOnClickListener(this);

	}

	/**
	 * 每次返回此界面时，重新加载主题详情及刚查看过的发言
	 */
	@Override
	protected void onResume() {

		// When the service is bound, each return to the screen refetches the theme detail (follow
		// state and header) and, if a speak was opened, that speak's detail so its counts and
		// state in the list are refreshed.
		if (mService != null && currentItem != null) {
			isLoadThemeDetail = false;
			mService.getThemeDetailByThemeID(
					OBLGroupThemeDetailActivity.class,
					currentItem.jThemeID);
			if (speakIdOfSelectItem > 0) {
				mService.getSpeakDetailBySpeakID(
						OBLGroupThemeDetailActivity.class,
						String.valueOf(speakIdOfSelectItem));
				// Reset so the same speak is not fetched again on the next resume;
				// onActivityResult, which runs before onResume, also resets it when the speak was
				// deleted.
				speakIdOfSelectItem = 0;
			}
		}
		super.onResume();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	/**
	 * 滚动停止时：滚到底部加载后续发言，滚到顶部加载最新发言
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Loading is checked only when scrolling stops; fling and touch scrolling do nothing.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The count includes the header, so with a header and 15 rows the count is 16 and a
			// last visible position of 15 means the bottom was reached.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 滚到底部
				if (isStartLoading) {
					if (totalSize > 0) {
						if (isStartLoading) {
							isStartLoading = false;
						}
						scrollOrigien = 1;
						showLoadingProgress(this, R.string.ob_loading_tips);
						// Bottom page: bottomSpeakId goes in the slot where the top load passes
						// topSpeakId, with the normal page size.
						mService.getSpeakListByThemeID(
								OBLGroupThemeDetailActivity.class,
								currentItem.jThemeID, "0",
								bottomSpeakId, "0", "0",
								String.valueOf(curPage),
								String.valueOf(pageSize));
					}
				}
			}
			 //判断已经滑到列表顶
			if(isStartLoading){
				// This check runs after the bottom one; if a bottom request was just sent,
				// isStartLoading is already false and no top request follows.
				if (view.getFirstVisiblePosition() == 0) {
					int[] listView = new int[4];
					int[] item = new int[4];
					// getLocationOnScreen fills x and y; only index 1 (y) is compared. The list's
					// top and its first child's top match only when the list is scrolled fully up,
					// not when the first child is half hidden.
					view.getLocationOnScreen(listView);//获取当前listView显示界面起始y值
					view.getChildAt(0).getLocationOnScreen(item);//获取item在listView中起始y值
                    if(listView[1]==item[1]){
                    	isStartLoading = false;
                    	scrollOrigien = 2;
                    	showLoadingProgress(this, R.string.ob_loading_tips);
						// Top load: asks above topSpeakId with a page size of 1000, and
						// bindDataList prepends the result.
						mService.getSpeakListByThemeID(
								OBLGroupThemeDetailActivity.class,
								currentItem.jThemeID, topSpeakId, "0",
								"0", "0",
								String.valueOf(curPage),
								"1000");
                    }
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 用户由于甩了一下滚动列表，列表依靠惯性继续滚动
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 用户正在用手指滚动
			break;
		}

	}
	/**
	 * 发言、关注两个菜单按钮的点击处理
	 */
	public void onSelectMenuItemClick(View view) {

		super.onSelectMenuItemClick(view);
		if (curThemeDetail == null) {
			return; // the theme detail has not arrived: whether the user follows is not known yet
		}

		// Posting is allowed under a fixed follow or a normal follow; it only sets speakType to 1
		// and asks for the no-speak info, and the compose screen is opened when that answer
		// reaches receiveResponse.
		if (view.getId() == forwardId) {
			if(curThemeDetail.jIsAttentionByCurrentUserFixed == true)
			{
				speakType = 1;
				showLoadingProgress(this, R.string.ob_loading_tips);
				mService.getUserNoSpeakInfoByUserID(OBLGroupThemeDetailActivity.class);
			}
			else if (curThemeDetail.jIsAttentionByCurrentUser == true)
			{
				speakType = 1;
				showLoadingProgress(this, R.string.ob_loading_tips);
				mService.getUserNoSpeakInfoByUserID(OBLGroupThemeDetailActivity.class);
			}
			else
			{
				UIUtils.getInstance().showToast(this, R.string.ob_group_first_focus_speak);
			}// 未关注,不能发言
		}
		else if (view.getId() == likeId) {

			// A fixed follow cannot be undone and only shows a toast; otherwise the button toggles
			// between follow and unfollow, and receiveResponse updates the flag and the icons when
			// the server confirms.
			if (curThemeDetail.jIsAttentionByCurrentUserFixed == true) {
				UIUtils.getInstance().showToast(this, R.string.ob_group_force_focus_speak);
			}
	        else if (curThemeDetail.jIsAttentionByCurrentUser == false) {
				mService.addAttentionOfTheme(OBLGroupThemeDetailActivity.class,
						curThemeDetail.jThemeID);
			} else {
				mService.cancelAttentionOfTheme(
						OBLGroupThemeDetailActivity.class,
						curThemeDetail.jThemeID);
			}
		}
	}

	@Override
	public void onRefreshMenuSelect() {
		super.onRefreshMenuSelect();
		showLoadingProgress(this, R.string.ob_loading_tips);
		// A refresh starts from page 1 with origin 0, so bindDataList resets both bounds from the
		// new page.
		curPage = 1;
		scrollOrigien = 0;
		if(isStartLoading){
			isStartLoading = false;
		}
		// The old rows are cleared and the view is notified before the request, so stale rows are
		// gone while the new page loads.
		currentSpeakList.clear();
		currentAdapter.notifyDataSetChanged();
		mService.getSpeakListByThemeID(
				OBLGroupThemeDetailActivity.class, currentItem.jThemeID,
				"0", "0","", "", String.valueOf(curPage), String.valueOf(pageSize));

	}

	/**
	 * 提供加载数据，加载主题回复，主题详情数据
	 */
	public void initLoadData() {
		super.initLoadData();
		if (mService != null) {

			if (currentItem != null) {
				// All three flags are cleared so the loading progress stays until both the speak
				// page and the theme detail have arrived.
				isInitLoad = false;
				isLoadThemeDetail = false;
				isLoadThemeSpeak = false;
				showLoadingProgress(this, R.string.ob_loading_tips);
				if (isStartLoading) {
					isStartLoading = false;
				}
				scrollOrigien = 0;
				mService.getSpeakListByThemeID(
						OBLGroupThemeDetailActivity.class, currentItem.jThemeID,
						"0", "0","", "", String.valueOf(curPage), String.valueOf(pageSize));
				mService.getThemeDetailByThemeID(
						OBLGroupThemeDetailActivity.class, currentItem.jThemeID);

			}
			// 与中台交互查看次数
			addUserActionCount("", String.valueOf(currentItem.jThemeID),String.valueOf(8));
		}

	}

	/**
	 * 处理服务返回的数据
	 */
	@Override
	public void receiveResponse(Intent intent, TaskType taskType,
			String action, BusinessResponse response) {
		super.receiveResponse(intent, taskType, action, response);

		// Each branch handles one TaskType; this method receives the responses to every request
		// the screen sends to mService.
		if (taskType == TaskType.Get_Speak_List_By_Theme_Id) {
			this.bindDataList(response);
		} else if (taskType == TaskType.Get_Theme_Detail_By_Theme_Id) {
			ThemeDetailResponse detailResponse = (ThemeDetailResponse) response;
			// A null detail leaves the header and the follow buttons unchanged, but the detail
			// still counts as loaded below.
			if (detailResponse.getCurThemeDetail() != null) {
				curThemeDetail = detailResponse.getCurThemeDetail();
				themeName.setText(curThemeDetail.jThemeName);
				ImageUtil.getInstance(this).displayImage(themePersonPic,
						curThemeDetail.jThemeAuthorIcon);
				themePersonName.setText(curThemeDetail.jThemeAuthorName);
				themeContent.setText(curThemeDetail.jThemeIntroduce);

				// A fixed follow and a normal follow both show the followed icons ("1"); a theme
				// that is not followed shows the plain ones.
				if (curThemeDetail.jIsAttentionByCurrentUserFixed == true) {
					this.setActionMenuItemBack(likeId,
							R.drawable.img_group_theme_like1);
					this.setActionMenuItemBack(forwardId,
							R.drawable.img_group_theme_speak1);
				} else if (curThemeDetail.jIsAttentionByCurrentUser == true) {
					this.setActionMenuItemBack(likeId,
							R.drawable.img_group_theme_like1);
					this.setActionMenuItemBack(forwardId,
							R.drawable.img_group_theme_speak1);

				} else {
					this.setActionMenuItemBack(likeId,
							R.drawable.img_group_theme_like);
					this.setActionMenuItemBack(forwardId,
							R.drawable.img_group_theme_speak);
				}
				authorID = curThemeDetail.jThemeAuthorID;

			}
			isLoadThemeDetail = true;
		}

		// 判断所有数据是否已经加载完毕
		if (isLoadThemeDetail && isLoadThemeSpeak) {
			// With only one of the two responses in, the progress stays; the second response
			// closes it.
			cancelLoadingProgress();
			isInitLoad = true;
		}

		if (taskType == TaskType.Add_Attention_Of_Theme) {
			ThemeTrueOrFalseResponse successResponse = (ThemeTrueOrFalseResponse) response;
			if (successResponse.getStatus()) {
				// 已经关注
				curThemeDetail.jIsAttentionByCurrentUser = true;
				this.setActionMenuItemBack(likeId,
						R.drawable.img_group_theme_like1);
				this.setActionMenuItemBack(forwardId,
						R.drawable.img_group_theme_speak1);

				UIUtils.getInstance().showToast(this, R.string.ob_group_theme_focus);

			}
		} else if (taskType == TaskType.Cancel_Attention_Of_Theme) {
			ThemeTrueOrFalseResponse successResponse = (ThemeTrueOrFalseResponse) response;

			if (successResponse.getStatus()) {
				// 已取消关注
				curThemeDetail.jIsAttentionByCurrentUser = false;
				this.setActionMenuItemBack(likeId,
						R.drawable.img_group_theme_like);
				this.setActionMenuItemBack(forwardId,
						R.drawable.img_group_theme_speak);
				UIUtils.getInstance().showToast(this,R.string.ob_group_theme_no_focus);
			}
		}
		else if(taskType == TaskType.Get_Speak_Detail_By_Speak_Id){
			ThemeSpeakDetailResponse detailResp = (ThemeSpeakDetailResponse) response;
			// The answer to onResume's refetch of the opened speak; the matching row is updated in
			// place.
			updateItemData(detailResp);
		}
		else if(taskType == TaskType.Get_User_No_Speakinfo){
			ThemeUserNoSpeakInfoResponse receiveResponse = (ThemeUserNoSpeakInfoResponse) response;
			// The progress shown by the post or forward button is closed whether or not the check
			// succeeds.
			cancelLoadingProgress();
			if(receiveResponse.getStatus()){
				ArrayList<UserNoSpeakInfo> info = receiveResponse.getCurUserNoSpeakInfo();
				if(info != null)
				{
					// Only the first entry of the returned list is read.
					UserNoSpeakInfo noSpeakInfo = info.get(0);
					if(noSpeakInfo != null )
					{
						// A restriction applies only when enable is true: jIsTranspond blocks a
						// forward (speakType 2) and jIsSpeak blocks a new speak (speakType 1),
						// each with the server's error message. If enable is false, the compose
						// screen opens anyway.
						if(noSpeakInfo.enable == true){
						   if(speakType == 2)
						   {
							  if(noSpeakInfo.jIsTranspond)
							  {
								UIUtils.getInstance().showErrorMessage(this, receiveResponse);
								return;
							  } 
						   }
						   else if (speakType == 1)
						   {
							   if(noSpeakInfo.jIsSpeak)
							   {
								   UIUtils.getInstance().showErrorMessage(this, receiveResponse);
									return;
							   }
						   }
						}
						
						if (speakType == 1) {
							// New speak: type 1, no prefix, and "0" for the speak, source and
							// parent ids, with isTranspond "0".
							Intent intentFirst = new Intent();
							Bundle speakbundle = new Bundle();
							intentFirst.setClass(this, OBLGroupSpeakActivity.class);
							speakbundle.putSerializable("type", 1);
							speakbundle.putString("prefix", "");
							speakbundle.putString("result", "success");
							if (curThemeDetail != null)
								speakbundle.putString("curThemeId",
										curThemeDetail.jThemeID);

							speakbundle.putString("curSpeakId", "0");
							speakbundle.putString("speakSourceId", "0");
							speakbundle.putString("speakParentId", "0");
							speakbundle.putString("isTranspond", "0");
							intentFirst.putExtras(speakbundle);
							startActivityForResult(intentFirst, mRequestCode);
						} else if (speakType == 2) {
							Intent secondIntent = new Intent();
							Bundle bundle = new Bundle();
							secondIntent.setClass(this, OBLGroupSpeakActivity.class);
							if (curThemeDetail != null)
								bundle.putString("curThemeId",
										curThemeDetail.jThemeID);

							bundle.putString("curSpeakId",
									String.valueOf(currentSpeak.jSpeakID));
							bundle.putString("result", "success");
							// A row whose jSId and jPId both parse to 0 is an original speak, so
							// it is forwarded as type 2 with this speak as both source and parent.
							// Otherwise the row is itself a forward: type 4 quotes it as "//@name"
							// plus the separator string and its content, keeps jSId as the source
							// and sets this row as parent (forwarding row 57 that came from 12
							// gives source "12", parent "57").
							if (Integer.valueOf(currentSpeak.jSId) == Integer
									.valueOf(currentSpeak.jPId)
									&& Integer.valueOf(currentSpeak.jSId) == 0) {
								bundle.putString("prefix", "");
								bundle.putSerializable("type", 2);
								bundle.putString("speakSourceId",
										String.valueOf(currentSpeak.jSpeakID));
								bundle.putString("speakParentId",
										String.valueOf(currentSpeak.jSpeakID));

							} else {
								bundle.putString(
										"prefix",
										"//@"
												+ currentSpeak.jSpeakerName
												+ getResources()
														.getString(
																R.string.ob_string_Group_Speak_char)
												+ currentSpeak.jSpeakContent);
								bundle.putSerializable("type", 4);
								bundle.putString("speakSourceId",
										currentSpeak.jSId);
								bundle.putString("speakParentId",
										String.valueOf(currentSpeak.jSpeakID));
							}
							// Both forward types are marked isTranspond "1", unlike the new-speak
							// path.
							bundle.putString("isTranspond", "1");
							secondIntent.putExtras(bundle);
							startActivityForResult(secondIntent, mRequestCode);

						}
						
						
						
					}
				}
				
				
				
				
			}	
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a speak was posted, newer speaks above topSpeakId are loaded with origin 2, so the
		// new speak is prepended instead of the whole list being reloaded.
		if (requestCode == mRequestCode) {
			if (resultCode == RESULT_OK) {
				isStartLoading = false;
            	scrollOrigien = 2;
            	showLoadingProgress(this, R.string.ob_loading_tips);
				mService.getSpeakListByThemeID(OBLGroupThemeDetailActivity.class,
						currentItem.jThemeID, topSpeakId, "0", "0", "0", String.valueOf(curPage), "1000");
			}
		}
		else if(requestCode == mRequestDelete){
			 // The detail screen sends back backSpeakId only when that speak was deleted; then the
			 // loaded bounds are fixed before the row is removed.
			 if(resultCode == RESULT_OK){
		        	if(data != null){
		        		String SpeakId = data.getExtras().getString("backSpeakId");
		        		if(SpeakId != null){
		        			speakIdOfSelectItem = 0;
		        			// If the deleted row was the top bound, the next row becomes the new
		        			// top: for ids [30, 29, 28], deleting 30 sets topSpeakId to "29". With
		        			// one row left the bound goes back to "0".
		        			if(SpeakId.equals(topSpeakId)){
		        				if(currentSpeakList.size() > 1){
		        					topSpeakId = String.valueOf(currentSpeakList.get(1).jSpeakID);
		        				}else {
									topSpeakId = "0";
								}
		        			}
		        			// The same for the bottom: the row before the last becomes the new
		        			// bottom bound.
		        			if(SpeakId.equals(bottomSpeakId)){
		        				if(currentSpeakList.size() > 1){
								  bottomSpeakId = String.valueOf(currentSpeakList.get(currentSpeakList.size() - 2).jSpeakID);
		        				}else {
									bottomSpeakId = "0";
								}
		        			}
		        		// Converts the list position back to a data index by subtracting the
		        		// header count (position 1 with one header removes index 0).
		        		currentSpeakList.remove(selectItmePosition - listView.getHeaderViewsCount());
		        		currentAdapter.notifyDataSetChanged();
		        		}
		        		
		        	}
		        }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void bindDataList(BusinessResponse response) {
		ThemeSpeakListResponse currentResponse = (ThemeSpeakListResponse) response;
		// 获取本次请求总记录
		if (scrollOrigien == 0 || scrollOrigien == 1) {
			// Top loads do not change totalSize; only first, refresh and bottom responses set it.
			totalSize = currentResponse.getTotalRecords();
		}
		// An empty page changes no rows, bounds or origin; only the two flags at the end are set.
		if (currentResponse.getCurSpeakListl().size() > 0) {
			if (tempSpeakList == null) {
				tempSpeakList = new ArrayList<SpeakList>();
			}
			tempSpeakList.clear();
			tempSpeakList = currentResponse.getCurSpeakListl();
			// The bounds follow the origin: a first load or refresh sets both, a bottom page moves
			// only the bottom, a top page moves only the top.
			if (scrollOrigien == 0) {
				topSpeakId = String.valueOf(tempSpeakList.get(0).jSpeakID);
				bottomSpeakId = String.valueOf(tempSpeakList.get(tempSpeakList
						.size() - 1).jSpeakID);
			} else if (scrollOrigien == 1) {
				bottomSpeakId = String.valueOf(tempSpeakList.get(tempSpeakList
						.size() - 1).jSpeakID);
			}
			else if(scrollOrigien == 2){
				topSpeakId = String.valueOf(tempSpeakList.get(0).jSpeakID);
			}
			

			if (scrollOrigien == 2) {
				// Walks the top page backwards and inserts each item at index 0, which keeps the
				// server's order: a page [50, 49] inserts 49, then 50, giving [50, 49, old
				// rows...].
				for (int i = tempSpeakList.size()-1; i >= 0; i--) {
					SpeakList item = tempSpeakList.get(i);
				     // State 2 is shown to everyone; states 3, 6, 4 and 7 (the ones getView labels
				     // with the pause and shield strings) only to the user who wrote the speak;
				     // any other state is dropped.
				     if(item.jSpeakState == 2)
				     {
					    currentSpeakList.add(0, item);
				     }
				    else if(item.jSpeakState == 3 || item.jSpeakState == 6|| item.jSpeakState== 4 || item.jSpeakState == 7)
				    {
					    String jUserId = item.jUserId;
					    OBMainApp applicationContext = (OBMainApp)getApplicationContext();
					   if(jUserId.equals(applicationContext.currentUser.userBaseID))
					   {
						   currentSpeakList.add(0, item);
					   }
				   }
				}
			}
			else
			{
				// Origins 0 and 1 append the filtered rows at the end, using the same state rule
				// as the top branch.
				for(SpeakList item:tempSpeakList){
					if(item.jSpeakState == 2)
				   {
					   currentSpeakList.add(item);
				   }
				   else if(item.jSpeakState == 3 || item.jSpeakState == 6|| item.jSpeakState== 4 || item.jSpeakState == 7)
				   {
					   String jUserId = item.jUserId;
					   OBMainApp applicationContext = (OBMainApp)getApplicationContext();
					   if(jUserId.equals(applicationContext.currentUser.userBaseID))
					   {
						   currentSpeakList.add(item);
					   }
			   }
				}
			}
				// The origin goes back to 0 so a later request that does not set it is treated as
				// a plain load.
				scrollOrigien = 0;
				tempSpeakList.clear();
				currentAdapter.notifyDataSetChanged();
		}
		// Setting both flags lets receiveResponse close the progress and lets the scroll handler
		// send the next request, even after an empty page.
		isLoadThemeSpeak = true;
		isStartLoading = true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_left_person_pic:
		{
			// Opens the author's page with authorID from the theme detail; before the detail
			// arrives it carries null.
			Intent i = new Intent(this, OBLTeacherPersonPageActivity.class);
			Bundle bundle = new Bundle();
		    bundle.putSerializable("authorid", this.authorID);
			i.putExtras(bundle);
			startActivity(i);
			
		}
		break;
		default:
			break;
			
		}
		
	}
	/**
	 * Resolves the img tags produced by the emoji parser: each source is parsed as an int drawable
	 * resource id, and the drawable is bounded to half its intrinsic size (a 64×64 face is drawn
	 * at 32×32). A non-numeric source makes Integer.parseInt throw.
	 */
	private Html.ImageGetter mFaceImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {

			Drawable drawable = OBUtil.getDrawable(
					OBLGroupThemeDetailActivity.this, Integer.parseInt(source));
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
					drawable.getIntrinsicHeight() / 2);
			return drawable;

		}

	};
	
	/**
	 * Draws each speak row from the shared currentSpeakList, reusing recycled rows through a
	 * ViewHolder stored in the row's tag. getItemId returns the position itself.
	 */
	private class speakItmeAdapter extends ArrayAdapter<SpeakList> {
		private View view = null;
		private Context mContext;
		private int mResource;
		private List<SpeakList> List;
		
		public speakItmeAdapter(Context context, int resource,
				int textViewResourceId, List<SpeakList> objects) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mResource = resource;
			List = objects;
		}

		@Override
		public int getCount() {
			return List.size();
		}

		@Override
		public SpeakList getItem(int position) {
			return List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getPosition(SpeakList item) {
			return super.getPosition(item);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated and given a ViewHolder only when nothing is recycled; after
			// that, every row is read through its tag.
			view = convertView;
			final SpeakList rowData = getItem(position);
			if (view == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_theme_list_detail_item, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			ImageView speakTag = holder.getSpeakTag();
			ImageUtil.getInstance(OBLGroupThemeDetailActivity.this)
					.displayImage(speakTag, rowData.jSpeakerIcon);

			TextView speakName = holder.getSpeakName();
			speakName.setText(rowData.jSpeakerName);

			TextView speakDate = holder.getSpeakDate();
			// Speaks after standedDate (this year) show as month-day hour:minute; older ones show
			// the full year, date and seconds.
			if (rowData.jSpeakDateTime == null) {
				speakDate.setText("");
			} else {
				String showTime;
				if (rowData.jSpeakDateTime.getTime() > standedDate.getTime()) {
					 SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");  
					 showTime = format.format(rowData.jSpeakDateTime);  
				}
				else
				{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
					showTime = format.format(rowData.jSpeakDateTime);  
				}

				speakDate.setText(showTime);
			}

			TextView speakContent = holder.getSpeakContent();

			// Content goes through setNewTextContent, then the emoji parser turns it into HTML,
			// which fromHtml renders with mFaceImageGetter for the face images.
			speakContent.setText(Html.fromHtml(mEmojiManager
                    .parseEmojiFaceShowFromString(OBUtil.getInstance().setNewTextContent(rowData.jSpeakContent)), mFaceImageGetter, null));
			
			TextView speakOriginalContent = holder.getSpeakOriginal();
			// The quoted original is hidden when either id is missing or jPId is "0". Original
			// statuses 4, 7, 5 and 9 show the error string in red; others show the original user
			// id, the separator and the emoji-parsed original content.
			if(rowData.jSId != null  && rowData.jPId != null){
			if (rowData.jPId.equals("0")) {
				speakOriginalContent.setVisibility(View.GONE);
			} 
			else {
				speakOriginalContent.setVisibility(View.VISIBLE);
					if (rowData.jOriginalStatus == 4
							|| rowData.jOriginalStatus == 7
							|| rowData.jOriginalStatus == 5
							|| rowData.jOriginalStatus == 9) {
						ColorStateList csl = getResources().getColorStateList(R.color.ob_group_theme_speak_red);
						if (csl != null) {
							speakOriginalContent.setTextColor(csl);
						}
						speakOriginalContent.setText(getResources().getString(R.string.ob_string_Group_Speak_error));
					} 
					else {
						ColorStateList csl = getResources().getColorStateList(R.color.ob_group_theme_speak_normal);
						if (csl != null) {
							speakOriginalContent.setTextColor(csl);
						}
						speakOriginalContent.setText(Html.fromHtml(rowData.jOriginalUserId+ getResources().getString(R.string.ob_string_Group_Speak_char) +  mEmojiManager
			                    .parseEmojiFaceShowFromString(rowData.jOriginalSpeakContent), mFaceImageGetter, null));
					}
			  }
			}
			else
			{
				speakOriginalContent.setVisibility(View.GONE);
			}

			ImageView speakForwardBtn = holder.getSpeakForwardBtn();
			// The listener is set again on every getView with this row's data, so a recycled row
			// forwards the speak it now shows, not the one it was first built for.
			speakForwardBtn
					.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							if (curThemeDetail == null) {
								return; // the theme detail has not arrived yet
							}
							// Same follow check as the post button, but speakType 2 and
							// currentSpeak tell receiveResponse to open the compose screen as a
							// forward of this row.
							if (curThemeDetail.jIsAttentionByCurrentUserFixed == true) {
								speakType = 2;
								 currentSpeak = rowData;
								showLoadingProgress(OBLGroupThemeDetailActivity.this, R.string.ob_loading_tips);
								mService.getUserNoSpeakInfoByUserID(OBLGroupThemeDetailActivity.class);
							} else if (curThemeDetail.jIsAttentionByCurrentUser == true) {
								speakType = 2;
								 currentSpeak = rowData;
								showLoadingProgress(OBLGroupThemeDetailActivity.this, R.string.ob_loading_tips);
								mService.getUserNoSpeakInfoByUserID(OBLGroupThemeDetailActivity.class);
								
							} else {
								UIUtils.getInstance().showToast(OBLGroupThemeDetailActivity.this,R.string.ob_group_first_focus_speak);
							}// 未关注,不能发言
						}
					});

			TextView itemShowme = holder.getSpeak_about_me();
			// For the current user's own speaks in states 3/6 or 4/7, a pause or shield label is
			// shown and the forward button is disabled; every other state hides the label and
			// enables the button.
			if (rowData.jSpeakState == 3 || rowData.jSpeakState == 6) {
				String jUserId = rowData.jUserId;
			    OBMainApp applicationContext = (OBMainApp)getApplicationContext();
				if(jUserId.equals(applicationContext.currentUser.userBaseID))
				{
				  itemShowme.setVisibility(View.VISIBLE);
				  itemShowme.setText(getResources().getString(R.string.ob_string_Group_Speak_Pause));
				  speakForwardBtn.setEnabled(false);
				}
			} else if (rowData.jSpeakState == 4 || rowData.jSpeakState == 7) {
				String jUserId = rowData.jUserId;
			    OBMainApp applicationContext = (OBMainApp)getApplicationContext();
				if(jUserId.equals(applicationContext.currentUser.userBaseID))
				{	
					itemShowme.setVisibility(View.VISIBLE);
					itemShowme.setText(getResources().getString(R.string.ob_string_Group_Speak_Shield));
					speakForwardBtn.setEnabled(false);
			    }
			}
			else{
					itemShowme.setVisibility(View.GONE);
					speakForwardBtn.setEnabled(true);			
				}
			

			
			ImageView speakLable = holder.getSpeakLable();
			// && binds tighter than ||: the label shows when the row's fixed-follow flag is set,
			// or when the theme detail has loaded and the speaker is the theme's author
			// (case-insensitive id match).
			if(rowData.jIsThemeFixedFollowByUser || curThemeDetail != null && rowData.jUserId.equalsIgnoreCase(curThemeDetail.jThemeAuthorID))
			{
				holder.getSpeakLable().setVisibility(View.VISIBLE);
			}
			else
			{
				holder.getSpeakLable().setVisibility(View.INVISIBLE);
			}
			
			
			TextView speakForward = holder.getSpeakForward();
			// Forward, comment and like counts are each shown as a trimmed label plus a number
			// through setTextStyle.
			OBUtil.getInstance().setTextStyle(
					speakForward,
					getResources().getString(R.string.ob_string_Group_Forward)
							.trim(), String.valueOf(rowData.jSpeakTranspondCount));
			TextView speakComment = holder.getSpeakComment();
			OBUtil.getInstance().setTextStyle(
					speakComment,
					getResources().getString(R.string.ob_string_Group_Comment)
							.trim(), String.valueOf(rowData.jSpeakReviewCount));

			TextView speakLike = holder.getSpeakLike();
			OBUtil.getInstance().setTextStyle(
					speakLike,
					getResources()
							.getString(R.string.ob_string_favorite_about_me)
							.trim(), String.valueOf(rowData.jSpeakSupportCount));

			return convertView;
		}

		/**
		 * Belongs to one inflated row; each getter runs findViewById only on its first call and
		 * returns the cached view after that.
		 */
		private class ViewHolder {

			private ImageView speak_tag = null;// speak_account_img
			private TextView speak_name = null;// speak_acount_name
			private ImageView speak_lable = null; //speak_acount_img_s
			private TextView speak_date = null;// speak_acount_time
			private TextView speak_content = null;// speak_content
			private TextView speak_original_content = null;// speak_original_theme
			private TextView speak_forward_text = null;// speak_comment_text1
			private TextView speak_comment = null;// speak_comment_text2
			private TextView speak_like = null;// speak_comment_text3
			private ImageView speak_forward = null;// speak_retransmission_img
			private TextView speak_about_me = null;
			private View mRow;

			public ViewHolder(View row) {
				mRow = row;

			}
            public ImageView getSpeakLable() {
            	if(speak_lable == null){
            		speak_lable = (ImageView) mRow.findViewById(R.id.speak_acount_img_s);
            	}
            	return speak_lable;
            }

			public ImageView getSpeakTag() {
				if (speak_tag == null) {
					speak_tag = (ImageView) mRow
							.findViewById(R.id.speak_account_img);
				}
				return speak_tag;
			}

			public TextView getSpeakName() {
				if (speak_name == null) {
					speak_name = (TextView) mRow
							.findViewById(R.id.speak_acount_name);
				}
				return speak_name;
			}

			public TextView getSpeakDate() {
				if (speak_date == null) {
					speak_date = (TextView) mRow
							.findViewById(R.id.speak_acount_time);
				}
				return speak_date;
			}
			
			public TextView getSpeakOriginal(){
				if (speak_original_content == null) {
					speak_original_content = (TextView) mRow
							.findViewById(R.id.speak_original_theme);
				}
				return speak_original_content;
			}

			public TextView getSpeakContent() {
				if (speak_content == null) {
					speak_content = (TextView) mRow
							.findViewById(R.id.speak_content);
				}
				return speak_content;

			}

			public TextView getSpeakForward() {
				if (speak_forward_text == null) {
					speak_forward_text = (TextView) mRow
							.findViewById(R.id.speak_comment_text1);
				}
				return speak_forward_text;

			}

			public TextView getSpeakComment() {
				if (speak_comment == null) {
					speak_comment = (TextView) mRow
							.findViewById(R.id.speak_comment_text2);
				}
				return speak_comment;

			}

			public TextView getSpeakLike() {
				if (speak_like == null) {
					speak_like = (TextView) mRow.findViewById(R.id.speak_comment_text3);
				}
				return speak_like;
			}

			public ImageView getSpeakForwardBtn() {
				if (speak_forward == null) {
					speak_forward = (ImageView) mRow.findViewById(R.id.speak_retransmission_img);
				}
				return speak_forward;
			}
		      public TextView getSpeak_about_me(){
				if(speak_about_me == null){
					speak_about_me = (TextView)mRow.findViewById(R.id.speak_user_show_me);
				}
				return speak_about_me;
		      }

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; false is returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i= new Intent ();
			finish();
			return false;
		}
		return false;
	}

	/**
	 * 更新Item对应的数据
	 * @param response
	 */
	private void updateItemData(ThemeSpeakDetailResponse response){
		 // Uses the first speak of the response. Its id and numeric fields are strings parsed with
		 // Integer.valueOf, which throws NumberFormatException on text that is not a number.
		 SpeakDetail speakDetail = (SpeakDetail) response.getCurSpeakDetail().get(0);
		 int speakId = Integer.valueOf(speakDetail.jSpeakID);
		 if(currentSpeakList != null && currentSpeakList.size() > 0 ){
			 for (int i = 0; i < currentSpeakList.size(); i++) {
				 // Every loaded row with this id gets the new content, counts and states, and the
				 // adapter is notified after each match.
				 if(((SpeakList)currentSpeakList.get(i)).jSpeakID == speakId){
					 ((SpeakList)currentSpeakList.get(i)).jSpeakContent = speakDetail.jSpeakContent;
					 ((SpeakList)currentSpeakList.get(i)).jSpeakTranspondCount = Integer.valueOf(speakDetail.jSpeakTranspondCount);
					 ((SpeakList)currentSpeakList.get(i)).jSpeakReviewCount = Integer.valueOf(speakDetail.jSpeakReviewCount);
					 ((SpeakList)currentSpeakList.get(i)).jSpeakSupportCount = Integer.valueOf(speakDetail.jSpeakSupportCount);
					 ((SpeakList)currentSpeakList.get(i)).jSpeakState = Integer.valueOf(speakDetail.jSpeakState);
					 ((SpeakList)currentSpeakList.get(i)).jOriginalStatus = Integer.valueOf(speakDetail.jOriginalSpeakState);
					 currentAdapter.notifyDataSetChanged();
				 }
			}
		 }
	}
	
}
