/*
 * Displays one image attachment full screen, taken from a soft-reference cache, a local file, or a
 * download. The download is run by OBAdjunctImageView, or by OBGifViews when the sort type is
 * 10012. findView picks the source: a cached or decodable local bitmap goes straight to
 * HandlerBitmapInit. A missing file instead shows a download dialog, locks the orientation, and
 * waits for mHandler messages that report size, progress, failure or the finished image. A
 * floating title bar hides itself three seconds after each show, and single taps toggle it.
 * Non-gif images can also be zoomed against mInitSaveMatrix, saving registers the file with the
 * media scanner, and back returns the file name or path as a result.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBAdjunctImageView;
import cn.com.obdarix.openchinese.views.OBGifViews;

public class OBNoticeImageActivity extends OBServiceMainActivity implements View.OnClickListener{

    private Bitmap mBitmap;
    private OBAdjunctImageView mAdjunctImageView;
    private FrameLayout mTouchView;
    private int mStudyStatus,mCourseId,mCoursewareId;
    private TextView mTitleText;
    private String mFileName,mFilePath,mStudentCode;
    private int mSreenW,mSreenH,mCoursewareType;
    private View mFloatView;
    private Button mSaveBtn;
    /**
     * Fitted matrix copied at the end of HandlerBitmapInit. Touch zoom and the double-tap toggle
     * take it as their baseline.
     */
    Matrix mInitSaveMatrix = new Matrix();
    /**
     * Milliseconds the title bar stays visible before mDismissOnScreenControlRunner hides it.
     */
    private static final int SCREEN_DISPLAY_TIME = 3000;
    /**
     * Running byte total summed from progress messages. It is divided by fileSize to get the
     * dialog's fraction.
     */
    private float mDownloadSize;
    private long fileSize;
    private int mSortType;
    private OBGifViews mGifView;
    private String mGifPath;
    private boolean isSaveGif = false;
    /**
     * Fit scale chosen in HandlerBitmapInit, or 1.0 when the image already fits. It is passed to
     * the image view and to the double-tap toggle.
     */
    private float mScaleVale;
    private GestureDetector mGestureDetector;

    @Override
    public void initLoadData() {
        setCoursewareStatus();
    }

    private void setCoursewareStatus(){
        // Reports study status 2 for this courseware when either the courseware ID is non-zero or
        // a student code exists. Nothing is sent while mService is null.
        if(mCoursewareId != 0 || mStudentCode != null)
            if(mService != null)
                mService.setCoursewareStudyStatus(OBNoticeImageActivity.class,mStudentCode,String.valueOf(mCourseId),String.valueOf(mCoursewareId),String.valueOf(2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setClassName(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_notice_adjunct_imageview);
        // userId must be set before findView, which uses it to look up the download record.
        userId = getUserID();
        getIntentData();
        findView();
    }

    @Override
    public void onSaveInstanceState(Bundle stateB) {
        super.onSaveInstanceState(stateB);
        // Only the title bar's visibility survives recreation. onRestoreInstanceState reapplies
        // it, which works because onCreate has already found mFloatView.
        int visibility = mFloatView.getVisibility();
        stateB.putInt("Visibility", visibility);
    }

    @Override
    public void onRestoreInstanceState(Bundle stateB) {
        super.onRestoreInstanceState(stateB);
        int visibility = stateB.getInt("Visibility");
        mFloatView.setVisibility(visibility);
    }

    private void getIntentData(){
        // 获取参数
        Bundle bundle = this.getIntent().getExtras();
        mFileName = bundle.getString("FileName");
        mFilePath = bundle.getString("FilePath");
        mCoursewareType = bundle.getInt("type");
        mStudentCode = bundle.getString("studentCode");
        mCourseId = bundle.getInt("courseId");
        mCoursewareId = bundle.getInt("coursewareId");
        mStudyStatus = bundle.getInt("status");
        mSortType = bundle.getInt("sortType");
        // For type 2 the sort type comes from the file URL instead of the extra, so the URL
        // decides whether the 10012 gif branch runs.
        if(mCoursewareType == 2)
           mSortType = OBUtil.getFileTypeFromUrl(mFilePath);
    }

    private void findView() {
        getScreenRect();
        mGestureDetector = new GestureDetector(this, new ImageGestureDetectorLinstener());
        mFloatView = (View)findViewById(R.id.floatTitleView);
        mTouchView = (FrameLayout)findViewById(R.id.touchView);
        mTouchView.setOnTouchListener(mTouchListener);
        mTitleText = (TextView)findViewById(R.id.AdjunctName);
        mSaveBtn = (Button)findViewById(R.id.saveBtn);
        mSaveBtn.setOnClickListener(this);
        mTitleText.setText(mFileName);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        // Sort type 10012 uses the layout's OBGifViews. Any other type adds a new
        // OBAdjunctImageView, centred and filling the touch frame, so mAdjunctImageView stays null
        // on the gif branch.
        if(mSortType == 10012) {
            mGifView = (OBGifViews) findViewById(R.id.AdjunctGifImage);
            mGifView.setVisibility(View.VISIBLE);
        } else {
            mAdjunctImageView = new OBAdjunctImageView(this);
            mAdjunctImageView.setScreenValue(mSreenW,mSreenH);
            mTouchView.addView(mAdjunctImageView,params);
            if(mGifView != null)
                mGifView.setVisibility(View.GONE);
        }

        // A cached bitmap, keyed by file name, skips all file lookup and download.
        mBitmap = getBitmapSoftReference(mFileName);
        // path is later read by onResume, onPause, onClick and onKeyDown, so it is reset before
        // each lookup.
        path = null;
        if(mBitmap == null){
            if(mCoursewareType == 2) {
               path = OBFileUtil.getInstance(this).checkAdjunctFile(mFileName);
            } else if(mCoursewareType == 1){
                OBDownloadFile mDownloadFile = OBDataUtils.getInstance(this).queryDownloadByCoursewareID(String.valueOf(mCoursewareId),userId);
                if(mDownloadFile != null){
                    // Only a download record with status 5 looks in the courseware store and sets
                    // isSave, so that saving just rescans the existing file. Other records, and a
                    // missing record, fall back to the attachment store.
                    if (mDownloadFile.fileStatus == 5){
                        path  = new OBSDCardFileUtil().checkDocCourseware(mFileName,mDownloadFile.fileType,mDownloadFile.fileUrl);
                        isSave = path != null;
                    }else
                        path = OBFileUtil.getInstance(this).checkAdjunctFile(mFileName);
                }else
                    path = OBFileUtil.getInstance(this).checkAdjunctFile(mFileName);
            }
            // No local file was found, so a download starts and its results arrive in mHandler.
            // Saving stays disabled, and the orientation is pinned to the current one until
            // message 10001 releases it.
            if(path == null){
                UIUtils.getInstance().showDownloadDialog(this);
                UIUtils.getInstance().setDownloadDialogCancalListener(mCancelListener);
                if(mSortType == 10012) {
                    mGifView.setmHandler(mHandler);
                    mGifView.setmImagePath(mFilePath, mFileName);
                }else{
                    mAdjunctImageView.setUIHandler(mHandler);
                    mAdjunctImageView.startFetchImage(mFilePath, mFileName);
                }
                mSaveBtn.setClickable(false);
                mSaveBtn.setEnabled(false);
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else if(mSortType != 10012){
                   // A local non-gif file is decoded here; if decoding returns null, nothing is
                   // shown and no message appears. Local gifs skip decoding and are loaded from
                   // path in onResume.
                   mBitmap = BitmapFactory.decodeFile(path);
                   if(mBitmap != null)
                       HandlerBitmapInit(mBitmap);
            }
        }else{
            HandlerBitmapInit(mBitmap);
        }
        // The hide timer starts even during a download; message 10001 schedules another one.
        performHideScreenControlsThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gif view loads its file on resume and releases it on pause, but only when a local or
        // downloaded path is known.
        if(mSortType == 10012 && path != null)
           mGifView.setGifImagePath(path);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mSortType == 10012 && path != null)
           mGifView.releaseResource();
    }

    private void HandlerBitmapInit(Bitmap bitmap){
        // Status 0 causes one more status report when the image is first displayed.
        if(mStudyStatus == 0)
            setCoursewareStatus();
        addBitmapSoftReference(mFileName,bitmap);

        Matrix initMatrix = mAdjunctImageView.getImageMatrix();  //最原始的Matrix

        mAdjunctImageView.setScaleType(ImageView.ScaleType.MATRIX); //控件的ScaleType设为MATRIX模式以后，才能手动设置控件显示的Matrix

        // bW holds the bitmap height and bH its width, so scaleW compares screen width with bitmap
        // width and scaleH compares screen height with bitmap height.
        float bW = bitmap.getHeight();
        float bH = bitmap.getWidth();
        float scaleW = mSreenW / bH;
        float scaleH = mSreenH / bW;

        // Example: a 720x1280 screen and a 1440x1280 bitmap give scaleW 0.5 and scaleH 1.0. The
        // smaller value, 0.5, is used, so the image becomes 720x640 and moves down by 640 - 320 =
        // 320 to centre it. When both ratios are at least 1, the image is only centred, not
        // scaled.
        if(scaleW < 1.0f || scaleH < 1.0f){
            if(scaleW < scaleH){
                mScaleVale = scaleW;
                initMatrix.postScale(scaleW, scaleW);
                initMatrix.postTranslate((mSreenW - bH * scaleW) / 2f ,(mSreenH / 2 - bW * scaleW / 2f));
            }else{
                mScaleVale = scaleH;
                initMatrix.postScale(scaleH, scaleH);
                initMatrix.postTranslate((mSreenW - bH * scaleH) / 2f ,(mSreenH / 2 - bW * scaleH / 2f));
            }
        }else{
            mScaleVale = 1.0f;
            initMatrix.postTranslate(( mSreenW - bH ) / 2f ,  ( mSreenH - bW ) / 2f);
        }

        mAdjunctImageView.setScaleValue(mScaleVale);
        mAdjunctImageView.setImageMatrix(initMatrix);
        mAdjunctImageView.setImageBitmap(bitmap);
        // Copied so that later zoom changes to the view keep this fitted state as the reset
        // baseline.
        mInitSaveMatrix.set(initMatrix);
    }

    public void getScreenRect() {
        WindowManager wm =  getWindowManager();

        // Screen size in pixels from the default display, used for fit scaling and for the image
        // view.
        mSreenW = wm.getDefaultDisplay().getWidth();
        mSreenH = wm.getDefaultDisplay().getHeight();
    }

    private final Runnable mDismissOnScreenControlRunner = new Runnable() {
        @Override
        public void run() {
            hideOnScreenControls();
        }
    };

    private void hideOnScreenControls(){
        mFloatView.setVisibility(View.GONE);

    }

    public void performHideScreenControlsThread(){
        // Each call queues one more hide; handlerFloatView removes any pending hide before
        // scheduling a fresh one.
        mHandler.postDelayed(mDismissOnScreenControlRunner, SCREEN_DISPLAY_TIME);
    }

    /**
     * A tap toggles the title bar. Either way a fresh hide is scheduled, and after hiding that
     * scheduled hide changes nothing.
     */
    public void handlerFloatView(){
        if(mFloatView.getVisibility() == View.GONE){
            mFloatView.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mDismissOnScreenControlRunner);
            performHideScreenControlsThread();
        }else if(mFloatView.getVisibility() == View.VISIBLE){
            mHandler.removeCallbacks(mDismissOnScreenControlRunner);
            mFloatView.setVisibility(View.GONE);
            performHideScreenControlsThread();
        }
    }

    @Override
    public void onClick(View v) {
          switch (v.getId()){
              case R.id.saveBtn:
                  String filePath;
                  // isSave is set only for a completed courseware file that is already on storage,
                  // so saving just rescans it. The flag then clears, so the next press takes the
                  // branches below.
                  if(isSave){
                      if(path != null) {
                         scannerMediaFile(path);
                         isSave = false;
                         UIUtils.getInstance().showToast(this, R.string.ob_doc_pictrue_saved_success);
                      }else {
                         UIUtils.getInstance().showToast(this, R.string.ob_doc_pictrue_saved_failed);
                      }
                  }else if(mSortType == 10012) {
                     // For gifs, the path delivered by message 10001 is preferred, then the local
                     // path. isSaveGif stops back from returning the path as a result.
                     if(mGifPath != null) {
                         isSaveGif = true;
                         scannerMediaFile(mGifPath);
                         UIUtils.getInstance().showToast(this, R.string.ob_doc_pictrue_saved_success);
                     }else if(path != null){
                         isSaveGif = true;
                         scannerMediaFile(path);
                         UIUtils.getInstance().showToast(this, R.string.ob_doc_pictrue_saved_success);
                     }else {
                         UIUtils.getInstance().showToast(this, R.string.ob_doc_pictrue_saved_failed);
                     }
                  }else {
                         // Non-gif images are written by the image view under mFileName, and a
                         // null return means the write failed.
                         filePath = mAdjunctImageView.saveImageFile(mFileName, mBitmap);
                      if(filePath == null)
                           UIUtils.getInstance().showToast(this,R.string.ob_doc_pictrue_saved_failed);
                      else {
                           scannerMediaFile(filePath);
                           UIUtils.getInstance().showToast(this,R.string.ob_doc_pictrue_saved_success);
                      }
                  }
                  break;
          }
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both branches feed the gesture detector for taps, but only non-gif images also zoom.
            // Returning true consumes every touch, so the rest of each gesture keeps arriving
            // here.
            if(mSortType == 10012) {
               mGestureDetector.onTouchEvent(event);
            }else {
               mGestureDetector.onTouchEvent(event);
               handlerImageZoom(event);
            }
            return true;
        }
    };

    private void handlerImageZoom(MotionEvent event){
        mAdjunctImageView.handlerImageZoom(event,mInitSaveMatrix);
    }

    /**
     * Receives download events from the image or gif view on the main thread, keyed by the codes
     * noted on each case.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                // download failed
                case 10002:
                    UIUtils.getInstance().showToast(OBNoticeImageActivity.this,R.string.ob_doc_pictrue_download_failed);
                    finish();
                    break;

                // image ready
                case 10001:
                    // Releases the orientation lock set in findView and re-enables saving.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    UIUtils.getInstance().cancelDwonloadDialog();
                    mSaveBtn.setClickable(true);
                    mSaveBtn.setEnabled(true);
                    if(mSortType == 10012){
                        // For gifs, msg.obj is a file path, stored in both mGifPath and path so
                        // that onResume, save and back can use it. Otherwise it is the decoded
                        // bitmap.
                        mGifPath = (String)msg.obj;
                        path = mGifPath;
                        mGifView.setGifImagePath((String)msg.obj);
                    }else {
                        mBitmap = (Bitmap) msg.obj;
                        HandlerBitmapInit(mBitmap);
                    }
                    performHideScreenControlsThread();
                    break;

                // total file size
                case 10004:
                    // Sets the divisor for progress; a progress message that arrives before this
                    // one divides by zero.
                    fileSize = ((Long)msg.obj).longValue();
                    break;

                // download progress
                case 10003:
                    // Example: with fileSize 200000, three chunks of 50000 give 150000 / 200000 =
                    // 0.75.
                    mDownloadSize += ((Integer)msg.obj).intValue();
                    float percent = mDownloadSize/fileSize;
                    UIUtils.getInstance().updateDwonloadDialog(percent);
                    break;
            }
        }
    };

    private class ImageGestureDetectorLinstener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Set by a single tap and cleared after one toggle, so a double tap acts once even though
         * onDoubleTapEvent receives each of its events.
         */
        private boolean isClickDown;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            isClickDown = true;
            handlerFloatView();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if(mSortType != 10012){
              if(isClickDown) {
                 // Hands the view the fitted baseline and the fit scale for its toggle.
                 mAdjunctImageView.setMaxOrMinMatrix(mInitSaveMatrix,mScaleVale);
                 isClickDown = false;
              }
            }
            return true;
        }
    }

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // On the gif branch mAdjunctImageView is null, so cancelling only closes the screen.
            if(mAdjunctImageView != null)
                mAdjunctImageView.cancelDownload();
            finish();
        }
    };

    /****************************多媒体扫描*********************************************/
    private MediaScannerConnection mScannerConnection;

    public void scannerMediaFile(final String mfilePath) {
        // The one-element array lets the anonymous client reach the connection created after it.
        // The client scans the file once connected and disconnects when the scan completes.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        MediaScannerConnection.MediaScannerConnectionClient mClient = new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                connection[0].disconnect();
            }

            @Override
            public void onMediaScannerConnected() {
                connection[0].scanFile(mfilePath, null);
            }
        };

        connection[0] = new MediaScannerConnection(this, mClient);
        // Each call creates a new connection, and this field keeps only the latest one.
        mScannerConnection = connection[0];
        mScannerConnection.connect();
    }


    /****************************文件******************************************************/
    String userId = null;
    /**
     * Local file of the shown image, or the downloaded gif path after message 10001.
     */
    String path = null;
    /**
     * Set only in findView for completed courseware files, and cleared after one save.
     */
    boolean isSave = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          // A non-gif image returns its file name as the result. A gif returns its path with
          // keyType 10012 only when it was downloaded here and not saved; otherwise the default
          // back handling runs without a result.
          if(mSortType != 10012) {
               Intent i = new Intent();
               i.putExtra("key", mFileName);
               setResult(RESULT_OK, i);
               finish();
               return true;
           }else if(mGifPath != null && !isSaveGif){
               Intent i = new Intent();
               i.putExtra("keyType",10012);
               i.putExtra("key", path);
               setResult(RESULT_OK, i);
               finish();
               return true;
           }
        }
         return super.onKeyDown (keyCode, event);
    }
}
