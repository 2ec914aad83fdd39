/*
 * Shows the signed-in user's profile and lets them edit it. initLoadData asks the service for the
 * details, and receiveResponse puts them into mPersonalInfo and the views. Sex and location are
 * changed through single-choice dialogs that send updates to the service. The text fields are
 * edited in OBLFriendEditPersonActivity, whose result comes back through onActivityResult. Tapping
 * the avatar leads from camera or album, through the crop screen, to saving and uploading the
 * picture. mPersonalInfo stays null until the detail response arrives, so the sex dialog does
 * nothing before then.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.friend.FriendPersonalInfo;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendPersonalInfoResponse;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBCustomDiaolog;

import java.io.File;

/*
 * 好友个人详细资料
 */
public class OBLFriendPersionalInfoActivity extends OBLServiceMainActivity
		implements View.OnClickListener {

	/**
	 * Request codes that tell the four result sources apart in onActivityResult; each value only
	 * has to differ from the others.
	 */
	private static final int REQUEST_CODE_ALBUM = 10011;
	private static final int REQUEST_CODE_CAMERA = 10012;
	private static final int REQUEST_CAP_PICTURE = 10013;
	private static final int REQUEST_UPDATE_USERINFO = 10014;
	// 对话框
	private static final int CAPTURE_PICTURE_DIALOG = 1;
	/**
	 * Both dialog ids lead to the same picture-source dialog in onCreateDialog; the sex choice
	 * uses startSexSelectDialog instead.
	 */
	private static final int SEX_RADIO_DIALOG = 2;

	private ImageView mUserIcon;
	private TextView mNickNameTextView;
	private TextView mSexTextView;
	private TextView mAddressTextView;
	private TextView mEmailTextView;
	private TextView mPhoneNumberTextView;
	private TextView mPersonDtailTextView;

	private View mNickNameLayout;
	private View mSexLayout;
	private View mAddressLayout;
	private View mEmailLayout;
	private View mPhoneNumberLayout;
	private View mPersonDtailLayout;

	// 弹窗
	private Dialog showCapturePictureDialog;
	// 当前选择的性别
	private int mSelectSexIndex = -1;
	// 当前选择的地理位置
	private int mSelectLocationIndex = -1;
	/**
	 * Each label array runs parallel to its code array, so label i belongs to code i; the lookups
	 * depend on both arrays having the same order and length.
	 */
	private String[] mSexArray;
	private String[] mSexCodeArray;
	private String[] mLocationArray;
	private String[] mLocationCodeArray;
	/**
	 * Holds the loaded profile; onActivityResult and receiveResponse write edits back into it so
	 * later edit screens get current values.
	 */
	private FriendPersonalInfo mPersonalInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		// The layout must be set before findView, which looks up views inside it.
		setTitleBarContentView(R.layout.friend_personal_info);
		setActionBarTitle(R.string.ob_string_friend_detail_edit);
		setReLoading(false);
		findView();
	}

	private void findView() {
		// Loaded here, before any response, so getSexString and getLocationString have arrays to
		// search.
		mSexArray = getResources().getStringArray(R.array.ob_friend_sex_array);
		mSexCodeArray = getResources().getStringArray(
				R.array.ob_friend_sexCode_array);
		mLocationArray = getResources().getStringArray(
				R.array.ob_friend_loactions_array);
		mLocationCodeArray = getResources().getStringArray(
				R.array.ob_friend_loaction_code_array);
		mNickNameLayout = findViewById(R.id.editingPersonalInfo_nickName);
		mSexLayout = findViewById(R.id.editingPersonalInfo_gender);
		mAddressLayout = findViewById(R.id.editingPersonalInfo_location);
		mEmailLayout = findViewById(R.id.editingPersonalInfo_email);
		mPhoneNumberLayout = findViewById(R.id.editingPersonalInfo_phone);
		mPersonDtailLayout = findViewById(R.id.editingPersonalInfo_intro);

		mUserIcon = (ImageView) findViewById(R.id.editingPersonalInfo_userPicImg);
		mNickNameTextView = (TextView) findViewById(R.id.editingPersonalInfo_nickNameDesc);
		mSexTextView = (TextView) findViewById(R.id.editingPersonalInfo_genderDesc);
		mAddressTextView = (TextView) findViewById(R.id.editingPersonalInfo_locationDesc);
		mEmailTextView = (TextView) findViewById(R.id.editingPersonalInfo_emailDesc);
		mPhoneNumberTextView = (TextView) findViewById(R.id.editingPersonalInfo_phoneDesc);
		mPersonDtailTextView = (TextView) findViewById(R.id.editingPersonalInfo_introDesc);
		// Every row and the avatar share one listener; onClick tells them apart by view id.
		mNickNameLayout.setOnClickListener(this);
		mSexLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mEmailLayout.setOnClickListener(this);
		mPhoneNumberLayout.setOnClickListener(this);
		mPersonDtailLayout.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
	}

	// 加载个人信息
	private void requestPersonalInfo() {
		// If the service is null, nothing is requested and no progress indicator is shown.
		if (mService != null) {
			showLoadingProgress(this, R.string.ob_loading_tips);
			mService.getPersonalDetail(OBLFriendPersionalInfoActivity.class);
		}
	}

	@Override
	public void initLoadData() {
		super.initLoadData();
		requestPersonalInfo();
	}

	@Override
	public void receiveResponse(Intent intent, TaskType taskType, String action,
			BusinessResponse response) {
		super.receiveResponse(intent, taskType, action, response);
		// The progress indicator is hidden for every response type.
		cancelLoadingProgress();
		switch (taskType) {
		case Update_User_Sex:
			// The index was stored when the user picked an entry; e.g. picking position 1 shows
			// the label of mSexCodeArray[1] and stores that code in the profile.
			mSexTextView.setText(getSexString(mSexCodeArray[mSelectSexIndex]));
			mPersonalInfo.setmUserSex(mSexCodeArray[mSelectSexIndex]);
			UIUtils.getInstance().showToast(this,
					R.string.ob_string_friend_detail_modify_success);
			break;
		case Update_User_Address:
			// The label comes from mSelectLocationIndex, which the location dialog set before
			// sending the request.
			mAddressTextView.setText(mLocationArray[mSelectLocationIndex]);
			UIUtils.getInstance().showToast(this,
					R.string.ob_string_friend_detail_modify_success);
			break;
		case Get_Friend_Detail:
			// 获取个人信息
			GetFriendPersonalInfoResponse personInfoRes = (GetFriendPersonalInfoResponse) response;
			mPersonalInfo = personInfoRes.getFriendPersonalInfo();
			// When no profile comes back, the method returns early and the views keep their
			// current text.
			if (mPersonalInfo != null) {
				fillViewData(mPersonalInfo);
				break;
			}
			return;
		default:
			break;
		}
		cancelLoadingProgress();
	}

	/**
	 * Sex and address arrive as codes and are turned into labels; getLocationString also records
	 * the matching index, so the location dialog opens with the current entry checked.
	 */
	public void fillViewData(FriendPersonalInfo friendPersonalInfo) {
		mNickNameTextView.setText(friendPersonalInfo.getmUserName());
		mSexTextView.setText(getSexString((friendPersonalInfo.getmUserSex())));
		mAddressTextView.setText(getLocationString(friendPersonalInfo
				.getmUserAddress()));
		mEmailTextView.setText(friendPersonalInfo.getmUserEmail());
		mPhoneNumberTextView.setText(friendPersonalInfo.getmUserPhoneNumber());
		mPersonDtailTextView.setText(friendPersonalInfo.getmUserIntroduce());
		OBFileUtil.getInstance(this).displayImage(mUserIcon,
				friendPersonalInfo.getmUserIcon());
	}

	// 判断性别
	public String getSexString(String sex) {
		// A null or empty code, or one with no match, gives an empty label.
		if (sex == null || "".equals(sex))
			return "";
		// The loop runs over mSexArray but reads mSexCodeArray, so the code array must be at least
		// as long.
		for (int i = 0; i < mSexArray.length; i++) {
			if (mSexCodeArray[i].equals(sex)) {
				return mSexArray[i];
			}
		}
		return "";
	}

	// 判断地理位置
	public String getLocationString(String location) {
		if (location == null || "".equals(location))
			return "";
		// Besides returning the label, this remembers the match; e.g. an address equal to code
		// index 3 sets mSelectLocationIndex to 3. Without a match the index keeps its previous
		// value.
		for (int i = 0; i < mLocationCodeArray.length; i++) {
			if (mLocationCodeArray[i].equals(location)) {
				mSelectLocationIndex = i;
				return mLocationArray[i];
			}
		}
		return "";
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// These are managed dialogs, so Android calls onCreateDialog once per id and reuses that
		// dialog for later showDialog calls.
		Dialog dialog;
		switch (id) {
		case CAPTURE_PICTURE_DIALOG:
			dialog = itemTimeDialog();
			break;
		case SEX_RADIO_DIALOG:
			dialog = itemTimeDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Builds a full-screen dialog with a title and three rows: photo, album and cancel. Each row's
	 * click goes to onClick. The dialog is also kept in showCapturePictureDialog so the cancel row
	 * can dismiss it.
	 */
	private Dialog itemTimeDialog() {
		showCapturePictureDialog = new Dialog(this, R.style.Dialog_Fullscreen1);
		showCapturePictureDialog.setContentView(R.layout.friend_capture_picture_dialog);
		TextView itemTitle = (TextView) showCapturePictureDialog
				.findViewById(R.id.capture_picture_title);
		TextView sortText1 = (TextView) showCapturePictureDialog
				.findViewById(R.id.capture_picture_text1);
		TextView sortText2 = (TextView) showCapturePictureDialog
				.findViewById(R.id.capture_picture_text2);
		TextView sortText3 = (TextView) showCapturePictureDialog
				.findViewById(R.id.capture_picture_text3);
		itemTitle.setText(getResources().getString(
				R.string.ob_string_capture_picture_title));
		sortText1.setText(getResources().getString(
				R.string.ob_string_capture_picture_photo));
		sortText2.setText(getResources().getString(
				R.string.ob_string_capture_picture_amblul));
		sortText3.setText(getResources().getString(
				R.string.ob_string_capture_picture_cancel));
		LinearLayout sortItem1 = (LinearLayout) showCapturePictureDialog
				.findViewById(R.id.capture_picture_item1);
		LinearLayout sortItem3 = (LinearLayout) showCapturePictureDialog
				.findViewById(R.id.capture_picture_item3);
		LinearLayout sortItem2 = (LinearLayout) showCapturePictureDialog
				.findViewById(R.id.capture_picture_item2);
		sortItem1.setOnClickListener(this);
		sortItem2.setOnClickListener(this);
		sortItem3.setOnClickListener(this);
		return showCapturePictureDialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_picture_item1:
			// Camera and album close the managed dialog by id, while cancel dismisses the stored
			// instance directly.
			startCamera();
			dismissDialog(CAPTURE_PICTURE_DIALOG);
			break;
		case R.id.capture_picture_item2:
			startPhotoAlbum();
			dismissDialog(CAPTURE_PICTURE_DIALOG);
			break;
		case R.id.capture_picture_item3:
			showCapturePictureDialog.dismiss();
			break;
		case R.id.editingPersonalInfo_userPicImg:
			showDialog(CAPTURE_PICTURE_DIALOG);
			break;
		case R.id.editingPersonalInfo_nickName:
			// These flag strings must match the ones onActivityResult compares against updateFlag.
			startEditPersonInfo("nickNameflag");
			break;
		case R.id.editingPersonalInfo_gender:
			startSexSelectDialog();
			break;
		case R.id.editingPersonalInfo_location:
			startLocationSelectDialog();
			break;
		case R.id.editingPersonalInfo_email:
			startEditPersonInfo("emailflag");
			break;
		case R.id.editingPersonalInfo_phone:
			startEditPersonInfo("phoneNumberflag");
			break;
		case R.id.editingPersonalInfo_intro:
			startEditPersonInfo("personDetailFlag");
			break;
		default:
			break;
		}
	}

	public void startSexSelectDialog() {
		// mPersonalInfo is filled by the Get_Friend_Detail response; until then the dialog is not
		// shown. The index found here becomes the dialog's preselected entry. If no code
		// matches, mSelectSexIndex keeps its last value (initially -1).
		if (mPersonalInfo == null) {
			return;
		}
		String sexStr = mPersonalInfo.getmUserSex();
		for (int i = 0; i < mSexCodeArray.length; i++) {
			if (mSexCodeArray[i].equals(sexStr)) {
				mSelectSexIndex = i;
				break;
			}
		}
		UIUtils.getInstance().showSingleChoiceDialog(this, "性别", mSexArray,
				mSelectSexIndex, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Every pick, including the current one, stores the position for the
						// Update_User_Sex response and sends the new code.
						String sexValue = null;
						sexValue = mSexCodeArray[position];
						mSelectSexIndex = position;
						showLoadingProgress(
								OBLFriendPersionalInfoActivity.this,
								R.string.ob_loading_tips);
						mService.updateUserSex(
								OBLFriendPersionalInfoActivity.class,
								getBaseUserID(), sexValue);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OBCustomDiaolog diaolog = (OBCustomDiaolog) dialog;
					}
				});
	}

	public void startLocationSelectDialog() {
		// Preselects mSelectLocationIndex, which is -1 when no address code has matched yet.
		UIUtils.getInstance().showSingleChoiceDialog(
				this,
				OBUtil.getString(this,
						R.string.ob_string_friend_dialog_address),
				mLocationArray, mSelectLocationIndex,// 设置单选默认选中项
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String location = null;
						location = mLocationCodeArray[position];
						// Picking the entry that is already selected sends nothing. A new pick
						// stores the position before the request so the response handler can show
						// its label.
						if (mSelectLocationIndex != position) {
							mSelectLocationIndex = position;
							showLoadingProgress(
									OBLFriendPersionalInfoActivity.this,
									R.string.ob_loading_tips);
							mService.updateUserAddress(
									OBLFriendPersionalInfoActivity.class,
									getBaseUserID(), location);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OBCustomDiaolog custonDiaolog = (OBCustomDiaolog) dialog;
						// Only the positive button does anything here, and it just logs the chosen
						// index.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							int selectId = custonDiaolog.getSingleChoiceItem();
							Log.d("------------", "---------------" + selectId);
						}
					}
				});

	}

	/**
	 * Passes the whole profile plus a flag naming the field to edit; the edit screen answers with
	 * updateFlag and updateContent.
	 */
	public void startEditPersonInfo(String flag) {
		Intent intent = new Intent(this, OBLFriendEditPersonActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("personInfo", mPersonalInfo);// putSerializable
		// 方式
		bundle.putString("textEditFlag", flag);// 区分修改项的标志
		intent.putExtra("personBundle", bundle);
		startActivityForResult(intent, REQUEST_UPDATE_USERINFO);
	}

	// 调用系统相机
	private void startCamera() {
		// No output file is given, so the camera may return a thumbnail extra or a Uri;
		// onActivityResult handles both.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(i, REQUEST_CODE_CAMERA);
	}

	// 选择图库
	private void startPhotoAlbum() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setType("image/*");
		// Wraps the pick intent in a chooser with a titled app list.
		startActivityForResult(Intent.createChooser(i, OBUtil.getString(this,
				R.string.ob_string_friend_dialog_ablum)), REQUEST_CODE_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as cancellations, are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA
					&& (data == null || data.getData() == null)) {
				// Without an output target the camera returns only an inline thumbnail under
				// "data", which is used directly.
				if (data != null && data.getParcelableExtra("data") != null) {
					handlerCapPicture(data);
				}
			} else if (requestCode == REQUEST_CODE_ALBUM
					|| requestCode == REQUEST_CODE_CAMERA) {
				// Results that carry an image Uri go through the crop screen, using that Uri.
				Uri uri = data.getData();
				startCutPicture(uri);
			} else if (requestCode == REQUEST_CAP_PICTURE) {
				handlerCapPicture(data);
			}else if(requestCode == REQUEST_UPDATE_USERINFO){
				// The flag says which field changed, and the value is written to both the view and
				// mPersonalInfo; an unknown flag changes nothing.
				String updateFlag = data.getStringExtra("updateFlag");
				String value = data.getStringExtra("updateContent");
				if("nickNameflag".equals(updateFlag)){
					mNickNameTextView.setText(value);
					mPersonalInfo.setmUserName(value);
				}else if("emailflag".equals(updateFlag)){
					mEmailTextView.setText(value);
					mPersonalInfo.setmUserEmail(value);
				}else if("phoneNumberflag".equals(updateFlag)){
					mPhoneNumberTextView.setText(value);
					mPersonalInfo.setmUserPhoneNumber(value);
				}else if("personDetailFlag".equals(updateFlag)){
					mPersonDtailTextView.setText(value);
					mPersonalInfo.setmUserIntroduce(value);
				}
			}
		}
	}

	// 调系统裁剪功能
	private void startCutPicture(Uri uri) {
		// Asks the system crop screen for a 1:1 square, scaled to 64 by 64 and returned inline
		// under "data" (return-data), which handlerCapPicture reads.
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);// 输出图片大小
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CAP_PICTURE);
	}

	// 裁剪后设置图片
	public void handlerCapPicture(Intent data) {
		// Reads the bitmap from the "data" extra, as both the camera thumbnail and the crop result
		// supply it there.
		Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
		mUserIcon.setImageBitmap(bmap);
		// Saved under the user id plus ".jpg"; e.g. an id of 42 gives "42.jpg". The saved file is
		// then uploaded as the user's icon.
		File file = OBFileUtil
				.getInstance(this)
				.saveBitmapFile(
						new StringBuilder().append(getBaseUserID()).append(
								".jpg").toString(), bmap);
		mChatClient.sendUserIcon(getBaseUserID(), file,
				R.string.learningbar_sdk_url_updatePersonalPhoto);
	}
}
