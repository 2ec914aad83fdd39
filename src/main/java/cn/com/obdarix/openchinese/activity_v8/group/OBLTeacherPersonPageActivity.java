/*
 * Shows one author's profile page, reading the author id from the launching intent's "authorid"
 * extra. initLoadData sends three service requests: the author's details, the author's theme list,
 * and a visit record. Their replies come back through receiveResponse, which picks a handler by
 * TaskType. The detail handler fills the header, the level icons and either the friend or the
 * non-friend menu and buttons; the list handler feeds the theme adapter. The chat, add-friend and
 * delete-friend actions, and the delete reply, all read mAuthorDetailInfo, which is only assigned
 * once the author-detail reply has arrived.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.activity_v8.friends.OBLFriendAddRequestActivity;
import cn.com.obdarix.openchinese.activity_v8.friends.OBLFriendPrivateLetterChatActivity;
import cn.com.obdarix.openchinese.bean.theme.ThemeAuthorDetail;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeAuthorDetailResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeListResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeTrueOrFalseResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.OBSharedPreferences;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.adapter.OBGroupThemeListAdapter;

import java.util.ArrayList;

public class OBLTeacherPersonPageActivity extends OBLServiceMainActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * Base id of the action-bar menu shown when the author is already a friend;
     * onSelectMenuItemClick treats base+1 as "send message" and base+2 as "delete friend".
     */
    private final static int FRIEND_MENU_ID = 65537;
    /**
     * Base id of the menu shown for a non-friend; base+1 opens the add-friend screen.
     */
    private final static int NO_FRIEND_MENU_ID = 69634;

    
    private ListView mThemeListView;
    private View mPersonBgView;
    private ImageButton mSendMessageBtn,mAddFriendBtn;
    private TextView mNameTextLayer,mNameText,mPersonDetailText;
    private ImageView mPersonIcon;
    private View mUserLevelLayout;
    private OBGroupThemeListAdapter mAdapter;
    //获取传过来的作者id
    private String mPublisherID;
    private ArrayList<ThemeList> mThemeLists;
    /**
     * Null until the Get_Theme_Author_Detail reply is handled in responsePublishThemeInfo.
     */
    private ThemeAuthorDetail mAuthorDetailInfo;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        setTitleBarContentView(R.layout.group_person_page);
        setActionBarTitle(R.string.ob_Group_Tearcher_page);
        // Precondition: the launching intent must carry extras with a String stored under
        // "authorid"; every later request in this page uses this id.
        mPublisherID = (String) getIntent().getExtras().getSerializable("authorid");
        setReLoading(false);
        findView();
    }

    @Override
    public void initLoadData() {
        super.initLoadData();
        // The three requests are sent one after another without waiting, and each reply is handled
        // on its own in receiveResponse.
        requestPublisherPersionInfo();
        requestPublisherTheme();
        addVisitRecord();
    }
    
    private void findView(){
        mThemeListView = (ListView)findViewById(R.id.PersonThemelist);
        mPersonBgView  = (View)findViewById(R.id.teacherHomePageTop);
        mSendMessageBtn= (ImageButton)findViewById(R.id.sendMessageBtn);
        mAddFriendBtn = (ImageButton)findViewById(R.id.addFriendBtn);
        mNameTextLayer = (TextView)findViewById(R.id.teacherNameLayer);
        mNameText = (TextView)findViewById(R.id.teacherName);
        mPersonDetailText = (TextView) findViewById(R.id.teacherDetail);
        mPersonIcon = (ImageView) findViewById(R.id.teacherIcon);
        mUserLevelLayout = (View) findViewById(R.id.userLevelLayout);
        mThemeListView.setOnItemClickListener(this);
        mAddFriendBtn.setOnClickListener(this);
        mSendMessageBtn.setOnClickListener(this);
        // Must run after the lookups above, because initView uses mNameTextLayer and
        // mPersonBgView.
        initView();
    }
    
    private void initView(){
        // The same author name is later written into both mNameTextLayer and mNameText, so
        // stroking this paint draws the layer copy as an outline of width 5.
        Paint paint = mNameTextLayer.getPaint();
        paint.setStyle(Paint.Style.STROKE);    
        paint.setStrokeWidth(5);    
        setFrinedMainBg();
        mAdapter = new OBGroupThemeListAdapter(this);
    }
    
    /**
     * Joins the two strings and sizes the first part at 22dip and the rest at 12dip; e.g. "12" +
     * "fans" gives chars 0–2 at 22dip and 2–6 at 12dip.
     */
    public void setTextStyle(TextView textview,String largeText,String samllText){
        StringBuffer stringBuffer = new StringBuffer(largeText);
        stringBuffer.append(samllText);
        Spannable friendSpannable = new SpannableString(stringBuffer.toString());
        friendSpannable.setSpan(new AbsoluteSizeSpan(22, true), 0, largeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        friendSpannable.setSpan(new AbsoluteSizeSpan(12, true), largeText.length(), stringBuffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview.setText(friendSpannable);
    }
    
    @Override
    public void receiveResponse(Intent intent, TaskType taskType,
            String action, BusinessResponse response) {
        super.receiveResponse(intent, taskType, action, response);
        // The add and the cancel replies are handled the same way: only a true status sets the
        // adapter's isThemeAttention flag and redraws the list; a false status changes nothing.
        if(taskType==TaskType.Add_Attention_Of_Theme||taskType==TaskType.Cancel_Attention_Of_Theme){
            ThemeTrueOrFalseResponse ThemeStatus = (ThemeTrueOrFalseResponse)response;
            if(ThemeStatus.getThemeStatusl()){
                mAdapter.isThemeAttention=true;
                mAdapter.notifyDataSetChanged(); 
            }
        }else if(taskType==TaskType.Get_Theme_Author_Detail){
            this.responsePublishThemeInfo(response);
        }else if(taskType==TaskType.Get_Theme_list_By_Author){
            this.responsePublishThemeList(response);
        }else if(taskType==TaskType.Delete_Friend_Request){
            // Hides the progress dialog shown by mClickListener when the deletion was confirmed.
            cancelLoadingProgress();
            //删除数据库中对应联系人聊天信息
            OBDataUtils.getInstance(this).deleteMessageBySessionid(new String[]{getBaseUserID()+"."+mAuthorDetailInfo.jThemeAuthorID});
            // Switches the menu to the non-friend entries and swaps the chat button for the add
            // button, mirroring the else branch of responsePublishThemeInfo.
            mActionBar.updateMenuItem(NO_FRIEND_MENU_ID, getResources().getStringArray(R.array.menu_Nofriend_array));
            mSendMessageBtn.setVisibility(View.GONE);
            mAddFriendBtn.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Maps the level from OBUtil.getUserLevel(userScore) to up to three icons; e.g. level 5 gives
     * a level_three icon first and a level_two icon second, with the second made visible. Levels
     * 1–3 use one icon, 4–6 two, and 7–8 three. Any value outside 1–8 leaves the icons as they
     * are, and nothing here hides the second or third icon again.
     */
    private void setUserLevelView(View levelLayout,int userScore) {       
        ImageView levelImageOne = (ImageView)levelLayout.findViewById(R.id.userLevelOne);
        ImageView levelImageTwo = (ImageView)levelLayout.findViewById(R.id.userLevelTwo);
        ImageView levelImageThree = (ImageView)levelLayout.findViewById(R.id.userLevelThree);
        int level = OBUtil.getUserLevel(userScore);
        switch(level){
        case 1:
            levelImageOne.setBackgroundResource(R.drawable.img_user_level);
            break;
        case 2:
            levelImageOne.setBackgroundResource(R.drawable.img_user_level_two);
            break;
        case 3:
            levelImageOne.setBackgroundResource(R.drawable.img_user_level_three);
            break;
        case 4:
            levelImageOne.setBackgroundResource(R.drawable.img_user_level_three);
            levelImageTwo.setBackgroundResource(R.drawable.img_user_level);
            levelImageTwo.setVisibility(View.VISIBLE);
            break;
        case 5:
            levelImageOne.setBackgroundResource(R.drawable.img_user_level_three);
            levelImageTwo.setBackgroundResource(R.drawable.img_user_level_two);
            levelImageTwo.setVisibility(View.VISIBLE);
            break;
        case 6:
            levelImageOne.setBackgroundResource(R.drawable.img_user_level_three);
            levelImageTwo.setBackgroundResource(R.drawable.img_user_level_three);
            levelImageTwo.setVisibility(View.VISIBLE);
            break;
        case 7:
            levelImageOne.setBackgroundResource(R.drawable.img_user_level_three);
            levelImageTwo.setBackgroundResource(R.drawable.img_user_level_three);
            levelImageThree.setBackgroundResource(R.drawable.img_user_level);
            levelImageTwo.setVisibility(View.VISIBLE);
            levelImageThree.setVisibility(View.VISIBLE);
            break;
        case 8:
            levelImageOne.setBackgroundResource(R.drawable.img_user_level_three);
            levelImageTwo.setBackgroundResource(R.drawable.img_user_level_three);
            levelImageThree.setBackgroundResource(R.drawable.img_user_level_two);
            levelImageTwo.setVisibility(View.VISIBLE);
            levelImageThree.setVisibility(View.VISIBLE);
            break;
        }
        levelLayout.setOnClickListener(this);
    }
    
    //加载选择作者数据
    private void responsePublishThemeInfo(BusinessResponse response){
        ThemeAuthorDetailResponse AuthorDetailInfo = (ThemeAuthorDetailResponse)response;
        // Stored for later use by the friend actions.
        mAuthorDetailInfo = AuthorDetailInfo.getCurThemeAuthorDetail();
        ImageUtil.getInstance(this).displayImage(mPersonIcon,mAuthorDetailInfo.jThemeAuthorIcon);
        mNameTextLayer.setText(mAuthorDetailInfo.jThemeAuthorName);
        mNameText.setText(mAuthorDetailInfo.jThemeAuthorName);
        // The introduction text is inserted into a formatted string resource instead of being
        // shown as is.
        mPersonDetailText.setText(OBUtil.getString(this,R.string.ob_Group_Homepage_introduce_title, mAuthorDetailInfo.jThemeAuthorIntroduce));
        setUserLevelView(mUserLevelLayout,mAuthorDetailInfo.mUserScore);
        // The friend flag decides which menu id base is registered and which of the two buttons is
        // visible, so onSelectMenuItemClick's offsets must match the chosen string array.
        if(mAuthorDetailInfo.jIsFriend){
            addActionMenuSubItem(FRIEND_MENU_ID, OBUtil.getDrawable(this, R.drawable.img_actionbar_menu_more_icon),
                        getResources().getStringArray(R.array.menu_friend_array));
            mAddFriendBtn.setVisibility(View.GONE);
            mSendMessageBtn.setVisibility(View.VISIBLE);
        }else{
            addActionMenuSubItem(NO_FRIEND_MENU_ID, OBUtil.getDrawable(this, R.drawable.img_actionbar_menu_more_icon),
                        getResources().getStringArray(R.array.menu_Nofriend_array));
            mAddFriendBtn.setVisibility(View.VISIBLE);
            mSendMessageBtn.setVisibility(View.GONE);
         }
    }
    
    private void responsePublishThemeList(BusinessResponse response){
        ThemeListResponse listResponse = (ThemeListResponse)response;
        // Replaces the whole adapter list with the reply's list; nothing is appended here.
        mThemeLists = listResponse.getCurThemeList();
        mAdapter.setThemeListItem(mThemeLists);
        mThemeListView.setAdapter(mAdapter);
        // Passes this activity to the adapter.
        mAdapter.setTerhchePageListHandle( this);
        mThemeListView.setAdapter(mAdapter);
    }
    public void addThemeAttention(String themeID) {
        mService.addAttentionOfTheme(OBLTeacherPersonPageActivity.class, themeID);
    }
    
    public void cancelThemeAttention(String themeID) {
        mService.cancelAttentionOfTheme(OBLTeacherPersonPageActivity.class, themeID);
    }
    
    public void requestPublisherPersionInfo(){
        mService.getThemeAuthorDetailByThemeAuthorID(OBLTeacherPersonPageActivity.class, mPublisherID);
    }
    
    public void requestPublisherTheme(){
        // This is the only theme-list request in this class; no later page is fetched.
        mService.getThemeListByAuthorID(OBLTeacherPersonPageActivity.class, mPublisherID, "1", "100");
    }
    
    public void addVisitRecord(){
        // The current user's id is sent as a String alongside the author id.
        mService.addFriendVisitRecord(OBLTeacherPersonPageActivity.class, mPublisherID, String.valueOf(getBaseUserID()));
    }
    
    public void setFrinedMainBg() {
        // Reads the saved background choice stored as an int under "frinedbg" and turns it into a
        // drawable with OBUtil.getFriendBg.
        int frinedbgImage = OBSharedPreferences.getInstance(this).getIntValue("frinedbg");
        Drawable bgDrawable = OBUtil.getFriendBg(this,frinedbgImage);
        mPersonBgView.setBackgroundDrawable(bgDrawable);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The item is taken from the parent's adapter, not from mThemeLists, so it matches
        // whatever adapter the list view currently has.
        ThemeList themeListItem = (ThemeList)parent.getAdapter().getItem(position);
        startThemeDetailActivity(themeListItem);
    }
    
    private void startThemeDetailActivity(ThemeList themeItem){
        Intent i = new Intent(this, OBLGroupThemeDetailActivity.class);
        Bundle b = new Bundle();
        // FLAG_ACTIVITY_CLEAR_TOP lets an existing detail activity already in the back stack be
        // reused instead of stacking a new one on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        b.putSerializable("themeitem", themeItem);
        b.putInt("type",1);
        i.putExtras(b);
        // The detail screen receives the item under "themeitem" and type 1, and is started with
        // request code 1.
        startActivityForResult(i,1);
    }

    @Override
    public void onClick(View v) {
        // The buttons and the level layout all share this listener; the level-layout branch does
        // nothing.
        if(v.getId()==R.id.addFriendBtn){
            addFriend();
        }else if(v.getId()==R.id.sendMessageBtn){
            sendMessageChat();
        }else if(v.getId()==R.id.userLevelLayout){
            
        }
    }
    
    @Override
    public void onSelectMenuItemClick(View v) {
        super.onSelectMenuItemClick(v);
        // A click on a base id opens the menu itself; sub-items use the base plus an offset, e.g.
        // FRIEND_MENU_ID+1 opens the chat and FRIEND_MENU_ID+2 asks to delete the friend.
        if(v.getId()==FRIEND_MENU_ID || v.getId()==NO_FRIEND_MENU_ID){
            mActionBar.handMenuLayoutClick();
        }else if(v.getId()==FRIEND_MENU_ID+1){
            sendMessageChat();
        }else if(v.getId()==FRIEND_MENU_ID+2){
            deleteFriend();
        }else if(v.getId()==NO_FRIEND_MENU_ID+1){
            addFriend();
        }
    }
    
    public void sendMessageChat(){
        Intent i = new Intent();
        i.setClass(this, OBLFriendPrivateLetterChatActivity.class);
        i.putExtra("friendName", mAuthorDetailInfo.jThemeAuthorName);

        // The session id "userID.authorID" is the same key that the Delete_Friend_Request branch
        // uses to delete the stored messages.
        i.putExtra("sessionId",getBaseUserID()+"."+mAuthorDetailInfo.jThemeAuthorID);
        i.putExtra("friendicon",mAuthorDetailInfo.jThemeAuthorIcon);
        startActivity(i);
    }
    
    private  DialogInterface.OnClickListener mClickListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm button starts the
            // deletion. Its progress dialog stays open until the Delete_Friend_Request reply
            // arrives.
            if(which==-1){
                showLoadingProgress(OBLTeacherPersonPageActivity.this, R.string.ob_loading_tips);
                mService.deleteFriendRequestInfo(OBLTeacherPersonPageActivity.this.getClass(), mAuthorDetailInfo.jThemeAuthorID);
                dialog.dismiss();
            }
        };
    };
    
    public void deleteFriend(){
        // Shows a confirmation naming the author, and mClickListener receives the button choice.
        UIUtils.getInstance().showConfirmDialog(this, OBUtil.getString(this,R.string.ob_string_friend_deleteFriend_tip,mAuthorDetailInfo.jThemeAuthorName), mClickListener);
    }
 
    public void addFriend(){
        Intent intent = new Intent(this, OBLFriendAddRequestActivity.class);
        // The author id is converted with String.valueOf and passed under the "FriendID" key.
        intent.putExtra("FriendID", String.valueOf(mAuthorDetailInfo.jThemeAuthorID));
        startActivity(intent);
    }
}
