/*
 * Exercises the newer login, registration and network-failure screens through AppHost. The tests
 * check what a login stores, whether the login screen refills the account name, that a package
 * broadcast leaves the stored user alone, the order of the registration checks, and the dialog
 * shown when the server cannot be reached. Each test starts its own AppHost, and the server is
 * started once for the class.
 */
package cn.com.obdarix.openchinese.activity_v8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.CheckBox;

import cn.com.obdarix.openchinese.AppHost;
import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.receiver.OBLSystemBroadcastReceiver;
import cn.com.obdarix.openchinese.utils.Configuration;

/** Log in, register and the network failure path, from the logged-out main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	private static String name(AppHost host) {
		return host.top().getClass().getSimpleName();
	}

	@Test
	public void loginStoresTheUserWithItsTokenAndTheLoginScreenRemembersIt() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		assertEquals("OBLCourseMainActivity", name(host));
		assertTrue(OBMainApp.isLogin);
		// The user is read back from the database helper rather than from the static current user,
		// so this checks what a restart would find.
		OBBarUser stored = OBDataUtils.getInstance(host.mApp).getLoginUserInfo();
		assertEquals("2001", stored.userBaseID);
		assertTrue(stored.token.length() > 0);
		host.tap("courseNavigation");
		assertTrue(host.screen(), host.screen().contains("title: 课程"));

		// title-bar menu: switch user → confirm → the login screen, filled in
		host.menu(host.top(), 0);
		host.menu(host.top(), 0);
		host.tap("OKBtn");
		assertEquals("OBLLoginActivity", name(host));
		String screen = host.screen();
		// With the remember box left as it was, the login screen comes up with the account name
		// filled in.
		assertTrue(screen, screen.contains("login_edit_account_name: student1"));
	}

	/** another app on the device is updated: this app keeps its stored user */
	@Test
	public void anotherAppsUpdateKeepsTheStoredUser() throws Exception {
		AppHost host = new AppHost();
		host.login("student1", "123456");
		// The receiver is called directly with a replaced-package intent naming some other
		// package.
		new OBLSystemBroadcastReceiver().onReceive(host.mApp,
				new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		assertEquals("2001", OBDataUtils.getInstance(host.mApp).getLoginUserInfo().userBaseID);
	}

	@Test
	public void withTheRememberBoxUncheckedTheLoginScreenForgetsTheUser() throws Exception {
		AppHost host = new AppHost();
		host.launch(3000);
		host.tap("courseNavigation");
		host.tap("guide_login_btn");
		host.tap("login_check_account_info");
		// The tap toggles the box; the assertion confirms it is now unchecked before logging in.
		assertFalse(((CheckBox) host.find("login_check_account_info")).isChecked());
		host.login("student1", "123456");
		assertEquals("OBLCourseMainActivity", name(host));
		host.menu(host.top(), 0);
		host.menu(host.top(), 0);
		host.tap("OKBtn");
		assertEquals("OBLLoginActivity", name(host));
		String screen = host.screen();
		// With the box unchecked, the login screen reached through switch user must not show the
		// last account name.
		assertFalse(screen, screen.contains("login_edit_account_name: student1"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordKeepTheLoginScreenWithTheirMessages() throws Exception {
		AppHost host = new AppHost();
		host.launch(3000);
		host.tap("groupNavigation");
		host.tap("guide_login_btn");
		assertEquals("OBLLoginActivity", name(host));
		host.screen();
		host.tap("login_btn_account_login");
		assertTrue(host.screen().contains("帐号和密码不能为空"));

		host.type("login_edit_account_name", "student1");
		host.type("login_edit_account_password", "654321");
		host.tap("login_btn_account_login");
		host.settle(1000);
		String screen = host.screen();
		assertTrue(screen, screen.contains("帐号或密码错误"));
		assertEquals("OBLLoginActivity", name(host));
		assertFalse(OBMainApp.isLogin);

		// Back on the login screen asks for confirmation to quit instead of closing at once.
		host.back(host.top());
		screen = host.screen();
		assertTrue(screen, screen.contains("确定要退出开放学习吧吗？"));
	}

	@Test
	public void registerLogsTheNewUserIn() throws Exception {
		AppHost host = new AppHost();
		host.launch(3000);
		host.tap("moreNavigation");
		host.tap("guide_login_txt");
		assertEquals("OBLRegistActivity", name(host));
		host.type("nameEditText", "new1@example.com");
		host.type("regist_edit_pw", "abc123");
		host.type("regist_edit_affirm_pw", "abc123");
		// The agreement box has to be ticked, or registration stops at the agreement message that
		// the next test checks last.
		host.tap("regist_check_account_info");
		host.tap("regist_btn_account_login");
		host.settle(3000);
		assertEquals("OBLCourseMainActivity", name(host));
		assertTrue(OBMainApp.isLogin);
		assertEquals("new1@example.com", OBMainApp.currentUser.userName);
		assertTrue(OBDataUtils.getInstance(host.mApp).getLoginUserInfo().token.length() > 0);
	}

	@Test
	public void registerChecksItsFieldsInOrder() throws Exception {
		AppHost host = new AppHost();
		host.launch(3000);
		host.tap("moreNavigation");
		host.tap("guide_login_txt");
		host.screen();
		// Each row holds the email, password, confirmation and expected toast, and fails first at
		// the check its message names. The agreement box is never ticked, so even the last row,
		// otherwise valid, is refused.
		String[][] cases = {
				{ "", "abc123", "abc123", "邮箱和密码不能为空" },
				{ "a@b.com", "abc123", "abc124", "两次输入的密码不一致" },
				{ "a.b.com", "abc123", "abc123", "请输入正确的电子邮箱" },
				{ "a@b.com", "abcdef", "abcdef", "密码须为6-16位" },
				{ "a@b.com", "abc123", "abc123", "请先同意用户协议" } };
		for (String[] c : cases) {
			host.type("nameEditText", c[0]);
			host.type("regist_edit_pw", c[1]);
			host.type("regist_edit_affirm_pw", c[2]);
			host.tap("regist_btn_account_login");
			String screen = host.screen();
			// Matching the toast heading together with its text line makes sure the message comes
			// from the toast and not from other screen text.
			assertTrue(c[3] + "\n" + screen, screen.contains("--- toast\n  text: " + c[3]));
		}
		assertEquals("OBLRegistActivity", name(host));
	}

	@Test
	public void withTheServerDownTheNetworkDialogLeadsToTheDetails() throws Exception {
		String server = System.getProperty(Configuration.SERVER_PROPERTY);
		// Binding port 0 gets a free port, and closing it at once leaves an address where nothing
		// listens, so every request fails to connect.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		System.setProperty(Configuration.SERVER_PROPERTY, "127.0.0.1:" + s.getLocalPort());
		s.close();
		try {
			AppHost host = new AppHost();
			host.launch(3000);
			String screen = host.screen();
			assertTrue(screen, screen.contains("网络连接异常"));
			host.tap("otherBtn");
			assertEquals("OBLNetworkAbortDetails", name(host));
			screen = host.screen();
			assertTrue(screen, screen.contains("title: 网络异常详情"));
		} finally {
			// The server property is restored even when an assertion fails, so later tests still
			// reach the running server.
			System.setProperty(Configuration.SERVER_PROPERTY, server);
		}
	}
}
