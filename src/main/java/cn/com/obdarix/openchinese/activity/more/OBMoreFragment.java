/*
 * Shows the More menu and opens the download manager, feedback or about screen for the tapped row.
 * Click listeners are attached in onStart, after onCreateView has inflated the layout, and onClick
 * maps each row id to its target activity.
 */
package cn.com.obdarix.openchinese.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBBaseFragment;
import cn.com.obdarix.openchinese.activity_v8.more.OBLDownloadActivity;
import cn.com.obdarix.openchinese.activity_v8.more.OBLMoreAboutActivity;
import cn.com.obdarix.openchinese.activity_v8.more.OBLMoreFeedbackActivity;

/**  
 * 更多     
 */
public class OBMoreFragment extends OBBaseFragment implements View.OnClickListener{
	private View mFeedbackView;
	private View mAboutView;
	private View mDeclareView;
	private View mCopyrightView;
	private View mProctrolView;
	private View mDownloadView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start and reattaches the same listeners; getView() is already set because
		// onCreateView runs before onStart.
		findView();
	}

	private void findView() {
		getView().findViewById(R.id.downloadManageView).setOnClickListener(this);
		getView().findViewById(R.id.UserFeedbackView).setOnClickListener(this);
		getView().findViewById(R.id.AboutView).setOnClickListener(this);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more_list_fragment, container, false);
	}
	
	@Override
	public void onFragmentDataLoad(Object ob) {
		super.onFragmentDataLoad(ob);
	}
  //View.OnClickListener
	@Override
	public void onClick(View v) {
		// Each row id opens its screen.
		Intent i = null;
		switch(v.getId()){		
		case R.id.downloadManageView: 
			i = new Intent(getActivity(), OBLDownloadActivity.class);
			break;
		case R.id.UserFeedbackView:
			i = new Intent(getActivity(), OBLMoreFeedbackActivity.class);
			break;
		case R.id.AboutView:
			i = new Intent(getActivity(), OBLMoreAboutActivity.class);
			break;
		}
		// The targets are the OBL screens from activity_v8.more, not the OBMore activities in this
		// package.
		startActivity(i);
	}
}
