/*
 * Fills the course document list with one OBCourseTextDownload row per DocCorrectFormat entry. The
 * constructor takes the list, the fragment's SuccessHandler, the course, user and student
 * identifiers and a network flag, and it fetches the OBDataUtils instance. getView uses that
 * instance to look up a stored download record by file URL, user id, student code and document id.
 * That record decides whether a recycled view is reused or replaced by a freshly inflated row.
 * Every bound row then receives the document, the handler, the flag and the identifiers. Only the
 * network flag can change later, through setmNetStatusChange.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.course.OBDocListFragment;
import cn.com.obdarix.openchinese.bean.DocCorrectFormat;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.views.OBCourseTextDownload;

import java.util.ArrayList;

public class OBCourseDocAdapter extends BaseAdapter {

	private static final String TAG = OBCourseDocAdapter.class.getSimpleName();

	private OBDocListFragment.SuccessHandler mHandler;
	private Context mContext;
	private String mCourseId, mCourseName, mStudentCode, mUserId;
	private ArrayList<DocCorrectFormat> mDocCorrect;
	/**
	 * Forwarded to each row through setNetChanged, so a change reaches only rows bound after it is
	 * set.
	 */
	private boolean mNetStatusChange;

	/**
	 * @return the mNetStatusChange
	 */
	public boolean ismNetStatusChange() {
		return mNetStatusChange;
	}

	/**
	 * @param mNetStatusChange
	 *            the mNetStatusChange to set
	 */
	public void setmNetStatusChange(boolean mNetStatusChange) {
		this.mNetStatusChange = mNetStatusChange;
	}

	private OBDataUtils mDb;

	/**
	 * Adapter for the course document list.
	 * 
	 * @param mContext
	 * @param mDocCorrect
	 * @param mHandler
	 * @param mCourseId
	 * @param mCourseName
	 * @param mStudentCode
	 * @param mUserId
	 * @param mNetStatusChange
	 */
	public OBCourseDocAdapter(Context mContext,
			ArrayList<DocCorrectFormat> mDocCorrect, OBDocListFragment.SuccessHandler mHandler,
			String mCourseId, String mCourseName, String mStudentCode,
			String mUserId, boolean mNetStatusChange) {
		this.mContext = mContext;
		this.mDocCorrect = mDocCorrect;
		this.mHandler = mHandler;
		this.mCourseId = mCourseId;
		this.mCourseName = mCourseName;
		this.mStudentCode = mStudentCode;
		this.mUserId = mUserId;
		this.mNetStatusChange = mNetStatusChange;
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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The document is read first because the reuse check below needs its URL and id.
		DocCorrectFormat mDocFormat = mDocCorrect.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.course_doc_list_item, null);
		} else {
			// A recycled view that is already an OBCourseTextDownload is discarded and a new row
			// is inflated in its place.
			if (convertView instanceof OBCourseTextDownload) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.course_doc_list_item, null);
			} else {
				// For any other recycled view, this document's download record is queried during
				// binding, on the thread that calls getView.
				OBDownloadFile mStartFile = mDb.queryDownloadByFileUrl(
						mDocFormat.docFileUrl, mUserId, mStudentCode,
						String.valueOf(mDocFormat.docID));
				// A new row is inflated only when the record has an id, a file URL and a student
				// code and its fileStatus equals 3.
				if (mStartFile.getId() != null && mStartFile.fileUrl != null
						&& mStartFile.studentCode != null
						&& mStartFile.fileStatus == 3) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.course_doc_list_item, null);
				}
			}
		}

		// The cast relies on course_doc_list_item having an OBCourseTextDownload as its root. The
		// setters below rebind every field because the row may last have shown another document.
		OBCourseTextDownload mItemView = (OBCourseTextDownload) convertView;
		mItemView.setOBDownloadFile(mDocFormat);
		mItemView.setHandler(mHandler);
		mItemView.setNetChanged(mNetStatusChange);
		mItemView.setCourseId(mCourseId);
		mItemView.setCourseName(mCourseName);
		mItemView.setUserId(mUserId);
		mItemView.setStudyCourseId(mStudentCode);
		return convertView;
	}
}
