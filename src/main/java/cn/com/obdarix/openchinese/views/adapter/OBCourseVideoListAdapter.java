/*
 * Fills the course video list with one OBCourseVideoDownload row per VideoItem. The constructor
 * takes the videos, the fragment's SuccessHandler, the course id and name, the student course id,
 * the user id and a boxed network flag, and it fetches the OBDataUtils instance. getView uses that
 * instance to look up a stored download record by video URL, user id, student course id and video
 * id. That record decides whether a recycled view is kept or a new row is inflated. The flag can
 * be replaced through setmNetChangeState and reaches each row as it is bound.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.course.OBVideoListFragment;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.views.OBCourseVideoDownload;

import java.util.ArrayList;

public class OBCourseVideoListAdapter extends BaseAdapter {
	private OBVideoListFragment.SuccessHandler mTotalHandler;
	private Context mContext;
	private String mCourseId, mCourseName, mCourseStudyId, mUserId;
	private ArrayList<VideoItem> mVideoItems;
	/**
	 * Passed to each row through setNetChanged on every bind.
	 */
	private Boolean mNetChangeState;
	private OBDataUtils mDb;
	private static final String TAG = OBCourseVideoListAdapter.class.getSimpleName();

	public OBCourseVideoListAdapter(Context context, ArrayList<VideoItem> objects, OBVideoListFragment.SuccessHandler totalHandler, String courseId,
			String courseName, String studentCourseID, String userId, Boolean netstate) {
		mContext = context;
		mVideoItems = objects;
		mTotalHandler = totalHandler;
		mCourseId = courseId;
		mCourseName = courseName;
		mCourseStudyId = studentCourseID;
		mUserId = userId;
		mNetChangeState = netstate;
		mDb = OBDataUtils.getInstance(mContext);
	}

	/**
	 * @return the mNetChangeState
	 */
	public Boolean getmNetChangeState() {
		return mNetChangeState;
	}

	/**
	 * @param mNetChangeState
	 *            the mNetChangeState to set
	 */
	public void setmNetChangeState(Boolean mNetChangeState) {
		this.mNetChangeState = mNetChangeState;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read before the reuse check because its URL and id feed the database lookup.
		VideoItem videoItem = mVideoItems.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_video_list_item, null);
		} else {
			// A recycled view that is already an OBCourseVideoDownload is discarded, and a fresh
			// row is inflated.
			if (convertView instanceof OBCourseVideoDownload) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.course_video_list_item, null);
			} else {
				// For any other recycled view, this video's download record is queried while the
				// row is bound.
				OBDownloadFile mStartFile = mDb.queryDownloadByFileUrl(videoItem.videoUrl, mUserId, mCourseStudyId,
						String.valueOf(videoItem.videoId));
				// A fresh row is inflated only when the record has an id, a file URL and a student
				// code and its fileStatus equals 3.
				if (mStartFile.getId() != null && mStartFile.fileUrl != null && mStartFile.studentCode != null
						&& mStartFile.fileStatus == 3) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.course_video_list_item, null);
				}
			}
		}

		// The cast depends on course_video_list_item having an OBCourseVideoDownload root. Every
		// setter runs on each bind because the row may have shown another video.
		OBCourseVideoDownload mitemView = (OBCourseVideoDownload) convertView;
		mitemView.setOBDownloadFile(videoItem);
		mitemView.setHandler(mTotalHandler);
		mitemView.setUserId(mUserId);
		mitemView.setNetChanged(mNetChangeState);
		mitemView.setCourseId(mCourseId);
		mitemView.setCourseName(mCourseName);
		mitemView.setStudentCode(mCourseStudyId);

		return convertView;
	}
}
