/*
 * Shows a user's unfinished downloads as a list with a header row, or an empty page with a button
 * that opens the course page, choosing between them from counts read through the data utility for
 * the current user. findView registers this object as the activity's update listener, copies the
 * activity's network flag and picks the view to show. The inner handler is passed to every item
 * view, and the messages it receives either send a file to the download service or reload the
 * list. The header button writes status 2 to every listed task, reloads the list and starts the
 * service for each entry now at status 2.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.IFragmentDataLoadListener;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBDownloadItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each interface is implemented directly on this class; the scroll and fragment-load callbacks
 * have empty bodies.
 */
public class OBLDownloadingHandle implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		IFragmentDataLoadListener, View.OnClickListener, ISUpdateViewListener {
	public static final String TAG = "OBDownloadRunFragment";
	// ui views
	private RelativeLayout mHeaderLayout = null;
	private TextView mHeaderMessage = null;
	private Button mHeaderBtn = null;
	private ListView mListView = null;
	private LinearLayout mEmptyLayout = null;
	private Button mEmptyBtn = null;
	// Data varible
	private boolean mNetChangeState = false;
	/**
	 * Replaced by every query, while each adapter keeps the list it was built with, so every
	 * reassignment here is followed by leftListView to bind a fresh adapter.
	 */
	private List<OBDownloadFile> mDownloadList = null;
	private String mUserId = null;
	// handler
	private SuccessHandler mViewHandler = null;
	// view adapter
	private DownLoadingAdapter mListViewAdapter = null;
	// activity
	private OBLDownloadActivity mActivity;
	/**
	 * Every count and list read through this object is filtered by mUserId.
	 */
	OBDataUtils mDbUtil;
	private View mView;

	// Handles messages sent from the download item views
	private final class SuccessHandler extends Handler {
		public SuccessHandler() {
		}

		/**
		 * The three message codes are matched as literals; any other code is ignored.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 300020:
				OBDownloadFile pauseloadFile = (OBDownloadFile) msg.obj;
				// An arg1 of 110101 sets the network flag, and every other value clears it;
				// notifyDataSetChanged then makes getView hand the new flag to the visible item
				// views.
				if (msg.arg1 == 110101) {
					mNetChangeState = true;
				} else if (msg.arg1 == 101010) {
					mNetChangeState = false;
				} else {
					mNetChangeState = false;
				}

				mListViewAdapter.notifyDataSetChanged();
				if (mActivity != null) {
					// The file travels in a Bundle under "downloadObject", nested in the
					// "taskobject" extra, with "downloadTask" as the task type.
					Intent pauseDownload = new Intent(mActivity, OBDownloadService.class);
					pauseDownload.putExtra("tasktype", "downloadTask");
					Bundle objectBundleP = new Bundle();
					objectBundleP.putSerializable("downloadObject", pauseloadFile);
					pauseDownload.putExtra("taskobject", objectBundleP);
					mActivity.startService(pauseDownload);
				}
				break;
			case 300021:
				// The count is re-read here, so the empty page appears as soon as the query
				// returns zero.
				if (mDbUtil.querySecondStatusNum(2,mUserId) > 0) {
					showDownLoadCore();
				} else {
					emptyLeftView();
				}
				break;
			case 300027:
				// Unlike showDownLoadCore, this branch shows the header button without comparing
				// any counts before rebinding the list.
				mHeaderMessage.setVisibility(View.INVISIBLE);
				mHeaderBtn.setVisibility(View.VISIBLE);
				mDownloadList = mDbUtil.queryDownloadByUserid(2,mUserId);
				leftListView();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param layout
	 */
	public OBLDownloadingHandle(Activity activity, int layout) {
		// The cast means the handle only works with an OBLDownloadActivity; any other Activity
		// throws ClassCastException.
		mActivity = (OBLDownloadActivity) activity;
		mView = mActivity.getLayoutInflater().inflate(layout, null);
		// initView looks up its views inside mView, so the inflation must come first.
		initView();
	}

	/**
	 * initView() initial the view and the listView
	 */
	private void initView() {
		// the headView
		mHeaderLayout = (RelativeLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.download_downloading_listview_header, null);
		mHeaderMessage = (TextView) mHeaderLayout.findViewById(R.id.download_current_header);
		mHeaderBtn = (Button) mHeaderLayout.findViewById(R.id.download_success_header);

		mListView = (ListView) mView.findViewById(R.id.download_manager_list);
		// The header is added once, before leftListView sets any adapter, and stays attached while
		// adapters are swapped.
		mListView.addHeaderView(mHeaderLayout);
		mEmptyLayout = (LinearLayout) mView.findViewById(R.id.download_empty_root);
		mEmptyBtn = (Button) mView.findViewById(R.id.download_gone_market);

		mDownloadList = new ArrayList<OBDownloadFile>();
		// The user id is read once, so every later query uses the user current at construction.
		mUserId = mActivity.getUserID();
		// the handle used to update all of the info
		mViewHandler = new SuccessHandler();

		mHeaderBtn.setOnClickListener(this);
		mEmptyBtn.setOnClickListener(this);

		mDbUtil = OBDataUtils.getInstance(mActivity);

	}

	/**
	 * Callers attach the returned view; each call re-registers this object and repeats the choice
	 * between the list and the empty page.
	 */
	public View findView() {
		mActivity.setISUpdateViewListener(this);
		mNetChangeState = mActivity.isNetChangeState();
		if (mDbUtil.querySecondStatusNum(2, mUserId) > 0) {
			showDownLoadCore();
		} else {
			emptyLeftView();
		}
		return mView;
	}

	public void onFragmentDataLoad(Object list) {

	}

	public void onUpdateViewListener() {
		showDownLoadCore();
	}

	// list item and scroll callbacks
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on a row only shows a toast; starting a download goes through the header button or
		// handler messages.
		UIUtils.getInstance().showToast(mActivity, R.string.ob_download_video_downloading);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// custom definition method

	/**
	 * Reloads the download list and shows the header message or the
	 * start-all button, or the empty page when nothing is left.
	 */
	private void showDownLoadCore() {
		mEmptyLayout.setVisibility(View.GONE);
		mHeaderLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		mDownloadList = mDbUtil.queryDownloadByUserid(2,mUserId);
		// Notify（not click and click such info）
		int secondStatusAccout = mDbUtil.querySecondStatusNum(2,mUserId);
		int pauseAccount = mDbUtil.queryFirstAndSecondNum(4,2,mUserId);
		if (secondStatusAccout == pauseAccount) {
			if (secondStatusAccout == 0) {
				emptyLeftView();
			} else {
				mHeaderMessage.setVisibility(View.INVISIBLE);
				mHeaderBtn.setVisibility(View.VISIBLE);
				leftListView();
			}
		} else {
			mHeaderBtn.setVisibility(View.INVISIBLE);
			mHeaderMessage.setVisibility(View.VISIBLE);
			leftListView();
		}
	}

	/**
	 * Binds a new adapter for the current download list to the list view.
	 */
	private void leftListView() {
		// A new adapter is built on each call, and the scroll and item-click listeners are set
		// again with it.
		mListViewAdapter = new DownLoadingAdapter(mActivity, R.layout.download_current_item, mDownloadList,
				mViewHandler);
		mListView.setAdapter(mListViewAdapter);
		mListView.setTextFilterEnabled(true);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * emptyLeftView() show the empty HomePage the Empty page should be show And
	 * the listeview should be gone
	 */
	private void emptyLeftView() {
		// listView
		mHeaderLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		// empty page
		mEmptyLayout.setVisibility(View.VISIBLE);
		mEmptyBtn.setOnClickListener(this);
	}

	/*
	 * Header button restarts all downloads; empty page button opens the
	 * course page.
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_success_header:
			// header onclick --> set every listed task back to status 2
			for (int i = 0; i < mDownloadList.size(); i++) {
				OBDownloadFile pauseloadFile = mDownloadList.get(i);
				long currentTime = System.currentTimeMillis();
				mDbUtil.updateFileStatus(2,currentTime,pauseloadFile.fileUrl, mUserId, pauseloadFile.studentCode,
						pauseloadFile.fileId);
			}
			mHeaderMessage.setVisibility(View.VISIBLE);
			mHeaderBtn.setVisibility(View.INVISIBLE);
			// The list is reloaded after the writes so the second loop sees the statuses the
			// database now holds.
			mDownloadList = mDbUtil.queryDownloadByUserid(2,mUserId);
			leftListView();
			// Start the mDownloadList within lively
			for (int i = 0; i < mDownloadList.size(); i++) {
				OBDownloadFile pauseloadFile = mDownloadList.get(i);
				// restart the currentPause loadfiles
				if (pauseloadFile.fileStatus == 2) {
					Intent pauseDownload = new Intent(mActivity, OBDownloadService.class);
					pauseDownload.putExtra("tasktype", "downloadTask");
					Bundle objectBundleP = new Bundle();
					objectBundleP.putSerializable("downloadObject", pauseloadFile);
					pauseDownload.putExtra("taskobject", objectBundleP);
					mActivity.startService(pauseDownload);
				}
			}
			break;
		case R.id.download_gone_market:
			// go to the Market
			Intent goMarket = new Intent(mActivity, OBLCourseMainActivity.class);
			mActivity.startActivity(goMarket);
			break;
		}
	}

	// About the current download list
	public class DownLoadingAdapter extends BaseAdapter {
		private Context mContext;
		private int mResource;
		private List<OBDownloadFile> List;
		/**
		 * Both view types inflate the same layout; the type only keeps convertView reuse within
		 * rows of the same kind.
		 */
		private static final int DOWNLOADING = 0;
		private static final int NORMAL = 1;
		private static final int totalType = 2;
		private Handler totalHandler;
		private DownLoadingAdapter(Context context, int resource, List<OBDownloadFile> objects, Handler totalHandler) {
			this.mContext = context;
			this.mResource = resource;
			this.List = objects;
			this.totalHandler = totalHandler;
		}

		@Override
		public int getCount() {
			return List.size();
		}

		@Override
		public Object getItem(int position) {
			return List.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position, so ids do not follow a file when the list changes.
			return position;
		}

		public int getItemViewType(int position) {
			OBDownloadFile fileItem = List.get(position);
			// A row is DOWNLOADING only when id, URL and student code are all non-null and the
			// status is 3; a missing field or any other status gives NORMAL.
			if (fileItem.getId() != null && fileItem.fileUrl != null && fileItem.studentCode != null
					&& fileItem.fileStatus == 3) {
				return DOWNLOADING;
			} else {
				return NORMAL;
			}
		}

		/**
		 * Must match the number of values getItemViewType can return, here DOWNLOADING and NORMAL,
		 * or the ListView's view recycling fails.
		 */
		public int getViewTypeCount() {
			return totalType;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			OBDownloadFile fileItem = List.get(position);
			int viewType = getItemViewType(position);
			// A recycled view is reused as it is; only a null convertView inflates a new row.
			if (null == convertView) {
				switch (viewType) {
				case DOWNLOADING:
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.download_current_item, null);
					Log.d(TAG,"The get view is get position=" + position);
					break;
				case NORMAL:
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.download_current_item, null);
					break;
				}
			} else {
				switch (viewType) {
				default:
					break;
				}
			}
			// The cast relies on the root of the item layout being an OBDownloadItemView.
			OBDownloadItemView itemView = (OBDownloadItemView) convertView;
			// File, handler, network flag and user id are set on every call, recycled rows
			// included, so a reused view never keeps another row's data.
			itemView.setDownloadFile(fileItem);
			itemView.setHandler(totalHandler);
			itemView.setNetChanged(mNetChangeState);
			itemView.setUserId(mUserId);
			return convertView;
		}
	}
}
