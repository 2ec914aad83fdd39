/*
 * Shows the list of followed themes: it sets the layout, title and action bar background, then
 * binds the list to an adapter built with only the context. No data is passed from this class, so
 * any rows come from the adapter itself.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.os.Bundle;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.views.adapter.OBFriendAttentionThemeListAdapter;

/**
 * 关注主题列表
 */
public class OBLFriendAttentionThemeListActivity extends OBLServiceMainActivity{

    private ListView listView;
    private OBFriendAttentionThemeListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        setTitleBarContentView(R.layout.friend_attention_theme_list_layout);
        setActionBarTitle(R.string.ob_string_friend_attention_theme);
        setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_background));

        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        mAdapter = new OBFriendAttentionThemeListAdapter(this);
        listView.setAdapter(mAdapter);
    }
}
