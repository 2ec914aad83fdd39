/*
 * Shows two friend searches. The first is a grid of friends in the same specialty, loaded one page
 * at a time with find_button. The second is a list of friends found by name from the search field,
 * paged by scrolling. Requests go out through mService. Replies come back to receiveResponse,
 * which checks the TaskType and either replaces the grid page or appends to the name list.
 * seachFriend resets the name-search state (mSearchName, mPageIndexByName, mFriendsByName) and
 * onListViewScrollLoadingData advances it. The back key hides the name results before the screen
 * can be left.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBLoadingListActivity;
import cn.com.obdarix.openchinese.bean.friend.FriendItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendListResponse;
import cn.com.obdarix.openchinese.inteface.IScrollLoadListener;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.adapter.OBFriendSameSubjectFriendsAdapter;
import cn.com.obdarix.openchinese.views.adapter.OBLFriendListAdapter;

import java.util.ArrayList;

/**
 * @ClassName:     OBLFindFriendActivity
 * @Description:   查找好友
 */
public class OBLFindFriendActivity extends OBLoadingListActivity implements OnItemSelectedListener,
                                                                 OnClickListener, OnEditorActionListener, IScrollLoadListener, TextWatcher{

    /**
     * Request type values; mFindType holds one of them and sends it as a string in the
     * same-specialty request.
     */
    private static final int FRIEND_TYPE_ALL  = 0;
    private static final int FRIEND_TYPE_STUDENT = 1;
    private static final int FRIEND_TYPE_TEACHER = 2;
    
    private int mFindType = 0;
    private static final int REQUEST_CODE     = 1000110;
    /**
     * Page sizes are 12 for the grid and 15 for name search; they also drive the "more pages left"
     * tests in onClick and handFriendListByName.
     */
    private static final int FRIEND_PAGE_SIZE = 12;
    private static final int FRIEND_PAGE_SIZE_NAME = 15;
    
    /**
     * Grid data, replaced whole on each same-specialty reply, so the grid only ever shows the
     * latest page.
     */
    private ArrayList<FriendItem>     mFriendItems;
    private OBFriendSameSubjectFriendsAdapter     mAdapter;

    private GridView          mGridView;
    private Button            mFindButton;
    private String[]          mFindFriendBy;
    private EditText          mEditText;
    // 按姓名
    private ImageButton       mSearchBtn;
    private TextView          mSearchResultText;
    private View              mSearchResultTopView;
    private View              mSearchResultBottomView;
    private TextView          mFooterLoadTipText;
    private View              mFooterLoadProgressView;
    private OBLFriendListAdapter mSiftAdapter;
    /**
     * Total record counts reported by the server; each is compared with pageIndex times page size
     * to decide whether another page exists.
     */
    private int mTotalCount;
    private int mTotalCountByName;
    /**
     * Page indexes start at 1 and are sent as-is to the service.
     */
    private int mPageIndex       = 1;
    private int mPageIndexByName = 1;
    private ArrayList<FriendItem> mFriendsByName;
    private String mSearchName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        setTitleBarContentView(R.layout.friend_find_friend_layout);
        setActionBarTitle(R.string.ob_string_friend_find_friend);
        setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_background));
        setReLoading(false);
        initView();
    }

    private void initView() {
        mFriendItems = new ArrayList<FriendItem>();
        mFriendsByName = new ArrayList<FriendItem>();
        mFindType = FRIEND_TYPE_ALL;
        mEditText = (EditText)findViewById(R.id.searchEdit);
        mFindButton = (Button)findViewById(R.id.find_button);
        mGridView   = (GridView)findViewById(R.id.sameSubjectFriendList);
        // mListView, mListAdapter and mFooterView are assigned here but not declared in this
        // class; they belong to the parent list activity.
        mListView = (ListView) findViewById(R.id.FindsiftListView);
        mSearchResultTopView = findViewById(R.id.searchTopLayout);
        mSearchResultBottomView = findViewById(R.id.FindsiftListMainView);
        mSearchResultText = (TextView) findViewById(R.id.FindsiftFriendNumberText);
        mSearchBtn = (ImageButton)findViewById(R.id.FriendSearchBtn);
        mSearchBtn.setOnClickListener(this);
        mFindButton.setOnClickListener(this);
        mEditText.setOnEditorActionListener(this);
        mEditText.setHint(OBUtil.getSearchTextDrawableString(this, OBUtil.getString(this, R.string.ob_string_friend_find_tip)));

        mAdapter    = new OBFriendSameSubjectFriendsAdapter(this, mFriendItems);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(itemClickListener);
        
        
        mFindButton.setOnClickListener(this);
        
        mListAdapter = new OBLFriendListAdapter(this, mFriendsByName);
        mFooterView = getLayoutInflater().inflate(R.layout.friend_find_by_name_footer, null);
        mFooterLoadTipText = (TextView) mFooterView.findViewById(R.id.loadTipText);
        mFooterLoadProgressView = mFooterView.findViewById(R.id.loadProgressView);
        // The footer is attached and put in its idle tip state before the adapter is set on the
        // list.
        addFooterView();
        showFooterBeforeLoading();
        setListAdapter(mListAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        
        // Registering this activity as the change-data listener is what routes scroll-to-end
        // events into onListViewScrollLoadingData.
        registerScrollListener();
        registerChangeDataListener(this);
    }
    
    /**
     * 未加载数据是隐藏进度条显示加载提示
     * @PackageName:   cn.com.obdarix.openchinese.activity_v8.friends
    */
    public void showFooterBeforeLoading() {
        // INVISIBLE rather than GONE keeps the footer's space, so its height does not jump when
        // switching between tip and spinner.
        mFooterLoadProgressView.setVisibility(View.INVISIBLE);
        mFooterLoadTipText.setVisibility(View.VISIBLE);
    }
    
    /**
     * 加载数据时显示进度条隐藏加载提示
     * @PackageName:   cn.com.obdarix.openchinese.activity_v8.friends
    */
    public void showFooterLoading() {
        mFooterLoadProgressView.setVisibility(View.VISIBLE);
        mFooterLoadTipText.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 数据加载完成后显示加载提示隐藏进度条
     * @PackageName:   cn.com.obdarix.openchinese.activity_v8.friends
    */
    public void showFooterAfterLoading() {
        mFooterLoadProgressView.setVisibility(View.INVISIBLE);
        mFooterLoadTipText.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void initLoadData() {
        // The first grid page is loaded with the default type and mPageIndex 1.
        requestFriendList();
    }

    private void requestFriendList() {
        // Nothing is sent, and no progress is shown, when the student code is empty or null.
        String studentCode = getStudentCode();
        if (!"".equals(studentCode) && studentCode != null) {
            // The type, page index and page size are passed as strings; the two empty strings are
            // sent unchanged.
            mService.getFriendListBySameSpecicalty(OBLFindFriendActivity.class, getStudentCode(), String.valueOf(mFindType), "",
                                                 "", String.valueOf(mPageIndex), String.valueOf(FRIEND_PAGE_SIZE));
            // This progress dialog is closed by cancelLoadingProgress in receiveResponse.
            showLoadingProgress(this, R.string.ob_loading_tips);
        }
    }
    
    private void requestFriendByName(String name) {
        // Shows no progress itself; seachFriend shows a dialog and the scroll path shows the
        // footer spinner instead.
        mService.getFriendListByName(OBLFindFriendActivity.class, name, "", "2", mPageIndexByName, FRIEND_PAGE_SIZE_NAME);
    }

    @Override
    public void receiveResponse(Intent intent, TaskType taskType,
                                String url, BusinessResponse response) {
        // The progress is cancelled for every reply, whatever its task type.
        cancelLoadingProgress();
        if (taskType == TaskType.Get_Friend_By_Condition) {
            // Example: with a total of 30, onClick loads page 2 because 12 < 30, then page 3
            // because 24 < 30, and stops at 36 >= 30.
            mTotalCount = response.getTotalRecords();
            GetFriendListResponse res = (GetFriendListResponse) response;
            mFriendItems.clear();
            mFriendItems.addAll(res.getFriendList());
            mAdapter.notifyDataSetChanged();
        } else if(taskType == TaskType.Get_Friend_By_Name) {
            handFriendListByName(response);
        }
    }

    /**
     * Appends one page of name results, shows the result area and updates the "found N" text.
     */
    private void handFriendListByName(BusinessResponse response) {
        showFooterAfterLoading();
        mSearchResultBottomView.setVisibility(View.VISIBLE);
        mTotalCountByName = response.getTotalRecords();
        GetFriendListResponse res = (GetFriendListResponse) response;
        ArrayList<FriendItem> siftData = res.getFriendList();
        if (siftData != null && siftData.size() > 0) {
            // Pages are appended, not replaced; seachFriend clears the list before page 1.
            mFriendsByName.addAll(siftData);
        }
        // Example with page size 15: a total of 40 adds the footer on page 1, and it stays until
        // page 3, where 45 >= 40 removes it. A total of 10 never adds it and removes it at once,
        // because 15 >= 10.
        if (mPageIndexByName == 1 && mTotalCountByName > FRIEND_PAGE_SIZE_NAME) {
             addFooterView();
        }
        
        if(mPageIndexByName * FRIEND_PAGE_SIZE_NAME >= mTotalCountByName) {
            removeFooterView();
        }
        mListAdapter.notifyDataSetChanged();
        mSearchResultText.setText(OBUtil.getString(this, R.string.ob_string_friend_sift_number, mTotalCountByName));
    }
    
    @Override
    public boolean onSearchRequested() {
        // Returning true without calling super means the default search UI is not started from
        // here.
        return true;
    }

    // 好友item点击监听
    OnItemClickListener itemClickListener = new OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {

            FriendItem item = (FriendItem) ((Adapter) adapterView.getAdapter()).getItem(position);
            // A null item opens nothing.
            if (item != null) {
                Intent intent = new Intent(OBLFindFriendActivity.this, OBLFriendHomePageActivity.class);
                // The ID goes as a string under "FriendID", the same key
                // OBLFriendAddRequestActivity reads.
                intent.putExtra("FriendID", String.valueOf(item.getmUserID()));
                startActivity(intent);
            }
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
        // Positions 0, 1 and 2 map to all, student and teacher; any other position leaves
        // mFindType unchanged.
        switch (position) {
            case 0:
                mFindType = FRIEND_TYPE_ALL;
                break;
            case 1:
                mFindType = FRIEND_TYPE_STUDENT;
                break;
            case 2:
                mFindType = FRIEND_TYPE_TEACHER;
                break;
            default:
                break;
        }    
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.FriendSearchBtn) {
            seachFriend();
        } else if(v.getId() == R.id.find_button) {
            // Another grid page is requested only while fewer records than the reported total have
            // been asked for.
            if(mPageIndex * FRIEND_PAGE_SIZE < mTotalCount){
                showLoadingProgress(this, R.string.ob_loading_tips);
                mPageIndex ++;
                requestFriendList();
            }
        }
    }

    /**
     * 根据姓名搜索显示好友列表
     * @PackageName:   cn.com.obdarix.openchinese.activity_v8.friends
    */
    private void seachFriend() {
        // The results are cleared and the page is reset to 1 even when the input is empty. An
        // input of only spaces still counts as non-empty and is searched.
        mFriendsByName.clear();
        mSearchName = mEditText.getText().toString();
        mPageIndexByName = 1;
        if (!mSearchName.equals("")) {
            // The footer is removed before page 1; handFriendListByName adds it back if the total
            // exceeds one page.
            removeFooterView();
            showLoadingProgress(this, R.string.ob_loading_tips);
            requestFriendByName(mSearchName);
        } else {
            UIUtils.getInstance().showToast(this, "请输入好友昵称");
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // While the name results are visible, the first back press hides and clears them and
            // consumes the event. A second press reaches super.
            if (mSearchResultBottomView.getVisibility() == View.VISIBLE) {
                mSearchResultBottomView.setVisibility(View.GONE);
                removeFooterView();
                mFriendsByName.clear();
                isBack = true;
            }
        }
        if(!isBack) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard search action runs the same search as the button; returning false leaves
        // the event to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            seachFriend();
        }
        return false;
    }

    @Override
    public void onListViewScrollLoadingData() {
        // The page is advanced before the request. The request uses mSearchName saved at search
        // time, not the current text in the field.
        mPageIndexByName ++;
        showFooterLoading();
        requestFriendByName(mSearchName);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }
    
    
}
