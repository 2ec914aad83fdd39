/*
 * Shows the results of a friend search. onCreate sets up the title bar, layout, title and action
 * bar background through the base activity, then calls initView. initView binds the views, fills
 * the search box and user-type spinner from the launching intent's extras, creates the adapter and
 * shows its count.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.views.adapter.OBFriendSearchResultAdapter;

public class OBLFriendSearchResultActivity extends OBLServiceMainActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setClassName(OBLFriendSearchResultActivity.this);
        // The layout must be set before initView runs, because every findViewById there looks up
        // views in this layout.
        setTitleBarContentView(R.layout.friend_search_result_layout);
        setActionBarTitle(R.string.ob_string_friend_find_friend);
        setActionBarBg(OBUtil.getDrawable(this,R.drawable.img_actionbar_background));
        initView();
    }

    private OBFriendSearchResultAdapter mAdapter;
    private TextView searchResultCount;
    private ListView listView;
    private Spinner userType;
    private EditText mEditText;

    private void initView()
    {
        searchResultCount=(TextView)findViewById(R.id.search_result_count);
        listView=(ListView)findViewById(R.id.list_view);
        userType=(Spinner)findViewById(R.id.user_type);
        mEditText=(EditText)findViewById(R.id.searchEdit);
        // The hint is built by OBUtil from the find-friend tip string, not set directly from the
        // resource.
        mEditText.setHint(OBUtil.getSearchTextDrawableString(this,OBUtil.getString(this,R.string.ob_string_friend_find_tip)));
        // The caller must start this activity with extras; getExtras returns null when none were
        // put, and the next line would then throw.
        Bundle bundle=getIntent().getExtras();
        mEditText.setText(bundle.getString("userNameKey"));
        // The extra is used as a spinner position, so it must be a valid index into the spinner's
        // entries.
        userType.setSelection(bundle.getInt("currentUserType"));
        mAdapter=new OBFriendSearchResultAdapter(this);
        // The count is read once, right after the adapter is built, and no code here updates this
        // text afterwards.
        searchResultCount.setText(mAdapter.getCount()+"");
        listView.setAdapter(mAdapter);
    }

}
