package cn.com.obdarix.openchinese.document;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

/**
 * Opens a document and renders its pages to bitmaps off the UI thread.
 */
public interface DecodeService {
	/** The view whose width is the page width at zoom 1. */
	void setContainerView(View containerView);

	void open(Uri fileUri);

	/**
	 * Renders page pageIndex (0-based), the part pageSliceBounds (normalised 0..1) of it, at
	 * container width times zoom; the callback runs on the UI thread.
	 */
	void decodePage(Object decodeKey, int pageIndex, DecodeCallback decodeCallback, float zoom,
			RectF pageSliceBounds);

	void stopDecoding(Object decodeKey);

	int getPageCount();

	int getPageWidth(int pageIndex);

	int getPageHeight(int pageIndex);

	void recycle();

	public interface DecodeCallback {
		void decodeComplete(Bitmap bitmap);
	}
}
