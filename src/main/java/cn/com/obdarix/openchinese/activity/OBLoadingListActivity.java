/*
 * Activity base for paged lists that asks its listener for more data after the user has stopped
 * scrolling at the end of the list twice. onScroll records the position of the last visible data
 * row, excluding the footer, and onScrollStateChanged compares it with the adapter's count. The
 * subclass must set mListView, mFooterView, the adapter and the listener before scrolling.
 */
package cn.com.obdarix.openchinese.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.inteface.IScrollLoadListener;

/**
 * 描述: 定义分页加载的Activity
 */
public class OBLoadingListActivity extends OBLServiceMainActivity implements AbsListView.OnScrollListener {

    protected ListView mListView;
    protected BaseAdapter mListAdapter;
    public IScrollLoadListener mIScrollLoadListener;
    //上次浏览的最后一项
    protected int mScrollItem;
    protected int mScrollCount;
    protected View mFooterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    
    public void registerScrollListener(){
        mListView.setOnScrollListener(this);
    }

    public void registerChangeDataListener(IScrollLoadListener mListener){
        mIScrollLoadListener = mListener;
    }
    
    /**
     * Empty hook for subclasses.
     */
    public void notifyDataChanged(){

    }
    
    public void setListAdapter(BaseAdapter listAdapter){
    	mListAdapter = listAdapter;
    	mListView.setAdapter(listAdapter);
    }
    
    public void addFooterView(){
        mListView.addFooterView(mFooterView);
    }
    
    public void removeFooterView(){
        mListView.removeFooterView(mFooterView);
    }

    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // 最后一条可见记录为所有加载
        if (mScrollItem == mListAdapter.getCount()
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // mScrollCount alternates: the first idle stop at the end raises it to 1, the second
            // calls the listener and resets it to 0.
            if (mScrollCount == 1) {
                mIScrollLoadListener.onListViewScrollLoadingData();
                mScrollCount = 0;
            } else {
                mScrollCount++;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // Updated only when a footer view exists; minus one drops the footer row, e.g. first 12
        // plus 9 visible minus 1 is 20, matching a 20-item adapter.
        if(mFooterView != null) {
            mScrollItem = firstVisibleItem + visibleItemCount - 1;
        }
        
        Log.d("--------------", mScrollItem + "---------------");
    }

}
