/*
 * Shows one course attachment image, either as a still bitmap in a zoomable matrix view or, when
 * the sort type is 10012, in a separate animated-image view. On create it reads the intent extras
 * and then looks for the image in the store read by getBitmapSoftReference, then on local storage.
 * If neither has it, it starts a download that reports progress and its result as messages to
 * mHandler, and it locks the screen orientation until the result arrives. A floating title bar
 * with a save button hides itself after three seconds and toggles on single taps. Saving passes a
 * file path to the media scanner, and the back key returns a result naming the shown file.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBAdjunctImageView;
import cn.com.obdarix.openchinese.views.OBGifViews;

public class OBLNoticeImageActivity extends OBLServiceMainActivity implements OnClickListener {
	/**
	 * Delay in milliseconds (3000) before the floating title bar is hidden by
	 * mDismissOnScreenControlRunner.
	 */
	private final static int SCREEN_DISPLAY_TIME = 3 * 1000;
	private OBAdjunctImageView mAdjunctImageView;
	private OBGifViews mGifView;
	private MediaScannerConnection mScannerConnection;
	/**
	 * Copy of the fit-to-screen matrix built in HandlerBitmapInit, passed as the base matrix to
	 * pinch zoom and to the double-tap reset.
	 */
	Matrix mInitSaveMatrix = new Matrix();
	private Bitmap mBitmap;
	private GestureDetector mGestureDetector;
	private View mFloatView;
	private TextView mTitleText;
	private FrameLayout mTouchView;
	/**
	 * Initial fit scale: 1 when the image already fits, otherwise the smaller of the width and
	 * height ratios.
	 */
	private float mScaleVale;
	private Button mSaveBtn;
	private int mSreenW;
	private int mSreenH;
	private String mFileName;
	private String mFilePath;
	private int mCoursewareType;
	private String mStudentCode;
	private int mCoursewareId;
	private int mCourseId;
	private int mStudyStatus;
	/**
	 * The value 10012 selects the animated-image path everywhere in this class; for courseware
	 * type 2 it is derived from the file URL instead of the extra.
	 */
	private int mSortType;
	private String mGifPath;
	/**
	 * Set once an animated image has been saved; after that, back falls through to default
	 * handling instead of returning a result.
	 */
	private boolean isSaveGif = false;
	String userId = null;
	String path = null;
	/**
	 * True only when a finished download record (status 5) supplied the file, so the first save
	 * just scans that existing path and then clears the flag.
	 */
	boolean isSave = false;

	@Override
	public void initLoadData() {
		setCoursewareStatus();
	}

	private void setCoursewareStatus() {
		// Reports status 2 only when there is a courseware id or student code to report and the
		// service from the superclass is available.
		if ((mCoursewareId != 0 || mStudentCode != null) && mService != null)
			mService.setCoursewareStudyStatus(OBLNoticeImageActivity.class, mStudentCode, String.valueOf(mCourseId),
					String.valueOf(mCoursewareId), String.valueOf(2));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setClassName(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_notice_adjunct_imageview);
		// The user id and intent data must be loaded before findView, which uses both the sort
		// type and the user id for its download lookup.
		userId = getUserID();
		getIntentData();
		findView();
	}

	@Override
	public void onSaveInstanceState(Bundle stateB) {
		super.onSaveInstanceState(stateB);
		// Keeps the floating bar's visibility so a recreated activity, for example after rotation,
		// shows the bar in the same state.
		stateB.putInt("Visibility", mFloatView.getVisibility());
	}

	@Override
	public void onRestoreInstanceState(Bundle stateB) {
		super.onRestoreInstanceState(stateB);
		int visibility = stateB.getInt("Visibility");
		mFloatView.setVisibility(visibility);
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		mFileName = bundle.getString("FileName");
		mFilePath = bundle.getString("FilePath");
		mCoursewareType = bundle.getInt("type");
		mStudentCode = bundle.getString("studentCode");
		mCourseId = bundle.getInt("courseId");
		mCoursewareId = bundle.getInt("coursewareId");
		mStudyStatus = bundle.getInt("status");
		mSortType = bundle.getInt("sortType");
		if (mCoursewareType == 2) {
			mSortType = OBUtil.getFileTypeFromUrl(mFilePath);
		}
	}

	private void findView() {
		// Screen size must be known before the image view is sized and before HandlerBitmapInit
		// fits the bitmap to it.
		getScreenRect();
		mGestureDetector = new GestureDetector(this, new ImageGestureDetectorLinstener());
		mFloatView = findViewById(R.id.floatTitleView);
		mTouchView = (FrameLayout) findViewById(R.id.touchView);
		mTouchView.setOnTouchListener(mTouchListener);
		mTitleText = (TextView) findViewById(R.id.AdjunctName);
		mSaveBtn = (Button) findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(this);
		mTitleText.setText(mFileName);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		// Animated images use the view already in the layout; still images get a new view added
		// full-size and centered inside the touch frame.
		if (mSortType == 10012) {
			mGifView = (OBGifViews) findViewById(R.id.AdjunctGifImage);
			mGifView.setVisibility(View.VISIBLE);
		} else {
			mAdjunctImageView = new OBAdjunctImageView(this);
			mAdjunctImageView.setScreenValue(mSreenW, mSreenH);
			mTouchView.addView(mAdjunctImageView, param);
			if (mGifView != null)
				mGifView.setVisibility(View.GONE);
		}
		mBitmap = getBitmapSoftReference(mFileName);
		path = null;
		if (mBitmap == null) {
			// Type 2 checks the attachment file; type 1 first queries the download record and uses
			// the courseware file only when its status is 5.
			if (mCoursewareType == 2)
				path = OBFileUtil.getInstance(OBLNoticeImageActivity.this).checkAdjunctFile(mFileName);
			else if (mCoursewareType == 1) {
				OBDownloadFile downloadFile = OBDataUtils.getInstance(OBLNoticeImageActivity.this)
						.queryDownloadByCoursewareID(String.valueOf(mCoursewareId), userId);
				if (downloadFile != null) {
					if (downloadFile.fileStatus == 5) {
						isSave = true;
						path = new OBSDCardFileUtil().checkDocCourseware(mFileName, downloadFile.fileType,
								downloadFile.fileUrl);
					} else
						path = OBFileUtil.getInstance(OBLNoticeImageActivity.this).checkAdjunctFile(mFileName);
				} else
					path = OBFileUtil.getInstance(OBLNoticeImageActivity.this).checkAdjunctFile(mFileName);
			}
			// Animated images are not decoded here, because onResume hands their path to the
			// animated view; a file that fails to decode counts as missing and is downloaded
			// again.
			if (path != null && mSortType != 10012) {
				mBitmap = BitmapFactory.decodeFile(path);
				if (mBitmap == null)
					path = null;
			}
			// The download dialog's cancel listener finishes the activity, and the save button
			// stays disabled until message 10001 arrives.
			if (path == null) {
				isSave = false;
				UIUtils.getInstance().showDownloadDialog(this);
				UIUtils.getInstance().setDownloadDialogCancalListener(mCancelListener);
				if (mSortType == 10012) {
					mGifView.setmHandler(mHandler);
					mGifView.setmImagePath(mFilePath, mFileName);
				} else {
					mAdjunctImageView.setUIHandler(mHandler);
					mAdjunctImageView.startFetchImage(mFilePath, mFileName);
				}
				mSaveBtn.setClickable(false);
				mSaveBtn.setEnabled(false);
				// Locks the current orientation so a rotation cannot recreate the activity
				// mid-download; message 10001 unlocks it.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (mSortType != 10012) {
				HandlerBitmapInit(mBitmap);
			}
		} else
			HandlerBitmapInit(mBitmap);
		performHideScreenControlsThread();
	}

	 @Override
   protected void onResume() {
        super.onResume();
        
        // Paired with onPause: the animated image is reloaded on each resume and its resources are
        // released on each pause.
        if(mSortType == 10012 && path!=null){
            mGifView.setGifImagePath(path);
        }
    }
	 @Override
	 protected void onPause() {
	     super.onPause();
	     if(mSortType == 10012 && path!=null){
    	        mGifView.releaseResource();
    	    }
	 }
	  
		
		
	/**
	 * Called only for still images, since it uses mAdjunctImageView. Example: on a 1080x1920
	 * screen, a 2160x1920 image gives w1 = 0.5 and h1 = 1.0, so the scale is 0.5 and the
	 * translation is ((1080 − 1080) / 2, 960 − 480) = (0, 480), centering it vertically. An image
	 * smaller on both axes keeps scale 1 and is only centered.
	 */
	private void HandlerBitmapInit(Bitmap bitmap) {
		if (mStudyStatus == 0)
			setCoursewareStatus();
		// Stores the bitmap under the file name, so reopening the same file takes the cached
		// branch in findView.
		addBitmapSoftReference(mFileName, bitmap);

		Matrix init_Matrix = mAdjunctImageView.getImageMatrix();
		mAdjunctImageView.setScaleType(ScaleType.MATRIX);
		float picH = bitmap.getHeight();
		float picW = bitmap.getWidth();
		float w1 = mSreenW / picW;
		float h1 = mSreenH / picH;
		if (w1 < 1 || h1 < 1) {
			if (w1 < h1) {
				mScaleVale = w1;
				init_Matrix.postScale(mScaleVale, mScaleVale);
				init_Matrix.postTranslate((mSreenW - picW * mScaleVale) / 2, mSreenH / 2 - picH * mScaleVale / 2);
			} else {
				mScaleVale = h1;
				init_Matrix.postScale(mScaleVale, mScaleVale);
				init_Matrix.postTranslate((mSreenW - picW * mScaleVale) / 2, mSreenH / 2 - picH * mScaleVale / 2);
			}
		} else {
			mScaleVale = 1;
			init_Matrix.postTranslate((mSreenW - picW) / 2, (mSreenH - picH) / 2);
		}
		mAdjunctImageView.setScaleValue(mScaleVale);
		mAdjunctImageView.setImageMatrix(init_Matrix);
		mAdjunctImageView.setImageBitmap(bitmap);
		mInitSaveMatrix.set(init_Matrix);
	}

	public void getScreenRect() {
		WindowManager wm = getWindowManager();
		mSreenW = wm.getDefaultDisplay().getWidth();
		mSreenH = wm.getDefaultDisplay().getHeight();
	}

	private void hideOnScreenControls() {
		mFloatView.setVisibility(View.GONE);
	}

	/**
	 * 10001 carries a finished download: a path for animated images or a Bitmap otherwise. 10002
	 * means failure. 10003 adds a received byte count to the running total. 10004 delivers the
	 * total size as a Long. Example: after 10004 with 2000, a 10003 with 500 sends 500 / 2000 =
	 * 0.25 to the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10001:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				UIUtils.getInstance().cancelDwonloadDialog();
				mSaveBtn.setClickable(true);
				mSaveBtn.setEnabled(true);
				if (mSortType == 10012) {
					mGifPath = (String) msg.obj;
					path = mGifPath;
					mGifView.setGifImagePath((String) msg.obj);
				} else {
					mBitmap = ((Bitmap) msg.obj);
					HandlerBitmapInit(mBitmap);
				}
				// Restarts the hide timer, so the bar stays visible for three seconds after the
				// image appears.
				performHideScreenControlsThread();
				break;
			case 10002:
				UIUtils.getInstance().showToast(OBLNoticeImageActivity.this, R.string.ob_doc_pictrue_download_failed);
				finish();
				break;
			case 10003:
				mDownloadSize = mDownloadSize + (Integer) msg.obj;
				float value = mDownloadSize / fileSize;
				UIUtils.getInstance().updateDwonloadDialog(value);
				break;
			case 10004:
				fileSize = (Long)msg.obj;
				break;

			default:
				break;
			}
		}
	};
	private float mDownloadSize;
	private long fileSize;
	private final Runnable mDismissOnScreenControlRunner = new Runnable() {
		public void run() {
			hideOnScreenControls();
		}
	};

	/**
	 * Each call queues another delayed hide; handlerFloatView removes any pending hide before
	 * queuing a new one.
	 */
	public void performHideScreenControlsThread() {
		mHandler.postDelayed(mDismissOnScreenControlRunner, SCREEN_DISPLAY_TIME);
	}

	/**
	 * A tap shows a hidden bar or hides a visible one, and either way the three-second timer
	 * starts again.
	 */
	public void handlerFloatView() {
		if (mFloatView.getVisibility() == View.GONE) {
			mFloatView.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mDismissOnScreenControlRunner);
			performHideScreenControlsThread();
		} else if (mFloatView.getVisibility() == View.VISIBLE) {
			mHandler.removeCallbacks(mDismissOnScreenControlRunner);
			mFloatView.setVisibility(View.GONE);
			performHideScreenControlsThread();
		}
	}


	private OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Always consumes the event so the detector sees whole gesture sequences; still images
			// also get pinch and drag handling from the image view.
			if (mSortType == 10012) {
				mGestureDetector.onTouchEvent(event);
			} else {
				mGestureDetector.onTouchEvent(event);
				handlerImageZoom(event);
			}
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.saveBtn) {
			// A finished courseware download is already a file, so the first save only scans it
			// into the media library.
			if (isSave) {
				if (path != null) {
					scannerMediaFile(path);
					isSave = false;
					UIUtils.getInstance().showToast(OBLNoticeImageActivity.this, R.string.ob_doc_pictrue_saved_success);
				} else
					UIUtils.getInstance().showToast(OBLNoticeImageActivity.this, R.string.ob_doc_pictrue_saved_failed);
			} else {
				if (mSortType == 10012) {
					if (mGifPath != null) {
						isSaveGif = true;
						scannerMediaFile(mGifPath);
						UIUtils.getInstance().showToast(OBLNoticeImageActivity.this,
								R.string.ob_doc_pictrue_saved_success);
					} else if (path != null) {
						isSaveGif = true;
						scannerMediaFile(path);
						UIUtils.getInstance().showToast(OBLNoticeImageActivity.this,
								R.string.ob_doc_pictrue_saved_success);
					} else
						UIUtils.getInstance().showToast(OBLNoticeImageActivity.this,
								R.string.ob_doc_pictrue_saved_failed);
				} else {
					// For still images the view writes the bitmap to a file; a null path means the
					// write failed and nothing is scanned.
					String filePath = mAdjunctImageView.saveImageFile(mFileName, mBitmap);
					if (filePath != null)
						scannerMediaFile(filePath);
					if (filePath == null)
						UIUtils.getInstance().showToast(OBLNoticeImageActivity.this,
								R.string.ob_doc_pictrue_saved_failed);
					else
						UIUtils.getInstance().showToast(OBLNoticeImageActivity.this,
								R.string.ob_doc_pictrue_saved_success);

				}
			}
		}
	}

	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// The image view only exists for non-GIF content
			if (mAdjunctImageView != null)
				mAdjunctImageView.cancelDownload();
			finish();
		}
	};

	private void handlerImageZoom(MotionEvent event) {
		mAdjunctImageView.handlerImageZoom(event, mInitSaveMatrix);
	}

	private class ImageGestureDetectorLinstener extends SimpleOnGestureListener {
		/**
		 * Set by a single tap-up and cleared after one reset, so the double-tap reset runs once
		 * per double tap even though onDoubleTapEvent also fires for the move and up events.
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
			if (mSortType != 10012) {
				if (isClickDown) {
					mAdjunctImageView.setMaxOrMinMatrix(mInitSaveMatrix, mScaleVale);
					isClickDown = false;
				}
			}
			return true;
		}

	}


	public void scannerMediaFile(final String mfilePath) {
		// The one-element array lets the client reach a connection that is created after it. The
		// sequence is connect, then onMediaScannerConnected starts the scan, then onScanCompleted
		// disconnects. A null MIME type lets the scanner infer the type from the file extension.
		final MediaScannerConnection[] connection = new MediaScannerConnection[1];
		MediaScannerConnectionClient client = new MediaScannerConnectionClient() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				connection[0].disconnect();
			}

			@Override
			public void onMediaScannerConnected() {
				connection[0].scanFile(mfilePath, null);
			}
		};
		connection[0] = new MediaScannerConnection(getApplicationContext(), client);
		mScannerConnection = connection[0];
		mScannerConnection.connect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An animated image that was downloaded but not saved returns keyType 10012 and its
			// path; a still image always returns its file name; every other case uses the default
			// key handling.
			if (mSortType == 10012) {
				if (mGifPath != null) {
					if (!isSaveGif) {
						Intent i = new Intent();
						i.putExtra("keyType", 10012);
						i.putExtra("key", path);
						setResult(RESULT_OK, i);
						finish();
					} else
						isKey = super.onKeyDown(keyCode, event);
				} else
					isKey = super.onKeyDown(keyCode, event);
			}else{
				Intent i = new Intent();
				i.putExtra("key", mFileName);
				setResult(RESULT_OK, i);
				finish();
			}
		}else
			isKey = super.onKeyDown(keyCode, event);
		
		return isKey;
	}
}
