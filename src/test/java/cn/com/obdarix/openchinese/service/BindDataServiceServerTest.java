/*
 * Drives BindDataService against a StandInServer that is started once per class on a local port,
 * and checks the broadcast sent to the asking screen's action. The server address is held in a
 * system property, which setUp and tearDown reset to the shared port. Each test calls one service
 * method. reply() then pumps the main looper until a broadcast arrives, checks its tasktype and
 * action extras, and returns the response. Four HTTP calls and one SOAP call go through the
 * running server, and the last test points the property at a port where nothing listens.
 */
package cn.com.obdarix.openchinese.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.com.obdarix.openchinese.activity_v8.course.GetVodCourseListResponse;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetUserBlockResponse;
import cn.com.obdarix.openchinese.dataresponse.GetVersionInfoResponse;
import cn.com.obdarix.openchinese.dataresponse.LoginResponse;
import cn.com.obdarix.openchinese.utils.Configuration;
import cn.com.obdarix.standin.StandInServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * BindDataService → stand-in server → the broadcast the asking screen receives, over HTTP and SOAP,
 * and a transport failure (Meos_Ex, code 40001).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindDataServiceServerTest {

	/** the asking screen: its class name is the broadcast action */
	static class AskingScreen extends Activity {
	}

	/**
	 * Chosen once for the whole class; every test reaches the server through this port.
	 */
	private static int sPort;

	private final List<Intent> mReceived = new ArrayList<Intent>();
	private BindDataService mService;

	/**
	 * The OS picks a free port when the socket binds to port 0, and the socket is closed right
	 * away, so the port is free only at that moment and nothing reserves it afterwards.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		sPort = freePort();
		// a server left running by another test class would keep its own port
		StandInServer.stop();
		// The two ports are obtained separately, and only the first is written into the server
		// property that the service is pointed at.
		StandInServer.start(sPort, freePort());
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
		// Clearing the property keeps this class's address out of any test class that runs later
		// in the same JVM.
		System.clearProperty(Configuration.SERVER_PROPERTY);
	}

	@Before
	public void setUp() {
		// The property is set before the service is created, so every test begins aimed at the
		// running server.
		System.setProperty(Configuration.SERVER_PROPERTY, "127.0.0.1:" + sPort);
		// setupService builds the service and runs its create step, so each test gets a fresh
		// BindDataService.
		mService = Robolectric.setupService(BindDataService.class);
		// JUnit makes a new instance for each test, so mReceived starts empty each time; any
		// broadcast whose action is AskingScreen's class name is collected in it.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mReceived.add(intent);
			}
		}, new IntentFilter(AskingScreen.class.getName()));
	}

	@After
	public void tearDown() {
		// Undoes the transport-failure test's switch to an unused port.
		System.setProperty(Configuration.SERVER_PROPERTY, "127.0.0.1:" + sPort);
	}

	/** waits for the one reply broadcast and returns its response */
	private BusinessResponse reply(String taskType) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Broadcasts are delivered only when the main looper is idled. The 20 ms sleep gives the
		// service's own work time to finish. The loop stops as soon as anything arrives and gives
		// up after 30 seconds.
		while (mReceived.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// On a timeout the size is 0 and this fails; it also fails if two broadcasts were
		// delivered in the same idle.
		assertEquals(1, mReceived.size());
		Intent intent = mReceived.get(0);
		assertEquals(taskType, intent.getStringExtra("tasktype"));
		assertNotNull(intent.getStringExtra("action"));
		return (BusinessResponse) intent.getSerializableExtra("response");
	}

	@Test
	public void httpLogin() throws Exception {
		// The seven trailing arguments are left null; the ids checked below are what the server
		// returns for this account.
		mService.login(AskingScreen.class, "student1", "123456", null, null, null, null, null, null, null);
		LoginResponse response = (LoginResponse) reply("User_Login");
		assertTrue(response.getStatus());
		assertEquals("1001", response.getmUserId());
		assertEquals("2001", response.getmUserBaseID());
		assertEquals("S1001", response.getmProfessions().get(0).jStudentCode);
	}

	@Test
	public void httpRefusalCarriesANumericCode() throws Exception {
		mService.login(AskingScreen.class, "student1", "wrong", null, null, null, null, null, null, null);
		BusinessResponse response = reply("User_Login");
		assertFalse(response.getStatus());
		// parseInt throws if the code is not numeric, which also fails the test.
		assertTrue(Integer.parseInt(response.getCode()) > 0);
	}

	@Test
	public void httpPaging() throws Exception {
		mService.getVodCourseList(AskingScreen.class, 2, 3);
		GetVodCourseListResponse response = (GetVodCourseListResponse) reply("Get_Vod_Course_List");
		assertTrue(response.getStatus());
		assertEquals(2, response.getOffset());
		assertEquals(response.getCoursesList().size(), response.getCount());
		// The count must match the list it came with and fit inside the total; for example, offset
		// 2 and count 3 need a total of at least 5.
		assertTrue(response.getTotal() >= response.getOffset() + response.getCount());
	}

	@Test
	public void theUserBlockMessageAsksForTheBlocks() throws Exception {
		mService.getUserBlockMessage(AskingScreen.class, "2003", "");
		GetUserBlockResponse response = (GetUserBlockResponse) reply("Get_User_Block_Info");
		assertTrue(response.getStatus());
		assertEquals(1, response.getCurUserBlockList().size());
	}

	@Test
	public void soapCall() throws Exception {
		mService.GetOBVersionInfo(AskingScreen.class);
		GetVersionInfoResponse response = (GetVersionInfoResponse) reply("Ob_Check_Version");
		assertTrue(response.getStatus());
		assertTrue(response.getVersionInfo().getmVersionNum() > 0);
		assertTrue(response.getVersionInfo().getmVersionName().length() > 0);
	}

	@Test
	public void transportFailureIsMeosEx40001() throws Exception {
		// The port has just been freed, so the connection is refused. The SOAP call and the HTTP
		// call are then expected to report the same Meos_Ex code.
		System.setProperty(Configuration.SERVER_PROPERTY, "127.0.0.1:" + freePort());
		mService.GetOBVersionInfo(AskingScreen.class);
		BusinessResponse soap = reply("Meos_Ex");
		assertEquals("40001", soap.getCode());
		// reply() requires exactly one broadcast and reads index 0, so the SOAP reply must be
		// removed first.
		mReceived.clear();
		mService.login(AskingScreen.class, "student1", "123456", null, null, null, null, null, null, null);
		BusinessResponse http = reply("Meos_Ex");
		assertFalse(http.getStatus());
		assertEquals("40001", http.getCode());
	}
}
