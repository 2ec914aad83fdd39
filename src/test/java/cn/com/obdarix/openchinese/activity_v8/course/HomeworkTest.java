package cn.com.obdarix.openchinese.activity_v8.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obdarix.openchinese.AppHost;

/**
 * Homework from the course page's homework tab, logged in, against the stand-in server: the task's
 * info, answering and saving, submitting and the result. The course page is opened by its intent
 * (nothing in the app starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/** Logs in and opens the first homework of the course from the course page's homework tab. */
	private static AppHost info(int course) throws Exception {
		AppHost host = new AppHost();
		host.login("student2", "123456");
		host.open(new Intent(host.mApp, OBLCourseCategoryActivity.class).putExtra("couserId", course)
				.putExtra("courseName", "course"));
		host.settle(1500);
		// the third tab (tab, line, tab, line, tab)
		((ViewGroup) host.find("tabGroup")).getChildAt(4).performClick();
		host.settle(1500);
		host.pick("course_homework_list", 0, false);
		host.settle(1000);
		return host;
	}

	/** The answer button (or label) of that text on the shown question pages. */
	static CompoundButton choice(View v, String text) {
		if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals(text)) {
			return (CompoundButton) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CompoundButton b = choice(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** The submit button that shows (every page holds one, only the last page shows it). */
	private static View shownSubmit(View v) {
		if (v.getId() == cn.com.obdarix.openchinese.R.id.SubmitHomeworkBtn && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = shownSubmit(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Swipes to page n and lets the pager settle. */
	private static void swipe(AppHost host, int n) throws Exception {
		ViewPager pager = (ViewPager) host.find("questionPages");
		pager.setCurrentItem(n, true);
		for (int i = 0; i < 20; i++) {
			host.settle(50);
			pager.computeScroll();
		}
	}

	private static void tapChoice(AppHost host, String text) throws Exception {
		choice(host.find("questionPages"), text).performClick();
		host.settle(200);
	}

	@Test
	public void infoShowsTheTaskItsTopScoreAndAttempts() throws Exception {
		AppHost host = info(11);
		String s = host.screen();
		System.out.print(s);
		assertTrue(s, s.contains("=== OBLHomeworkInfoActivity\ntitle: 第一单元测验"));
		assertTrue(s, s.contains("totalValue: 总分：100"));
		assertTrue(s, s.contains("AnswerCountValue: 已答 0 次 / 共 3 次"));
		assertTrue(s, s.contains("button answerBtn: 答题"));
	}

	@Test
	public void savedAnswersComeBackWhenTheHomeworkIsReopened() throws Exception {
		AppHost host = info(11);
		host.tap("answerBtn");
		host.settle(1000);
		String s = host.screen();
		System.out.print(s);
		assertTrue(s, s.contains("homeworkName: 第一单元测验"));
		assertTrue(s, s.contains("pageNumber: 1/3"));
		assertTrue(s, s.contains("questionType: 单选题（10.0分）"));
		tapChoice(host, "goodbye");
		swipe(host, 1);
		tapChoice(host, "ā");
		tapChoice(host, "à");
		swipe(host, 2);
		assertTrue(host.screen(), host.screen().contains("pageNumber: 3/3"));
		host.type("answerEditText", "我叫\"小明\"。I learn Chinese.");
		host.tap("saveHomeworkBtn");
		host.tap("OKBtn");
		host.settle(1000);
		s = host.screen();
		System.out.print(s);
		assertTrue(s, s.startsWith("=== OBLHomeworkInfoActivity"));

		host.tap("answerBtn");
		host.settle(1000);
		assertTrue(choice(host.find("questionPages"), "goodbye").isChecked());
		assertFalse(choice(host.find("questionPages"), "hello").isChecked());
		swipe(host, 1);
		assertTrue(choice(host.find("questionPages"), "ā").isChecked());
		assertFalse(choice(host.find("questionPages"), "b").isChecked());
		assertTrue(choice(host.find("questionPages"), "à").isChecked());
		swipe(host, 2);
		assertEquals("我叫\"小明\"。I learn Chinese.", ((TextView) host.find("answerEditText")).getText().toString());
	}

	@Test
	public void submittedAnswersShowTheComputedScore() throws Exception {
		AppHost host = info(12);
		host.tap("answerBtn");
		host.settle(1000);
		tapChoice(host, "第一声"); // right: 10 points
		swipe(host, 1);
		tapChoice(host, "xiě xie"); // wrong: 0
		shownSubmit(host.find("questionPages")).performClick();
		host.settle(500);
		host.tap("OKBtn");
		host.settle(1500);
		String s = host.screen();
		System.out.print(s);
		assertTrue(s, s.contains("=== OBLCourseHomeworkResultActivity\ntitle: 拼音练习"));
		assertTrue(s, s.contains("homeworkResultTotal: 总分：10.0"));
		assertTrue(s, s.contains("homeworkSubmitCount: 已答 1 次 / 共 2 次"));

		// the server scored the same answers: the info screen shows its total and the attempt
		host.tap("continueAnswer");
		host.settle(1000);
		s = host.screen();
		System.out.print(s);
		assertTrue(s, s.contains("TopPointValue: 10.0"));
		assertTrue(s, s.contains("AnswerCountValue: 已答 1 次 / 共 2 次"));
	}
}
