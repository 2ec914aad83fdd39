/*
 * Fills each row of a list of topics the current user follows, all labelled with the exit text,
 * from a ThemeList list given through setThemeListItem. getView inflates or reuses a row, looks up
 * its child views through a fresh ViewHolder, then picks the author and count text by the topic's
 * state code. Tapping a row's follow image either shows a toast for a fixed follow or disables the
 * image and asks the OBLThemeMyAttentionHandle to cancel following by topic ID. Neither the list
 * nor the handle is checked for null, so both must be set before rows are drawn or tapped.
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
import cn.com.obdarix.openchinese.activity_v8.group.OBLThemeMyAttentionHandle;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.util.ArrayList;

/** 
 * ClassName: 用户本人关注话题列表适配器. <br/> 
 */
public class OBGroupAttentionThemeListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ThemeList> mThemeListItems;
	private View.OnClickListener mClickListener;
	/**
	 * Receives cancel-follow requests; it must be set before any follow image is tapped, as
	 * onClick calls it without a null check.
	 */
	private OBLThemeMyAttentionHandle mHandle;

	public OBGroupAttentionThemeListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	public void setThemeListItem(ArrayList<ThemeList>  themeItems){
		// Keeps a reference to the caller's list rather than a copy; getCount and getView fail
		// until this has been called.
		mThemeListItems = themeItems;
	}
	
	public void setOnClickLisenter(View.OnClickListener listener) {
		this.mClickListener = listener;
	}
	
	public void setAttentionThemeHandle(OBLThemeMyAttentionHandle handle){
	    mHandle = handle;
	}

	@Override
	public int getCount() {
		return mThemeListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mThemeListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are only positions, so an ID does not stay with a topic when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			view = LayoutInflater.from(mContext).inflate(R.layout.group_theme_myattention_list_item, null);
		}
		// A new holder looks up every child view on each call, even for a recycled row, so its
		// fields always point into the row being returned.
		final ViewHolder holder = new ViewHolder(view);
		holder.findView();
		
		final ThemeList themeTaskItem = mThemeListItems.get(position);
        holder.mThemeName.setText(themeTaskItem.jThemeName);
        
        holder.mAttentionStatusText.setText(R.string.ob_group_theme_exit);
        // State 2 shows the author and speak count. States 4, 7, 5 and 9 show a red status line
        // built with the author name and leave the count empty. Any other state leaves both empty.
        holder.mAuthorName.setText("");
        holder.mNUm.setText("");
        // Both are reset on each bind because a recycled row may still be clickable, or have a
        // disabled image, from a topic in another state or one whose cancel was already sent.
        view.setClickable(false);
        holder.mConcernExit.setEnabled(true);
        switch (themeTaskItem.jThemeState) {
        case 2:
            
            holder.mAuthorName.setText(OBUtil.getString(mContext,
                    R.string.ob_group_theme_promulgator, themeTaskItem.jThemeAuthorName));
            holder.mNUm.setText(Html.fromHtml(OBUtil.getString(mContext, R.string.ob_group_theme_speak_count, themeTaskItem.jSpeakCount)));
            holder.mAuthorName.setTextColor(mContext.getResources().getColor(R.color.ob_color_group_font_gray));
            break;
        case 4:
        case 7:
            
            holder.mAuthorName.setText(OBUtil.getString(mContext, R.string.ob_Group_theme_status_shield, themeTaskItem.jThemeAuthorName));
            // A clickable row takes the touch itself, so rows in these states do not pass taps on
            // to the list's item-click handling.
            view.setClickable(true);
            holder.mAuthorName.setTextColor(mContext.getResources().getColor(
                    R.color.font_red));
            break;
        case 5:
            
            holder.mAuthorName.setText(OBUtil.getString(mContext, R.string.ob_Group_theme_status_close, themeTaskItem.jThemeAuthorName));
            holder.mAuthorName.setTextColor(mContext.getResources().getColor(R.color.font_red));
            view.setClickable(true);
            break;
        case 9:
            holder.mAuthorName.setText(OBUtil.getString(mContext, R.string.ob_Group_theme_status_delete, themeTaskItem.jThemeAuthorName));
            holder.mAuthorName.setTextColor(mContext.getResources().getColor(R.color.font_red));
            view.setClickable(true);
            break;
        }
        holder.mConcernExit.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // jAttentionUserFixed marks a follow the user cannot drop; tapping such a row only
               // shows a toast and sends no request.
               if(themeTaskItem.jAttentionUserFixed)
                {
                    UIUtils.getInstance().showToast(mContext, R.string.ob_Group_theme_AttentionUserFixed);
                }
                else
                {
                    // Disabling the image blocks repeated cancel requests for this row until it is
                    // bound again and the reset above enables it.
                    holder.mConcernExit.setEnabled(false);
                    // The topic ID is passed as its String.valueOf form.
                    mHandle.requestCancelAttention(String.valueOf(themeTaskItem.jThemeID));
                }
            
            }
            
        });
		return view;
	}

	/**
	 * Wraps one row and resolves its child views by ID; findView must run before the fields are
	 * read, because they start null.
	 */
	public final class ViewHolder {
		private View mParentView;
		TextView mThemeName;
		ImageView mConcernExit;
		TextView  mNUm;
		TextView  mAuthorName;
		TextView  mAttentionStatusText;

		public ViewHolder(View parentView) {
			this.mParentView = parentView;
		}

		public void findView() {
			mThemeName = getmThemeName();
			mConcernExit = getmConcernExit();
			mAuthorName = getmAuthorName();
			mNUm =getmNum() ;
			mAttentionStatusText = getmAttentionText();
		}

		public TextView getmThemeName() {
			return (TextView) mParentView.findViewById(R.id.theme_name);
		}

		public ImageView getmConcernExit() {
			return (ImageView) mParentView.findViewById(R.id.ThemeAttentionImg);
		}
		
		public TextView  getmAuthorName()
		{
			return (TextView) mParentView.findViewById(R.id.theme_author_name);
		}
		public TextView  getmNum()
		{
			return (TextView) mParentView.findViewById(R.id.theme_speak_num);
		}
		public TextView  getmAttentionText()
		{
			return (TextView) mParentView.findViewById(R.id.ThemeAttentionText);
		}

	}
}
