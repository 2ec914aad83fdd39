/*
 * Drives the personal home tab and the friend screens it opens by logging in an account, tapping
 * through the UI and reading text dumps of the screen. The server side is then checked with direct
 * API posts made through the chat test's helper. Results that other screens would return are
 * delivered by calling onActivityResult through reflection. The tests rest on ids seen here: 2001
 * holds student1's profile, 2003 is student3, 2002 sends the request that is accepted, and 2009 is
 * the page student1 visits.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obdarix.openchinese.AppHost;
import cn.com.obdarix.openchinese.friends.chat.ChatTest;
import cn.com.obdarix.openchinese.utils.OBSharedPreferences;
import cn.com.obdarix.openchinese.views.OBFriendCharListView;

/** The personal home tab and the friends screens it opens, for a logged-in student. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	private static AppHost home(String account) throws Exception {
		// Each test gets a fresh host and login, and the settle lets the home tab load before
		// screens are read.
		AppHost host = new AppHost();
		host.login(account, "123456");
		host.tap("FriendNavigation");
		host.settle(1000);
		return host;
	}

	private static String screen(AppHost host) {
		String s = host.screen();
		System.out.print(s);
		return s;
	}

	private static JSONObject api(String path, String... kv) throws Exception {
		return new JSONObject(ChatTest.post(path, kv));
	}

	private static void result(Activity a, int code, Intent data) throws Exception {
		// onActivityResult is protected, so it is looked up on Activity and made accessible. The
		// result code is always RESULT_OK, and the request code is whatever the caller passes.
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(a, code, Activity.RESULT_OK, data);
	}

	/** name, score and level, counts, visitors; a visitor's page, and the visit recorded as mine (S1) */
	@Test
	public void personalHome() throws Exception {
		AppHost host = home("student1");
		String s = screen(host);
		// The home shows two friends and at least one visitor row, which the next step opens.
		assertTrue(s, s.contains("friendMianName: 学生一") && s.contains("totalText: 总积分：") && s.contains("等级：")
				&& s.contains("好友 (2)") && !s.contains("visitHistoryList (0 rows)"));
		host.pick("visitHistoryList", 0, false);
		s = screen(host);
		assertTrue(s, s.contains("OBLFriendHomePageActivity") && s.contains("friendName: 李老师"));
		// Opening the visitor's page records a visit, so user 2009's page now lists 2001 as its
		// first visitor.
		JSONArray visitors = api("/api/friend/getHomePageInfo", "userBaseID", "2009").getJSONObject("Data").getJSONArray("jVisitors");
		assertEquals(2001, visitors.getJSONObject(0).getInt("jUserID"));
	}

	/** profile edits: the checks before sending, a taken nickname, e-mail (title S2), sex, photo */
	@Test
	public void editProfile() throws Exception {
		AppHost host = home("student1");
		host.tap("editFriendInfoBtn");
		host.tap("editingPersonalInfo_nickName");
		// A space and "!" fail the nickname character rule before anything is sent.
		host.type("personInfoEdit", "学生 1!");
		host.tap("submitBtn");
		String s = screen(host);
		assertTrue(s, s.contains("昵称只能包含汉字、字母和数字"));
		host.back(host.top());
		// Eleven characters exceed the nickname length limit, which is reported as a toast.
		host.type("personInfoEdit", "一二三四五六七八九十一");
		host.tap("submitBtn");
		assertTrue(screen(host).contains("toastText: 输入的内容超出字数限制"));
		// The server refuses a nickname another account already holds, and the edit screen stays
		// open.
		host.type("personInfoEdit", "学生二");
		host.tap("submitBtn");
		s = screen(host);
		assertTrue(s, s.contains("OBLFriendEditPersonActivity") && s.contains("该名称已存在"));
		host.back(host.top());
		host.settle(500);
		host.tap("editingPersonalInfo_phone");
		// A single digit fails the phone format check.
		host.type("personInfoEdit", "5");
		host.tap("submitBtn");
		assertTrue(screen(host).contains("电话号码格式不正确"));
		host.back(host.top());
		host.back(host.top());
		host.settle(500);
		host.tap("editingPersonalInfo_email");
		s = screen(host);
		assertTrue(s, s.contains("title: 修改邮箱"));
		host.type("personInfoEdit", "new@example.com");
		host.tap("submitBtn");
		s = screen(host);
		// Saving the e-mail returns to the personal info screen with the new value, while other
		// fields such as the location are unchanged.
		assertTrue(s, s.contains("OBLFriendPersionalInfoActivity") && s.contains("editingPersonalInfo_emailDesc: new@example.com")
				&& s.contains("editingPersonalInfo_locationDesc: 北京"));
		host.tap("editingPersonalInfo_gender");
		System.out.print(screen(host));
		host.pick("itemList", 1, false);
		host.settle(1000);
		assertTrue(screen(host).contains("editingPersonalInfo_genderDesc: 女"));
		// The server's detail for 2001 confirms the e-mail was stored, not only shown.
		JSONObject d = api("/api/friend/getPersonalDetail", "userBaseID", "2001").getJSONObject("Data");
		assertEquals("new@example.com", d.getString("jUserEmail"));
		// the photo: the crop screen hands back a bitmap that is uploaded as the avatar
		String icon = d.getString("jUserIcon");
		// The top activity receives a 64 by 64 bitmap under the "data" extra with request code
		// 10013, as a returning crop screen would deliver it. The upload runs during the settle,
		// and the icon the server then reports must differ from the one read before.
		result(host.top(), 10013, new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		host.settle(2000);
		d = api("/api/friend/getPersonalDetail", "userBaseID", "2001").getJSONObject("Data");
		assertTrue(d.toString(), !icon.equals(d.getString("jUserIcon")));
	}

	/** the background picked is kept and shown; score details list the student's rows */
	@Test
	public void backgroundAndScore() throws Exception {
		AppHost host = home("student1");
		host.tap("chanageBgText");
		host.pick("FriendBgListView", 2, false);
		host.settle(500);
		// The chosen background's list position, 2, is kept in shared preferences under frinedbg.
		assertEquals(2, OBSharedPreferences.getInstance(host.mApp).getIntValue("frinedbg"));
		host.back(host.top());
		host.settle(500);
		screen(host);
		host.tap("socreTopView");
		String s = screen(host);
		// Splitting on the field name gives one more piece than there are occurrences, so length
		// minus one counts the score rows. For example, "a X b X c" splits into 3 pieces, meaning
		// 2 rows. This student has eight.
		assertTrue(s, s.contains("userTotalScoreText: 总积分：") && s.split("scoreTitleText").length - 1 == 8);
	}

	/** a teacher's score details show the teacher's rows */
	@Test
	public void teacherScoreRows() throws Exception {
		AppHost host = home("teacher1");
		host.tap("socreTopView");
		String s = screen(host);
		assertEquals(s, 5, s.split("scoreTitleText").length - 1);
	}

	/** friends by letter with the letter strip and filter; a friend's friends and themes */
	@Test
	public void friendListAndLetterIndex() throws Exception {
		AppHost host = home("student1");
		host.tap("friendListView");
		String s = screen(host);
		// Contacts sit under letter headers, with L before 李老师 and X before 学生二.
		assertTrue(s, s.indexOf("nameIndexText: L") < s.indexOf("李老师") && s.indexOf("nameIndexText: X") < s.indexOf("学生二"));
		OBFriendCharListView strip = (OBFriendCharListView) host.find("charListView");
		// The strip is drawn onto a bitmap of at least 1 by 1 so its letter rectangles exist
		// before one is read. CHAR_ARRAY gives each letter's index into mRects.
		strip.draw(new Canvas(Bitmap.createBitmap(Math.max(1, strip.getWidth()), Math.max(1, strip.getHeight()), Bitmap.Config.ARGB_8888)));
		int k = java.util.Arrays.asList(cn.com.obdarix.openchinese.utils.Constants.CHAR_ARRAY).indexOf("X");
		int x = strip.mRects[k].centerX(), y = strip.mRects[k].centerY();
		long t = SystemClock.uptimeMillis();
		// Outside touch mode the list keeps a selected position, which is how the jump is checked.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		strip.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		host.settle(200);
		// Touching X selects row 1, 学生二, which follows 李老师 at row 0.
		assertEquals(1, ((ListView) host.find("contactListView")).getSelectedItemPosition());
		host.type("searchEdit", "学");
		s = screen(host);
		// Filtering by 学 leaves one match; clearing the text restores the full list before row 0
		// is opened.
		assertTrue(s, s.contains("siftListView (1 rows)"));
		host.type("searchEdit", "");
		host.pick("contactListView", 0, false);
		host.tap("friendCountTextLayout");
		s = screen(host);
		assertTrue(s, s.contains("OBLFriendHisFriendListActivity") && s.contains("学生一"));
		host.back(host.top());
		host.settle(500);
		screen(host);
		host.tap("friendAttentionTextLayout");
		s = screen(host);
		assertTrue(s, s.contains("OBLFriendHisAttentionThemeActivity"));
	}

	/** find friends (same speciality, by name), then a friend request with its text */
	@Test
	public void findFriendAndSendRequest() throws Exception {
		AppHost host = home("student1");
		host.tap("friendListView");
		// Menu item 0 of the friend list opens the find-friend screen, which suggests 学生二 from the
		// same speciality.
		host.menu(host.top(), 0);
		host.settle(1000);
		String s = screen(host);
		assertTrue(s, s.contains("OBLFindFriendActivity") && s.contains("friendNameView: 学生二"));
		host.type("searchEdit", "学生三");
		host.tap("FriendSearchBtn");
		s = screen(host);
		host.pick("FindsiftListView", 0, false);
		s = screen(host);
		assertTrue(s, s.contains("friendName: 学生三"));
		host.tap("addFriendBtn");
		host.type("addFriendInfoEdit", "我是学生一");
		host.tap("submitBtn");
		s = screen(host);
		assertTrue(s, s.contains("OBLFriendHomePageActivity"));
		String items = ChatTest.post("/api/msg/getNew", "token", ChatTest.token("student3"), "toUser", "2003");
		assertTrue(items, items.contains("\"code\":\"80\"") && items.contains("\\u6211\\u662f\\u5b66\\u751f\\u4e00"));
	}

	/** a request arrives as a letter; accept closes the screen and links both sides, refuse does not (S4) */
	@Test
	public void answerFriendRequests() throws Exception {
		AppHost host = home("student3");
		// Both requests are posted straight to the server, each followed by a settle so the app
		// picks it up; the one from 2009 goes second.
		ChatTest.post("/api/friend/addFriendRequestInfo", "userBaseID", "2002", "FriendID", "2003", "MyInfo", "加个好友");
		host.settle(1500);
		ChatTest.post("/api/friend/addFriendRequestInfo", "userBaseID", "2009", "FriendID", "2003", "MyInfo", "老师加你");
		host.settle(1500);
		host.tap("privateLetterView");
		String s = screen(host);
		assertTrue(s, s.contains("friendMsgListView (2 rows)"));
		// Row 0 holds the later request, the one from 2009. Refusing it returns to the letter
		// list, and row 1, from 2002, is then accepted.
		host.pick("friendMsgListView", 0, false);
		s = screen(host);
		assertTrue(s, s.contains("OBLFriendRequestActivity") && s.contains("老师加你"));
		host.tap("RefuseRequestBtn");
		host.settle(1000);
		assertEquals("OBLFriendPrivateLetterMsgActivity", host.top().getClass().getSimpleName());
		host.pick("friendMsgListView", 1, false);
		host.tap("passRequsetBtn");
		host.settle(1000);
		assertEquals("OBLFriendPrivateLetterMsgActivity", host.top().getClass().getSimpleName());
		host.back(host.top());
		host.settle(1000);
		screen(host);
		host.tap("friendListView");
		s = screen(host);
		// Only the accepted sender appears in the friend list, and the server lists 2003 among
		// 2002's friends, so both sides are linked.
		assertTrue(s, s.contains("contactListView (1 rows)") && s.contains("学生二"));
		assertTrue(ChatTest.post("/api/friend/getFriendListByUserId", "userBaseID", "2002").contains("\"jUserID\":2003"));
	}

	/** two screens nothing starts: declared, and open with their extras */
	@Test
	public void unstartedScreensOpen() throws Exception {
		AppHost host = home("student1");
		host.open(new Intent(host.mApp, OBLFriendSearchResultActivity.class).putExtra("userNameKey", "学生").putExtra("currentUserType", 0));
		host.settle(1000);
		assertEquals("OBLFriendSearchResultActivity", host.top().getClass().getSimpleName());
		host.open(new Intent(host.mApp, OBLFriendAttentionThemeListActivity.class));
		host.settle(1000);
		assertEquals("OBLFriendAttentionThemeListActivity", host.top().getClass().getSimpleName());
	}
}
