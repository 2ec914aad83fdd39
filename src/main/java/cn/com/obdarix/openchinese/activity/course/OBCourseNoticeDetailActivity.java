/*
 * Shows one course notice passed in by the launching screen and lets the user open its single
 * attachment. onCreate reads the notice, course ID and student code from the intent extras, fills
 * the views, and builds a one-item attachment list when the notice has a file URL. initLoadData
 * reports the notice as studied when its status is 0. The attachment button opens a list dialog
 * that sends PDFs to a background download and images to the image viewer, while a main-thread
 * handler updates the progress dialog from mDownloadSize, mFileSize and the static isStopAttach
 * flag.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.bean.NoticeItem;
import cn.com.obdarix.openchinese.bean.OBNoticeAccessory;
import cn.com.obdarix.openchinese.inteface.IDownloadPictureListener;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBCircleDialog;
import cn.com.obdarix.openchinese.views.adapter.OBCourseAdjunctAdapter;

import java.util.ArrayList;

/**
 * 课程详情中通知的详情
 */
public class OBCourseNoticeDetailActivity extends OBServiceMainActivity implements
		View.OnClickListener, IDownloadPictureListener, DialogInterface.OnKeyListener {
	/** 图片查看页的请求码 */
	private static final int REQUEST_CODE = 100011;
	/** Title显示的TextView */
	private TextView mTitleText;
	/** 下载文件大小 */
	private long mFileSize;
	/** 下载Dialog */
	private OBCircleDialog mCircleDialog;
	/** 发布日期显示的TextView */
	private TextView mDateText;
	/** 附件数量显示的TextView */
	private TextView mAdjunctCountText;
	/** 通知内容显示的TextView */
	private TextView mContentText;
	/** 附件显示的Button */
	private Button mAdjunctBtn;
	/** 附件列表显示的ListView */
	private ListView mListView;
	/** 附件列表类 */
	private ArrayList<OBNoticeAccessory> mNoticeAccessoryList;
	/** 附件列表的适配器 */
	private OBCourseAdjunctAdapter mAdapter;
	/** 通知的数据 */
	private NoticeItem mNoticeItem;
	/** 课程ID */
	private int mCourseId;
	/** 学生标识 */
	private String mStudentCode;
	/** 下载的附件的大小 */
	private float mDownloadSize;
	/** 停止下载标识 */
	public static boolean isStopAttach = false;
	/**
	 * Runs on the main thread and is handed to getPDFFromHttp, so download code on the worker
	 * thread can change the dialog through messages. 10004 stores the total size and each 10003
	 * adds a byte count. For example, a size of 2000 followed by chunks of 500, 500 and 500 gives
	 * 1500 / 2000 = 0.75 progress, and the division is in float because mDownloadSize is a float.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				mCircleDialog.dismiss();
				break;
			// Sent by the worker only while isStopAttach is still true, so a download the user
			// abandoned with Back shows no failure toast.
			case 10002:
				UIUtils.getInstance().showToast(
						OBCourseNoticeDetailActivity.this,
						R.string.ob_download_courseware_failed);
				mCircleDialog.cancel();
				break;
			case 10003:
				mDownloadSize += (Integer) msg.obj;
				float progress = mDownloadSize / mFileSize;
				mCircleDialog.setProgress(progress);
				break;
			case 10004:
				mFileSize = (Long) msg.obj;
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setContentView(R.layout.course_notice_item_detail);
		setActionBarBg(this.getResources().getDrawable(
				R.drawable.img_actionbar_bg));
		setActionBarTitle(R.string.ob_course_notice);
		// Must run before findView, which reads mNoticeItem and skips all view setup when it is
		// null.
		getIntentDate();
		findView();
	}

	private void findView() {
		if (mNoticeItem != null) {
			mTitleText = (TextView) findViewById(R.id.noticeDetailName);
			mDateText = (TextView) findViewById(R.id.noticeDetailDate);
			mAdjunctCountText = (TextView) findViewById(R.id.adjunctCount);
			mContentText = (TextView) findViewById(R.id.noticeDetailContent);
			mAdjunctBtn = (Button) findViewById(R.id.adjunctBtn);
			mAdjunctBtn.setOnClickListener(this);

			mTitleText.setText(mNoticeItem.getNoticeTitle());
			mDateText.setText(OBUtil.getDateFormatHourString(mNoticeItem
					.getNoticeDate()));
			// The raw content is pre-formatted, parsed as HTML and flattened to plain text, then
			// formatted again before it is displayed.
			mContentText.setText(OBUtil.getFormatNotice(Html.fromHtml(
					OBUtil.getFormatNoticeContent(mNoticeItem
							.getNoticeContent())).toString()));
			// A notice carries at most one file URL, so the count is fixed at "1". With no URL,
			// mNoticeAccessoryList stays null and the attachment button does nothing.
			if (mNoticeItem.mFileUrl != null && !mNoticeItem.mFileUrl.equals("")) {
				mAdjunctCountText.setText("1");
				paresNoticeAccessory(mNoticeItem.mFileUrl);
			}
			// Created here so startDownloadPdf can show it. Back presses on it go to onKey, which
			// stops the failure toast.
			mCircleDialog = new OBCircleDialog(this);
			mCircleDialog.setOnKeyListener(this);
		}
	}
	/**
	 * Builds the one-entry list that the attachment dialog shows, with the name, path and type all
	 * taken from the same URL.
	 */
	private void paresNoticeAccessory(String url) {
		mNoticeAccessoryList = new ArrayList<OBNoticeAccessory>();
		OBNoticeAccessory accessory = new OBNoticeAccessory();
		accessory.setmFileName(OBUtil.getFileName(url));
		accessory.setmFilePath(url);
		accessory.setmType(OBUtil.getFileType(url));
		mNoticeAccessoryList.add(accessory);
	}
	@Override
	public void initLoadData() {
		super.initLoadData();
		// Only an unstudied notice (status 0) is reported, with the course and notice IDs sent as
		// strings, so opening it again does not call the service again.
		if (mNoticeItem.noticeStudyStatus == 0) {
			mService.setCoursewareStudyStatus(OBCourseNoticeDetailActivity.class, mStudentCode,
					String.valueOf(mCourseId), String.valueOf(mNoticeItem.noticeId),"" +3);
		}
	}
	/**
	 * 获取从通知列表传过来的数据
	 */
	public void getIntentDate() {
		// The launching screen must supply the "noticeItem", "courseId" and "studentCode" extras,
		// because getExtras is dereferenced here without a check.
		Bundle bundle = this.getIntent().getExtras();
		mNoticeItem = (NoticeItem) bundle.getSerializable("noticeItem");
		mCourseId = bundle.getInt("courseId");
		mStudentCode = bundle.getString("studentCode");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adjunctBtn:
			// Checks the URL again so that a notice without an attachment never opens an empty
			// dialog.
			if (mNoticeItem.mFileUrl != null && !mNoticeItem.mFileUrl.equals("")) {
				showAdjunctDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 显示下载附件对话框
	 */
	public void showAdjunctDialog() {
		// The dialog is shown before its content view is set. Its window background and zero dim
		// are applied afterwards so that only the inflated list appears.
		Dialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// This local adapter hides the mAdapter field, which is never assigned.
		OBCourseAdjunctAdapter mAdapter = new OBCourseAdjunctAdapter(this);
		mAdapter.setNoticeAdjunctList(mNoticeAccessoryList);
		View view = LayoutInflater.from(this).inflate(
				R.layout.course_notice_adjunct_list, null);
		ListView listView = (ListView) view
				.findViewById(R.id.course_adjunct_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the item back through the list's adapter, so the position maps onto
				// mNoticeAccessoryList.
				OBNoticeAccessory accessory = (OBNoticeAccessory) ((Adapter) parent
						.getAdapter()).getItem(position);
				
				int fileType = OBUtil.getFileTypeFromStr(accessory.getmType());
				// 10011: PDF; 10010 / 10012: images
				if (fileType == 10011) {
					startDownloadPdf(accessory);
				} else if(fileType == 10010 || fileType == 10012){
					startImageActivity(accessory, fileType);
				}else {
					UIUtils.getInstance().showToast(OBCourseNoticeDetailActivity.this, "暂不支持文件类型");
				}
			}
		});
		Window window = alertDialog.getWindow();
		window.setBackgroundDrawableResource(R.drawable.ob_course_notice_adjunct_dialog_transparent);
		window.setDimAmount(0);
		listView.setAdapter(mAdapter);
		alertDialog.setContentView(view);
	}
	
	private void startImageActivity(OBNoticeAccessory accessory, int fileType) {
		Intent i = new Intent(this,
				OBNoticeImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("accessory", accessory);
		bundle.putString("FileName", accessory.getmFileName());
		bundle.putString("FilePath", accessory.getmFilePath());
		// The accessory and its name and path travel as extras. The image activity hands a "key"
		// back in its result, which onActivityResult uses.
		bundle.putInt("type",2);
		i.putExtras(bundle);
		startActivityForResult(i, REQUEST_CODE);
	}
	private void startPDFActivity(String filePath, OBNoticeAccessory noticeAccessory) {
		Intent i = new Intent();
		i.setClass(this, PdfSmallPicsActivity.class);
		i.putExtra("filepath", filePath);
		i.putExtra("docname", noticeAccessory.getmFileName());
		startActivity(i);
	}
	/**
	 * 开始下载PDF
	 * @param noticeAccessory 要下载的PDF附件
	 */
	public void startDownloadPdf(final OBNoticeAccessory noticeAccessory) {
		// Set at the start of every download, before the worker runs. onKey clears it when
		// the user backs out of the progress dialog.
		isStopAttach = true;
		// Reset so that progress from an earlier download does not carry over into this ratio.
		mDownloadSize = 0;
		mCircleDialog.show();
		mCircleDialog.setCanceledOnTouchOutside(false);
		new Thread() {
			@Override
			public void run() {
				// Blocks this worker thread until the download finishes and returns the local
				// path, or null on failure or cancel.
				String filePath = OBFileUtil.getInstance(
						OBCourseNoticeDetailActivity.this).getPDFFromHttp(
						noticeAccessory.getmFilePath(), noticeAccessory.getmFileName(), mHandler);
				if (filePath == null) {
					if (isStopAttach) {
						mHandler.sendMessage(mHandler.obtainMessage(10002));
					}
				} else {
					// A path that is not null means the file is on disk, so the PDF viewer opens
					// straight from the worker thread.
					startPDFActivity(filePath, noticeAccessory);
				}
			}
		}.start();
	}

	@Override
	public void onFinishImageDownload(Bitmap result) {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when the image viewer closes without a result. Otherwise the returned key
		// selects both the cached bitmap and the temporary file to clear.
		if(requestCode == REQUEST_CODE && data != null) {
			String key = data.getStringExtra("key");
			clearBitmapSoftReference(key);
			OBFileUtil.getInstance(this).clearDownloadTempFile(key);
		}
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back closes the progress dialog and clears isStopAttach, so a failure message from the
		// worker is not shown. The key is consumed so the activity does not also handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCircleDialog != null) {
				mCircleDialog.dismiss();
				isStopAttach = false;
			}
			return true;
		} else {
			return false;
		}
	}
}
