/*
 * Builds a list view of theme categories for use inside an OBLCourseMainActivity. The constructor
 * inflates the layout, and callers place the view returned by findView. fillThemeClassData
 * replaces the backing list and binds the adapter; notifyThemeListData appends copies of the new
 * items and refreshes the list. Item clicks and the attention calls are forwarded to the activity.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.views.adapter.OBGroupThemeClassAdapter;

import java.util.ArrayList;

public class OBLThemeClassHandle implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    public OBGroupThemeClassAdapter mAdapter;
    private OBLCourseMainActivity mActivity;

    private int bottomVisibleIndex = 0;
    private int topVisibleIndex = 0;
    // 总的评论数
    private int commTotalCount = 0;
    // 已加载的评论数
    private int gotCommentCount = 0;
    private View mView;
    private ListView mListView;
    private ArrayList<ThemeList> mThemeItems;
    
    public OBLThemeClassHandle(Activity activity){
        // The passed activity must be an OBLCourseMainActivity, or this cast throws a
        // ClassCastException.
        mActivity = (OBLCourseMainActivity)activity;
        mView = mActivity.getLayoutInflater().inflate(R.layout.group_theme_list, null);
        initView();
    }
    
    public View findView(){
        return mView;
    }
    
    private void initView(){
        mListView = (ListView)mView.findViewById(R.id.group_theme_list1);
        mAdapter = new OBGroupThemeClassAdapter(mActivity); 
        mListView.setOnScrollListener(this);
        mThemeItems = new ArrayList<ThemeList>();
    }
    
    public void fillThemeClassData(ArrayList<ThemeList> ob){
        // clear() empties the previous list object before the field is pointed at the caller's
        // list. From then on, items added by notifyThemeListData go into the caller's own list.
        mThemeItems.clear();
        mThemeItems = ob;
        setThemeListData();
    }
    
    public void notifyThemeListData(ArrayList<ThemeList> aThemeLists){
        // Only the count, id and name are copied into new items; any other fields of the incoming
        // items are dropped.
        for(int i=0;i<aThemeLists.size();i++){
            ThemeList ThemeListItem = new ThemeList();
            ThemeListItem.jThemeCount = aThemeLists.get(i).jThemeCount;
            ThemeListItem.jThemeID = aThemeLists.get(i).jThemeID;
            ThemeListItem.jThemeName = aThemeLists.get(i).jThemeName;
            mThemeItems.add(ThemeListItem);
        }
        mAdapter.notifyDataSetChanged();
    }
    public void setThemeListData(){
        mAdapter.setThemeListItem(mThemeItems);
        mListView.setAdapter(mAdapter);
        // The click listener is only registered here, so item clicks do nothing until
        // setThemeListData has run.
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }
    
    public void cancelThemeAttention(String mThemeID) {
        mActivity.requestCancleAttentionTheme(mThemeID);
    }
    
    public void addThemeAttention(String mThemeID) {
        mActivity.requestAddAttentionTheme(mThemeID);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ThemeList themeListItem = (ThemeList)parent.getAdapter().getItem(position);
        startThemeListHandle(themeListItem);
    }
    private void startThemeListHandle(ThemeList themeItem){
        // The flag is set before the request is sent.
        mActivity.isThemeList = true;
        mActivity.requestFirstThemeList(themeItem.jThemeID);
    }
}
