/*
 * Shows three switches for message notices, voice and vibration, and keeps each one tied to a
 * static flag in Constants. On every toggle, onChange writes the new state to OBSharedPreferences
 * under a matching key and to that flag, so the flag and the stored value move together. The voice
 * and vibration rows are hidden whenever the notice switch is off.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.utils.Constants;
import cn.com.obdarix.openchinese.utils.OBSharedPreferences;
import cn.com.obdarix.openchinese.views.SwitchButton;

public class OBLMessageSettingActivity extends OBLServiceMainActivity implements
		SwitchButton.OnChangeListener {
	private SwitchButton mesBtn;
	private SwitchButton voiceBtn;
	private SwitchButton vibrationBtn;

	protected OBSharedPreferences mPreferences;
	private FrameLayout mesVoiceView;
	private FrameLayout mesVibrationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.more_user_setting_layout);
		setActionBarTitle(getString(R.string.ob_more_string_setting));

		mPreferences = OBSharedPreferences.getInstance(this);
		this.mesVoiceView = (FrameLayout) findViewById(R.id.mesVoiceView);
		this.mesVibrationView = (FrameLayout) findViewById(R.id.mesVibrationView);
		this.mesBtn = (SwitchButton) findViewById(R.id.mesbtn);
		this.voiceBtn = (SwitchButton) findViewById(R.id.voicebtn);
		this.vibrationBtn = (SwitchButton) findViewById(R.id.vibrationbtn);
		mesBtn.setOnChangeListener(this);
		voiceBtn.setOnChangeListener(this);
		vibrationBtn.setOnChangeListener(this);

		// Initial switch states come from the static Constants flags, not from the preferences
		// fetched above.
		mesBtn.setSwitchState(Constants.IS_SHOW_NOTICE);
		voiceBtn.setSwitchState(Constants.IS_SHOW_VOICE);
		vibrationBtn.setSwitchState(Constants.IS_SHOW_VIBRATTION);
		// With notices off, the dependent rows start hidden; onChange shows them again once the
		// notice switch is turned on.
		if (!Constants.IS_SHOW_NOTICE) {
			mesVoiceView.setVisibility(View.GONE);
			mesVibrationView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onChange(SwitchButton sb, boolean state) {
		// Dispatches on the view id, so each switch updates only its own preference key and its
		// own Constants flag; other ids are ignored.
		switch (sb.getId()) {
		case R.id.mesbtn:
			mPreferences.putBooleanValue("IS_SHOW_NOTICE_SP", state);
			Constants.IS_SHOW_NOTICE = state;
			if (!state) {
				mesVoiceView.setVisibility(View.GONE);
				mesVibrationView.setVisibility(View.GONE);
			} else {
				mesVoiceView.setVisibility(View.VISIBLE);
				mesVibrationView.setVisibility(View.VISIBLE);
				// Re-applies the current voice and vibration flags to the switches as their rows
				// become visible again.
				voiceBtn.setSwitchState(Constants.IS_SHOW_VOICE);
				vibrationBtn.setSwitchState(Constants.IS_SHOW_VIBRATTION);
			}

			break;

		case R.id.voicebtn:
			mPreferences.putBooleanValue("IS_SHOW_VOICE_SP", state);
			Constants.IS_SHOW_VOICE = state;
			break;

		case R.id.vibrationbtn:
			mPreferences.putBooleanValue("IS_SHOW_VIBRATTION_SP", state);
			Constants.IS_SHOW_VIBRATTION = state;
			break;

		default:
			break;
		}
	}

}
