/*
 * Supplies the rows of a course video list, one OBCourseVideoDownload per VideoItem, inflated from
 * course_video_list_item. Each row view receives the item, the shared handler, the user, the
 * course ID and name, the course-study ID, and the two network flags. getItemViewType queries
 * OBDataUtils for the item's download record and returns DOWNLOADING when that record's fileStatus
 * is 3, and NORMAL otherwise. Flag changes made through the setters apply only to rows bound after
 * the change.
 */
package cn.com.obdarix.openchinese.views.adapter_v8;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseVideoHandle;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.views.OBCourseVideoDownload;

import java.util.ArrayList;

public class OBLCourseVideoListAdapter extends BaseAdapter {

    private Context mContext;
    private OBLCourseVideoHandle.SuccessHandler mTotalHandler;
    private OBDataUtils mDb;
    private String mUserId;
    private String mCourseName;
    private String mCourseId;
    private String mCourseStudyId;
    private static final String TAG = "OBCourseVideoListAdapter";

    /**
     * Kept by reference; getCount, getItem and getView all read this list directly, so it must not
     * be null.
     */
    private ArrayList<VideoItem> mVideoItems;
    /**
     * Both network flags are boxed and the constructor takes Boolean, so null can reach the row
     * views unchanged.
     */
    private Boolean mNetChangeState;

    private Boolean mIsExistNet;


    public Boolean getmNetChangeState() {
        return mNetChangeState;
    }

    public void setmNetChangeState(Boolean mNetChangeState) {
        this.mNetChangeState = mNetChangeState;
    }

   public Boolean getmIsExistNet() {
        return mIsExistNet;
    }

    public void setmIsExistNet(Boolean mIsExistNet) {
        this.mIsExistNet = mIsExistNet;
    }

    public OBLCourseVideoListAdapter(Context context, ArrayList<VideoItem> objects,
                                     OBLCourseVideoHandle.SuccessHandler totalHandler,
                                     String courseId, String courseName,
                                     String studentCourseID, String userId, Boolean netChangeState, Boolean isExistNet) {

        mContext = context;
        mVideoItems = objects;
        mTotalHandler = totalHandler;
        mCourseId = courseId;
        mCourseName = courseName;
        // The constructor's studentCourseID is stored here and used both as a key in the download
        // lookup and as the row's student code.
        mCourseStudyId = studentCourseID;
        mUserId = userId;
        mNetChangeState = netChangeState;
        mIsExistNet = isExistNet;
        mDb = OBDataUtils.getInstance(mContext);
    }

    @Override
    public int getCount() {
        return mVideoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are just positions and are not tied to a particular video.
        return position;
    }


    @Override
    public boolean isEmpty() {
        // BaseAdapter reports empty when getCount is 0, which here means the video list has no
        // items.
        return super.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        VideoItem fileItem = mVideoItems.get(position);
        // Matches on video URL, user, course-study ID and video ID (made a string by
        // concatenation); no title is used, unlike the document lookup. A query runs for every row
        // bind.
        OBDownloadFile startFile = mDb.queryDownloadByFileUrl(
                fileItem.videoUrl, mUserId, mCourseStudyId, fileItem.videoId + "");

        // The result is used without a null check, so the query must return an object; a record
        // lacking ID, URL or student code is treated as not downloading.
        if (startFile.getId() == null || startFile.fileUrl == null || startFile.studentCode == null) {
            return NORMAL;
        }
        if (startFile.fileStatus == 3) {
            return DOWNLOADING;
        } else {
            return NORMAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching DOWNLOADING = 0 and NORMAL = 1, so ListView keeps a separate pool of
        // recycled views for each.
        return totalType;
    }

    private static final int NORMAL = 1;
    private static final int DOWNLOADING = 0;
    private static final int totalType = 2;

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        VideoItem fileItem = mVideoItems.get(position);
        int itemLayoutType = getItemViewType(position);
        // Both branches inflate the same layout; a recycled view of either type is kept as is.
        if (convertView == null) {
            switch (itemLayoutType) {
                case NORMAL:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.course_video_list_item, null);
                    break;
                case DOWNLOADING:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.course_video_list_item, null);
                    break;
            }
        } else {
            switch (itemLayoutType) {
                case NORMAL:
                    break;
                case DOWNLOADING:
                    break;
            }
        }

        // The layout root must be an OBCourseVideoDownload, or this cast fails.
        OBCourseVideoDownload mitemView = (OBCourseVideoDownload) convertView;
        // Every setter runs on each bind so a recycled view does not keep the previous video's
        // state.
        mitemView.setOBDownloadFile(fileItem);
        mitemView.setHandler(mTotalHandler);
        mitemView.setUserId(mUserId);
        mitemView.setNetChanged(mNetChangeState);
        mitemView.setmIsExistNet(mIsExistNet);
        mitemView.setCourseId(mCourseId);
        mitemView.setCourseName(mCourseName);
        mitemView.setStudentCode(mCourseStudyId);
        return convertView;
    }
}
