/*
 * Loads network images into ImageViews in three tiers: a memory LruCache keyed by URL, a disk file
 * under the app cache directory, and an HTTP download on a pool of three threads. load records
 * which URL each view currently wants and checks memory. On a miss it queues getBitmap, which
 * reads or fills the disk cache; the result is cached in memory and posted to the main thread,
 * where it is applied only if the view still wants that URL. bornSolePath separately builds chat
 * media paths and creates their folders.
 */
package cn.com.obdarix.openchinese.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cn.com.obdarix.openchinese.R;

/**
 * 异步加载网络图片：内存缓存 + 磁盘缓存（应用缓存目录），后台线程下载，主线程设置到 ImageView。
 */
public class ImageUtil {

	private static ImageUtil sInstance;

	private Context mContext;
	private File mCacheDir;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private LruCache<String, Bitmap> mMemoryCache;
	// ImageView 当前要显示的地址，列表复用时防止旧图覆盖新图
	private Map<ImageView, String> mViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageUtil(Context context) {
		mContext = context.getApplicationContext();
		mCacheDir = new File(mContext.getCacheDir(), "images");
		mCacheDir.mkdirs();
		// The budget is one eighth of the heap in KB, matching sizeOf; a 256 MB heap gives 32768
		// KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageUtil(context);
		}
		return sInstance;
	}

	/** 显示网络图片 */
	public void displayImage(ImageView view, String url) {
		load(view, url, 0);
	}

	/** 显示用户头像；没有地址或加载失败时显示默认头像。缓存按用户ID */
	public void setUserIconImage(ImageView view, String url, String userId) {
		if (url == null || url.length() == 0) {
			mViewUrls.remove(view);
			view.setImageResource(R.drawable.img_friend_msg_default_icon);
			return;
		}
		load(view, url, R.drawable.img_friend_msg_default_icon);
	}

	/**
	 * 聊天图片的本地文件：<存储>/openlearningbar/chat/<会话>/<类型>/<标志>_<文件名>；目录建不成时返回 null
	 */
	public File bornSolePath(String sessionId, String kind, String flag, String name) {
		File root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = new File(Environment.getExternalStorageDirectory(), "openlearningbar/chat");
		} else {
			root = new File(mContext.getFilesDir(), "chat");
		}
		// A null session id becomes a folder named "null". An existing folder is reused, and only
		// the directory is created, not the file itself.
		File dir = new File(new File(root, String.valueOf(sessionId)), kind);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, flag + "_" + name);
	}

	private void load(final ImageView view, final String url, final int defaultRes) {
		if (url == null || url.length() == 0) {
			mViewUrls.remove(view);
			if (defaultRes != 0) {
				view.setImageResource(defaultRes);
			}
			return;
		}
		// Recorded before the cache check, so a download still running for the view's previous URL
		// is ignored when it finishes.
		mViewUrls.put(view, url);
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// With no default, as from displayImage, the view keeps its previous picture until the
		// download arrives.
		if (defaultRes != 0) {
			view.setImageResource(defaultRes);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap != null) {
					// Failed loads are not cached, so the next call for the same URL tries the
					// download again.
					mMemoryCache.put(url, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 视图已换成别的地址则不设置
						if (bitmap != null && url.equals(mViewUrls.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** 先读磁盘缓存，没有则下载后写入缓存 */
	private Bitmap getBitmap(String url) {
		// The file is named by the URL's hashCode; a cached file that no longer decodes falls
		// through to a fresh download, which overwrites it.
		File file = new File(mCacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 answer returns null before any cache file is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			mCacheDir.mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// Bytes that do not decode as an image are removed so they are not read as a cache hit
			// later.
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
