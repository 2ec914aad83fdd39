/*
 * Shows the notice list for a course, with one row per NoticeItem holding an icon, a new badge,
 * the title, the formatted date and a content preview. setNoticeItems must supply the list before
 * the list view asks for rows. For each bind, getView wraps the row in a new ViewHolder, picks the
 * icon and badge from the notice's study status, and passes the content through a chain of OBUtil
 * formatting calls before showing it.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.NoticeItem;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;

public class OBCourseNoticeAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<NoticeItem> mNoticeItems;
	
	public OBCourseNoticeAdapter(Context context) {
		super();
		this.mContext = context;
	}

	public void setNoticeItems(ArrayList<NoticeItem> items){
		// Keeps the caller's list reference, which getCount, getItem and getView read directly.
		mNoticeItems=items;
	}
	@Override
	public int getCount() {
		return mNoticeItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mNoticeItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.course_notice_list_item, null);
		}
		ViewHolder holder=new ViewHolder(convertView);
		holder.findView();
		NoticeItem item=mNoticeItems.get(position);
		// Study status 0 shows the new-notice icon with the badge visible. Any other value shows
		// the plain icon with the badge GONE, so recycled rows do not keep a stale badge.
		if(item.getNoticeStudyStatus()==0){
			holder.mNoticeIcon.setBackgroundDrawable(OBUtil.getDrawable(mContext,R.drawable.img_course_notice_new));
			holder.mNoticeNewIcon.setVisibility(View.VISIBLE);
		}else{
			holder.mNoticeIcon.setBackgroundDrawable(OBUtil.getDrawable(mContext,R.drawable.img_course_notice_icon));
			holder.mNoticeNewIcon.setVisibility(View.GONE);
		}
		// The date is formatted by OBUtil.getDateFormatString and the title is read from the
		// noticeTitle field.
		holder.mNoticeDate.setText(OBUtil.getDateFormatString(item.getNoticeDate()));
		holder.mNoticeName.setText(item.noticeTitle);
		String content=item.getNoticeContent();
		// The content passes through three OBUtil steps in order: getFormatNotice, then
		// getFormatNoticeContent, then getHTMLString. The last step's result is the text set on
		// the row.
		holder.mNoticeContent.setText(OBUtil.getHTMLString(OBUtil.getFormatNoticeContent(OBUtil.getFormatNotice(content))));
		return convertView;
	}
	
    /**
     * Wraps one row view. findView fills the icon, badge, title, date and content fields from the
     * row by id.
     */
    public final class ViewHolder{
		
    	ImageView mNoticeIcon;
    	ImageView mNoticeNewIcon;
    	TextView mNoticeName;
    	TextView mNoticeDate;
    	TextView mNoticeContent;
    	ImageView mNoticeArrow;
    	private View mParentView;
    	
    	public ViewHolder(View view) {
    		this.mParentView=view;
		}
    	
    	public void findView(){
    		mNoticeIcon=getmNoticeIcon();
    		mNoticeNewIcon=getmNoticeNewIcon();
    		mNoticeName=getmNoticeName();
    		mNoticeDate=getmNoticeDate();
    		mNoticeContent=getmNoticeContent();
    	}
    	
    	public ImageView getmNoticeIcon(){
    		return (ImageView)mParentView.findViewById(R.id.noticeIcon);
    	}
    	
    	public ImageView getmNoticeNewIcon(){
    		return (ImageView)mParentView.findViewById(R.id.noticeNewIcon);
    	}
    	
    	public TextView getmNoticeName(){
    		return (TextView)mParentView.findViewById(R.id.noticeName);
    	}
    	
    	public TextView getmNoticeDate(){
    		return (TextView)mParentView.findViewById(R.id.noticeDate);
    	}
    	
    	public TextView getmNoticeContent(){
    		return (TextView)mParentView.findViewById(R.id.noticeContent);
    	}
    	
    }

}
