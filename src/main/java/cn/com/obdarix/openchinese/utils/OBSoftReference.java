/*
 * Caches bitmaps by string key behind soft references, so the garbage collector may drop them
 * under memory pressure. Callers add a bitmap, read it back (null once cleared or recycled), and
 * recycle one key or all keys.
 */
package cn.com.obdarix.openchinese.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Set;

public class OBSoftReference {
	private HashMap<String, SoftReference<Bitmap>> mSoftBitmap = null;

	public OBSoftReference() {
		mSoftBitmap = new HashMap<String, SoftReference<Bitmap>>();
	}

	public void addBitmapSoftReference(String key, Bitmap bitmap) {
		SoftReference<Bitmap> sr = new SoftReference<Bitmap>(bitmap);
		mSoftBitmap.put(key, sr);
	}

	public Bitmap getBitmapSoftReference(String key) {
		SoftReference<Bitmap> sr = mSoftBitmap.get(key);
		if (sr != null) {
			Bitmap bitmap = sr.get();
			// A cleared or recycled bitmap counts as a miss, but its entry stays in the map.
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}

		return null;
	}

	public void recycleSoftReferenceBitmap(String key) {
		SoftReference<Bitmap> sr = mSoftBitmap.get(key);
		if (sr != null) {
			Bitmap bitmap = sr.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				// The key is removed only when a live bitmap was recycled; entries already cleared
				// by the collector stay in the map.
				mSoftBitmap.remove(key);
			}
		}
	}

	public void clearSoftReferenceBitmap() {
		Set<String> keys = mSoftBitmap.keySet();
		// Keys are copied into an array before the loop, and the map is emptied only after every
		// live bitmap has been recycled.
		Object[] array = keys.toArray();
		for (int i = 0; i < array.length; i++) {
			SoftReference<Bitmap> sr = mSoftBitmap
					.get(array[i]);
			Bitmap bitmap = sr.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mSoftBitmap.clear();
	}

}
