/*
 * Shows the download manager screen, with two tabs that swap the content of one FrameLayout
 * between the in-progress list and the completed list, each built by its own handle object.
 * Clicking a tab calls changeDisplayView, which empties the frame and adds the view of the handle
 * for that tab. A receiver is registered in onResume and unregistered in onPause, so it only runs
 * while the screen is in the foreground. It logs network changes, and it forwards three
 * download-thread broadcasts to whichever ISUpdateViewListener was set last through
 * setISUpdateViewListener.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.inteface.OnTabClickListener;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.views.OBLTab;
import cn.com.obdarix.openchinese.views.OBLTabView;

public class OBLDownloadActivity extends OBLServiceMainActivity implements OnTabClickListener {
    private static final String TAG = "OBDownloadActivity";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_RUN = "run";

    private FrameLayout mRootLayout = null;
    private View mDownloadedListView;
    private View mDownloadingListView;
    private OBLDownloadedHandle mDownloadedHandle;
    private OBLDownloadingHandle mDownloadingHandle;
    private OBLTab mDownloadedTab;
    private OBLTab mDownloadingTab;
    private OBLTabView mTabView;

    public boolean isNetChangeState() {
        return netChangeState;
    }

    public void setNetChangeState(boolean netChangeState) {
        this.netChangeState = netChangeState;
    }

    /**
     * Cleared when a connectivity broadcast reports Wi-Fi connected; this class never sets it to
     * true itself, only the public setter can.
     */
    private boolean netChangeState = false;
    private ISUpdateViewListener mUpdateViewListener = null;

    protected BroadcastReceiver netReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active network, or one that is not available, the broadcast is ignored
                // and the flags below stay as they are.
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

                if (networkInfo == null || !networkInfo.isAvailable()) {
                    return;
                }

                NetworkInfo mobileInfo = connManager.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE);
                // The mobile NetworkInfo may be null on devices without that network type, so its
                // state falls back to null and the CONNECTED check fails.
                NetworkInfo.State state = mobileInfo == null ? null : mobileInfo.getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    Log.d(TAG, "当前连接网络为MOBILE网络");
                }

                state = connManager.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI).getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    Log.d(TAG, "当前连接网络为wifi网络");
                    // A pending network-change flag is reset once Wi-Fi is back.
                    if (netChangeState == true) {

                        netChangeState = false;
                        Log.d(TAG, "当前网络重新切换为Wifi网络");

                    }

                }

            } else if ("cn.com.obdarix.meos.logic.thread.start".equals(action)) {
                // The start, error and success broadcasts all refresh the listener's view in the
                // same way. OBLDownloadedHandle.findView registers itself here, so while that tab
                // is shown these broadcasts re-query its list.
                mUpdateViewListener.onUpdateViewListener();
            } else if ("cn.com.obdarix.meos.logic.thread.error".equals(action)) {
                mUpdateViewListener.onUpdateViewListener();
            } else if ("cn.com.obdarix.meos.logic.thread.success".equals(action)) {
                mUpdateViewListener.onUpdateViewListener();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar, title and background calls must come after super.onCreate, and initView
        // must run last because it looks up views in the layout set here.
        setClassName(this);
        setTitleBarContentView(R.layout.more_app_download_v8);
        setActionBarTitle(R.string.ob_download_acty_title_name);
        setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
        initView();
    }


    public void setISUpdateViewListener(ISUpdateViewListener updateViewListener) {
        mUpdateViewListener = updateViewListener;
    }

    public void initView() {
        mTabView = (OBLTabView) findViewById(R.id.tabMoreGroup);
        mRootLayout = (FrameLayout) findViewById(R.id.Fragment_download_status);
        // Each handle inflates its own layout once, here; later tab switches reuse these same view
        // trees.
        mDownloadedHandle = new OBLDownloadedHandle(this, R.layout.download_success_fragment);
        mDownloadingHandle = new OBLDownloadingHandle(this, R.layout.download_run_fragment);
        mDownloadedTab = new OBLTab(this);
        mDownloadingTab = new OBLTab(this);
        mDownloadedTab.setTabTitle(R.string.ob_download_fragment_success);
        mDownloadingTab.setTabTitle(R.string.ob_download_acty_title_name);
        // The in-progress tab is added first, so index 0 in setDisplayTabIndex and the initial
        // changeDisplayView both select it.
        mTabView.addTab(mDownloadingTab);
        mTabView.addTab(mDownloadedTab);
        mTabView.setDisplayTabIndex(0);
        mDownloadedTab.setOnTabClickListener(this);
        mDownloadingTab.setOnTabClickListener(this);
        changeDisplayView(mDownloadingTab.findView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("cn.com.obdarix.meos.logic.thread.start");
        intentFilter.addAction("cn.com.obdarix.meos.logic.thread.error");
        intentFilter.addAction("cn.com.obdarix.meos.logic.thread.success");
        // Registering in onResume and unregistering in onPause keeps the two calls paired across
        // every pause and resume cycle.
        registerReceiver(netReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
    }

    @Override
    public void onTabClick(View v) {
        handTabClick(v);
    }

    /**
     * 点击触发
     *
     * @param v
     */
    private void handTabClick(View v) {
        changeDisplayView(v);
    }

    /**
     * 切换 视图显示
     *
     * @param v
     */
    private void changeDisplayView(View v) {
        mRootLayout.removeAllViews();
        // Matching is by view identity against each tab's view. Any other view leaves the frame
        // empty, because removeAllViews has already run.
        if (v == mDownloadedTab.findView()) {
            // Calling the handle's findView also refreshes its data, so the list is reloaded each
            // time its tab is selected.
            mDownloadedListView = mDownloadedHandle.findView();
            mRootLayout.addView(mDownloadedListView);
        } else if (v == mDownloadingTab.findView()) {
            mDownloadingListView = mDownloadingHandle.findView();
            mRootLayout.addView(mDownloadingListView);
        }
    }
}
