/*
 * Supplies the rows of a course document list. Each row is an OBCourseTextDownload view inflated
 * from course_doc_list_item and bound to its DocCorrectFormat entry, along with the adapter's
 * handler, course, user and student code and its two network flags. getItemViewType looks up the
 * entry's download record through OBDataUtils and returns DOWNLOADING when that record's
 * fileStatus is 3, and NORMAL otherwise. Flags changed through the setters reach a row only when
 * getView binds it again.
 */
package cn.com.obdarix.openchinese.views.adapter_v8;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseDocHandle;
import cn.com.obdarix.openchinese.bean.DocCorrectFormat;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.views.OBCourseTextDownload;

import java.util.ArrayList;

public class OBLCourseDocAdapter extends BaseAdapter {

    private static final String TAG = "OBCourseDocAdapter";
    private Context mContext;
    private OBDataUtils mDb;
    /**
     * Held by reference, so entries the caller adds or removes show up once the list is redrawn;
     * getCount and getView index straight into it.
     */
    private ArrayList<DocCorrectFormat> mDocCorrect;
    private String mUserId;
    private String mCourseName;
    private  String mCourseId;
    private String mStudentCode;

    private  boolean mNetStatusChange;
    private OBLCourseDocHandle.SuccessHandler mHandler;
    public boolean ismNetStatusChange() {
        return mNetStatusChange;
    }
    public void setmNetStatusChange(boolean mNetStatusChange) {
        this.mNetStatusChange = mNetStatusChange;
    }
    /**
     * Boxed, unlike mNetStatusChange, so the setter can store null; getView passes whatever is
     * stored to each row view.
     */
    private Boolean mIsExistNet;
    public Boolean getmIsExistNet() {
        return mIsExistNet;
    }

    public void setmIsExistNet(Boolean mIsExistNet) {
        this.mIsExistNet = mIsExistNet;
    }

    public OBLCourseDocAdapter(Context context, ArrayList<DocCorrectFormat> docCorrect,
                               OBLCourseDocHandle.SuccessHandler handler,
                               String courseId, String courseName,
                               String studentCode, String userId,
                               boolean netStatusChange, boolean isExistNet) {
        mContext = context;
        mDocCorrect = docCorrect;
        mHandler = handler;
        mCourseId = courseId;
        mCourseName = courseName;
        mStudentCode = studentCode;
        mUserId = userId;
        mNetStatusChange = netStatusChange;
        mIsExistNet = isExistNet;
        mDb = OBDataUtils.getInstance(mContext);
    }

    @Override
    public int getCount() {
        return mDocCorrect.size();
    }

    @Override
    public Object getItem(int position) {
        return mDocCorrect.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID, so IDs shift whenever entries before a row are
        // inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        DocCorrectFormat fileItem = mDocCorrect.get(position);
        // Runs a database lookup on every call, and getView calls this once per bind; the record
        // is matched on file URL, user, student code, document ID as a string, and title.
        OBDownloadFile startFile = mDb.queryDownloadDocFileUrl(
                fileItem.docFileUrl, mUserId, mStudentCode, fileItem.docID+"", fileItem.docTitle);
        //下载数据为空,正常显示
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
        // ListView needs every getItemViewType result to lie between 0 and this count minus 1,
        // which DOWNLOADING (0) and NORMAL (1) satisfy.
        return totalType;
    }

    private static final int NORMAL = 1;
    private static final int DOWNLOADING = 0;
    private static final int totalType = 2;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocCorrectFormat docFormat = mDocCorrect.get(position);
        int itemLayoutType = getItemViewType(position);
        // Both types inflate the same layout, so the split only keeps recycled views grouped by
        // type; a recycled view is reused as it is.
        if (convertView == null) {
            switch (itemLayoutType) {
                case NORMAL:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.course_doc_list_item, null);
                    break;
                case DOWNLOADING:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.course_doc_list_item, null);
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
        // The layout's root must be an OBCourseTextDownload, or this cast throws.
        OBCourseTextDownload mItemView = (OBCourseTextDownload) convertView;
        // Every value is set again on each bind because a recycled view still holds the previous
        // row's data.
        mItemView.setOBDownloadFile(docFormat);
        mItemView.setHandler(mHandler);
        mItemView.setNetChanged(mNetStatusChange);
        mItemView.setmIsExistNet(mIsExistNet);
        mItemView.setCourseId(mCourseId);
        mItemView.setCourseName(mCourseName);
        mItemView.setUserId(mUserId);
        mItemView.setStudyCourseId(mStudentCode);
        return convertView;
    }
}
