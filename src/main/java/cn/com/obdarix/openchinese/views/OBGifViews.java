/*
 * An ImageView that downloads a file from a URL on a background thread and plays GIF data through
 * OBGifDecoder. The download reports its progress to a caller-supplied Handler with numeric
 * message codes. Decoding runs on the decoder's own thread, which calls parseOk as parsing goes
 * on; depending on animationType, that either draws a single frame or starts a DrawThread that
 * loops through the frames. Every frame goes into currentImage and is painted on the UI thread by
 * redrawHandler. The threads coordinate through the shared flags isRun and pause and through the
 * drawThread reference.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The view is its own Runnable, so setmImagePath can start the download with new Thread(this).
 */
public class OBGifViews extends ImageView implements OBGifAction, Runnable {
	public enum GifImageType {

		WAIT_FINISH(0), // 等待图片加载完成后才显示

		SYNC_DECODER(1), // 边加载边显示(加载一点显示一点)

		COVER(2); // 先显示第一帧，解码完成后再播放

		GifImageType(int ni) {
			nativeInt = ni;
		}

		final int nativeInt;
	}

	private static final String TAG = "OBGifViews";

	// 当前显示的图
	private Bitmap currentImage = null;
	/**
	 * Replaced by each setGifImage call; parseOk and DrawThread read it from other threads.
	 */
	private OBGifDecoder gifDecoder = null;
	// 线程的标志位，一直播放的标志
	private volatile boolean isRun = true;
	private boolean pause = false;
	/**
	 * A DrawThread keeps looping only while it is still the one stored here, so replacing or
	 * nulling this field stops the old loop.
	 */
	private volatile DrawThread drawThread = null;
	private Context context = null;
	private boolean cacheImage = false;
	private Handler mHandler;

	private View backView = null;
	// 图片的播放类型。
	private GifImageType animationType = GifImageType.SYNC_DECODER;

	public OBGifViews(Context context) {
		super(context);
		this.context = context;
		this.setScaleType(ScaleType.FIT_XY);
	}

	public OBGifViews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setScaleType(ScaleType.FIT_XY);
	}

	public OBGifViews(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	private String mImagePath;
	private String mImageName;

	public String getmImagePath() {
		return mImagePath;
	}

	/**
	 * setmHandler must be called first, because run() sends every progress and result message on
	 * mHandler.
	 */
	public void setmImagePath(String image_path, String image_name) {
		this.mImagePath = image_path;
		this.mImageName = image_name;
		new Thread(this).start();
	}

	/**
	 * Streams the URL into a file named mImageName under OBFileUtil's image directory, in
	 * 1024-byte chunks. It sends 10004 with the content length (which HttpURLConnection gives as
	 * -1 when unknown) and then 10003 with each chunk's byte count. It ends with 10001 and the
	 * absolute path on success, or with 10002 after an IOException.
	 */
	@Override
	public void run() {
		OBFileUtil imageUtil = OBFileUtil.getInstance(context);
		File downloadFile = new File(
				imageUtil.getmImageFile().getPath() + "/" + mImageName);

		URL downloadUrl = null;
		HttpURLConnection connection = null;
		InputStream ins = null;
		FileOutputStream fos = null;
		try {
			downloadUrl = new URL(mImagePath);
			connection = (HttpURLConnection) downloadUrl
					.openConnection();
			connection.connect();
			ins = connection.getInputStream();
			// this will be useful so that you can show a typical 0-100% progress
			// bar
			long fileSize = connection.getContentLength();
			mHandler.sendMessage(mHandler.obtainMessage(10004, fileSize));

			fos = new FileOutputStream(downloadFile);

			byte[] buffer = new byte[1024];
			int bufferLength = 0; // used to store a temporary size of the
									// buffer

			// now, read through the input buffer and write the contents
			// to the file
			while ((bufferLength = ins.read(buffer)) != -1) {
				mHandler.sendMessage(mHandler.obtainMessage(10003,
						bufferLength));
				// add the data in the buffer to the file in the file output
				// stream
				fos.write(buffer, 0, bufferLength);
			}
			// close the streams when done
			ins.close();
			fos.close();
			mHandler.sendMessage(mHandler.obtainMessage(10001,
					downloadFile.getAbsolutePath()));
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(10002));
		} finally {
			// The streams are closed again here so that they are released on the error path too;
			// closing them twice is harmless.
			closeQuietly(ins);
			closeQuietly(fos);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new decoder each time, as the InputStream overload does: a decoder thread starts
	 * only once.
	 */
	private void setGifDecoderImage(byte[] gif) {
		// Dropping the old reference makes a running DrawThread leave its loop at its next check.
		drawThread = null;
		this.isRun = true;
		gifDecoder = new OBGifDecoder(this);
		gifDecoder.setGifImage(gif);
		gifDecoder.start();
	}

	private void setGifDecoderImage(InputStream is) {
		if (gifDecoder != null) {
			gifDecoder = null;
		}
		if (drawThread != null) {
			drawThread = null;
		}
		this.isRun = true;
		if (gifDecoder == null) {
			gifDecoder = new OBGifDecoder(this);
		}
		gifDecoder.setGifImage(is);
		gifDecoder.start();
	}

	/**
	 * 设置为背景
	 * */
	public void setAsBackground(View view) {
		backView = view;
	}

	/**
	 * Plays the frames in a loop until isRun turns false or the thread is replaced. It polls every
	 * 50 ms while paused or while the decoder has no frame ready.
	 */
	private class DrawThread extends Thread {

		@Override
		public void run() {
			if (gifDecoder == null) {
				return;
			}
			while (isRun && drawThread == this) {
				// 如果是1,显示第一帧后就停止
				if (gifDecoder.getFrameCount() == 1) {
					OBGifFrame gifFrame = gifDecoder.next();
					currentImage = gifFrame.image;
					gifDecoder.free();
					 reDraw();
					break;
				}
				if (!pause) {
					long sp = 0;
					OBGifFrame frame = gifDecoder.next();
					if (frame == null) {
						SystemClock.sleep(50);
						continue;
					} else {
						if (frame.image != null) {
							currentImage = frame.image;
						} else if (frame.imageName != null) {
							// A frame with no bitmap in memory is loaded from the file named by
							// imageName.
							currentImage = BitmapFactory
									.decodeFile(frame.imageName);
						}
						sp = frame.delay;
						if (redrawHandler != null) {
							 reDraw();
							// Each frame stays on screen for its own delay; for example, a delay
							// of 100 holds the frame for 100 ms before next() is called.
							SystemClock.sleep(sp);
						} else {
							break;
						}
					}
				} else {
					SystemClock.sleep(50);
				}
			}
		}
	}

	/**
	 * Frees the decoder whenever the view state is saved, and stores no state of its own.
	 */
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		if (gifDecoder != null) {
			gifDecoder.free();
		}
		return null;
	}

	/**
	 * Shows the black color and drops any redraws still queued. Playback is stopped and the
	 * decoder freed only if a DrawThread was started.
	 */
	public void releaseResource() {
		setImageResource(R.color.ob_color_black);
		if (redrawHandler != null) {
			redrawHandler.removeCallbacksAndMessages(null);
		}
		if (drawThread != null) {
			if (isRun) {
				isRun = false;
			}
			if (gifDecoder != null) {
				gifDecoder.free();
			}
		}
	}

	public void setGifImage(byte[] gif) {
		setGifDecoderImage(gif);

	}

	public void setGifImage(InputStream is) {
		setGifDecoderImage(is);
	}

	public void setGifImage(int resId) {
		Resources res = this.getResources();
		InputStream is = res.openRawResource(resId);
		setGifDecoderImage(is);
	}

	public void setGifImagePath(String path) {
		if (path != null && path.endsWith("")) {
			File newFile = new File(path);
			InputStream is = null;
			try {
				is = new FileInputStream(newFile);
			} catch (FileNotFoundException e) {
				UIUtils.getInstance().showToast(context,
						R.string.ob_download_file_drop);
			}
			// This call only changes the type if no decoder exists yet, as setGifImageType shows.
			setGifImageType(GifImageType.WAIT_FINISH);
			setGifDecoderImage(is);
		} else {
			UIUtils.getInstance().showToast(context,
					R.string.ob_download_file_drop);
		}
	}

	/**
	 * 释放解码器资源
	 * */
	public void destroy() {
		if (gifDecoder != null) {
			gifDecoder.free();
		}
	}

	/**
	 * 显示封面（暂停）
	 * */
	public void showCover() {
		if (gifDecoder != null) {
			// Setting pause makes DrawThread sleep in 50 ms steps instead of advancing frames.
			pause = true;
			currentImage = gifDecoder.getImage();
			reDraw();
		}
	}

	/**
	 * 浏览动画(继续播放)
	 * */
	public void showAnimation() {
		if (pause) {
			pause = false;
		}
	}

	/**
	 * 设置Gif播放类型
	 * */
	public void setGifImageType(GifImageType type) {
		// The type is locked once a decoder exists, so it must be set before any setGifImage call.
		if (gifDecoder == null) {
			animationType = type;
		}
	}

	/**
	 * 解码过程中，Gif动画显示方式
	 */
	public void parseOk(boolean parseStatus, int frameIndex) {
		if (parseStatus) {
			if (gifDecoder != null) {
				switch (animationType) {
				case WAIT_FINISH:
					if (frameIndex == -1) {
						if (gifDecoder.getFrameCount() > 1) {
							if (drawThread == null) {
								drawThread = new DrawThread();
								drawThread.start();
							}
						} else {
							currentImage = gifDecoder.getImage();
							 reDraw();
						}
					}
					break;
				case SYNC_DECODER:
					if (frameIndex == 1) {
						currentImage = gifDecoder.getImage();
						 reDraw();
					} else if (frameIndex == -1) {
						 reDraw();
					} else {
						if (drawThread == null) {
							drawThread = new DrawThread();
							drawThread.start();
						}
					}
					break;
				case COVER:
					if (frameIndex == 1) {
						currentImage = gifDecoder.getImage();
						 reDraw();
					} else if (frameIndex == -1) {
						if (gifDecoder.getFrameCount() > 1) {
							if (drawThread == null) {
								drawThread = new DrawThread();
								drawThread.start();
							}
						} else {
							 reDraw();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	private void reDraw() {
		// image的绘图放在主线程
		if (redrawHandler != null) {
			Message msg = redrawHandler.obtainMessage();
			redrawHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during construction, so it runs on the Looper of the thread that built the view. Any
	 * exception from painting is swallowed.
	 */
	private Handler redrawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (backView != null) {
					backView.setBackgroundDrawable(new BitmapDrawable(
							currentImage));
				} else {
					drawImage();
				}
			} catch (Exception ex) {

			}
		}
	};

	private void drawImage() {
		setImageBitmap(currentImage);
		invalidate();

	}

}
