/*
 * Base activity for a list that asks for more data at its end: a subclass assigns mListView, then
 * calls setListAdapter, registerScrollListener and registerChangeDataListener, after which
 * onScroll tracks the visible range and onScrollStateChanged uses it.
 */
package cn.com.obdarix.openchinese.activity_v8;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.obdarix.openchinese.inteface.IScrollLoadListener;

public class OBLLoadingListActivity extends OBLServiceMainActivity implements AbsListView.OnScrollListener {

	public IScrollLoadListener mIScrollLoadListener;
	public BaseAdapter mListAdapter;
	public ListView mListView;
	/**
	 * Index just past the last visible row, e.g. first 10 plus 5 visible gives 15.
	 */
	public int mScrollItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void registerScrollListener() {
		// mListView must already be assigned.
		mListView.setOnScrollListener(this);
	}

	public void registerChangeDataListener(IScrollLoadListener listener) {
		mIScrollLoadListener = listener;
	}

	public void setListAdapter(BaseAdapter adapter) {
		mListAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	// Ask for more data once scrolling stops with the last item visible
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when that index equals the adapter count, e.g. 15 of 15, so the adapter and
		// listener must be set first.
		if (mScrollItem == mListAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
			mIScrollLoadListener.onListViewScrollLoadingData();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mScrollItem = firstVisibleItem + visibleItemCount;
	}
}
