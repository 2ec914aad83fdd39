/*
 * Binds rows of the topics another user follows from a ThemeList list given through
 * setThemeListItem, with no tap handlers of its own. getView inflates or reuses a row, looks up
 * its three text views directly, and picks the author and count text by the topic's state code.
 * State 2 shows the author in black with an HTML speak count. States 4, 7, 5 and 9 show a red
 * status message without the author name and make the row clickable. Any other state leaves both
 * lines empty.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;

/**
 * ClassName: 用户关注话题列表适配器. <br/>
 */
public class OBHisAttentionThemeListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ThemeList> mThemeListItems;

    public OBHisAttentionThemeListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores the caller's list reference; it must be set before the list asks for a count.
     */
    public void setThemeListItem(ArrayList<ThemeList> themeItems) {
        mThemeListItems = themeItems;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.group_theme_his_attention_item, null);
        }
        
        TextView themeName = (TextView)view.findViewById(R.id.his_theme_name);
        TextView themeAuthorName = (TextView)view.findViewById(R.id.his_theme_author_name);
        TextView themeSpeakCount = (TextView)view.findViewById(R.id.his_theme_speak_num);


        final ThemeList themeTaskItem = mThemeListItems.get(position);
        themeName.setText(themeTaskItem.jThemeName);
        // The lines are cleared and the row made non-clickable on each bind, so a recycled row
        // does not keep text or clickability from another state.
        themeAuthorName.setText("");
        themeSpeakCount.setText("");
        view.setClickable(false);
        
        // States other than 2, 4, 5, 7 and 9 match no case, so the row keeps the blank lines and
        // non-clickable setting made above.
        switch (themeTaskItem.jThemeState) {
        case 2:
            
            String title = OBUtil.getString(mContext,R.string.ob_group_theme_promulgator, themeTaskItem.jThemeAuthorName);
            themeAuthorName.setText(title);
            String count = OBUtil.getString(mContext,R.string.ob_group_theme_speak_count, themeTaskItem.jSpeakCount);
            themeSpeakCount.setText(Html.fromHtml(count));
            themeAuthorName.setTextColor(mContext.getResources().getColor(R.color.ob_color_black));
            break;
        case 4:
        case 7:
            themeAuthorName.setText(OBUtil.getString(mContext, R.string.ob_Group_theme_status_shield));
            // A clickable row takes the touch itself, so these rows do not pass taps on to the
            // list's item-click handling.
            view.setClickable(true);
            themeAuthorName.setTextColor(mContext.getResources().getColor(
                    R.color.font_red));
            break;
        case 5:
            
            themeAuthorName.setText(OBUtil.getString(mContext, R.string.ob_Group_theme_status_close));
            themeAuthorName.setTextColor(mContext.getResources().getColor(R.color.font_red));
            view.setClickable(true);
            break;
        case 9:
            themeAuthorName.setText(OBUtil.getString(mContext, R.string.ob_Group_theme_status_delete));
            themeAuthorName.setTextColor(mContext.getResources().getColor(R.color.font_red));
            view.setClickable(true);
            break;
        }

        return view;
    }
}
