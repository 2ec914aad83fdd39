/*
 * Shows a teacher's themes as rows with the theme name, author, speak count and a follow/unfollow
 * button. Taps on the button are forwarded to OBLTeacherPersonPageActivity. setThemeListItem must
 * be called before the adapter is shown, and setActivity before any button is tapped, since
 * getCount reads the list and the click handler calls the activity. Each bind builds a fresh
 * ViewHolder and looks up its views again.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.group.OBLTeacherPersonPageActivity;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;

public class OBLTeacherThemeListAdapter  extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<ThemeList> mThemeListItems;
	/**
	 * Receives the add and cancel attention requests triggered from row buttons.
	 */
	private OBLTeacherPersonPageActivity mActivity;
	private View.OnClickListener mClickListener;
	public OBLTeacherThemeListAdapter(Context context){
		this.mContext = context;
		
	}
	
	public void setThemeListItem(ArrayList<ThemeList> themeItems){
		this.mThemeListItems = themeItems;
	}
	
	public void setActivity(OBLTeacherPersonPageActivity activity){
		mActivity = activity;
	}
	
	@Override
	public int getCount() {
		// Reads the list directly, so it must have been set through setThemeListItem first.
		return mThemeListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mThemeListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (null==convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_theme_list_item, null);
		}
		// The holder is not stored as a tag, so every bind repeats the findViewById lookups.
		final ViewHolder holder = new ViewHolder(convertView);
		holder.findView();
		
		final ThemeList themeTaskItem = mThemeListItems.get(position);
		holder.mThemeName.setText(themeTaskItem.jThemeName);
		// Followed themes show "取消" (cancel) and others show "关注" (follow).
		if (themeTaskItem.jAttentionUser) {
			holder.mConcernExit.setText("取消");
		}else {
			holder.mConcernExit.setText("关注");
		}
		// Re-enabling here undoes a disable left by an earlier tap when this row view is reused.
		holder.mConcernExit.setEnabled(true);
		// A new listener is attached on each bind, so it captures this row's item and holder.
		holder.mConcernExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling blocks further taps on this button until the row is bound again.
				holder.mConcernExit.setEnabled(false);
				// The choice uses jAttentionUser at tap time, and the theme id is passed as a
				// string.
				if (!themeTaskItem.jAttentionUser) {
					mActivity.addThemeAttention(String.valueOf(themeTaskItem.jThemeID));
				} else {
					mActivity.cancelThemeAttention(String.valueOf(themeTaskItem.jThemeID));
				}
			}
		});
		holder.mAuthorName.setText(OBUtil.getString(mContext, R.string.ob_group_theme_promulgator, themeTaskItem.jThemeAuthorName));
		// The speak-count text goes through Html.fromHtml, so markup in the string resource is
		// rendered.
		holder.mNUm.setText(Html.fromHtml(OBUtil.getString(mContext, R.string.ob_group_theme_speak_count, themeTaskItem.jSpeakCount)));
	
		
		return convertView;
	}

	
	public final class ViewHolder {
		
		private View mParentView;
		TextView mThemeName;
		Button mConcernExit;
		TextView mAuthorName;
		TextView mNUm;
		ProgressBar mAttentionProgress;
	
		public ViewHolder(View view) {
			this.mParentView = view;
		}
		
		/**
		 * Each getter runs findViewById on the row view, so calling findView fills all five fields
		 * at once.
		 */
		public void findView() {
			mThemeName = getmThemeName();
			mConcernExit = getmConcernExit();
			mAuthorName = getmAuthorName();
			mNUm = getmNum();
			mAttentionProgress = getProgressBar();
		}
		public TextView getmThemeName() {
			return (TextView) mParentView.findViewById(R.id.theme_name);
		}
		public ProgressBar getProgressBar() {
			return (ProgressBar) mParentView.findViewById(R.id.AttentionProgress);
			
		}
		
		public Button getmConcernExit() {
			return (Button) mParentView.findViewById(R.id.ThemeAttentionBtn);
		}
		public TextView getmAuthorName() {
			return (TextView) mParentView.findViewById(R.id.theme_author_name);
		}
		public TextView getmNum() {
			return (TextView) mParentView.findViewById(R.id.theme_speak_num);
		}
		
	}
}
