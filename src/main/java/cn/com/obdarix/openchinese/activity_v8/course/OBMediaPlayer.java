/*
 * Plays one video full screen from intent extras and remembers where playback stopped. onCreate
 * sizes the video view and controller to the screen, shows a blocking loading dialog, and starts
 * playback at the position stored in SharedPreferences under the video URL. Broadcasts drive the
 * rest: open.video.dialog hides the dialog and, if nothing is playing, pauses and shows the
 * controller, while open.video.finish closes the screen. onDestroy saves the current position for
 * the next launch, and initLoadData reports the video as studied for online courses.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.views.OBSimpleVideoView;
import cn.com.obdarix.openchinese.views.OBVideoController;

public class OBMediaPlayer extends OBServiceMainActivity {
    private static final String TAG = "ResSimpleVideoAty";
    private static final String VIDEO_POSTION_FILE = "video_postion";
    private OBSimpleVideoView trialVideoView;
    private OBVideoController trialCon;
    private Dialog mLoadingDia; // 加载提示dialog
    private long mCurrentPostion; // 当前播放到的位置
    private SharedPreferences mPreferences; // SharedPreferences声明
    private String playName;
    private String playUrl;
    private int isNet;
    private int videoId;
    private String courseId;
    private String studentCode;
    private int screenWidth;
    private int screenHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        setContentView(R.layout.video_simple_play_media);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        trialVideoView = (OBSimpleVideoView) findViewById(R.id.trial_simple_videoview);
        // Must run before the view and controller are given screenWidth and screenHeight below;
        // both are raw pixel sizes of the default display.
        getScreenSize();
        mPreferences = getSharedPreferences(VIDEO_POSTION_FILE, Context.MODE_PRIVATE);

        trialVideoView.measuredW = screenWidth;
        trialVideoView.measuredH = screenHeight;
        trialCon = new OBVideoController(this, true, screenWidth, screenHeight);
        // Extras are read without checks, so the launching intent must carry a bundle with these
        // keys.
        playName = getIntent().getExtras().getString("videoname");
        isNet = getIntent().getExtras().getInt("isnet");
        videoId = getIntent().getExtras().getInt("videoId");
        courseId = getIntent().getExtras().getString("courseId");
        studentCode = getIntent().getExtras().getString("studentCode");
        playUrl = getIntent().getExtras().getString("videopath");

        if (trialCon != null) {
            // Gives the controller the name, id and URL of the video being played.
            trialCon.setsVideoName(playName); 
            trialCon.setsVideoId(videoId); 
            trialCon.setsVideoUrl(playUrl); 
        }

        trialVideoView.setMediaController(trialCon);
        mLoadingDia = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mLoadingDia.setContentView(R.layout.video_loading_dialog);
        // Not cancelable, so it stays up until the open.video.dialog broadcast dismisses it.
        mLoadingDia.setCancelable(false);
        mLoadingDia.show();
        // Keyed by the video URL, so each video resumes on its own; a missing key gives 0, which
        // starts from the beginning. The long is cast to int for seekTo.
        mCurrentPostion = mPreferences.getLong(playUrl, 0);
        trialVideoView.setVideoURI(Uri.parse(playUrl));
        trialVideoView.start();
        trialVideoView.seekTo((int) mCurrentPostion);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("open.video.dialog");
        ifilter.addAction("open.video.finish");
        // Registered on each resume and unregistered in onStop.
        registerReceiver(finReceiver, ifilter);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(finReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read after playback ends; a position of 0 is not written, so any position saved earlier
        // for this URL is kept.
        mCurrentPostion = trialVideoView.getCurrentPosition();
        if (mCurrentPostion != 0) {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putLong(playUrl, mCurrentPostion);
            edit.commit();
        }
    }

    /**
     * 获得当前屏幕大小
     */
    private void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentTop - statusBarHeight;

    }

    @Override
    public void receiveResponse(Intent intent, TaskType taskType, String e, BusinessResponse response) {
    }

    protected BroadcastReceiver finReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            // Matched without regard to case; any other action does nothing.
            if (actionStr.equalsIgnoreCase("open.video.finish")) {
                finish();
            } else if (actionStr.equalsIgnoreCase("open.video.dialog")) {
                if (mLoadingDia != null && mLoadingDia.isShowing()) {
                    mLoadingDia.dismiss();
                }
                // When playback has not started once loading is done, the controller is put in the
                // paused state and shown so the user can start it.
                if (!trialVideoView.isPlaying()) {
                    trialCon.doPause();
                    trialCon.show();
                }

            }

        }
    };

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void initLoadData() {
        super.initLoadData();
        // 90001: online resource
        if (isNet == 90001 && courseId != null) {
            // Marks this video with status 1 for the student and course; other isNet values or a
            // null courseId send nothing.
            mService.setCoursewareStudyStatus(OBMediaPlayer.class,
                    this.studentCode, this.courseId, String.valueOf(this.videoId), String.valueOf(1));
        }
    }

}
