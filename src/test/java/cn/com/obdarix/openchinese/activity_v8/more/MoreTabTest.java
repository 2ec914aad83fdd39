/*
 * Drives the More tab of the logged-in main screen through AppHost, which logs in, taps views by
 * id and renders the current screen as text that the assertions search. Most tests start from
 * moreTab and then follow one feature: message settings that must survive a new host, notice and
 * favourite lists, the unread badge fed by notices stored beforehand, feedback checks, version
 * checks, and change-user or logout. Several checks read or reset static state (Constants flags,
 * OBMainApp.isLogin and currentUser), which lives outside any one host and is shared by every
 * test.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.obdarix.openchinese.AppHost;
import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.activity_v8.OBLBaseActivity;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.bean.OBVersionInfo;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.Constants;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.views.SwitchButton;

/** The More tab of the main screen, logged in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once for the class, so every host in every test talks to the same server and sees
		// what earlier tests left there.
		AppHost.startServer();
	}

	/** From the app's start: log in as a student with block notices, open the More tab. */
	private AppHost moreTab() throws Exception {
		AppHost host = new AppHost();
		host.login("student3", "123456");
		host.tap("moreNavigation");
		return host;
	}

	/**
	 * Presses back on the top activity, then settles 1000 ms so the screen underneath resumes and
	 * reloads before the next assertion reads it.
	 */
	private void back(AppHost host) throws Exception {
		host.back(host.top());
		host.settle(1000);
	}

	private String name(Activity a) {
		// Activities are compared by simple class name, so the assertions need no import of each
		// activity class.
		return a.getClass().getSimpleName();
	}

	private boolean shown(AppHost host, String id) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return host.find(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void messageSettingsAreSavedAndComeBackAfterARestart() throws Exception {
		// Voice is turned off first and then the message switch, so the saved state is message off
		// and voice off with vibration left on, and both sub-rows disappear with the message
		// switch.
		AppHost host = moreTab();
		host.tap("SettingView");
		host.tap("voicebtn");
		host.tap("mesbtn");
		assertFalse(shown(host, "mesVoiceView"));
		assertFalse(shown(host, "mesVibrationView"));

		// a new process starts with the defaults; the welcome screen restores the session
		Constants.IS_SHOW_NOTICE = true;
		Constants.IS_SHOW_VOICE = true;
		AppHost again = new AppHost();
		again.launch(3000);
		again.tap("moreNavigation");
		again.tap("SettingView");
		// The message switch comes back off, and its sub-rows stay hidden until it is turned on
		// again.
		assertFalse(((SwitchButton) again.find("mesbtn")).getSwitchState());
		assertFalse(shown(again, "mesVoiceView"));
		again.tap("mesbtn");
		assertTrue(shown(again, "mesVoiceView"));
		assertFalse(((SwitchButton) again.find("voicebtn")).getSwitchState());
		assertTrue(((SwitchButton) again.find("vibrationbtn")).getSwitchState());
		// Turning the message switch back on sets the notice flag to true, while the voice flag
		// stays at its saved false.
		assertTrue(Constants.IS_SHOW_NOTICE);
		assertFalse(Constants.IS_SHOW_VOICE);
	}

	@Test
	public void educationNoticesOpenTheirDetailAndDoNotGrowOnReturn() throws Exception {
		AppHost host = moreTab();
		host.tap("MyNoticeView");
		assertTrue(host.screen().contains("list course_notice_list (3 rows)"));
		// Row 1 is the second notice; the false argument makes this a plain tap, whereas ChatTest
		// passes true to long-press into select mode.
		host.pick("course_notice_list", 1, false);
		String detail = host.screen();
		assertEquals("OBLMoreNoticeDetailActivity", name(host.top()));
		assertTrue(detail, detail.contains("noticeDetailName: 选课通知"));
		assertTrue(detail, detail.contains("noticeDetailDate: 2014-03-02"));
		assertTrue(detail, detail.contains("noticeDetailContent: 下学期选课从下周一开始。"));
		back(host);
		// The list still has 3 rows after the detail closes, so reloading on return must replace
		// rows rather than append them.
		assertTrue(host.screen().contains("list course_notice_list (3 rows)"));
	}

	@Test
	public void favouritesBlockNoticesAndSystemNotices() throws Exception {
		AppHost host = moreTab();
		host.tap("MyFavoriteSpeakView");
		String favourites = host.screen();
		assertTrue(favourites, favourites.contains("list friendFavoriteListView (2 rows)"));
		host.pick("friendFavoriteListView", 1, false);
		assertEquals("OBLGroupSpeakDetailActivity", name(host.top()));
		assertTrue(host.screen().contains("多听多读，每天练十分钟。"));
		// Two backs are needed: one from the post detail to the favourites list, one from the list
		// to the More tab.
		back(host);
		back(host);

		host.tap("NotifactionView");
		String block = host.screen();
		assertTrue(block, block.contains("list userBlockList (1 rows)"));
		// The block row joins the blocking user, the quoted rule and the start and end times into
		// one sentence.
		assertTrue(block, block.contains("admin 因违反“请文明发言。”，自 2014-03-01 00:00:00 至 2030-03-08 00:00:00 被禁止发言。"));
		back(host);

		host.tap("mineNotifactionView");
		assertEquals("OBLRecSysNoticeActivity", name(host.top()));
	}

	private void notice(String owner, String id, String status) {
		// Builds a system notice (type "1", code "20") owned by session id owner; status "1" is
		// unread and "0" is read, and it is written straight into the local database without going
		// through the server.
		OBLFriendMessage m = new OBLFriendMessage();
		m.setmMsgSessionID(owner);
		m.setmMsgType("1");
		m.setmMsgCode("20");
		m.setmMegId(id);
		m.setmMsgTittle("通知" + id);
		m.setmMsgContent("内容" + id);
		m.setmMsgStatus(status);
		OBDataUtils.getInstance(RuntimeEnvironment.getApplication()).addNoticeMessage(m);
	}

	@Test
	public void unreadBadgeCountsOnlyTheUsersUnreadSystemNotices() throws Exception {
		// stored pushes: two unread and one read for this student (base id 2003), one for another
		notice("2003", "81", "1");
		// For owner 2003, ids 81 and 83 are unread and 82 is read, while 84 belongs to 2001, so
		// both badges must show 2.
		notice("2003", "82", "0");
		notice("2003", "83", "1");
		notice("2001", "84", "1");
		AppHost host = moreTab();
		assertTrue(host.screen().contains("newNoticeCountText: 2"));
		assertTrue(host.screen().contains("newSysNCountText: 2"));
		host.tap("mineNotifactionView");
		// The list shows all three of this user's notices, whether read or not; the notice owned
		// by 2001 is left out.
		assertTrue(host.screen().contains("list userBlockList (3 rows)"));
		// Opening row 0 marks one unread notice as read, so after two backs both badges drop from
		// 2 to 1.
		host.pick("userBlockList", 0, false);
		back(host);
		back(host);
		assertTrue(host.screen().contains("newNoticeCountText: 1"));
		assertTrue(host.screen().contains("newSysNCountText: 1"));
		host.tap("mineNotifactionView");
		// Row 2 is the other unread notice, and once the count reaches 0 the badge views are
		// hidden rather than showing 0.
		host.pick("userBlockList", 2, false);
		back(host);
		back(host);
		assertFalse(shown(host, "newNoticeCountView"));
		assertFalse(shown(host, "newSysNCountView"));
	}

	@Test
	public void feedbackAboutAgreementCopyrightAndDownloads() throws Exception {
		AppHost host = moreTab();
		host.tap("UserFeedbackView");
		host.type("feedbackText", "希望增加夜间模式。");
		host.type("feedbackMailText", "student3@example.com");
		host.tap("submitFeedBackBtn");
		assertTrue(host.screen().contains("提交成功，谢谢您的反馈"));
		// After a successful submit the feedback screen has closed and the tab host activity is on
		// top again.
		assertEquals("OBLCourseMainActivity", name(host.top()));

		host.tap("AboutView");
		assertTrue(host.screen().contains("txt01: 本应用是一个开放学习平台的移动客户端。"));
		back(host);
		host.tap("UserProctrolView");
		assertTrue(host.screen().contains("title: 用户协议"));
		back(host);
		host.tap("downloadManageView");
		assertEquals("OBLDownloadActivity", name(host.top()));
		back(host);

		host.open(new Intent(host.mApp, OBLMoreCopyRightActivity.class));
		assertTrue(host.screen().contains("title: 版权声明"));
	}

	@Test
	public void feedbackChecks() throws Exception {
		AppHost host = moreTab();
		host.tap("UserFeedbackView");
		host.tap("submitFeedBackBtn");
		assertTrue(host.screen().contains("反馈内容不能为空"));
		// A new char[201] holds 201 '\0' characters, and replace turns each one into the same
		// letter, giving text one over the 200-character limit.
		String text201 = new String(new char[201]).replace('\0', '字');
		host.type("feedbackText", text201);
		host.tap("submitFeedBackBtn");
		assertTrue(host.screen().contains("反馈内容不能超过200字"));
		// blank text passes the screen's check; the server refuses it and the screen stays
		host.type("feedbackText", "   ");
		host.tap("submitFeedBackBtn");
		assertTrue(host.screen().contains("请求失败，请稍后再试"));
		assertEquals("OBLMoreFeedbackActivity", name(host.top()));
		// substring(1) leaves exactly 200 characters, which is at the limit and is accepted.
		host.type("feedbackText", text201.substring(1));
		host.tap("submitFeedBackBtn");
		assertTrue(host.screen().contains("提交成功，谢谢您的反馈"));
	}

	@Test
	public void newerVersionOffersUpdateAndDownloadsTheApk() throws Exception {
		AppHost host = moreTab();
		host.tap("checkVersionView");
		host.settle(1000);
		String dialog = host.screen();
		assertTrue(dialog, dialog.contains("titleMessage: 发现新版本"));
		assertTrue(dialog, dialog.contains("messageText: 修复了一些问题，提升了稳定性。"));
		host.tap("OKBtn");
		// The wait lets the background download finish, so the file it wrote has bytes by the time
		// it is checked.
		host.settle(3000);
		assertTrue(host.screen().contains("正在后台下载新版本"));
		String path = null;
		// Every broadcast is scanned and the installPath of the last version_download intent is
		// kept; the file at that path must be non-empty.
		for (Intent i : shadowOf(host.mApp).getBroadcastIntents()) {
			if ("android.action.version_download".equals(i.getAction())) {
				path = i.getStringExtra("installPath");
			}
		}
		assertTrue(path, new File(path).length() > 0);
	}

	@Test
	public void versionComparison() throws Exception {
		AppHost host = new AppHost();
		// The launched first activity is cast to OBLBaseActivity so handVersionUpdate can be
		// called with a prepared OBVersionInfo, without asking the server.
		OBLBaseActivity main = (OBLBaseActivity) host.launch(3000);
		OBVersionInfo same = new OBVersionInfo();
		same.setmVersionNum(1);
		same.setmVersionURL("http://127.0.0.1/app.apk");
		same.setmVersionUpataContent("x");
		host.screen();
		// the automatic check stays silent when nothing is newer
		main.handVersionUpdate(same, TaskType.Ob_Auto_Check_Version);
		host.settle(500);
		assertFalse(host.screen().contains("--- "));
		// A manual check of the same version reports that the app is up to date and offers no
		// update, unlike the silent automatic check just before it.
		main.handVersionUpdate(same, TaskType.Ob_Check_Version);
		host.settle(500);
		String s = host.screen();
		assertTrue(s, s.contains("当前已是最新版本"));
		assertFalse(s, s.contains("发现新版本"));
		same.setmVersionNum(2);
		// With version number 2 even the automatic check shows the new-version dialog, so the two
		// tasks differ only in how they handle an equal version.
		main.handVersionUpdate(same, TaskType.Ob_Auto_Check_Version);
		host.settle(500);
		assertTrue(host.screen().contains("发现新版本"));
	}

	@Test
	public void changeUserAndLogOut() throws Exception {
		AppHost host = moreTab();
		host.tap("ChangeUserView");
		// Confirming change-user leaves the login screen on top; the test logs in again before it
		// tries logout.
		host.tap("OKBtn");
		assertEquals("OBLLoginActivity", name(host.top()));
		host.login("student3", "123456");
		host.tap("moreNavigation");

		host.tap("exitBtn");
		assertTrue(host.screen().contains("确定要注销当前用户吗？"));
		host.tap("OKBtn");
		// Logout clears the stored user as well as the static login flag and current user.
		assertNull(OBDataUtils.getInstance(host.mApp).getLoginUserInfo());
		assertFalse(OBMainApp.isLogin);
		assertNull(OBMainApp.currentUser);
		boolean downloadsStopped = false;
		for (Intent i : shadowOf(host.mApp).getBroadcastIntents()) {
			// The flag is OR-ed across all broadcasts, so a single stop broadcast among them is
			// enough.
			downloadsStopped |= "upload_service_stop".equals(i.getStringExtra("upload_activity_status"));
		}
		assertTrue(downloadsStopped);
		assertEquals("OBLCourseMainActivity", name(host.top()));
		// After logout the course tab is shown again, and the More tab offers a login button in
		// place of the user's items.
		assertTrue(host.screen().contains("title: 公开课"));
		host.tap("moreNavigation");
		assertTrue(host.screen().contains("guide_login_btn"));
	}
}
