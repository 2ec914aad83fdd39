/*
 * Shows another user's home page: a header with the user's name, introduction, counts, level
 * badges and icon, and a paged list of that user's posts. initLoadData sends three service
 * requests (friend detail, first page of posts, visit record), and receiveResponse handles the
 * replies by task type, filling the header through initData and the list through bindCourseData.
 * The flags isInitLoad, isLoadHeader and isLoadListView keep the loading dialog up until both the
 * header and the first page have arrived, in either order. isLoading and currentPage gate requests
 * for later pages, which start when the list is scrolled to its end. Menu and button handlers open
 * chat, add-friend and list screens, or delete the friend after a confirmation dialog.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.activity_v8.group.OBLGroupSpeakDetailActivity;
import cn.com.obdarix.openchinese.bean.friend.FriendDetailInfo;
import cn.com.obdarix.openchinese.bean.theme.SpeakListByUserID;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendDetailResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeSpeakListByUserIDResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.OBSharedPreferences;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.adapter_v8.SpeakUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class OBLFriendHomePageActivity extends OBLServiceMainActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Base ids for the action bar menu; onSelectMenuItemClick also tests id+1 and id+2 for its
	 * entries, so 0x10001 yields 0x10002 and 0x10003 and 0x11002 yields 0x11003, all distinct.
	 */
	private static final int FRIEND_MENU_ID = 0x10001;
	private static final int NO_FRIEND_MENU_ID = 0x11002;
	private View mPersonBgView;
	private TextView mNameText;
	private TextView mNameTextLayer;
	private TextView mPersonDetailText;
	private ImageView mPersonIcon;
	private TextView mThemeAttentionText;
	private TextView mFriendCountText;
	private ListView mRelativeSpeak;
	/**
	 * True except while the first load waits for its replies; while false, receiveResponse takes
	 * the branch that waits for both header and list before closing the loading dialog.
	 */
	private boolean isInitLoad = true;
	/**
	 * Set false by initLoadData and true once the friend detail reply arrives, even when that
	 * reply carries no detail.
	 */
	private boolean isLoadHeader = true;
	/**
	 * Set false by initLoadData and true by bindCourseInfo after a page of posts is handled.
	 */
	private boolean isLoadListView = true;

	/**
	 * listItems gathers every kept post across all pages and backs the adapter; curlistItems holds
	 * only the raw page from the latest reply.
	 */
	private List<SpeakListByUserID> listItems;
	private List<SpeakListByUserID> curlistItems;

	private String mFriendID;
	private FriendDetailInfo mFriendDetailInfo;

	private ImageButton mSendMessageBtn;
	private ImageButton mAddFriendBtn;

	private View mFriendCountLayout;
	private View mAttentionLayout;

	/**
	 * True when another page may be requested; cleared when paging is triggered and set again in
	 * bindCourseInfo after a page is handled.
	 */
	private boolean isLoading = true;
	/**
	 * currentPage counts from 1, as set in initLoadData.
	 */
	private static int pageSize = 15;
	private int currentPage;
	/**
	 * Replaced by the total record count of each list reply and compared with page offsets in
	 * onScrollStateChanged.
	 */
	private int totalSize;// 总数

	/**
	 * Raw posts received over all pages, counted before filtering, so the scroll handler can work
	 * out the next page from the server's own paging.
	 */
	private int totalTrueNum = 0;
	private LinearLayout mUserLevelLayout;

	private SpeakUserAdapter speakAdapter = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setReLoading(false);
		this.setClassName(this);
		setTitleBarContentView(R.layout.friend_homepage_layout);
		this.setActionBarTitle(R.string.ob_string_friend_home_page);
		this.setActionBarBg(OBUtil.getDrawable(this,
				R.drawable.img_actionbar_background));
		getIntentData();
		initView();
		listItems = new ArrayList<SpeakListByUserID>();
		curlistItems = new ArrayList<SpeakListByUserID>();
	}
	
	private void getIntentData() {
		mFriendID = this.getIntent().getStringExtra("FriendID");
	}
	
	@Override
	public void initLoadData() {
		super.initLoadData();
		// With no "FriendID" extra nothing is requested and isInitLoad stays true.
		if (mFriendID != null) {
			isInitLoad = false;
			isLoadHeader = false;
			isLoadListView = false;
			this.showLoadingProgress(this, R.string.ob_loading_tips);
			mService.getFriendDetailByUserId(OBLFriendHomePageActivity.class, mFriendID); 
			// Blocks scroll-triggered paging until the first page has been handled.
			if (isLoading) {
				isLoading = false;
			}
			// Reset paging so the first reply is bound as page 1, which builds a new adapter in
			// bindCourseData.
			totalSize = 0;
			currentPage = 1;
			mService.getSpeakListByUserID(OBLFriendHomePageActivity.class, mFriendID, "", "", currentPage, pageSize );
			addVisitRecord();
		}
	}
	
	private void addVisitRecord() {
		mService.addFriendVisitRecord(OBLFriendHomePageActivity.class, mFriendID, this.getBaseUserID());
	}
	
	@Override
	public void receiveResponse(Intent intent, TaskType task, String action,
			BusinessResponse response) {
		super.receiveResponse(intent, task, action, response);
		// After the first load has finished, only list replies are handled here, and each one
		// closes the dialog shown when that page was requested.
		if (isInitLoad) {
			if (task == TaskType.Get_Speak_List_By_User) {
				this.cancelLoadingProgress();
				totalSize = ((ThemeSpeakListByUserIDResponse) response).getTotalRecords();
				if (curlistItems == null) {
					curlistItems = new ArrayList<SpeakListByUserID>();
				}
				// The reply's page replaces curlistItems; bindCourseInfo then merges its kept
				// items into listItems.
				curlistItems = ((ThemeSpeakListByUserIDResponse) response).getCurSpeakListByUserID();
				bindCourseData();
			}
		} else {
			if (task == TaskType.Get_Speak_List_By_User) {
				totalSize = ((ThemeSpeakListByUserIDResponse) response).getTotalRecords();
				if (curlistItems == null) {
					curlistItems = new ArrayList<SpeakListByUserID>();
				}
				curlistItems = ((ThemeSpeakListByUserIDResponse) response).getCurSpeakListByUserID();
				bindCourseData();
			}

			if (task == TaskType.Get_Friend_Deital_By_UserID) {

				GetFriendDetailResponse fResponse = (GetFriendDetailResponse) response;
				mFriendDetailInfo = fResponse.getFriendDetailInfo();
				isLoadHeader = true;

				// A null detail leaves the header unfilled but still counts as the header being
				// loaded.
				if (mFriendDetailInfo != null) {
					initData();
				}

			}
			// Only when both first replies have come is the dialog closed and later list replies
			// routed to the first branch.
			if (isLoadHeader && isLoadListView) {
				this.cancelLoadingProgress();
				isInitLoad = true;
			}
			
		}
		// Runs in both states; clears stored chat messages under the session id in the same "<own
		// id>.<friend id>" form that sendMessageChat builds, then switches menu and buttons to the
		// non-friend state.
		if (task == TaskType.Delete_Friend_Request) {// 删除好友操作
			this.cancelLoadingProgress();
			OBDataUtils.getInstance(this).deleteMessageBySessionid(new String[]{this.getBaseUserID() +"."+ mFriendDetailInfo.getmUserID()});
            mActionBar.updateMenuItem(NO_FRIEND_MENU_ID, getResources().getStringArray(R.array.menu_Nofriend_array));
            mSendMessageBtn.setVisibility(View.GONE);
            mAddFriendBtn.setVisibility(View.VISIBLE);
		}			
	}

	private void bindCourseData() {
			bindCourseInfo();
			// Page 1 gets a new adapter plus item and scroll listeners; later pages only refresh
			// that adapter, so page 1 must have been bound first.
			if (currentPage > 1) {
		        speakAdapter.setList(listItems);
		        speakAdapter.notifyDataSetChanged();
		    }else {
		    	speakAdapter = new SpeakUserAdapter(this,R.layout.group_theme_item_by_userid,R.id.item_user_acount_name,listItems);
			    mRelativeSpeak.setAdapter(speakAdapter);
			    mRelativeSpeak.setOnItemClickListener(this);
			    mRelativeSpeak.setOnScrollListener(this);
			}
		
	}

	private void bindCourseInfo() {
		// Counting before filtering keeps paging offsets tied to server pages rather than to
		// visible rows.
		totalTrueNum += curlistItems.size();
		for (SpeakListByUserID item : curlistItems) {
			// State 2 posts are always shown; states 3, 4, 6 and 7 only when the speaker is the
			// signed-in user; any other state is dropped.
			if (item.jSpeakState == 2) {
				listItems.add(item);
			} else if (item.jSpeakState == 3 || item.jSpeakState == 4
					|| item.jSpeakState == 6 || item.jSpeakState == 7) {
				String userid = item.jSpeakerID;
				OBMainApp app = ((OBMainApp) getApplicationContext());
				if (userid.equals(OBMainApp.currentUser.userBaseID)) {
					listItems.add(item);
				}
			}
		}
		
		isLoadListView = true;
		// Re-enables paging now that this page is in listItems.
		isLoading = true;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 SpeakListByUserID item = (SpeakListByUserID) (parent.getAdapter()).getItem(position); 
	     Intent themeIntent = new Intent();
	     themeIntent.setClass(OBLFriendHomePageActivity.this,OBLGroupSpeakDetailActivity.class); 
	     themeIntent.putExtra("speakid", Integer.valueOf(item.jSpeakID));
	     themeIntent.putExtra("themeid", item.jThemeId);
	     startActivity(themeIntent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滚动停止
			// Loads only when scrolling stops with the last row visible and no request pending.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {// 触发加载
				if (isLoading) {
					// Rewinds currentPage to the first page whose offset is below the raw count;
					// e.g. pageSize 15, totalTrueNum 15, currentPage 3: offset 30, then 15, then
					// 0, stopping at page 1. With totalTrueNum 0 it stops at page 0.
					if ((currentPage - 1) * pageSize >= totalTrueNum) {
						do {
							currentPage--;
						} while ((currentPage - 1) * pageSize >= totalTrueNum);
					}
					// Continuing the examples, page 1 becomes page 2 at offset 15, and page 0
					// becomes page 1 at offset 0.
					currentPage++;
					isLoading = false;
					// If the offset reaches totalSize no request is sent and isLoading stays
					// false, so later scrolls do nothing until another list reply sets it back.
					if ((currentPage - 1) * pageSize < totalSize) {
						showLoadingProgress(this, R.string.ob_loading_tips);
						mService.getSpeakListByUserID(OBLFriendHomePageActivity.class, mFriendID, "", "", currentPage, pageSize);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	
	public void setFrinedMainBg() {
		OBSharedPreferences sp = OBSharedPreferences.getInstance(this);
		// The index saved under "frinedbg" is mapped to a background drawable by
		// OBUtil.getFriendBg.
		int position = sp.getIntValue("frinedbg");
		Drawable drawable = OBUtil.getFriendBg(this, position);
		mPersonBgView.setBackgroundDrawable(drawable);
	}


	/**
	 * Fills the header from mFriendDetailInfo and must only run when it is non-null, as
	 * receiveResponse checks; each count is shown via setTextStyle as a large label plus a small
	 * number.
	 */
	public void initData() {
		mNameText.setText(mFriendDetailInfo.getmUserName());
		mNameTextLayer.setText(mFriendDetailInfo.getmUserName());
		mPersonDetailText.setText(OBUtil.getString(
				this,
				R.string.ob_Group_Homepage_introduce_title,
				mFriendDetailInfo.getmFriendIntroduce()));
		String mThemeCountStr = OBUtil.getString(
				this,
				R.string.ob_string_friend_attention_theme_button);
		String friendCountStr = OBUtil.getString(this,
				R.string.ob_group_theme_tearch_page_friends);
		setTextStyle(
				mThemeAttentionText,
				mThemeCountStr,
				OBUtil.getString(this, R.string.ob_string_Group_count,
						mFriendDetailInfo.getmThemeAttentionCount()));
		setTextStyle(
				mFriendCountText,
				friendCountStr,
				OBUtil.getString(this, R.string.ob_string_Group_count,
						mFriendDetailInfo.getmFriendCount()));
		this.setUserLevelView(mUserLevelLayout, mFriendDetailInfo.getmFriendScore());
		// Friendship picks which button shows and which menu set is added, under FRIEND_MENU_ID or
		// NO_FRIEND_MENU_ID.
		if (mFriendDetailInfo.isFriend()) {
			mAddFriendBtn.setVisibility(View.GONE);
			mSendMessageBtn.setVisibility(View.VISIBLE);
			addActionMenuSubItem(
					FRIEND_MENU_ID,
					OBUtil.getDrawable(this, R.drawable.img_actionbar_menu_more_icon),
					getResources().getStringArray(R.array.menu_friend_array));
		} else {
			mAddFriendBtn.setVisibility(View.VISIBLE);
			mSendMessageBtn.setVisibility(View.GONE);
			addActionMenuSubItem(
					NO_FRIEND_MENU_ID,
					OBUtil.getDrawable(this, R.drawable.img_actionbar_menu_more_icon),
					getResources().getStringArray(R.array.menu_Nofriend_array));
		}
		ImageUtil.getInstance(this).setUserIconImage(
				mPersonIcon,
				mFriendDetailInfo.getmUserIcon(),
				String.valueOf(mFriendDetailInfo.getmUserID()));
		
	}

	@Override
	public void onSelectMenuItemClick(View view) {
		super.onSelectMenuItemClick(view);
		// Taps on a base id open or close the menu; taps on a derived id run the matching action.
		if (view.getId() == NO_FRIEND_MENU_ID || view.getId() == FRIEND_MENU_ID) {
			mActionBar.handMenuLayoutClick();
		} else if (view.getId() == FRIEND_MENU_ID + 1) {
			sendMessageChat();
		} else if (view.getId() == FRIEND_MENU_ID + 2) {
			deleteFriend();
		} else if (view.getId() == NO_FRIEND_MENU_ID + 1) {
			addFriend();
		}
	}

	public void sendMessageChat() {
		Intent i = new Intent();
		i.setClass(OBLFriendHomePageActivity.this,
				OBLFriendPrivateLetterChatActivity.class);
		i.putExtra("friendName",
				mFriendDetailInfo.getmUserName());
		// This session id format must match the one used to delete messages when the friend is
		// removed.
		i.putExtra("sessionId", this.getBaseUserID() +"."+ mFriendDetailInfo.getmUserID());
		i.putExtra("friendicon",
				mFriendDetailInfo.getmUserIcon());
		startActivity(i);
	}

	public void deleteFriend() {
		UIUtils.getInstance().showConfirmDialog(
				this,
				OBUtil.getString(this, R.string.ob_string_friend_deleteFriend_tip,
				mFriendDetailInfo.getmUserName()),
				mClickListener);
	}
	
	/**
	 * Only the positive button sends the delete request and dismisses the dialog; the reply is
	 * handled in receiveResponse under Delete_Friend_Request.
	 */
	private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
            	showLoadingProgress(OBLFriendHomePageActivity.this, R.string.ob_loading_tips);
            	mService.deleteFriendRequestInfo(OBLFriendHomePageActivity.this.getClass(), mFriendID);
                dialog.dismiss();
            }
        }
    };

	public void addFriend() {
		Intent intent = new Intent(this, OBLFriendAddRequestActivity.class);
		intent.putExtra("FriendID", String.valueOf(mFriendDetailInfo.getmUserID()));
		this.startActivity(intent);

	}

	public void friendAttentionTheme() {
		Intent intent = new Intent(this,
				OBLFriendHisAttentionThemeActivity.class);
		intent.putExtra("UserID", String.valueOf(mFriendDetailInfo.getmUserID()));
		this.startActivity(intent);

	}

	/**
	 * 好友列表
	 */
	public void friendCount() {
		Intent intent = new Intent(this, OBLFriendHisFriendListActivity.class);
		intent.putExtra("UserID", String.valueOf(mFriendDetailInfo.getmUserID()));
		this.startActivity(intent);
	}

	/**
	 * The label part is sized 22 and the appended part 12, both in dip; e.g. "Friends" plus "(12)"
	 * gives 22 over characters 0 to 7 and 12 over characters 7 to 11.
	 */
	public void setTextStyle(TextView textView, String largeText,
			String samllText) {
		StringBuffer buffer = new StringBuffer(largeText);
		buffer.append(samllText);

		Spannable friendSpannable = new SpannableString(buffer.toString());
		friendSpannable.setSpan(new AbsoluteSizeSpan(22/* 字体大小 */, true), 0,
				largeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		friendSpannable.setSpan(new AbsoluteSizeSpan(12/* 字体大小 */, true),
				largeText.length(), buffer.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(friendSpannable);

	}

	private void initView() {
		mPersonBgView = findViewById(R.id.friendHomePageTop);
		
		mSendMessageBtn = (ImageButton) findViewById(R.id.sendMessageBtn);
		mAddFriendBtn = (ImageButton) findViewById(R.id.addFriendBtn);
		mNameTextLayer = (TextView) findViewById(R.id.friendNameLayer);
        mNameText = (TextView) findViewById(R.id.friendName);
        mPersonDetailText = (TextView) findViewById(R.id.friendDetail);
        mPersonIcon = (ImageView) findViewById(R.id.friendIcon);
        mThemeAttentionText = (TextView) findViewById(R.id.friendAttentionText);
        mFriendCountText = (TextView) findViewById(R.id.friendCountText);
        mUserLevelLayout = (LinearLayout) findViewById(R.id.userLevelLayout);
        mRelativeSpeak = (ListView) findViewById(R.id.PersonSpeaklist);
        
        mFriendCountLayout = findViewById(R.id.friendCountTextLayout);
        mAttentionLayout = findViewById(R.id.friendAttentionTextLayout);
        
        // Draws this name copy as a 5 px outline; initData puts the same name in both name views.
        Paint paint = mNameTextLayer.getPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		
		mAttentionLayout.setOnClickListener(this);
	    mFriendCountLayout.setOnClickListener(this);
		mAddFriendBtn.setOnClickListener(this);
		mSendMessageBtn.setOnClickListener(this);
		setFrinedMainBg();

	}
	
    /**
     * 设置 用户等级显示
     * @param layout
     */
	private void setUserLevelView(View layout, int friendScore) {
		ImageView oneImageView = (ImageView) layout.findViewById(R.id.userLevelOne);
		ImageView twoImageView = (ImageView) layout.findViewById(R.id.userLevelTwo);
		ImageView threeImageView = (ImageView) layout.findViewById(R.id.userLevelThree);
		
		// Levels 1 to 8 map to up to three badge images, filling earlier images with the third
		// badge before using the next one; any other level changes no image.
		int userLayer = OBUtil.getUserLevel(friendScore);
		
        // For example, level 5 sets the first image to the third badge and shows the second image
        // with the second badge.
        switch (userLayer) {
		case 1:
			oneImageView.setBackgroundResource(R.drawable.img_user_level);
			break;
		case 2:
			oneImageView.setBackgroundResource(R.drawable.img_user_level_two);
			break;
		case 3:
			oneImageView.setBackgroundResource(R.drawable.img_user_level_three);
			break;
		case 4:
			oneImageView.setBackgroundResource(R.drawable.img_user_level_three);
			twoImageView.setBackgroundResource(R.drawable.img_user_level);
			twoImageView.setVisibility(View.VISIBLE);
			break;
		case 5:
			oneImageView.setBackgroundResource(R.drawable.img_user_level_three);
			twoImageView.setBackgroundResource(R.drawable.img_user_level_two);
			twoImageView.setVisibility(View.VISIBLE);
			break;
		case 6:
			oneImageView.setBackgroundResource(R.drawable.img_user_level_three);
			twoImageView.setBackgroundResource(R.drawable.img_user_level_three);
			twoImageView.setVisibility(View.VISIBLE);
			
			break;
		case 7:
			oneImageView.setBackgroundResource(R.drawable.img_user_level_three);
			twoImageView.setBackgroundResource(R.drawable.img_user_level_three);				
			threeImageView.setBackgroundResource(R.drawable.img_user_level);
			twoImageView.setVisibility(View.VISIBLE);
			threeImageView.setVisibility(View.VISIBLE);
			break;
		case 8:
			oneImageView.setBackgroundResource(R.drawable.img_user_level_three);
			twoImageView.setBackgroundResource(R.drawable.img_user_level_three);				
			threeImageView.setBackgroundResource(R.drawable.img_user_level_two);
			twoImageView.setVisibility(View.VISIBLE);
			threeImageView.setVisibility(View.VISIBLE);
			break;
		}
        
        // Makes the whole level layout clickable; onClick receives its id but its branch performs
        // no action.
        layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Routes header and button taps by view id to the same actions the menu uses.
		if (v.getId() == R.id.friendAttentionTextLayout) {
			friendAttentionTheme();

		} else if (v.getId() == R.id.friendCountTextLayout) {
			friendCount();

		} else if (v.getId() == R.id.addFriendBtn) {
			addFriend();

		} else if (v.getId() == R.id.sendMessageBtn) {
			sendMessageChat();

		} else if (v.getId() == R.id.userLevelLayout) {

		}

	}
}
