/*
 * Lists the signed-in user's own speaks, comments or favorites, chosen by the integer "type"
 * intent extra (1, 2 or 3), and pages through them from the service. requestHttpContent sends a
 * page request only while isLoading is false; receiveResponse stores the raw page, bindCourseInfo
 * filters it by state into an accumulating list, and bindCourseData either builds a fresh adapter
 * for page 1 or refreshes the existing one, after which isLoading becomes true again. Scrolling to
 * the bottom at rest advances currentPage and repeats the cycle. Tapping a comment opens a
 * reply/delete menu whose actions finish in receiveResponse, while speaks and favorites open a
 * detail screen whose result edits the list in onActivityResult.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.theme.CommentListByUserID;
import cn.com.obdarix.openchinese.bean.theme.FavoriteListByUserID;
import cn.com.obdarix.openchinese.bean.theme.SpeakListByUserID;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.CommentListByUserResponse;
import cn.com.obdarix.openchinese.dataresponse.FavorListByUserResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeSpeakListByUserIDResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeTrueOrFalseResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeUserNoSpeakInfoResponse;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.OBEmojiManager;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.adapter_v8.SpeakUserAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OBLGroupSpeakAndCommentID extends OBLServiceMainActivity
		implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final String TAG = "OBLGroupSpeakAndCommentID";
	/**
	 * Built from the current year with month 0 and day 0, which java.util.Date rolls back to
	 * midnight on 31 December of the previous year; the adapters show a short "MM-dd HH:mm" time
	 * for anything after it and a full date otherwise. Being static, it is computed once when the
	 * class loads.
	 */
	private static final Date standedDate = new Date(new Date().getYear(), 0, 0, 0, 0, 0);
	/**
	 * Filtered speaks from every page received so far; this same list instance backs the speak
	 * adapter, so removals here show after notifyDataSetChanged.
	 */
	private List<SpeakListByUserID> listItems;
	/**
	 * Raw, unfiltered items of the most recent speak page only; replaced on every response.
	 */
	private List<SpeakListByUserID> curlistItems;
	/**
	 * Accumulated filtered comments; shared by reference with CommentAdapter, which is why
	 * removing by deleteItemIndex here updates the visible list.
	 */
	private List<CommentListByUserID> listComments;// 评论用户帖子集合
	private List<CommentListByUserID> curlistComments;// 评论用户帖子集合
	/**
	 * Accumulated filtered favorites; LikeAdapter reads the same instance.
	 */
	private List<FavoriteListByUserID> listFavorite;// 喜欢用户帖子集合
	private List<FavoriteListByUserID> curlistFavorite;// 喜欢用户帖子集合
	private SpeakUserAdapter speakAdapter = null;
	private CommentAdapter commentAdapter = null;
	private LikeAdapter likeAdapter = null;
	private ListView showListView = null;

	/**
	 * Gate for paging: requestHttpContent does nothing while this is true, each list response sets
	 * it true, and the scroll handler needs it true before asking for another page.
	 */
	private boolean isLoading;// 加载数据
	private int currentPage;// 当前页号
	/**
	 * Sent as the page size of every request and used with currentPage to work out how many
	 * records precede a page, e.g. page 3 starts after (3-1)*15 = 30 records.
	 */
	private static int pageSize = 15;// 每页数目
	/**
	 * Total record count reported by the server for the current category; the scroll handler stops
	 * requesting once (currentPage-1)*pageSize reaches it.
	 */
	private int totalSize;// 数据总数
	/**
	 * Running count of raw items received across pages, before state filtering, so it can exceed
	 * the number of visible rows; it is only ever increased.
	 */
	private int totalTrueNum = 0;
	/**
	 * 1 = speaks, 2 = comments, 3 = favorites; any other value leaves the default title and sends
	 * no request.
	 */
	private int mRequestCat;// 请求类型
	private int mRequestCatSec;// 新Intent请求的类型
	/**
	 * Comment row last tapped; the state checks, the reply bundle and the delete id all read it,
	 * so it must be set by onItemClick before any of those run.
	 */
	private CommentListByUserID clickItem;// 点击的评论项目的信息
	/**
	 * Adapter position of the last tapped speak or comment, reused to remove that row once a
	 * delete succeeds or the detail screen reports it deleted.
	 */
	private int deleteItemIndex = 0;
	private String deleteCommentId;

	/**
	 * Request codes that let onActivityResult tell a returning speak detail from a returning
	 * favorite detail.
	 */
	private static final int mRequestDelete = 100002;
	private static final int mLikeDelete = 100003;

	/**
	 * Last no-speak check result, read when deciding whether the reply screen may open.
	 */
	private ThemeUserNoSpeakInfoResponse userNoSpeakInfoResp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both setters run before super.onCreate, so the base activity sees them during its own
		// creation.
		setClassName(this);
		setReLoading(false);
		super.onCreate(savedInstanceState);
		setTitleBarContentView(R.layout.group_speak_comment_userid);
		// Missing extra gives 0, which matches no category: the title stays on the speak text and
		// no request is made.
		mRequestCat = this.getIntent().getIntExtra("type", 0);
		setTitle();
		setActionBarBg(OBUtil.getDrawable(this,
				R.drawable.img_actionbar_background));
		// Starts true so requestHttpContent stays blocked until initLoadData resets it to false
		// and asks for page 1.
		isLoading = true;
		// All six lists start empty and are never null afterwards, so bindCourseInfo can append
		// without checks.
		listItems = new ArrayList<SpeakListByUserID>();
		listComments = new ArrayList<CommentListByUserID>();
		listFavorite = new ArrayList<FavoriteListByUserID>();
		curlistItems = new ArrayList<SpeakListByUserID>();
		curlistComments = new ArrayList<CommentListByUserID>();
		curlistFavorite = new ArrayList<FavoriteListByUserID>();
		showListView = (ListView) findViewById(R.id.speak_and_comment_list);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A repeat intent with the same type is ignored; only a different type switches the
		// category and reloads from page 1.
		mRequestCatSec = intent.getIntExtra("type", 0);
		if (mRequestCat != mRequestCatSec) {
			mRequestCat = mRequestCatSec;
			setTitle();
			if (isLoading) {
				isLoading = false;
			}
			// Clearing all three accumulated lists drops any rows of the previous category; page 1
			// then makes bindCourseData create and attach a new adapter.
			if (listItems != null)
				listItems.clear();
			if (listFavorite != null)
				listFavorite.clear();
			if (listComments != null)
				listComments.clear();
			currentPage = 1;
			requestHttpContent();
		}
	}

	// 设置标题栏名字
	private void setTitle() {

		// Value used when mRequestCat is 0 or unknown.
		int id = R.string.ob_string_speak_about_me;
		switch (mRequestCat) {
		case 1:
			id = R.string.ob_string_speak_about_me;
			break;
		case 2:
			id = R.string.ob_string_comment_about_me;
			break;
		case 3:
			id = R.string.ob_string_favorite_about_me;
			break;
		}
		
		setActionBarTitle(id);

	}

	/**
	 * 初始化，加载第一页数据，重新链接数据
	 */
	@Override
	public void initLoadData() {
		// 在此处重新请求数据，停留在当前界面
		super.initLoadData();
		// Opening the gate and resetting counters makes this a full reload of page 1 for the
		// current category.
		if (isLoading) {
			isLoading = false;
		}
		totalSize = 0;
		currentPage = 1;
		requestHttpContent();
	}

	/**
	 * 向服务端请求数据
	 */
	public void requestHttpContent() {
		// Skipped entirely while the gate is closed, so a second call before a response arrives
		// sends nothing.
		if (!isLoading) {
			showLoadingProgress(this, R.string.ob_loading_tips);
			if (mRequestCat == 1) {
				// Only the speak query passes the current user's id; the comment and favorite
				// queries send empty strings in those two slots and rely on the service.
				mService.getSpeakListByUserID(
						OBLGroupSpeakAndCommentID.class,
						((OBMainApp) getApplicationContext()).currentUser.userBaseID,
						"", "", currentPage, pageSize);
			} else if (mRequestCat == 2) {
				mService.getCommentListByUserID(
						OBLGroupSpeakAndCommentID.class, "", "", currentPage,
						pageSize);
			} else if (mRequestCat == 3) {
				mService.getFavoriteListByUserID(
						OBLGroupSpeakAndCommentID.class, "", "", currentPage,
						pageSize);
			}

		}
	}

	/**
	 * 重写方法，加载成功之后，对于获取的数据进行处理
	 * 
	 * @see cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity#receiveResponse(android.content.Intent,
	 *      cn.com.obdarix.openchinese.utils.TaskType, java.lang.String,
	 *      cn.com.obdarix.openchinese.dataresponse.BusinessResponse)
	 */
	@Override
	public void receiveResponse(Intent intent, TaskType taskType,
			String whichIntent, BusinessResponse response) {
		super.receiveResponse(intent, taskType, whichIntent, response);
		switch (taskType) {
		case Get_Speak_List_By_User:
			// Each list case stores the server total, keeps the raw page in the cur list, merges
			// it via bindCourseData, and only then reopens the gate so paging can continue.
			totalSize = ((ThemeSpeakListByUserIDResponse) response)
					.getTotalRecords();
			if (curlistItems == null) {
				curlistItems = new ArrayList<SpeakListByUserID>();
			}
			curlistItems = ((ThemeSpeakListByUserIDResponse) response)
					.getCurSpeakListByUserID();
			bindCourseData();
			isLoading = true;
			break;
		case Get_Comment_List_By_User:
			totalSize = ((CommentListByUserResponse) response)
					.getTotalRecords();
			if (curlistComments == null) {
				curlistComments = new ArrayList<CommentListByUserID>();
			}
			curlistComments = ((CommentListByUserResponse) response)
					.getCurCommentListByUserID();
			bindCourseData();
			isLoading = true;
			break;
		case Get_Favor_List_By_User:
			totalSize = ((FavorListByUserResponse) response).getTotalRecords();
			if (curlistFavorite == null) {
				curlistFavorite = new ArrayList<FavoriteListByUserID>();
			}
			curlistFavorite = ((FavorListByUserResponse) response)
					.getCurFavrioutListByUserID();
			bindCourseData();
			isLoading = true;
			break;
		case Delete_Review_By_ReviewId:
			boolean isCheck = ((ThemeTrueOrFalseResponse) response).getStatus();
			if (isCheck) {
				// The int cast selects List.remove(int index) rather than remove(Object); the
				// index is the row the user tapped before choosing delete.
				listComments.remove((int) deleteItemIndex);
				commentAdapter.notifyDataSetChanged();
				UIUtils.getInstance().showToast(this,
						R.string.ob_string_Group_Delete_Success);

			} else {
				UIUtils.getInstance().showToast(this,
						R.string.ob_string_Group_Delete_Fail);
			}
			break;
		case Get_User_No_Speakinfo:
			userNoSpeakInfoResp = (ThemeUserNoSpeakInfoResponse) response;
			if (userNoSpeakInfoResp.getStatus()) {
				// Only the first entry of the no-speak list is consulted; when its jIsRevert is
				// true an error is shown instead of opening the reply screen.
				if (userNoSpeakInfoResp.getCurUserNoSpeakInfo().get(0).jIsRevert) {
					UIUtils.getInstance().showErrorMessage(this,
							userNoSpeakInfoResp);
				} else {

					Intent commentIntent = new Intent();
					Bundle bundle = new Bundle();
					commentIntent.setClass(this, OBLGroupSpeakActivity.class);
					// Type 16 plus a prefix of "//", the reply label, the reviewer's name and a
					// colon prefills the reply composer for this comment.
					bundle.putSerializable("type", 16);
					bundle.putString(
							"prefix",
							"//"
									+ getResources().getString(
											R.string.ob_string_Group_Btn_Reply)
									+ clickItem.jReviewName
									+ ":");
					bundle.putString("curThemeId", null);
					bundle.putString("curSpeakId", clickItem.jSpeakId);
					bundle.putString("speakParentId", clickItem.jReviewID);
					// A top-level comment (jCommentSId 0) is its own source, so jReviewID is sent;
					// otherwise the source id is used, e.g. jCommentSId 12 sends "12".
					bundle.putString("speakSourceId", clickItem.jCommentSId == 0 ? clickItem.jReviewID : String.valueOf(clickItem.jCommentSId));
					bundle.putString("orgSpeakId", "0");
					bundle.putString("isTranspond", "0");
					commentIntent.putExtras(bundle);
					startActivity(commentIntent);
				}
			}
			break;
		}
	}

	/**
	 * 加载数据，请求加载到数据，根据请求返回的数据记性处理
	 */
	private void bindCourseData() {
		// Filtering runs first so the adapter always sees the merged list before it is refreshed
		// or created.
		bindCourseInfo();
		if (currentPage > 1) {
			if (mRequestCat == 1) {
				// Pages after the first reuse the adapter built for page 1; the comment and like
				// adapters already hold the same list objects, so a notify is enough.
				speakAdapter.setList(listItems);
				speakAdapter.notifyDataSetChanged();
			} else if (mRequestCat == 2) {
				commentAdapter.notifyDataSetChanged();
			} else if (mRequestCat == 3) {
				likeAdapter.notifyDataSetChanged();
			}
		} else {
			// Page 1 always builds a fresh adapter over the accumulated list and re-attaches both
			// listeners, which is how a category switch or reload replaces old rows.
			if (mRequestCat == 1) {
				speakAdapter = new SpeakUserAdapter(this,
						R.layout.group_theme_item_by_userid,
						R.id.item_user_acount_name, listItems);
				showListView.setAdapter(speakAdapter);
			} else if (mRequestCat == 2) {
				commentAdapter = new CommentAdapter(this,
						R.layout.group_theme_item_by_userid,
						R.id.item_user_acount_name, listComments);
				showListView.setAdapter(commentAdapter);
			} else if (mRequestCat == 3) {
				likeAdapter = new LikeAdapter(this,
						R.layout.group_theme_like_userid,
						R.id.item_user_like_name, listFavorite);
				showListView.setAdapter(likeAdapter);
			}
			showListView.setOnItemClickListener(this);
			showListView.setOnScrollListener(this);
		}

	}

	/**
	 * 加载数据，请求加载到数据，根据请求返回的数据记性处理
	 */
	private void bindCourseInfo() {
		if (mRequestCat == 1) {
			// Counts the raw page size, not the rows kept: a page of 15 with 3 hidden items adds
			// 15 here but only 12 rows.
			totalTrueNum = totalTrueNum + curlistItems.size();
			for (SpeakListByUserID tmpItem : curlistItems) {
				// State 2 is shown to everyone; states 3, 4, 6 and 7 only when the current user
				// wrote the speak; every other state is dropped.
				if (tmpItem.jSpeakState == 2) {
					listItems.add(tmpItem);
				} else if (tmpItem.jSpeakState == 3 || tmpItem.jSpeakState == 4
						|| tmpItem.jSpeakState == 6 || tmpItem.jSpeakState == 7) {
					String speakId = tmpItem.jSpeakerID;
					OBMainApp appState = ((OBMainApp) getApplicationContext());
					Log.d(TAG,
							"the speakerId=" + speakId + "=userId="
									+ appState.currentUser.userBaseID);
					if (tmpItem.jSpeakerID.equals(((OBMainApp) getApplicationContext()).currentUser.userBaseID)) {
						Log.d(TAG, "this is equal");
						listItems.add(tmpItem);
					}
				} else {
					continue;
				}
			}
		} else if (mRequestCat == 2) {
			totalTrueNum = totalTrueNum + curlistComments.size();
			for (CommentListByUserID tmpItem : curlistComments) {
				if (tmpItem.jCommentState == 2) {// 如果评论显示，则直接显示批评内容
					listComments.add(tmpItem);
				} else if (tmpItem.jCommentState == 3
						|| tmpItem.jCommentState == 4
						|| tmpItem.jCommentState == 6
						|| tmpItem.jCommentState == 7) {// 如果评论暂停或者屏蔽，则显示自己的暂停或者屏蔽状态，别的状态则不显示
					// Kept only when the current user is the reviewer of the comment.
					if (tmpItem.jReviewerUserID
							.equals(((OBMainApp) getApplicationContext()).currentUser.userBaseID)) {
						listComments.add(tmpItem);
					}
				} else {// 对于评论删除或者举报的状态不显示
					continue;
				}
			}
		} else if (mRequestCat == 3) {
			totalTrueNum = totalTrueNum + curlistFavorite.size();
			for (FavoriteListByUserID tmpItem : curlistFavorite) {
				if (tmpItem.jspeakState == 2) {// 如果发言显示，则直接显示
					listFavorite.add(tmpItem);
				} else if (tmpItem.jspeakState == 3
						|| tmpItem.jspeakState == 4
						|| tmpItem.jspeakState == 6
						|| tmpItem.jspeakState == 7) {// 如果发言暂停或者屏蔽，则只显示自己的，别的状态则不显示
					// Kept only when the favorited speak was written by the current user.
					if (tmpItem.jSpeakerID
							.equals(((OBMainApp) getApplicationContext()).currentUser.userBaseID)) {
						listFavorite.add(tmpItem);
					}
				} else {// 其他状态不显示
					continue;
				}
			}
		}
	}

	/**
	 * 点击列表项：发言和喜欢跳转到发言详情，评论弹出操作选项
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> absListview, View view,
			int position, long arg3) {
		if (mRequestCat == 1) {
			// Speak rows open the detail screen with mRequestDelete so a deletion or update there
			// comes back to onActivityResult.
			SpeakListByUserID clickId = (SpeakListByUserID) absListview
					.getAdapter().getItem(position);
			deleteItemIndex = position;
			Intent speakIntent = new Intent();
			speakIntent.setClass(this, OBLGroupSpeakDetailActivity.class);
			speakIntent.putExtra("speakid", Integer.valueOf(clickId.jSpeakID));
			speakIntent.putExtra("themeid", clickId.jThemeId);
			speakIntent.putExtra("delete", "success");
			startActivityForResult(speakIntent, mRequestDelete);
		} else if (mRequestCat == 2) {
			clickItem = (CommentListByUserID) absListview.getAdapter().getItem(
					position);
			deleteItemIndex = position;
			// Own comments get a menu: when comment, speak and theme are all exactly state 2, the
			// full menu if the theme is followed, otherwise the error menu; any of them in an
			// error state also gives the error menu.
			if (clickItem.jReviewerUserID
					.equals(((OBMainApp) getApplicationContext()).currentUser.userBaseID)) {// 自己的评论
				if (!checkCommentState() && !checkSpeakState()
						&& !checkThemeState()) {
					if (clickItem.jCommentState == 2
							&& clickItem.jSpeakState == 2
							&& clickItem.jThemeState == 2) {
						if (clickItem.jIsFollowTheme) {
							UIUtils.getInstance().showSelectItemDialog(this,
									getResources().getStringArray(R.array.ob_comment_include_me),
									0, selectItme, false);
						} else {
							UIUtils.getInstance().showSelectItemDialog(this,
									 getResources().getStringArray(R.array.ob_comment_include_me_error),
										0, selectItme, false);
						}
					}
				} else {
					
					UIUtils.getInstance().showSelectItemDialog(this,
							 getResources().getStringArray(R.array.ob_comment_include_me_error),
								0, selectItme, false);
				}
			} else {// 他人的评论
				// Another user's comment gets the reply menu only when all three states are 2 and
				// the theme is followed; otherwise a toast explains why.
				if (!checkCommentState() && !checkSpeakState()
						&& !checkThemeState()) {
					if (clickItem.jCommentState == 2
							&& clickItem.jSpeakState == 2
							&& clickItem.jThemeState == 2) {
						if (clickItem.jIsFollowTheme) {
							
							UIUtils.getInstance().showSelectItemDialog(this, 
									 getResources().getStringArray(R.array.ob_comment_no_me),
									 0, selectItme, false);
							
						} else {
							
							UIUtils.getInstance().showToast(this,
									R.string.ob_string_Group_Theme_follow);
						}
					}
				} else {
					// When several are in error states, the comment message wins over the speak
					// message, which wins over the theme message.
					if (checkCommentState()) {
						UIUtils.getInstance().showToast(this,
								R.string.ob_string_Group_Comment_Toast);
					} else if (checkSpeakState()) {
						UIUtils.getInstance().showToast(this,
								R.string.ob_string_Group_Speak_Toast);
					} else {
						UIUtils.getInstance().showToast(this,
								R.string.ob_string_Group_Theme_Toast);
					}
				}
			}
		} else if (mRequestCat == 3) {
			// Favorite rows use mLikeDelete and do not record deleteItemIndex, because their
			// removal matches by speak id instead.
			FavoriteListByUserID clickId = (FavoriteListByUserID) absListview
					.getAdapter().getItem(position);
			Intent speakIntent = new Intent();
			speakIntent.setClass(this, OBLGroupSpeakDetailActivity.class);
			speakIntent.putExtra("speakid", Integer.valueOf(clickId.jSpeakID));
			speakIntent.putExtra("themeid", clickId.jThemeId);
			speakIntent.putExtra("delete", "success");
			startActivityForResult(speakIntent, mLikeDelete);
		}
	}
	
	/**
	 * Handles the choice from the comment menu by comparing the chosen string with the literal
	 * reply and delete labels, so the menu arrays must contain exactly these strings for either
	 * branch to fire.
	 */
	AdapterView.OnItemClickListener selectItme=new AdapterView.OnItemClickListener() {
		

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			if(((String)((Adapter)arg0.getAdapter()).getItem(arg2)).equals("回复")){// 回复
				
				// Reply first asks the service for the user's no-speak info; the reply screen
				// opens later in receiveResponse only if that check allows it.
				showLoadingProgress(OBLGroupSpeakAndCommentID.this, R.string.ob_loading_tips);
				mService.getUserNoSpeakInfoByUserID(
						OBLGroupSpeakAndCommentID.class);

			}else if(((String)((Adapter)arg0.getAdapter()).getItem(arg2)).equals("删除")){// 删除
				
				// The id is captured before the confirm dialog so the positive button deletes the
				// comment that was tapped.
				deleteCommentId = clickItem.jReviewID;

				UIUtils.getInstance().showConfirmDialog(
						OBLGroupSpeakAndCommentID.this,
						OBUtil.getString(
								OBLGroupSpeakAndCommentID.this,
								R.string.ob_string_Group_Delete_Notice),
						mConfirmDeleteCommentListener);
			}
		
		}
		
	};

	/**
	 * Only the positive button sends the delete; any other button falls through the switch and
	 * leaves the dialog to close itself. The outcome arrives in receiveResponse as
	 * Delete_Review_By_ReviewId.
	 */
	private DialogInterface.OnClickListener mConfirmDeleteCommentListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,
				int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				mService.deleteReviewByReviewID(OBLGroupSpeakAndCommentID.class, deleteCommentId);
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * True when the tapped comment is in one of the error states 3, 4, 5, 6, 7 or 9; state 2 and
	 * any other value return false.
	 */
	private boolean checkCommentState() {
		return clickItem.jCommentState == 7
				|| clickItem.jCommentState == 6
				|| clickItem.jCommentState == 3
				|| clickItem.jCommentState == 4
				|| clickItem.jCommentState == 5
				|| clickItem.jCommentState == 9;
	}

	/**
	 * Same error-state set applied to the speak the comment belongs to.
	 */
	private boolean checkSpeakState() {
		return clickItem.jSpeakState == 7
				|| clickItem.jSpeakState == 6
				|| clickItem.jSpeakState == 3
				|| clickItem.jSpeakState == 4
				|| clickItem.jSpeakState == 5
				|| clickItem.jSpeakState == 9;
	}

	/**
	 * Same error-state set applied to the theme of the speak.
	 */
	private boolean checkThemeState() {
		return clickItem.jThemeState == 7
				|| clickItem.jThemeState == 6
				|| clickItem.jThemeState == 3
				|| clickItem.jThemeState == 4
				|| clickItem.jThemeState == 5
				|| clickItem.jThemeState == 9;
	}

	// 用户显示用户自己的结果
	private class CommentAdapter extends ArrayAdapter<CommentListByUserID> {
		/**
		 * Holds the last convertView passed in; getView only uses it to decide whether a row must
		 * be inflated.
		 */
		private View view = null;
		private Context mContext;
		/**
		 * Same object as the list passed to the constructor (listComments), so getCount and
		 * getItem see rows added or removed by the activity.
		 */
		private List<CommentListByUserID> List;

		public CommentAdapter(Context context, int resource,
				int textViewResourceId, List<CommentListByUserID> objects) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			List = objects;
		}

		@Override
		public int getCount() {
			return List.size();
		}

		@Override
		public CommentListByUserID getItem(int position) {
			return List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public int getPosition(CommentListByUserID item) {
			return super.getPosition(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row, so a new one is inflated and given a
			// ViewHolder tag; recycled rows already carry one.
			view = convertView;
			CommentListByUserID rowData = getItem(position);
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.group_theme_item_by_userid, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The detail group of the shared row layout is always hidden for comment rows.
			holder.getRelativeLayout().setVisibility(View.GONE);
			ImageView itemTag = holder.getItemTag();
			ImageUtil.getInstance(OBLGroupSpeakAndCommentID.this).displayImage(itemTag,
					rowData.jReviewerIcon);
			TextView itemName = holder.getItemName();
			itemName.setText(rowData.jReviewName);
			TextView itemDate = holder.getItemDate();
			if (rowData.jReviewDateTime == null) {
				itemDate.setText("");
			} else {
				String showTime = "";
				// Example: with standedDate at 31 December of last year, a review from this March
				// prints "03-14 09:30", one from two years ago prints the full "yyyy-MM-dd
				// HH:mm:ss".
				if (rowData.jReviewDateTime.getTime() > standedDate.getTime()) {
					SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
					showTime = format.format(rowData.jReviewDateTime);
				} else {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					showTime = format.format(rowData.jReviewDateTime);
				}
				itemDate.setText(showTime);
			}
			// 是否是用户的第一级标题
			TextView itemContent = holder.getItemContent();
			TextView itemOriginalContent = holder.getItemOriginal();
			// Both ids 0 marks a comment made directly on a speak; a positive jCommentPId marks a
			// reply to another comment; a row matching neither keeps whatever text the recycled
			// view last showed.
			if (rowData.jCommentSId == 0
					&& rowData.jCommentPId == rowData.jCommentSId) {
				// Text is prefixed with a label, run through the emoji parser and rendered as
				// HTML, with mFaceImageGetter turning image sources into face drawables.
				itemContent.setText(Html.fromHtml(
				                OBEmojiManager.getInstance(mContext).parseEmojiFaceShowFromString(
						                new StringBuilder(
										getResources().getString(R.string.ob_Group_Comment_speak_answer)
								).append(rowData.jReviewContent).toString()), mFaceImageGetter, null));

				// For a speak in state 7, 4, 5 or 9, the original text is replaced by an error
				// line. State 2 shows the quoted speak, and other states hide the line.
				if (rowData.jSpeakState == 7
						|| rowData.jSpeakState == 4
						|| rowData.jSpeakState == 5
						|| rowData.jSpeakState == 9) {
					ColorStateList csl = mContext.getResources()
							.getColorStateList(R.color.ob_group_theme_speak_red);
					if (csl != null) {
						itemOriginalContent.setTextColor(csl);
					}
					itemOriginalContent.setVisibility(View.VISIBLE);// 发言状态错误提示
					itemOriginalContent.setText(mContext.getResources().getString(
							R.string.ob_string_Group_Speak_error));
				} else if (rowData.jSpeakState == 2) {
					itemOriginalContent.setVisibility(View.VISIBLE);
					ColorStateList csl = mContext.getResources()
							.getColorStateList(R.color.ob_group_theme_speak_normal);
					if (csl != null) {
						itemOriginalContent.setTextColor(csl);
					}
					itemOriginalContent.setText(Html.fromHtml(
					                OBEmojiManager.getInstance(mContext).parseEmojiFaceShowFromString(
							                new StringBuilder(
											getResources().getString(R.string.ob_Group_Comment_speak)
									).append(rowData.jSpeakContent).toString()), mFaceImageGetter, null));
				} else {
					itemOriginalContent.setVisibility(View.GONE);
				}
			} else if (rowData.jCommentPId > 0) {
				itemContent.setText(Html.fromHtml(
								OBEmojiManager.getInstance(mContext).parseEmojiFaceShowFromString(
										new StringBuilder(
												getResources().getString(R.string.ob_Group_Comment_Comment_answer)
										).append(rowData.jReviewContent).toString()), mFaceImageGetter, null));

				// For a reply, the quoted parent comment follows the same rule as the speak above:
				// error line for 7, 4, 5 or 9, quoted text for 2, hidden otherwise.
				if (rowData.jCommentedState == 7
						|| rowData.jCommentedState == 4
						|| rowData.jCommentedState == 5
						|| rowData.jCommentedState == 9) {
					ColorStateList csl = mContext.getResources()
							.getColorStateList(R.color.ob_group_theme_speak_red);
					if (csl != null) {
						itemOriginalContent.setTextColor(csl);
					}
					itemOriginalContent.setVisibility(View.VISIBLE);// 评论状态错误提示
					itemOriginalContent.setText(mContext.getResources().getString(
							R.string.ob_string_Group_Comment_error));
				} else if (rowData.jCommentedState == 2) {
					itemOriginalContent.setVisibility(View.VISIBLE);
					ColorStateList csl = mContext.getResources()
							.getColorStateList(R.color.ob_group_theme_speak_normal);
					if (csl != null) {
						itemOriginalContent.setTextColor(csl);
					}
					itemOriginalContent.setText(Html.fromHtml(
					                OBEmojiManager.getInstance(mContext).parseEmojiFaceShowFromString(
							                new StringBuilder(
											getResources().getString(R.string.ob_Group_Comment_Comment)
									).append(rowData.jOrignalContent).toString()), mFaceImageGetter, null));
				} else {
					itemOriginalContent.setVisibility(View.GONE);
				}
			}
			TextView itemStatus = holder.getItemState();
			// States 3/6 show the pause label and 4/7 the shield label, each only on the current
			// user's own comments; all other states hide the label.
			if (rowData.jCommentState == 3
					|| rowData.jCommentState == 6) {
				if (rowData.jReviewerUserID
						.equals(((OBMainApp) mContext.getApplicationContext()).currentUser.userBaseID)) {// 只显示自己状态为暂停和屏蔽的回复
					ColorStateList csl = mContext.getResources()
							.getColorStateList(R.color.ob_group_theme_speak_red);
					if (csl != null) {
						itemStatus.setTextColor(csl);
					}
					itemStatus.setVisibility(View.VISIBLE);
					itemStatus.setText(mContext.getResources().getString(
							R.string.ob_string_Group_Comment_Pause));
				}
			} else if (rowData.jCommentState == 4
					|| rowData.jCommentState == 7) {
				if (rowData.jReviewerUserID
						.equals(((OBMainApp) mContext.getApplicationContext()).currentUser.userBaseID)) {// 只显示自己状态为暂停和屏蔽的回复
					ColorStateList csl = mContext.getResources()
							.getColorStateList(R.color.ob_group_theme_speak_red);
					if (csl != null) {
						itemStatus.setTextColor(csl);
					}
					itemStatus.setVisibility(View.VISIBLE);
					itemStatus.setText(mContext.getResources().getString(
							R.string.ob_string_Group_Comment_Shield));
				}
			} else {
				itemStatus.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches each child view after its first findViewById so recycled rows skip the lookup;
		 * each getter fetches lazily on first use.
		 */
		private class ViewHolder {
			private View mRow;
			private ImageView item_tag = null;
			private TextView item_name = null;
			private TextView item_date = null;
			private TextView item_content = null;
			private TextView item_original_content = null;
			private TextView item_state = null;
			private RelativeLayout hintLayout = null;

			public ViewHolder(View row) {
				mRow = row;
			}

			public ImageView getItemTag() {
				if (this.item_tag == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_tag = (ImageView) mRow
							.findViewById(R.id.item_user_account_img);
				}
				return this.item_tag;
			}

			public TextView getItemName() {
				if (this.item_name == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_name = (TextView) mRow
							.findViewById(R.id.item_user_acount_name);
				}
				return this.item_name;
			}

			public TextView getItemDate() {
				if (this.item_date == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_date = (TextView) mRow
							.findViewById(R.id.item_user_acount_time);
				}
				return this.item_date;
			}

			public TextView getItemOriginal() {
				if (this.item_original_content == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_original_content = (TextView) mRow
							.findViewById(R.id.item_user_original_theme);
				}
				return this.item_original_content;
			}

			public TextView getItemContent() {
				if (this.item_content == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_content = (TextView) mRow
							.findViewById(R.id.item_user_content);
				}
				return this.item_content;
			}

			public TextView getItemState() {
				if (this.item_state == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_state = (TextView) mRow
							.findViewById(R.id.item_user_isolatate_speak);
				}
				return this.item_state;
			}

			public RelativeLayout getRelativeLayout() {
				if (this.hintLayout == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.hintLayout = (RelativeLayout) mRow
							.findViewById(R.id.user_speak_detail_group);
				}
				return this.hintLayout;
			}
		}
	}

	// 用户显示用户自己的结果
	private class LikeAdapter extends ArrayAdapter<FavoriteListByUserID> {
		private View view = null;
		private Context mContext;
		/**
		 * Same list instance as listFavorite unless replaced through setList.
		 */
		private List<FavoriteListByUserID> List;

		public LikeAdapter(Context context, int resource,
				int textViewResourceId, List<FavoriteListByUserID> objects) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			List = objects;
		}

		public List<FavoriteListByUserID> getList() {
			return List;
		}

		public void setList(List<FavoriteListByUserID> list) {
			List = list;
		}

		@Override
		public int getCount() {
			return List.size();
		}

		@Override
		public FavoriteListByUserID getItem(int position) {
			return List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public int getPosition(FavoriteListByUserID item) {
			return super.getPosition(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is supplied, as in CommentAdapter.
			view = convertView;
			FavoriteListByUserID rowData = getItem(position);
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.group_theme_like_userid, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ImageView itemTag = holder.getItemTag();
			ImageUtil.getInstance(OBLGroupSpeakAndCommentID.this).displayImage(itemTag,
					rowData.jFavoriteIcon);
			TextView itemName = holder.getItemName();
			itemName.setText(rowData.jFavoriteName);
			TextView itemDate = holder.getItemDate();
			if (rowData.jFavoriteDateTime == null) {
				itemDate.setText("");
			} else {
				String showTime = "";
				if (rowData.jFavoriteDateTime.getTime() > standedDate.getTime()) {
					SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
					showTime = format.format(rowData.jFavoriteDateTime);
				} else {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					showTime = format.format(rowData.jFavoriteDateTime);
				}
				itemDate.setText(showTime);
			}
			TextView itemOriginalContent = holder.getItemOriginal();
			// The quoted speak line is hidden when the content is null or empty, and otherwise
			// shown with the favorite label prefix.
			if (rowData.jSpeakContent != null) {
				if (rowData.jSpeakContent.equals("")) {
					itemOriginalContent.setVisibility(View.GONE);
				} else {
					itemOriginalContent.setVisibility(View.VISIBLE);
					itemOriginalContent.setText(Html.fromHtml(
					                OBEmojiManager.getInstance(mContext).parseEmojiFaceShowFromString(
							                new StringBuilder(
											getResources().getString(R.string.ob_Group_theme_favrioute)
									).append(rowData.jSpeakContent).toString()), mFaceImageGetter, null));
				}
			} else {
				itemOriginalContent.setVisibility(View.GONE);
			}
			// 显示被屏蔽或者暂停的喜欢的发言状态
			TextView itemShow = holder.getItemShow();
			// Pause (3/6) and shield (4/7) labels appear only on speaks written by the current
			// user; other states hide the label.
			if (rowData.jspeakState == 3
					|| rowData.jspeakState == 6) {
				if (rowData.jSpeakerID.equals(((OBMainApp) mContext
						.getApplicationContext()).currentUser.userBaseID)) {// 只显示自己的，但是已经被屏蔽或者暂停的发言
					ColorStateList csl = mContext.getResources()
							.getColorStateList(R.color.ob_group_theme_speak_red);
					if (csl != null) {
						itemShow.setTextColor(csl);
					}
					itemShow.setVisibility(View.VISIBLE);
					itemShow.setText(mContext.getResources().getString(
							R.string.ob_string_Group_Speak_Pause));
				}
			} else if (rowData.jspeakState == 4
					|| rowData.jspeakState == 7) {
				if (rowData.jSpeakerID.equals(((OBMainApp) mContext
						.getApplicationContext()).currentUser.userBaseID)) {// 只显示自己的，但是已经被屏蔽或者暂停的发言
					ColorStateList csl = mContext.getResources()
							.getColorStateList(R.color.ob_group_theme_speak_red);
					if (csl != null) {
						itemShow.setTextColor(csl);
					}
					itemShow.setVisibility(View.VISIBLE);
					itemShow.setText(mContext.getResources().getString(
							R.string.ob_string_Group_Speak_Shield));
				}
			} else {
				itemShow.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Lazy view cache for the favorite row layout, mirroring the comment holder with the like
		 * ids.
		 */
		private class ViewHolder {
			private View mRow;
			private ImageView item_tag = null;
			private TextView item_name = null;
			private TextView item_date = null;
			private TextView item_original_content = null;
			private TextView item_show = null;

			public ViewHolder(View row) {
				mRow = row;
			}

			public ImageView getItemTag() {
				if (this.item_tag == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_tag = (ImageView) mRow
							.findViewById(R.id.item_user_like_img);
				}
				return this.item_tag;
			}

			public TextView getItemName() {
				if (this.item_name == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_name = (TextView) mRow
							.findViewById(R.id.item_user_like_name);
				}
				return this.item_name;
			}

			public TextView getItemDate() {
				if (this.item_date == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_date = (TextView) mRow
							.findViewById(R.id.item_user_like_time);
				}
				return this.item_date;
			}

			public TextView getItemOriginal() {
				if (this.item_original_content == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_original_content = (TextView) mRow
							.findViewById(R.id.item_user_like_theme);
				}
				return this.item_original_content;
			}

			public TextView getItemShow() {
				if (this.item_show == null) {
					// 如果这个控件从来都没有使用过，就findViewById()
					this.item_show = (TextView) mRow
							.findViewById(R.id.item_user_isolatate_like);
				}
				return this.item_show;
			}
		}
	}

	/**
	 * 监听滚动到底部,自动加载数据
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state counts, so a fling loads at most one page when it settles rather
		// than on every scroll event.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// True when the last adapter row is on screen, i.e. the user reached the bottom.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 滚动到底部

				if (isLoading) {
					// 页号回退到已取得的记录数之内，再请求下一页
					if ((currentPage - 1) * pageSize >= totalTrueNum) {
						while ((currentPage - 1)
								* pageSize >= totalTrueNum) {
							currentPage--;
						}
					}
					currentPage++;
					// The gate closes here whether or not a request is sent; if the end is already
					// reached no response will reopen it, so later scrolls do nothing.
					isLoading = false;
					// Example: page 3 with totalSize 40 gives 30 < 40, so page 3 is requested;
					// with totalSize 30 nothing is sent.
					if ((currentPage - 1) * pageSize < totalSize) {
						requestHttpContent();
					}
				}

			}
			break;
		}

	}

	/**
	 * 活动结果
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Speak detail results: a backSpeakId without updateSpeakId removes the tapped row; any
		// updateSpeakId triggers a full reload instead.
		if (requestCode == mRequestDelete) {
			if (resultCode == RESULT_OK && data != null) {
				String SpeakId = data.getExtras().getString("backSpeakId");
				String updateSpeakId = data.getExtras()
						.getString("updateSpeakId");
				if (SpeakId != null) {
					if (updateSpeakId != null) {
						setUpdateLoad();
					} else {
						listItems.remove(deleteItemIndex);
						speakAdapter.setList(listItems);
						speakAdapter.notifyDataSetChanged();
					}
				} else {
					if (updateSpeakId != null) {
						setUpdateLoad();
					}

				}

			}
		} else if (requestCode == mLikeDelete) {
			if (resultCode == RESULT_OK && data != null) {
				String SpeakId = data.getExtras().getString("backSpeakId");
				if (SpeakId != null) {
					// The iterator's own remove avoids a ConcurrentModificationException and drops
					// every favorite with the returned speak id, not just one.
					Iterator<FavoriteListByUserID> iterator = listFavorite
							.iterator();
					while (iterator.hasNext()) {
						FavoriteListByUserID actEntry = iterator.next();
						if (actEntry.jSpeakID.equals(SpeakId)) {
							iterator.remove();
						}
					}
					likeAdapter.setList(listFavorite);
					likeAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 数据返回时候，重新加载数据
	 */
	private void setUpdateLoad() {
		// Only the speak list is cleared, since this reload is reached from speak detail results;
		// page 1 then rebuilds the speak adapter.
		listItems.clear();
		if (isLoading) {
			isLoading = false;
		}
		totalSize = 0;
		currentPage = 1;
		requestHttpContent();
	}

	/**
	 * Resolves each HTML image source as an integer drawable resource id; a non-numeric source, a
	 * missing resource or a null drawable all yield null.
	 */
	private Html.ImageGetter mFaceImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String s) {

			Drawable drawable;
			try {
				drawable = OBUtil.getDrawable(OBLGroupSpeakAndCommentID.this, Integer.parseInt(s));
			} catch (NumberFormatException e) {
				return null;
			} catch (Resources.NotFoundException e) {
				return null;
			}
			if (drawable == null) {
				return null;
			}
			// Bounds at half the intrinsic width and height so face images fit the line of text.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
					drawable.getIntrinsicHeight() / 2);
			return drawable;
		}
	};

}
