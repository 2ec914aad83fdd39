/*
 * The owning OBLCourseMainActivity creates this handle, places findView in its page and feeds it
 * data. fillRecommendCourseData sets the top part, fillCourseData the first public page and
 * fillMoreCourseData each later page. Stopping a scroll at the list's end asks the activity for
 * the next page through its pageNumber and isRuquestDate fields. Further requests are blocked
 * until data arrives or cancelPubCourseLoading is called. One adapter shows both lists as one,
 * recommended items first.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.utils.ImageUtil;

import java.util.ArrayList;

/**
 * 公开课 page of the main screen: the recommended videos first, then the public course videos,
 * which are fetched 10 a page when the list is scrolled to its end. A tap plays the video; no
 * login is needed.
 */
public class OBLPublicCourseHandle implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private static final int PAGE_SIZE = 10;

	private OBLCourseMainActivity mActivity;
	private View mView;
	private ListView mListView;
	private PubCourseAdapter mAdapter;
	private ArrayList<VideoItem> mRecommendItems = new ArrayList<VideoItem>();
	private ArrayList<VideoItem> mPubCourseItems = new ArrayList<VideoItem>();
	/** Whether the last public course page was full, i.e. another page may follow. */
	private boolean hasMorePubCourse = true;
	private boolean isLastItemVisible = false;
	/** Whether a public course page has been requested and its data has not yet arrived. */
	private boolean isPubCourseLoading = false;

	public OBLPublicCourseHandle(Activity activity) {
		// The cast requires the host to be an OBLCourseMainActivity; any other activity throws
		// ClassCastException.
		mActivity = (OBLCourseMainActivity) activity;
		mView = mActivity.getLayoutInflater().inflate(R.layout.course_pub_list_fragment, null);
		mListView = (ListView) mView.findViewById(R.id.course_pub_listview);
		mAdapter = new PubCourseAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
	}

	public View findView() {
		return mView;
	}

	public void fillRecommendCourseData(ArrayList<VideoItem> items) {
		mRecommendItems.clear();
		if (items != null) {
			mRecommendItems.addAll(items);
		}
		mAdapter.notifyDataSetChanged();
	}

	/** First page of the public courses: replaces the ones shown. */
	public void fillCourseData(ArrayList<VideoItem> items) {
		mPubCourseItems.clear();
		fillMoreCourseData(items);
	}

	/** A further page of the public courses. */
	public void fillMoreCourseData(ArrayList<VideoItem> items) {
		if (items != null) {
			mPubCourseItems.addAll(items);
		}
		// A page shorter than PAGE_SIZE ends paging: 10 items allow another request, while 7 or
		// null stop it. Loading is cleared even for null, so a request is no longer treated as
		// pending.
		hasMorePubCourse = items != null && items.size() >= PAGE_SIZE;
		isPubCourseLoading = false;
		mAdapter.notifyDataSetChanged();
	}

	/** A failed page request: the next scroll may ask again. */
	public void cancelPubCourseLoading() {
		isPubCourseLoading = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoItem item = mAdapter.getItem(position);
		Intent intent = new Intent(mActivity, OBMediaPlayer.class);
		Bundle bundle = new Bundle();
		bundle.putString("videopath", item.videoUrl);
		bundle.putString("videoname", item.videoName);
		bundle.putInt("videoId", item.videoId);
		bundle.putInt("isnet", 90001);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A request goes out only when scrolling has stopped at the end, another page may exist
		// and none is pending.
		if (scrollState == SCROLL_STATE_IDLE && isLastItemVisible && hasMorePubCourse && !isPubCourseLoading) {
			isPubCourseLoading = true;
			// When no public item is shown yet, the first page is asked for again. Otherwise the
			// activity's pageNumber is raised by one before the next page is requested.
			if (mPubCourseItems.isEmpty()) {
				mActivity.isRuquestDate = false;
				mActivity.requestPubCourseData();
			} else {
				mActivity.isRuquestDate = true;
				mActivity.pageNumber++;
				mActivity.requestPubCourseData(mActivity.pageNumber);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last row is on screen: first 15, visible 5 and total 20 give 20 >= 20. An
		// empty list never counts.
		isLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	private class PubCourseAdapter extends BaseAdapter {
		public int getCount() {
			return mRecommendItems.size() + mPubCourseItems.size();
		}

		public VideoItem getItem(int position) {
			if (position < mRecommendItems.size()) {
				return mRecommendItems.get(position);
			}
			// Positions past the recommended part are shifted: with 3 recommended items, position
			// 5 is public item 2.
			return mPubCourseItems.get(position - mRecommendItems.size());
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.course_pub_list_item, null);
			}
			VideoItem item = getItem(position);
			((TextView) convertView.findViewById(R.id.pub_course_name)).setText(item.videoName);
			// A missing play count shows as "0". The icon is reset to the default before loading,
			// so a recycled row does not keep the previous row's picture when there is no URL.
			String playCount = item.VideoPlayCount == null ? "0" : item.VideoPlayCount;
			((TextView) convertView.findViewById(R.id.text_playcount)).setText(
					mActivity.getString(R.string.public_course_play_count, playCount));
			ImageView icon = (ImageView) convertView.findViewById(R.id.courseIcon);
			icon.setImageResource(R.drawable.public_course_def);
			if (item.VideoPicUrl != null && item.VideoPicUrl.length() > 0) {
				ImageUtil.getInstance(mActivity).displayImage(icon, item.VideoPicUrl);
			}
			return convertView;
		}
	}
}
