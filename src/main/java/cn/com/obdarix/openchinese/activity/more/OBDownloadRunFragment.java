/*
 * Lists the current user's unfinished downloads from OBDataUtils, with a header row that shows
 * either a message or a resume-all button, or an empty layout whose button opens the course
 * screen. On attach the fragment registers itself with OBDownloadActivity, so the activity's
 * service broadcasts reach onUpdateViewListener and rebuild the list through showDownLoadCore.
 * Each row is an OBDownloadItemView that receives SuccessHandler; messages posted to it restart a
 * download through OBDownloadService, re-query the list, or switch the header to the resume
 * button. Views, the user id and mDbUtil are set in onActivityCreated and must exist before
 * onResume runs its first query.
 */
package cn.com.obdarix.openchinese.activity.more;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.course.OBCourseMainActivity;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.IFragmentDataLoadListener;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBDownloadItemView;

import java.util.ArrayList;
import java.util.List;

public class OBDownloadRunFragment extends Fragment implements AbsListView.OnScrollListener,
AdapterView.OnItemClickListener,IFragmentDataLoadListener,View.OnClickListener,ISUpdateViewListener{

    /**
     * Set only when the host is an OBDownloadActivity.
     */
    private OBDownloadActivity mActivity;
    
    public static final String TAG = "OBDownloadRunFragment";
    
    private RelativeLayout mHeaderLayout = null;
    
    private TextView mHeaderMessage = null;
    private Button mHeaderBtn = null;
    
    private ListView mListView = null;
    
    private LinearLayout mEmptyLayout = null;
    private Button mEmptyBtn = null;
    
    /**
     * Copied from the activity in onResume, replaced by SuccessHandler on message 300020, and
     * handed to every row in getView.
     */
    private boolean mNetChangeState = false;
    
    /**
     * Replaced by a fresh query result on each refresh; because an adapter keeps the list it was
     * built with, leftListView builds a new adapter each time the list is replaced.
     */
    private List<OBDownloadFile> mDownloadList = null;
    private String mUserId = null;
    private SuccessHandler mViewHandler = null;
    private DownLoadingAdapter mListViewAdapter = null;
    OBDataUtils mDbUtil;
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof OBDownloadActivity){
            mActivity = (OBDownloadActivity)activity;
            // Registering here makes this fragment the target of the activity's broadcast-driven
            // refreshes for as long as no other fragment registers.
            mActivity.setIFragmentDataloadLisenter(this);
            mActivity.setISUpdateViewListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.download_run_fragment,
                container, false);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The header is inflated without a parent, so it appears only after addHeaderView attaches
        // it to the list.
        mHeaderLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.download_downloading_listview_header,null);
        mHeaderMessage = (TextView)mHeaderLayout.findViewById(R.id.download_current_header);
        mHeaderBtn = (Button)mHeaderLayout.findViewById(R.id.download_success_header);
        
        mListView = (ListView)getView().findViewById(R.id.download_manager_list);
        
        mEmptyLayout = (LinearLayout)getView().findViewById(R.id.download_empty_root);
        mEmptyBtn = (Button)getView().findViewById(R.id.download_gone_market);
        
        // Starts empty so that onClick can iterate it even before the first query has replaced it.
        mDownloadList = new ArrayList<OBDownloadFile>();
        // Every database query and update in this fragment is keyed on this user id.
        mUserId = mActivity.getUserID();
        mViewHandler = new SuccessHandler();
        
        
        mHeaderBtn.setOnClickListener(this);
        mEmptyBtn.setOnClickListener(this);
        
        mDbUtil = OBDataUtils.getInstance(getActivity());
        
        
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mNetChangeState = ((OBDownloadActivity) getActivity()).isNetChangeState();
        // A count above zero from querySecondStatusNum(2, user) shows the list; a count of zero
        // shows the empty layout.
        if (mDbUtil.querySecondStatusNum(2, mUserId) > 0) {
            showDownLoadCore();
        } else {
            emptyLeftView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentDataLoad(Object ob) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // 滚动停止
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                // 手指触摸并滚动
                break;
            case SCROLL_STATE_FLING:
                // 抬起，但是列表由于惯性继续滚动

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long id) {
        // A row tap only shows a toast; per-download actions are carried out inside
        // OBDownloadItemView and reported through SuccessHandler.
        UIUtils.getInstance().showToast(getActivity(), R.string.ob_download_video_downloading);
    }
    
    @Override
    public void onUpdateViewListener() {
         // Called from OBDownloadActivity's receiver whenever one of the service broadcasts
         // arrives.
         showDownLoadCore();
    }
    
    /**
     * Chooses the header by comparing two counts: if querySecondStatusNum(2) and
     * queryFirstAndSecondNum(4, 2) are equal and non-zero (for example 3 and 3), the button is
     * shown; if they differ (for example 3 and 1), the message is shown; if both are 0, the empty
     * layout replaces the list.
     */
    private void showDownLoadCore() {
        mEmptyLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mHeaderLayout.setVisibility(View.VISIBLE);
        mDownloadList = mDbUtil.queryDownloadByUserid(2, mUserId);
        int secondStatusAccout = mDbUtil.querySecondStatusNum(2, mUserId);
        int pauseAccount = mDbUtil.queryFirstAndSecondNum(4, 2,mUserId);
        if (secondStatusAccout == pauseAccount) {
            if (secondStatusAccout == 0) {
                emptyLeftView();
            } else {
                // The header is removed before it is added again so that repeated refreshes leave
                // exactly one header row in the list.
                mListView.removeHeaderView(mHeaderLayout);
                mHeaderMessage.setVisibility(View.INVISIBLE);
                mHeaderBtn.setVisibility(View.VISIBLE);
                mListView.addHeaderView(mHeaderLayout);
                leftListView();
            }
        } else {
            mListView.removeHeaderView(mHeaderLayout);
            mHeaderBtn.setVisibility(View.INVISIBLE);
            mHeaderMessage.setVisibility(View.VISIBLE);
            mListView.addHeaderView(mHeaderLayout);
            leftListView();
        }
    }

    private void leftListView() {
        // The adapter reads from mDownloadList as it stands now, so this must run after
        // mDownloadList has been re-queried.
        mListViewAdapter = new DownLoadingAdapter(getActivity(),
                R.layout.download_current_item, mDownloadList, mViewHandler);
        mListView.setAdapter(mListViewAdapter);
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(this);
    }

    private void emptyLeftView() {
        // Hides both the header and the list, so only the empty layout and its button to the
        // course screen remain visible.
        mHeaderLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyBtn.setOnClickListener(this);
    }
    
    private class DownLoadingAdapter extends BaseAdapter {
        
        private DownLoadingAdapter(Context context, int resource,
                List<OBDownloadFile> objects, Handler totalHandler) {
            mContext = context;
            mResource = resource;
            List = objects;
            this.totalHandler = totalHandler;
        }

        private Context mContext;

        private int mResource;

        private List<OBDownloadFile> List;

        private Handler totalHandler;

        @Override
        public int getCount() {

            return List.size();
        }

        @Override
        public Object getItem(int arg0) {

            return List.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {

            // The row id is simply the row position.
            return arg0;
        }

        /**
         * Rows are never recycled as they are: a null or OBDownloadItemView convertView gets a
         * fresh inflation, and any other view gets one when the database copy of the file has
         * fileStatus 3. Every row returned is then given the file, the handler, the current
         * network flag and the user id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            OBDownloadFile fileItem = List.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.download_current_item, null);
            } else if (convertView instanceof OBDownloadItemView) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.download_current_item, null);
            } else {
                OBDownloadFile startFile = mDbUtil.queryDownloadDocFileUrl(
                        fileItem.fileUrl, mUserId, fileItem.studentCode,
                        fileItem.fileId, fileItem.fileName);
                if (startFile.getId() != null && startFile.fileUrl != null
                        && startFile.studentCode != null
                        && startFile.fileStatus == 3) {
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.download_current_item, null);
                }
            }
            OBDownloadItemView itemView = (OBDownloadItemView) convertView;
            itemView.setDownloadFile(fileItem);
            itemView.setHandler(totalHandler);
            itemView.setNetChanged(mNetChangeState);
            itemView.setUserId(mUserId);
            return convertView;
        }
    }
    
    /**
     * Created with no Looper argument in onActivityCreated, so it is bound to the main thread and
     * may update views directly.
     */
    private final class SuccessHandler extends Handler {

        public SuccessHandler() {

        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 300020: {
                    OBDownloadFile pauseloadFile = (OBDownloadFile) msg.obj;
                    // Only arg1 110101 sets the flag to true; 101010 and every other value set it
                    // to false.
                    if (msg.arg1 == 110101) {
                        mNetChangeState = true;
                    } else if(msg.arg1 == 101010) {
                        mNetChangeState = false;
                    } else {
                        mNetChangeState = false;
                    }
                    // Redrawing makes getView pass the new network flag to each visible row.
                    mListViewAdapter.notifyDataSetChanged();
                    //开启下载任务服务
                    if(getActivity() != null){
                         Intent pauseDownload = new Intent(getActivity(),OBDownloadService.class);
                         // The service request puts tasktype "downloadTask" in the Intent and the
                         // file under "downloadObject" inside a Bundle stored as "taskobject", the
                         // same layout onClick uses.
                         pauseDownload.putExtra("tasktype", "downloadTask");
                         Bundle objectBundleP = new Bundle();
                         objectBundleP.putSerializable("downloadObject", pauseloadFile);
                         pauseDownload.putExtra("taskobject", objectBundleP);
                         getActivity().startService(pauseDownload);
                    }
                    
                    break;
                }
                case 300021: {
                    // Same choice between list and empty layout as in onResume.
                    if (mDbUtil.querySecondStatusNum(2, mUserId) > 0) {
                        showDownLoadCore();
                    } else {
                        emptyLeftView();
                    }
                    break;
                }
                case 300027: {
                    // Switches the header to the resume button and rebuilds the list from a fresh
                    // query.
                    mHeaderMessage.setVisibility(View.INVISIBLE);
                    mHeaderBtn.setVisibility(View.VISIBLE);
                    mDownloadList = mDbUtil.queryDownloadByUserid(2,mUserId);
                    leftListView();
                    break;
                }
            }

        }

    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_success_header:
                // Resume-all first writes status 2 with the current time for every listed file, so
                // the re-query below sees the new states.
                for(int i = 0; i<mDownloadList.size(); i++){
                    OBDownloadFile pauseloadFile = mDownloadList.get(i);
                    long currentTime = System.currentTimeMillis();
                     mDbUtil.updateFileStatus(2, currentTime,pauseloadFile.fileUrl, mUserId, pauseloadFile.studentCode, pauseloadFile.fileId) ;
                }
                mHeaderMessage.setVisibility(View.VISIBLE);
                mHeaderBtn.setVisibility(View.INVISIBLE);
                mDownloadList = mDbUtil.queryDownloadByUserid(2,mUserId);
                leftListView();
                // A service start is sent only for files whose re-queried fileStatus is 2, one
                // Intent per file.
                for(int i = 0; i<mDownloadList.size(); i++){
                     OBDownloadFile pauseloadFile = mDownloadList.get(i);
                     if(pauseloadFile.fileStatus == 2){
                        //开启下载任务服务
                         Intent pauseDownload = new Intent(getActivity(),OBDownloadService.class);
                         pauseDownload.putExtra("tasktype", "downloadTask");
                         Bundle objectBundleP = new Bundle();
                         objectBundleP.putSerializable("downloadObject", pauseloadFile);
                         pauseDownload.putExtra("taskobject", objectBundleP);
                         getActivity().startService(pauseDownload);
                     }
                }
                                                
                break;

            case R.id.download_gone_market:
                // The empty-state button opens OBCourseMainActivity on top of the download screen.
                Intent goMarket = new Intent(getActivity(), OBCourseMainActivity.class);
                startActivity(goMarket);
                break;

        }

    }



}
