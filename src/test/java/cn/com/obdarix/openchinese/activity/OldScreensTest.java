/*
 * Drives the older screens end to end through AppHost against the server started once for the
 * class. The tests cover logging in with wrong and right passwords, the course page tabs and the
 * screens their rows open, the options menu and More tab, the rows' download buttons with the
 * downloads list, and the plain More pages. Each test builds its own AppHost and reaches the
 * course list through oldLogin. It then taps views by resource id name, waits with settle, and
 * asserts on the text that screen() renders or on the class of the top activity.
 */
package cn.com.obdarix.openchinese.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obdarix.openchinese.AppHost;
import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.activity.course.OBCourseAnswerQuestionActivity;
import cn.com.obdarix.openchinese.activity.more.OBDownloadActivity;
import cn.com.obdarix.openchinese.activity.more.OBMoreCopyRightActivity;
import cn.com.obdarix.openchinese.activity.more.OBMoreDeclareActivity;
import cn.com.obdarix.openchinese.activity.more.OBMoreFeedbackActivity;
import cn.com.obdarix.openchinese.activity.more.OBMoreUserProtocolActivity;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseAnswerQuestionActivity;

/** The old generation of screens (activity/*, platform action bar), from the old login screen on. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started before the first test, since every test here logs in and loads lists through
		// requests.
		AppHost.startServer();
	}

	/** Logs in through the old login screen; returns the screen that shows next. */
	private static Activity oldLogin(AppHost host, String password) throws Exception {
		host.open(new Intent(host.mApp, OBLoginActivity.class));
		// The pauses let the screen finish starting before typing, and let the login reply arrive
		// before top() is read.
		host.settle(500);
		host.type("login_edit_account_name", "student1");
		host.type("login_edit_account_password", password);
		host.tap("login_btn_account_login");
		host.settle(1500);
		return host.top();
	}

	private static String name(Activity a) {
		// A null top activity gives an empty name, so the equality assertions fail with a readable
		// message instead of a NullPointerException.
		return a == null ? "" : a.getClass().getSimpleName();
	}

	@Test
	public void oldLoginReachesTheOldMainWhichListsCourses() throws Exception {
		AppHost host = new AppHost();
		assertEquals("OBLoginActivity", name(oldLogin(host, "wrong")));
		String s = host.screen();
		assertTrue(s, s.contains("帐号或密码错误"));
		// Back asks to exit: Cancel stays
		host.back(host.top());
		host.tap("cancalBtn");
		// The rendered screen lists an open dialog under a "--- dialog" heading, so its absence
		// shows that Cancel closed the exit dialog.
		assertFalse(host.screen(), host.screen().contains("--- dialog"));
		// The same login screen is reused: only the password is retyped, and the account name is
		// still filled in from oldLogin.
		host.type("login_edit_account_password", "123456");
		host.tap("login_btn_account_login");
		host.settle(1500);
		s = host.screen();
		assertEquals(s, "OBCourseMainActivity", name(host.top()));
		assertTrue(s, s.contains("courseName: 大学语文") && s.contains("courseName: 现代汉语"));
		// Both courses of the user are listed, so the no-course tip must not appear.
		assertFalse(s, s.contains("noCourseTips"));
		// the old login's Back, OK: the app exits
		host.open(new Intent(host.mApp, OBLoginActivity.class));
		host.settle(500);
		// The login activity is held before Back so that its finishing state can still be checked
		// after OK.
		Activity login = host.top();
		host.back(login);
		host.tap("OKBtn");
		assertTrue(login.isFinishing());
	}

	@Test
	public void coursePageTabsFillAndOpenTheirScreens() throws Exception {
		AppHost host = new AppHost();
		oldLogin(host, "123456");
		host.pick("course_listview", 0, false);
		host.settle(1500);
		// Kept so that later steps can check that Back returns to this very activity and not to a
		// new one.
		Activity course = host.top();
		// One expected row per tab, in tab order (videos, documents, homework, notices), matching
		// the indexes selected on the action bar below.
		String[] expect = { "videoName: 第一讲 汉字的起源", "docName: 第一讲讲义", "homeworkName: 第一单元测验", "noticeName: 期中考试安排" };
		for (int t = 0; t < 4; t++) {
			// These screens switch tabs through the platform action bar's navigation, not by
			// tapping a view.
			course.getActionBar().setSelectedNavigationItem(t);
			host.settle(1500);
			assertTrue(host.screen(), host.screen().contains(expect[t]));
		}
		// notice → detail
		host.pick("course_notice_list", 0, false);
		assertTrue(host.screen(), host.screen().contains("noticeDetailContent: 期中考试定于第八周进行"));
		host.back(host.top());
		host.settle(1500);
		assertTrue(host.screen(), host.screen().contains("noticeName: 期中考试安排")); // reloaded on return
		// a PDF → its pages → one page
		course.getActionBar().setSelectedNavigationItem(1);
		host.settle(1500);
		host.pick("course_doc_list", 0, false);
		host.settle(4000);
		assertEquals(host.screen(), "PdfSmallPicsActivity", name(host.top()));
		host.pick("trial_ceter_grid", 0, false);
		host.settle(1000);
		// Tapping the first thumbnail opens that page, whose counter reads page 1 of 5 for this
		// document.
		assertTrue(host.screen(), host.screen().contains("pageNumberText: 1/5"));
		host.back(host.top());
		host.settle(4000); // the pages screen shows its loading dialog again for 3.5 s
		host.back(host.top());
		host.settle(500);
		assertEquals(course, host.top());
		// an image
		host.pick("course_doc_list", 2, false);
		host.settle(2000);
		assertEquals("OBNoticeImageActivity", name(host.top()));
		host.back(host.top());
		host.settle(500);
		assertEquals(course, host.top());
		// homework: info → answer pages → submit → result
		course.getActionBar().setSelectedNavigationItem(2);
		host.settle(1500);
		host.pick("course_homework_list", 0, false);
		host.tap("answerBtn");
		host.settle(1500);
		// The answer pages sit in a ViewPager, and moving to the last page brings up the submit
		// button there. visible() finds that button among the pager's children, because
		// neighbouring pages may hold views with the same id.
		ViewPager pages = (ViewPager) host.find("questionPages");
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		host.settle(500);
		visible(pages, "SubmitHomeworkBtn").performClick();
		host.settle(500);
		host.tap("OKBtn");
		host.settle(2000);
		assertEquals(host.screen(), "OBCourseHomeworkResultActivity", name(host.top()));
	}

	/**
	 * Returns the first view with the given id name that is shown, searching each child of the
	 * group on its own, so that a match on a hidden page is passed over. Throws
	 * IllegalArgumentException when no child holds a shown one.
	 */
	private static View visible(ViewGroup g, String idName) {
		int id = g.getResources().getIdentifier(idName, "id", g.getContext().getPackageName());
		for (int k = 0; k < g.getChildCount(); k++) {
			View v = g.getChildAt(k).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		throw new IllegalArgumentException("no shown " + idName);
	}

	@Test
	public void optionsMenuAndMoreTab() throws Exception {
		AppHost host = new AppHost();
		Activity main = oldLogin(host, "123456");
		host.tap("moreNavigation");
		assertTrue(host.screen(), host.screen().contains("title: 更多"));
		host.tap("downloadManageView");
		// The More tab's download entry opens the newer downloads screen, not the old one that a
		// later test opens by intent.
		assertEquals("OBLDownloadActivity", name(host.top()));
		host.back(host.top());
		host.settle(500);
		// about
		host.menu(main, 1);
		host.settle(500);
		assertEquals("OBMoreAboutActivity", name(host.top()));
		host.back(host.top());
		host.settle(500);
		// change user: its OK opens the login screen
		host.menu(main, 0);
		host.settle(300);
		host.tap("OKBtn");
		assertEquals("OBLLoginActivity", name(host.top()));
		// Finishing the login screen returns the old main screen to the top, which the exit step
		// needs.
		host.top().finish();
		host.settle(500);
		// exit: its OK logs out, closes the dialog and the screen
		assertEquals(main, host.top());
		host.menu(main, 2);
		host.settle(300);
		host.tap("OKBtn");
		assertFalse(host.screen(), host.screen().contains("--- dialog"));
		assertFalse(OBMainApp.isLogin);
		// The main screen may already be destroyed by the time it is checked, so either state
		// passes.
		assertTrue(main.isFinishing() || main.isDestroyed());
	}

	@Test
	public void oldCoursePageRowsPlayAndDownloadAndTheOldDownloadsOpenThem() throws Exception {
		AppHost host = new AppHost();
		oldLogin(host, "123456");
		host.pick("course_listview", 0, false);
		host.settle(1500);
		Activity course = host.top();
		// a row's play button opens the player
		ViewGroup first = (ViewGroup) ((ViewGroup) host.find("course_video_list")).getChildAt(0);
		first.findViewById(first.getResources().getIdentifier("videoPlay", "id", host.mApp.getPackageName())).performClick();
		host.settle(1500);
		assertEquals("OBMediaPlayer", name(host.top()));
		host.back(host.top());
		host.settle(1000);
		assertEquals(course, host.top());
		// the rows' download buttons queue a video, a PDF and an image
		download(host, "course_video_list", 0, "videolargeclick");
		course.getActionBar().setSelectedNavigationItem(1);
		host.settle(1500);
		download(host, "course_doc_list", 0, "docDownloadClick");
		download(host, "course_doc_list", 2, "docDownloadClick");
		host.open(new Intent(host.mApp, OBDownloadActivity.class));
		host.settle(1000);
		assertTrue(host.screen(), host.screen().contains("download_empty_tip"));
		Activity downloads = host.top();
		downloads.getActionBar().setSelectedNavigationItem(1);
		host.settle(1000);
		String s = host.screen();
		assertTrue(s, s.contains("第一讲 汉字的起源") && s.contains("第一讲讲义") && s.contains("甲骨文图片"));
		// sizes keep their fraction
		assertTrue(s, s.matches("(?s).*download_success_size: 大小：\\d+\\.\\d*[1-9]K.*"));
		String[] opens = { "OBMediaPlayer", "PdfSmallPicsActivity", "OBNoticeImageActivity" };
		for (int n = 0; n < 3; n++) {
			String row = rowText(host, "download_manager_success_list", n);
			// The order of the success list is not assumed. Each row's own text picks, by index
			// into opens, the screen it must open.
			int expect = row.contains("汉字的起源") ? 0 : row.contains("讲义") ? 1 : 2;
			host.pick("download_manager_success_list", n, false);
			host.settle(4000);
			assertEquals(row, opens[expect], name(host.top()));
			host.back(host.top());
			host.settle(1000);
			// When one Back does not reach the downloads screen, a second one is pressed, so the
			// next row is picked from that list.
			if (host.top() != downloads) {
				host.back(host.top());
				host.settle(1000);
			}
		}
	}

	/** Taps the download button of row n; says yes to the not-on-Wi-Fi question. */
	private static void download(AppHost host, String list, int n, String button) throws Exception {
		ViewGroup row = (ViewGroup) ((ViewGroup) host.find(list)).getChildAt(n);
		row.findViewById(row.getResources().getIdentifier(button, "id", host.mApp.getPackageName())).performClick();
		host.settle(500);
		try {
			// tap throws IllegalArgumentException when it finds no such button, which is taken to
			// mean that no question was asked.
			host.tap("button1");
		} catch (IllegalArgumentException notAsked) {
			// on Wi-Fi, or asked once already
		}
		// The long settle lets the queued download finish before the next row or the downloads
		// screen is opened.
		host.settle(4000);
	}

	/**
	 * Joins the text of every TextView one level inside the row's child groups, each followed by a
	 * space. TextViews that sit directly under the row are skipped.
	 */
	private static String rowText(AppHost host, String list, int n) {
		ViewGroup row = (ViewGroup) ((ViewGroup) host.find(list)).getChildAt(n);
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < row.getChildCount(); k++) {
			View v = row.getChildAt(k);
			if (v instanceof ViewGroup) {
				for (int m = 0; m < ((ViewGroup) v).getChildCount(); m++) {
					b.append(((ViewGroup) v).getChildAt(m) instanceof android.widget.TextView ? ((android.widget.TextView) ((ViewGroup) v).getChildAt(m)).getText() + " " : "");
				}
			}
		}
		return b.toString();
	}

	@Test
	public void morePagesOpen() throws Exception {
		AppHost host = new AppHost();
		oldLogin(host, "123456");
		Class<?>[] pages = { OBMoreCopyRightActivity.class, OBMoreDeclareActivity.class, OBMoreUserProtocolActivity.class,
				OBNetworkAbortDetails.class, OBCourseAnswerQuestionActivity.class, OBLCourseAnswerQuestionActivity.class,
				OBMoreFeedbackActivity.class };
		// Each screen is opened straight by intent and only has to come up on top. The last one,
		// the feedback screen, stays on top for the submit step below.
		for (Class<?> c : pages) {
			host.open(new Intent(host.mApp, c));
			host.settle(500);
			assertEquals(c.getSimpleName(), name(host.top()));
		}
		host.type("feedbackText", "很好");
		host.type("feedbackMailText", "a@example.com");
		host.tap("submitFeedBackBtn");
		host.settle(1500);
		String s = host.screen();
		assertTrue(s, s.contains("提交成功"));
	}
}
