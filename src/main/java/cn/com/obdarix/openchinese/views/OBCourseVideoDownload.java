/*
 * Renders one course-video row of a download list and drives its download and playback actions.
 * The host sets the item, user, network flags, handler and course data, then sets the student
 * code, which triggers initView. initView reads the download record through OBDataUtils, shows a
 * size or progress text and an icon, and binds one of five click listeners by status. Start and
 * resume clicks write the record and post a message to the host's sendHandler; stop and
 * cancel-wait clicks go through OBDownloadService.downloadPool and repaint through the local
 * mHandler. While a download has status 3 and mIsExistNet is true, an UpdateProgressTask polls the
 * database and updates the row until the status changes.
 */
package cn.com.obdarix.openchinese.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import cn.com.obdarix.openchinese.activity_v8.course.OBMediaPlayer;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Description:
 * 课程视频下载自定义view
 */
public class OBCourseVideoDownload extends LinearLayout {

    private static final String TAG = "OBCourseVideoDownload";
    /**
     * Message codes for the local mHandler only. WHAT_WAIT follows a queued download being taken
     * out of the queue, and WHAT_STOP follows a running one being stopped. Both only repaint this
     * row.
     */
    private static final int WHAT_WAIT = 20011;
    private static final int WHAT_STOP = 20013;
    private ImageView mRresource_tag = null;
    private ImageView mStatus_tag = null;
    private TextView mCourse_name = null;
    private ImageView mDownload_play = null;
    private ImageView mFirst_img = null;
    private LinearLayout mInlargeClick = null;
    private TextView mDownload_progress = null;
    /**
     * Shared database helper taken in init. Every status read and write in this view goes through
     * it with the key (videoUrl, userId, studentCode, videoId).
     */
    private OBDataUtils mDb;
    /**
     * Record re-read after a start click or at a stop click. It is the payload that netChangeStart
     * and noNetChangeStart post to sendHandler, and that stopDownload posts to mHandler.
     */
    private OBDownloadFile clickFile;
    /**
     * Last record received by mHandler, used only to compute the repainted progress.
     */
    private OBDownloadFile changeFile;
    TimeZone currentTime = null;
    Locale currentLocale = null;
    private Context mContext;
    private VideoItem mItem;
    private String mUserId;
    private String studentCode;
    /**
     * Host handler for start messages (what 300023) and resume messages (what 300024). It must be
     * set before any start or pause click, because those paths call sendMessage on it without a
     * null check.
     */
    Handler sendHandler;
    /**
     * When true, start and pause clicks on a network where OBNetUtil.TestNoWIFI returns true skip
     * the confirmation dialog. The host can set it through setNetChanged, and this view sets it
     * true right after showing the dialog once.
     */
    private boolean mNetChangeState;
    private String courseId;
    private String courseName;
    private OBFileUtil mImageUtil;

    public OBCourseVideoDownload(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflation constructor. Both constructors call init, so mDb, mContext and mImageUtil are
     * ready before onFinishInflate looks up the children.
     */
    public OBCourseVideoDownload(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "The complex constructor method");
        init(context);
    }

    private void init(Context context) {
        mDb = OBDataUtils.getInstance(context);
        mContext = context;
        mImageUtil = OBFileUtil.getInstance(mContext);
    }

    /**
     * True means poll loops of this row may run; the UpdateProgressTask loop checks it on every
     * pass. It starts false, so a row created in code allows polling only after onAttachedToWindow
     * has run.
     */
    private boolean isStopUpdateView = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //初始化下载view
        isStopUpdateView = true;
        // The children exist only after inflation, so their fields are looked up here. initView
        // dereferences all of them without null checks.
        findView();
    }

    /**
     * 找到 下载 view中的控件
     */
    private void findView() {
        // Each id must be present in the inflated layout. A missing one leaves its field null, and
        // the first initView call would then fail on it.
        mRresource_tag = (ImageView) findViewById(R.id.videoScreenCut);
        mStatus_tag = (ImageView) findViewById(R.id.videoDownloadIcon);
        mCourse_name = (TextView) findViewById(R.id.videoName);
        mDownload_progress = (TextView) findViewById(R.id.videoDownloadValue);
        mDownload_play = (ImageView) findViewById(R.id.videoPlay);
        mFirst_img = (ImageView) findViewById(R.id.videoNew);
        mInlargeClick = (LinearLayout) findViewById(R.id.videolargeclick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A re-attached row allows polling again, but no task is restarted here; the next initView
        // starts one when the status is 3.
        isStopUpdateView = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag makes each running poll loop of this row exit at its next loop check,
        // within about one 200 ms sleep.
        isStopUpdateView = false;
    }

    public void setOBDownloadFile(VideoItem fileItem) {
        // Only stores the item. Nothing is drawn until setStudentCode or initView runs.
        mItem = fileItem;
    }

    public void setHandler(Handler handler) {
        sendHandler = handler;
    }

    public void setUserId(String userID) {
        this.mUserId = userID;
    }

    public void setNetChanged(boolean netChangeState) {
        mNetChangeState = netChangeState;
    }

    /**
     * Decides, for a record in status 3, between showing live progress with a polling task (true)
     * and writing the record back as status 4 (false). initView reads it, so it must be set before
     * setStudentCode.
     */
    private boolean mIsExistNet;

    public boolean ismIsExistNet() {
        return mIsExistNet;
    }

    public void setmIsExistNet(boolean mIsExistNet) {
        this.mIsExistNet = mIsExistNet;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Call order matters: the row is drawn only when mItem and mUserId were already set, because
     * initView reads the record with both. courseId and courseName are read only on clicks, so
     * they may be set later.
     */
    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
        if (mDb != null && mItem != null && mUserId != null && studentCode != null) {
            initView();
        }
    }

    /**
     * Preconditions: findView has run, and mItem, mUserId and studentCode are set. This method is
     * also re-entered from UpdateProgressTask.onPostExecute to redraw the row after a pause or a
     * removed record.
     */
    public void initView() {
        // A videoStudyStatus of 0 shows the badge image; any other value hides it.
        if (mItem.videoStudyStatus == 0) {
            mFirst_img.setVisibility(VISIBLE);
        } else {
            mFirst_img.setVisibility(GONE);
        }
        mCourse_name.setText(mItem.videoName);
        mImageUtil.displayImage(mRresource_tag, mItem.VideoPicUrl);

        // The result is used without a null check, and its id and fileUrl decide below whether a
        // download record exists.
        OBDownloadFile downloadFile = mDb.queryDownloadByFileUrl(mItem.videoUrl,
                mUserId, studentCode, String.valueOf(mItem.videoId));
        // Progress stays 0 unless a record exists with fileSize above 0, so a zero size never
        // reaches the division.
        int downloadProgress = 0;
        String sDownloadProgress = "";

        int downloadStatus;
        // A record whose id and fileUrl are both null counts as never downloaded. It is shown like
        // status 1, with the total size of the video.
        if (downloadFile.getId() == null && downloadFile.fileUrl == null) {
            downloadStatus = 1;
            // Sizes from 1024 upward are divided by 1024 and rounded. For example, videoSize 1500
            // gives 1.46484375, then 1.46, shown as "1.46" plus ob_download_value_unit. videoSize
            // 800 stays 800, shown as "800.0" plus ob_download_value_unit1.
            if (mItem.videoSize >= 1024) {
                double totalSizeM = mItem.videoSize / 1024.0;
                totalSizeM = changePoint(totalSizeM, 2);
                sDownloadProgress = String.valueOf(totalSizeM)
                        + mContext.getString(R.string.ob_download_value_unit);
            } else {
                double totalSizeM = mItem.videoSize;
                totalSizeM = changePoint(totalSizeM, 2);
                sDownloadProgress = String.valueOf(totalSizeM)
                        + mContext.getString(R.string.ob_download_value_unit1);
            }
        } else {
            downloadStatus = downloadFile.fileStatus;
            if (downloadFile.fileSize > 0) {
                // The float cast keeps integer division from giving 0. For example, fileStartPos
                // 512000 of fileSize 2048000 gives 0.25 × 100 = 25.
                downloadProgress = (int) ((float) downloadFile.fileStartPos / downloadFile.fileSize * 100);
            }
            // A record still in status 1 shows the same total-size text as no record.
            if (downloadStatus == 1) {
                double totalSizeM;
                if (mItem.videoSize >= 1024) {
                    totalSizeM = mItem.videoSize / 1024.0;
                    totalSizeM = changePoint(totalSizeM, 2);
                    sDownloadProgress = String.valueOf(totalSizeM)
                            + mContext.getString(R.string.ob_download_value_unit);
                } else {
                    totalSizeM = mItem.videoSize;
                    totalSizeM = changePoint(totalSizeM, 2);
                    sDownloadProgress = String.valueOf(totalSizeM)
                            + mContext.getString(R.string.ob_download_value_unit1);
                }
            } else if (downloadStatus == 2) {
                sDownloadProgress = mContext.getString(R.string.ob_file_download_wait);
            } else if (downloadStatus == 3) {
                // Without network, a running download is written back as status 4 with the current
                // time, and its text gets the paused prefix. The local downloadStatus stays 3, so
                // the icon comes from getDownloadStatusIcon(3), which without network keeps the
                // default icon, and pauseDownload is bound below.
                if (!mIsExistNet) {
                    long currentTime = System.currentTimeMillis();
                    mDb.updateFileStatus(
                            4,
                            currentTime, mItem.videoUrl, mUserId, studentCode,
                            String.valueOf(mItem.videoId));
                    sDownloadProgress = mContext.getString(R.string.ob_file_download_progress)
                            + String.valueOf(downloadProgress)
                            + mContext.getString(R.string.ob_file_download_taging);

                } else {
                    // With network, the percentage is shown without the ob_file_download_progress
                    // prefix; UpdateProgressTask then keeps it current.
                    sDownloadProgress = String.valueOf(downloadProgress) +
                            mContext.getString(R.string.ob_file_download_taging);
                }
            } else if (downloadStatus == 4) {
                sDownloadProgress = mContext.getString(R.string.ob_file_download_progress) +
                        String.valueOf(downloadProgress) +
                        mContext.getString(R.string.ob_file_download_taging);
            }
        }
        mDownload_progress.setText(sDownloadProgress);
        mDownload_progress.setVisibility(VISIBLE);
        // The icon follows the local status, not the value possibly just written to the database.
        mStatus_tag.setImageResource(getDownloadStatusIcon(downloadStatus));

        if (downloadStatus == 1) {
            mInlargeClick.setOnClickListener(startDownload);
        } else if (downloadStatus == 2) {
            mInlargeClick.setOnClickListener(waitDownload);
        } else if (downloadStatus == 3) {
            if (!mIsExistNet) {
                mInlargeClick.setOnClickListener(pauseDownload);
            } else {
                // For status 3 with network, getDownloadStatusIcon returns the frame animation
                // resource, so this drawable is an AnimationDrawable. Stopping and starting again
                // restarts it from its first frame when it was already running.
                AnimationDrawable draw = (AnimationDrawable) mStatus_tag.getDrawable();
                if (!draw.isRunning()) {
                    draw.start();
                } else {
                    draw.stop();
                    draw.start();
                }
                mInlargeClick.setOnClickListener(stopDownload);
                // This keeps one poll per text view. cancelPotentialWork makes a repeated initView
                // for the same video reuse the running task instead of starting a second one.
                loadTextTask(mItem.videoUrl, mUserId, studentCode,
                        String.valueOf(mItem.videoId), mDownload_progress,
                        mStatus_tag, mInlargeClick);
            }
        } else if (downloadStatus == 4) {
            mInlargeClick.setOnClickListener(pauseDownload);
        } else if (downloadStatus == 5) {
            mInlargeClick.setOnClickListener(successDownload);
        }

        //打开视频播放
        mDownload_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "The video is clicked =" + courseId);
                // Clicks are counted only on the new course page (an OBLBaseActivity); the old
                // page keeps no study-time session.
                if (mContext instanceof OBLBaseActivity)
                    CountCourseScore.perClickUpdate(mDb, (OBLBaseActivity) mContext, courseId);
                String downUrl = mItem.videoUrl;
                String identfyId = String.valueOf(mItem.videoId);
                Intent playIntent = new Intent();
                Bundle playBundle = new Bundle();
                // Only a null videoUrl skips the record lookup. The intent then carries just the
                // course fields added after this block.
                if (downUrl != null && identfyId != null) {
                    OBDownloadFile clickCurrent = mDb.queryDownloadByFileUrl(
                            downUrl, mUserId, studentCode, identfyId);
                    // Online: with no record, or with status 1 or 4, the remote URL is streamed.
                    // Status 5 plays the local file, and any other status is refused with a toast.
                    // Each accepted path counts a click through computeClickCount.
                    if (OBNetUtil.checkNet(mContext)) {
                        if (clickCurrent.getId() == null) {
                            playBundle.putString("videopath", downUrl);
                            playBundle.putString("videoname", mItem.videoName);
                            playBundle.putInt("isnet", 90001);
                            //计算点播数
                            CountCourseScore.computeClickCount(mDb, mUserId, studentCode, courseId,
                                    String.valueOf(mItem.videoId));
                        } else {
                            if (clickCurrent.fileStatus == 1 ||
                                    clickCurrent.fileStatus == 4) {
                                playBundle.putString("videopath", downUrl);
                                playBundle.putString("videoname", mItem.videoName);
                                playBundle.putInt("isnet", 90001);
                                //计算点播数
                                CountCourseScore.computeClickCount(mDb, mUserId, studentCode, courseId,
                                        String.valueOf(mItem.videoId));
                            } else {
                                if (clickCurrent.fileStatus == 5) {
                                    OBSDCardFileUtil sdCardUtil = new OBSDCardFileUtil();
                                    // The local file name is the download directory plus videoName
                                    // plus the URL's extension. For example, videoName "Lesson1"
                                    // with a URL ending ".../a.mp4" gives the directory path
                                    // followed by "Lesson1.mp4".
                                    String filePath1 = sdCardUtil.getDownloadPath() +
                                            mItem.videoName + downUrl.substring(downUrl.lastIndexOf("."),
                                            downUrl.length());
                                    playBundle.putString("videopath", filePath1);
                                    playBundle.putString("videoname", mItem.videoName);
                                    playBundle.putInt("isnet", 90001);
                                    //计算点播数
                                    CountCourseScore.computeClickCount(mDb, mUserId, studentCode,
                                            courseId, String.valueOf(mItem.videoId));
                                } else {
                                    // Statuses 2 and 3 fall here, so a video that is queued or
                                    // downloading cannot be played online.
                                    UIUtils.getInstance().showToast(mContext,
                                            mContext.getResources().getString(
                                                    R.string.ob_download_video_downloading));
                                    return;
                                }
                            }
                        }
                    } else {
                        // Offline, only a finished download (status 5) plays. It is flagged 90002
                        // instead of 90001, and no click is counted.
                        if (clickCurrent.getId() == null) {
                            UIUtils.getInstance().showToast(mContext,
                                    mContext.getResources().getString(
                                            R.string.downloading_not_pdf_view));
                            return;
                        } else {
                            if (clickCurrent.fileStatus == 5) {
                                OBSDCardFileUtil sdCardUtil = new OBSDCardFileUtil();
                                String filePath1 = sdCardUtil.getDownloadPath() +
                                        mItem.videoName + downUrl.substring(downUrl.lastIndexOf("."),
                                        downUrl.length());
                                playBundle.putString("videopath", filePath1);
                                playBundle.putString("videoname", mItem.videoName);
                                playBundle.putInt("isnet", 90002);
                            } else {
                                UIUtils.getInstance().showToast(mContext, mContext.getResources()
                                        .getString(R.string.downloading_not_pdf_view));
                                return;
                            }
                        }
                    }
                }
                // These extras are added on every path that reaches this point, including the one
                // that skipped the record lookup.
                playBundle.putString("courseId", courseId);
                playBundle.putString("studentCode", studentCode);
                playBundle.putInt("videoId", mItem.videoId);
                if (Build.VERSION.SDK_INT >= 14) {
                    playIntent.setClass(mContext, OBMediaPlayer.class);
                } else {
                    playIntent.setClass(mContext, OBMediaPlayer.class);
                }
                playIntent.putExtras(playBundle);
                mContext.startActivity(playIntent);
            }
        });
    }

    /**
     * 转换成 twobit小数位
     * @param num 要转换的数值
     * @param pos 小数点位数
     * @return double型 数据
     */
    private double changePoint(double num, int pos) {
        // new BigDecimal(double) takes the exact binary value, which is then rounded half-up to
        // pos places. For example, 1.46484375 becomes 1.46, and 2.0 stays 2.0.
        BigDecimal b = new BigDecimal(num);
        double newNum = b.setScale(pos, BigDecimal.ROUND_HALF_UP).doubleValue();
        return newNum;
    }

    /**
     * 改变下载进度
     * @param status 下载状态(等待下载,暂停下载,正在下载..)
     * @param progress 进度
     */
    public void innerChangeView(int status, String progress) {
        // Ignored until an item is set. Only statuses 2 and 4 rebind the click; any other status
        // keeps the current listener and changes only the text and icon.
        if (mItem != null) {
            if (status == 2) {
                mInlargeClick.setOnClickListener(waitDownload);
            } else if (status == 4) {
                mInlargeClick.setOnClickListener(pauseDownload);
            }
            mDownload_progress.setText(progress);
            mStatus_tag.setImageResource(getDownloadStatusIcon(status));
        }
    }


    /**
     * 根据下载状态得到图标
     * @param status 下载状态(等待下载,暂停下载,正在下载..)
     * @return 对应于图片资源中心图片ID
     */
    private int getDownloadStatusIcon(int status) {
        // img_upload_start stays as the result for status 4 and for status 3 without network.
        // Status 3 with network gives the frame animation, 5 the success icon, and any status
        // outside 0 to 5 gives 0.
        int icon = R.drawable.img_upload_start;
        switch (status) {
            case 0:
                icon = R.drawable.img_download_animation3;
                break;
            case 1:
                icon = R.drawable.img_download_animation1;
                break;
            case 2:
                icon = R.drawable.img_upload_wait;
                break;
            case 3:
                if (mIsExistNet) {
                    // This is an animation resource, not a drawable, and initView and
                    // onProgressUpdate rely on it becoming an AnimationDrawable in mStatus_tag.
                    icon = R.anim.anim_download_frame;
                }
                break;
            case 4:
                break;
            case 5:
                icon = R.drawable.img_upload_success;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    /**
     * Start listener. An existing record only shows a toast. Otherwise a record with status 2 is
     * built by bornOBDownloadFile and inserted, re-read into clickFile so the payload carries the
     * database id, and announced to the host through sendHandler.
     */
    OnClickListener startDownload = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //添加计算评分
            if (mContext instanceof OBLBaseActivity)
                CountCourseScore.perClickUpdate(mDb, (OBLBaseActivity) mContext, courseId);
            if (mDb.isExitsOBDownloadFile(mItem.videoUrl, mUserId, studentCode,
                    String.valueOf(mItem.videoId))) {
                UIUtils.getInstance().showToast(mContext, R.string.ob_download_resource_exist);
            } else {
                // Both branches on downloadPool take the same steps. Only the network test and
                // mNetChangeState choose between the dialog path, the direct path with
                // netChangeStart, and the noNetChangeStart path.
                if (OBDownloadService.downloadPool == null) {
                    // When TestNoWIFI is true and mNetChangeState is false, the record is created
                    // only after the user confirms the dialog. Cancelling only dismisses it.
                    if (OBNetUtil.TestNoWIFI(mContext)) {
                        if (!mNetChangeState) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.ob_download_net_change)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setMessage(R.string.ob_download_net_context)
                                    .setPositiveButton(R.string.ob_download_cancel_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    OBDownloadFile newOBDownloadFile =
                                                            new OBDownloadFile();
                                                    newOBDownloadFile = bornOBDownloadFile(
                                                            newOBDownloadFile);
                                                    mDb.addOBDownloadFile(newOBDownloadFile);
                                                    // If the insert did not produce a findable record,
                                                    // clickFile keeps its earlier value, which may be
                                                    // null, and that value is what gets posted.
                                                    if (mDb.isExitsOBDownloadFile(newOBDownloadFile.fileUrl,
                                                            mUserId, studentCode, newOBDownloadFile.fileId)) {
                                                        clickFile = mDb.queryDownloadByFileUrl(
                                                                mItem.videoUrl, mUserId, studentCode,
                                                                String.valueOf(mItem.videoId));
                                                    }
                                                    netChangeStart();
                                                }
                                            })
                                    .setNegativeButton(R.string.ob_download_cancel_cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                            builder.create().show();
                            // The flag is set right after the dialog is shown, not on confirm. A
                            // cancelled dialog is therefore still not shown again by this view.
                            mNetChangeState = true;
                        } else {
                            OBDownloadFile newOBDownloadFile = new OBDownloadFile();
                            newOBDownloadFile = bornOBDownloadFile(newOBDownloadFile);
                            mDb.addOBDownloadFile(newOBDownloadFile);
                            if (mDb.isExitsOBDownloadFile(newOBDownloadFile.fileUrl,
                                    mUserId, studentCode, newOBDownloadFile.fileId)) {
                                clickFile = mDb.queryDownloadByFileUrl(mItem.videoUrl,
                                        mUserId, studentCode, String.valueOf(mItem.videoId));
                            }
                            netChangeStart();
                        }
                    } else {
                        OBDownloadFile newOBDownloadFile = new OBDownloadFile();
                        newOBDownloadFile = bornOBDownloadFile(newOBDownloadFile);
                        mDb.addOBDownloadFile(newOBDownloadFile);
                        if (mDb.isExitsOBDownloadFile(newOBDownloadFile.fileUrl,
                                mUserId, studentCode, newOBDownloadFile.fileId)) {
                            clickFile = mDb.queryDownloadByFileUrl(mItem.videoUrl,
                                    mUserId, studentCode, String.valueOf(mItem.videoId));
                        }
                        // When TestNoWIFI is false, the noNetChangeStart variant is posted. It
                        // differs from netChangeStart only in arg1.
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
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    OBDownloadFile newOBDownloadFile =
                                                            new OBDownloadFile();
                                                    newOBDownloadFile = bornOBDownloadFile(
                                                            newOBDownloadFile);
                                                    mDb.addOBDownloadFile(newOBDownloadFile);
                                                    if (mDb.isExitsOBDownloadFile(
                                                            newOBDownloadFile.fileUrl,
                                                            mUserId, studentCode,
                                                            newOBDownloadFile.fileId)) {
                                                        clickFile = mDb.queryDownloadByFileUrl(
                                                                mItem.videoUrl, mUserId, studentCode,
                                                                String.valueOf(mItem.videoId));
                                                    }
                                                    netChangeStart();
                                                }
                                            })
                                    .setNegativeButton(R.string.ob_download_cancel_cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                            builder.create().show();
                            mNetChangeState = true;
                        } else {
                            OBDownloadFile newOBDownloadFile = new OBDownloadFile();
                            newOBDownloadFile = bornOBDownloadFile(newOBDownloadFile);
                            mDb.addOBDownloadFile(newOBDownloadFile);
                            if (mDb.isExitsOBDownloadFile(newOBDownloadFile.fileUrl, mUserId,
                                    studentCode, newOBDownloadFile.fileId)) {
                                clickFile = mDb.queryDownloadByFileUrl(
                                        mItem.videoUrl, mUserId, studentCode,
                                        String.valueOf(mItem.videoId));
                            }
                            netChangeStart();
                        }
                    } else {
                        OBDownloadFile newOBDownloadFile = new OBDownloadFile();
                        newOBDownloadFile = bornOBDownloadFile(newOBDownloadFile);
                        mDb.addOBDownloadFile(newOBDownloadFile);
                        if (mDb.isExitsOBDownloadFile(newOBDownloadFile.fileUrl, mUserId, studentCode,
                                newOBDownloadFile.fileId)) {
                            clickFile = mDb.queryDownloadByFileUrl(
                                    mItem.videoUrl, mUserId, studentCode,
                                    String.valueOf(mItem.videoId));
                        }
                        noNetChangeStart();
                    }
                }
            }
        }
    };

    /**
     * Stop listener. The row is repainted only when downloadPool exists, the record exists and
     * stopDownloadTask reports success; otherwise nothing changes here.
     */
    OnClickListener stopDownload = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //添加计算评分
            if (mContext instanceof OBLBaseActivity)
                CountCourseScore.perClickUpdate(mDb, (OBLBaseActivity) mContext, courseId);
            clickFile = mDb.queryDownloadByFileUrl(mItem.videoUrl, mUserId, studentCode,
                    String.valueOf(mItem.videoId));
            boolean isBreakLoop = false;
            if (clickFile.getId() != null) {
                if (OBDownloadService.downloadPool != null) {
                    if (OBDownloadService.downloadPool.stopDownloadTask(clickFile)) {
                        isBreakLoop = true;
                    }
                }
                if (isBreakLoop) {
                    Message pauseItem = new Message();
                    pauseItem.what = WHAT_STOP;
                    pauseItem.obj = clickFile;
                    mHandler.sendMessage(pauseItem);
                }
            }
        }
    };

    /**
     * Pause listener, bound to paused records. transitionPause writes status 2 first, and the
     * record is then re-read, so the message posted to sendHandler carries status 2. Dialog and
     * flag handling match startDownload, and both branches on downloadPool take the same steps.
     */
    OnClickListener pauseDownload = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //添加计算评分
            if (mContext instanceof OBLBaseActivity)
                CountCourseScore.perClickUpdate(mDb, (OBLBaseActivity) mContext, courseId);
            if (OBDownloadService.downloadPool == null) {
                if (OBNetUtil.TestNoWIFI(mContext)) {
                    if (!mNetChangeState) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                .setTitle(R.string.ob_download_net_change)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage(R.string.ob_download_net_context)
                                .setPositiveButton(R.string.ob_download_cancel_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                transitionPause(mItem.videoUrl);
                                                OBDownloadFile currentDownload =
                                                        mDb.queryDownloadByFileUrl(
                                                                mItem.videoUrl, mUserId, studentCode,
                                                                String.valueOf(mItem.videoId));
                                                netChangePause(currentDownload);
                                            }
                                        })
                                .setNegativeButton(R.string.ob_download_cancel_cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        // As in startDownload, the flag is set on showing the dialog, so a
                        // cancelled dialog does not reappear for this view.
                        builder.create().show();
                        mNetChangeState = true;
                    } else {
                        transitionPause(mItem.videoUrl);
                        OBDownloadFile currentDownload = mDb.queryDownloadByFileUrl(
                                mItem.videoUrl, mUserId, studentCode,
                                String.valueOf(mItem.videoId));
                        netChangePause(currentDownload);
                    }
                } else {
                    transitionPause(mItem.videoUrl);
                    OBDownloadFile currentDownload = mDb.queryDownloadByFileUrl(
                            mItem.videoUrl, mUserId, studentCode, String.valueOf(mItem.videoId));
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
                                                transitionPause(mItem.videoUrl);
                                                OBDownloadFile currentDownload = mDb.queryDownloadByFileUrl(
                                                        mItem.videoUrl, mUserId, studentCode,
                                                        String.valueOf(mItem.videoId));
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
                        transitionPause(mItem.videoUrl);
                        OBDownloadFile currentDownload = mDb.queryDownloadByFileUrl(
                                mItem.videoUrl, mUserId, studentCode,
                                String.valueOf(mItem.videoId));
                        netChangePause(currentDownload);
                    }
                } else {
                    transitionPause(mItem.videoUrl);
                    OBDownloadFile currentDownload = mDb.queryDownloadByFileUrl(mItem.videoUrl,
                            mUserId, studentCode,
                            String.valueOf(mItem.videoId));
                    noNetChangePause(currentDownload);
                }
            }
        }
    };

    /**
     * A finished download needs no action on its row; the click only counts toward the course
     * score.
     */
    OnClickListener successDownload = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //添加计算评分
            if (mContext instanceof OBLBaseActivity)
                CountCourseScore.perClickUpdate(mDb, (OBLBaseActivity) mContext, courseId);
        }
    };

    /**
     * Wait listener. It removes a queued download through stopWaitDownloadTask. Only on success,
     * status 4 is written, and the re-read record (now status 4) is sent as WHAT_WAIT, so
     * innerChangeView binds pauseDownload.
     */
    OnClickListener waitDownload = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //添加计算评分
            if (mContext instanceof OBLBaseActivity)
                CountCourseScore.perClickUpdate(mDb, (OBLBaseActivity) mContext, courseId);
            OBDownloadFile currentItem = mDb.queryDownloadByFileUrl(
                    mItem.videoUrl, mUserId, studentCode,
                    String.valueOf(mItem.videoId));
            if (currentItem.getId() != null) {
                boolean isBreakLoop = false;
                if (OBDownloadService.downloadPool != null) {
                    if (OBDownloadService.downloadPool.stopWaitDownloadTask(currentItem)) {
                        isBreakLoop = true;
                    }
                }
                if (isBreakLoop) {
                    long currentTime = System.currentTimeMillis();
                    mDb.updateFileStatus(
                            4,
                            currentTime, mItem.videoUrl, mUserId, studentCode,
                            String.valueOf(mItem.videoId));
                    OBDownloadFile clickItem = mDb.queryDownloadByFileUrl(
                            mItem.videoUrl, mUserId, studentCode,
                            String.valueOf(mItem.videoId));
                    mHandler.sendMessage(mHandler.obtainMessage(WHAT_WAIT, clickItem));
                }
            }
        }
    };

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * this view, where the UI changes in innerChangeView must happen.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_WAIT:
                    changeFile = (OBDownloadFile) msg.obj;
                    // Same percentage as in initView, taken from the record carried by the
                    // message. For example, 300000 of 1200000 gives 25.
                    int downloadProgress = (int) ((float) changeFile.fileStartPos
                            / changeFile.fileSize * 100);
                    String progress = mContext.getString(R.string.ob_file_download_progress) +
                            String.valueOf(downloadProgress) +
                            mContext.getString(R.string.ob_file_download_taging);
                    innerChangeView(changeFile.fileStatus, progress);
                    break;
                case WHAT_STOP:
                    changeFile = (OBDownloadFile) msg.obj;
                    downloadProgress = (int) ((float) changeFile.fileStartPos
                            / changeFile.fileSize * 100);
                    progress = mContext.getString(R.string.ob_file_download_progress) +
                            String.valueOf(downloadProgress) +
                            mContext.getString(R.string.ob_file_download_taging);
                    // Status 4 is forced because the record was read before stopping and may still
                    // show 3. This binds pauseDownload and keeps the default icon.
                    innerChangeView(4,
                            progress);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 立即开始
     */
    private void netChangeStart() {
        // Both start methods post clickFile with what 300023. This one sets arg1 110101 and
        // follows the dialog or mNetChangeState path; noNetChangeStart sets 101010.
        Message pauseItem = new Message();
        pauseItem.what = 300023;
        pauseItem.arg1 = 110101;
        pauseItem.obj = clickFile;
        sendHandler.sendMessage(pauseItem);
    }

    /**
     * 开始
     */
    private void noNetChangeStart() {
        Message pauseItem = new Message();
        pauseItem.what = 300023;
        pauseItem.arg1 = 101010;
        pauseItem.obj = clickFile;
        sendHandler.sendMessage(pauseItem);
    }

    /**
     * 生成一个OBDownloadFile
     * @param downloadFile 下载文件实体类
     * @return 下载文件实体
     */
    private OBDownloadFile bornOBDownloadFile(OBDownloadFile downloadFile) {
        // Fills a new queued record for mItem. The sizes are videoSize × 1024, so videoSize 1500
        // gives 1536000, matching the byte-like fileStartPos/fileSize ratio used for progress.
        // Position and rates start at 0, and fileStatus and fileSecondStatus start at 2.
        downloadFile.userId = mUserId;
        downloadFile.courseId = courseId;
        downloadFile.courseName = courseName;
        downloadFile.studentCode = studentCode;
        downloadFile.fileId = String.valueOf(mItem.videoId);
        downloadFile.fileName = mItem.videoName;
        downloadFile.fileType = 1;
        downloadFile.fileEndPos = 0;
        downloadFile.fileSize = mItem.videoSize * 1024;
        downloadFile.uploadData = System.currentTimeMillis();
        downloadFile.PrgogressRate = 0;
        downloadFile.RemainSize = mItem.videoSize * 1024;
        downloadFile.RemainTime = 0;
        downloadFile.RemainRate = 0;
        downloadFile.DataSize = mItem.videoSize * 1024;
        downloadFile.fileUrl = mItem.videoUrl;

        downloadFile.fileSecondStatus = 2;
        downloadFile.fileStartPos = 0;
        downloadFile.fileStatus = 2;
        return downloadFile;
    }

    /**
     * Writes status 2 with the current time. The URL comes from the argument, but the id always
     * comes from mItem.
     */
    private void transitionPause(String resourceUrl) {
        long currentTime = System.currentTimeMillis();
        mDb.updateFileStatus(2, currentTime,
                resourceUrl, mUserId, studentCode, String.valueOf(mItem.videoId));
    }

    /**
     * Resume message with what 300024, as in noNetChangePause. Here arg1 is 110101 for the dialog
     * or mNetChangeState path, against 101010 there.
     */
    private void netChangePause(OBDownloadFile clickFile) {
        Message pauseItem = new Message();
        pauseItem.what = 300024;
        pauseItem.arg1 = 110101;
        pauseItem.obj = clickFile;
        sendHandler.sendMessage(pauseItem);
    }

    private void noNetChangePause(OBDownloadFile clickFile) {
        Message pauseItem = new Message();
        pauseItem.what = 300024;
        pauseItem.arg1 = 101010;
        pauseItem.obj = clickFile;
        sendHandler.sendMessage(pauseItem);
    }

    /**
     * Returns null when the text view has no tag, when its tag is not an AsyBindTag (such as the
     * Integer 1 set in onPostExecute), or when the weakly held task was collected.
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
     * Held as the text view's tag. The weak reference lets the task be collected once nothing else
     * holds it.
     */
    static class AsyBindTag {
        private final WeakReference<UpdateProgressTask> updateProgressTaskReference;

        public AsyBindTag(UpdateProgressTask updateTask) {
            updateProgressTaskReference = new WeakReference<>(updateTask);
        }

        public UpdateProgressTask getUpdateProgressTask() {
            return updateProgressTaskReference.get();
        }
    }

    /**
     * 终止线程
     * @param videoUrl 视频RUL地址
     * @param videoId videoID
     * @param textView UI画面中的TextView控件
     * @return result
     */
    public static boolean cancelPotentialWork(String videoUrl, String videoId,
                                              TextView textView) {
        boolean result = false;
        final UpdateProgressTask updateProgressTask = getTextWorkerTask(textView);
        if (updateProgressTask != null) {
            final String textVideoUrl = updateProgressTask.videoUrl;
            final String textVideoId = updateProgressTask.videoId;

            // The same video is already being polled for this text view by an unfinished task
            // whose background work has begun. That task is kept
            // by setting its isLoopThread to true again, and false is returned so loadTextTask
            // starts no second task. A task bound to another video is cancelled and stopped, and
            // true is returned. With no bound task, true is also returned.
            if (updateProgressTask.getStatus() != AsyncTask.Status.FINISHED
                    && textVideoUrl != null && textVideoId != null
                    && textVideoUrl.equals(videoUrl) && textVideoId.equals(videoId)) {
                updateProgressTask.isLoopThread = true;
                return result;
            } else {
                updateProgressTask.cancel(true);
                updateProgressTask.isLoopThread = false;
            }
        }
        return true;
    }

    /**
     * 加在文字任务
     * @param videoUrl 视频URL
     * @param userId      用户ID
     * @param studentCode 个人ID
     * @param videoId     视频ID
     * @param textView    画面中文字VIew
     * @param imageView    画面中图标VIew
     * @param biglayout    大控件VIew
     */
    public void loadTextTask(String videoUrl, String userId, String studentCode, String videoId,
                             TextView textView, ImageView imageView, LinearLayout biglayout) {
        // A new task is started only when cancelPotentialWork returns true. The AsyBindTag is set
        // before execution, so a second call for the same view already finds this task.
        if (cancelPotentialWork(videoUrl, videoId, textView)) {
            //开启一个新的后台任务来异步更新下载进度
            final UpdateProgressTask task = new UpdateProgressTask(
                    textView, imageView, biglayout);
            final AsyBindTag asynTag = new AsyBindTag(task);
            textView.setTag(asynTag);
            // On API 14 and above, execute() runs tasks one after another. The thread pool lets
            // the long-running polls of several rows progress in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl, userId,
                        studentCode, videoId);
            } else {
                task.execute(videoUrl, userId, studentCode, videoId);
            }
        }
    }

    /**
     * Inner class, so it reads mDb, mContext, mStatus_tag and isStopUpdateView of the row that
     * created it. Params are videoUrl, userId, studentCode and videoId, in the order of the
     * database query.
     */
    public class UpdateProgressTask extends AsyncTask<String, Bundle, Bundle> {
        private final WeakReference<TextView> textViewReference;
        private final WeakReference<ImageView> imageView;
        private final WeakReference<LinearLayout> bigLayout;
        /**
         * Public so cancelPotentialWork can keep or end the loop. It is also cleared on the UI
         * thread in onProgressUpdate, and the background loop reads it on each pass.
         */
        public boolean isLoopThread = true;
        /**
         * Ensures the animation is restarted once per task, on its first progress update.
         */
        private boolean isStartAnimation = false;
        /**
         * Set only when doInBackground starts. cancelPotentialWork treats a task with null values
         * as bound to another video and cancels it.
         */
        private String videoUrl = null;
        private String videoId = null;

        public UpdateProgressTask(TextView mTextView, ImageView mImageView, LinearLayout mBiglayout) {
            textViewReference = new WeakReference<TextView>(mTextView);
            imageView = new WeakReference<ImageView>(mImageView);
            bigLayout = new WeakReference<LinearLayout>(mBiglayout);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset in case the flag was changed between construction and execution.
            isLoopThread = true;
            isStartAnimation = false;
        }

        @Override
        protected Bundle doInBackground(String... params) {
            // Reused on every pass. The returned bundle holds whatever the last pass wrote, and
            // stays empty if the loop never ran because the row was not allowing updates.
            Bundle stateBundle = new Bundle();
            videoUrl = params[0];
            videoId = params[3];
            // Polls the database until a stop condition is met. isStopUpdateView is set true in
            // onFinishInflate and onAttachedToWindow and false in onDetachedFromWindow, so
            // detaching the view ends every
            // poll loop started for it. isLoopThread is cleared on status 5, on status 4, when no
            // record exists, after cancellation, or when the text view is no longer visible.
            while (isLoopThread && isStopUpdateView) {
                OBDownloadFile downloadFile = mDb.queryDownloadByFileUrl(params[0], params[1], params[2], params[3]);
                if (downloadFile.getId() != null) {
                    if (isCancelled()) {
                        isLoopThread = false;
                    }
                    // 300028 marks a finished download and ends the loop. 300029 is published on
                    // each pass while status is 3. 300099 ends the loop and redraws the row.
                    if (downloadFile.fileStatus == 5) {
                        stateBundle.clear();
                        stateBundle.putInt("type", 300028);
                        isLoopThread = false;
                    } else if (downloadFile.fileStatus == 3) {
                        // Same float percentage as in initView, for example 1000 of 4000 gives 25.
                        int downloadProgress = (int) ((float) downloadFile.fileStartPos / downloadFile.fileSize * 100);
                        stateBundle.clear();
                        stateBundle.putInt("type", 300029);
                        stateBundle.putInt("progress", downloadProgress);
                        publishProgress(new Bundle(stateBundle)); // a copy: the next pass refills this one
                        try {
                            Thread.sleep(200); // a fifth of a second between updates, not a flood of them
                        } catch (InterruptedException e) {
                            // cancel(true) interrupts the sleeping thread, which lands here and
                            // ends the loop.
                            isLoopThread = false;
                        }
                    } else if (downloadFile.fileStatus == 4) {
                        stateBundle.clear();
                        stateBundle.putInt("type", 300099);
                        isLoopThread = false;
                    }
                } else {
                    isLoopThread = false;
                    stateBundle.clear();
                    stateBundle.putInt("type", 300099);
                }
            }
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
            // Only 300029 updates are published, so every call here carries a progress value.
            if (progress.getInt("type") == 300029) {
                if (!isStartAnimation) {
                    // The outer mStatus_tag is used here, not the weakly held imageView.
                    Drawable draw = mStatus_tag.getDrawable();
                    if (draw instanceof AnimationDrawable) {
                        draw = (AnimationDrawable) draw;
                        if (!((AnimationDrawable) draw).isRunning()) {
                            ((AnimationDrawable) draw).start();
                        } else {
                            ((AnimationDrawable) draw).stop();
                            ((AnimationDrawable) draw).start();
                        }
                        isStartAnimation = true;
                    }
                }
                if (textViewReference != null) {
                    TextView currentView = textViewReference.get();
                    if (currentView != null) {
                        // A hidden text view clears the flag, and the background loop exits at its
                        // next check.
                        if (currentView.getVisibility() == VISIBLE) {
                            String sProgress = String.valueOf(progress.getInt("progress")) +
                                    mContext.getString(R.string.ob_file_download_taging);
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
            // On the finished result the text is cleared, the success icon is set and the click is
            // rebound to successDownload. A paused or removed download redraws the row.
            if (result.getInt("type") == 300028) {
                // Each weak reference must still resolve. If any view was collected, nothing is
                // changed.
                if (textViewReference != null && imageView != null &&
                        bigLayout != null) {
                    TextView currentView = textViewReference.get();
                    ImageView currentImageView = imageView.get();
                    LinearLayout currentBigLayout = bigLayout.get();
                    if (currentView != null && currentImageView != null &&
                            currentBigLayout != null) {
                        currentView.setText("");
                        // Replacing the AsyBindTag with 1 unbinds this task, so getTextWorkerTask
                        // returns null and the next loadTextTask on this view starts a new task.
                        currentView.setTag(1);
                        currentImageView.setImageResource(getDownloadStatusIcon(5));
                        currentBigLayout.setOnClickListener(successDownload);
                        isLoopThread = false;
                    }
                }
            } else if (result.getInt("type") == 300099) {
                TextView currentView = textViewReference.get();
                if (currentView != null) {
                    currentView.setTag(1);
                }
                // Redraws from the current record. If the record is back in status 3 with network,
                // initView starts a new poll, which the cleared tag allows.
                initView();
            }
        }
    }
}
