/*
 * Wraps a MediaPlayer around this surface for one URI. setVideoURI builds a new player and
 * prepares it asynchronously. start and seekTo calls made before onPrepared are stored and applied
 * there, and the getters fall back to the stored values while isPrepared is false. The surface
 * callbacks and openVideo each attach the display, so the surface and the player can become ready
 * in either order. Touches toggle the OBVideoController registered with setMediaController, and
 * the player is released when the view leaves the window.
 */
package cn.com.obdarix.openchinese.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.com.obdarix.openchinese.R;

/**
 * Plays one video on a surface. When the video is ready (or cannot be played) it broadcasts
 * "open.video.dialog" so the player drops its loading dialog; a failed video shows an error
 * dialog whose button broadcasts "open.video.finish". A tap shows or hides the controller.
 */
public class OBSimpleVideoView extends SurfaceView {
	private static final String TAG = "OBSimpleVideoView";
	/** Fixed size of the view, set by the player before playing; 0 = as laid out. */
	public int measuredW;
	public int measuredH;

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private OBVideoController mController;
	private Uri mUri;
	/**
	 * False while the player is missing or still preparing; every use of mMediaPlayer outside
	 * openVideo and release checks it first.
	 */
	private boolean isPrepared = false;
	/**
	 * Records a start request made before preparation; onPrepared or pause clears it.
	 */
	private boolean isStartWhenPrepared = false;
	private int mSeekWhenPrepared = 0;

	public OBSimpleVideoView(Context context) {
		super(context);
		init();
	}

	public OBSimpleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OBSimpleVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceHolder = holder;
				if (mMediaPlayer != null) {
					// Covers a player that was created before the surface existed.
					mMediaPlayer.setDisplay(holder);
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceHolder = null;
				// Pauses without releasing, so the player keeps its position. The display is
				// attached again when surfaceCreated brings a new surface.
				if (mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			}
		});
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive to override measuring: measuredW 1280 with measuredH 0 falls
		// back to normal measuring.
		if (measuredW > 0 && measuredH > 0) {
			setMeasuredDimension(measuredW, measuredH);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** The controller is laid over this view in the same parent. */
	public void setMediaController(OBVideoController controller) {
		mController = controller;
		controller.setMediaPlayer(this);
		// The controller is added as a full-size sibling only if it has no parent yet and this
		// view is already inside a ViewGroup; otherwise the caller must place it.
		if (controller.getParent() == null && getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).addView(controller, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// A new video starts from 0 unless seekTo is called after this.
		mSeekWhenPrepared = 0;
		openVideo();
	}

	private void openVideo() {
		// Any previous player is dropped first, so at most one MediaPlayer is live per view.
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					isPrepared = true;
					// 0 means no seek is pending.
					if (mSeekWhenPrepared != 0) {
						mp.seekTo(mSeekWhenPrepared);
						mSeekWhenPrepared = 0;
					}
					if (isStartWhenPrepared) {
						mp.start();
						isStartWhenPrepared = false;
					}
					// Sent whether or not playback starts, so the player screen can drop its
					// loading dialog.
					getContext().sendBroadcast(new Intent("open.video.dialog"));
					if (mController != null) {
						mController.show();
					}
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (mController != null) {
						mController.show();
					}
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG, "error " + what + "," + extra);
					showError();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			mMediaPlayer.setDataSource(getContext(), mUri);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + mUri, e);
			showError();
		}
	}

	private void showError() {
		isPrepared = false;
		// The loading dialog is dropped on failure too. The error dialog cannot be cancelled, so
		// its OK button, which broadcasts the finish action, is the only way out.
		getContext().sendBroadcast(new Intent("open.video.dialog"));
		new AlertDialog.Builder(getContext()).setTitle(R.string.ob_videoView_error_title)
				.setMessage(R.string.ob_videoView_error_text)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getContext().sendBroadcast(new Intent("open.video.finish"));
					}
				}).setCancelable(false).show();
	}

	private void release() {
		if (mMediaPlayer != null) {
			// reset comes before release; setting the field to null lets later calls see that no
			// player exists.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPrepared = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the player once the view leaves the window; a later setVideoURI creates a new one.
		release();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Toggles on ACTION_DOWN only; returning true keeps the rest of the gesture on this view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mController != null) {
			if (mController.isShowing()) {
				mController.hide();
			} else {
				mController.show();
			}
		}
		return true;
	}

	public void start() {
		if (isPrepared) {
			mMediaPlayer.start();
		} else {
			isStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (isPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		// Also cancels a start that is still waiting for preparation.
		isStartWhenPrepared = false;
	}

	public void seekTo(int msec) {
		if (isPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/** The position in ms; before the video is ready, the position it will start at. */
	public int getCurrentPosition() {
		if (isPrepared) {
			return mMediaPlayer.getCurrentPosition();
		}
		return mSeekWhenPrepared;
	}

	public int getDuration() {
		// Returns -1 until the video is prepared; OBVideoController treats any duration of 0 or
		// less as unknown.
		return isPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public boolean isPlaying() {
		return isPrepared && mMediaPlayer.isPlaying();
	}
}
