package cn.com.obdarix.openchinese.activity_v8.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.util.List;

/**
 * 更多: the rows of the more tab and the unread system notice badges.
 */
public class OBLMoreDataHandle implements View.OnClickListener {

	private OBLCourseMainActivity mActivity;
	private View mView;
	// 导航栏上的系统通知数量
	private View mNewSysNCountView;
	private TextView mNewSysNCountText;
	// 我的通知一行上的数量
	private View mNewNoticeCountView;
	private TextView mNewNoticeCountText;

	private static final int[] ROW_IDS = { R.id.downloadManageView, R.id.MyNoticeView,
			R.id.mineNotifactionView, R.id.MyFavoriteSpeakView, R.id.NotifactionView,
			R.id.UserFeedbackView, R.id.SettingView, R.id.UserProctrolView, R.id.AboutView,
			R.id.checkVersionView, R.id.ChangeUserView, R.id.exitBtn };

	public OBLMoreDataHandle(Activity activity, View newSysNCountView) {
		mActivity = (OBLCourseMainActivity) activity;
		mView = mActivity.getLayoutInflater().inflate(R.layout.more_list_fragment, null);
		mNewSysNCountView = newSysNCountView;
		mNewSysNCountText = (TextView) newSysNCountView.findViewById(R.id.newSysNCountText);
		initView();
		updateSysNCountView();
	}

	public View findView() {
		// 教务通知要学号, 没有专业的用户(老师)不显示这一行
		int visibility = mActivity.getCurrentProfession() == null ? View.GONE : View.VISIBLE;
		mView.findViewById(R.id.MyNoticeView).setVisibility(visibility);
		mView.findViewById(R.id.MyNoticeLineView).setVisibility(visibility);
		return mView;
	}

	private void initView() {
		for (int i = 0; i < ROW_IDS.length; i++) {
			mView.findViewById(ROW_IDS[i]).setOnClickListener(this);
		}
		mNewNoticeCountView = mView.findViewById(R.id.newNoticeCountView);
		mNewNoticeCountText = (TextView) mView.findViewById(R.id.newNoticeCountText);
	}

	/**
	 * 更新未读系统通知的数量 (status "1" = new)
	 */
	public void updateSysNCountView() {
		int count = 0;
		String subscriber = MqttClientHelper.userSubNumber;
		if (subscriber == null) {
			OBBarUser user = OBMainApp.currentUser;
			if (user == null) {
				user = OBDataUtils.getInstance(mActivity).getLoginUserInfo();
			}
			if (user != null) {
				subscriber = user.userBaseID;
			}
		}
		if (subscriber != null) {
			List<OBLFriendMessage> notices = OBDataUtils.getInstance(mActivity).querySysNoticeByMsgId(
					subscriber);
			if (notices != null) {
				for (OBLFriendMessage notice : notices) {
					if ("1".equals(notice.getmMsgStatus())) {
						count++;
					}
				}
			}
		}
		showCount(mNewSysNCountView, mNewSysNCountText, count);
		showCount(mNewNoticeCountView, mNewNoticeCountText, count);
	}

	private void showCount(View countView, TextView countText, int count) {
		if (countView == null) {
			return;
		}
		if (count > 0) {
			countView.setVisibility(View.VISIBLE);
			if (countText != null) {
				countText.setText(String.valueOf(count));
			}
		} else {
			countView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.downloadManageView:
			i = new Intent(mActivity, OBLDownloadActivity.class);
			break;
		case R.id.MyNoticeView:
			i = new Intent(mActivity, OBLMoreNoticeActivity.class);
			break;
		case R.id.mineNotifactionView:
			i = new Intent(mActivity, OBLRecSysNoticeActivity.class);
			break;
		case R.id.MyFavoriteSpeakView:
			i = new Intent(mActivity, OBLMoreFavoriteActivity.class);
			break;
		case R.id.NotifactionView:
			i = new Intent(mActivity, OBLUserBlockInfoActivity.class);
			break;
		case R.id.UserFeedbackView:
			i = new Intent(mActivity, OBLMoreFeedbackActivity.class);
			break;
		case R.id.SettingView:
			i = new Intent(mActivity, OBLMessageSettingActivity.class);
			break;
		case R.id.UserProctrolView:
			i = new Intent(mActivity, OBLMoreUserProtocolActivity.class);
			break;
		case R.id.AboutView:
			i = new Intent(mActivity, OBLMoreAboutActivity.class);
			break;
		case R.id.checkVersionView:
			// 检查更新, 结果由基类的 handVersionUpdate 处理
			mActivity.showLoadingProgress(mActivity, R.string.ob_loading_version_checking);
			mActivity.mService.GetOBVersionInfo(OBLCourseMainActivity.class);
			break;
		case R.id.ChangeUserView:
			mActivity.changeUserLogin(OBUtil.getString(mActivity, R.string.alertdialog_switch_user));
			break;
		case R.id.exitBtn:
			showLogoutDialog();
			break;
		}
		if (i != null) {
			mActivity.startActivity(i);
		}
	}

	/**
	 * 注销: 删除本地用户, 清除登录状态, 暂停下载, 主界面回到未登录状态
	 */
	private void showLogoutDialog() {
		UIUtils.getInstance().showConfirmDialog(mActivity,
				OBUtil.getString(mActivity, R.string.alertdialog_logout_user),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == DialogInterface.BUTTON_POSITIVE) {
							OBDataUtils.getInstance(mActivity).deleteObUserInfo();
							OBMainApp.isLogin = false;
							OBMainApp.currentUser = null;
							MqttClientHelper.userSubNumber = null;
							MqttClientHelper.token = null;
							// 通知下载服务停止
							Intent stop = new Intent("cn.com.obdarix.meos.ui.act.apps.UploadManager");
							stop.putExtra("upload_activity_status", "upload_service_stop");
							mActivity.sendBroadcast(stop);
							Intent main = new Intent(mActivity, OBLCourseMainActivity.class);
							main.setAction("publicCourse");
							main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mActivity.startActivity(main);
							mActivity.finish();
						}
					}
				});
	}
}
