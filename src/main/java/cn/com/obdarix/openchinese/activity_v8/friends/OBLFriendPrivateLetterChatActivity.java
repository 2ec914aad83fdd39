/*
 * The screen opens with a "sessionId" extra made of own id, a dot and the friend id, plus the
 * friend's name and icon; each load reads the session's messages from OBDataUtils and marks them
 * read. Each outgoing message is first stored and shown with send status "1", then handed to the
 * shared chat client with its id. The client's result callback then sets status "2" or "3" on the
 * row with that id. While resumed, the screen is MessageHandler's callback and sets fromUser, and
 * incoming messages for this session are appended live. Album or camera pictures are copied to
 * my/send_img and previewed before sending, and voice clips are recorded to my/send_audio while
 * the button is held.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.LearnAudioManager;
import cn.com.obdarix.openchinese.friends.chat.MessageHandler;
import cn.com.obdarix.openchinese.friends.chat.MessageHelperCallBack;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBEditText;
import cn.com.obdarix.openchinese.views.OBFaceView;
import cn.com.obdarix.openchinese.views.adapter.OBLFriendChatMsgListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 私信聊天：气泡消息列表（时间轴），发送文字（含表情）、图片、按住说话的语音，清空聊天记录
 */
public class OBLFriendPrivateLetterChatActivity extends OBLServiceMainActivity implements MessageHelperCallBack,
		View.OnClickListener, OBFaceView.OnFaceListClickListener {

	/**
	 * 当前打开的聊天对象的用户id，0表示没有打开的聊天
	 */
	public static int fromUser = 0;

	/**
	 * MENU_ID is the title bar's "more" item; MENU_ID + 1 is the id handled as the delete-history
	 * choice in onSelectMenuItemClick.
	 */
	private static final int MENU_ID = 20131301;
	private static final int REQUEST_ALBUM = 10002;
	private static final int REQUEST_CAMERA = 10003;
	private static final int REQUEST_VIEW_IMAGE = 10001;
	/** 录音少于1秒不发送 */
	private static final long MIN_RECORD_TIME = 1000;

	/**
	 * updateRecordView picks a frame by amplitude; index 0 is used at zero amplitude.
	 */
	private static final int[] RECORD_ANIMATE = { R.drawable.record_animate_01, R.drawable.record_animate_02,
			R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05,
			R.drawable.record_animate_06, R.drawable.record_animate_07, R.drawable.record_animate_08,
			R.drawable.record_animate_09, R.drawable.record_animate_10, R.drawable.record_animate_11,
			R.drawable.record_animate_12, R.drawable.record_animate_13, R.drawable.record_animate_14 };

	private String mSessionId;
	private String mOwnId;
	private String mFriendId;
	private String mFriendName;
	private String mFriendIcon;

	private OBDataUtils obd;
	private ArrayList<OBLFriendMessage> mMsgList = new ArrayList<OBLFriendMessage>();
	private OBLFriendChatMsgListAdapter mAdapter;
	private LearnAudioManager mAudioManager;

	private ListView mMsgListView;
	private OBEditText mEditText;
	private Button mSendBtn;
	private ImageView mFaceImg;
	private ImageView mKeyboardImg;
	private ImageView mAudioImg;
	private ImageView mMoreImg;
	private View mTextLayout;
	private View mAudioLayout;
	private Button mSendAudioBtn;
	private View mMoreLayout;
	private View mFaceLayout;
	private OBFaceView mFaceView;
	private View mRecorderView;
	private ImageView mSoundAmpImg;
	private TextView mSoundRateText;

	private InputMethodManager imm;

	private File mCameraFile;
	private Dialog mPreviewDialog;

	private File mAudioFile;
	/**
	 * Start time in milliseconds of the current recording, used for the on-screen seconds and the
	 * length check.
	 */
	private long mRecordStart;
	private boolean isRecording = false;
	private Handler mRecordHandler = new Handler();
	/**
	 * Refreshes the recorder view every 200 ms while isRecording is true; clearing the flag or
	 * removing the callback ends the loop.
	 */
	private Runnable mRecordRunnable = new Runnable() {

		@Override
		public void run() {
			if (isRecording) {
				updateRecordView();
				mRecordHandler.postDelayed(this, 200);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setClassName must run before onResume so that request results for this screen reach
		// handleMsg; getIntentData runs before the title reads mFriendName.
		setClassName(this);
		setTitleBarContentView(R.layout.friend_chat_list_layout);
		getIntentData();
		setActionBarTitle(mFriendName == null ? "" : mFriendName);
		setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_background));
		addActionMenuSubItem(MENU_ID, OBUtil.getDrawable(this, R.drawable.img_actionbar_menu_more_icon),
				getResources().getStringArray(R.array.menu_Delete_Chat_History));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		obd = OBDataUtils.getInstance(this);
		mAudioManager = new LearnAudioManager(this);
		initView();
		loadMessages();
	}

	/**
	 * 会话id为 "自己id.好友id"
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		mSessionId = intent.getStringExtra("sessionId");
		mFriendName = intent.getStringExtra("friendName");
		mFriendIcon = intent.getStringExtra("friendicon");
		// The extra must be present and contain a dot: "12.34" gives own id "12" and friend id
		// "34", and without a dot substring(0, -1) throws. Only the first dot splits the id.
		int dot = mSessionId.indexOf('.');
		mOwnId = mSessionId.substring(0, dot);
		mFriendId = mSessionId.substring(dot + 1);
	}

	private void initView() {
		mMsgListView = (ListView) findViewById(R.id.chatMsgListView);
		mEditText = (OBEditText) findViewById(R.id.ChatMsgEditText);
		mSendBtn = (Button) findViewById(R.id.sendChatMsgBtn);
		mFaceImg = (ImageView) findViewById(R.id.ChatFaceImg);
		mKeyboardImg = (ImageView) findViewById(R.id.ChatMsgKeyboardImg);
		mAudioImg = (ImageView) findViewById(R.id.ChatMsgAudioImg);
		mMoreImg = (ImageView) findViewById(R.id.ChatMsgMoreImg);
		mTextLayout = findViewById(R.id.ChatTextLayout);
		mAudioLayout = findViewById(R.id.ChatAudioLayout);
		mSendAudioBtn = (Button) findViewById(R.id.SendChatAudioBtn);
		mMoreLayout = findViewById(R.id.chatMoreLayout);
		mFaceLayout = findViewById(R.id.faceListLayout);
		mFaceView = (OBFaceView) findViewById(R.id.faceGridView);
		mRecorderView = findViewById(R.id.AudioRecorderView);
		mSoundAmpImg = (ImageView) findViewById(R.id.soundAmpImg);
		mSoundRateText = (TextView) findViewById(R.id.soundRateText);

		mAdapter = new OBLFriendChatMsgListAdapter(this, mMsgList, mAudioManager);
		mMsgListView.setAdapter(mAdapter);

		mSendBtn.setOnClickListener(this);
		mFaceImg.setOnClickListener(this);
		mKeyboardImg.setOnClickListener(this);
		mAudioImg.setOnClickListener(this);
		mMoreImg.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		findViewById(R.id.ChatAlbumImg).setOnClickListener(this);
		findViewById(R.id.ChatCameraImg).setOnClickListener(this);
		mFaceView.setFaceItemClickListener(this);
		mSendAudioBtn.setOnTouchListener(mAudioTouchListener);

		mFaceLayout.setVisibility(View.GONE);
		mMoreLayout.setVisibility(View.GONE);
		mAudioLayout.setVisibility(View.GONE);
		mRecorderView.setVisibility(View.GONE);
		mKeyboardImg.setVisibility(View.GONE);
	}

	/**
	 * 读取本会话的全部消息，并标记为已读
	 */
	private void loadMessages() {
		// loadMessages runs from both onCreate and onResume; clearing first keeps the second run
		// from adding the rows twice.
		mMsgList.clear();
		mMsgList.addAll(obd.queryMessageBySessionid(mSessionId));
		obd.updateMessageBySessionid(mSessionId);
		mAdapter.notifyDataSetChanged();
		scrollToEnd();
	}

	private void scrollToEnd() {
		if (mMsgList.size() > 0) {
			// Selecting the last index shows the newest message; an empty list is skipped because
			// index -1 is not a row.
			mMsgListView.setSelection(mMsgList.size() - 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mFriendId must be numeric. fromUser holds it only while this screen is resumed and goes
		// back to 0 in onPause and onDestroy.
		fromUser = Integer.parseInt(mFriendId);
		// Done on every resume so this screen is the MessageHandler callback while it is in front.
		MessageHandler.getInstance().setMessageCallBack(this);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification posted under the id R.string.app_version_name.
		notificationManager.cancel(R.string.app_version_name);
		// 离开期间到达的消息已由其他页面存入数据库
		loadMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		fromUser = 0;
		// Playback and any recording in progress end when the screen leaves the front; a cancelled
		// recording is deleted, not sent.
		if (mAudioManager.isPlaying()) {
			mAudioManager.stopPlaying();
		}
		if (isRecording) {
			cancelRecord();
		}
	}

	@Override
	protected void onDestroy() {
		fromUser = 0;
		mAudioManager.release();
		super.onDestroy();
	}

	@Override
	public void onSelectMenuItemClick(View v) {
		// super handles the refresh item. MENU_ID only opens the drop-down, and confirming the
		// delete-history choice removes the session's messages from the database and from the
		// list.
		super.onSelectMenuItemClick(v);
		if (v.getId() == MENU_ID) {
			mActionBar.handMenuLayoutClick();
		} else if (v.getId() == MENU_ID + 1) {
			UIUtils.getInstance().showConfirmDialog(this, getString(R.string.ob_string_friend_message_delete_tip),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								obd.deleteMessageBySessionid(mSessionId);
								mMsgList.clear();
								mAdapter.notifyDataSetChanged();
							}
							dialog.dismiss();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendChatMsgBtn:
			sendTextMessage();
			break;
		case R.id.ChatFaceImg:
			// 表情面板代替键盘
			showSoftInput(false);
			mMoreLayout.setVisibility(View.GONE);
			mFaceLayout.setVisibility(View.VISIBLE);
			mFaceImg.setVisibility(View.GONE);
			mKeyboardImg.setVisibility(View.VISIBLE);
			break;
		case R.id.ChatMsgKeyboardImg:
			hideFaceLayout();
			showSoftInput(true);
			break;
		case R.id.ChatMsgEditText:
			hideFaceLayout();
			mMoreLayout.setVisibility(View.GONE);
			break;
		case R.id.ChatMsgAudioImg:
			// 在文字输入和按住说话之间切换
			hideFaceLayout();
			mMoreLayout.setVisibility(View.GONE);
			// The icon offers the other mode: the keyboard icon while hold-to-talk is shown, the
			// audio icon while text is shown.
			if (mAudioLayout.getVisibility() == View.VISIBLE) {
				mAudioLayout.setVisibility(View.GONE);
				mTextLayout.setVisibility(View.VISIBLE);
				mAudioImg.setImageResource(R.drawable.img_privateletter_audio_icon);
			} else {
				showSoftInput(false);
				mTextLayout.setVisibility(View.GONE);
				mAudioLayout.setVisibility(View.VISIBLE);
				mAudioImg.setImageResource(R.drawable.img_privateletter_keyboard_icon);
			}
			break;
		case R.id.ChatMsgMoreImg:
			hideFaceLayout();
			showSoftInput(false);
			mMoreLayout.setVisibility(mMoreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.ChatAlbumImg:
			mMoreLayout.setVisibility(View.GONE);
			openAlbum();
			break;
		case R.id.ChatCameraImg:
			mMoreLayout.setVisibility(View.GONE);
			openCamera();
			break;
		default:
			break;
		}
	}

	private void hideFaceLayout() {
		mFaceLayout.setVisibility(View.GONE);
		mFaceImg.setVisibility(View.VISIBLE);
		mKeyboardImg.setVisibility(View.GONE);
	}

	private void showSoftInput(boolean isShow) {
		if (!isShow) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void onFaceClick(Drawable drawable, String unicode) {
		// The face text from convertUnicodeToFace is inserted at the cursor position rather than
		// appended.
		int idx = mEditText.getSelectionStart();
		Editable edText = mEditText.getEditableText();
		edText.insert(idx, OBUtil.convertUnicodeToFace(unicode));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先关闭表情或更多面板
		if (keyCode == KeyEvent.KEYCODE_BACK && mFaceLayout.getVisibility() == View.VISIBLE) {
			hideFaceLayout();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && mMoreLayout.getVisibility() == View.VISIBLE) {
			mMoreLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 新建一条自己发出的消息（发送中），存库并显示
	 */
	private OBLFriendMessage createMyMessage(String code) {
		// The current time in milliseconds serves as the local message id and as its times; the id
		// is what the send result carries back to find the row.
		String now = String.valueOf(System.currentTimeMillis());
		OBLFriendMessage message = new OBLFriendMessage();
		message.setId(now);
		message.setmMsgSessionID(mSessionId);
		message.setmMsgType("2");
		message.setmMsgCode(code);
		message.setFromStatus("1");
		// Send status starts at "1" and is changed to "2" or "3" by the send-result case in
		// getNewMessage.
		message.setmMsgSendStatus("1");
		message.setmMsgStatus("2");
		message.setReceiveTime(now);
		message.setReceiveLocalTime(now);
		message.setmMsgAhthorID(mOwnId);
		message.setmMsgAcceptID(mFriendId);
		// 私信列表以会话中最新一条的作者名和头像显示对方
		message.setmMsgAhthorName(mFriendName);
		message.setmMsgAhthorIcon(mFriendIcon);
		return message;
	}

	private void addMyMessage(OBLFriendMessage message) {
		// Stored before sending, so the row exists in the database and the list before the send
		// result comes back.
		obd.addFriendMessage(message);
		mMsgList.add(message);
		mAdapter.notifyDataSetChanged();
		scrollToEnd();
	}

	private void sendTextMessage() {
		String content = mEditText.getTextString();
		// Blank or whitespace-only input is not sent; other text is sent with its spaces kept.
		if (content.trim().length() == 0) {
			return;
		}
		OBLFriendMessage message = createMyMessage("20");
		message.setmMsgContent(content);
		addMyMessage(message);
		mEditText.setText("");
		// The text send takes integer ids, so both ids must parse as numbers; the file sends pass
		// the id strings.
		mChatClient.sendMessage(Integer.parseInt(mOwnId), Integer.parseInt(mFriendId), content, message.getId(), this);
	}

	private void sendImageMessage(File file) {
		OBLFriendMessage message = createMyMessage("23");
		message.setmMsgImgUrl(file.getAbsolutePath());
		addMyMessage(message);
		mChatClient.sendFile(mOwnId, mFriendId, file, message.getId(), this);
	}

	private void sendAudioMessage(File file, int seconds) {
		OBLFriendMessage message = createMyMessage("21");
		message.setmMsgAudioPath(file.getAbsolutePath());
		// The duration is stored in the message as whole seconds and passed to the client as a
		// string.
		message.setmMsgVideoDuration(seconds);
		addMyMessage(message);
		mChatClient.sendAudioFile(mOwnId, mFriendId, file, String.valueOf(seconds), message.getId(), this);
	}

	/**
	 * 聊天文件目录，如 my/send_img
	 */
	private File getChatDir(String name) {
		// Files live under external storage in my/<name>; mkdirs also creates any missing parent
		// folders.
		File dir = new File(Environment.getExternalStorageDirectory(), "my/" + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture, or a result without an Intent, is ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_VIEW_IMAGE:
			// Returning from the image viewer scrolls to its "backPosition", or to the last
			// message when that extra is absent.
			mMsgListView.setSelection(data.getIntExtra("backPosition", mMsgList.size() - 1));
			break;
		case REQUEST_ALBUM:
		case REQUEST_CAMERA:
			// Both picker results are copied to a new file first; when the copy fails, null comes
			// back and no preview is shown.
			File file = saveResultImage(data);
			if (file != null) {
				showPreview(file, requestCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 把相册或相机返回的图片存到聊天目录
	 */
	private File saveResultImage(Intent data) {
		// Named by the current time in milliseconds, so each pick gets a new .jpg file under
		// my/send_img.
		File file = new File(getChatDir("send_img"), System.currentTimeMillis() + ".jpg");
		try {
			Uri uri = data.getData();
			if (uri != null) {
				// The finally blocks close the output and then the input stream, even when the
				// copy fails.
				InputStream in = getContentResolver().openInputStream(uri);
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} else {
				// 相机未给出文件时返回缩略图
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				OutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	/**
	 * 发送前预览图片：重选或使用
	 */
	private void showPreview(final File file, final int requestCode) {
		mPreviewDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mPreviewDialog.setContentView(R.layout.friend_img_preview_layout);
		ImageView preview = (ImageView) mPreviewDialog.findViewById(R.id.previewImage);
		preview.setImageBitmap(OBUtil.decodeSampledBitmapFromResource(file.getAbsolutePath(), 480, 800));
		mPreviewDialog.findViewById(R.id.ResetImageBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPreviewDialog.dismiss();
				// Retaking deletes the unused copy and reopens the source that produced it, camera
				// or album.
				file.delete();
				if (requestCode == REQUEST_CAMERA) {
					openCamera();
				} else {
					openAlbum();
				}
			}
		});
		mPreviewDialog.findViewById(R.id.SubmitImageBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPreviewDialog.dismiss();
				sendImageMessage(file);
			}
		});
		mPreviewDialog.show();
	}

	/**
	 * 按住说话，松开发送
	 */
	private View.OnTouchListener mAudioTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				break;
			case MotionEvent.ACTION_UP:
				stopRecord();
				break;
			case MotionEvent.ACTION_CANCEL:
				cancelRecord();
				break;
			default:
				break;
			}
			// Returning true consumes the whole gesture, so the button also gets the UP or CANCEL
			// that ends the recording.
			return true;
		}
	};

	private void startRecord() {
		if (mAudioManager.isPlaying()) {
			mAudioManager.stopPlaying();
		}
		// Any playing message is stopped first; the clip goes to a new timestamp-named .amr file
		// under my/send_audio.
		mAudioFile = new File(getChatDir("send_audio"), System.currentTimeMillis() + ".amr");
		mAudioManager.startRecording(mAudioFile.getAbsolutePath());
		mRecordStart = System.currentTimeMillis();
		isRecording = true;
		mRecorderView.setVisibility(View.VISIBLE);
		updateRecordView();
		// The first refresh runs at once, then the runnable repeats it every 200 ms.
		mRecordHandler.postDelayed(mRecordRunnable, 200);
	}

	private void updateRecordView() {
		// Amplitude is scaled onto the 14 frames and clamped: 16384 gives 16384*14/32768 = 7,
		// 32767 gives 13 and 0 gives 0. The label counts whole seconds since mRecordStart.
		int level = mAudioManager.getAmplitude() * RECORD_ANIMATE.length / 32768;
		level = Math.max(0, Math.min(RECORD_ANIMATE.length - 1, level));
		mSoundAmpImg.setImageResource(RECORD_ANIMATE[level]);
		mSoundRateText.setText((System.currentTimeMillis() - mRecordStart) / 1000 + "\"");
	}

	private void stopRecord() {
		// Returns at once for an UP that comes after cancelRecord or onPause has already ended the
		// recording.
		if (!isRecording) {
			return;
		}
		isRecording = false;
		mRecordHandler.removeCallbacks(mRecordRunnable);
		mAudioManager.stopRecording();
		mRecorderView.setVisibility(View.GONE);
		long time = System.currentTimeMillis() - mRecordStart;
		// Clips shorter than MIN_RECORD_TIME, such as 999 ms, or with no file are deleted and not
		// sent.
		if (time < MIN_RECORD_TIME || !mAudioFile.exists()) {
			mAudioFile.delete();
			UIUtils.getInstance().showToast(this, R.string.ob_string_friend_audio_short);
			return;
		}
		// The length is rounded to the nearest second: 1499 ms gives (1499+500)/1000 = 1, and 1500
		// ms gives 2.
		sendAudioMessage(mAudioFile, (int) ((time + 500) / 1000));
	}

	private void cancelRecord() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		mRecordHandler.removeCallbacks(mRecordRunnable);
		mAudioManager.stopRecording();
		mRecorderView.setVisibility(View.GONE);
		// A cancelled recording is deleted without a toast, unlike a short one.
		mAudioFile.delete();
	}

	@Override
	public String getNewMessage(Message msg) {
		// Called by MessageHandler while this screen is registered; the return value is always
		// null.
		switch (msg.what) {
		case 20131101:
			mChatClient.getNewMessge(MqttClientHelper.userSubNumber);
			break;
		case 20131102:
			mChatClient.new ParseMessage(mHandler).execute((String) msg.obj, "20131108");
			break;
		case 20131106:
			// 当前聊天对象发来的消息，已由ParseMessage存库
			OBLFriendMessage message = (OBLFriendMessage) msg.obj;
			// Messages for other sessions are ignored here. This session's messages are appended
			// and marked read at once, since they are shown on screen.
			if (mSessionId.equals(message.getmMsgSessionID())) {
				mMsgList.add(message);
				obd.updateMessageBySessionid(mSessionId);
				mAdapter.notifyDataSetChanged();
				scrollToEnd();
			}
			break;
		case 20131120:
			String id = msg.getData().getString("id");
			boolean isSuccess = msg.getData().getBoolean("isSuccess");
			// Each row whose id matches gets "2" on success or "3" on failure; a missing id
			// changes nothing.
			for (OBLFriendMessage item : mMsgList) {
				if (id != null && id.equals(item.getId())) {
					item.setmMsgSendStatus(isSuccess ? "2" : "3");
				}
			}
			mAdapter.notifyDataSetChanged();
			break;
		case 20140101:
			// The no-cancel dialog clears the stored user and the login state, then opens login.
			showNoTokenDialog();
			break;
		default:
			break;
		}
		return null;
	}
}
