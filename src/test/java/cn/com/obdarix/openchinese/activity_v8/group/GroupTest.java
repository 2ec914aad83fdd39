/*
 * Drives the group screens through the UI with one logged-in account per test, checking screen
 * dumps, list counts and row texts against the app's own string resources. The helpers share the
 * host in mHost, which groupTab must set first. Rows are found by rendering each adapter position
 * and matching its text, and views inside a row are tapped by resource id name. Paging is
 * triggered by telling the list's scroll listener the scroll went idle. Tests change server state
 * such as follows, speaks and comments, and later checks in the same test depend on it.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cn.com.obdarix.openchinese.AppHost;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.CourseJobsTest;

/**
 * The group (forum) from the group tab of the main screen, logged in, against the stand-in server:
 * one test a job, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	private AppHost mHost;

	/** logs in and opens the group tab */
	private void groupTab(String account) throws Exception {
		mHost = new AppHost();
		mHost.login(account, "123456");
		// Login must land on the course main screen before the group tab is tapped; the dump
		// serves as the failure message.
		assertEquals(screen(), "OBLCourseMainActivity", top());
		mHost.tap("groupNavigation");
	}

	private String s(int id) {
		// Resource lookups keep assertions in step with the app's own texts.
		return mHost.mApp.getString(id);
	}

	private String screen() {
		String s = mHost.screen();
		System.out.print(s);
		return s;
	}

	private String top() {
		return mHost.top().getClass().getSimpleName();
	}

	private AdapterView<?> list(String id) {
		return (AdapterView<?>) mHost.find(id);
	}

	/** the row of a list at adapter position n, scrolled into view */
	private View row(String listId, int n) throws Exception {
		AdapterView<?> l = list(listId);
		// A row outside the visible range has no child view, so the list first scrolls to it and
		// lays it out. The child index is relative to the first visible position: with rows 10 to
		// 14 shown, row 12 is child 2.
		if (n < l.getFirstVisiblePosition() || n > l.getLastVisiblePosition()) {
			l.setSelection(n);
			mHost.settle(200);
		}
		return l.getChildAt(n - l.getFirstVisiblePosition());
	}

	/** the position of the first row of a list that shows the text */
	private int rowWith(String listId, String text) throws Exception {
		return rowWith(listId, text, false);
	}

	/** the position of the first row of a list with a line that is the text (whole=true) or holds it */
	private int rowWith(String listId, String text, boolean whole) throws Exception {
		AdapterView<?> l = list(listId);
		for (int n = 0; n < l.getCount(); n++) {
			// Each position is rendered through the adapter without a recycled view, so rows off
			// screen match too. The leading newline, plus the one texts puts after each TextView,
			// places every line between newlines. For example, "a\nb\n" becomes "\na\nb\n", and
			// with whole=true, "\nb\n" matches only a line that is exactly b.
			String t = "\n" + texts(l.getAdapter().getView(n, null, (ViewGroup) l));
			if (whole ? t.contains("\n" + text + "\n") : t.contains(text)) {
				return n;
			}
		}
		throw new AssertionError("no row with " + text + " in " + screen());
	}

	private static String texts(View v) {
		// A TextView ends the descent, so buttons and edit fields count as one line each; other
		// groups are read depth first in child order.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				b.append(texts(((ViewGroup) v).getChildAt(k)));
			}
		}
		return b.toString();
	}

	private void tapInRow(String listId, int n, String id) throws Exception {
		// The id name is resolved to a resource id at run time, and the settle gives the server's
		// reply time to arrive.
		row(listId, n).findViewById(mHost.mApp.getResources().getIdentifier(id, "id", mHost.mApp.getPackageName()))
				.performClick();
		mHost.settle(1000);
	}

	private String rowText(String listId, int n, String id) throws Exception {
		return ((TextView) row(listId, n).findViewById(mHost.mApp.getResources().getIdentifier(id, "id",
				mHost.mApp.getPackageName()))).getText().toString();
	}

	/** the list scrolled to its last row and left there, as a person's fling ends */
	private void scrollToEnd(String listId) throws Exception {
		AbsListView l = (AbsListView) list(listId);
		// Selecting the last row reports no scroll state by itself. The private scroll listener is
		// therefore fetched by reflection and told the scroll stopped, which is what makes these
		// lists ask for their next page.
		l.setSelection(l.getCount() - 1);
		mHost.settle(300);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(l, "mOnScrollListener");
		listener.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		mHost.settle(1000);
	}

	/** the refresh icon of the title bar (a reply asked for on the way back may reach the screen before its receiver does) */
	private void refresh() throws Exception {
		mHost.menu(mHost.top(), 0);
		mHost.settle(1000);
	}

	/**
	 * Tab buttons alternate with line views, so tab n is child 2n; tab 2 is child 4.
	 */
	private void tab(int n) throws Exception {
		((ViewGroup) mHost.find("GroupTabs")).getChildAt(2 * n).performClick();
		mHost.settle(1000);
	}

	private void send(String text) throws Exception {
		mHost.type("edit_speakContent", text);
		mHost.tap("btn_send");
		mHost.settle(500);
	}

	/** a theme of the all-themes page, by its category button and name */
	private void openTheme(String category, String name) throws Exception {
		mHost.tap(category);
		// A category button filters the all-themes list, and the theme is picked by name and must
		// open its detail screen.
		mHost.pick("group_theme_list1", rowWith("group_theme_list1", name), false);
		assertEquals("OBLGroupThemeDetailActivity", top());
	}

	// ------------------------------------------------------------------ one test a job

	@Test
	public void groupHomeShowsCategoriesAndFollowsThemes() throws Exception {
		groupTab("student2");
		String home = screen();
		// TextView22's category holds one theme, 成语接龙, not yet followed.
		assertTrue(home, home.contains("TextView21: 语法") && home.contains("TextView25: 写作"));
		mHost.tap("TextView22");
		assertEquals(1, list("group_theme_list1").getCount());
		assertEquals("成语接龙", rowText("group_theme_list1", 0, "theme_name"));
		assertEquals(s(R.string.ob_string_Group_attention_text), rowText("group_theme_list1", 0, "ThemeAttentionText"));

		// follow toggles with each confirmed answer of the server
		tapInRow("group_theme_list1", 0, "ThemeAttentionImg");
		assertEquals(s(R.string.ob_group_theme_exit), rowText("group_theme_list1", 0, "ThemeAttentionText"));
		tapInRow("group_theme_list1", 0, "ThemeAttentionImg");
		assertEquals(s(R.string.ob_string_Group_attention_text), rowText("group_theme_list1", 0, "ThemeAttentionText"));
		tapInRow("group_theme_list1", 0, "ThemeAttentionImg");
		assertEquals(s(R.string.ob_group_theme_exit), rowText("group_theme_list1", 0, "ThemeAttentionText"));

		// my followed themes: the server kept the follow; a cancel re-fetches the list
		tab(1);
		// Cancelling the ordinary follow of 成语接龙 removes its row at once. 声调怎么练 is a fixed follow,
		// so its cancel only shows a notice and the count stays.
		int followed = list("group_theme_list").getCount();
		tapInRow("group_theme_list", rowWith("group_theme_list", "成语接龙"), "ThemeAttentionImg");
		assertEquals(followed - 1, list("group_theme_list").getCount());
		screen();
		tapInRow("group_theme_list", rowWith("group_theme_list", "声调怎么练"), "ThemeAttentionImg");
		assertTrue(screen().contains(s(R.string.ob_Group_theme_AttentionUserFixed)));
		assertEquals(followed - 1, list("group_theme_list").getCount());

		// about me: three rows, each opens its list
		tab(2);
		assertEquals(3, list("group_myspeak_list").getCount());
		mHost.pick("group_myspeak_list", 2, false);
		assertEquals("OBLGroupSpeakAndCommentID", top());
	}

	@Test
	public void themeDetailPagesFollowsAndTakesANewSpeak() throws Exception {
		groupTab("student2");
		openTheme("TextView21", "练字打卡");
		String detail = screen();
		assertTrue(detail, detail.contains("theme_name: 练字打卡") && detail.contains("theme_left_person_name: 李老师"));
		// 17 speaks: a first page of 15 under the header, the rest when scrolled to the end
		assertEquals(16, list("theme_list").getCount());
		// The count includes the header row, so 15 speaks show as 16 and all 17 as 18; row 17, the
		// last, is the oldest speak.
		scrollToEnd("theme_list");
		assertEquals(18, list("theme_list").getCount());
		assertEquals("练字打卡第1天。", rowText("theme_list", 17, "speak_content"));

		// speaking needs a follow; the heart follows
		mHost.menu(mHost.top(), 2);
		mHost.settle(1000);
		assertTrue(screen().contains(s(R.string.ob_group_first_focus_speak)));
		mHost.menu(mHost.top(), 1);
		mHost.settle(1000);
		assertTrue(screen().contains(s(R.string.ob_group_theme_focus)));
		mHost.menu(mHost.top(), 2);
		mHost.settle(1000);
		assertEquals("OBLGroupSpeakActivity", top());
		send("今天写了十个字");
		assertEquals("OBLGroupThemeDetailActivity", top());
		// refresh: the newest page again, the new speak on top
		refresh();
		// The refresh loads the first page again, so the count returns to 16, with the new speak
		// first under the header.
		assertEquals(16, list("theme_list").getCount());
		assertEquals("今天写了十个字", rowText("theme_list", 1, "speak_content"));
	}

	@Test
	public void speakDetailPraisesCollectsCommentsRepliesAndDeletes() throws Exception {
		groupTab("student2");
		openTheme("TextView23", "声调怎么练");
		mHost.pick("theme_list", rowWith("theme_list", "欢迎大家来讨论声调的练习方法。", true), false);
		assertEquals("OBLGroupSpeakDetailActivity", top());
		String detail = screen();
		// Another user's speak has two comments and offers no delete.
		assertTrue(detail, detail.contains("textCommentNum: 评论 2") && !detail.contains("funDelete"));

		mHost.tap("funPraise");
		assertTrue(screen().contains(s(R.string.ob_string_Group_Praise_Success)));
		// A second praise is refused as already given, and favorite flips its label with each tap.
		mHost.tap("funPraise");
		assertTrue(screen().contains(s(R.string.ob_string_Group_Praise_already)));
		mHost.tap("funFavorite");
		assertEquals(s(R.string.ob_string_Group_Favorite_Cancel), ((TextView) mHost.find("textFavorite")).getText().toString());
		mHost.tap("funFavorite");
		assertEquals(s(R.string.ob_string_Group_Favorite), ((TextView) mHost.find("textFavorite")).getText().toString());

		// comment, then reply to a comment from its row menu
		mHost.tap("funComment");
		assertEquals("OBLGroupSpeakActivity", top());
		send("好方法");
		refresh();
		// The comment count changes only after a refresh.
		assertTrue(screen().contains("textCommentNum: 评论 3"));
		// The row menu of another user's comment has reply as item 0, which prefills the reply
		// prefix with that comment's author.
		mHost.pick("listComment", rowWith("listComment", "我也想学。"), false);
		mHost.pick("itemList", 0, false);
		assertEquals("//回复学生二:", ((TextView) mHost.find("edit_speakContent")).getText().toString());
		send("//回复学生二:一起学");
		refresh();
		assertTrue(screen().contains("textCommentNum: 评论 4"));

		// delete an own comment: reply, delete, cancel
		mHost.pick("listComment", rowWith("listComment", "好方法"), false);
		// On an own comment, item 1 is delete and OK confirms it, taking the count from 4 back to
		// 3.
		mHost.pick("itemList", 1, false);
		mHost.tap("OKBtn");
		String after = screen();
		assertTrue(after, after.contains("textCommentNum: 评论 3") && !after.contains("好方法"));

		// the title-bar menu of another's open speak: comment and forward only
		mHost.menu(mHost.top(), 1);
		mHost.settle(500);
		String menu = screen();
		// Another user's open speak offers forward but neither delete nor modify. Forwarding sends
		// from the write screen and returns to the speak.
		assertTrue(menu, menu.contains("btnForward") && !menu.contains("btnDelete") && !menu.contains("btnModify"));
		mHost.tap("btnForward");
		assertEquals("OBLGroupSpeakActivity", top());
		send("转给大家");
		assertEquals("OBLGroupSpeakDetailActivity", top());
	}

	@Test
	public void aDeletedCommentLeavesItsOwnRowWhenAnotherRowIsTappedMeanwhile() throws Exception {
		groupTab("student2");
		openTheme("TextView23", "声调怎么练");
		mHost.pick("theme_list", rowWith("theme_list", "欢迎大家来讨论声调的练习方法。", true), false);
		mHost.tap("funComment");
		send("这条要删掉");
		refresh();
		mHost.pick("listComment", rowWith("listComment", "这条要删掉"), false);
		mHost.pick("itemList", 1, false);
		int other = rowWith("listComment", "我也想学。");
		// the delete is confirmed and another row is tapped before the answer comes back
		mHost.find("OKBtn").performClick();
		mHost.pick("listComment", other, false);
		mHost.back(mHost.top());
		mHost.settle(300);
		String after = screen();
		assertTrue(after, !after.contains("这条要删掉") && after.contains("我也想学。"));
	}

	@Test
	public void ownSpeakAndCommentUnderReviewAreEdited() throws Exception {
		groupTab("student2");
		openTheme("TextView23", "声调怎么练");
		// the heart of a fixed follow does not unfollow
		mHost.menu(mHost.top(), 1);
		mHost.settle(1000);
		// On a fixed follow the heart only shows a notice.
		assertTrue(screen().contains(s(R.string.ob_group_force_focus_speak)));
		mHost.pick("theme_list", rowWith("theme_list", "第三声要先降后升。", true), false);
		// The own speak under review shows the paused shield text, and its menu offers modify in
		// place of forward.
		assertTrue(screen().contains("textSpeakShield: " + s(R.string.ob_string_Group_Speak_Pause)));
		mHost.menu(mHost.top(), 1);
		mHost.settle(500);
		String menu = screen();
		assertTrue(menu, menu.contains("btnModify") && !menu.contains("btnForward"));
		mHost.tap("btnModify");
		assertEquals("OBLGroupSpeakActivity", top());
		// The write screen opens with the current text, and the sent text replaces it after a
		// refresh.
		assertEquals("第三声要先降后升。", ((TextView) mHost.find("edit_speakContent")).getText().toString());
		send("第三声先降后升，读得低一些。");
		assertEquals("OBLGroupSpeakDetailActivity", top());
		refresh();
		String edited = screen();
		assertTrue(edited, edited.contains("textSpeakContent: 第三声先降后升，读得低一些。"));

		// a comment under review on an open speak: modify, delete, cancel
		mHost.back(mHost.top());
		mHost.settle(1000);
		mHost.pick("theme_list", rowWith("theme_list", "我总是分不清第二声和第三声。", true), false);
		mHost.pick("listComment", rowWith("listComment", "我也常把二三声读反。"), false);
		// An own comment under review offers modify as item 0 of its row menu.
		assertTrue(screen().contains(s(R.string.ob_string_Group_Btn_Modify)));
		mHost.pick("itemList", 0, false);
		assertEquals("OBLGroupSpeakActivity", top());
		send("我也常把二声三声读反。");
		refresh();
		String after = screen();
		assertTrue(after, after.contains("我也常把二声三声读反。") && !after.contains("我也常把二三声读反。"));
	}

	@Test
	public void writeRefusesEmptyTextAndTakesFaces() throws Exception {
		groupTab("student2");
		openTheme("TextView23", "声调怎么练");
		mHost.menu(mHost.top(), 2);
		mHost.settle(1000);
		assertEquals("OBLGroupSpeakActivity", top());
		mHost.tap("btn_send");
		// Empty text is refused with a tip, and the write screen stays.
		assertTrue(screen().contains(s(R.string.ob_Group_theme_speak_input_tip)));
		assertEquals("OBLGroupSpeakActivity", top());

		mHost.tap("img_emotion");
		assertEquals(View.VISIBLE, mHost.find("faceLayout").getVisibility());
		mHost.pick("face_img_gridview", 0, false);
		// Picking face 0 changes the remaining-count label from its full 140.
		assertFalse(screen().contains("text_wordNum: 还可以输入140字"));
		mHost.tap("btn_send");
		assertEquals("OBLGroupThemeDetailActivity", top());
		refresh();
		CharSequence shown = ((TextView) row("theme_list", 1).findViewById(R.id.speak_content)).getText();
		// Only the face was sent, so the shown text is a single U+FFFC, the object replacement
		// character Android text uses for an embedded object such as an image.
		assertEquals("\uFFFC", shown.toString());
	}

	@Test
	public void mySpeaksCommentsAndPraises() throws Exception {
		groupTab("student1");
		tab(2);
		mHost.pick("group_myspeak_list", 0, false);
		assertEquals("OBLGroupSpeakAndCommentID", top());
		String speaks = screen();
		// Row 0 lists student1's own speaks with their theme after the about-prefix, and row 2
		// lists two praises.
		assertTrue(speaks, speaks.contains("我总是分不清第二声和第三声。")
				&& speaks.contains(s(R.string.ob_Group_Speak_About_Priex) + "声调怎么练"));
		mHost.back(mHost.top());
		mHost.settle(1000);
		mHost.pick("group_myspeak_list", 2, false);
		String praises = screen();
		assertEquals(2, list("speak_and_comment_list").getCount());
		assertTrue(praises, praises.contains("学生二") && praises.contains("李老师"));
		mHost.back(mHost.top());
		mHost.settle(1000);

		// my comments: another's comment offers a reply; the reply attaches to the clicked comment
		mHost.pick("group_myspeak_list", 1, false);
		int comments = list("speak_and_comment_list").getCount();
		mHost.pick("speak_and_comment_list", rowWith("speak_and_comment_list", "可以先练习单字。"), false);
		mHost.pick("itemList", 0, false);
		assertEquals("//回复李老师:", ((TextView) mHost.find("edit_speakContent")).getText().toString());
		send("//回复李老师:好的");
		assertEquals("OBLGroupSpeakAndCommentID", top());
		mHost.back(mHost.top());
		mHost.settle(1000);
		mHost.pick("group_myspeak_list", 1, false);
		// The reply adds one row to my comments, and that row names the comment it answered after
		// the comment-comment prefix.
		assertEquals(comments + 1, list("speak_and_comment_list").getCount());
		String reply = texts(row("speak_and_comment_list", rowWith("speak_and_comment_list", "好的")));
		assertTrue(reply, reply.contains(s(R.string.ob_Group_Comment_Comment) + "可以先练习单字。"));
	}

	@Test
	public void authorPageShowsCardThemesAndFriendActions() throws Exception {
		groupTab("student2");
		openTheme("TextView23", "声调怎么练");
		mHost.tap("theme_left_person_pic");
		// The author's picture opens a teacher page with six themes. Since the teacher is not yet
		// a friend, add is offered and send message is not.
		assertEquals("OBLTeacherPersonPageActivity", top());
		String page = screen();
		assertTrue(page, page.contains("teacherName: 李老师") && page.contains("现代汉语课程主讲教师。"));
		assertEquals(6, list("PersonThemelist").getCount());
		assertTrue(page, page.contains("tappable addFriendBtn") && !page.contains("sendMessageBtn"));

		int n = rowWith("PersonThemelist", "把字句");
		tapInRow("PersonThemelist", n, "ThemeAttentionImg");
		// Following from this page changes the row's label just as on the group home.
		assertEquals(s(R.string.ob_group_theme_exit), rowText("PersonThemelist", n, "ThemeAttentionText"));

		mHost.tap("addFriendBtn");
		assertEquals("OBLFriendAddRequestActivity", top());
		mHost.back(mHost.top());
		mHost.settle(1000);
		mHost.menu(mHost.top(), 0);
		mHost.settle(500);
		// Back from the request screen, the title-bar menu offers to add as friend.
		assertTrue(screen().contains("加为好友"));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void myListsPageByTheServersTotal() throws Exception {
		groupTab("wang4");
		tab(2);
		mHost.pick("group_myspeak_list", 0, false);
		// 16 speaks: a page of 15, the rest at the end, nothing more after that
		assertEquals(15, list("speak_and_comment_list").getCount());
		scrollToEnd("speak_and_comment_list");
		assertEquals(16, list("speak_and_comment_list").getCount());
		scrollToEnd("speak_and_comment_list");
		assertEquals(16, list("speak_and_comment_list").getCount());
	}

	@Test
	public void aDeletedSpeakLeavesTheThemeAndIsNotFetchedAgain() throws Exception {
		groupTab("student2");
		openTheme("TextView24", "每日一句");
		int rows = list("theme_list").getCount();
		mHost.pick("theme_list", rowWith("theme_list", "明天继续读《论语》。", true), false);
		screen();
		mHost.tap("funDelete");
		mHost.tap("OKBtn");
		mHost.settle(1000);
		assertEquals("OBLGroupThemeDetailActivity", top());
		String after = screen();
		// Deleting from the speak's screen returns to the theme with one row fewer. The speak's
		// text is gone, and only the success notice shows, not a network failure.
		assertEquals(rows - 1, list("theme_list").getCount());
		assertFalse(after, after.contains("明天继续读"));
		assertTrue(after, after.contains(s(R.string.ob_string_Group_Delete_Success))
				&& !after.contains(s(R.string.ob_string_network_request_failed)));
	}

	@Test
	public void theThemeScreenWaitsForItsRepliesBeforeActingOnThem() throws Exception {
		groupTab("student3");
		mHost.tap("TextView21");
		int theme = rowWith("group_theme_list1", "练字打卡");
		// while the server holds its replies, the speak and heart icons do nothing yet
		synchronized (CourseJobsTest.store()) {
			mHost.pick("group_theme_list1", theme, false);
			assertEquals("OBLGroupThemeDetailActivity", top());
			mHost.menu(mHost.top(), 1);
			mHost.menu(mHost.top(), 2);
			mHost.settle(500);
		}
		mHost.settle(1500);
		assertEquals("OBLGroupThemeDetailActivity", top());
		mHost.menu(mHost.top(), 2);
		mHost.settle(1000);
		// After release, speak still asks for a follow, so the heart tap made while waiting
		// followed nothing.
		assertTrue(screen().contains(s(R.string.ob_group_first_focus_speak)));

		// a refresh empties the list at once; a scroll before the new page comes lays out the header alone
		synchronized (CourseJobsTest.store()) {
			refresh();
			((ListView) list("theme_list")).setSelection(0);
			mHost.settle(300);
			// The refresh clears the list at once, so until the reply comes only the header
			// remains, even after a scroll. After release, the first page fills the list to 16.
			assertEquals(1, list("theme_list").getCount());
		}
		mHost.settle(1000);
		assertEquals(16, list("theme_list").getCount());
	}

	@Test
	public void aBannedUserIsStoppedBeforeWriting() throws Exception {
		groupTab("student3");
		mHost.tap("TextView23");
		// student3 follows the theme from the list first, so the refusal that comes next is the
		// ban notice for speaking, not a request to follow.
		tapInRow("group_theme_list1", rowWith("group_theme_list1", "声调怎么练"), "ThemeAttentionImg");
		openTheme("TextView23", "声调怎么练");
		mHost.menu(mHost.top(), 2);
		mHost.settle(1000);
		assertEquals("OBLGroupThemeDetailActivity", top());
		assertTrue(screen().contains(s(R.string.ob_string_Show_You) + s(R.string.ob_string_Show_Speak)));
		mHost.tap("OKBtn");

		// in a speak: commenting is banned too, replying is not
		mHost.pick("theme_list", rowWith("theme_list", "欢迎大家来讨论声调的练习方法。", true), false);
		mHost.tap("funComment");
		assertEquals("OBLGroupSpeakDetailActivity", top());
		// Commenting from a speak shows the ban notice, while replying from a comment's row menu
		// still opens the write screen.
		assertTrue(screen().contains(s(R.string.ob_string_Show_You)));
		mHost.tap("OKBtn");
		mHost.pick("listComment", rowWith("listComment", "谢谢老师！", true), false);
		mHost.pick("itemList", 0, false);
		assertEquals("OBLGroupSpeakActivity", top());
	}
}
