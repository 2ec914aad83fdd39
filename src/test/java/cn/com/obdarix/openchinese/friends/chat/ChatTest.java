/*
 * End-to-end tests of private letters and push. The app runs as one logged-in user inside AppHost,
 * while the static helpers here act as the other user through HTTP form posts and multipart
 * uploads to the local server, or as a second push client on its broker. A typical test sends with
 * post, waits with host.settle while the app fetches, stores and shows the letter, then checks the
 * rendered screen, the notification shadow, OBDataUtils rows, or what the server hands back from
 * getNew. The parsing tests call MqttClientHelper's ParseMessage task directly.
 * MqttClientHelper.userSubNumber, MqttClientHelper.token and TestPushService.got are static, so
 * each test sets the values it relies on.
 */
package cn.com.obdarix.openchinese.friends.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.obdarix.android.mqtt.MqttResponse;
import cn.com.obdarix.android.push.sdk.AbstractPushService;
import cn.com.obdarix.openchinese.AppHost;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;

/**
 * Private letters and push. The app is one user; the other side is a plain client of the stand-in
 * server's chat endpoints, or a second push client on its broker.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@BeforeClass
	public static void server() throws Exception {
		// Starts the server once for the class, so letters and uploads from earlier tests stay on
		// it.
		AppHost.startServer();
	}

	// ------------------------------------------------------------------ the other side

	public static String post(String path, String... kv) throws Exception {
		// kv holds alternating keys and values, so its length must be even; only the values are
		// URL-encoded, and '&' goes before every pair but the first.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// A relative path opens with output enabled, so writing the body makes this a POST
		// request.
		HttpURLConnection c = open(path);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return new String(read(c.getInputStream()), "UTF-8");
	}

	/** multipart with one file "uploadFile" */
	static String upload(String path, byte[] file, String name, String... kv) throws Exception {
		// Each kv pair becomes its own form part with boundary XyZ, followed by the single file
		// part, and the body ends with the closing boundary marked by "--".
		HttpURLConnection c = open(path);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		for (int i = 0; i < kv.length; i += 2) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(file);
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		return new String(read(c.getInputStream()), "UTF-8");
	}

	private static HttpURLConnection open(String path) throws Exception {
		// A relative path is prefixed with the server host and port read from a system property; a
		// full URL, such as a file link returned by the server, is used as it stands and fetched
		// without a body.
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : "http://"
				+ System.getProperty("obdarix.server") + path).openConnection();
		c.setDoOutput(!path.startsWith("http"));
		return c;
	}

	private static byte[] read(InputStream in) throws Exception {
		// Copies the stream in 4096-byte chunks until read returns no more bytes, then closes it.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	public static String token(String account) throws Exception {
		// Logs in over HTTP with the shared test password and returns payload.token from the JSON
		// reply.
		return new JSONObject(post("/api/obs/login", "u", account, "p", "123456")).getJSONObject("payload").getString("token");
	}

	static String fetch(String token, String user) throws Exception {
		// pageSize 999 asks for the user's letters in a single page, and the raw JSON is returned.
		return post("/api/msg/getNew", "token", token, "toUser", user, "pageSize", "999");
	}

	/** a second push client (the SDK's base service as an app subclasses it) */
	public static class TestPushService extends AbstractPushService {
		/**
		 * Each push's content is kept here as a string; the list is static, so a test must clear
		 * it before use.
		 */
		static final List<String> got = new ArrayList<String>();

		@Override
		public void publishArrived(MqttResponse response, int qos, boolean retained) throws Exception {
			got.add(new String(response.getContent()));
		}
	}

	private static TestPushService pushClient(String user) {
		// The user is registered before onCreate runs on the built service.
		TestPushService s = Robolectric.buildService(TestPushService.class).get();
		s.registorUser(user);
		s.onCreate();
		return s;
	}

	private static boolean notified(AppHost host, int id) {
		// Looks up a posted notification by id; the tests pass string resource ids as the ids for
		// letters and for notices.
		return shadowOf((NotificationManager) host.mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id) != null;
	}

	/** once the push connection is up, student2 writes to the user: the push rings and the letter is stored */
	public static void assertLetterArrivesLive(AppHost host, String toUser, String content) throws Exception {
		host.settle(2000);
		// The content doubles as the message id, so every call sends a distinct letter.
		post("/api/msg/sendText", "token", token("student2"), "fromUser", "2002", "toUser", toUser, "content", content, "id", content);
		host.settle(2000);
		// The session id is the receiver, a dot and the sender 2002, and the newest row must carry
		// this content.
		ArrayList<OBLFriendMessage> got = OBDataUtils.getInstance(host.mApp).queryMessageBySessionid(toUser + ".2002");
		assertEquals(content, got.get(got.size() - 1).getmMsgContent());
	}

	private static String screen(AppHost host, long ms) throws Exception {
		host.settle(ms);
		String s = host.screen();
		// The rendered screen is printed as well, so a failing run shows what was on screen.
		System.out.print(s);
		return s;
	}

	// ------------------------------------------------------------------ jobs

	/** student2 writes; the app (student1) is rung, stores, lists and opens it, and answers. */
	@Test
	public void aLetterIsReceivedListedAndAnswered() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		host.settle(2000);
		String t2 = token("student2");
		// This letter arrives before the friend tab is opened, so the badge shows 1 and a
		// notification is posted.
		post("/api/msg/sendText", "token", t2, "fromUser", "2002", "toUser", "2001", "content", "你好，学生一", "id", "a1");
		host.tap("FriendNavigation");
		String s = screen(host, 2000);
		assertTrue(s, s.contains("privateLetterNumber: 1"));
		assertTrue(notified(host, cn.com.obdarix.openchinese.R.string.app_version_name));
		host.tap("privateLetterView");
		// a second letter while the list is open: still one row for the conversation (S5), count 2
		post("/api/msg/sendText", "token", t2, "fromUser", "2002", "toUser", "2001", "content", "在吗", "id", "a2");
		s = screen(host, 2000);
		assertTrue(s, s.contains("friendMsgListView (1 rows)") && s.contains("unReadNumber: 2") && s.contains("在吗"));
		host.pick("friendMsgListView", 0, false);
		host.type("ChatMsgEditText", "收到了");
		host.tap("sendChatMsgBtn");
		s = screen(host, 1500);
		assertTrue(s, s.contains("title: 学生二") && s.contains("chatMsgListView (3 rows)") && s.contains("收到了"));
		// The reply is checked for the escaped Unicode form of the sent text.
		assertTrue(fetch(t2, "2002").contains("\\u6536\\u5230\\u4e86")); // 收到了
		// a letter to the open chat is appended at once
		post("/api/msg/sendText", "token", t2, "fromUser", "2002", "toUser", "2001", "content", "再见", "id", "a3");
		s = screen(host, 2000);
		assertTrue(s, s.contains("chatMsgListView (4 rows)") && s.contains("再见"));
		host.back(host.top());
		s = screen(host, 1000);
		// Back on the list the conversation is still one row, and its unread count is gone because
		// the chat was opened.
		assertTrue(s, s.contains("friendMsgListView (1 rows)") && !s.contains("unReadNumber"));
	}

	/** the letter list: search, long-press select and delete, "send message" through the friend list */
	@Test
	public void letterListSearchDeleteAndSendMode() throws Exception {
		AppHost host = new AppHost();
		host.login("teacher1", "123456");
		host.settle(1000);
		post("/api/msg/sendText", "token", token("student2"), "fromUser", "2002", "toUser", "2009", "content", "作业收到了吗", "id", "d1");
		post("/api/msg/sendText", "token", token("student3"), "fromUser", "2003", "toUser", "2009", "content", "老师好", "id", "d2");
		host.settle(2000);
		host.tap("FriendNavigation");
		host.tap("privateLetterView");
		String s = screen(host, 500);
		// The row count is read from the adapter, since earlier tests in the class may have left
		// other letters to this user on the server.
		int rows = ((android.widget.AdapterView<?>) host.find("friendMsgListView")).getCount();
		// The later letter is listed above the earlier one.
		assertTrue(s, rows >= 2 && s.indexOf("老师好") < s.indexOf("作业收到了吗"));
		// A search for the sender's display name narrows the list to that one conversation.
		host.type("searchEditText", "学生三");
		s = screen(host, 500);
		assertTrue(s, s.contains("friendMsgListView (1 rows)") && s.contains("老师好"));
		host.type("searchEditText", "");
		// The true argument long-presses, which enters select mode with one row selected.
		host.pick("friendMsgListView", 0, true);
		s = screen(host, 500);
		assertTrue(s, s.contains("已选择1条"));
		// In select mode the first menu item deletes the selection, so one row less remains and
		// that letter is gone.
		host.menu(host.top(), 0);
		s = screen(host, 500);
		assertTrue(s, s.contains("friendMsgListView (" + (rows - 1) + " rows)") && !s.contains("老师好"));
		// Outside select mode the same menu item opens the friend list, where a tap on a contact
		// opens a chat ready for input.
		host.menu(host.top(), 0);
		s = screen(host, 1000);
		assertTrue(s, s.contains("OBLFriendListActivity"));
		host.pick("contactListView", 0, false);
		s = screen(host, 1000);
		assertTrue(s, s.contains("OBLFriendPrivateLetterChatActivity") && s.contains("ChatMsgEditText"));
	}

	/** a picture and a voice from him show in the chat; a picture from the album and a held-down voice reach him */
	@Test
	public void pictureAndVoiceRoundTrip() throws Exception {
		AppHost host = new AppHost();
		host.login("teacher1", "123456");
		host.settle(2000);
		String t1 = token("student1");
		// The picture bytes come from one of the app's own drawables.
		byte[] png = read(host.mApp.getResources().openRawResource(cn.com.obdarix.openchinese.R.drawable.img_learningbar_laucher));
		upload("/api/msg/sendImage", png, "p.png", "token", t1, "fromUser", "2001", "toUser", "2009", "id", "p1");
		// The voice file is 9 bytes long, and the stored audio file must have exactly that length.
		upload("/api/msg/sendSound", new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 }, "v.amr", "token", t1, "fromUser",
				"2001", "toUser", "2009", "soundLength", "3", "id", "v1");
		host.settle(3000);
		host.tap("FriendNavigation");
		host.tap("privateLetterView");
		host.pick("friendMsgListView", 0, false);
		String s = screen(host, 1500);
		// Session 2009.2001 shows the picture first and the voice second.
		assertTrue(s, s.contains("title: 学生一") && s.contains("chatMsgListView (2 rows)"));
		ArrayList<OBLFriendMessage> rows = OBDataUtils.getInstance(host.mApp).queryMessageBySessionid("2009.2001");
		assertTrue(rows.get(1).getmMsgAudioPath() != null && new File(rows.get(1).getmMsgAudioPath()).length() == 9);
		// the picture row opens the full-size view
		host.pick("chatMsgListView", 0, false);
		host.find("MessageContentImage").performClick();
		s = screen(host, 2000);
		assertTrue(s, s.contains("OBLFriendViewImage"));
		host.back(host.top());
		host.settle(1000);
		// send one from the album: the system hands back the picked picture
		host.tap("ChatMsgMoreImg");
		host.tap("ChatAlbumImg");
		File pick = new File(host.mApp.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(pick);
		out.write(png);
		out.close();
		Activity chat = host.top();
		Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		// onActivityResult is protected, so it is called through reflection with the activity's
		// own REQUEST_ALBUM code and an intent whose data is the picture file, as a picker would
		// answer.
		result.invoke(chat, requestCode(chat, "REQUEST_ALBUM"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pick)));
		host.tap("SubmitImageBtn");
		s = screen(host, 2000);
		assertTrue(s, s.contains("chatMsgListView (3 rows)"));
		// The newest item for 2001 must be the picture: code "23", sender 2009, and the file at
		// its url as long as the original PNG.
		org.json.JSONArray items = new JSONObject(fetch(t1, "2001")).getJSONObject("payload").getJSONArray("items");
		JSONObject got = items.getJSONObject(items.length() - 1).getJSONObject("message");
		assertEquals("23", got.getString("code"));
		assertEquals("2009", got.getString("fromUser"));
		assertEquals(png.length, read(open(got.getString("url")).getInputStream()).length);
		// hold to talk: the microphone fills the file the recorder was given; letting go sends it
		host.tap("ChatMsgAudioImg");
		android.view.View talk = host.find("SendChatAudioBtn");
		// The press starts a recording into the file held in mAudioFile, and the test writes 8
		// bytes into that file itself before the finger is lifted.
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		java.lang.reflect.Field recorded = chat.getClass().getDeclaredField("mAudioFile");
		recorded.setAccessible(true);
		out = new FileOutputStream((File) recorded.get(chat));
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 4, 5 });
		out.close();
		host.settle(2000);
		// Lifting the finger sends the recording: the chat gains a fourth row and the server holds
		// an item with code "21" whose file is 8 bytes.
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		s = screen(host, 2000);
		assertTrue(s, s.contains("chatMsgListView (4 rows)"));
		items = new JSONObject(fetch(t1, "2001")).getJSONObject("payload").getJSONArray("items");
		got = items.getJSONObject(items.length() - 1).getJSONObject("message");
		assertEquals("21", got.getString("code"));
		assertEquals(8, read(open(got.getString("url")).getInputStream()).length);
	}

	/** after a delete in select mode, a tap on a row opens that letter again */
	@Test
	public void aTapAfterADeleteOpensTheLetter() throws Exception {
		AppHost host = new AppHost();
		host.login("student3", "123456");
		host.settle(1000);
		post("/api/msg/sendText", "token", token("student1"), "fromUser", "2001", "toUser", "2003", "content", "早", "id", "k1");
		post("/api/msg/sendText", "token", token("teacher1"), "fromUser", "2009", "toUser", "2003", "content", "晚", "id", "k2");
		host.settle(2000);
		host.tap("FriendNavigation");
		host.tap("privateLetterView");
		host.pick("friendMsgListView", 0, true);
		host.menu(host.top(), 0);
		// After the delete, a plain tap on row 0 opens the chat rather than selecting the row
		// again.
		host.pick("friendMsgListView", 0, false);
		String s = screen(host, 1000);
		assertTrue(s, s.contains("OBLFriendPrivateLetterChatActivity"));
	}

	private static int requestCode(Activity a, String name) throws Exception {
		// getInt(null) works only for a static field, which the album request code is expected to
		// be.
		java.lang.reflect.Field f = a.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** the same user logs in elsewhere: the app is told to log in again, and gets its push back when it does */
	@Test
	public void kickOut() throws Exception {
		AppHost host = new AppHost();
		host.login("student3", "123456");
		host.settle(2000);
		// A second client registered as 2003 takes over the push connection, and the app falls
		// back to the login screen with a message.
		pushClient("2003");
		String s = screen(host, 3000);
		assertTrue(s, s.contains("OBLLoginActivity") && s.contains("您的帐号已在其他地方登录"));
		// logged in here again: the push connection is this device's again
		host.login("student3", "123456");
		assertLetterArrivesLive(host, "2003", "回来了");
	}

	/** after 切换用户 the push connection is the new user's: a letter to that user arrives live */
	@Test
	public void aLetterReachesTheUserLoggedInAfterSwitching() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		host.settle(2000);
		host.menu(host.top(), 0);
		host.menu(host.top(), 0);
		host.tap("OKBtn");
		host.login("student3", "123456");
		assertLetterArrivesLive(host, "2003", "换人了");
	}

	/** a notice from the school: stored, notified, counted, listed unread and shown */
	@Test
	public void systemNotice() throws Exception {
		AppHost host = new AppHost();
		host.login("student2", "123456");
		host.settle(2000);
		post("/api/msg/sendNotice", "toUser", "2002", "MsgTitle", "放假通知", "MsgContent", "下周一放假。");
		host.settle(3000);
		assertTrue(notified(host, cn.com.obdarix.openchinese.R.string.app_version));
		host.tap("moreNavigation");
		String s = screen(host, 1000);
		assertTrue(s, s.contains("newSysNCountText: 1"));
		host.tap("mineNotifactionView");
		s = screen(host, 1000);
		assertTrue(s, s.contains("noticeName: 放假通知"));
		assertEquals(android.view.View.VISIBLE, host.find("noticeNewIcon").getVisibility());
		host.pick("userBlockList", 0, false);
		s = screen(host, 1000);
		assertTrue(s, s.contains("OBLSysNoticeDetailActivity") && s.contains("下周一放假。"));
	}

	/** the push SDK's base service connects, registers its user and receives a push */
	@Test
	public void pushServiceReceivesAPush() throws Exception {
		TestPushService.got.clear();
		TestPushService s = pushClient("2009");
		// Retries the push every 100 ms, up to 50 times, while the server answers with status
		// false, so the client has time to register.
		for (int i = 0; i < 50 && post("/api/push/mqtt/fullPostPush2user.json", "toUser", "2009", "type", "2", "code", "30",
				"fromAppKey", "k", "fromToken", "t", "fromUser", "1", "data", "hello").contains("\"status\":false"); i++) {
			Thread.sleep(100);
		}
		// Then waits up to 5 seconds for the client to get the push; exactly one must arrive,
		// ending with the data after a closing bracket.
		for (int i = 0; i < 50 && TestPushService.got.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(TestPushService.got.toString(), TestPushService.got.size() == 1 && TestPushService.got.get(0).endsWith("]hello"));
		// The client is destroyed so it does not stay connected into later tests.
		s.onDestroy();
	}

	// ------------------------------------------------------------------ rules

	/** how a fetched batch is parsed: session ids, codes 80 (replace), 83 (wipe), 82 (stop), notices */
	@Test
	public void messageParsingRules() throws Exception {
		MqttClientHelper svc = Robolectric.buildService(MqttClientHelper.class).create().get();
		// With owner 2001 the session ids become "2001.<sender>".
		MqttClientHelper.userSubNumber = "2001";
		String items = item("2", "20", "2002", "一") + "," + item("2", "80", "2003", "加我") + "," + item("2", "80", "2003", "加我吧")
				+ "," + item("2", "20", "2009", "x") + "," + item("2", "83", "2009", "")
				+ ",{\"message\":{\"type\":\"1\",\"code\":\"20\",\"MsgContent\":\"c\",\"MsgTitle\":\"t\",\"MsgBeginTime\":\"\",\"MsgEndTime\":\"\",\"MsgSource\":\"\",\"CreateDate\":\"\",\"CreateMan\":\"\",\"CreateSendName\":\"\",\"MsgStatus\":\"1\",\"MsgId\":\"77\",\"postTime\":\"5\"}},"
				+ item("2", "82", "2002", "") + "," + item("2", "20", "2002", "after");
		// The task's doInBackground is called directly, so the whole batch is handled before the
		// next line: 2002 gets "一"; two code-80 items from 2003 leave only the later one; the 83
		// item empties session 2009 including "x"; the notice is stored; and after the 82 from
		// 2002 the item "after" is not stored.
		svc.new ParseMessage(MessageHandler.getInstance()).doInBackground("{\"payload\":{\"items\":[" + items + "]}}", "20131204");
		OBDataUtils db = OBDataUtils.getInstance(svc);
		ArrayList<OBLFriendMessage> s2 = db.queryMessageBySessionid("2001.2002");
		assertEquals(1, s2.size());
		assertEquals("一", s2.get(0).getmMsgContent());
		ArrayList<OBLFriendMessage> s3 = db.queryMessageBySessionid("2001.2003");
		assertEquals(1, s3.size());
		assertEquals("加我吧", s3.get(0).getmMsgContent());
		assertEquals(0, db.queryMessageBySessionid("2001.2009").size());
		assertEquals("t", db.querySysNoticeByMsgId("2001").get(0).getmMsgTittle());
		// One unread letter remains in each of the two sessions, 2 in total.
		assertEquals(2, db.queryUnReadMsgBySessionId("2001.2002") + db.queryUnReadMsgBySessionId("2001.2003"));
	}

	/** one fetched item that lacks a field does not cost the rest of the batch */
	@Test
	public void aFetchedItemMissingAFieldCostsOnlyThatItem() throws Exception {
		MqttClientHelper svc = Robolectric.buildService(MqttClientHelper.class).create().get();
		MqttClientHelper.userSubNumber = "2001";
		// Removing fromUserSmallFace from the first item makes only that item fail, and the letter
		// from 2002 is still stored.
		String items = item("2", "20", "2003", "一").replace(",\"fromUserSmallFace\":\"\"", "") + "," + item("2", "20", "2002", "二");
		svc.new ParseMessage(MessageHandler.getInstance()).doInBackground("{\"payload\":{\"items\":[" + items + "]}}", "20131204");
		ArrayList<OBLFriendMessage> s2 = OBDataUtils.getInstance(svc).queryMessageBySessionid("2001.2002");
		assertEquals(1, s2.size());
		assertEquals("二", s2.get(0).getmMsgContent());
	}

	private static String item(String type, String code, String from, String content) {
		// postTime comes from System.nanoTime, so items built one after another get distinct,
		// increasing times; every item is addressed to 2001.
		return "{\"message\":{\"type\":\"" + type + "\",\"code\":\"" + code + "\",\"fromUser\":\"" + from
				+ "\",\"fromUserName\":\"u" + from + "\",\"fromUserSmallFace\":\"\",\"toUser\":\"2001\",\"status\":\"1\",\"postTime\":\""
				+ System.nanoTime() + "\",\"content\":\"" + content + "\"}}";
	}

	/** a service that started before anyone logged in connects once the network comes back (S8) */
	@Test
	public void networkBackStartsTheConnection() throws Exception {
		AppHost host = new AppHost();
		host.launch(2000);
		// The service is started while nobody is logged in, so it is not connected at first.
		host.mApp.startService(new Intent(host.mApp, MqttClientHelper.class));
		host.settle(1000);
		MqttClientHelper svc = cn.com.obdarix.openchinese.activity_v8.OBLBaseActivity.mChatClient;
		assertTrue(!svc.isAlreadyConnected());
		MqttClientHelper.userSubNumber = "2002";
		// The user and token are set as statics, and the connectivity broadcast makes the service
		// try to connect; the test then polls up to 50 times at 100 ms.
		MqttClientHelper.token = token("student2");
		host.mApp.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		for (int i = 0; i < 50 && !svc.isAlreadyConnected(); i++) {
			host.settle(100);
		}
		assertTrue(svc.isAlreadyConnected());
	}
}
