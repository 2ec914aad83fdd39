/*
 * Binds each row of the user's own speak list from a SpeakListByUserID list given through
 * setMySpeakListItem. getView inflates or reuses a row, resolves its four text views with a fresh
 * ViewHolder, and fills in the speaker name, time, content and original content. The list must be
 * set before the adapter is attached, as getCount reads it without a null check.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.theme.SpeakListByUserID;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;

/** 
 * ClassName: 我的发言列表数据适配器类. <br/> 
 */
public class OBGroupMySpeakListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SpeakListByUserID> mMySpeakListItems;

	public OBGroupMySpeakListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	
	
	public void setMySpeakListItem(ArrayList<SpeakListByUserID>mySpeakItems)
	{
	   // Stores the caller's list reference, not a copy.
	   mMySpeakListItems = mySpeakItems;
	}

	@Override
	public int getCount() {
		return mMySpeakListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMySpeakListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			view = LayoutInflater.from(mContext).inflate(R.layout.group_theme_myspeak_item, null);
		}
		ViewHolder holder = new ViewHolder(view);
		holder.findView();
		final SpeakListByUserID myspeakTaskItem = mMySpeakListItems.get(position);
	    holder.mMySpeakName.setText(myspeakTaskItem.jSpeakerName);
	    // The time appears as the plain string form of jSpeakDateTime, with no date formatting
	    // applied.
	    holder.mSpeakTime.setText(String.valueOf(myspeakTaskItem.jSpeakDateTime));
	    holder.mSpeakContent.setText(myspeakTaskItem.jSpeakContent);
	    holder.mOriginalTheme.setText(myspeakTaskItem.jOriginalSpeakContent);
	    // This is the same view as mOriginalTheme, so the label is shown in front of the original
	    // speak content on that view.
	    TextView original_theme = (TextView)view.findViewById(R.id.group_original_theme);
	    // TextUtils.concat keeps the styling parsed from the HTML label while joining it to the
	    // plain content, and the result replaces the text set through mOriginalTheme a few lines
	    // above.
	    original_theme.setText(TextUtils.concat(Html.fromHtml(OBUtil.getString(mContext, R.string.ob_group_myspeak_box)), myspeakTaskItem.jOriginalSpeakContent));
		return view;
	}

	/**
	 * Resolves the row's child views by ID when findView is called; it is not stored as a tag, so
	 * each getView builds a new one.
	 */
	public final class ViewHolder {
		private View mParentView;
		TextView mMySpeakName;
		TextView mSpeakTime;
		TextView mSpeakContent;
		TextView mOriginalTheme;
		

		public ViewHolder(View parentView) {
			this.mParentView = parentView;
		}

		public void findView() {
			mMySpeakName = getmMySpeakName();
			mSpeakTime = getmSpeakTime();
			mSpeakContent = getmSpeakContent();
			mOriginalTheme = getmOriginalTheme();
			
		}

		public TextView getmMySpeakName() {
			return (TextView) mParentView.findViewById(R.id.group_myspeak_name);
		}

		public TextView  getmSpeakTime() {
			return (TextView) mParentView.findViewById(R.id.group_myspeak_time);
		}
		
		public TextView  getmSpeakContent()
		{
			return (TextView) mParentView.findViewById(R.id.group_myspeak_content);
		}
		public TextView  getmOriginalTheme()
		{
			return (TextView) mParentView.findViewById(R.id.group_original_theme);
		}

	}
}
