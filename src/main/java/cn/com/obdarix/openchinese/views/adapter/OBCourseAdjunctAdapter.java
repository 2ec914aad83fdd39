/*
 * Shows a list of notice attachments, where each row pairs an icon, chosen from the attachment's
 * type string, with the attachment's file name. The caller hands over the list through
 * setNoticeAdjunctList, and the list view then drives getCount, getItem and getView against it.
 * The setter has to run before the list is shown, because the list field starts out null. Rows are
 * recycled, so getView sets the icon background on every call, and it clears the background when
 * the type matches no known code.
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
import cn.com.obdarix.openchinese.bean.OBNoticeAccessory;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;

public class OBCourseAdjunctAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<OBNoticeAccessory> mAdjunctItems;
	
	public OBCourseAdjunctAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	public void setNoticeAdjunctList(ArrayList<OBNoticeAccessory> items){
		// Stores the caller's list reference as is, so later edits to that list appear on the next
		// redraw.
		mAdjunctItems=items;
	}

	@Override
	public int getCount() {

		return mAdjunctItems.size();
	}

	@Override
	public Object getItem(int position) {

		return mAdjunctItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the list supplies the row's layout parameters rather
			// than the XML root.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_notice_detail_adjunct_item, null);
		}
		OBNoticeAccessory adjunct=mAdjunctItems.get(position);
		// The adapter keeps no holder, so both child views are looked up again on every bind.
		ImageView icon=(ImageView)convertView.findViewById(R.id.adjunctIcon);
		TextView textView=(TextView)convertView.findViewById(R.id.adjunctTitle);
		// file type codes as returned by OBUtil.getFileTypeFromStr
		int type=getAdjunctType(adjunct.getmType());
		// Codes 10010 and 10012 share the picture icon, and 10011 and 10013 share the doc icon.
		// Any other code clears the background.
		if(type==10010||type==10012){
			icon.setBackgroundDrawable(OBUtil.getDrawable(mContext,(R.drawable.img_course_notice_adjunct_pictrue)));
		}else if(type==10011){
			icon.setBackgroundDrawable(OBUtil.getDrawable(mContext,(R.drawable.img_course_notice_adjunct_doc)));
		}else if(type==10013){
			icon.setBackgroundDrawable(OBUtil.getDrawable(mContext,(R.drawable.img_course_notice_adjunct_doc)));
		}else{
			icon.setBackgroundDrawable(null);
		}
		textView.setText(adjunct.getmFileName());
		return convertView;
	}
	
	/**
	 * Turns the attachment's type string into the numeric code that getView compares.
	 */
	public int getAdjunctType(String type){
		return OBUtil.getFileTypeFromStr(type);
	}
}
