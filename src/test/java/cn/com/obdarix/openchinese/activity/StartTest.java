package cn.com.obdarix.openchinese.activity;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obdarix.openchinese.AppHost;

/** The app's start: the welcome screen, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void loggedOutStartReachesThePublicCourses() throws Exception {
		AppHost host = new AppHost();
		host.launch(3000);
		System.out.print(host.screen());
		assertEquals("OBLCourseMainActivity", host.top().getClass().getSimpleName());
	}
}
