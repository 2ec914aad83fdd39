/*
 * Starts the app through AppHost.launch against the shared server and checks what the first
 * screens show. These are the logged-out main screen with its public course list and login guides,
 * paging of that list on a swipe, and a session restored from a user stored by an earlier login,
 * including its push connection.
 */
package cn.com.obdarix.openchinese.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obdarix.openchinese.AppHost;
import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.friends.chat.ChatTest;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;

/** The app's start: the welcome screen, then the main screen, logged out or with a stored user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void loggedOutStartShowsThePublicCoursesAndTheLoginGuideOnTheOtherTabs() throws Exception {
		AppHost host = new AppHost();
		// The 3000 ms given to launch covers the welcome screen before the main screen is on top.
		host.launch(3000);
		String screen = host.screen();
		assertEquals("OBLCourseMainActivity", host.top().getClass().getSimpleName());
		assertTrue(screen, screen.contains("title: 公开课"));
		assertTrue(screen, screen.contains("pub_course_name: 汉语入门"));
		// While logged out, every tab but the public courses shows the login guide. coursePublic
		// is tapped afterwards to get back to the list.
		for (String tab : new String[] { "courseNavigation", "groupNavigation", "FriendNavigation", "moreNavigation" }) {
			host.tap(tab);
			assertTrue(tab, host.find("guide_login_btn").isShown());
		}
		host.tap("coursePublic");
		host.pick("course_pub_listview", 0, false);
		assertEquals("OBMediaPlayer", host.top().getClass().getSimpleName());
	}

	@Test
	public void swipingToTheEndOfThePublicCoursesLoadsTheirNextPage() throws Exception {
		AppHost host = new AppHost();
		host.launch(3000);
		// The first page holds 4 rows, and each swipe at the end of the list adds 10, giving 14
		// and then 24.
		assertTrue(host.screen().contains("course_pub_listview (4 rows)"));
		swipeUp(host.find("course_pub_listview"));
		host.settle(2000);
		assertTrue(host.screen().contains("course_pub_listview (14 rows)"));
		ListView list = (ListView) host.find("course_pub_listview");
		// Selecting row 13, the last of 14, brings the end of the list into view, so the next
		// swipe asks for another page.
		list.setSelection(13);
		host.settle(500);
		swipeUp(list);
		host.settle(2000);
		String screen = host.screen();
		assertTrue(screen, screen.contains("course_pub_listview (24 rows)"));
	}

	/** A person's finger moving up over the view. */
	private static void swipeUp(View v) {
		// The gesture starts at 80% of the height and moves up 40 px every 20 ms for five steps,
		// then lifts 200 px above the start at 120 ms. All events share the down time t.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() * 0.8f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	@Test
	public void aStoredUserFromAnEarlierLoginRestoresTheSession() throws Exception {
		AppHost first = new AppHost();
		first.login("student1", "123456");
		// Finishing the first host's screen ends that run; only the user it stored carries over to
		// the next AppHost.
		first.top().finish();
		first.settle(100);

		AppHost host = new AppHost(); // the app started anew
		host.launch(3000);
		assertEquals("OBLCourseMainActivity", host.top().getClass().getSimpleName());
		assertTrue(OBMainApp.isLogin);
		assertEquals("2001", OBMainApp.currentUser.userBaseID);
		// The restored user, its token, and the push client's subscriber number and token must all
		// agree.
		assertEquals("2001", MqttClientHelper.userSubNumber);
		assertTrue(OBMainApp.currentUser.token.length() > 0);
		assertEquals(OBMainApp.currentUser.token, MqttClientHelper.token);
		String screen = host.screen();
		assertTrue(screen, screen.contains("title: 课程"));
		// the restored session's push connection: a letter arrives live
		ChatTest.assertLetterArrivesLive(host, "2001", "早上好");
	}
}
