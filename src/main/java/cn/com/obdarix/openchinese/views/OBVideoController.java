/*
 * Overlay controls for an OBSimpleVideoView: a back action, a play/pause button, a seek bar on a 0
 * to 1000 scale and time labels. show makes the root visible, starts a SHOW_PROGRESS loop on
 * mHandler that refreshes the bar and the times every second, and arms FADE_OUT only while the
 * video plays; hide removes both messages. Dragging the bar seeks the player and holds off the
 * refresh loop and the fade timer until the drag ends. The video view calls setMediaPlayer when it
 * is given this controller, and calls show when the video is prepared or completes.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;

/**
 * Controls laid over the video: title and back at the top, play/pause, position bar and times at
 * the bottom. Shown on a tap, hidden again after 3 s while the video plays. Back broadcasts
 * "open.video.finish", which closes the player.
 */
public class OBVideoController extends FrameLayout {
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	private OBSimpleVideoView mPlayer;
	private boolean isFullScreen;
	private int mScreenWidth;
	private int mScreenHeight;
	private String sVideoName;
	private int sVideoId;
	private String sVideoUrl;
	private boolean isShowing = false;
	private boolean isDragging = false;

	private View mRootView;
	private TextView mNameText;
	private ImageView mPlayButton;
	private SeekBar mProgress;
	private TextView mCurrentTime;
	private TextView mTotalTime;

	/**
	 * Both message kinds change the views, and the handler runs them on the thread that created
	 * the controller.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				setProgress();
				// The loop stops by itself once the controls are hidden or a drag is running; show
				// starts it again.
				if (!isDragging && isShowing) {
					sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	public OBVideoController(Context context, boolean fullScreen, int screenWidth, int screenHeight) {
		super(context);
		this.isFullScreen = fullScreen;
		this.mScreenWidth = screenWidth;
		this.mScreenHeight = screenHeight;
		// Inflated without attaching, then added with full-size params so the root fills this
		// frame.
		mRootView = LayoutInflater.from(context).inflate(R.layout.res_videoview_simple, this, false);
		addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mNameText = (TextView) mRootView.findViewById(R.id.video_play_text_name);
		mPlayButton = (ImageView) mRootView.findViewById(R.id.video_bottom_play_button);
		mProgress = (SeekBar) mRootView.findViewById(R.id.video_play_progress);
		mCurrentTime = (TextView) mRootView.findViewById(R.id.video_current_time);
		mTotalTime = (TextView) mRootView.findViewById(R.id.video_total_time);
		mRootView.findViewById(R.id.video_back_navegation).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getContext().sendBroadcast(new Intent("open.video.finish"));
			}
		});
		mPlayButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				// Refreshes the icon and restarts the fade timer. A start made before the video is
				// prepared is deferred, so the icon stays on play until playback begins.
				updatePausePlay();
				show();
			}
		});
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar bar) {
				isDragging = true;
				// Keeps the controls visible for the whole drag.
				mHandler.removeMessages(FADE_OUT);
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Ignores changes made by setProgress and drags made before the duration is known.
				if (!fromUser || mPlayer == null || mPlayer.getDuration() <= 0) {
					return;
				}
				// Maps the 0 to 1000 bar to ms: duration 120000 with progress 250 gives 30000. The
				// long math avoids int overflow on long videos, such as 3,000,000 ms times 1000.
				int position = (int) ((long) mPlayer.getDuration() * progress / 1000L);
				mPlayer.seekTo(position);
				mCurrentTime.setText(formatTime(position));
			}

			public void onStopTrackingTouch(SeekBar bar) {
				isDragging = false;
				// Restarts the refresh loop and, if the video is playing, the fade timer.
				show();
			}
		});
		// Starts hidden, matching isShowing = false.
		mRootView.setVisibility(View.GONE);
	}

	public void setMediaPlayer(OBSimpleVideoView player) {
		mPlayer = player;
	}

	public void setsVideoName(String name) {
		sVideoName = name;
		mNameText.setText(name);
	}

	public void setsVideoId(int videoId) {
		sVideoId = videoId;
	}

	public void setsVideoUrl(String videoUrl) {
		sVideoUrl = videoUrl;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void show() {
		isShowing = true;
		mRootView.setVisibility(View.VISIBLE);
		updatePausePlay();
		// Removing first keeps a single refresh loop however often show is called.
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
		// A paused video keeps its controls on screen.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mHandler.sendEmptyMessageDelayed(FADE_OUT, DEFAULT_TIMEOUT);
		}
	}

	public void hide() {
		isShowing = false;
		mRootView.setVisibility(View.GONE);
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Messages are removed on detach, so a controller that was showing restarts its loops when
		// it is attached again.
		if (isShowing) {
			show();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
		super.onDetachedFromWindow();
	}

	/** Pauses the video and shows the play button. */
	public void doPause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
		updatePausePlay();
	}

	private void updatePausePlay() {
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPlayButton.setImageResource(playing ? R.drawable.img_video_tag_pause : R.drawable.img_video_tag_play);
	}

	private void setProgress() {
		if (mPlayer == null || isDragging) {
			return;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (duration > 0) {
			// Inverse of the drag mapping: position 30000 of duration 120000 gives 250.
			mProgress.setProgress((int) (1000L * position / duration));
			mTotalTime.setText(formatTime(duration));
		}
		mCurrentTime.setText(formatTime(position));
	}

	private String formatTime(int ms) {
		// Splits the time into hours, minutes and seconds for the format resource: 3725000 ms
		// gives 1, 2 and 5.
		int totalSeconds = ms / 1000;
		return getResources().getString(R.string.ob_timer_format_full, totalSeconds / 3600,
				(totalSeconds / 60) % 60, totalSeconds % 60);
	}
}
