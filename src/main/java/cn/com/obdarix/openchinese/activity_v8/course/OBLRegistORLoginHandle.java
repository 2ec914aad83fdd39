/*
 * Builds the register-or-login guide view for the course main screen and handles its two controls.
 * The constructor inflates guide_regist and wires both controls to onClick; callers take the view
 * from findView. The login button opens the login screen and the text opens registration, and each
 * closes the course screen.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLLoginActivity;
import cn.com.obdarix.openchinese.activity_v8.OBLRegistActivity;

public class OBLRegistORLoginHandle implements View.OnClickListener {

	private OBLCourseMainActivity mActivity;
	private View mView;

	public OBLRegistORLoginHandle(Activity activity) {
		// The host must be an OBLCourseMainActivity, or this cast throws.
		this.mActivity = (OBLCourseMainActivity) activity;
		// construct our contentView
		mView = mActivity.getLayoutInflater().inflate(R.layout.guide_regist, null);
		initView();
	}

	private void initView() {
		mView.findViewById(R.id.guide_login_btn).setOnClickListener(this);
		mView.findViewById(R.id.guide_login_txt).setOnClickListener(this);
	}

	public View findView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_login_btn:
			Intent intent = new Intent(mActivity, OBLLoginActivity.class);
			mActivity.startActivity(intent);
			mActivity.finish();
			break;

		case R.id.guide_login_txt:
			Intent registIntent = new Intent(mActivity, OBLRegistActivity.class);
			mActivity.startActivity(registIntent);
			mActivity.finish();
			break;
		}
	}
}
