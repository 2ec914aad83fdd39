/*
 * Builds the theme tab of the course screen: a row of five category buttons above a list of
 * themes, inflated once and returned by findView. The owning OBLCourseMainActivity supplies
 * categories through fillThemeCategoryData, then the first page of themes through
 * fillThemeListData and later pages through notifyThemeListData. Tapping a category highlights it
 * and asks the activity for that category's first page. Tapping a theme opens
 * OBLGroupThemeDetailActivity, and the adapter calls back into addThemeAttention or
 * cancelThemeAttention, which forward to the activity.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.bean.ThemeCategory;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.views.adapter.OBGroupThemeListAdapter;

import java.util.ArrayList;

/**
 * 主题列表操作类。 view元素处理、填充主题数据。
 */
public class OBLThemeListHandle implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener {

	private LinearLayout firLayout;
	private LinearLayout secLayout;
	private LinearLayout thirdLayout;

	private TextView btn11;
	private TextView btn12;
	private TextView btn13;
	private TextView btn14;
	private TextView btn15;

	private TextView btn21;
	private TextView btn22;
	private TextView btn23;
	private TextView btn24;
	private TextView btn25;

	private TextView btn31;
	private TextView btn32;
	private TextView btn33;
	private TextView btn34;
	private TextView btn35;

	/**
	 * The five category buttons; index 0 to 4 holds TextView21 to TextView25, matching the
	 * category positions used in onClick.
	 */
	private TextView[] btns;

	private OBLCourseMainActivity mActivity;

	private View mView;
	private int bottomVisibleIndex = 0; // 底部item的索引
	private int topVisibleIndex = 0; // 开始item的索引

	public OBGroupThemeListAdapter mAdapter; // 常规主题列表分类适配器
	private ListView mListView;
	private ArrayList<ThemeList> mThemeItems;
	ArrayList<ThemeCategory> curThemeCategoryList;// 当前分类列表
	private int commTotalCount = 0;
	private int gotCommentCount = 0;

	/**
	 * The activity is cast to OBLCourseMainActivity, so any other Activity makes the constructor
	 * throw ClassCastException. The layout is inflated with no parent, and the caller attaches it
	 * through findView.
	 */
	public OBLThemeListHandle(Activity activity) {
		this.mActivity = (OBLCourseMainActivity) activity;
		this.mView = mActivity.getLayoutInflater().inflate(
				R.layout.group_theme_list, null);
		initView();

	}

	public View findView() {
		return mView;
	}

	private void initView() {
		btns = new TextView[5];

		btn31 = (TextView) mView.findViewById(R.id.TextView21);
		btn32 = (TextView) mView.findViewById(R.id.TextView22);

		btn33 = (TextView) mView.findViewById(R.id.TextView23);

		btn34 = (TextView) mView.findViewById(R.id.TextView24);

		btn35 = (TextView) mView.findViewById(R.id.TextView25);

		btns[0] = btn31;
		btns[1] = btn32;
		btns[2] = btn33;
		btns[3] = btn34;
		btns[4] = btn35;

		mListView = (ListView) mView.findViewById(R.id.group_theme_list1);
		firLayout = (LinearLayout) mView.findViewById(R.id.first_lay);
		secLayout = (LinearLayout) mView.findViewById(R.id.second_lay);
		thirdLayout = (LinearLayout) mView.findViewById(R.id.third_lay);
		this.mAdapter = new OBGroupThemeListAdapter(mActivity);
		mListView.setOnScrollListener(this);
		mThemeItems = new ArrayList<ThemeList>();
	}

	/**
	 * Labels, wires and resets the five buttons from the first five categories, so the list must
	 * hold at least five entries or get throws IndexOutOfBoundsException.
	 */
	public void findBtns(ArrayList<ThemeCategory> curTCategoryList) {

		for (int x = 0; x < 5; x++) {
			btns[x].setText(curTCategoryList.get(x).jCategoryName);
			btns[x].setOnClickListener(this);
			btns[x].setBackgroundColor(mActivity.getResources().getColor(
					R.color.ob_navigation_default_bg_color));
		}
	}

	// 填充主题列表数据
	public void fillThemeListData(ArrayList<ThemeList> themeList) {
		// Empties the list shown until now before swapping in the new reference, so anyone else
		// holding that earlier list sees it emptied.
		mThemeItems.clear();
		this.mThemeItems = themeList;
		setThemeListData();
	}

	public void fillThemeCategoryData(
			ArrayList<ThemeCategory> curTCategoryList) {

		// Stored before findBtns registers the click listeners, so onClick always finds the
		// category list set.
		curThemeCategoryList = curTCategoryList;
		setThemeCategoryData();
		findBtns(curTCategoryList);
	}

	private void setThemeCategoryData() {

	}

	// 填充主题列表更多数据
	public void notifyThemeListData(ArrayList<ThemeList> themeList) {

		// Appends a copy of each new item to mThemeItems, the list last handed to the adapter,
		// then notifies the adapter once for the whole batch. jAttentionUserFixed is filled from
		// the incoming jAttentionUser, keeping the attention state as it was loaded.
		for (int i = 0; i < themeList.size(); i++) {
			ThemeList item = new ThemeList();
			item.jAttentionUser = themeList.get(i).jAttentionUser;
			item.jAttentionUserFixed = themeList.get(i).jAttentionUser;
			item.jSpeakCount = themeList.get(i).jSpeakCount;
			item.jThemeAuthorName = themeList.get(i).jThemeAuthorName;
			item.jThemeCount = themeList.get(i).jThemeCount;
			item.jThemeID = themeList.get(i).jThemeID;
			item.jThemeName = themeList.get(i).jThemeName;
			item.jThemeState = themeList.get(i).jThemeState;

			mThemeItems.add(item);
		}

		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 填充主题内容数据
	 */

	public void setThemeListData() {

		// Rebinding on each full fill resets the list view to the new data and routes item clicks
		// to onItemClick.
		this.mAdapter.setThemeListItem(mThemeItems);
		this.mAdapter.setThemeListHandle(OBLThemeListHandle.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 主题取消关注
	public void cancelThemeAttention(String themeId) {
		mActivity.requestCancleAttentionTheme(themeId);
	}

	// 主题关注
	public void addThemeAttention(String themeId) {
		mActivity.requestAddAttentionTheme(themeId);
	}

	// 条目点击跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read back from the list view's own adapter at the tapped position and cast
		// to ThemeList.
		Adapter la = parent.getAdapter();
		ThemeList themeListItem = (ThemeList) la.getItem(position);

		// 处理点击事件，跳转到主题详情
		startThemeDetailActivity(themeListItem);

	}

	private void startThemeDetailActivity(ThemeList item) {
		Intent i = new Intent(mActivity, OBLGroupThemeDetailActivity.class);
		Bundle bundle = new Bundle();
		// With FLAG_ACTIVITY_CLEAR_TOP, if a detail screen is already in the task, the activities
		// above it are closed rather than a second copy stacking on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The whole item travels as a Serializable extra under the key themeitem.
		bundle.putSerializable("themeitem", item);
		i.putExtras(bundle);
		mActivity.startActivity(i);

	}

	@Override
	public void onClick(View v) {

		// All five buttons are reset first, so only the tapped view ends up in the focus colour.
		for (int x = 0; x < 5; x++) {
			btns[x].setBackgroundColor(mActivity.getResources().getColor(
					R.color.ob_navigation_default_bg_color));

		}
		v.setBackgroundColor(mActivity.getResources().getColor(
				R.color.ob_navigation_focus_bg_color));

		// The button id picks the category position; for example, TextView23 requests the first
		// page for curThemeCategoryList.get(2).id.
		switch (v.getId()) {

		case R.id.TextView21:
			mActivity.requestFirstThemeList(curThemeCategoryList.get(0).id);
			break;
		case R.id.TextView22:
			mActivity.requestFirstThemeList(curThemeCategoryList.get(1).id);
			break;
		case R.id.TextView23:
			mActivity.requestFirstThemeList(curThemeCategoryList.get(2).id);
			break;
		case R.id.TextView24:
			mActivity.requestFirstThemeList(curThemeCategoryList.get(3).id);
			break;
		case R.id.TextView25:
			mActivity.requestFirstThemeList(curThemeCategoryList.get(4).id);
			break;
		default:
			break;
		}

	}

	public void setDefaultBtnBg() {
		// The null check skips the reset when the button array has not been created.
		if (btns != null) {

			for (int x = 0; x < 5; x++) {
				btns[x].setBackgroundColor(mActivity.getResources().getColor(
						R.color.ob_navigation_default_bg_color));

			}
		}
	}

}
