/*
 * Renders PDF pages on one background thread and hands the bitmaps back on the main thread.
 * decodePage cancels any earlier request under the same key, submits a render task and stores its
 * Future in mDecodingFutures, which is only touched under a lock on the map. Page sizes are read
 * from the codec once per page and cached. open must succeed before sizes or renders are asked
 * for, and recycle queues the release of the document and codec behind every render still waiting,
 * then shuts the executor down.
 */
package cn.com.obdarix.openchinese.document;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

/**
 * Decode service over the PDF codec: one worker thread renders the pages that are asked for,
 * the newest request for a key replaces the older one.
 */
public class DecodeServiceBase implements DecodeService {
	private static final String TAG = "DecodeService";
	/**
	 * Used when there is no container view or it has not been laid out yet (width 0).
	 */
	private static final int DEFAULT_WIDTH = 480;

	private final PdfContext mCodecContext;
	private PdfDocument mDocument;
	private View mContainerView;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Keys are caller objects; DocumentView passes each row's ImageView, so a reused view replaces
	 * its own pending request.
	 */
	private final HashMap<Object, Future<?>> mDecodingFutures = new HashMap<Object, Future<?>>();
	/**
	 * Cache of {width, height} per 0-based page, filled inside the synchronized getPageSize
	 * because the worker and the UI thread both read sizes.
	 */
	private final SparseArray<int[]> mPageSizes = new SparseArray<int[]>();
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private boolean isRecycled = false;

	public DecodeServiceBase(PdfContext codecContext) {
		this.mCodecContext = codecContext;
	}

	public void setContainerView(View containerView) {
		this.mContainerView = containerView;
	}

	public void open(Uri fileUri) {
		mDocument = mCodecContext.openDocument(fileUri.getPath());
	}

	public int getPageCount() {
		return mDocument == null ? 0 : mDocument.getPageCount();
	}

	public int getPageWidth(int pageIndex) {
		return getPageSize(pageIndex)[0];
	}

	public int getPageHeight(int pageIndex) {
		return getPageSize(pageIndex)[1];
	}

	private synchronized int[] getPageSize(int pageIndex) {
		int[] size = mPageSizes.get(pageIndex);
		if (size == null) {
			// The codec numbers pages from 1, so index 0 opens page 1.
			PdfPage page = PdfPage.createPage(mDocument.docHandle, pageIndex + 1);
			size = new int[] { page.getWidth(), page.getHeight() };
			page.recycle();
			mPageSizes.put(pageIndex, size);
		}
		return size;
	}

	public void decodePage(final Object decodeKey, final int pageIndex,
			final DecodeCallback decodeCallback, final float zoom, final RectF pageSliceBounds) {
		// Cancels the earlier request for this key before the new one is queued.
		stopDecoding(decodeKey);
		Future<?> future = mExecutor.submit(new Runnable() {
			public void run() {
				// A task queued before recycle skips rendering once the service is recycled.
				if (isRecycled || Thread.currentThread().isInterrupted()) {
					return;
				}
				Bitmap bitmap = null;
				try {
					bitmap = renderPage(pageIndex, zoom, pageSliceBounds);
				} catch (Exception e) {
					Log.e(TAG, "decode page " + pageIndex + " failed", e);
				}
				final Bitmap result = bitmap;
				mUiHandler.post(new Runnable() {
					public void run() {
						synchronized (mDecodingFutures) {
							mDecodingFutures.remove(decodeKey);
						}
						// After recycle no callback reaches the view.
						if (!isRecycled) {
							decodeCallback.decodeComplete(result);
						}
					}
				});
			}
		});
		synchronized (mDecodingFutures) {
			mDecodingFutures.put(decodeKey, future);
		}
	}

	private Bitmap renderPage(int pageIndex, float zoom, RectF slice) {
		int[] size = getPageSize(pageIndex);
		int containerWidth = mContainerView != null && mContainerView.getWidth() > 0
				? mContainerView.getWidth() : DEFAULT_WIDTH;
		// Example: container 1080, zoom 2, full slice gives width 2160; a 595x842 page gives
		// height 1080*2*842/595 = 3056. Math.max keeps each side at least 1 pixel.
		int width = Math.max(1, (int) (containerWidth * zoom * slice.width()));
		int height = Math.max(1, (int) ((float) containerWidth * zoom * size[1] / size[0]
				* slice.height()));
		// Each render opens its own page and recycles it in finally, even when rendering throws.
		PdfPage page = PdfPage.createPage(mDocument.docHandle, pageIndex + 1);
		try {
			return page.renderBitmap(width, height, slice);
		} finally {
			page.recycle();
		}
	}

	public void stopDecoding(Object decodeKey) {
		Future<?> future;
		synchronized (mDecodingFutures) {
			future = mDecodingFutures.remove(decodeKey);
		}
		if (future != null) {
			// cancel(false) stops a task that has not started; one already running finishes and
			// still posts its callback, which DocumentView filters by tag.
			future.cancel(false);
		}
	}

	public void recycle() {
		// The single-thread executor runs tasks in order, so the release below runs only after
		// renders queued earlier; those renders see the flag and return.
		isRecycled = true;
		mExecutor.submit(new Runnable() {
			public void run() {
				if (mDocument != null) {
					mDocument.recycle();
					mDocument = null;
				}
				mCodecContext.recycle();
			}
		});
		// Queued tasks still run, but no new ones are accepted, so decodePage must not be called
		// after recycle.
		mExecutor.shutdown();
	}
}
