/*
 * Shows the main course list. Each CourseItem becomes a row with the course name, four summary
 * lines for videos, documents, homework and notices, and a "new" marker beside each line. The
 * constructor takes the list and keeps the reference. getView looks up the row's child views on
 * each bind, formats the summary text from string resources, and shows or hides each marker from
 * the matching new-item count.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.CourseItem;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;

public class OBCourseListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CourseItem> mCourseItems;

	public OBCourseListAdapter(Context context, ArrayList<CourseItem> items) {
		this.mContext = context;
		this.mCourseItems = items;
	}

	@Override
	public int getCount() {
		return mCourseItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mCourseItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent. Child views are then fetched by id on every bind, since
			// no holder is kept.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_main_list_item, null);
		}
		CourseItem courseItem = mCourseItems.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.courseName);
		TextView videoNum = (TextView) convertView.findViewById(R.id.videoNumText);
		TextView docNum = (TextView) convertView.findViewById(R.id.docNumText);
		TextView homeworkNum = (TextView) convertView.findViewById(R.id.homeworkNumText);
		TextView noticeNum = (TextView) convertView.findViewById(R.id.noticeNumText);
		name.setText(courseItem.courseName);
		// The video and notice lines use their string resources without arguments, while the
		// document and homework lines format pdfCount and examTaskCount into theirs. Each
		// resulting string is parsed as HTML before it is shown.
		videoNum.setText(Html.fromHtml(OBUtil.getString(mContext, R.string.ob_course_string_video)));
		docNum.setText(Html.fromHtml(OBUtil.getString(mContext, R.string.ob_course_string_doc, courseItem.pdfCount)));
		homeworkNum.setText(Html.fromHtml(OBUtil.getString(mContext, R.string.ob_course_string_homework, courseItem.examTaskCount)));
		noticeNum.setText(Html.fromHtml(OBUtil.getString(mContext, R.string.ob_course_string_category)));
		ImageView imgVideoNew = (ImageView) convertView.findViewById(R.id.img_video_new_icon);
		ImageView imgDocNew = (ImageView) convertView.findViewById(R.id.img_doc_new_icon);
		ImageView imgHomeWorkNew = (ImageView) convertView.findViewById(R.id.img_homeowrk_new_icon);
		ImageView imgNoticeNew = (ImageView) convertView.findViewById(R.id.img_notice_new_icon);
		// Each marker is visible for any nonzero count, negative values included, and GONE at
		// zero, so it takes no space. Both branches set visibility because a recycled row still
		// carries the previous course's state.
		if (courseItem.newVideoCount == 0) {
			imgVideoNew.setVisibility(View.GONE);
		} else {
			imgVideoNew.setVisibility(View.VISIBLE);
		}
		if (courseItem.newPDFCount == 0) {
			imgDocNew.setVisibility(View.GONE);
		} else {
			imgDocNew.setVisibility(View.VISIBLE);
		}
		if (courseItem.newExamTaskCount == 0) {
			imgHomeWorkNew.setVisibility(View.GONE);
		} else {
			imgHomeWorkNew.setVisibility(View.VISIBLE);
		}
		if (courseItem.newNoticeCount == 0) {
			imgNoticeNew.setVisibility(View.GONE);
		} else {
			imgNoticeNew.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
