/*
 * Lists education notices. initLoadData clears the list and makes one request, and receiveResponse
 * appends the returned notices. fillNoticeData then shows a footer when fewer notices are held
 * than the server's total, or removes it otherwise, before refreshing the adapter. Tapping a row
 * opens the detail screen with the notice ID and marks an unread notice as read in place. The
 * footer's button is wired to onClick, which takes no action.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.NoticeItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseNoticeListResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.views.adapter.OBCourseNoticeAdapter;

import java.util.ArrayList;

/**
 * 教务通知
 *
 */
public class OBLMoreNoticeActivity extends OBLServiceMainActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Created once in initView and handed to the adapter there. Each change is followed by
     * notifyDataSetChanged in fillNoticeData.
     */
    private ArrayList<NoticeItem> mNoticeItems;
    private ListView mListView;
    private OBCourseNoticeAdapter mAdapter;
    /**
     * Total notice count reported by the server, compared with the list size to decide whether the
     * footer is shown.
     */
    private int mTotalCount;
    private View mFooterView;
    private Button mFooterLoadBtn;
    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(OBLMoreNoticeActivity.this);
        setTitleBarContentView(R.layout.course_notice_list);
        setActionBarTitle(R.string.ob_string_friend_educational_notice);
        initView();
    }

    @Override
    public void initLoadData() {
        super.initLoadData();
        // Clears old items before the request, so a reload shows only the new response rather than
        // duplicates.
        initNoticeData();
        showLoadingProgress(this, R.string.ob_loading_tips);
        mService.getEducationNoticeList(OBLMoreNoticeActivity.class,getStudentCode(), "", "", "1", "10000");
    }


    public void initNoticeData() {
        mNoticeItems.clear();
        // Puts the footer back only if fillNoticeData removed it on an earlier load, so a reload
        // never adds a second footer. It stays hidden until the response decides.
        if(mListView.getFooterViewsCount() == 0){
            mListView.addFooterView(mFooterView);
            mFooterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void receiveResponse(Intent intent, TaskType taskType, String action, BusinessResponse response) {
        super.receiveResponse(intent, taskType, action, response);
        if (taskType == TaskType.Get_Friend_EducationNotice) {
            GetCourseNoticeListResponse noticePdfListResponse = (GetCourseNoticeListResponse) response;
            mTotalCount=noticePdfListResponse.getTotalRecords();
            // Appends to the list cleared in initNoticeData, so it ends up holding exactly this
            // response's notices.
            mNoticeItems.addAll(noticePdfListResponse.getNoticeList());
            if(mNoticeItems!=null){
                fillNoticeData();
            }
        }
    }

    public void fillNoticeData(){
        // For example, 10 notices held against a total of 25 shows the footer, while 25 of 25
        // hides and removes it.
        if(mNoticeItems.size()<mTotalCount){
            mFooterView.setVisibility(View.VISIBLE);
        }
        else{
            mFooterView.setVisibility(View.GONE);
            // Removed only from the list. The same view instance is reattached by initNoticeData
            // on the next load.
            mListView.removeFooterView(mFooterView);
        }
        mAdapter.notifyDataSetChanged();
    }
    private void initView() {
        mFooterView=LayoutInflater.from(this).inflate(R.layout.ob_listview_footer, null);
        mFooterLoadBtn=(Button)mFooterView.findViewById(R.id.loadingBtn);
        mFooterLoadBtn.setOnClickListener(this);
        mNoticeItems = new ArrayList<NoticeItem>();
        mAdapter = new OBCourseNoticeAdapter(this);
        mListView = (ListView) findViewById(R.id.course_notice_list);
        // The footer is attached before setAdapter and then hidden until a response shows whether
        // more notices exist.
        mListView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        mAdapter.setNoticeItems(mNoticeItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(OBLMoreNoticeActivity.this);
    }

    private void startNoticeDetail(NoticeItem noticeItem) {
        Intent i = new Intent(OBLMoreNoticeActivity.this,OBLMoreNoticeDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen receives only the notice ID, as an int extra under "noticeID".
        bundle.putInt("noticeID", noticeItem.getNoticeId());
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        NoticeItem noticeItem=(NoticeItem)(parent.getAdapter().getItem(position));
        startNoticeDetail(noticeItem);
        // A status of 0 is treated as unread. The clicked row's icons are switched directly, and
        // the item is set to 1 so a later click skips this branch.
        if(noticeItem.getNoticeStudyStatus()==0){
            view.findViewById(R.id.noticeNewIcon).setVisibility(View.GONE);
            view.findViewById(R.id.noticeIcon).setBackgroundDrawable(OBUtil.getDrawable(this, R.drawable.img_course_notice_icon));
            noticeItem.setNoticeStudyStatus(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        // The footer load button is matched here but triggers nothing.
        case R.id.loadingBtn:
            break;
        }
    }
}
