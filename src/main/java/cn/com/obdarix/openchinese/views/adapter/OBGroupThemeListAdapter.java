/*
 * Binds the main topic list: each row shows a topic's name, author, speak count and a follow or
 * exit toggle from a ThemeList list. Tapping the toggle either shows a toast for a fixed follow,
 * or sends an add or cancel request by topic ID to whichever of the OBLThemeListHandle and the
 * teacher page handle are set, then records the row in clickPos. The next time that row is drawn
 * with isThemeAttention true, getView flips both its shown state and its jAttentionUser flag. This
 * class never sets isThemeAttention to true, so confirming a change depends on a caller setting it
 * before a redraw.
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
import cn.com.obdarix.openchinese.activity_v8.group.OBLTeacherPersonPageActivity;
import cn.com.obdarix.openchinese.activity_v8.group.OBLThemeListHandle;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.util.ArrayList;

/** 
 * ClassName: 话题列表数据适配器. <br/> 
 */
public class OBGroupThemeListAdapter extends BaseAdapter {

	private Context mContext;
	public ArrayList<ThemeList> mThemeListItems;
	private View.OnClickListener mClickListener;
	/**
	 * Either handle may be null; a tap sends its request to each handle that is set, so with both
	 * set the request goes out twice.
	 */
	private OBLThemeListHandle mHandle = null;
	private OBLTeacherPersonPageActivity mTercherHandle = null;
	/**
	 * Public flag that getView reads and clears for the row at clickPos; this class only ever sets
	 * it to false.
	 */
	public boolean isThemeAttention = false; //话题是否关注
	/**
	 * The value -1 matches no row, so no flip happens until a toggle has been tapped.
	 */
	public int clickPos = -1; //点击的那项话题位置

	public OBGroupThemeListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	
	public void setThemeListItem(ArrayList<ThemeList>  themeItems){
		mThemeListItems = themeItems;
	}

	public void setThemeListHandle(OBLThemeListHandle handle){
	    mHandle = handle;
	}
	 public void setTerhchePageListHandle(OBLTeacherPersonPageActivity handle){
	     mTercherHandle = handle;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			view = LayoutInflater.from(mContext).inflate(R.layout.group_theme_list_item, null);
		}
		ViewHolder holder = new ViewHolder(view);
		holder.findView();
		
        final ThemeList themeTaskItem = mThemeListItems.get(position);
        holder.mThemeName.setText(themeTaskItem.jThemeName);
        
        // The follow label appears only when a topic is neither followed nor fixed; a fixed follow
        // always shows the exit label.
        if (!themeTaskItem.jAttentionUser&&!themeTaskItem.jAttentionUserFixed) {
             holder.mAttentionStatusText.setText(R.string.ob_string_Group_attention_text);
            holder.mAttentionStatusImg.setBackgroundResource(R.drawable.img_checkbox_bg_select4);
            
        } else {
             holder.mAttentionStatusText.setText(R.string.ob_group_theme_exit);
            holder.mAttentionStatusImg.setBackgroundResource(R.drawable.img_checkbox_bg_select);
        }
		// The position tag lets onClick find out which row was tapped, because the listener is
		// replaced on each bind.
		holder.mAttentionStatusImg.setTag(position);
		
		//点击关注按钮
		holder.mAttentionStatusImg.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		       if(themeTaskItem.jAttentionUserFixed)
		        {
		            UIUtils.getInstance().showToast(mContext, R.string.ob_Group_theme_AttentionUserFixed);
		        }
		        else
		        {
		            if(null != mHandle)
                    {
		                if (!themeTaskItem.jAttentionUser) {
		                    mHandle.addThemeAttention(String.valueOf(themeTaskItem.jThemeID));

		                } else {
		                   
		                    mHandle.cancelThemeAttention(String.valueOf(themeTaskItem.jThemeID));
		                }
		        		
                    }
		           
		            if (null != mTercherHandle) {
		                if (!themeTaskItem.jAttentionUser) {
		                    mTercherHandle.addThemeAttention(String.valueOf(themeTaskItem.jThemeID));

		                } else {
		                   
		                    mTercherHandle.cancelThemeAttention(String.valueOf(themeTaskItem.jThemeID));
		                }
		            }
		            
		            // Integer.hashCode returns the value itself, so a tap on row 3 sets clickPos
		            // to 3.
		            clickPos = v.getTag().hashCode();
		           
		        }
		    }
		});
		
		// Example: row 3 was unfollowed and its toggle was tapped, so clickPos is 3; if
		// isThemeAttention is true when row 3 is redrawn, the row shows the exit label and
		// jAttentionUser becomes true. The flag is cleared either way, so only one redraw of that
		// row applies it.
		if (clickPos == position) {
		    if (isThemeAttention) {
		        
		        if (!themeTaskItem.jAttentionUser) {
                    
                    holder.mAttentionStatusText.setText(R.string.ob_group_theme_exit);
                    holder.mAttentionStatusImg.setBackgroundResource(R.drawable.img_checkbox_bg_select);
                } else {
                    
                    holder.mAttentionStatusText.setText(R.string.ob_string_Group_attention_text);
                    holder.mAttentionStatusImg.setBackgroundResource(R.drawable.img_checkbox_bg_select4);
                }
		        // Flipping the model keeps later binds, and the next tap's choice between add and
		        // cancel, in line with what was just shown.
		        themeTaskItem.jAttentionUser=  !themeTaskItem.jAttentionUser;
            }
		    isThemeAttention = false;
        }
        
		holder.mAuthorName.setText(OBUtil.getString(mContext,
		        R.string.ob_group_theme_promulgator, themeTaskItem.jThemeAuthorName));
		holder.mNUm.setText(Html.fromHtml(OBUtil.getString(mContext,
		        R.string.ob_group_theme_speak_count, themeTaskItem.jSpeakCount)));
		return view;
	}

	public final class ViewHolder {
		private View mParentView;
		TextView mThemeName;
		ImageView mAttentionStatusImg;
		TextView  mNUm;
		TextView  mAuthorName;
		TextView  mAttentionStatusText;

		public ViewHolder(View parentView) {
			this.mParentView = parentView;
		}

		public void findView() {
			mThemeName = getmThemeName();
			mAttentionStatusImg = getmAttentionButton();
			mAuthorName = getmAuthorName();
			mNUm =getmNum() ;
			mAttentionStatusText = getmAttentionText();
		}

		public TextView getmThemeName() {
			return (TextView) mParentView.findViewById(R.id.theme_name);
		}

		public ImageView getmAttentionButton() {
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
