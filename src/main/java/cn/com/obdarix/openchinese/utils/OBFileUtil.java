/*
 * Downloads and saves files under one storage root: external storage when mounted, otherwise the
 * app files directory. The public download methods differ only in target directory, progress
 * handler and stop condition. Each wraps the private download, which streams to dir/name, reports
 * size and per-chunk progress to the handler, and polls a StopCheck between chunks. Images are
 * saved through saveBitmap or written as raw bytes, and all names are cut to their last segment by
 * getFileName.
 */
package cn.com.obdarix.openchinese.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import cn.com.obdarix.openchinese.activity.course.OBCourseNoticeDetailActivity;
import cn.com.obdarix.openchinese.activity_v8.course.SynsynchronizeTemp;
import cn.com.obdarix.openchinese.views.OBAdjunctImageView;

/**
 * 文件下载和保存。根目录为 SD 卡上的 openlearningbar/（没有 SD 卡时用应用内部目录）：
 * download/temp/ 临时附件，image/ 图片缓存，picture/ 用户保存的图片，apk/ 新版本安装包。
 * 下载时向 Handler 发送 10004（obj 为 Long 文件大小），每读一块发送 10003（obj 为 Integer 字节数）。
 */
public class OBFileUtil {

	private static final int MSG_FILE_SIZE = 10004;
	private static final int MSG_PROGRESS = 10003;

	private static OBFileUtil sInstance;

	private Context mContext;

	/** 下载中检查是否停止 */
	private interface StopCheck {
		boolean isStopped();
	}

	private OBFileUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized OBFileUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OBFileUtil(context);
		}
		return sInstance;
	}

	/**
	 * Checked on every call, so paths can switch between external and internal storage if the
	 * mount state changes between calls.
	 */
	private File getRoot() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new File(Environment.getExternalStorageDirectory(), "openlearningbar");
		}
		return new File(mContext.getFilesDir(), "openlearningbar");
	}

	private File getDir(String name) {
		File dir = new File(getRoot(), name);
		// The result of mkdirs is ignored; a directory that cannot be created shows up only later,
		// as a failed write.
		dir.mkdirs();
		return dir;
	}

	private File getTempDir() {
		return getDir("download/temp");
	}

	/** 图片缓存目录 */
	public File getmImageFile() {
		return getDir("image");
	}

	/** 存储可用 */
	public boolean checkSaveURL() {
		File root = getRoot();
		return (root.exists() || root.mkdirs()) && root.canWrite();
	}

	/** 已下载的临时附件或图片的路径，没有时返回 null */
	public String checkAdjunctFile(String fileName) {
		if (fileName == null) {
			return null;
		}
		String name = getFileName(fileName);
		File file = new File(getTempDir(), name);
		// Looks only at the last path segment, in the temp directory first and then in the image
		// directory; zero-length files count as missing.
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		file = new File(getmImageFile(), name);
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		return null;
	}

	public void clearDownloadTempFile(String key) {
		if (key != null) {
			new File(getTempDir(), getFileName(key)).delete();
		}
	}

	public void clearDownloadTempGifFile(String key) {
		if (key != null) {
			new File(getmImageFile(), getFileName(key)).delete();
		}
	}

	public Bitmap decodeBitmapByPath(String path) throws FileNotFoundException {
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}
		return BitmapFactory.decodeFile(path);
	}

	public void displayImage(ImageView view, String url) {
		ImageUtil.getInstance(mContext).displayImage(view, url);
	}

	/** 下载新版本安装包，返回本地路径，失败为 null */
	public String getAPKFromHttp(String url, String fileName) {
		String path = download(url, getDir("apk"), fileName, null, null);
		// download returns "" when space runs short; this wrapper turns that into null, so callers
		// see a single failure value.
		return "".equals(path) ? null : path;
	}

	/** 下载通知附件（旧界面），OBCourseNoticeDetailActivity.isStopAttach 为 false 时停止 */
	public String getPDFFromHttp(String url, String name, Handler handler) {
		String path = download(url, getTempDir(), name, handler, new StopCheck() {
			@Override
			public boolean isStopped() {
				// The flag reads as keep-going: the download continues while isStopAttach is true
				// and stops once it is false.
				return !OBCourseNoticeDetailActivity.isStopAttach;
			}
		});
		return "".equals(path) ? null : path;
	}

	/** 下载通知附件；返回路径，失败或取消为 null，空间不足为 "" */
	public String getPDFFromHttpV8(String url, String name, Handler handler, final SynsynchronizeTemp stop) {
		return download(url, getTempDir(), name, handler, new StopCheck() {
			@Override
			public boolean isStopped() {
				// Same polarity here: the download stops as soon as isStopDownload returns false.
				return !stop.isStopDownload();
			}
		});
	}

	/** 下载附件图片，view 取消下载时停止 */
	public String getPathByPictrueFromHttp(String url, String fileName, Handler handler, final OBAdjunctImageView view) {
		String path = download(url, getTempDir(), fileName, handler, new StopCheck() {
			@Override
			public boolean isStopped() {
				return view.getCancelDownload();
			}
		});
		return "".equals(path) ? null : path;
	}

	/** 用户保存图片 */
	public String saveBitmapPictrue(String fileName, Bitmap bitmap) {
		File file = saveBitmap(getDir("picture"), fileName, bitmap);
		return file == null ? null : file.getAbsolutePath();
	}

	public String savePictrue(String fileName, byte[] data) {
		File file = new File(getDir("picture"), getFileName(fileName));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存到图片目录（如上传的头像），返回文件，失败为 null */
	public File saveBitmapFile(String fileName, Bitmap bitmap) {
		return saveBitmap(getmImageFile(), fileName, bitmap);
	}

	private File saveBitmap(File dir, String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(dir, getFileName(fileName));
		// The extension decides the format, ignoring case: .png is written as PNG and anything
		// else as JPEG; quality 90 affects only JPEG.
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 地址或路径的最后一段 */
	private static String getFileName(String key) {
		int index = key.lastIndexOf('/');
		// "a/b/c.jpg" gives "c.jpg"; a name without "/" is returned whole.
		return index >= 0 ? key.substring(index + 1) : key;
	}

	/**
	 * 下载到 dir/name；返回路径，失败或停止为 null，空间不足为 ""
	 */
	private String download(String url, File dir, String name, Handler handler, StopCheck stop) {
		if (url == null || url.length() == 0) {
			return null;
		}
		if (name == null || name.length() == 0) {
			name = url;
		}
		File file = new File(dir, getFileName(name));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// A non-200 answer returns null before the file is opened, so no file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength is -1 when the server sends no length, and then the space check
			// below always passes.
			long size = conn.getContentLength();
			if (handler != null) {
				// The size message goes out before the space check, so the handler receives it
				// even when "" is returned.
				handler.sendMessage(handler.obtainMessage(MSG_FILE_SIZE, Long.valueOf(size)));
			}
			if (size > dir.getUsableSpace()) {
				return "";
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = null;
			byte[] buffer = new byte[4096];
			int len;
			boolean stopped = false;
			try {
				out = new FileOutputStream(file);
				while ((len = in.read(buffer)) != -1) {
					// Polled once per read of up to 4096 bytes, before writing; a stop deletes the
					// partial file and returns null.
					if (stop != null && stop.isStopped()) {
						stopped = true;
						break;
					}
					out.write(buffer, 0, len);
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, Integer.valueOf(len)));
					}
				}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} finally {
					in.close();
				}
			}
			if (stopped) {
				file.delete();
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
