/*
 * A list row that shows one course document and lets the user start, queue, resume or stop its
 * download. Setters push in the document, user, course and handler, and setStudyCourseId is called
 * last: it copies the document URL and title, then calls initView. initView reads the download
 * record through OBDataUtils, turns its status (1 to 5) into text, an icon and a click listener,
 * and for status 3 with network starts an UpdateProgressTask that polls the database. Clicks write
 * records, ask OBDownloadService.downloadPool to drop tasks, or post messages to the outside
 * sendHandler; mHandler redraws the row after a stop or a dequeue.
 */
package cn.com.obdarix.openchinese.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLBaseActivity;
import cn.com.obdarix.openchinese.bean.DocCorrectFormat;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.lang.ref.WeakReference;

public class OBCourseTextDownload extends LinearLayout {

	/**
	 * Message codes for mHandler. handleMessage matches the literals 20011 and 20013, so these
	 * constants and those case labels must stay equal.
	 */
	private static final int WHAT_WAIT = 20011;
	private static final int WHAT_STOP = 20013;
	
	private static final String TAG = "OBCourseTextDownload";
	
	/**
	 * Shared instance from OBDataUtils.getInstance. Every read and write of a download record goes
	 * through it, keyed by URL, user id, student code, document id and title.
	 */
	private OBDataUtils mDb;
	private Context mContext;
	
	private ImageView mRresource_tag = null;
	private ImageView mStatus_tag = null;
	private ImageView mFirst_img = null;
	private TextView mCourse_name = null;
	private TextView mCourse_edit = null;
	private TextView mDownload_progress = null;
	private LinearLayout mZoomClickView = null;
	private String mUserId;
	private String mStudentCode;
	/**
	 * Used only to count clicks through CountCourseScore and to fill courseId in new download
	 * records.
	 */
	private String courseId;
	private String courseName;
	private DocCorrectFormat mDocCorrect;
	/**
	 * Copied from mDocCorrect in setStudyCourseId. downUrl is the first key of every record query,
	 * and downName becomes the fileName of new records.
	 */
	private String downName;
	private String downUrl;
	/**
	 * The record found by stopDownload or read back by dealInsertDownload. netChangeStart and
	 * noNetChangeStart send it as the message object. If dealInsertDownload finds no row, it keeps
	 * its earlier value, which may be null.
	 */
	private OBDownloadFile clickFile;
	private OBDownloadFile changeFile;
	/**
	 * Outside handler set through setHandler. It receives 300023 after a start and 300024 after a
	 * resume, so it must be set before any click reaches those paths.
	 */
	Handler sendHandler;
	/**
	 * True from onFinishInflate or onAttachedToWindow until onDetachedFromWindow; UpdateProgressTask
	 * loops only while it is true. It is null before inflation, and the loop unboxes it, so tasks
	 * must start only after onFinishInflate.
	 */
	private Boolean isStopUpdateView; //更新视图的线程是否运行
	
	/**
	 * 网络改变通知
	 */
	private boolean mNetChangeState = false;
	/**
	 * Holds the status from the last initView: 1 not downloaded, 2 waiting, 3 downloading, 4
	 * paused, 5 done. It is 0 before initView has run.
	 */
	private int mDownloadStatus;
	/**
	 * Set from outside and read only for status 3. Without network, initView rewrites the record
	 * as paused and shows the static start icon instead of the animation.
	 */
	private boolean mIsExistNet;


	public int getmDownloadStatus() {
		Log.d("----------------", "================"+mDownloadStatus);
		return mDownloadStatus;
	}

	public OBCourseTextDownload(Context context) {
		super(context);
		init(context);
	}

	public OBCourseTextDownload(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors end here. The child views are bound only in onFinishInflate, so the row
	 * must be inflated from a layout that holds those ids before initView runs.
	 */
	private void init(Context paramContext) {
		this.mDb = OBDataUtils.getInstance(paramContext);
		this.mContext = paramContext;
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Allows the update loop before any task can start, then binds the children.
		isStopUpdateView = true;
		findView();
	}
	
	/**
	 * 获取当前网络在不在
	 */
	public boolean ismIsExistNet() {
		return mIsExistNet;
	}

	/**
	 * 设置当前网络是否存在
	 */
	public void setmIsExistNet(boolean mIsExistNet) {
		this.mIsExistNet = mIsExistNet;
	}

	private void findView() {
		this.mRresource_tag = ((ImageView) findViewById(R.id.docIcon));
		this.mStatus_tag = ((ImageView) findViewById(R.id.docDownloadIcon));
		this.mCourse_name = ((TextView) findViewById(R.id.docName));
		this.mDownload_progress = ((TextView) findViewById(R.id.docDownloadValue));
		this.mCourse_edit = ((TextView) findViewById(R.id.docAuthor));
		this.mFirst_img = ((ImageView) findViewById(R.id.docNewIcon));
		this.mZoomClickView = ((LinearLayout) findViewById(R.id.docDownloadClick));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-enables polling when the row is attached again, since onDetachedFromWindow cleared
		// the flag.
		isStopUpdateView = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Any running UpdateProgressTask leaves its loop at its next check and finishes.
		isStopUpdateView = false;
	}

	public void setOBDownloadFile(DocCorrectFormat fileItem) {
		this.mDocCorrect = fileItem;
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the thread that built
	 * the view and may touch views. 20011 redraws with the record's own status; 20013 forces the
	 * paused look (4).
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String progressString;
			int progress;
			switch (msg.what) {
			case 20011:
				changeFile = (OBDownloadFile) msg.obj;
				// Example: fileStartPos 512 of fileSize 2048 gives 0.25 * 100 = 25. With fileSize
				// 0, 0/0 is NaN and the int cast gives 0.
				progress = (int) ((float) changeFile.fileStartPos / changeFile.fileSize * 100);
				progressString = mContext.getString(R.string.ob_file_download_progress)
						+ String.valueOf(progress)
						+ mContext.getString(R.string.ob_file_download_taging); 
				innerChangeView(changeFile.fileStatus, progressString);
				break;
			case 20013:
				changeFile = (OBDownloadFile) msg.obj;
				progress = (int) ((float) changeFile.fileStartPos / changeFile.fileSize * 100);
				progressString = mContext.getString(R.string.ob_file_download_progress)
						+ String.valueOf(progress)
						+ mContext.getString(R.string.ob_file_download_taging); 
				innerChangeView(4, progressString);
			default:
				break;
			}
		}

	};

	public void setHandler(Handler handler) {
		this.sendHandler = handler;
	}

	public void setUserId(String userID) {
		this.mUserId = userID;
	}

	public void setNetChanged(boolean netChangeState) {
		this.mNetChangeState = netChangeState;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	/**
	 * Call this last. The URL and title are copied only when mDocCorrect, mUserId and this code
	 * are all non-null, yet initView runs either way.
	 */
	public void setStudyCourseId(String studentCode) {
		this.mStudentCode = studentCode;
		if (mDb != null && mDocCorrect != null && mUserId != null
				&& mStudentCode != null) {
			downUrl = mDocCorrect.docFileUrl;
			downName = mDocCorrect.docTitle;
		}
		initView();
	}

	/**
	 * Redraws the row from the database record. It needs mDocCorrect and the bound child views. An
	 * empty downUrl shows the "unsupported" text; a null downUrl takes the first branch.
	 */
	public void initView() {
		if (!"".equals(downUrl)) {
			// A docStudyStatus of 0 shows the "new" marker.
			if (this.mDocCorrect.docStudyStatus == 0) {
				mFirst_img.setVisibility(View.VISIBLE);
			} else {
				mFirst_img.setVisibility(View.GONE);
			}
			mCourse_name.setText(OBUtil.getFormatTitleString(downName));
			mRresource_tag.setBackgroundResource(getResourseIcon(2));
			mCourse_edit.setText(OBUtil.getString(mContext, R.string.ob_doc_string_author, mDocCorrect.docAuthor));
			int progress = 0;
			// The query returns an object even when no row matches. An object with neither id nor
			// URL is treated as no record, which means status 1 and a start button.
			OBDownloadFile downloadFile = this.mDb.queryDownloadDocFileUrl(this.downUrl, this.mUserId, this.mStudentCode,
					String.valueOf(this.mDocCorrect.docID), this.mDocCorrect.docTitle);
			String sDownloadProgress = "";
			mDownloadStatus = -1;
			if (downloadFile.getId() == null && downloadFile.fileUrl == null) {//如果对象为null,将下载按钮显示出来
				mDownloadStatus = 1;
				sDownloadProgress = "";
			} else {
				mDownloadStatus = downloadFile.fileStatus;
				// Progress is computed only when fileSize is positive, so a record with size 0
				// shows 0. Example: 300 of 1200 gives 25.
				if (downloadFile.fileSize > 0)
					progress = (int) ((float) downloadFile.fileStartPos
							/ downloadFile.fileSize * 100);
				if (mDownloadStatus == 1) {
					sDownloadProgress = "";
				} else if (mDownloadStatus == 2) {
					sDownloadProgress = mContext.getString(R.string.ob_file_download_wait);
				} else if (mDownloadStatus == 3) {//系统下载开始时，没有网络
					// No network while the record says downloading: the record is written back as
					// paused (4) with the current time, and the row shows the paused text.
					// mDownloadStatus stays 3 here.
					if (!this.mIsExistNet) {
						long currentTime = System.currentTimeMillis();
						this.mDb.updateFileDocStatus(4, currentTime,
								this.downUrl, this.mUserId, this.mStudentCode,
								String.valueOf(this.mDocCorrect.docID),
								this.mDocCorrect.docTitle);
						sDownloadProgress = mContext.getString(R.string.ob_file_download_progress)
								+ String.valueOf(progress)
								+ mContext.getString(R.string.ob_file_download_taging);
					} else {
						// With network the text has no prefix, which matches what
						// UpdateProgressTask writes on each update.
						sDownloadProgress = String.valueOf(progress)
								+ mContext.getString(R.string.ob_file_download_taging);
					}
				} else if (mDownloadStatus == 4) {
					sDownloadProgress = mContext.getString(R.string.ob_file_download_progress)
							+ String.valueOf(progress)
							+ mContext.getString(R.string.ob_file_download_taging);
				}
			}
			// For status 5, or any value not listed, the text stays empty.
			mDownload_progress.setText(sDownloadProgress);
			mDownload_progress.setVisibility(View.VISIBLE);
			// For status 3 with network this sets an animation resource. The cast below relies on
			// that resource yielding an AnimationDrawable.
			mStatus_tag.setImageResource(getDownloadStatusIcon(mDownloadStatus));
			if (mDownloadStatus == 1) {
				mZoomClickView.setOnClickListener(startDownload);
			} else if (mDownloadStatus == 2) {
				mZoomClickView.setOnClickListener(waitDownload);
			} else if (mDownloadStatus == 3) {
				if (!this.mIsExistNet) {
					mZoomClickView.setOnClickListener(pauseDownload);
				} else {
					AnimationDrawable draw = (AnimationDrawable) mStatus_tag
							.getDrawable();
					// A running animation is stopped and started again so that it restarts.
					if (!draw.isRunning()) {
						draw.start();
					} else {
						draw.stop();
						draw.start();
					}
					mZoomClickView.setOnClickListener(stopDownload);
					// Starts polling the record so that the text and icon follow the download
					// until it ends or pauses.
					loadTextTask(downUrl, mUserId, mStudentCode,
							String.valueOf(this.mDocCorrect.docID),
							this.mDocCorrect.docTitle, mDownload_progress,
							mStatus_tag, mZoomClickView);
				}
			} else if (mDownloadStatus == 4) {
				// Paused rows get pauseDownload, which puts the record back in the queue.
				mZoomClickView.setOnClickListener(pauseDownload);
			} else if (mDownloadStatus == 5) {
				mZoomClickView.setOnClickListener(successDownload);
			}
		} else {
			if (this.mDocCorrect.docStudyStatus == 0) {
				mFirst_img.setVisibility(View.VISIBLE);
			} else {
				mFirst_img.setVisibility(View.GONE);
			}
			mRresource_tag.setBackgroundResource(getResourseIcon(2));
			mCourse_name.setText(OBUtil.getString(mContext, R.string.ob_doc_unsupport_tip3));
			mCourse_edit.setText(OBUtil.getString(mContext, R.string.ob_doc_string_author, mDocCorrect.docAuthor));
		}	
	}

	/**
	 * 获取资源状态图标
	 */
	private int getResourseIcon(int resType) {
		int resId;
		switch (resType) {
		case 1:// 视频
			resId = R.drawable.img_course_video_icon;
			break;
		case 2:// 文本
			int type = OBUtil.getFileTypeFromUrl(downUrl);
			if (type == 10012 || type == 10010)
				resId = R.drawable.img_course_doc_pic;
			else
				resId = R.drawable.img_coures_doc_icon;
			break;
		default:
			resId = 0;
			break;
		}
		return resId;
	}

	/**
	 * 获取下载状态图标
	 */
	private int getDownloadStatusIcon(int status) {
		int resId;
		switch (status) {
		case 0:
			resId = R.drawable.img_download_animation3;
			break;
		case 1:// 开始下载
			resId = R.drawable.img_download_animation1;
			break;
		case 2:// 等待下载
			resId = R.drawable.img_upload_wait;
			break;
		case 3:// 正在下载
			if (this.mIsExistNet)
				resId = R.anim.anim_download_frame;
			else
				resId = R.drawable.img_upload_start;
			break;
		case 4:// 暂停下载
			resId = R.drawable.img_upload_start;
			break;
		case 5:// 下载成功
			resId = R.drawable.img_upload_success;
			break;
		default:
			resId = 0;
			break;
		}
		return resId;
	}

	/**
	 * Changes the listener on the status icon, not on mZoomClickView, and only for statuses 2 and
	 * 4; other statuses keep the current listener. The text and icon are always replaced when
	 * mDocCorrect is set.
	 */
	public void innerChangeView(int status, String progress) {
		if (mDocCorrect != null) {
			if (status == 2) {
				mStatus_tag.setOnClickListener(waitDownload);
			} else if (status == 4) {
				mStatus_tag.setOnClickListener(pauseDownload);
			}
			mDownload_progress.setText(progress);
			mStatus_tag.setImageResource(getDownloadStatusIcon(status));
		}
	}

	/**
	 * Stops a running download. If there is no record, or the pool is null, nothing changes on
	 * screen. Only when the pool reports that it removed the task is the row redrawn as paused
	 * through WHAT_STOP.
	 */
	OnClickListener stopDownload = new OnClickListener() {
		@Override
		public void onClick(View MyView) {
			// Clicks are counted only on the new course page (an OBLBaseActivity).
			if (mContext instanceof OBLBaseActivity)
				CountCourseScore.perClickUpdate(mDb,
						((OBLBaseActivity) mContext), courseId);
			boolean findFile = false;
			clickFile = mDb.queryDownloadDocFileUrl(downUrl, mUserId,
					mStudentCode, String.valueOf(mDocCorrect.docID),
					mDocCorrect.docTitle);
			if (clickFile.getId() != null && OBDownloadService.downloadPool != null)
				findFile = OBDownloadService.downloadPool.stopDownloadTask(clickFile);//点击停止，停止下载任务

			// No status is written to the database here; the row's look alone changes through
			// mHandler.
			if (findFile == true) {//在停止任务不为空的情况下，已经将下载任务从线程池中取出
				Message message = new Message();
				message.what = WHAT_STOP;
				message.obj = clickFile;
				mHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Adds a waiting record for this document and asks sendHandler to start it. A record that
	 * already exists only gives a toast. The pool-null and pool-present branches run the same
	 * steps.
	 */
	OnClickListener startDownload = new OnClickListener() {
		@Override
		public void onClick(View paramView) {
			if (mContext instanceof OBLBaseActivity)
				CountCourseScore.perClickUpdate(mDb,
						((OBLBaseActivity) mContext), courseId);
			boolean isExits = mDb.isExitsDocDownloadFile(downUrl, mUserId,
					mStudentCode, String.valueOf(mDocCorrect.docID), mDocCorrect.docTitle);
			if (isExits) {
				UIUtils.getInstance().showToast(
						mContext,
						R.string.ob_download_resource_exist);
			} else {
				if (OBDownloadService.downloadPool == null) {
					if (OBNetUtil.TestNoWIFI(mContext)) {
						// On a non-Wi-Fi network the first click asks for confirmation.
						// mNetChangeState is set as soon as the dialog shows, so later clicks skip
						// the dialog even if this one is cancelled.
						if (!mNetChangeState) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
									.setTitle(R.string.ob_download_net_change)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setMessage(R.string.ob_download_net_context)
									.setPositiveButton(R.string.ob_download_cancel_ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The insert must come first: it sets clickFile,
													// which netChangeStart sends as the message object.
													dealInsertDownload();
													netChangeStart();
												}
											})
									.setNegativeButton(R.string.ob_download_cancel_cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
							builder.create().show();
							mNetChangeState = true;
						} else {
							dealInsertDownload();
							netChangeStart();
						}
					} else {
						dealInsertDownload();
						noNetChangeStart();
					}
				} else {
					if (OBNetUtil.TestNoWIFI(mContext)) {
						if (!mNetChangeState) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
									.setTitle(R.string.ob_download_net_change)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setMessage(R.string.ob_download_net_context)
									.setPositiveButton(R.string.ob_download_cancel_ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													dealInsertDownload();
													netChangeStart();
												}
											})
									.setNegativeButton(R.string.ob_download_cancel_cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
							builder.create().show();
							mNetChangeState = true;
						} else {
							dealInsertDownload();
							netChangeStart();
						}
					} else {
						dealInsertDownload();
						noNetChangeStart();
					}
				}
			}
		}
	};

	/**
	 * Attached to paused rows, and to status 3 rows without network. It writes status 2 (waiting)
	 * through transitionPause, reads the record again so that the message carries the new status,
	 * and posts 300024 to sendHandler. The same confirmation dialog guards non-Wi-Fi networks.
	 */
	OnClickListener pauseDownload = new OnClickListener() {
		@Override
		public void onClick(View paramView) {
			if (mContext instanceof OBLBaseActivity)
				CountCourseScore.perClickUpdate(mDb,
						((OBLBaseActivity) mContext), courseId);
			if (OBDownloadService.downloadPool == null) {
				if (OBNetUtil.TestNoWIFI(mContext)) {
					if (!mNetChangeState) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
								.setTitle(R.string.ob_download_net_change)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage(R.string.ob_download_net_context)
								.setPositiveButton(R.string.ob_download_cancel_ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												transitionPause(
														downUrl,
														String.valueOf(
																mDocCorrect.docID),
														mDocCorrect.docTitle);
												OBDownloadFile currentDownload = mDb
														.queryDownloadDocFileUrl(
																downUrl,
																mUserId,
																mStudentCode,
																String.valueOf(
																		mDocCorrect.docID),
																mDocCorrect.docTitle);
												netChangePause(currentDownload);
											}

										})
								.setNegativeButton(R.string.ob_download_cancel_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
						builder.create().show();
						mNetChangeState = true;
					} else {
						transitionPause(downUrl,
								String.valueOf(mDocCorrect.docID),
								mDocCorrect.docTitle);
						OBDownloadFile currentDownload = mDb
								.queryDownloadDocFileUrl(downUrl, mUserId,
										mStudentCode,
										String.valueOf(mDocCorrect.docID),
										mDocCorrect.docTitle);
						netChangePause(currentDownload);
					}
				} else {
					transitionPause(downUrl, String.valueOf(mDocCorrect.docID),
							mDocCorrect.docTitle);
					OBDownloadFile currentDownload = mDb
							.queryDownloadDocFileUrl(downUrl, mUserId,
									mStudentCode,
									String.valueOf(mDocCorrect.docID),
									mDocCorrect.docTitle);
					noNetChangePause(currentDownload);
				}
			} else {
				if (OBNetUtil.TestNoWIFI(mContext)) {
					if (!mNetChangeState) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
								.setTitle(R.string.ob_download_net_change)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage(R.string.ob_download_net_context)
								.setPositiveButton(R.string.ob_download_cancel_ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												transitionPause(downUrl,
														String.valueOf(mDocCorrect.docID),
														mDocCorrect.docTitle);
												OBDownloadFile currentDownload = mDb
														.queryDownloadDocFileUrl(downUrl,mUserId,
																mStudentCode, String.valueOf(mDocCorrect.docID),
																mDocCorrect.docTitle);
												netChangePause(currentDownload);
											}

										})
								.setNegativeButton(R.string.ob_download_cancel_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
						builder.create().show();
						mNetChangeState = true;
					} else {
						transitionPause(downUrl,
								String.valueOf(mDocCorrect.docID),
								mDocCorrect.docTitle);
						OBDownloadFile currentDownload = mDb
								.queryDownloadDocFileUrl(downUrl, mUserId,
										mStudentCode,
										String.valueOf(mDocCorrect.docID),
										mDocCorrect.docTitle);
						netChangePause(currentDownload);
					}
				} else {
					transitionPause(downUrl, String.valueOf(mDocCorrect.docID),
							mDocCorrect.docTitle);
					OBDownloadFile currentDownload = mDb
							.queryDownloadDocFileUrl(downUrl, mUserId,
									mStudentCode,
									String.valueOf(mDocCorrect.docID),
									mDocCorrect.docTitle);
					noNetChangePause(currentDownload);
				}
			}
		}
	};

	/**
	 * Only counts the click; a finished download has no other action here.
	 */
	OnClickListener successDownload = new OnClickListener() {
		@Override
		public void onClick(View paramView) {
			if (mContext instanceof OBLBaseActivity)
				CountCourseScore.perClickUpdate(mDb,
						((OBLBaseActivity) mContext), courseId);
		}
	};

	/**
	 * Takes a queued download out of the pool's waiting list. Only if the pool reports success is
	 * the record set to 4 and read back. The fresh record is then posted as WHAT_WAIT, so mHandler
	 * shows its stored status and progress.
	 */
	OnClickListener waitDownload = new OnClickListener() {
		@Override
		public void onClick(View paramView) {
			if (mContext instanceof OBLBaseActivity)
				CountCourseScore.perClickUpdate(mDb,
						((OBLBaseActivity) mContext), courseId);
			boolean findFile = false;
			OBDownloadFile downFile = mDb.queryDownloadDocFileUrl(downUrl,
					mUserId, mStudentCode, String.valueOf(mDocCorrect.docID),
					mDocCorrect.docTitle);
			if (downFile.getId() != null) {
				if (OBDownloadService.downloadPool != null)
					findFile = OBDownloadService.downloadPool
							.stopWaitDownloadTask(downFile);
				if (findFile == true) {
					long startTime = System.currentTimeMillis();
					mDb.updateDocFileStatus(4, startTime, downUrl, mUserId,
							mStudentCode, String.valueOf(mDocCorrect.docID),
							mDocCorrect.docTitle);
					OBDownloadFile clickFile = mDb.queryDownloadDocFileUrl(
							downUrl, mUserId, mStudentCode,
							String.valueOf(mDocCorrect.docID),
							mDocCorrect.docTitle);
					mHandler.sendMessage(mHandler.obtainMessage(
							WHAT_WAIT, clickFile));
				}
			}
		}
	};

	/**
	 * Posts 300023 with arg1 110101 on the path where OBNetUtil.TestNoWIFI returned true.
	 * noNetChangeStart sends 101010 from the other path.
	 */
	private void netChangeStart() {
		Message message = new Message();
		message.what = 300023;
		message.arg1 = 110101;
		message.obj = clickFile;
		sendHandler.sendMessage(message);
	}

	private void noNetChangeStart() {
		Message message = new Message();
		message.what = 300023;
		message.arg1 = 101010;
		message.obj = clickFile;
		sendHandler.sendMessage(message);
	}

	/**
	 * Builds a new record with fileStatus and fileSecondStatus 2 and start position 0, then
	 * inserts it. It reads the row back so that clickFile holds the stored copy rather than the
	 * local object.
	 */
	public void dealInsertDownload() {
		Log.d(TAG, "The mobile is first");
		OBDownloadFile newOBDownloadFile = new OBDownloadFile();
		newOBDownloadFile = bornOBDownloadFile(newOBDownloadFile);
		newOBDownloadFile.fileUrl = downUrl;
		newOBDownloadFile.fileSecondStatus = 2;
		newOBDownloadFile.fileStartPos = 0;
		newOBDownloadFile.fileStatus = 2;
		newOBDownloadFile.fileId = String.valueOf(mDocCorrect.docID);
		this.mDb.addOBDownloadFile(newOBDownloadFile);
		Log.d(TAG, "The current download file is insert");
		if (mDb.isExitsDocDownloadFile(newOBDownloadFile.fileUrl, mUserId,
				mStudentCode, newOBDownloadFile.fileId,
				newOBDownloadFile.fileName))
			clickFile = mDb.queryDownloadDocFileUrl(downUrl, mUserId,
					mStudentCode, String.valueOf(mDocCorrect.docID),
					mDocCorrect.docTitle);
	}

	/**
	 * Fills the fields shared by every new record: owner keys, names, fileType 2, sizes and rates
	 * 0, and the current time in uploadData.
	 */
	private OBDownloadFile bornOBDownloadFile(
			OBDownloadFile downloadFile) {
		downloadFile.userId = mUserId;
		downloadFile.courseId = courseId;
		downloadFile.courseName = courseName;
		downloadFile.studentCode = mStudentCode;
		downloadFile.fileName = downName;
		downloadFile.fileType = 2;
		downloadFile.fileEndPos = 0;
		downloadFile.fileSize = 0;
		downloadFile.uploadData = System.currentTimeMillis();

		downloadFile.PrgogressRate = 0;
		downloadFile.RemainSize = 0;
		downloadFile.RemainTime = 0;
		downloadFile.RemainRate = 0;
		downloadFile.DataSize = 0;
		return downloadFile;
	}

	/**
	 * Writes status 2, waiting, with the current time, for the record with these keys.
	 */
	private void transitionPause(String resourceUrl, String fileId,
			String fileName) {
		long enterTime = System.currentTimeMillis();
		mDb.updateDocFileStatus(2, enterTime, resourceUrl, mUserId,
				mStudentCode, fileId, fileName);
	}
	
	/**
	 * Same as netChangeStart but with code 300024 and the given record. noNetChangePause below
	 * sends arg1 101010.
	 */
	private void netChangePause(OBDownloadFile clickFile) {
		Message message = new Message();
		message.what = 300024;
		message.arg1 = 110101;
		message.obj = clickFile;
		sendHandler.sendMessage(message);
	}

	private void noNetChangePause(OBDownloadFile clickFile) {
		Message message = new Message();
		message.what = 300024;
		message.arg1 = 101010;
		message.obj = clickFile;
		sendHandler.sendMessage(message);
	}
	
	/**
	 * The TextView tag holds an AsyBindTag while a task is bound. Any other tag, such as the
	 * Integer 1 set when a task ends, or a task already collected, gives null.
	 */
	private static UpdateProgressTask getTextWorkerTask(TextView textView) {
		if (textView != null) {
			final Object textTag = textView.getTag();
			if (textTag instanceof AsyBindTag) {
				final AsyBindTag asynTextContent = (AsyBindTag) textTag;
				return asynTextContent.getUpdateProgressTask();
			}
		}
		return null;
	}
	
	/**
	 * Returns false when the TextView's unfinished task already polls the same document, so that task
	 * keeps looping and no second one is started. Otherwise it cancels the old task and returns
	 * true so the caller starts a new one.
	 */
	public static boolean cancelPotentialWork(String docUrl, String docId,
			String docTitle, TextView textView) {

		final UpdateProgressTask updateProgressTask = getTextWorkerTask(textView);

		if (updateProgressTask != null && updateProgressTask.getStatus() != AsyncTask.Status.FINISHED) {
			final String textDocUrl = updateProgressTask.docUrl;
			final String textDocId = updateProgressTask.docId;
			final String textDocTitle = updateProgressTask.docTitle;
			// The three keys are set in loadTextTask before execute, so they are non-null even
			// before doInBackground runs.
			if (textDocUrl.equals(docUrl) && textDocId.equals(docId)
					&& textDocTitle.equals(docTitle)) {
				updateProgressTask.isLoopThread = true;
				return false;
			} else 
				updateProgressTask.cancel(true);
			// Clearing the flag stops the old loop at its next check, even when cancel(true) did
			// not interrupt it during a query.
			updateProgressTask.isLoopThread = false;
		}
		return true;
	}
	
	/**
	 * Starts a polling task for the document unless the TextView already has one for it. The task
	 * is stored weakly in the view's tag so that a later call can find it.
	 */
	public void loadTextTask(String docUrl, String userId, String studentCode,
			String docId, String docTitle, TextView textView,
			ImageView imageView, LinearLayout biglayout) {
		if (cancelPotentialWork(docUrl, docId, docTitle, textView)) {
			final UpdateProgressTask task = new UpdateProgressTask(
					textView, imageView, biglayout);
			task.docUrl = docUrl;
			task.docId = docId;
			task.docTitle = docTitle;
			final AsyBindTag asynTag = new AsyBindTag(task);
			textView.setTag(asynTag);
			// executeOnExecutor with THREAD_POOL_EXECUTOR lets several rows poll side by side
			// instead of queuing on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{docUrl,userId,studentCode,docId,docTitle});
			else
				task.execute(new String[]{docUrl,userId,studentCode,docId,docTitle});
		}
		
	}
	
	/**
	 * Inner task that polls one record through the outer mDb. Its parameters are URL, user id,
	 * student code, document id and title. It publishes 300029 with a percentage while the status
	 * is 3, and ends with 300028 on status 5, or with 300099 when the record is gone or paused. A
	 * record in any other status is queried again on the next pass without a pause.
	 */
	public class UpdateProgressTask extends AsyncTask<String, Bundle, Bundle> {
		
		/**
		 * Public so that cancelPotentialWork can keep or end the loop of a task already running.
		 */
		public boolean isLoopThread = true;
		/**
		 * Makes the first progress update, and only that one, switch the icon to the animation and
		 * start it.
		 */
		private boolean isStartAnimation = false;
		
		private String docUrl = null,docId = null,docTitle = null;
		/**
		 * Weak references keep the task from holding the row's views in memory.
		 */
		private final WeakReference<TextView> textViewReference;
		private final WeakReference<ImageView> imageView;
		private final WeakReference<LinearLayout> bigLayout;
		
		public UpdateProgressTask(TextView mTextView, ImageView mImageView,LinearLayout mBiglayout) {
			textViewReference = new WeakReference<TextView>(mTextView);
			imageView = new WeakReference<ImageView>(mImageView);
			bigLayout = new WeakReference<LinearLayout>(mBiglayout);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets both flags on every start, so a value left over from before counts for
			// nothing.
			isLoopThread = true;
			isStartAnimation =  false;
		}

		@Override
		protected Bundle doInBackground(String... params) {
			Bundle stateBundle = new Bundle();
			docUrl = params[0];
			docId = params[3];
			docTitle = params[4];
			OBDownloadFile loopDownFile;
			// Both the task's flag and the outer view's attach flag must hold. Detaching the row
			// ends the loop at the next check.
			while (isLoopThread && isStopUpdateView) {
				loopDownFile = mDb.queryDownloadDocFileUrl(params[0], params[1],
						params[2], params[3], params[4]);
				// No record: the row is redrawn through 300099 in onPostExecute.
				if (loopDownFile.getId() == null) {
					isLoopThread = false;
					stateBundle.clear();
					stateBundle.putInt("type", 300099);
				} else {
					// Cancellation only clears the flag; the rest of this pass still runs.
					if (isCancelled())
						isLoopThread = false;
					if (loopDownFile.fileStatus == 5) {
						stateBundle.clear();
						stateBundle.putInt("type", 300028);
						isLoopThread = false;
					} else if (loopDownFile.fileStatus == 3) {
						// Example: 750 of 3000 gives 25.
						int progress = (int) ((float) loopDownFile.fileStartPos
								/ loopDownFile.fileSize * 100);
						stateBundle.clear();
						stateBundle.putInt("type", 300029);
						stateBundle.putInt("progress", progress);
						// The bundle goes to the UI thread later, so it is sent as a copy.
						publishProgress(new Bundle(stateBundle)); // a copy: the next pass refills this one
						try {
							Thread.sleep(200); // a fifth of a second between updates, not a flood of them
						} catch (InterruptedException e) {
							isLoopThread = false;
						}
					} else if (loopDownFile.fileStatus == 4) {
						stateBundle.clear();
						stateBundle.putInt("type", 300099);
						isLoopThread = false;
					}
				}
			}
			// If the task was cancelled, onCancelled runs instead of onPostExecute. An empty
			// bundle gives type 0, which onPostExecute ignores.
			return stateBundle;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onProgressUpdate(Bundle... values) {
			super.onProgressUpdate(values);
			Bundle progress = values[0];
			if (progress.getInt("type") == 300029) {
				if (!isStartAnimation) {
					// The animation goes on the row's own mStatus_tag, not through the weak
					// imageView reference.
					mStatus_tag.setImageResource(getDownloadStatusIcon(3));
					AnimationDrawable draw = (AnimationDrawable) mStatus_tag
							.getDrawable();
					if (!draw.isRunning()) {
						draw.start();
					} else {
						draw.stop();
						draw.start();
					}
					isStartAnimation = true;
				}
				
				if (textViewReference != null) {
					final TextView currentView = textViewReference.get();
					if (currentView != null) {
						// A hidden progress text stops the polling after this update.
						if (currentView.getVisibility() == View.VISIBLE) {
							String sProgress = (String.valueOf(progress.getInt("progress")) + mContext
									.getString(R.string.ob_file_download_taging));
							currentView.setText(sProgress);
						} else {
							isLoopThread = false;
						}
					}
				}
			}
		}
		
		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			// Done: clears the text, shows the success icon and listener, and replaces the
			// AsyBindTag with 1 so that no task is found for this view. All three views must still
			// be alive.
			if (result.getInt("type") == 300028) {
				if (textViewReference != null && imageView != null
						&& bigLayout != null) {
					
					final TextView currentView = textViewReference.get();
					final ImageView currentImageView = imageView.get();
					final LinearLayout currentBigLayout = bigLayout.get();

					if (currentView != null && currentImageView != null
							&& currentBigLayout != null) {
						currentView.setText("");
						currentView.setTag(1);
						currentImageView
								.setImageResource(getDownloadStatusIcon(5));
						currentBigLayout.setOnClickListener(successDownload);
						isLoopThread = false;
					}
				}
			} else if (result.getInt("type") == 300099) {
				final TextView currentView = textViewReference.get();
				if (currentView != null)
					currentView.setTag(1);
				initView();
			}
		}
	}
	
	/**
	 * Holder stored as the TextView tag, pointing weakly at its task. Once the task is collected,
	 * the getter returns null and cancelPotentialWork allows a new task.
	 */
	static class AsyBindTag {
		private final WeakReference<UpdateProgressTask> updateProgressTaskReference;
		public AsyBindTag(UpdateProgressTask updateTask) {
			updateProgressTaskReference = new WeakReference<OBCourseTextDownload.UpdateProgressTask>(
					updateTask);
		}

		public UpdateProgressTask getUpdateProgressTask() {
			return updateProgressTaskReference.get();
		}
	}
	
}
