/*
 * Drives the app under Robolectric through AppHost: it logs in, opens screens, taps views by
 * resource name, lets the main looper run with settle, and asserts on the text dump from screen. A
 * local server is started once for the whole class, and the download URLs below are built from the
 * obdarix.server system property. The helpers poll the screen text or the top activity until the
 * expected state appears, and they never fail on their own. The last tests skip the UI: they
 * insert download rows through OBDataUtils and run OBDownloadTask and OBDownloadListManager
 * directly.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import cn.com.obdarix.openchinese.AppHost;
import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseCategoryActivity;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.service.OBDownloadListManager;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.service.OBDownloadTask;

/** Course documents (PDF thumbnails and pages), downloads and the download screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	/**
	 * Runs once before any test, because every test reaches the server for login, course lists or
	 * files.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/**
	 * Polls at most 60 times with a 200 ms settle each, so it waits about 12 s at most. It returns
	 * the current screen whether or not the text appeared, and the caller asserts on that string.
	 */
	static String waitFor(AppHost host, String text) throws Exception {
		for (int i = 0; i < 60 && !host.screen().contains(text); i++) {
			host.settle(200);
		}
		return host.screen();
	}

	/**
	 * Compares the simple class name of the top activity. On timeout it just returns, so a later
	 * assertion reports the failure.
	 */
	static void waitForScreen(AppHost host, String name) throws Exception {
		for (int i = 0; i < 60 && !host.top().getClass().getSimpleName().equals(name); i++) {
			host.settle(200);
		}
	}

	/** the course page as its starter opens it, on tab n */
	static void openCourse(AppHost host, int tab) throws Exception {
		// Course 11 is the course most of these tests use.
		openCourse(host, 11, "大学语文", tab);
	}

	static void openCourse(AppHost host, int id, String name, int tab) throws Exception {
		Intent i = new Intent(host.mApp, OBLCourseCategoryActivity.class);
		i.putExtra("couserId", id);
		i.putExtra("courseName", name);
		host.open(i);
		host.settle(500);
		ViewGroup bar = (ViewGroup) host.find("tabGroup");
		int k = 0;
		// Only ViewGroup children count as tabs, and k++ is reached only for them because &&
		// short-circuits. With children [View, ViewGroup, View, ViewGroup], tab 1 clicks index 3.
		// The loop does not break, but k has passed tab after the match, so only one child is
		// clicked.
		for (int c = 0; c < bar.getChildCount(); c++) {
			if (bar.getChildAt(c) instanceof ViewGroup && k++ == tab) {
				bar.getChildAt(c).performClick();
			}
		}
		host.settle(1000);
	}

	static void tapInRow(AppHost host, String list, int row, String id) throws Exception {
		ListView l = (ListView) host.find(list);
		// row is an adapter position, but a ListView holds child views only for visible rows, so
		// the first visible position is subtracted: row 3 with position 2 first visible is child
		// 1. The view id is looked up by name at runtime.
		l.getChildAt(row - l.getFirstVisiblePosition()).findViewById(host.mApp.getResources().getIdentifier(id, "id", host.mApp.getPackageName())).performClick();
		host.settle(1000);
	}

	@Test
	public void aCoursePdfOpensAsPageThumbnailsThenAPage() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		openCourse(host, 1);
		waitFor(host, "第一讲讲义");
		host.pick("course_doc_list", 0, false);
		waitForScreen(host, "OBLPdfSmallPicsActivity");
		// The page labels are loaded, so waiting for the fifth one means the grid has all its
		// cells.
		String s = waitFor(host, "005");
		assertTrue(s, s.contains("title: 共5页") && s.contains("trial_ceter_grid (5 rows)"));
		// Thumbnails are set asynchronously, so this polls up to 40 × 250 ms until the last cell
		// has a drawable.
		for (int i = 0; i < 40 && icon(host, 4) == null; i++) {
			host.settle(250);
		}
		assertTrue(icon(host, 0) instanceof BitmapDrawable && icon(host, 4) instanceof BitmapDrawable);
		// Grid cell 1 is the second page, which is why the viewer is expected to show 2/5.
		host.pick("trial_ceter_grid", 1, false);
		waitForScreen(host, "OBLPdfViewerActivity");
		host.settle(1000);
		s = host.screen();
		assertTrue(s, s.contains("title: 第一讲讲义") && s.contains("pageNumberText: 2/5"));
		// an image document opens in the image screen, under its title (after the thumbnails' spinner is gone)
		host.settle(4000);
		// The first back leaves the page viewer and the second leaves the thumbnails, returning to
		// the course page's document list.
		host.back(host.top());
		host.settle(4000);
		host.back(host.top());
		host.settle(500);
		host.pick("course_doc_list", 2, false);
		waitForScreen(host, "OBLNoticeImageActivity");
		assertEquals("甲骨文图片", ((TextView) host.find("AdjunctName")).getText().toString());
	}

	/** the thumbnail drawn in cell n of the thumbnails grid */
	static Drawable icon(AppHost host, int n) {
		GridView grid = (GridView) host.find("trial_ceter_grid");
		return ((ImageView) grid.getChildAt(n).findViewById(host.mApp.getResources().getIdentifier("thumbnail_icon", "id", host.mApp.getPackageName()))).getDrawable();
	}

	@Test
	public void aVideoDownloadRunsToFinishedAndOpensFromTheDownloadedList() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		openCourse(host, 0);
		waitFor(host, "第一讲 汉字的起源");
		tapInRow(host, "course_video_list", 0, "videolargeclick");
		// The download starts only after this dialog is accepted.
		host.tap("button1"); // on a mobile network: go on
		host.settle(2000);
		host.back(host.top());
		host.settle(1000);
		host.tap("moreNavigation");
		host.tap("downloadManageView");
		ViewGroup bar = (ViewGroup) host.find("tabMoreGroup");
		// The last child of the tab bar is the downloaded tab; other tests open it the same way.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		host.settle(1000);
		String s = host.screen();
		assertTrue(s, s.contains("download_manager_success_list (1 rows)") && s.contains("download_success_recourse: 第一讲 汉字的起源"));
		// The file is named after the video title with .mp4, under openlearningbar/download on
		// external storage.
		File video = new File(Environment.getExternalStorageDirectory(), "openlearningbar/download/第一讲 汉字的起源.mp4");
		assertTrue(video.length() > 0);
		host.pick("download_manager_success_list", 0, false);
		assertEquals("OBMediaPlayer", host.top().getClass().getSimpleName());
		// isnet must be set by the caller, since a missing extra reads as the default 0 and fails
		// this check.
		assertEquals(90003, host.top().getIntent().getIntExtra("isnet", 0));
		assertEquals(video.getPath(), host.top().getIntent().getStringExtra("videopath"));
		host.back(host.top());
		host.settle(1000);
		// The rate control in a downloaded row asks for confirmation; accepting it must remove
		// both the row and the file on the card.
		tapInRow(host, "download_manager_success_list", 0, "download_success_rate");
		host.tap("button1");
		s = host.screen();
		assertTrue(s, s.contains("download_manager_success_list (0 rows)"));
		assertEquals(View.VISIBLE, host.find("download_success_empty_root").getVisibility());
		assertFalse(video.exists());
	}

	@Test
	public void aDownloadPausedForWantOfSpaceResumesFromTheDownloadingList() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		File card = Environment.getExternalStorageDirectory();
		// Stats are registered before the download is tapped, so the space check made at start
		// sees almost no free blocks.
		ShadowStatFs.registerStats(card, 1 << 20, 1, 1); // a full card: one block free
		openCourse(host, 0);
		waitFor(host, "第二讲 诗经选读");
		tapInRow(host, "course_video_list", 1, "videolargeclick");
		host.tap("button1");
		host.settle(2000);
		String s = host.screen();
		assertTrue(s, s.contains("toastText: 存储卡空间不足"));
		// 1 << 19 is 524288 free blocks, registered before the resume so that the later start-all
		// passes the same check.
		ShadowStatFs.registerStats(card, 1 << 20, 1 << 19, 1 << 19); // space made
		host.back(host.top());
		host.settle(1000);
		host.tap("moreNavigation");
		host.tap("downloadManageView");
		s = host.screen();
		assertTrue(s, s.contains("download_rate: 已暂停") && s.contains("button download_success_header: 全部开始"));
		// The header is the start-all button on the downloading list; it resumes the paused row.
		host.tap("download_success_header");
		host.settle(3000);
		ViewGroup bar = (ViewGroup) host.find("tabMoreGroup");
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		host.settle(1000);
		s = host.screen();
		assertTrue(s, s.contains("download_success_recourse: 第二讲 诗经选读"));
		assertTrue(new File(card, "openlearningbar/download/第二讲 诗经选读.mp4").length() > 0);
	}

	@Test
	public void aRunningDownloadPausesAndResumesFromTheDownloadingList() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		openCourse(host, 12, "现代汉语", 0);
		waitFor(host, "第一讲 普通话语音");
		tapInRow(host, "course_video_list", 0, "videolargeclick"); // the stand-in's big, slow video
		host.tap("button1");
		host.back(host.top());
		host.settle(500);
		host.tap("moreNavigation");
		host.tap("downloadManageView");
		host.settle(1000);
		String s = host.screen();
		assertTrue(s, s.contains("download_resource_name: 第一讲 普通话语音") && s.contains("KB/s"));
		File video = new File(Environment.getExternalStorageDirectory(), "openlearningbar/download/第一讲 普通话语音.mp4");
		// download_Status is the status control of the first row in the downloading list.
		host.tap("download_Status"); // pause
		host.settle(1000);
		s = host.screen();
		// The length is read just after pausing and again a second later, so an equal value shows
		// that writing stopped. part below the full length 4194344 shows the pause came mid-file.
		long part = video.length();
		assertTrue(s, s.contains("download_rate: 已暂停") && part > 0 && part < 4194344);
		host.settle(1000);
		assertEquals(part, video.length());
		host.tap("download_Status"); // resume
		host.tap("button1"); // on a mobile network: go on
		assertTrue(video.length() > part); // on from the paused bytes (Range), not from the start
		// Polls up to 60 × 250 ms for the file to reach its full length before the downloaded tab
		// is checked.
		for (int i = 0; i < 60 && video.length() < 4194344; i++) {
			host.settle(250);
		}
		host.settle(1000);
		ViewGroup bar = (ViewGroup) host.find("tabMoreGroup");
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		host.settle(1000);
		s = host.screen();
		assertTrue(s, s.contains("download_success_recourse: 第一讲 普通话语音"));
		assertEquals(4194344, video.length());
	}

	@Test
	public void theDownloadScreenTakesANetworkChangeOnAWifiOnlyDevice() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		host.tap("moreNavigation");
		host.tap("downloadManageView");
		host.settle(500);
		// a tablet with no mobile radio, on Wi-Fi
		ShadowConnectivityManager cm = Shadows.shadowOf((ConnectivityManager) host.mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Only Wi-Fi is present and active, and the mobile entry is set to null, so any lookup of
		// the mobile network by the screen gets null.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		cm.clearAllNetworks();
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setActiveNetworkInfo(wifi);
		// The shadow setters send no broadcast, so the change is announced by hand. The test
		// passes if the download screen stays on top and is not finishing.
		host.mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle(500);
		assertEquals("OBLDownloadActivity", host.top().getClass().getSimpleName());
		assertFalse(host.top().isFinishing());
	}

	@Test
	public void aResumeCancelledOnAMobileNetworkLeavesTheRowPaused() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		OBDataUtils db = OBDataUtils.getInstance(host.mApp);
		String url = "http://" + System.getProperty("obdarix.server") + "/files/v/22.mp4";
		// The row is inserted with status 4 before the screen opens, so the downloading list shows
		// it paused.
		row(db, "22", url, 1000, 4);
		host.tap("moreNavigation");
		host.tap("downloadManageView");
		host.settle(500);
		host.tap("download_Status"); // resume
		host.tap("button2"); // on a mobile network: cancel
		// Cancelling the mobile-network prompt must leave the stored status unchanged at 4.
		assertEquals(4, db.queryDownloadByFileUrl(url, "1001", "S1001", "22").fileStatus);
	}

	/**
	 * Builds a row for user 1001 and student S1001 in course 11. The file name is "f" plus the id,
	 * so id 22 maps to f22.mp4 in the task's directory. It returns the row as read back by URL,
	 * user, student code and file id.
	 */
	static OBDownloadFile row(OBDataUtils db, String id, String url, int size, int status) {
		OBDownloadFile f = new OBDownloadFile();
		f.userId = "1001";
		f.studentCode = "S1001";
		f.courseId = "11";
		f.fileId = id;
		f.fileName = "f" + id;
		f.fileType = 1;
		f.fileUrl = url;
		f.fileSize = size;
		f.fileStatus = status;
		f.fileSecondStatus = 2;
		db.addOBDownloadFile(f);
		return db.queryDownloadByFileUrl(url, "1001", "S1001", id);
	}

	@Test
	public void downloadStatusRules() throws Exception {
		AppHost host = new AppHost();
		OBDataUtils db = OBDataUtils.getInstance(host.mApp);
		File dir = new File(host.mApp.getCacheDir(), "dl");
		dir.mkdirs();
		// a download paused half way goes on from its bytes (Range) to finished: 5, in the downloaded list (3)
		String url = "http://" + System.getProperty("obdarix.server") + "/files/v/22.mp4";
		// The served file is read in full so the test knows its exact bytes and length.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			served.write(b);
		}
		in.close();
		byte[] data = served.toByteArray();
		OBDownloadFile half = row(db, "22", url, data.length, 4);
		// Writes the first half: for a 1000-byte file that is bytes 0 to 499, so the task must
		// continue from byte 500.
		FileOutputStream out = new FileOutputStream(new File(dir, "f22.mp4"));
		out.write(data, 0, data.length / 2);
		out.close();
		// run is called on the test thread, so the task has finished when it returns.
		new OBDownloadTask(host.mApp, dir.getPath() + "/", half, db).run();
		// An identical file shows the second half was appended once at the right offset, with
		// nothing duplicated or lost.
		assertTrue(Arrays.equals(data, Files.readAllBytes(new File(dir, "f22.mp4").toPath())));
		half = db.queryDownloadByFileUrl(url, "1001", "S1001", "22");
		assertEquals(5, half.fileStatus);
		assertEquals(3, half.fileSecondStatus);
		assertEquals(100, half.PrgogressRate);
		assertEquals(0, half.RemainSize);
		// the pool: a waiting task leaves the queue; the running one is told to stop and, failing, is left paused (4)
		ServerSocket silent = new ServerSocket(0); // a server that never answers
		String base = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		OBDownloadFile running = row(db, "91", base + "a.mp4", 100, 2);
		OBDownloadFile waiting = row(db, "92", base + "b.mp4", 100, 2);
		// A pool of one thread keeps task b queued while a is running.
		OBDownloadListManager pool = new OBDownloadListManager(1);
		OBDownloadTask a = new OBDownloadTask(host.mApp, dir.getPath() + "/", running, db);
		OBDownloadTask b = new OBDownloadTask(host.mApp, dir.getPath() + "/", waiting, db);
		pool.execute(a);
		pool.execute(b);
		// Waits up to 50 × 50 ms for a.isList() to become true before stopping anything.
		for (int i = 0; i < 50 && !a.isList(); i++) {
			Thread.sleep(50);
		}
		// The order matters: the waiting task is stopped only as a queued one, and a second
		// removal finds nothing.
		assertFalse(pool.stopDownloadTask(waiting)); // not running
		assertTrue(pool.stopWaitDownloadTask(waiting));
		assertFalse(pool.stopWaitDownloadTask(waiting)); // gone from the queue
		assertTrue(pool.stopDownloadTask(running));
		// Closing the socket makes the blocked request end, and the row is then polled for up to 5
		// s until it is stored as 4.
		silent.close();
		for (int i = 0; i < 50 && db.queryDownloadByFileUrl(running.fileUrl, "1001", "S1001", "91").fileStatus != 4; i++) {
			Thread.sleep(100);
		}
		assertEquals(4, db.queryDownloadByFileUrl(running.fileUrl, "1001", "S1001", "91").fileStatus);
		// The task removed from the queue never ran, so its row keeps the status 2 it was inserted
		// with.
		assertEquals(2, db.queryDownloadByFileUrl(waiting.fileUrl, "1001", "S1001", "92").fileStatus);
		pool.closePool();
	}

	@Test
	public void theDownloadServiceStopsCleanlyWhenTheAppExits() throws Exception {
		AppHost host = new AppHost();
		// The service is created before exit so that there is a running service for exit to stop.
		ServiceController<OBDownloadService> service = Robolectric.buildService(OBDownloadService.class).create();
		((OBMainApp) host.mApp).exit(); // "meos.closeapp", then the service is stopped
		host.settle(200);
		// destroy follows exit, and the test passes if neither step throws.
		service.destroy();
	}
}
