/*
 * Shows a document as a ListView with one row per page, each row an ImageView inside a horizontal
 * scroller. PagesAdapter takes its count from the decode service and asks it to render each row's
 * page, keyed by the row's ImageView; the callback compares the view's tag with its position so a
 * reused row ignores bitmaps for a page it no longer shows. The current page follows the first
 * visible row, and notifyPage updates the "page/count" label and the listener only when it
 * changes. setDecodeService must be called before any page appears; a zoom change rebuilds every
 * row at the new width.
 */
package cn.com.obdarix.openchinese.document;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obdarix.openchinese.R;

/**
 * The pages of a document one under the other; each page is rendered by the decode service when
 * it comes into view. Double tap switches between page width and twice the page width.
 */
public class DocumentView extends ListView {
	/**
	 * Zoom reached by double tap; the other zoom used is 1.
	 */
	private static final float MAX_ZOOM = 2.0f;
	private DecodeService mDecodeService;
	private PagesAdapter mAdapter;
	private float mZoom = 1.0f;
	private OnPageChangeListener mPageChangeListener;
	/**
	 * Starts at -1 so the first notifyPage(0) always updates the label.
	 */
	private int mCurrentPage = -1;
	private GestureDetector mGestureDetector;
	private TextView mPageNumberView;

	public interface OnPageChangeListener {
		void onPageChanged(int page, int pageCount);
	}

	public DocumentView(Context context) {
		super(context);
		init(context);
	}

	public DocumentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setDividerHeight(4);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 goes back to 1; otherwise it jumps to MAX_ZOOM.
				setZoom(mZoom > 1.0f ? 1.0f : MAX_ZOOM);
				return true;
			}
		});
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Called on every scroll step; notifyPage ignores repeats of the same page.
				notifyPage(firstVisibleItem);
			}
		});
	}

	public void setDecodeService(DecodeService decodeService) {
		this.mDecodeService = decodeService;
		mAdapter = new PagesAdapter();
		setAdapter(mAdapter);
		// Shows "1/N" at once, before any scrolling.
		notifyPage(0);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.mPageChangeListener = listener;
	}

	/** Shows "page/count" in the view; a tap on it asks for a page to jump to. */
	public void setPageNumberView(TextView pageNumberView) {
		this.mPageNumberView = pageNumberView;
		pageNumberView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGoToPageDialog();
			}
		});
	}

	public void showGoToPageDialog() {
		View view = View.inflate(getContext(), R.layout.gotopage, null);
		final EditText pageText = (EditText) view.findViewById(R.id.pageNumberTextEdit);
		Button goButton = (Button) view.findViewById(R.id.goToButton);
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.jump_topage)
				.setView(view).create();
		goButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stays -1 when the text is not a number, so it falls into the range check below.
				int page = -1;
				try {
					page = Integer.parseInt(pageText.getText().toString().trim());
				} catch (NumberFormatException e) {
				}
				// Input is 1-based: with 10 pages, "10" goes to index 9, while "0" or "11" shows a
				// toast and the dialog stays open.
				if (page < 1 || page > getPageCount()) {
					Toast.makeText(getContext(), R.string.jump_toast, Toast.LENGTH_SHORT).show();
					return;
				}
				goToPage(page - 1);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public int getPageCount() {
		return mDecodeService == null ? 0 : mDecodeService.getPageCount();
	}

	public int getCurrentPage() {
		// The first visible row counts as current even if only part of it shows.
		return getFirstVisiblePosition();
	}

	public void goToPage(int page) {
		// Out-of-range pages are ignored, as is every page while there is no decode service (count
		// 0).
		if (page >= 0 && page < getPageCount()) {
			setSelection(page);
			notifyPage(page);
		}
	}

	public void setZoom(float zoom) {
		// The page is read before the rows are rebuilt at the new height and restored afterwards,
		// so zooming keeps the same page in view.
		int page = getCurrentPage();
		mZoom = zoom;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		setSelection(page);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events the detector reports as handled, such as the double tap, are consumed; the rest
		// go to the list's own scrolling.
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void notifyPage(int page) {
		// Before a service with pages exists nothing is shown and mCurrentPage stays -1.
		if (page != mCurrentPage && getPageCount() > 0) {
			mCurrentPage = page;
			if (mPageNumberView != null) {
				mPageNumberView.setText((page + 1) + "/" + getPageCount());
			}
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageChanged(page, getPageCount());
			}
		}
	}

	private int getPageViewWidth() {
		// Falls back to the screen width before layout. Example: 720 px at zoom 2 gives 1440 px,
		// wider than the list, so the row scrolls sideways.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return (int) (width * mZoom);
	}

	private class PagesAdapter extends BaseAdapter {
		public int getCount() {
			return getPageCount();
		}

		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A non-null convertView is a row built by this adapter, whose only child is the page
			// image.
			HorizontalScrollView row = (HorizontalScrollView) convertView;
			final ImageView pageView;
			if (row == null) {
				row = new HorizontalScrollView(getContext());
				pageView = new ImageView(getContext());
				pageView.setScaleType(ImageView.ScaleType.FIT_XY);
				row.addView(pageView);
			} else {
				pageView = (ImageView) row.getChildAt(0);
				// Cancels the render still pending for the page this view showed before.
				mDecodeService.stopDecoding(pageView);
			}
			int width = getPageViewWidth();
			// A4 proportions until the page itself is rendered
			pageView.setLayoutParams(new HorizontalScrollView.LayoutParams(width, (int) (width * 1.414f)));
			pageView.setImageBitmap(null);
			// The tag records the page this view now shows; the callback checks it.
			pageView.setTag(Integer.valueOf(position));
			mDecodeService.decodePage(pageView, position, new DecodeService.DecodeCallback() {
				public void decodeComplete(Bitmap bitmap) {
					// A failed render (null) leaves the placeholder in place.
					if (bitmap == null || !Integer.valueOf(position).equals(pageView.getTag())) {
						return;
					}
					// The layout takes the bitmap's size, so the real page proportions replace the
					// placeholder.
					pageView.setLayoutParams(new HorizontalScrollView.LayoutParams(bitmap.getWidth(),
							bitmap.getHeight()));
					pageView.setImageBitmap(bitmap);
				}
			}, mZoom, new RectF(0, 0, 1, 1));
			return row;
		}
	}
}
