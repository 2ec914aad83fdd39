/*
 * Fragment base that asks its list listener for more data when the user stops scrolling with the
 * last item visible. On attach it registers itself as the data load listener of either course host
 * activity. Before scrolling, mListView must be set, setListAdapter and registerScrollListener
 * called, and a listener given through registerChangeDataListener.
 */
package cn.com.obdarix.openchinese.activity;

import android.app.Activity;
import android.app.Fragment;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.obdarix.openchinese.activity.course.OBCourseCategoryActivity;
import cn.com.obdarix.openchinese.activity.course.OBCourseMainActivity;
import cn.com.obdarix.openchinese.inteface.IFragmentDataLoadListener;
import cn.com.obdarix.openchinese.inteface.IScrollLoadListener;

public class OBBaseFragment extends Fragment implements AbsListView.OnScrollListener, IFragmentDataLoadListener {

    public ListView mListView;
    public IScrollLoadListener mIScrollLoadListener;
    public BaseAdapter mListAdapter;
    //上次浏览的最后一项
	public int mScrollItem;
    

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OBCourseCategoryActivity) {
            OBCourseCategoryActivity courseCategory = (OBCourseCategoryActivity) activity;
            ((OBCourseCategoryActivity) activity).setIFragmentDataloadLisenter(this);
        } else if (activity instanceof OBCourseMainActivity) {
            OBCourseMainActivity courseMain = (OBCourseMainActivity) activity;
            ((OBCourseMainActivity) activity).setIFragmentDataloadLisenter(this);
        }
    }

    public void registerScrollListener(){
        mListView.setOnScrollListener(this);
    }

    public void registerChangeDataListener(IScrollLoadListener mListener){
        mIScrollLoadListener = mListener;
    }
    
    public void setListAdapter(BaseAdapter listAdapter){
    	mListAdapter = listAdapter;
    	mListView.setAdapter(listAdapter);
    }

    
    /**
     * Fires on every idle stop at the end, not once; e.g. first visible 10 plus 5 visible gives
     * 15, so with 15 adapter items the listener is called when scrolling stops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // 最后一条可见记录为所有加载
        if (mScrollItem == mListAdapter.getCount()
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mIScrollLoadListener.onListViewScrollLoadingData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Count of items up to and including the last visible one.
        mScrollItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Empty default; subclasses override it to take data from the host activity.
     */
    @Override
    public void onFragmentDataLoad(Object data) {

    }

}
