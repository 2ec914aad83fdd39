/*
 * Shows the download screen as two action-bar tabs, each of which swaps a freshly instantiated
 * fragment into the Fragment_download_status container through TabListener. While resumed,
 * netReceiver listens for connectivity changes and three service broadcast actions. The service
 * actions are forwarded to whichever ISUpdateViewListener registered last; in the shown code that
 * is OBDownloadRunFragment, in its onAttach. netChangeState is shared with the fragments, which
 * read it through isNetChangeState, and the receiver clears it when wifi is connected again. The
 * receiver is registered in onResume and unregistered in onPause, so broadcasts are only handled
 * while the screen is in the foreground.
 */
package cn.com.obdarix.openchinese.activity.more;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.inteface.IFragmentDataLoadListener;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.utils.OBUtil;

/**
 * Relies on OBServiceMainActivity for mActionBar and for the title, background and class-name
 * setters called in onCreate.
 */
public class OBDownloadActivity extends OBServiceMainActivity{

    /** The Constant TAG. */
    private static final String TAG = "OBDownloadActivity";

    /** The Constant TAG_RUN. */
    private static final String TAG_RUN = "run";

    /** The Constant TAG_SUCCESS. */
    private static final String TAG_SUCCESS = "success";
    
    /** The mRootLayout. */
    private FrameLayout mRootLayout = null;
    
    /**
     * Tab order here is the navigation index order: the run tab is added first (index 0) and the
     * success tab second (index 1).
     */
    private ActionBar.Tab mTabRun = null;
    private ActionBar.Tab mTabSuccess = null;
    
    /**
     * Instances held by the activity; the fragments actually placed on screen are created
     * separately by each TabListener from the fragment class.
     */
    private OBDownloadRunFragment mFragmentRun = null;
    private OBDownloadSuccessFragment mFragmentSuccess = null;
    
    /**
     * Set to true only through setNetChangeState and reset to false by netReceiver once wifi
     * reports CONNECTED; OBDownloadRunFragment copies it in onResume and passes it to every list
     * row.
     */
    private boolean netChangeState = false;
    
    
    /**
     * Checks if is net change state.
     *
     * @return true, if is net change state
     */
    public boolean isNetChangeState() {
        return netChangeState;
    }


    /**
     * Sets the net change state.
     *
     * @param netChangeState the new net change state
     */
    public void setNetChangeState(boolean netChangeState) {
        this.netChangeState = netChangeState;
    }

    /**
     * Holds the listener passed in most recently, so a later registration replaces an earlier one.
     */
    private IFragmentDataLoadListener mFragmentListener = null;
    

    /**
     * Invoked for each of the three service broadcast actions handled in netReceiver.
     */
    private ISUpdateViewListener mUpdateViewListener = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        // The content view must be set before initView, whose findViewById would otherwise find no
        // Fragment_download_status container.
        setContentView(R.layout.more_app_download);
        setActionBarTitle(R.string.ob_download_acty_title_name);
        setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
        initView();
    }

    
    public void setIFragmentDataloadLisenter(IFragmentDataLoadListener dataLoadListener){
        mFragmentListener = dataLoadListener;
    }
    
    public void setISUpdateViewListener(ISUpdateViewListener updateViewListener){
    	mUpdateViewListener = updateViewListener;
    }
    

    public void initView(){
        mRootLayout = (FrameLayout)findViewById(R.id.Fragment_download_status);
        // Tabs navigation mode is switched on before any tab is added so that the tabs are shown
        // in the action bar.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mTabRun = mActionBar.newTab().setText(getResources().getString(R.string.ob_download_acty_title_name));
        mTabSuccess = mActionBar.newTab().setText(getResources().getString(R.string.ob_download_fragment_success));
        
        mFragmentRun = new OBDownloadRunFragment();
        mFragmentSuccess = new OBDownloadSuccessFragment();
        
        // The tag strings "run" and "success" become the fragment tags, which is what lets the
        // TabListener constructor find and remove a fragment restored under the same tag.
        mTabRun.setTabListener(new TabListener<OBDownloadRunFragment>(this,
                TAG_RUN,OBDownloadRunFragment.class));
        mTabSuccess.setTabListener(new TabListener<OBDownloadSuccessFragment>(this,
                TAG_SUCCESS, OBDownloadSuccessFragment.class));
        mActionBar.addTab(mTabRun);
        mActionBar.addTab(mTabSuccess);
        // Selecting index 0 fires onTabSelected on the run tab's listener, which adds a new
        // OBDownloadRunFragment as the initial content.
        mActionBar.setSelectedNavigationItem(0);
    }
    
    /**
     * A TabListener receives event callbacks from the action bar tabs as
     * they are selected, deselected and re-selected by the user.
     *
     * @param <T> A fragment that will be instantiated and added or removed automatically in response to tab selection.
     */
    public static class TabListener<T extends Fragment> implements ActionBar.TabListener {

        /** The mFragment. */
        private Fragment mFragment;

        /** The mActivity. */
        private final Activity mActivity;

        /** The mTag. */
        private final String mTag;

        /** The mClass. */
        private final Class<T> mClass;

        /**
         * Instantiates a new tab listener.
         *
         * @param activity the activity
         * @param tag the tag
         * @param clz the clz
         */
        public TabListener(Activity activity, String tag, Class<T> clz) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
            // Remove a fragment restored after recreation, since each selection adds a fresh one
            Fragment restored = activity.getFragmentManager().findFragmentByTag(tag);
            if (restored != null) {
                activity.getFragmentManager().beginTransaction().remove(restored).commit();
            }
        }

        /* The following are each of the ActionBar.TabListener callbacks */
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Instantiate a new fragment and add it to the activity
            mFragment = Fragment.instantiate(mActivity, mClass.getName());
                // A new instance is added on every selection; the previous one is taken out in
                // onTabUnselected, which the same tab switch calls on the outgoing tab.
                ft.add(R.id.Fragment_download_status, mFragment, mTag);
        }

        /**
         * mFragment is the instance added most recently by this listener and stays null until the
         * tab's first selection, hence the null check.
         */
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment != null) {
                // Remove the fragment, because another one is being added
                ft.remove(mFragment);
            }
        }

        /**
         * Reselecting the current tab leaves its fragment in place.
         */
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // One filter carries both the system connectivity action and the three application
        // actions, so a single receiver handles all four.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("cn.com.obdarix.meos.logic.thread.start");
        intentFilter.addAction("cn.com.obdarix.meos.logic.thread.error");
        intentFilter.addAction("cn.com.obdarix.meos.logic.thread.success");
        registerReceiver(netReceiver, intentFilter);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause balances the registration in onResume, so the receiver is
        // registered exactly once per foreground period.
        if(netReceiver != null){
            unregisterReceiver(netReceiver);
        }
    }
    
    protected BroadcastReceiver netReceiver = new BroadcastReceiver(){
         @Override
         public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        ConnectivityManager connManager = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                        // Network types are only checked when an active, available network exists;
                        // the mobile info is null-guarded before its state is read.
                        if (networkInfo != null && networkInfo.isAvailable()) {
                            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            NetworkInfo.State satte = mobileInfo != null ? mobileInfo.getState() : null;
                            if(NetworkInfo.State.CONNECTED == satte){
                               Log.d(TAG, "当前连接网络为MOBILE网络");
                            }
                            NetworkInfo.State wifiSatte = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                            if(NetworkInfo.State.CONNECTED == wifiSatte){
                               Log.d(TAG, "当前连接网络为wifi网络");
                               // Only a wifi CONNECTED report clears the flag, and only if it was
                               // set; a mobile connection leaves it unchanged.
                               if(netChangeState){
                                   netChangeState = false;
                                   Log.d(TAG, "当前网络重新切换为Wifi网络");
                               }
                            }
                        }
                } else if("cn.com.obdarix.meos.logic.thread.start".equals(intent.getAction())){
                         // All three service actions are handled the same way: the registered view
                         // listener refreshes its list from the database.
                         mUpdateViewListener.onUpdateViewListener();
                }else if("cn.com.obdarix.meos.logic.thread.error".equals(intent.getAction())){
                        mUpdateViewListener.onUpdateViewListener();
                } else if("cn.com.obdarix.meos.logic.thread.success".equals(intent.getAction())){
                         mUpdateViewListener.onUpdateViewListener();
                } 
         }
    };

 }
