/*
 * Shows one group post (a "speak"), with a header for the post and a paged list of its visible
 * comments, and runs every action the user can take on them: comment, forward, favorite, praise,
 * delete, modify and reply. The post id, theme id and a "delete" flag come in through the
 * launching intent. requestFirstContent sends one detail request and one request for the first
 * page of comments. receiveResponse fills the header, the bottom buttons and mListItem, which
 * CommentAdapter draws. Each write action first stores a numeric code in mCurrentSpeakType and
 * asks the service for the user's penalty info. handleUserBlock then either shows a penalty dialog
 * or opens OBLGroupSpeakActivity, and any RESULT_OK from that screen reloads everything. Most
 * helpers read mSpeakDetail, so they depend on the detail response having arrived first.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.theme.SpeakDetail;
import cn.com.obdarix.openchinese.bean.theme.UserNoSpeakInfo;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeReviewListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeSpeakDetailResponse;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for the five bottom buttons (clicks and touch feedback), for
 * taps on comment rows, and for list scrolling, which drives pull-to-refresh and loading the next
 * page.
 */
public class OBLGroupSpeakDetailActivity extends OBLServiceMainActivity 
										 implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnTouchListener
{
	private static final String TAG    = "zhq --- ";
	/**
	 * Id of the action-bar "more" item added in onCreate and checked again in
	 * onSelectMenuItemClick to open or close the popup menu.
	 */
	private static final int POP_MENU_ID = 100201;
	/**
	 * Request codes for OBLGroupSpeakActivity. onActivityResult ignores them and reloads on any
	 * RESULT_OK, and the forward path passes 0 instead.
	 */
	private static final int mReviewRequestCode = 90001;
	private static final int mModifySpeakRequestCode = 90002;
	
    private PopupWindow mPopMenu;
    private View listHeader = null;
    private ListView listComm = null;
    private View funComment = null;
    private View funForward = null;
    private View funDelete = null;
    private View funFavorite = null;
    private View funPraise = null;
    private ImageView imgFunComment = null;
    private ImageView imgFunForward = null;
    private ImageView imgFunDelete = null;
    private ImageView imgFunFavorite = null;
    private ImageView imgFunPraise = null;
    private TextView  textComment = null;
    private TextView  textForward = null;
    private TextView  textDelete = null;
    private TextView  textFavorite = null;
    private TextView  textPraise = null;
    /**
     * Mirrors the favorite icon. It is changed only through setFavoriteIconState, and
     * changeFavoriteIcon reads it to choose between adding and removing the favorite.
     */
    private boolean   isFavorite = false;
    /**
     * Set only by setPraiseIconState, so it holds whether the current user has already praised
     * this speak. It blocks a second praise request in onClick and the pressed image in onTouch.
     */
    private boolean   isCollect = false;
    
    private ImageView imgUserPic = null;
    private TextView  textUserName = null;
    private TextView  textSpeakTime = null;
    private TextView  textSpeakContent = null;
    private TextView  textOriginContent = null;
    private TextView  textSpeakShield = null;
    private TextView  textCommentNum = null;
    
    private SpeakDetail mSpeakDetail;
    /**
     * One map per shown comment, keyed by review field names. Entry i is ListView position i+1
     * because the header takes position 0.
     */
    private List<Map<String, Object>> mListItem;
    /**
     * ListView position of the last tapped comment, counted with the header, so the matching
     * mListItem index is always listItemPos-1.
     */
    private int listItemPos;
    /**
     * Both flags turn false when requestFirstContent sends its two requests and true when each
     * response arrives. The loading progress closes only once both are true.
     */
    private boolean isReceiveSpeak = true;
    private boolean isReceiveReview = true;
    /**
     * Both indexes are refreshed by onScroll and read by onScrollStateChanged when scrolling
     * stops.
     */
    private int bottomVisibleIndex = 0;
    private int topVisibleIndex = 0;
    private int pageSize = 20;
    /**
     * commTotalCount is the server's comment total. gotCommentCount counts every review received,
     * including ones filtered out, and paging stops once it reaches the total.
     */
    private int commTotalCount = 0;
    private int gotCommentCount = 0;
    /**
     * Tells the next review response whether to replace mListItem (pull-to-refresh or first load)
     * or append to it (next page).
     */
    private boolean isRefreshComment = false;
    /**
     * Stays -1 when the intent has no "speakid" extra, and is replaced by the id the detail
     * response reports.
     */
    private int curSpeakId = -1;
    /**
     * String form of jOriginalSpeakID. "0" means the speak is not a forward.
     */
    private String orgSpeakId = null;
    private String curThemeId = null;
    /**
     * Set only when the original of a forwarded speak is open. Null or empty selects the forward
     * and modify codes meant for a speak with no original.
     */
    private String orgSpeakContent = null;
    /**
     * Review id used by a delete or modify of a single comment. It is set just before the confirm
     * dialog or the edit screen.
     */
    private String curCommentId = null;
    /**
     * Parent and source ids passed to OBLGroupSpeakActivity for a forward (type 2 or 4) or a reply
     * (type 16).
     */
    private String speakParentId = null;
    private String speakSourceId = null;
    /**
     * Value of the "delete" intent extra. When it equals "success", this screen reports forwards
     * and deletions back to its caller through setResult.
     */
    private String deleteSpeak = null;
    /**
     * ReviewID of the last review in the most recent page, kept or filtered, sent as bottomID to
     * fetch the following page.
     */
    private String lastReviewId = null;
    
    private CommentAdapter adapter = null;
    private ThemeSpeakDetailResponse detailResponse = null;
    private ThemeUserNoSpeakInfoResponse userNoSpeakInfoResp = null;
    /**
     * Pending action code, read by handleUserBlock once the penalty info arrives: 2 or 4 forward,
     * 8 comment, 16 reply, 33, 34 or 36 modify the speak, 72 or 80 modify a comment.
     */
    private int mCurrentSpeakType;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	setClassName(this);
    	setReLoading(false);
        super.onCreate(savedInstanceState);
        setTitleBarContentView(R.layout.group_speak_detail);
        setActionBarTitle(R.string.ob_string_Group_Speak_Detail);
        setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_background));
        addActionMenuItem(POP_MENU_ID, R.drawable.img_actionbar_menu_more_icon);
        setRefreshMenu(true);
        // Missing extras leave curSpeakId at -1 and the two string fields null.
        curSpeakId = this.getIntent().getIntExtra("speakid", -1);
        curThemeId = this.getIntent().getStringExtra("themeid");
        deleteSpeak = this.getIntent().getStringExtra("delete");
        // initView must run here, before any response, because receiveResponse and initLoadData
        // use the adapter, mListItem and the header views it creates.
        this.initView();
        
    }
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back, the screen returns RESULT_OK with its intent only when it was opened with
		// delete="success" and processSpeakForward stored an updateSpeakId equal to the current
		// speak. That tells the caller this speak was forwarded.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(deleteSpeak != null && deleteSpeak.equals("success")) {
				if(this.getIntent().getExtras().getString("updateSpeakId") != null && 
						this.getIntent().getExtras().getString("updateSpeakId").equals(String.valueOf(curSpeakId))) {
					this.setResult(RESULT_OK, this.getIntent());
				}
			}
		}
			// The key is always passed on, so Back still closes the screen whether or not a result
			// was set.
			return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void initLoadData()
	{
		super.initLoadData();
		// Clears the old comments before reloading, so a reload never appends to stale rows.
		mListItem.clear();
		requestFirstContent();
	}
	
	@Override
	public void onRefreshMenuSelect() {
		super.onRefreshMenuSelect();
		requestFirstContent();
		
	}
	
    /**
     * Resets both arrival flags and the received count, then asks for the speak detail and the
     * first page of comments (topID 0, bottomID 0, refresh true). Nothing is sent while mService
     * is null.
     */
    private void requestFirstContent() {
 		if (mService != null) {
			isReceiveReview = false;
 			isReceiveSpeak = false;
 			gotCommentCount = 0;
 			mService.getSpeakDetailBySpeakID(OBLGroupSpeakDetailActivity.class, String.valueOf(curSpeakId));
 			requestReviewContent(pageSize, 0, 0, true);
 		}
    }
    
    /**
     * Shows the progress and records the refresh flag for the response handler. It then passes the
     * ids as strings along with the fixed arguments "", "", "1" and the page size. Nothing is sent
     * while mService is null.
     */
    private void requestReviewContent(int pageSize, int topID, int bottomID, boolean refresh) {
 	 	if (mService != null) {
 	 		this.showLoadingProgress(this, R.string.ob_loading_tips);
 	 		isRefreshComment = refresh;
 			mService.getReviewListBySpeakID(OBLGroupSpeakDetailActivity.class, String.valueOf(curSpeakId), String.valueOf(topID), String.valueOf(bottomID),
 					"", "", "1", String.valueOf(pageSize));
 		}
     }
    
    /**
     * Stores the total used by paging and the delete handler, and shows it through an
     * HTML-formatted string resource that takes the count as its argument.
     */
    private void setCommentTotalCount(int count) {
    	commTotalCount = count;
    	String nu = String.valueOf(count);
    	textCommentNum.setText(Html.fromHtml(OBUtil.getString(this, R.string.ob_string_Group_Num_Comment, nu)));
	}
    
    /**
     * The answer comes back through receiveResponse as Get_User_No_Speakinfo, which closes this
     * progress and calls handleUserBlock with mCurrentSpeakType still holding the pending action.
     */
    private void requestUserBlockInfo() {
	   	this.showLoadingProgress(this, R.string.ob_loading_tips);
	   	mService.getUserNoSpeakInfoByUserID(OBLGroupSpeakDetailActivity.class);
	}
    
    /**
     * Runs the pending action only when the response holds at least one non-null penalty entry;
     * otherwise nothing happens. Each code is checked against one penalty flag: forward and modify
     * codes 2, 4, 34 and 36 use the transpond flag, 8 and 72 the comment flag, 16 and 80 the reply
     * flag, and 33 the speak flag. Any other code does nothing.
     */
    private void handleUserBlock(ThemeUserNoSpeakInfoResponse response) {
    	ArrayList<UserNoSpeakInfo> noSpeakInfos = response.getCurUserNoSpeakInfo();
    	if (noSpeakInfos !=null && noSpeakInfos.size()>0) {
    		UserNoSpeakInfo noSpeakInfo = noSpeakInfos.get(0);
    		if (noSpeakInfo != null) {
    			switch(mCurrentSpeakType) {
    			case 4:
    			case 2:
    				if(getUserPenaltyState(UserPenaltyState.USER_STATE_NO_TRANSPOND)) {
    					this.showPenaltyDialog();
    				} else {
    					this.processSpeakForward();
    				}
    				break;
    			case 8:
    				if(getUserPenaltyState(UserPenaltyState.USER_STATE_NO_COMMENT)) {
    					this.showPenaltyDialog();
    				} else {
    					this.startSpeakActivity(8, null, mReviewRequestCode);
    				}
    				break;
    			case 16:
    				if(getUserPenaltyState(UserPenaltyState.USER_STATE_NO_REPLY)) {
    					this.showPenaltyDialog();
    				} else {
    					// listItemPos counts the header, so a tap on the first comment (position
    					// 1) replies to mListItem index 0.
    					this.processReply(listItemPos-1);
    				}
    				break;
    			case 36:
    			case 34:
    				if(getUserPenaltyState(UserPenaltyState.USER_STATE_NO_TRANSPOND)) {
    					this.showPenaltyDialog();
    				} else {
    					this.processSpeakModify();
    				}
    				break;
    			case 72:
    				if(getUserPenaltyState(UserPenaltyState.USER_STATE_NO_COMMENT)) {
    					this.showPenaltyDialog();
    				} else {
    					this.processCommentModify();
    				}
    				break;
    			case 80:
    				if(getUserPenaltyState(UserPenaltyState.USER_STATE_NO_REPLY)) {
    					this.showPenaltyDialog();
    				} else {
    					this.processCommentModify();
    				}
    				break;
    			case 33:
    				if(getUserPenaltyState(UserPenaltyState.USER_STATE_NO_SPEAK)) {
    					this.showPenaltyDialog();
    				} else {
    					this.processSpeakModify();
    				}
    				break;
    			}
    		}
    	}
    }
    
	@Override
	public void receiveResponse(Intent i, TaskType action, String filterAction,
			BusinessResponse response) {
		// Base handling runs first, then each response is handled by its task type. Types not
		// listed are ignored.
		super.receiveResponse(i, action, filterAction, response);
		switch (action) {
		case Get_Speak_Detail_By_Speak_Id:  // 根据说说ID获取说说详情
			isReceiveSpeak = true;
			detailResponse = (ThemeSpeakDetailResponse) response;
			mSpeakDetail = detailResponse.getSpeakDetail();
			if (mSpeakDetail != null) {
				// The header is filled before setFunctionBtn because both read mSpeakDetail, and
				// setHeaderInfo also caches orgSpeakId and orgSpeakContent.
				setHeaderInfo(mSpeakDetail);
				// Replaces the id from the intent with the server's value, so later requests use
				// the id parsed from jSpeakID.
				curSpeakId = Integer.valueOf(mSpeakDetail.jSpeakID);
				this.setFunctionBtn((ThemeSpeakDetailResponse) response);
			}
			// The progress closes only once the first review page has also arrived.
			if (isReceiveReview && isReceiveSpeak) {
				this.cancelLoadingProgress();
			}
			break;
		case Get_Review_List_By_Speak_Id:  // 根据说说ID获取评论列表
			int nReviewSize = ((ThemeReviewListResponse) response).getCurReviewList().size();
			// A size is never negative, so an empty page still enters this block. An empty refresh
			// therefore clears the list and updates the total.
			if (nReviewSize >= 0) { 
				// A refresh or first load replaces the list and takes the total from this
				// response. A next-page load only appends.
				if (isRefreshComment) {
					mListItem.clear();
					gotCommentCount = 0;
					this.setCommentTotalCount(((ThemeReviewListResponse) response).getReviewTotalCount());
				}
				// Counted before filtering, so hidden reviews still count toward commTotalCount.
				// Otherwise paging would keep asking for pages it has already received.
				gotCommentCount = gotCommentCount + nReviewSize;
				for (int i2=0; i2<nReviewSize; i2++) {
					// Overwritten on every pass, so after the loop it is the last review of the
					// page even when that review was filtered out.
					lastReviewId = ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReviewID;
					int commentState = Integer.valueOf(((ThemeReviewListResponse) response).getCurReviewList().get(i2).jCommentState);
					int myId = Integer.valueOf(this.getBaseUserID());
					int reviewId = Integer.valueOf(((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReviewerID);
					// A review is kept only if the current user wrote it or its state is 2. For
					// example, someone else's review in state 3 is dropped, while the user's own
					// review in state 3 is kept and later shown with the pause label.
					if((myId == reviewId) || (commentState == 2))
					{
						// These key names, including the spelling "ReViewerName", are the ones the
						// adapter, isMyComment, getCommentState, processReply and the comment menu
						// read back.
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("ReviewID", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReviewID);
						item.put("ReviewerID", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReviewerID);
						item.put("ReViewerName", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReViewerName);
						item.put("ReviewerIcon", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReviewerIcon);
						item.put("ReviewDateTime", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReviewDateTime);
						item.put("ReviewContent", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReviewContent);
						item.put("SpeakId", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jSpeakId);
						item.put("CommentPId", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jCommentPId);
						item.put("CommentSId", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jCommentSId);
						item.put("ReviewParentID", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReviewParentID);
						item.put("ReviewParentName", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jReviewParentName);
						item.put("CommentState", ((ThemeReviewListResponse) response).getCurReviewList().get(i2).jCommentState);
						mListItem.add(item);
					}
				}
				adapter.notifyDataSetChanged();
				// On a next-page load both flags are already true, so the progress shown by
				// requestReviewContent is closed right here.
				if (!isReceiveReview) {
					isReceiveReview = true;
				}
				if (isReceiveReview && isReceiveSpeak) {
					this.cancelLoadingProgress();
				}
			}
			break;
		case Delete_Speak_By_SpeakId:
			// On success, a caller that passed delete="success" gets the deleted id as
			// "backSpeakId" with RESULT_OK, and the screen closes.
			if (((ThemeTrueOrFalseResponse) response).getStatus()) {
				if(deleteSpeak != null && deleteSpeak.equals("success")) {
					Bundle mBundle = new Bundle();
					mBundle.putString("backSpeakId", String.valueOf(curSpeakId));
					this.getIntent().putExtras(mBundle);
					setResult(RESULT_OK, this.getIntent());
				}
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_Delete_Success);
				this.finish();
			} else {
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_Delete_Fail);
			}
			break;
		case Delete_Review_By_ReviewId:  // 根据评论ID删除评论
			if (((ThemeTrueOrFalseResponse) response).getStatus()) {
				// Remove the row whose ReviewID matches the comment sent for deletion.
				for (int k = 0; k < mListItem.size(); k++) {
					if (curCommentId != null && curCommentId.equals(mListItem.get(k).get("ReviewID"))) {
						// Only the first matching row is removed. The break also stops the loop
						// before the removed index can shift the rest.
						mListItem.remove(k);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				// The shown total drops by one but never below zero. gotCommentCount is left
				// unchanged.
				setCommentTotalCount(commTotalCount > 0 ? commTotalCount-1 : 0);
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_Delete_Success);
			} else {
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_Delete_Fail);
			}
			break;
		case Add_Support_Speak:
			if (((ThemeTrueOrFalseResponse) response).getStatus()) {
				// Praise has no undo here; the icon and isCollect change only after the server
				// confirms.
				this.setPraiseIconState(true);
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_Praise_Success);
			} else {
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_Praise_Fail);
			}
			break;
		case Add_Favorite_Speak: 
			if (((ThemeTrueOrFalseResponse) response).getStatus()) {
				// The favorite icon and label switch only after the server confirms, so a failed
				// request leaves the old state in place.
				this.setFavoriteIconState(true);
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_collect_success);
			} else {
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_collect_fail);
			}
			break;
		case Delete_Favorite_Speak: 
			if (((ThemeTrueOrFalseResponse) response).getStatus()) {
				this.setFavoriteIconState(false);
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_uncollect_success);
			} else {
				UIUtils.getInstance().showToast(this, R.string.ob_string_Group_uncollect_fail);
			}
			break;
		case Get_User_No_Speakinfo:  // 获取用户当前在小组内被禁言信息
			// Closes the progress opened by requestUserBlockInfo. The stored response is also read
			// later by getUserPenaltyState and showPenaltyDialog.
			this.cancelLoadingProgress();
			userNoSpeakInfoResp = (ThemeUserNoSpeakInfoResponse) response;
			handleUserBlock(userNoSpeakInfoResp);
			break;
		default:
			break;
		}
		
	}

    
    /**
     * Each bottom button gets both a touch listener for its pressed image and a click listener for
     * its action. onTouch returns false, so the click still fires after the touch feedback.
     */
    public void initView() {
    	listComm = (ListView) findViewById(R.id.listComment);
    	funComment = findViewById(R.id.funComment);
    	funForward = findViewById(R.id.funForward);
    	funDelete = findViewById(R.id.funDelete);
    	funFavorite = findViewById(R.id.funFavorite);
    	funPraise = findViewById(R.id.funPraise);
    	imgFunComment = (ImageView) findViewById(R.id.imgComment);
    	imgFunForward = (ImageView) findViewById(R.id.imgForward);
    	imgFunDelete = (ImageView) findViewById(R.id.imgDelete);
    	imgFunFavorite = (ImageView) findViewById(R.id.imgFavorite);
    	imgFunPraise = (ImageView) findViewById(R.id.imgPraise);
    	textComment = (TextView) findViewById(R.id.textComment);
    	textForward = (TextView) findViewById(R.id.textForward);
    	textDelete = (TextView) findViewById(R.id.textDelete);
    	textFavorite = (TextView) findViewById(R.id.textFavorite);
    	textPraise = (TextView) findViewById(R.id.textPraise);
    	
    	funComment.setOnTouchListener(this);
    	funForward.setOnTouchListener(this);
    	funDelete.setOnTouchListener(this);
    	funFavorite.setOnTouchListener(this);
    	funPraise.setOnTouchListener(this);
    	funComment.setOnClickListener(this);
    	funForward.setOnClickListener(this);
    	funDelete.setOnClickListener(this);
    	funFavorite.setOnClickListener(this);
    	funPraise.setOnClickListener(this);
    	listComm.setOnItemClickListener(this);
    	
    	listHeader = getLayoutInflater().inflate(R.layout.group_speak_detail_header, null);
    	imgUserPic = (ImageView) listHeader.findViewById(R.id.imgUserPic);
    	textUserName =(TextView) listHeader.findViewById(R.id.textUserName);
    	textSpeakTime =(TextView) listHeader.findViewById(R.id.textSpeakTime);
    	textSpeakContent =(TextView) listHeader.findViewById(R.id.textSpeakContent);
    	textOriginContent =(TextView) listHeader.findViewById(R.id.textOriginContent);
    	textSpeakShield = (TextView) listHeader.findViewById(R.id.textSpeakShield);
    	textCommentNum =(TextView) listHeader.findViewById(R.id.textCommentNum);
    	// The header is added as not selectable and before setAdapter, which makes it ListView
    	// position 0 and shifts every comment by one.
    	listComm.addHeaderView(listHeader, null, false);
    	
		// The list and adapter are created here, so initLoadData and every response handler can
		// run only after initView.
		mListItem = new ArrayList<Map<String, Object>>();
		adapter = new CommentAdapter(this);
        listComm.setAdapter(adapter);
        listComm.setOnScrollListener(this);
    }
    
	/**
	 * Compares only the formatted date parts in the default time zone. A comment posted today at
	 * 09:05 shows the Today string plus " 09:05", while one from any other day shows only its
	 * yyyy-MM-dd date, with no time.
	 */
	private String convertDateTime(Date dateTime) {
		String str;
		SimpleDateFormat fmOnlyDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat fmOnlyTime = new SimpleDateFormat("HH:mm");
		Date today = new Date();
		String strToday = fmOnlyDate.format(today);
		String strOnlyDate = fmOnlyDate.format(dateTime);
		String strOnlyTime = fmOnlyTime.format(dateTime);
		if (strToday.equals(strOnlyDate)) {
			str = getResources().getString(R.string.ob_string_Today) + " " + strOnlyTime;
		} else {
			str = strOnlyDate;
		}
		return str;
	}

	/**
	 * isFavorite chooses between add and delete. The icon changes later, in receiveResponse, once
	 * the request succeeds.
	 */
	private void changeFavoriteIcon() {
		if (!isFavorite) {
			mService.addFavoriteSpeak(OBLGroupSpeakDetailActivity.class, 
					String.valueOf(curSpeakId));
		} else {
			mService.deleteFavoriteSpeak(OBLGroupSpeakDetailActivity.class, 
					String.valueOf(curSpeakId));
		}
	}

	/**
	 * Keeps the icon, label and isFavorite in step. onTouch reads isFavorite to restore the right
	 * icon when a press ends.
	 */
	private void setFavoriteIconState(boolean hasCollected) {
		if (!hasCollected) {
			imgFunFavorite.setImageResource(R.drawable.img_speak_detail_favorite_normal);
			textFavorite.setText(R.string.ob_string_Group_Favorite);
			isFavorite = false;
		} else {
			imgFunFavorite.setImageResource(R.drawable.img_speak_detail_favorite);
			textFavorite.setText(R.string.ob_string_Group_Favorite_Cancel);
			isFavorite = true;
		}
	}
	
	/**
	 * Changes only the icon and isCollect; the praise label text stays the same in both states.
	 */
	private void setPraiseIconState(boolean hasPraised) {
		if (!hasPraised) {
			imgFunPraise.setImageResource(R.drawable.img_speak_detail_praise_normal);
			isCollect = false;
		} else {
			imgFunPraise.setImageResource(R.drawable.img_speak_detail_praise);
			isCollect = true;
		}
	}
    
    /**
     * Sets the initial favorite and praise state from the detail. The delete button and its
     * divider are shown only for the user's own speak and are never hidden again here. The four
     * other buttons are enabled only when both the speak state and the theme state map to OPEN.
     */
    private void setFunctionBtn(ThemeSpeakDetailResponse response) {
    	if (mSpeakDetail.jIsFavorite) {
			this.setFavoriteIconState(true);
		} else {
			this.setFavoriteIconState(false);
		}
    	if (mSpeakDetail.jIsSupportByCurrentUser) {
			this.setPraiseIconState(true);
		} else {
			this.setPraiseIconState(false);
		}
    	if(isMySpeak()) {
    		funDelete.setVisibility(View.VISIBLE);
    		View lineDelete = (View) findViewById(R.id.lineDelete);
    		lineDelete.setVisibility(View.VISIBLE);
    	}
    	
    	if (getSpeakState() == MySpeakState.SPEAK_STATE_OPEN && getThemeState() == MySpeakState.SPEAK_STATE_OPEN) {
			funComment.setEnabled(true);
			funForward.setEnabled(true);
			funFavorite.setEnabled(true);
			funPraise.setEnabled(true);
		} else {
			funComment.setEnabled(false);
			funForward.setEnabled(false);
			funFavorite.setEnabled(false);
			funPraise.setEnabled(false);
		} 
    }

    /**
     * Loads the avatar through ImageUtil, shows the time as yyyy-MM-dd HH:mm, and runs the content
     * through getSpannedText so emoji codes become images.
     */
    private void setHeaderInfo(SpeakDetail detail) {
    	String url = detail.jSpeakerIcon;
		ImageUtil.getInstance(this).displayImage(imgUserPic, url);
		textUserName.setText(detail.jSpeakerName);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	String strDate = dateFormat.format(detail.jSpeakDateTime);
    	textSpeakTime.setText(strDate);
    	textSpeakContent.setText(getSpannedText(detail.jSpeakContent));
    	orgSpeakId = detail.jOriginalSpeakID;
    	
		// orgSpeakId "0" hides the original block. Any other value shows either "name: content" or
		// the error text in red.
		if (Integer.valueOf(orgSpeakId) == 0) {
			textOriginContent.setVisibility(View.GONE);
		} else {
			// When the original is not open, orgSpeakContent is left as it was, so on a first load
			// it stays null. Forward then takes the type 2 path and modify uses code 34.
			if (getOriginalSpeakState() == MySpeakState.SPEAK_STATE_OPEN) {
				String orgSpeakerName = detail.jOriginalSpeakName;
				orgSpeakContent = detail.jOriginalSpeakContent;
				textOriginContent.setVisibility(View.VISIBLE);
				textOriginContent.setText(getSpannedText(orgSpeakerName + ": " + orgSpeakContent));
			}
			else {
				textOriginContent.setVisibility(View.VISIBLE);
				textOriginContent.setTextColor(getResources().getColor(R.color.ob_group_theme_detail_red));
				textOriginContent.setText(R.string.ob_string_Group_Speak_error);
			}
		}
		
		// The state label appears only on the user's own speak: TEST shows the pause text,
		// ISOLATION the shield text, and OPEN hides it. DELETE leaves the label as it was.
		if (isMySpeak()) {
			MySpeakState state = getSpeakState();
			if (state == MySpeakState.SPEAK_STATE_TEST) {
				textSpeakShield.setText(R.string.ob_string_Group_Speak_Pause);
				textSpeakShield.setVisibility(View.VISIBLE);
			} else if (state == MySpeakState.SPEAK_STATE_ISOLATION) {
				textSpeakShield.setText(R.string.ob_string_Group_Speak_Shield);
				textSpeakShield.setVisibility(View.VISIBLE);
			} else if (state == MySpeakState.SPEAK_STATE_OPEN) {
				textSpeakShield.setVisibility(View.GONE);
			}
		}
	}
    
	/**
	 * Null gives an empty span. Otherwise the text passes through the emoji manager and then
	 * OBUtil.formatEmojiFaceText with mFaceImageGetter, which turns each image source into a
	 * drawable.
	 */
	public Spanned getSpannedText(String str) {
		Spanned spanned;
		if (str == null) {
			spanned = new SpannedString("");
		} else {
			String faceString = OBEmojiManager.getInstance(this).
					parseEmojiFaceShowFromString(str);
			spanned = OBUtil.formatEmojiFaceText(faceString, mFaceImageGetter);
		}
		return spanned;
	}
	
	/**
	 * Every launch starts with parent and source "0" and isTranspond "0", and each type overrides
	 * only what it needs. Forward (2 or 4) sets parent, source and isTranspond "1"; reply (16)
	 * sets parent and source; comment edit (64) replaces curSpeakId with curCommentId. Types 8 and
	 * 32 keep the defaults.
	 */
	private void startSpeakActivity(int type, CharSequence prefix, int requestCode) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, OBLGroupSpeakActivity.class);
		bundle.putInt("type", type);
		bundle.putCharSequence("prefix", prefix);
		bundle.putString("curThemeId", curThemeId);
		bundle.putString("curSpeakId", String.valueOf(curSpeakId));
		bundle.putString("speakParentId", "0");
		bundle.putString("speakSourceId", "0");
		bundle.putString("isTranspond", "0");
		switch(type) {
		case 2: //转发说说
		case 4:
			bundle.putString("speakParentId", speakParentId); 
			bundle.putString("speakSourceId", speakSourceId);
			bundle.putString("isTranspond", "1");
			break;
		case 16: //回复评论
			bundle.putString("speakParentId", speakParentId); 
			bundle.putString("speakSourceId", speakSourceId);
			break;
		case 64:  //重新编辑评论
			bundle.putString("curSpeakId", String.valueOf(curCommentId));
			break;
		}
		intent.putExtras(bundle);
		// The result reaches onActivityResult, which reloads on RESULT_OK.
		this.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Any RESULT_OK, whatever the request code, reloads the detail and the first comment page, so
	 * new or edited text appears without manual refresh.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
	    if (resultCode == RESULT_OK) {
	    	this.requestFirstContent();
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Reads mSpeakDetail directly, so it can only be called after the detail response arrived.
     */
    private boolean isThemeAttention() {
    	return mSpeakDetail.jIsFollowTheme;
    }
    
    /**
     * Both ids are strings parsed to int before comparing, so a non-numeric id throws
     * NumberFormatException.
     */
    private boolean isMySpeak() {
		int myId = Integer.valueOf(this.getBaseUserID());
		int speakerId = Integer.valueOf(mSpeakDetail.jSpeakerID);
		return (myId == speakerId) ? true : false;
	}

	/**
	 * position is an mListItem index, not a ListView position, so callers holding a ListView
	 * position pass listItemPos-1.
	 */
	private boolean isMyComment(int position) {
		int myId = Integer.valueOf(this.getBaseUserID());
		int commentId = Integer.valueOf((String) mListItem.get(position).get("ReviewerID"));
		return (myId == commentId) ? true : false;
	}
	
    /**
     * Only the positive button sends the delete. The result arrives as Delete_Speak_By_SpeakId,
     * which closes the screen on success.
     */
    private DialogInterface.OnClickListener mConfirmDeleteSpeakListener= new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int button) {
			if (button == DialogInterface.BUTTON_POSITIVE ) {
				mService.deleteSpeakBySpeakID(OBLGroupSpeakDetailActivity.class,
						String.valueOf(curSpeakId));
				dialog.dismiss();
			}
		}
    };
    
    /**
     * Deletes the review whose id commentSelectListener stored in curCommentId just before opening
     * this dialog.
     */
    private DialogInterface.OnClickListener mConfirmDeleteCommentListener= new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int button) {
			if (button == DialogInterface.BUTTON_POSITIVE ) {
				mService.deleteReviewByReviewID(OBLGroupSpeakDetailActivity.class, curCommentId);
				dialog.dismiss();
			}
		}
    };

    private DialogInterface.OnClickListener mOKListener= new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int button) {
			if (button == DialogInterface.BUTTON_POSITIVE ) {
				dialog.dismiss();
			}
		}
    };
	
	/**
	 * Every server state number is reduced to one of these four values by getMyState.
	 */
	private enum MySpeakState
	{
		SPEAK_STATE_OPEN, //正常
		SPEAK_STATE_TEST, //试运营
		SPEAK_STATE_ISOLATION, //隔离状态
		SPEAK_STATE_DELETE //删除
	}
	
	private enum UserPenaltyState //当前在小组内被禁止信息
	{
		USER_STATE_NORMAL, //用户状态正常
		USER_STATE_NO_TRANSPOND, //禁止转发
		USER_STATE_NO_COMMENT, //禁止评论
		USER_STATE_NO_SPEAK, //禁止发言
		USER_STATE_NO_REPLY //禁止回复评论
	}
	
	/**
	 * Maps 3 and 6 to TEST, 4 and 7 to ISOLATION, and 5 and 9 to DELETE. Any other number,
	 * including the 2 that the review filter keeps, becomes OPEN.
	 */
	private MySpeakState getMyState(int iState)
	{
		MySpeakState mState = MySpeakState.SPEAK_STATE_OPEN;
		switch (iState) {
		case 3:
		case 6:
			mState = MySpeakState.SPEAK_STATE_TEST;
			break;
		case 4:
		case 7:
			mState = MySpeakState.SPEAK_STATE_ISOLATION;
			break;
		case 5:
		case 9:
			mState = MySpeakState.SPEAK_STATE_DELETE;
			break;
		default:
			break;
		}
		return mState;
	}
	
	private MySpeakState getThemeState()
	{
		// The state arrives as a string and is parsed before mapping. The next three helpers do
		// the same for their own fields.
		int iState = Integer.valueOf(mSpeakDetail.jThemeState);
		return getMyState(iState);
	}

	private MySpeakState getSpeakState()
	{
		int iState = Integer.valueOf(mSpeakDetail.jSpeakState);
		return getMyState(iState);
	}
	
	private MySpeakState getOriginalSpeakState()
	{
		int iState = Integer.valueOf(mSpeakDetail.jOriginalSpeakState);
		return getMyState(iState);
	}
	
	private MySpeakState getCommentState(int position)
	{
		int iState = Integer.valueOf((String) mListItem.get(position).get("CommentState"));
		return getMyState(iState);
	}
	
	/**
	 * Returns false when no penalty response has arrived or the first entry is not enabled.
	 * Otherwise each type is checked against its own flag, and USER_STATE_NORMAL always gives
	 * false.
	 */
	private boolean getUserPenaltyState(UserPenaltyState type)
	{
		boolean isPenaltyState = false;
		if (userNoSpeakInfoResp !=null) {
    		UserNoSpeakInfo noSpeakInfo = userNoSpeakInfoResp.getCurUserNoSpeakInfo().get(0);
    		if (noSpeakInfo.enable) {
		    	if (type == UserPenaltyState.USER_STATE_NO_TRANSPOND && noSpeakInfo.jIsTranspond)
					isPenaltyState = true;
				else if (type == UserPenaltyState.USER_STATE_NO_COMMENT && noSpeakInfo.jIsReview)
					isPenaltyState = true;
				else if (type == UserPenaltyState.USER_STATE_NO_SPEAK && noSpeakInfo.jIsSpeak)
					isPenaltyState = true;
				else if (type == UserPenaltyState.USER_STATE_NO_REPLY && noSpeakInfo.jIsRevert)
					isPenaltyState = true;
    		}
	    }
	    return isPenaltyState;
	}
	
	@Override
	public void onClick(View v) {
		// Every bottom-button action first requires the user to follow the theme, read from
		// jIsFollowTheme; otherwise only the notice dialog appears.
		if (!this.isThemeAttention()) {
			showNoAttentionDialog();			
		} else {
    	switch (v.getId()) {
        case R.id.funComment:
        	mCurrentSpeakType = 8;
        	this.requestUserBlockInfo();
        	break;
        case R.id.funForward:
        	// No cached original content means the speak is an original (or its original is
        	// closed), so code 2 is used; otherwise 4, which later prefixes the quoted text.
        	if (orgSpeakContent == null || orgSpeakContent.length() == 0) {
				mCurrentSpeakType = 2; // 转发原创
			} else {
				mCurrentSpeakType = 4; // 转发二次
			}
        	this.requestUserBlockInfo();
        	break;
        case R.id.funDelete:
        	this.processSpeakDelete();
        	break;
        case R.id.funFavorite:
        	if (this.isMySpeak()) {
				UIUtils.getInstance().showToast(OBLGroupSpeakDetailActivity.this, R.string.ob_string_Group_collect_forbidden);
			} else {
				this.changeFavoriteIcon();
			}
        	break;
        case R.id.funPraise:
        	// A praise request is sent only while isCollect is false; after a confirmed praise the
        	// button shows a toast instead.
        	if (!isCollect)
        		mService.addSupportSpeak(OBLGroupSpeakDetailActivity.class, String.valueOf(curSpeakId));
        	else
        		UIUtils.getInstance().showToast(OBLGroupSpeakDetailActivity.this, R.string.ob_string_Group_Praise_already);
        	break;
			}
		}
	}

	/**
	 * Builds the option list for the tapped comment and hands the chosen label to
	 * commentSelectListener, which matches it by text. listItemPos is stored first because later
	 * steps read the comment through it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			listItemPos = position;
			if (position == 0) { // 点击header评论列表不弹出
				return;
			} else {
				// 根据不同状态在底部区域弹出不同按钮对话框
				String strModify = getResources().getString(R.string.ob_string_Group_Btn_Modify);
				String strReply = getResources().getString(R.string.ob_string_Group_Btn_Reply);
				String strDelete = getResources().getString(R.string.ob_string_Group_Btn_Delete);
				String strCancel = getResources().getString(R.string.alertdialog_cancel);
				ArrayList<String> strs = new ArrayList<String>();
				// With theme and speak open: an open comment offers Reply, plus Delete if it is
				// the user's own; a comment in any other state offers Modify and Delete. The
				// filter in receiveResponse keeps such comments only when the user wrote them.
				// With theme or speak not open, only the user's own comment offers Delete. Cancel
				// always comes last.
				if ((getThemeState() == MySpeakState.SPEAK_STATE_OPEN) && (getSpeakState() == MySpeakState.SPEAK_STATE_OPEN)) {
					if (getCommentState(listItemPos-1) == MySpeakState.SPEAK_STATE_OPEN) { // 评论正常
						strs.add(strReply);
						if (isMyComment(listItemPos-1))
							strs.add(strDelete);
					} else { //评论异常
						strs.add(strModify);
						strs.add(strDelete);
					}
				} else {
					if (isMyComment(listItemPos-1))
						strs.add(strDelete);
				}
				strs.add(strCancel);
				// showSelectItemDialog takes an array, so the list is copied into one in order.
				String[] items = new String[strs.size()];
				for (int i=0; i<strs.size(); i++) {
					items[i] = strs.get(i);
				}
				UIUtils.getInstance().showSelectItemDialog(this, items, 0, commentSelectListener, false);
			}
	}
	
	 private boolean isMenuShow()
	 {
	     return (mPopMenu != null) ? mPopMenu.isShowing() : false;	    
	 }

	 /**
	  * Setting the popup to null makes the next menu tap build a fresh popup instead of reusing
	  * this one.
	  */
	 private void dismissMenu()
	 {
	     if (mPopMenu != null)
	     {
	         mPopMenu.dismiss();
	         mPopMenu = null;
	     }
	 }
	 
	 private void processSpeakForward() {
		 if(deleteSpeak != null && deleteSpeak.equals("success")) {
				Bundle mBundle = new Bundle();
				mBundle.putString("updateSpeakId", String.valueOf(curSpeakId));
				this.getIntent().putExtras(mBundle);
			}
		 
		 speakParentId = String.valueOf(curSpeakId); // 被转发说说id
			if (orgSpeakContent == null || orgSpeakContent.length() == 0) {
				speakSourceId = speakParentId; // 来源id等于说说id
				this.startSpeakActivity(2, null, 0);
			} else {
				CharSequence prefix = "//@" + textUserName.getText() + ": " + mSpeakDetail.jSpeakContent;
				speakSourceId = orgSpeakId;
				this.startSpeakActivity(4, prefix, 0);
			}
	 }
	 
	 /**
	  * Uses the shown content as plain text, since toString drops the emoji image spans, and opens
	  * the editor as type 32.
	  */
	 private void processSpeakModify() {
		 CharSequence prefix = textSpeakContent.getText().toString();
		 this.startSpeakActivity(32, prefix, mModifySpeakRequestCode);
	 }
	 
	 private void processSpeakDelete() {
		 UIUtils.getInstance().showConfirmDialog(OBLGroupSpeakDetailActivity.this, OBUtil.getString(OBLGroupSpeakDetailActivity.this, R.string.ob_string_Group_Delete_Notice), mConfirmDeleteSpeakListener);
	 }
	 
	 /**
	  * Opens the editor as type 64, prefilled with the comment's text. curCommentId is set first
	  * because startSpeakActivity sends it as curSpeakId for that type.
	  */
	 private void processCommentModify() {
		 CharSequence prefix = (String) mListItem.get(listItemPos-1).get("ReviewContent");
		 curCommentId = (String) mListItem.get(listItemPos-1).get("ReviewID");
		 this.startSpeakActivity(64, prefix, mReviewRequestCode);
	 }
	 
	/**
	 * The parent is the tapped review. The source is its CommentSId, or the review itself when
	 * CommentSId is "0". For example, replying to review 57 with CommentSId "0" sends parent 57
	 * and source 57, while CommentSId "40" sends 57 and 40.
	 */
	private void processReply(int listPos) {
		speakParentId = (String) mListItem.get(listPos).get("ReviewID"); // 被回复评论id
		speakSourceId = (String) mListItem.get(listPos).get("CommentSId"); // 来源id
		if (Integer.valueOf(speakSourceId) == 0) // 来源id等于0表示是发给说说的评论，不是用户间的回复评论
			speakSourceId = speakParentId;
		String strReply = getResources().getString(R.string.ob_string_Group_Btn_Reply);
		CharSequence prefix = "//" + strReply + (String) mListItem.get(listPos).get("ReViewerName") + ":";
		this.startSpeakActivity(16, prefix, mReviewRequestCode);
	}
	  
	 @Override
	 public void onSelectMenuItemClick(View view) 
	 {
	     // A second tap on the menu item closes an open popup; otherwise a new popup is built.
	     super.onSelectMenuItemClick(view);
	     View actionBar = mActionBar.findActionBarView();
	     if(view.getId() == POP_MENU_ID)    
	     {
	         if (isMenuShow())
	         {
	             dismissMenu();
	         }
	         else
	         {
	             LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             View viewMenu = inflater.inflate(R.layout.group_speak_detail_menu, null);
	             Button btnComment = (Button) viewMenu.findViewById(R.id.btnComment);
		         Button btnForward = (Button) viewMenu.findViewById(R.id.btnForward);
		         Button btnModify = (Button) viewMenu.findViewById(R.id.btnModify);
		         Button btnDelete = (Button) viewMenu.findViewById(R.id.btnDelete);
		         // With the speak open, Modify is hidden and Delete shows only for the user's own
		         // speak. With the speak in any other state, Comment and Forward are hidden and
		         // Modify and Delete stay.
		         if (getSpeakState() == MySpeakState.SPEAK_STATE_OPEN) {
		        	 btnModify.setVisibility(View.GONE);
		        	 if (!isMySpeak()) {
		        		 btnDelete.setVisibility(View.GONE);
		        	 }
		         } else {
		        	 btnComment.setVisibility(View.GONE);
		        	 btnForward.setVisibility(View.GONE);
		         }
		         mPopMenu = new PopupWindow(viewMenu, actionBar.getWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		         mPopMenu.setFocusable(true);
		         mPopMenu.setOutsideTouchable(false);
		         mPopMenu.setBackgroundDrawable(new BitmapDrawable());
		         // The menu is measured unbounded to get its natural width. The x offset then
		         // lines its right edge up with the action bar's right edge: for example, a
		         // 720-pixel bar and a 240-pixel menu give an offset of 480.
		         viewMenu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
		                 View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		         int offsX = actionBar.getWidth() - viewMenu.getMeasuredWidth();
		         mPopMenu.showAsDropDown(actionBar, offsX, 0);
		         btnComment.setOnClickListener(new View.OnClickListener()
		         {
		             @Override
		             public void onClick(View v)
		             {
		            	 // Comment and Forward do nothing while the theme is not open, and the
		            	 // popup then stays on screen.
		            	 if (getThemeState() == MySpeakState.SPEAK_STATE_OPEN) {
		            	 if (!isThemeAttention()) {
		     				showNoAttentionDialog();																
		     			 } else {
		            	 mCurrentSpeakType = 8;
		            	 requestUserBlockInfo();
		            	 if (mPopMenu != null) {
		 	            	 mPopMenu.dismiss();
		 	            	 }
			    		 }
		            	 }
		             }
		         });
		         btnForward.setOnClickListener(new View.OnClickListener()
		         {
		             @Override
		             public void onClick(View v)
		             {
		            	 if (getThemeState() == MySpeakState.SPEAK_STATE_OPEN) {
		            	 if (!isThemeAttention()) {
		     				showNoAttentionDialog();																
		     			 } else {
			            	 if (orgSpeakContent == null || orgSpeakContent.length() == 0) {
		    					mCurrentSpeakType = 2; // 转发原创
		    				} else {
		    					mCurrentSpeakType = 4; // 转发二次
		    				}
			            	requestUserBlockInfo();
			            	if (mPopMenu != null) {
			            		mPopMenu.dismiss();
				            }
		            	 }
		            	 }
		             }
		         });
		         btnModify.setOnClickListener(new View.OnClickListener()
		         {
		             @Override
		             public void onClick(View v)
		             {
		            	// 重新编辑说说
		            	 if (getThemeState() == MySpeakState.SPEAK_STATE_OPEN) {
		            		 if (!isThemeAttention()) {
		     					showNoAttentionDialog();																
		     				 } else {
		            			 // This local value shadows the field of the same name. 0 selects
		            			 // code 33 (checked against the speak penalty). A forward selects
		            			 // 34 when no original content is cached, else 36; both are
		            			 // checked against the transpond penalty.
		            			 int orgSpeakId = Integer.valueOf(mSpeakDetail.jOriginalSpeakID);
		            			 if (orgSpeakId == 0) {
		            				 mCurrentSpeakType = 33;
		            		     	 } else {
		            					 if (orgSpeakContent == null || orgSpeakContent.length() == 0) {
		                					 mCurrentSpeakType = 34;
		                				 } else {
		                					 mCurrentSpeakType = 36;
		                				 }
		            					 }
		            		requestUserBlockInfo();
		            		if (mPopMenu != null) {
		        	            mPopMenu.dismiss();
		        	            }
		            	   }
		            	 }
		               }
		         });
		         btnDelete.setOnClickListener(new View.OnClickListener()
		         {
		             @Override
		             public void onClick(View v)
		             {
		            	 // Delete checks only theme following, not theme state, and goes straight
		            	 // to the confirm dialog.
		            	 if (!isThemeAttention()) {
		     				showNoAttentionDialog();																
		     			 } else {
		            		 processSpeakDelete();
		            		 if (mPopMenu != null) {
			        	            mPopMenu.dismiss();
			         	     }
							}
		             }
		         });
		     }
	     }
	 }

 	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
 		
		// Both indexes count the header as position 0.
		bottomVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		topVisibleIndex = firstVisibleItem;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops. Seeing the header with its top at the list's top
		// triggers a refresh; reaching the last row triggers the next page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int[] positionList = new int[4];
			int[] positionHeader = new int[4];
			view.getLocationOnScreen(positionList);
			// Child 0 is the first visible row. When topVisibleIndex is 0 that row is the header,
			// so equal screen y values mean the header is scrolled fully to the top.
			view.getChildAt(0).getLocationOnScreen(positionHeader);
			if ((topVisibleIndex == 0) && (positionList[1] == positionHeader[1])) { // 下拉刷新，看到了header以及top是0
				requestReviewContent(pageSize, 0, 0, true);
			} else if (bottomVisibleIndex == adapter.getCount()) { // 上拉滑动到底后加载数据
				if (gotCommentCount < commTotalCount) {
					// The ReviewID of the last comment returned by the server, kept or filtered, is
					// sent as bottomID, so the next page continues after it.
					int id = Integer.valueOf(lastReviewId);
					requestReviewContent(pageSize, 0, id, false);
				}
			}
		}

	}

	/**
	 * Swaps each button to its pressed image and white text on down, and back on up. Favorite
	 * returns to the icon matching isFavorite, and praise shows no press change once praised.
	 * Returning false lets the click listener still run.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		switch (v.getId()) {
		case R.id.funComment:
			if (action == MotionEvent.ACTION_DOWN) {
				imgFunComment.setImageResource(R.drawable.img_speak_detail_comment_press);
				textComment.setTextColor(getResources().getColor(R.color.ob_color_white));
			} else if (action == MotionEvent.ACTION_UP) {
				imgFunComment.setImageResource(R.drawable.img_speak_detail_comment_normal);
				textComment.setTextColor(getResources().getColor(R.color.ob_speak_detail_fun_text_color));
			}
			break;
		case R.id.funForward:
			if (action == MotionEvent.ACTION_DOWN) {
				imgFunForward.setImageResource(R.drawable.img_speak_detail_forward_press);
				textForward.setTextColor(getResources().getColor(R.color.ob_color_white));
			} else if (action == MotionEvent.ACTION_UP) {
				imgFunForward.setImageResource(R.drawable.img_speak_detail_forward_normal);
				textForward.setTextColor(getResources().getColor(R.color.ob_speak_detail_fun_text_color));
			}
			break;
		case R.id.funDelete:
			if (action == MotionEvent.ACTION_DOWN) {
				imgFunDelete.setImageResource(R.drawable.img_speak_detail_delete_press);
				textDelete.setTextColor(getResources().getColor(R.color.ob_color_white));
			} else if (action == MotionEvent.ACTION_UP) {
				imgFunDelete.setImageResource(R.drawable.img_speak_detail_delete_normal);
				textDelete.setTextColor(getResources().getColor(R.color.ob_speak_detail_fun_text_color));
			}
			break;
		case R.id.funFavorite:
			if (action == MotionEvent.ACTION_DOWN) {
				imgFunFavorite.setImageResource(R.drawable.img_speak_detail_favorite_press);
				textFavorite.setTextColor(getResources().getColor(R.color.ob_color_white));
			} else if (action == MotionEvent.ACTION_UP) {
				imgFunFavorite.setImageResource(isFavorite ? R.drawable.img_speak_detail_favorite : R.drawable.img_speak_detail_favorite_normal);
				textFavorite.setTextColor(getResources().getColor(R.color.ob_speak_detail_fun_text_color));
			}
			break;
		case R.id.funPraise:
			if (action == MotionEvent.ACTION_DOWN) {
				if (!isCollect) {
					imgFunPraise.setImageResource(R.drawable.img_speak_detail_praise_press);
					textPraise.setTextColor(getResources().getColor(R.color.ob_color_white));
				}
			} else if (action == MotionEvent.ACTION_UP) {
				if (!isCollect) {
					imgFunPraise.setImageResource(R.drawable.img_speak_detail_praise_normal);
					textPraise.setTextColor(getResources().getColor(R.color.ob_speak_detail_fun_text_color));
				}
			}
			break;
		}

		return false;
	}
		
	/**
	 * The dialog text is built by UIUtils from the stored penalty response.
	 */
	private void showPenaltyDialog() {
		UIUtils.getInstance().showErrorMessage(this, userNoSpeakInfoResp);
	}
	
	private void showNoAttentionDialog() {
		String str = getResources().getString(R.string.ob_string_Group_No_Attention);
		UIUtils.getInstance().showOKDialog(this, str, mOKListener);
	}
	
	/**
	 * Runs the action whose label matches the chosen row, and Cancel matches none of them. It
	 * relies on listItemPos set by onItemClick. Modify picks 72 when CommentSId is 0 (a comment on
	 * the speak, checked against the comment penalty) and 80 otherwise (a reply, checked against
	 * the reply penalty).
	 */
	AdapterView.OnItemClickListener commentSelectListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String strModify = getResources().getString(R.string.ob_string_Group_Btn_Modify);
			String strReply = getResources().getString(R.string.ob_string_Group_Btn_Reply);
			String strDelete = getResources().getString(R.string.ob_string_Group_Btn_Delete);
			getResources().getString(R.string.alertdialog_cancel);
			if (!isThemeAttention()) {
				showNoAttentionDialog();							
			} else {
				if (((String) ((Adapter) parent.getAdapter()).getItem(position)).equals(strModify)) {
					int sid = Integer.valueOf((String) mListItem.get(listItemPos-1).get("CommentSId"));
					if (sid == 0) {
						mCurrentSpeakType = 72;
					} else {
						mCurrentSpeakType = 80;
					}
					requestUserBlockInfo();
				} 
				else if (((String) ((Adapter) parent.getAdapter()).getItem(position)).equals(strReply)) {
					mCurrentSpeakType = 16;
					requestUserBlockInfo();
				}
				else if (((String) ((Adapter) parent.getAdapter()).getItem(position)).equals(strDelete)) {
					curCommentId = (String) mListItem.get(listItemPos-1).get("ReviewID");
					UIUtils.getInstance().showConfirmDialog(OBLGroupSpeakDetailActivity.this, OBUtil.getString(OBLGroupSpeakDetailActivity.this, R.string.ob_string_Group_Delete_Notice), mConfirmDeleteCommentListener);
				}
			}
		}				
	};
	  
	  /**
	   * Row view references attached to each recycled row through setTag.
	   */
	  public class ViewHolder {
		  ImageView imgCommUserPic;
		  ImageView imgComment;
		  TextView  textCommentUserName;
		  TextView  textComment;
		  TextView  textCommentTime;
		  TextView  textCommentShield;
		  int       pos;
	  }
		    
	  /**
	   * Draws mListItem directly, so any change to the list must be followed by
	   * notifyDataSetChanged.
	   */
	  public class CommentAdapter extends BaseAdapter 
	  {
		  private LayoutInflater mInflater;

		  public CommentAdapter(Context context) {
			  this.mInflater = LayoutInflater.from(context);
		  }

		  @Override
		  public int getCount() {
			  return mListItem.size();
		  }

		  @Override
		  public Object getItem(int position) {
			  Object obj = null;
			  // An empty list returns null rather than reading index position.
			  if (mListItem.size() > 0) {
				  obj = mListItem.get(position);
			  } else {
				  obj = null;
			  }
			  return obj;
		  }

		  @Override
		  public long getItemId(int position) {
			  return position;
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			  ViewHolder holder;
			  if(convertView == null) {
				  holder = new ViewHolder();
				  convertView = this.mInflater.inflate(
				  R.layout.group_speak_detail_comment_list_item, null);
				  convertView.setTag(holder);
			  } else {
				  holder = (ViewHolder) convertView.getTag();
			  }
			  
			  // The child views are looked up again on every call, even for a recycled row, so the
			  // holder always points at the current row's views.
			  holder.imgCommUserPic = (ImageView) convertView.findViewById(R.id.imgCommUserPic);
			  holder.imgComment = (ImageView) convertView.findViewById(R.id.imgComment);
			  holder.textCommentUserName = (TextView) convertView.findViewById(R.id.textCommentUserName);
			  holder.textComment = (TextView) convertView.findViewById(R.id.textComment);
			  holder.textCommentTime = (TextView) convertView.findViewById(R.id.textCommentTime);
			  holder.textCommentShield = (TextView) convertView.findViewById(R.id.textCommentShield);
			  holder.pos = position;
			  
			  String url = (String) mListItem.get(position).get("ReviewerIcon");
			  ImageUtil.getInstance(OBLGroupSpeakDetailActivity.this).displayImage(holder.imgCommUserPic, url);
			  holder.textCommentUserName.setText((String) mListItem.get(position).get("ReViewerName"));
			  
			  // The cast requires ReviewDateTime to hold a Date, as copied from jReviewDateTime in
			  // receiveResponse.
			  Date dateCommTime = (Date) mListItem.get(position).get("ReviewDateTime");
			  String strCommTime = convertDateTime(dateCommTime);
			  holder.textCommentTime.setText(strCommTime);
			  holder.textComment.setText(getSpannedText((String) mListItem.get(position).get("ReviewContent")));
			  
			  // Hidden first because a recycled row may still show the label from another comment.
			  holder.textCommentShield.setVisibility(View.GONE);
			  if (isMyComment(position)) {
				  MySpeakState state = getCommentState(position);
				  if (state == MySpeakState.SPEAK_STATE_TEST) {
					  holder.textCommentShield.setText(R.string.ob_string_Group_Comment_Pause);
					  holder.textCommentShield.setVisibility(View.VISIBLE);
				  } else if (state == MySpeakState.SPEAK_STATE_ISOLATION) {
					  holder.textCommentShield.setText(R.string.ob_string_Group_Comment_Shield);
					  holder.textCommentShield.setVisibility(View.VISIBLE);
				  } else if (state == MySpeakState.SPEAK_STATE_OPEN) {
					  holder.textCommentShield.setVisibility(View.GONE);
				  }
			  }
			  
			  // The tag holds the mListItem index. Adding 1 on click turns it back into a ListView
			  // position, so handleUserBlock's listItemPos-1 returns to the same comment.
			  holder.imgComment.setTag(position);
			  holder.imgComment.setOnClickListener(new ImageView.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  if (!isThemeAttention()) {
						  showNoAttentionDialog();							
					  } else {
						  mCurrentSpeakType = 16;
						  // 回复某个评论，不是回复说说
						  listItemPos = (Integer.valueOf(v.getTag().toString())) + 1;
						  requestUserBlockInfo();
					  }
					}
				});
			  
			  // The reply icon is enabled only when the comment, the speak and the theme all map
			  // to OPEN.
			  if ((getCommentState(position) == MySpeakState.SPEAK_STATE_OPEN) 
						&& (getSpeakState() == MySpeakState.SPEAK_STATE_OPEN) && (getThemeState() == MySpeakState.SPEAK_STATE_OPEN)) {
					holder.imgComment.setEnabled(true);
			  } else {
				  holder.imgComment.setEnabled(false);
			  }
			  
		  	return convertView;
		  }
	  }
    
	  /**
	   * Each image source in the formatted text is parsed as a drawable resource id and drawn at
	   * half its natural size. A 64×64 drawable shows as 32×32.
	   */
	  private Html.ImageGetter mFaceImageGetter = new Html.ImageGetter() {
		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = OBUtil.getDrawable(OBLGroupSpeakDetailActivity.this,
					Integer.parseInt(source));
				
			d.setBounds(0, 0, d.getIntrinsicWidth() / 2,
					d.getIntrinsicHeight() / 2);
			return d;
			}
		};
	  
}
