/*
 * Checks the homework answer rules with no server involved. A fixed question JSON is parsed
 * through the app's response class, and each assessment item is rendered as a question page.
 * Choices are clicked on these pages, and scores are summed from the outcomes each page reports.
 * The pages' item results are then built into an answer, whose generated JSON is fed into a second
 * exam as its saved answer. New pages must receive those results in the same order as the items.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.obdarix.openchinese.bean.exam.OBAssessmentItem;
import cn.com.obdarix.openchinese.bean.exam.OBHomeworkExam;
import cn.com.obdarix.openchinese.bean.exam.OBResultAnswer;
import cn.com.obdarix.openchinese.bean.exam.OBResultContext;
import cn.com.obdarix.openchinese.bean.exam.OBResultItemResult;
import cn.com.obdarix.openchinese.bean.exam.OBResultOutcome;
import cn.com.obdarix.openchinese.bean.exam.OBResultTestResult;
import cn.com.obdarix.openchinese.dataresponse.GetCourseExamTaskItemResponse;
import cn.com.obdarix.openchinese.utils.OBJsonUtil;
import cn.com.obdarix.openchinese.views.OBHomeworkQestionLayout;

/**
 * The rules the homework pages rest on: scoring a choice answer against the mapping bounds, the
 * answer JSON that save and submit send, and restoring a saved answer from that JSON (choices by
 * their identifiers, blanks by their ids).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkRulesTest {

	// a composite question (two groups, identifiers that are not positions), a multiple choice and
	// a text entry with two blanks
	private static final String QUESTION = "{'identifier':'T9','title':'t','testPart':[{'assessmentSection':[{'title':'综合',"
			+ "'assessmentItem':["
			+ "{'identifier':'C1','responseProcessing':[{'template':'CompositeChoice'}],"
			+ " 'responseDeclaration':["
			+ "  {'identifier':'RA','correctResponse':[{'Value':8}],'mapping':[{'lowerBound':0,'upperBound':4}]},"
			+ "  {'identifier':'RB','correctResponse':[{'Value':4}],'mapping':[{'lowerBound':-1,'upperBound':6}]}],"
			+ " 'itemBody':[{'p':[{'Value':'composite'}],'choiceInteraction':["
			+ "  {'responseIdentifier':'RA','prompt':'A','simpleChoice':[{'identifier':7,'p':'a7'},{'identifier':8,'p':'a8'},{'identifier':9,'p':'a9'}]},"
			+ "  {'responseIdentifier':'RB','prompt':'B','simpleChoice':[{'identifier':6,'p':'b6'},{'identifier':5,'p':'b5'},{'identifier':4,'p':'b4'}]}]}]},"
			+ "{'identifier':'M1','responseProcessing':[{'template':'MultipleChoice'}],"
			+ " 'responseDeclaration':[{'identifier':'RM','correctResponse':[{'Value':31},{'Value':33}],'mapping':[{'lowerBound':0,'upperBound':10}]}],"
			+ " 'itemBody':[{'p':[{'Value':'multiple'}],'choiceInteraction':["
			+ "  {'responseIdentifier':'RM','simpleChoice':[{'identifier':31,'p':'m31'},{'identifier':32,'p':'m32'},{'identifier':33,'p':'m33'}]}]}]},"
			+ "{'identifier':'E1','responseProcessing':[{'template':'SubjectiveTextEntry'}],"
			+ " 'responseDeclaration':[{'identifier':'B1','mapping':[{'upperBound':2}]},{'identifier':'B2','mapping':[{'upperBound':3}]}],"
			+ " 'itemBody':[{'p':[{'Value':'one'},{'Value':'two'},{'Value':'end'}],"
			+ "  'textEntryInteraction':[{'responseIdentifier':'B1'},{'responseIdentifier':'B2'}]}]}"
			+ "]}]}]}";

	/** The exam as the app parses the server's reply, with the saved answer JSON if any. */
	private static OBHomeworkExam exam(String answerJson) {
		// Single quotes in the question become double quotes here. The Answer key is added only
		// when saved JSON is given, and that JSON is inserted raw, so it must already be a valid
		// JSON object.
		String data = "{\"HomeworkID\":\"9\"," + (answerJson == null ? "" : "\"Answer\":" + answerJson + ",")
				+ "\"Question\":" + QUESTION.replace('\'', '"') + "}";
		GetCourseExamTaskItemResponse r = new GetCourseExamTaskItemResponse();
		r.parse("{\"status\":true,\"Data\":" + data + "}");
		return r.getmExam();
	}

	private static ArrayList<OBAssessmentItem> items(OBHomeworkExam exam) {
		// Only the first test part and first section are read. For this question they hold all
		// three items in declaration order: C1 composite, M1 multiple choice, E1 text entry.
		return exam.getmHomeworkQestion().getmQuestionParts().get(0).getmSections().get(0).getmObAssessmentItems();
	}

	private static OBHomeworkQestionLayout page(OBAssessmentItem item, OBResultItemResult saved) {
		return new OBHomeworkQestionLayout(RuntimeEnvironment.getApplication(), item, saved, 1);
	}

	private static void blanks(View v, ArrayList<EditText> out) {
		// Collects EditText fields depth first in child order, so the tests take index 0 and 1 as
		// the text entry's two blanks.
		if (v instanceof EditText) {
			out.add((EditText) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			blanks(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static float score(OBHomeworkQestionLayout page) {
		float sum = 0;
		// Sums every outcome of the page's first item result, one per response declaration, so a
		// composite page gives one per group. An untouched page reports no data (checked below),
		// so this must only be called once something is answered.
		for (OBResultOutcome o : page.getQusetionData().getmItemResults().get(0).getmOutcomes()) {
			sum += o.getmValue();
		}
		return sum;
	}

	@Test
	public void choiceAnswersScoreByTheMappingBounds() {
		ArrayList<OBAssessmentItem> items = items(exam(null));
		OBHomeworkQestionLayout multiple = page(items.get(1), null);
		// M1's right answers are 31 and 33, with bounds 0 to 10. One right choice of two scores
		// half the upper bound, 5; both score 10. Adding the wrong 32 drops the score to the lower
		// bound, 0, even with both right ones still chosen.
		HomeworkTest.choice(multiple, "m31").performClick();
		assertEquals("fewer than all the right ones: half", 5f, score(multiple), 0f);
		HomeworkTest.choice(multiple, "m33").performClick();
		assertEquals("all the right ones", 10f, score(multiple), 0f);
		HomeworkTest.choice(multiple, "m32").performClick();
		assertEquals("any wrong one: the lower bound", 0f, score(multiple), 0f);

		// a composite question scores each group by its own declaration
		OBHomeworkQestionLayout composite = page(items.get(0), null);
		assertNull("nothing answered, nothing sent", composite.getQusetionData());
		// Group RA expects 8 with bounds 0 to 4, so a8 earns 4. Group RB expects 4 with bounds -1
		// to 6, so b5 earns its lower bound, -1, for a total of 3.
		HomeworkTest.choice(composite, "a8").performClick();
		HomeworkTest.choice(composite, "b5").performClick();
		assertEquals(4f + -1f, score(composite), 0f);
	}

	@Test
	public void savedAnswerJsonRestoresChoicesByIdentifierAndBlanksById() throws Exception {
		ArrayList<OBAssessmentItem> items = items(exam(null));
		OBHomeworkQestionLayout composite = page(items.get(0), null);
		// The wrong a9 and the right b4 give the composite 0 + 6. Choosing m32 with m33 is wrong
		// for M1, so it scores 0.
		HomeworkTest.choice(composite, "a9").performClick();
		HomeworkTest.choice(composite, "b4").performClick();
		OBHomeworkQestionLayout multiple = page(items.get(1), null);
		HomeworkTest.choice(multiple, "m32").performClick();
		HomeworkTest.choice(multiple, "m33").performClick();
		OBHomeworkQestionLayout entry = page(items.get(2), null);
		ArrayList<EditText> fields = new ArrayList<EditText>();
		blanks(entry, fields);
		// Quotes and a backslash check that the generated JSON escapes them and that the restore
		// gives back the exact text. The second blank checks non-ASCII text.
		fields.get(0).setText("say \"hi\" \\ bye");
		fields.get(1).setText("二");
		assertTrue(entry.isSubjective());

		ArrayList<OBResultItemResult> results = new ArrayList<OBResultItemResult>();
		results.add(composite.getQusetionData());
		results.add(multiple.getQusetionData());
		results.add(entry.getQusetionData());
		OBResultAnswer answer = new OBResultAnswer();
		// Contexts and test results get empty lists, so the generated answer carries only the
		// three item results.
		answer.setmContexts(new ArrayList<OBResultContext>());
		answer.setmResults(new ArrayList<OBResultTestResult>());
		answer.setmItemResults(results);
		// The submit point sums all item results: 6 from the composite, 0 from M1 and 0 from the
		// text entry.
		assertEquals(6f + 0f + 0f, answer.getSubmitPoint(), 0f);
		String json = OBJsonUtil.generateAnswerJsonData(answer);

		// what is sent: JSON, scalars quoted, the chosen identifiers as values
		JSONObject sent = new JSONObject(json);
		// The first item result is the composite's. Its first response variable holds a9's
		// identifier, sent as the string "9", and its second outcome variable is RB with the float
		// score 6 written as "6.0".
		JSONObject session = sent.getJSONArray("ItemResult").getJSONObject(0).getJSONArray("itemSession").getJSONObject(0);
		assertEquals("9", session.getJSONArray("responseVariable").getJSONObject(0).getJSONArray("value").getJSONObject(0).getString("Value"));
		assertEquals("RB", session.getJSONArray("outcomeVariable").getJSONObject(1).getString("identifier"));
		assertEquals("6.0", session.getJSONArray("outcomeVariable").getJSONObject(1).getString("value"));

		// the server hands it back as the saved answer: every page comes back as it was left
		OBHomeworkExam reply = exam(json);
		ArrayList<OBAssessmentItem> again = items(reply);
		OBResultAnswer saved = reply.getmAnswer();
		assertEquals(3, saved.getmItemResults().size());
		OBHomeworkQestionLayout composite2 = page(again.get(0), saved.getmItemResults().get(0));
		// Choices come back by identifier, not position: a9 and b4 are each the third choice of
		// their group, and the unchosen a7 and b6 stay clear.
		assertTrue(HomeworkTest.choice(composite2, "a9").isChecked());
		assertFalse(HomeworkTest.choice(composite2, "a7").isChecked());
		assertTrue(HomeworkTest.choice(composite2, "b4").isChecked());
		assertFalse(HomeworkTest.choice(composite2, "b6").isChecked());
		OBHomeworkQestionLayout multiple2 = page(again.get(1), saved.getmItemResults().get(1));
		assertFalse(HomeworkTest.choice(multiple2, "m31").isChecked());
		assertTrue(HomeworkTest.choice(multiple2, "m32").isChecked());
		assertTrue(HomeworkTest.choice(multiple2, "m33").isChecked());
		OBHomeworkQestionLayout entry2 = page(again.get(2), saved.getmItemResults().get(2));
		ArrayList<EditText> fields2 = new ArrayList<EditText>();
		blanks(entry2, fields2);
		// Blank texts are restored by their declared ids, with the quotes and backslash intact.
		assertEquals("say \"hi\" \\ bye", fields2.get(0).getText().toString());
		assertEquals("二", fields2.get(1).getText().toString());
	}
}
