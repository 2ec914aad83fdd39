/*
 * Shows the themes the user follows as a list inside the course screen, inflated once and returned
 * by findView. The owning OBLCourseMainActivity passes the data to fillThemeMyAttentionData, which
 * binds it through the adapter. The adapter calls requestCancelAttention to unfollow a theme, and
 * tapping a row opens the theme detail screen.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.views.adapter.OBGroupAttentionThemeListAdapter;

import java.util.ArrayList;

/**
 * 我的关注主题处理类。 view元素处理和填充数据。
 */
public class OBLThemeMyAttentionHandle implements AdapterView.OnItemClickListener {

	private OBLCourseMainActivity mActivity;
	private View mView;
	private ListView mListView;
	private OBGroupAttentionThemeListAdapter mAdapter;
	private ArrayList<ThemeList> mThemeItems;

	public OBLThemeMyAttentionHandle(Activity activity) {
		this.mActivity = (OBLCourseMainActivity) activity;
		this.mView = mActivity.getLayoutInflater().inflate(
				R.layout.group_theme_myattention, null);
		initView();

	}

	public View findView() {
		return mView;
	}

	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.group_theme_list);
		this.mAdapter = new OBGroupAttentionThemeListAdapter(mActivity);

	}

	// 填充我的关注数据
	public void fillThemeMyAttentionData(ArrayList<ThemeList> themeList) {
		// Keeps the caller's list by reference; no copy is made here.
		this.mThemeItems = themeList;
		setHomewordData();

	}

	public void setHomewordData() {

		this.mAdapter.setThemeListItem(mThemeItems);
		// Gives the adapter a way back to this handle so that row actions can reach
		// requestCancelAttention.
		this.mAdapter.setAttentionThemeHandle(OBLThemeMyAttentionHandle.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void requestCancelAttention(String themeId) {
		mActivity.requestCancleAttentionTheme(themeId);

	}

	// 条目点击跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter la = parent.getAdapter();
		ThemeList themeListItem = (ThemeList) la.getItem(position);

		// 处理点击事件，跳转到主题详情
		startThemeDetailActivity(themeListItem);

	}

	private void startThemeDetailActivity(ThemeList item) {
		Intent i = new Intent(mActivity, OBLGroupThemeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("themeitem", item);
		i.putExtras(bundle);
		// Started for a result with request code 2, so the outcome comes back to the course
		// activity's onActivityResult under that code.
		mActivity.startActivityForResult(i, 2);

	}
}
