/*
 * Shows one incoming friend request, with the requester's name, icon and message taken from the
 * intent extras, and lets the user accept or refuse it. Either button shows a progress dialog and
 * sends setFriendRelation with the choice as "true" or "false". The screen closes on the next
 * response it receives.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.OBSharedPreferences;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

public class OBLFriendRequestActivity extends OBLServiceMainActivity implements View.OnClickListener{

	private ImageView mUserIcon;
	private TextView mUserNameTextView;
	private TextView mUserNameTextViewLayer;
	private TextView mRequestContentView;
	private Button mPassBtn;
	private Button mRefuseBtn;
	private View mBgView;
	private String mRequestContent;
	private String mRequestFriendID;
	private String mRequestName;
	private String mUserIconUrl;
	private OBDataUtils obd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.friend_request_layout);
		setActionBarTitle(R.string.ob_string_friend_request_title);
		setActionBarBg(getResources().getDrawable(R.drawable.ob_actionBar_white_bg));
		getIntentData();
		findView();
	}


	private void getIntentData(){
		// These extras are the ones OBLFriendPrivateLetterMsgActivity sets when it opens a code
		// "80" message.
		mRequestFriendID=getIntent().getStringExtra("baseUserID");
		mRequestContent=getIntent().getStringExtra("content");
		mRequestName=getIntent().getStringExtra("friendName");
		mUserIconUrl=getIntent().getStringExtra("friendicon");
	}
	
	private void findView(){
		obd=OBDataUtils.getInstance(this);
		mBgView=findViewById(R.id.requestBgView);
		mUserNameTextView=(TextView)findViewById(R.id.userNameRequestTextBottom);
		mUserNameTextViewLayer=(TextView)findViewById(R.id.userNameRequestTextTop);
		mRequestContentView=(TextView)findViewById(R.id.requestContent);
		mPassBtn=(Button)findViewById(R.id.passRequsetBtn);
		mRefuseBtn=(Button)findViewById(R.id.RefuseRequestBtn);
		mUserIcon=(ImageView)findViewById(R.id.userIcon);
		mPassBtn.setOnClickListener(this);
		mRefuseBtn.setOnClickListener(this);
		mRequestContentView.setText(mRequestContent);
		mUserNameTextView.setText(mRequestName);
		mUserNameTextViewLayer.setText(mRequestName);
		// The background is picked by an index stored in shared preferences under "frinedbg".
		int index= OBSharedPreferences.getInstance(this).getIntValue("frinedbg");
		Drawable db = OBUtil.getFriendBg(this,index);
		mBgView.setBackgroundDrawable(db);
		
		// The requester's id is passed along with the icon url when the image is set.
		ImageUtil.getInstance(this).setUserIconImage(mUserIcon, mUserIconUrl, mRequestFriendID);
		
		// the bottom name text is drawn as an outline under the top one
		Paint pt=mUserNameTextView.getPaint();
		pt.setStyle(Paint.Style.STROKE);
		pt.setStrokeWidth(6f);

	}
	

	
	private void handAddFriendRequest(boolean isPass){
		showLoadingProgress(this, R.string.ob_loading_tips);
		// The current user's id, the requester's id and the choice go to the service together; its
		// answer arrives in receiveResponse.
		mService.setFriendRelation(getClass(),getBaseUserID(),mRequestFriendID, String.valueOf(isPass));
	}

	
	
	@Override
	public void receiveResponse(Intent intent, TaskType taskType,String responseType, BusinessResponse response) {
		super.receiveResponse(intent, taskType, responseType, response);
		// Any response, whatever its task type or outcome, dismisses the progress and finishes the
		// activity, so the user cannot retry from this screen.
		cancelLoadingProgress();
		finish();
	}
	
	private Boolean isPass = false;
	
	@Override
	public void onClick(View v) {
		// Clicks on any other view routed here do nothing.
		if(v.getId()==R.id.passRequsetBtn){
			isPass = true;
			handAddFriendRequest(true);
		}else if(v.getId()==R.id.RefuseRequestBtn){
			isPass = false;
			handAddFriendRequest(false);
		}
		
	}


}
