package cn.com.obdarix.openchinese.friends.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * 语音消息：records voice messages as AMR (.amr, the form the chat server hands out) and plays
 * one voice file at a time.
 */
public class LearnAudioManager {

	private static final String TAG = "LearnAudioManager";

	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;

	/** Recorder and player need no context; the screen passes its own. */
	public LearnAudioManager(Context context) {
	}

	/** Starts recording into path; false when the recorder can't start. */
	public boolean startRecording(String path) {
		stopRecording();
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
			return true;
		} catch (Exception e) {
			Log.w(TAG, "recording to " + path + " failed", e);
			releaseRecorder();
			return false;
		}
	}

	/** Ends the recording; the file is complete after this. */
	public void stopRecording() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				// stopped too soon after start: nothing was recorded
				Log.w(TAG, "stop recording", e);
			}
			releaseRecorder();
		}
	}

	/** Loudness of the recording since the last call (0 when not recording). */
	public int getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		try {
			return mRecorder.getMaxAmplitude();
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean isPlaying() {
		try {
			return mPlayer != null && mPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	/** Plays filePath, stopping what played before; a null path (a failed download) plays nothing. */
	public void startPlaying(String filePath) {
		stopPlaying();
		if (filePath == null || !new File(filePath).exists()) {
			Log.w(TAG, "no voice file " + filePath);
			return;
		}
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(filePath);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.w(TAG, "playing " + filePath + " failed", e);
			stopPlaying();
		}
	}

	public void stopPlaying() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (Exception e) {
				// not started
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** Frees recorder and player (onDestroy of the chat screen). */
	public void release() {
		stopRecording();
		stopPlaying();
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
