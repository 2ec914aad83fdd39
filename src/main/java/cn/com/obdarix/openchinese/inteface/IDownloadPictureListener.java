/*
 * Callback that receives a Bitmap once an image download has finished.
 */
package cn.com.obdarix.openchinese.inteface;

import android.graphics.Bitmap;

public interface IDownloadPictureListener {
	public void onFinishImageDownload(Bitmap bitmap);
}
