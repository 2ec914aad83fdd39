/*
 * Covers the newer course screens through AppHost: the public and VOD lists and their paging, the
 * player resuming a kept position, a non-PDF document, the course page tabs and notice
 * attachments, and study time. store() reads the test server's recorded state by reflection, so
 * tests can check which requests reached it. waitFor polls the rendered screen, and scrollToEnd
 * makes a list scroll and come to rest at its end. openCourse and tab move through the course
 * page. The study-time tests call CountCourseScore directly and rewrite the stored session times
 * through OBDataUtils to simulate elapsed minutes.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obdarix.openchinese.AppHost;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.views.OBSimpleVideoView;
import cn.com.obdarix.standin.StandInServer;
import cn.com.obdarix.standin.Store;

/** Public and VOD course lists, the player, the course page and its notices, study time. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/** the stand-in server's state, to see what reached it */
	public static Store store() throws Exception {
		// Both fields are private, hence setAccessible. sInstance is static, so it is read with
		// get(null), and mStore is read from that instance.
		Field f = StandInServer.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		Field s = StandInServer.class.getDeclaredField("mStore");
		s.setAccessible(true);
		return (Store) s.get(f.get(null));
	}

	/** runs the app until the screen shows the text */
	static String waitFor(AppHost host, String text) throws Exception {
		// Polls up to 60 times at 200 ms, about 12 s of app time. It returns the last screen
		// either way, so callers still assert on the text.
		for (int i = 0; i < 60 && !host.screen().contains(text); i++) {
			host.settle(200);
		}
		return host.screen();
	}

	/** a person's fling to the end of a list: the rows scroll, then the list comes to rest */
	static void scrollToEnd(AppHost host, String id) throws Exception {
		ListView list = (ListView) host.find(id);
		// For example, 11 rows of which the last is the footer selects position 9.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount()); // the last row that can be selected
		// Measuring and laying out again applies the selection, so the list's visible positions
		// show its end before the scroll state is reported.
		list.measure(0, 0);
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// reportScrollStateChange is private in AbsListView. Calling it with FLING and then IDLE
		// makes the scroll listener see a scroll come to rest, which these lists answer by asking
		// for their next page.
		Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
		report.setAccessible(true);
		report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.settle(1000);
	}

	@Test
	public void publicCourseTapPlaysTheVideoFromItsKeptPosition() throws Exception {
		AppHost host = new AppHost();
		host.launch(3000);
		waitFor(host, "中国书法");
		host.pick("course_pub_listview", 1, false);
		host.settle(1000);
		assertEquals("OBMediaPlayer", host.top().getClass().getSimpleName());
		assertTrue(host.screen().contains("中国书法"));
		// leaving keeps the position under the video's URL; playing it again starts there
		host.settle(1500);
		host.back(host.top());
		host.settle(500);
		// Positions are kept in the video_postion preferences, keyed by the full video URL built
		// from the server property.
		String url = "http://" + System.getProperty("obdarix.server") + "/files/v/72.mp4";
		long kept = host.mApp.getSharedPreferences("video_postion", 0).getLong(url, 0);
		assertTrue("kept " + kept, kept > 0);
		host.pick("course_pub_listview", 1, false);
		assertTrue(((OBSimpleVideoView) host.find("trial_simple_videoview")).getCurrentPosition() >= kept);
	}

	@Test
	public void publicCoursesStoppedTwiceBeforeThePageArrivesAddOnePage() throws Exception {
		AppHost host = new AppHost();
		host.launch(3000);
		waitFor(host, "中国书法");
		ListView list = (ListView) host.find("course_pub_listview");
		scrollToEnd(host, "course_pub_listview");
		int shown = list.getCount();
		// the list comes to rest at its end twice before the next page arrives
		list.setSelection(list.getCount() - 1);
		list.measure(0, 0);
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
		report.setAccessible(true);
		// Two rests at the end before the reply must still request one page only, so the count
		// grows by exactly 10.
		for (int i = 0; i < 2; i++) {
			report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		host.settle(2000);
		assertEquals(shown + 10, list.getCount());
	}

	@Test
	public void vodListPagesToItsEndAndTapPlays() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		host.tap("courseNavigation");
		String s = waitFor(host, "汉语拼音 第1课");
		// The first VOD page is 10 courses plus the footer row. The next page adds 10 and the last
		// adds 5, giving 11, 21 and 26 rows.
		assertTrue(s, s.contains("course_listview (11 rows)"));
		ListView list = (ListView) host.find("course_listview");
		Object adapter = list.getAdapter();
		scrollToEnd(host, "course_listview");
		s = waitFor(host, "(21 rows)");
		// the page added keeps the adapter and the place
		assertTrue(s, s.contains("(21 rows)") && list.getAdapter() == adapter && list.getFirstVisiblePosition() > 0);
		scrollToEnd(host, "course_listview");
		s = waitFor(host, "(26 rows)");
		assertTrue(s, s.contains("(26 rows)"));
		host.pick("course_listview", 25, false); // the footer: not a course
		assertEquals("OBLCourseMainActivity", host.top().getClass().getSimpleName());
		host.pick("course_listview", 24, false);
		assertEquals("OBMediaPlayer", host.top().getClass().getSimpleName());
		assertTrue(host.screen().contains("汉语拼音 第25课")); // no page lost or repeated
		// The server counts requests by key, and exactly one is expected under this one.
		assertEquals(Integer.valueOf(1), store().actionCounts.get(":12:105"));
	}

	@Test
	public void aDocumentThatIsNoPdfClosesItsPageListWithAMessage() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		// The file has a .pdf name but plain text content, so only the content can make the page
		// list refuse it.
		File file = new File(host.mApp.getCacheDir(), "notes.pdf");
		FileOutputStream out = new FileOutputStream(file);
		out.write("plain text, no PDF".getBytes("UTF-8"));
		out.close();
		Intent i = new Intent(host.mApp, OBLPdfSmallPicsActivity.class);
		i.putExtra("filepath", file.getPath());
		i.putExtra("docname", "notes");
		i.putExtra("courseid", "12");
		host.open(i);
		host.settle(500);
		String screen = host.screen();
		assertTrue(screen, screen.contains("该文件格式暂不支持"));
		// After the unsupported-format message, the page list must no longer be on top.
		assertFalse(screen, host.top() instanceof OBLPdfSmallPicsActivity);
	}

	/** the course page as its starter opens it: an intent with the course's extras */
	static void openCourse(AppHost host, int id, String name) throws Exception {
		Intent i = new Intent(host.mApp, OBLCourseCategoryActivity.class);
		i.putExtra("couserId", id);
		i.putExtra("courseName", name);
		host.open(i);
		host.settle(500);
	}

	/** taps tab n of the screen's tab bar */
	static void tab(AppHost host, int n) throws Exception {
		ViewGroup bar = (ViewGroup) host.find("tabGroup");
		int k = 0;
		// Only children holding a TabName view count as tabs, so other children do not shift the
		// index n. Because of &&, k advances only for those children.
		for (int c = 0; c < bar.getChildCount(); c++) {
			View t = bar.getChildAt(c);
			if (t.findViewById(host.mApp.getResources().getIdentifier("TabName", "id", host.mApp.getPackageName())) != null && k++ == n) {
				t.performClick();
			}
		}
		host.settle(1000);
	}

	@Test
	public void coursePageTabsFillFromTheirRequestsAndAVideoPlaysOnline() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		openCourse(host, 11, "大学语文");
		String s = waitFor(host, "第二讲 诗经选读");
		assertTrue(s, s.contains("title: 大学语文") && s.contains("course_video_list (2 rows)"));
		tab(host, 1);
		s = waitFor(host, "甲骨文图片");
		assertTrue(s, s.contains("course_doc_list (3 rows)"));
		tab(host, 2);
		s = waitFor(host, "第一单元测验");
		assertTrue(s, s.contains("course_homework_list (1 rows)"));
		tab(host, 3);
		s = waitFor(host, "教室调整");
		assertTrue(s, s.contains("course_notice_list (3 rows)"));
		tab(host, 0);
		waitFor(host, "第二讲 诗经选读");
		ListView list = (ListView) host.find("course_video_list");
		list.getChildAt(0).findViewById(host.mApp.getResources().getIdentifier("videoPlay", "id", host.mApp.getPackageName())).performClick();
		host.settle(1500);
		s = host.screen();
		assertEquals("OBMediaPlayer", host.top().getClass().getSimpleName());
		assertTrue(s, s.contains("第一讲 汉字的起源"));
		// Playing online must have reported a study record under this key to the server.
		assertTrue(store().studied.toString(), store().studied.contains("1001:1:21"));
	}

	@Test
	public void noticeDetailIsReportedReadAndShowsItsImageAttachment() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		openCourse(host, 11, "大学语文");
		tab(host, 3);
		waitFor(host, "教室调整");
		// Opening notice row 1 is expected to report a read under the key checked below, and this
		// notice carries an image attachment.
		host.pick("course_notice_list", 1, false);
		assertEquals("OBLCourseNoticeDetailActivity", host.top().getClass().getSimpleName());
		String text = ((TextView) host.find("noticeDetailContent")).getText().toString();
		assertTrue(text, text.contains("本周课程改在三号楼上课。\nLearn Chinese in Building 3."));
		assertEquals(Integer.valueOf(1), store().actionCounts.get("1001:1:62"));
		host.tap("adjunctBtn");
		host.pick("course_adjunct_list", 0, false);
		host.settle(2000);
		assertEquals("OBLNoticeImageActivity", host.top().getClass().getSimpleName());
		// The image screen holds its ImageView inside the touchView group; a drawable with
		// positive width shows that the image was decoded.
		ImageView image = (ImageView) ((ViewGroup) host.find("touchView")).getChildAt(0);
		assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
		// a GIF attachment plays in the GIF view
		host.back(host.top());
		host.settle(500);
		host.back(host.top());
		host.settle(500);
		host.back(host.top());
		host.settle(500);
		openCourse(host, 12, "现代汉语");
		tab(host, 3);
		waitFor(host, "发音动图");
		host.pick("course_notice_list", 1, false);
		host.tap("adjunctBtn");
		host.pick("course_adjunct_list", 0, false);
		// Polls up to 30 times at 200 ms until the GIF view gets a drawable.
		for (int i = 0; i < 30 && ((ImageView) host.find("AdjunctGifImage")).getDrawable() == null; i++) {
			host.settle(200);
		}
		assertTrue(((ImageView) host.find("AdjunctGifImage")).getDrawable().getIntrinsicWidth() > 0);
	}

	@Test
	public void aNoticePdfAttachmentOpensInTheViewer() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		openCourse(host, 11, "大学语文");
		tab(host, 3);
		waitFor(host, "期中考试安排");
		host.pick("course_notice_list", 0, false);
		host.tap("adjunctBtn");
		host.pick("course_adjunct_list", 0, false);
		// The viewer is waited for by class name, up to 30 polls of 200 ms, since it does not open
		// at once.
		for (int i = 0; i < 30 && !host.top().getClass().getSimpleName().equals("OBLPdfViewerActivity"); i++) {
			host.settle(200);
		}
		// Only the first page is checked; the total after the slash depends on the attachment.
		assertTrue(host.screen().contains("pageNumberText: 1/"));
	}

	@Test
	public void studyTimeOnTheCoursePageReachesTheServerOnHome() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		openCourse(host, 11, "大学语文");
		OBLCourseCategoryActivity page = (OBLCourseCategoryActivity) host.top();
		OBDataUtils db = OBDataUtils.getInstance(page);
		// the session begins as the course list's starter begins it; ten minutes pass, with a click just now
		CountCourseScore.startCountCoursePoint(db, page, "11");
		long now = System.currentTimeMillis();
		// The session is rewritten to have begun 600 000 ms (ten minutes) ago with the last click
		// now. The home-key broadcast that follows is expected to end it and send its total.
		db.updateCurrentStatus(0, now - 600000, now, page.getUserID(), page.getStudentCode(), "11", 1, "");
		host.mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		host.settle(1500);
		int sent = Integer.parseInt(store().courseTotals.get("1001:11"));
		// 600 s plus the few seconds that pass during the test, so the total must fall between 600
		// and 609.
		assertTrue("sent " + sent, sent >= 600 && sent < 610);
	}

	@Test
	public void studyTimeRules() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		openCourse(host, 12, "现代汉语");
		OBLCourseCategoryActivity page = (OBLCourseCategoryActivity) host.top();
		OBDataUtils db = OBDataUtils.getInstance(page);
		String u = page.getUserID(), sc = page.getStudentCode();
		assertEquals(0, CountCourseScore.endCourseCountPoint(db, page, "12")); // no session begun
		CountCourseScore.startCountCoursePoint(db, page, "12");
		long now = System.currentTimeMillis();
		// under five minutes is not credited, and the session restarts
		db.updateCurrentStatus(0, now - 290000, now, u, sc, "12", 1, "");
		assertEquals(0, CountCourseScore.endCourseCountPoint(db, page, "12"));
		// five minutes and more is credited in seconds
		db.updateCurrentStatus(0, now - 400000, now, u, sc, "12", 1, "");
		int credited = CountCourseScore.endCourseCountPoint(db, page, "12");
		assertTrue("credited " + credited, credited >= 400 && credited < 410);
		// idle for more than 20 minutes since the last click: nothing
		db.updateCurrentStatus(0, now - 1800000, now - 1260000, u, sc, "12", 1, "");
		assertEquals(0, CountCourseScore.endCourseCountPoint(db, page, "12"));
		// a click after the idle spell restarts the session from that click
		CountCourseScore.perClickUpdate(db, page, "12");
		// The session restarted by the click is only moments old, under five minutes, so it also
		// gives 0.
		assertEquals(0, CountCourseScore.endCourseCountPoint(db, page, "12"));
		// time before the screen went off is kept and handed over once when it comes on
		db.updateCurrentStatus(0, now - 360000, now, u, sc, "12", 1, "");
		// The 360 s elapsed before the screen went off are kept. The first onCountCoursePoint
		// returns them, and the second returns 0 because they were already handed over.
		CountCourseScore.offScreenSavePoint(db, page, "12");
		int kept = CountCourseScore.onCountCoursePoint(db, page, "12");
		assertTrue("kept " + kept, kept >= 360 && kept < 370);
		assertEquals(0, CountCourseScore.onCountCoursePoint(db, page, "12"));
		// video clicks: ten a day count, the eleventh does not
		for (int i = 0; i < 10; i++) {
			assertTrue(CountCourseScore.computeClickCount(db, u, sc, "12", "23"));
		}
		assertFalse(CountCourseScore.computeClickCount(db, u, sc, "12", "23"));
		// the ten clicks were yesterday: today they count again
		db.updateCurrentStatus(10, now - 86400000, now - 86400000, u, sc, "12", 2, "23");
		assertTrue(CountCourseScore.computeClickCount(db, u, sc, "12", "23"));
	}
}
