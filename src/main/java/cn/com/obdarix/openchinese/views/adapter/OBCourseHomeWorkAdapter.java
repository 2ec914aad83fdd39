/*
 * Shows a course's homework tasks, with one row per ExamTaskItem holding the task name, a date
 * range and a score field. The caller supplies the list through setExamTaskItem before the list
 * asks for rows. For each row, getView wraps the recycled or inflated view in a new ViewHolder. It
 * then picks the name colour and the score text from the item's study status, total point and
 * answer count. Finally it builds the date text from the start and end dates through getDateData
 * and getDateString.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;
import java.util.Date;

public class OBCourseHomeWorkAdapter extends BaseAdapter {

	private ArrayList<ExamTaskItem> mExamItems;
	private Context mContext;
	
	public OBCourseHomeWorkAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	public void setExamTaskItem(ArrayList<ExamTaskItem> items){
		mExamItems=items;
	}

	@Override
	public int getCount() {
		
		return mExamItems.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mExamItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.course_homework_list_item, null);
		}
		// A new holder is built on every bind, so findViewById runs three times per row.
		ViewHolder holder=new ViewHolder(convertView);
		holder.findView();
		ExamTaskItem item=mExamItems.get(position);
		// Study status 1 shows the name in red with a blank score. Any other status shows the name
		// in black, and the total point decides the score text.
		if(item.getExamTaskStudyStatus()==1){
			holder.mHomeworkName.setTextColor(Color.RED);
			holder.mHomeworkTopPoint.setText("");
		}else{
			holder.mHomeworkName.setTextColor(Color.BLACK);
			// The total point string is parsed as a float. For example, "-1" blanks the score and
			// "85.5" displays as "85.5". A null or non-numeric value makes parseFloat throw.
			if(Float.parseFloat(item.getExamTaskTotalPoint())!=-1){
				holder.mHomeworkTopPoint.setText(String.valueOf(item.getExamTaskTotalPoint()));
			}else{
				holder.mHomeworkTopPoint.setText("");
			}
		}
		// This runs after the status branch, so an item with zero answers always shows a blank
		// score whatever its status or total point.
		if(item.examTaskAnswerTotalCount==0){
			holder.mHomeworkTopPoint.setText("");
		}
		holder.mHomeworkName.setText(item.getExamTaskName());
		holder.mHomeworkDate.setText(getDateData(item));
		return convertView;
	}
	
	public String getDateData(ExamTaskItem item){
		StringBuffer stringBuffer=new StringBuffer();
		// For a task whose dates are both null, the result is "0000-00-00 ~ 0000-00-00".
		stringBuffer.append(getDateString(item.getExamStartDate())).append(" ~ ").append(getDateString(item.getExamEndDate()));
		return stringBuffer.toString();
	}
	
	public String getDateString(Date date){
		// A null date is shown as the literal "0000-00-00". Other dates are formatted by
		// OBUtil.getDateFormatHourString.
		return date != null ? OBUtil.getDateFormatHourString(date) : String.valueOf("0000-00-00");
	}
	
	/**
	 * Wraps one row view. findView stores only the name, date and score views that getView writes,
	 * and the icon getters look their views up each time they are called.
	 */
	public final class ViewHolder{
		
    	ImageView mHomeworkIcon;
    	ImageView mHomeworkNewIcon;
    	TextView mHomeworkName;
    	TextView mHomeworkDate;
    	TextView mHomeworkTopPoint;
    	private View mParentView;
    	
    	public ViewHolder(View view) {
    		this.mParentView=view;
		}
    	
    	public void findView(){
    		mHomeworkName=getmHomeworkName();
    		mHomeworkDate=getmHomeworkDate();
    		mHomeworkTopPoint=getmHomeworkTopPoint();
    	}

    	public ImageView getmHomeworkIcon(){
    		return (ImageView)mParentView.findViewById(R.id.homeworkIcon); 
    	}
    	
    	public ImageView getmHomeworkNewIcon(){
    		return (ImageView)mParentView.findViewById(R.id.homeworkNewIcon); 
    	}
    	
    	public TextView getmHomeworkName(){
    		return (TextView)mParentView.findViewById(R.id.homeworkName); 
    	}
    	
    	public TextView getmHomeworkDate(){
    		return (TextView)mParentView.findViewById(R.id.homeworkDate); 
    	}
    	
    	public TextView getmHomeworkTopPoint(){
    		return (TextView)mParentView.findViewById(R.id.homeworkTopPoint); 
    	}
    }

}
