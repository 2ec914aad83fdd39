/*
 * Ties one homework question tree to a homework id and a result answer, and computes the exam's
 * total points from that tree. getExamTotalPoint goes from the question to its first part, then
 * through every section, item, response declaration and mapping, and adds up the mappings' upper
 * bounds. The question must be set before the total is asked for.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBHomeworkExam extends Model<String>{
	private OBHomeworkQestion mHomeworkQestion;
	private String mHomeworkId;
	private  OBResultAnswer mResultAnswer;
	public OBResultAnswer getmAnswer() {
		return mResultAnswer;
	}
	public void setmAnswer(OBResultAnswer mAnswer) {
		this.mResultAnswer = mAnswer;
	}
	public String getmHomeworkId() {
		return mHomeworkId;
	}
	public void setmHomeworkId(String mHomeworkId) {
		this.mHomeworkId = mHomeworkId;
	}
	public OBHomeworkQestion getmHomeworkQestion() {
		return mHomeworkQestion;
	}
	public void setmHomeworkQestion(OBHomeworkQestion mHomeworkQestion) {
		this.mHomeworkQestion = mHomeworkQestion;
	}
	public float getExamTotalPoint() {
		float totalPoint = 0.0f;
		// Only the first question part is counted. An empty part list throws
		// IndexOutOfBoundsException, and an unset question throws NullPointerException.
		OBQuestionPart questionPart = mHomeworkQestion.getmQuestionParts().get(0);
		ArrayList<OBAssessmentSection> sections = questionPart.getmSections();
		for (int i = 0; i < sections.size(); i++) {
			OBAssessmentSection section = sections.get(i);
			ArrayList<OBAssessmentItem> assessmentItems = section.getmObAssessmentItems();
			for (int j = 0; j < assessmentItems.size(); j++) {
				OBAssessmentItem assessmentItem = assessmentItems.get(j);
				ArrayList<OBResponseDeclareation> declareations = assessmentItem.getmResponseDeclareations();
				for (int k = 0; k < declareations.size(); k++) {
					OBResponseDeclareation declareation = declareations.get(k);
					ArrayList<OBMapping> mappings = declareation.getmObMappings();
					for (int l = 0; l < mappings.size(); l++) {
						OBMapping mapping = mappings.get(l);
						// Each double upper bound is narrowed to float and added to the total. For
						// example, two mappings with bounds 2.0 and 3.5 give 5.5.
						totalPoint += (float) mapping.getmUpperBound();
					}
				}
			}
		}
		return totalPoint;
	}
}
