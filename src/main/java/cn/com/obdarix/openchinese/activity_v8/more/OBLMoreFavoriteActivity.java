/*
 * Shows the current user's favorite speeches as a list that loads one page of 15 at a time through
 * mService. receiveResponse takes each page, keeps only the items this user may see, and appends
 * them to listItems. bindCourseData then creates the adapter on page 1 or refreshes it on later
 * pages. When scrolling stops at the last row, onScrollStateChanged moves currentPage forward and
 * asks for the next page while records remain. isLoading gates every request: requestHttpContent
 * sends only while it is false, and each response sets it back to true.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.activity_v8.group.OBLGroupSpeakDetailActivity;
import cn.com.obdarix.openchinese.bean.theme.SpeakListByUserID;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeSpeakListByUserIDResponse;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.views.adapter_v8.SpeakUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class OBLMoreFavoriteActivity extends OBLServiceMainActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
    /**
     * Starts true. It is cleared just before a request is allowed, and each response resets it to
     * true, so scroll paging proceeds only after the previous page has arrived.
     */
    private boolean isLoading = true;
    private static int pageSize=15;                         //请求的每页的记录数
    private int totalSize;                                  //记录服务器返回的总记录数
    private int currentPage = 1;                            //当前页索引.

    private List<SpeakListByUserID> listItems;
    private List<SpeakListByUserID> curlistItems;
    private SpeakUserAdapter speakAdapter = null;

    private ListView showListView = null;

    /**
     * Counts every item the server has returned across all pages, including ones filtered out. It
     * is used only to correct currentPage when paging.
     */
    private int totalTrueNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setReLoading(false);
        setClassName(OBLMoreFavoriteActivity.this);
        setTitleBarContentView(R.layout.friend_favorite_layout);
        setActionBarTitle(R.string.ob_string_friend_favorite);

        showListView = (ListView) findViewById(R.id.friendFavoriteListView);

        listItems = new ArrayList<SpeakListByUserID>();
        curlistItems = new ArrayList<SpeakListByUserID>();
    }

    @Override
    public void initLoadData()
    {
        super.initLoadData();
        if (isLoading)
        {
            // Clearing the flag here lets the requestHttpContent call below actually send.
            isLoading = false;
        }
        totalSize = 0;
        currentPage = 1;
        requestHttpContent();
    }

    public  void requestHttpContent()
    {
        if(!isLoading)
        {
            showLoadingProgress(this, R.string.ob_loading_tips);
            // Page index and page size are sent as strings. Nothing is sent while isLoading is
            // true.
            mService.getMyFavoriteSpeakListByUserId(OBLMoreFavoriteActivity.class,"", "2", String.valueOf(currentPage), String.valueOf(pageSize));
        }
    }

    @Override
    public void receiveResponse(Intent intent, TaskType taskType, String action, BusinessResponse response)
    {
        super.receiveResponse(intent, taskType, action, response);
        switch (taskType)
        {
        case Get_Friend_MyFavorite:
            // The server's total record count, compared against (currentPage-1)*pageSize to decide
            // whether another page exists.
            totalSize = ((ThemeSpeakListByUserIDResponse) response).getTotalRecords();
            if(curlistItems==null){
                curlistItems = new ArrayList<SpeakListByUserID>();
            }
            // curlistItems holds only the latest page, while listItems keeps the accumulated,
            // filtered rows.
            curlistItems = ((ThemeSpeakListByUserIDResponse) response)
            .getCurSpeakListByUserID();
            bindCourseData();
            // Reopens the gate checked in onScrollStateChanged, so the next scroll to the bottom
            // can page again.
            isLoading =true;
            break;
        default:
            break;
        }
    }

    private void bindCourseData(){
        bindCourseInfo();
        // The first page builds the adapter over listItems and attaches the click and scroll
        // listeners. Later pages reuse that adapter and only refresh it.
        if (currentPage > 1) {
            speakAdapter.setList(listItems);
            speakAdapter.notifyDataSetChanged();
        } else {
            speakAdapter = new SpeakUserAdapter(this, R.layout.group_theme_item_by_userid, R.id.item_user_acount_name, listItems);
            showListView.setAdapter(speakAdapter);
            showListView.setOnItemClickListener(this);
            showListView.setOnScrollListener(this);
        }
    }

    private void bindCourseInfo(){
        // Adds the raw page size before filtering, so the paging arithmetic follows server counts
        // rather than visible rows.
        totalTrueNum+=curlistItems.size();
        for (SpeakListByUserID item : curlistItems){
            if(item.jSpeakState==2){
                listItems.add(item);
            }else if(item.jSpeakState==3 || item.jSpeakState==4){
                // 状态3/4的发言只显示当前用户自己的
                String jSpeakerID=item.jSpeakerID;
                // jSpeakerID is dereferenced here, so items in state 3 or 4 need a non-null
                // speaker ID.
                if(jSpeakerID.equals(((OBMainApp)getApplicationContext()).currentUser.userBaseID))
                    listItems.add(item);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> absListview, View view, int position, long arg3)
    {
        SpeakListByUserID item = (SpeakListByUserID) absListview.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, OBLGroupSpeakDetailActivity.class);
        intent.putExtra("speakid", Integer.valueOf(item.jSpeakID));
        intent.putExtra("themeid",item.jThemeId);
        this.startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState)
        {
        case SCROLL_STATE_IDLE:
            // Runs only when scrolling stops with the last row visible and the previous response
            // has arrived.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && isLoading) // 数据已经加载完毕
            {
                // Steps currentPage back until the pages before it fit within the items received.
                // For example, with currentPage 2 and totalTrueNum 15, (2-1)*15=15>=15 lowers it
                // to 1. The increment then restores 2, so the page is requested again. With
                // totalTrueNum 30 the loop is skipped and currentPage becomes 3.
                if((currentPage-1)*pageSize>=totalTrueNum){
                    do{
                        currentPage--;
                    }while((currentPage-1)*pageSize>=totalTrueNum);
                }
                currentPage++;
                // This is cleared before the check below, so once every record is fetched, later
                // scrolls no longer pass the gate above.
                isLoading=false;
                // Sends only when records remain. For example, with totalSize 40, page 3 gives
                // 30<40 and a request is sent, while page 4 gives 45 and nothing is sent.
                if((currentPage-1)*pageSize<totalSize){
                    requestHttpContent();
                }
            }
            break;
        }
    }
}
