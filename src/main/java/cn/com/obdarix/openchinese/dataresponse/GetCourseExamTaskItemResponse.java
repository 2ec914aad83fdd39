/*
 * Turns the "Data" object of a JSON reply into one OBHomeworkExam tree, with an answer branch and
 * a question branch whose nesting follows the JSON keys. parseDataToObject runs the superclass
 * parse first, then parseExam builds mExam from the top down. Each parseX method creates one bean,
 * copies its scalar keys through JsonHelper, and recurses into its child arrays through the
 * matching parseX method. The only state is mExam, which is null before parsing and is left null
 * when parsing fails or no Question is present. writeFile is a separate helper that writes a
 * string to a file on external storage.
 */
package cn.com.obdarix.openchinese.dataresponse;

import android.os.Environment;

import cn.com.obdarix.openchinese.bean.exam.OBAssessmentItem;
import cn.com.obdarix.openchinese.bean.exam.OBAssessmentSection;
import cn.com.obdarix.openchinese.bean.exam.OBChoiceInteraction;
import cn.com.obdarix.openchinese.bean.exam.OBCorrectResponse;
import cn.com.obdarix.openchinese.bean.exam.OBDefaultValue;
import cn.com.obdarix.openchinese.bean.exam.OBExtendedTextInteraction;
import cn.com.obdarix.openchinese.bean.exam.OBHomeworkExam;
import cn.com.obdarix.openchinese.bean.exam.OBHomeworkLimits;
import cn.com.obdarix.openchinese.bean.exam.OBHomeworkQestion;
import cn.com.obdarix.openchinese.bean.exam.OBItemBody;
import cn.com.obdarix.openchinese.bean.exam.OBItemSessionControl;
import cn.com.obdarix.openchinese.bean.exam.OBMapEntry;
import cn.com.obdarix.openchinese.bean.exam.OBMapping;
import cn.com.obdarix.openchinese.bean.exam.OBOrdering;
import cn.com.obdarix.openchinese.bean.exam.OBOutComeDeclaration;
import cn.com.obdarix.openchinese.bean.exam.OBOutcome;
import cn.com.obdarix.openchinese.bean.exam.OBQestionContent;
import cn.com.obdarix.openchinese.bean.exam.OBQuestionPart;
import cn.com.obdarix.openchinese.bean.exam.OBResponseDeclareation;
import cn.com.obdarix.openchinese.bean.exam.OBResponseProcessing;
import cn.com.obdarix.openchinese.bean.exam.OBResultAnswer;
import cn.com.obdarix.openchinese.bean.exam.OBResultContext;
import cn.com.obdarix.openchinese.bean.exam.OBResultItemResult;
import cn.com.obdarix.openchinese.bean.exam.OBResultItemSession;
import cn.com.obdarix.openchinese.bean.exam.OBResultOutcome;
import cn.com.obdarix.openchinese.bean.exam.OBResultPartDuration;
import cn.com.obdarix.openchinese.bean.exam.OBResultResponseVariable;
import cn.com.obdarix.openchinese.bean.exam.OBResultSessionID;
import cn.com.obdarix.openchinese.bean.exam.OBResultTestResult;
import cn.com.obdarix.openchinese.bean.exam.OBResultTestSession;
import cn.com.obdarix.openchinese.bean.exam.OBRubricBlock;
import cn.com.obdarix.openchinese.bean.exam.OBSelection;
import cn.com.obdarix.openchinese.bean.exam.OBSimpleChoice;
import cn.com.obdarix.openchinese.bean.exam.OBTextEntryInteraction;
import cn.com.obdarix.openchinese.bean.exam.OBValue;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response type whose only state of its own is mExam. The String constructor passes the content to
 * the base class, and parseDataToObject is where mExam is built from the parsed JSON.
 */
public class GetCourseExamTaskItemResponse extends JsonAndXmlBusinessResponse {

	/**
	 * Root of the parsed tree. It starts as null, is replaced by a new exam at the start of each
	 * parseExam call, and is set back to null on a missing Question or a JSONException. Callers of
	 * getmExam must handle null.
	 */
	private OBHomeworkExam mExam;

	public GetCourseExamTaskItemResponse() {
		super();
	}

	public GetCourseExamTaskItemResponse(String content) {
		super(content);
	}

	public OBHomeworkExam getmExam() {
		return mExam;
	}

	/**
	 * Lets a caller swap in another exam tree; nothing in this class reads mExam apart from the
	 * getter.
	 */
	public void setmExam(OBHomeworkExam mExam) {
		this.mExam = mExam;
	}

	/**
	 * A JSONException anywhere in the nested parse is caught only here, so one bad element stops
	 * the rest of the parse. mExam is then set to null, so a partly filled exam is never kept.
	 */
	public void parseDataToObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
		JSONObject dataJsonObject = JsonHelper.getSubObject(jsonObject, "Data");
		try {
			// Every nested parse below can throw JSONException, and this call is the one place it
			// is caught, so the catch covers the whole tree.
			parseExam(dataJsonObject);
		} catch (JSONException e) {
			mExam = null;
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bytes of strings, in the platform default charset, to answer1.txt at the root of
	 * external storage. FileOutputStream without an append flag truncates the file, so each call
	 * replaces the previous content. Failures are only printed; the caller gets no result or
	 * exception. A null argument throws NullPointerException at getBytes.
	 */
	public void writeFile (String strings) {
		FileOutputStream out = null;
		try {
			// The path comes from concatenating the storage directory's File.toString with the
			// fixed file name.
			File file = new File(Environment.getExternalStorageDirectory() + "/answer1.txt");  
			out = new FileOutputStream(file);
			out.write(strings.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// out is still null if the FileOutputStream constructor threw, so this check keeps
			// close from being called on null.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds mExam in this order: answer branch, homework ID, then question branch. Only the
	 * Question key can make the method give up without an exception.
	 */
	private void parseExam(JSONObject jsonObject) throws JSONException {

		// mExam is assigned before any child is parsed. A JSONException further down therefore
		// leaves a half-built exam in the field until parseDataToObject clears it.
		mExam = new OBHomeworkExam();
		JSONObject answerjsObject = JsonHelper.getSubObject(jsonObject, "Answer");
		// The Answer branch is parsed before the Question check. Its work is dropped along with
		// the rest of the exam when Question is missing.
		mExam.setmAnswer(paresOBAnswer(answerjsObject));
		mExam.setmHomeworkId(JsonHelper.jsonToString(jsonObject, "HomeworkID"));
		JSONObject jsObject = JsonHelper.getSubObject(jsonObject, "Question");
		// A missing Question object means there is no usable exam. The field is cleared so that
		// callers never see an exam that has an answer and an ID but no question part.
		if (jsObject==null) {
			mExam = null;
			return;
		}
		OBHomeworkQestion homeworkQestion = parseQeustion(jsObject);
		mExam.setmHomeworkQestion(homeworkQestion);
	}

	/**
	 * Builds the question part from three top-level arrays: outcome declarations, time limits and
	 * test parts. Each list keeps the JSON element order. Each list is always set, and is empty
	 * when its array is absent. Example: {"testPart":[{},{}]} with no other keys gives two
	 * question parts, an empty outcome list and an empty limits list.
	 */
	private OBHomeworkQestion parseQeustion(JSONObject jsonObject) throws JSONException
	{

		OBHomeworkQestion homeworkQestion = new OBHomeworkQestion();
		homeworkQestion.setmIdentifier(JsonHelper.jsonToString(jsonObject, "identifier"));
		homeworkQestion.setmTitle(JsonHelper.jsonToString(jsonObject, "title"));
		JSONArray outcomeDeclarationArray =JsonHelper.getSubArrayObject(jsonObject, "outcomeDeclaration");
		ArrayList<OBOutcome> listOutcomes = new ArrayList<OBOutcome>();
		// This null check and cast recur for every array in the file. A null array leaves the list
		// empty, so setters never receive a null list. Each element is cast to JSONObject, so an
		// element that is not an object throws ClassCastException, which the JSONException handler
		// in parseDataToObject does not catch.
		if (outcomeDeclarationArray!=null) {
			for (int i = 0; i < outcomeDeclarationArray.length(); i++) {
				listOutcomes.add(parseOutcomeDeclaration((JSONObject)outcomeDeclarationArray.get(i)));
			}
		}
		homeworkQestion.setmOutcome(listOutcomes);
		ArrayList<OBHomeworkLimits> obHomeworkLimits = new ArrayList<OBHomeworkLimits>();
		JSONArray timeLimitsJsonArray = JsonHelper.getSubArrayObject(jsonObject, "timeLimits");
		if (timeLimitsJsonArray!=null) {
			for (int i = 0; i < timeLimitsJsonArray.length(); i++) {
				obHomeworkLimits.add(parseTimeLimits((JSONObject)timeLimitsJsonArray.get(i)));
			}
		}
		homeworkQestion.setmLimits(obHomeworkLimits);
		ArrayList<OBQuestionPart> mQuestionParts =new ArrayList<OBQuestionPart>(); 
		JSONArray testPartJsonArray = JsonHelper.getSubArrayObject(jsonObject, "testPart");
		if (testPartJsonArray!=null) {
			for (int i = 0; i < testPartJsonArray.length(); i++) {
				mQuestionParts.add(parseTestPart((JSONObject)testPartJsonArray.get(i)));
			}
		}
		homeworkQestion.setmQuestionParts(mQuestionParts);
		return homeworkQestion;
	}

	/**
	 * Question-level outcome. baseType goes through jsonToBoolean here, while
	 * parseOutComeDeclaration reads the same key as a string into a different bean type. The
	 * maximum and minimum are read as ints, and the default values go through parseDefaultValue.
	 */
	private OBOutcome parseOutcomeDeclaration(JSONObject jsonObject) throws JSONException
	{

		OBOutcome obOutcome =new OBOutcome();
		obOutcome.setmBaseType(JsonHelper.jsonToBoolean(jsonObject, "baseType"));
		obOutcome.setmCardinality( JsonHelper.jsonToString(jsonObject, "cardinality"));
		obOutcome.setmDentifier(JsonHelper.jsonToString(jsonObject, "identifier"));
		obOutcome.setmNormalMaxmun(JsonHelper.jsonToInt(jsonObject, "normalMaximum"));
		obOutcome.setmNormalMinmun(JsonHelper.jsonToInt(jsonObject, "normalMinimum"));
		JSONArray defaultValues = JsonHelper.getSubArrayObject(jsonObject, "defaultValue");
		ArrayList<OBDefaultValue> obValues= new ArrayList<OBDefaultValue>();
		if (defaultValues!=null) {
			for (int i = 0; i < defaultValues.length(); i++) {
				obValues.add(parseDefaultValue((JSONObject)defaultValues.get(i)));
			}
		}
		obOutcome.setmDefaultValues(obValues);
		return obOutcome;
	}

	/**
	 * Wraps the "value" array of one defaultValue element. It is shared by the question-level and
	 * item-level outcome parsers, so a change here affects both.
	 */
	private OBDefaultValue parseDefaultValue(JSONObject jsonObject) throws JSONException
	{
		OBDefaultValue defaultValue = new OBDefaultValue();
		JSONArray valueJsonArray = JsonHelper.getSubArrayObject(jsonObject, "value");
		ArrayList<OBValue> obValues =new ArrayList<OBValue>();
		if (valueJsonArray!=null) {
			for (int i = 0; i < valueJsonArray.length(); i++) {
				obValues.add(parseValue((JSONObject)valueJsonArray.get(i)));
			}
		}
		defaultValue.setmValues(obValues);
		return defaultValue;
	}

	/**
	 * Reads a single typed value. Note the key casing: lowercase "baseType" but capitalised
	 * "Value". JSONObject key lookups are case-sensitive, so these keys must match the server's
	 * spelling exactly. parseResultResponseVariable reuses this method for answer values.
	 */
	private OBValue parseValue(JSONObject jsonobject)
	{
		OBValue value = new OBValue();
		value.setmBaseType(JsonHelper.jsonToString(jsonobject, "baseType"));
		value.setmValue(JsonHelper.jsonToString(jsonobject, "Value"));
		return value;
	}

	/**
	 * Reads only minTime and maxTime, both as ints; any other key in a timeLimits element is
	 * ignored.
	 */
	private OBHomeworkLimits parseTimeLimits(JSONObject jsonObject)
	{
		OBHomeworkLimits obHomeworkLimits = new OBHomeworkLimits();
		obHomeworkLimits.setmMinTime(JsonHelper.jsonToInt(jsonObject, "minTime"));
		obHomeworkLimits.setmMaxTime(JsonHelper.jsonToInt(jsonObject, "maxTime"));
		return obHomeworkLimits;
	}

	/**
	 * A test part holds navigation and submission modes as strings, then item session controls,
	 * then assessment sections. The two lists are filled independently.
	 */
	private OBQuestionPart parseTestPart(JSONObject jsonObject) throws JSONException
	{
		OBQuestionPart obQuestionPart =new OBQuestionPart();
		obQuestionPart.setmNavigationMode(JsonHelper.jsonToString(jsonObject, "navigationMode"));
		obQuestionPart.setmSubmissionMode(JsonHelper.jsonToString(jsonObject, "submissionMode"));
		ArrayList<OBItemSessionControl> obItemSessionControls =new ArrayList<OBItemSessionControl>();
		JSONArray itemSessionControlJsonArray = JsonHelper.getSubArrayObject(jsonObject, "itemSessionControl");
		if (itemSessionControlJsonArray!=null) {
			for (int i = 0; i < itemSessionControlJsonArray.length(); i++) {
				obItemSessionControls.add(parseItemSessionControl((JSONObject)itemSessionControlJsonArray.get(i)));
			}
		}
		obQuestionPart.setmItemSessions(obItemSessionControls);
		ArrayList<OBAssessmentSection> sections =new ArrayList<OBAssessmentSection>();
		JSONArray assessmentSectionJsonArray = JsonHelper.getSubArrayObject(jsonObject, "assessmentSection");
		if (assessmentSectionJsonArray!=null) {
			for (int i = 0; i < assessmentSectionJsonArray.length(); i++) {
				sections.add(parseAssessmentSection((JSONObject)assessmentSectionJsonArray.get(i)));
			}
		}
		obQuestionPart.setmSections(sections);
		return obQuestionPart;
	}

	/**
	 * Copies four flags and one attempt count. The JSON keys "allowReview" and "showSolution" feed
	 * setmAllowReView and setmShowSoulution, so search by setter name when tracing these fields.
	 */
	private OBItemSessionControl parseItemSessionControl(JSONObject jsonObject)
	{
		OBItemSessionControl obItemSessionControl = new OBItemSessionControl();
		obItemSessionControl.setmAllowComment(JsonHelper.jsonToBoolean(jsonObject, "allowComment"));
		obItemSessionControl.setmAllowReView(JsonHelper.jsonToBoolean(jsonObject, "allowReview"));
		obItemSessionControl.setmMaxAttempts(JsonHelper.jsonToInt(jsonObject, "maxAttempts"));
		obItemSessionControl.setmShowFeedback(JsonHelper.jsonToBoolean(jsonObject, "showFeedback"));
		obItemSessionControl.setmShowSoulution(JsonHelper.jsonToBoolean(jsonObject, "showSolution"));
		return obItemSessionControl;
	}

	/**
	 * A section copies four scalars, then fetches its four child arrays up front and fills each
	 * list. The lists do not depend on each other, so the order of the setter calls at the end
	 * does not matter.
	 */
	private OBAssessmentSection parseAssessmentSection(JSONObject jsonObject) throws JSONException
	{
		OBAssessmentSection assessmentSection =new OBAssessmentSection();
		assessmentSection.setmIdentifier(JsonHelper.jsonToString(jsonObject, "identifier"));
		assessmentSection.setmKeepTogether(JsonHelper.jsonToBoolean(jsonObject, "keepTogether"));
		assessmentSection.setmTitle(JsonHelper.jsonToString(jsonObject, "title"));
		assessmentSection.setmVisable(JsonHelper.jsonToBoolean(jsonObject, "visible"));
		ArrayList<OBSelection> selections = new ArrayList<OBSelection>();
		ArrayList<OBOrdering> orderings =new ArrayList<OBOrdering>();
		ArrayList<OBRubricBlock> rubricBlocks =new ArrayList<OBRubricBlock>();
		ArrayList<OBAssessmentItem> assessmentItems =new ArrayList<OBAssessmentItem>();
		// All four arrays are looked up before any parsing starts. A missing key only leaves its
		// own list empty; it does not skip the others.
		JSONArray selectionJsonArray = JsonHelper.getSubArrayObject(jsonObject, "selection");
		JSONArray orderingJsonArray = JsonHelper.getSubArrayObject(jsonObject, "ordering");
		JSONArray rubricBlockJsonArray = JsonHelper.getSubArrayObject(jsonObject, "rubricBlock");
		JSONArray assessmentItemJsonArray = JsonHelper.getSubArrayObject(jsonObject, "assessmentItem");
		if (selectionJsonArray !=null) {
			for (int i = 0; i < selectionJsonArray.length(); i++) {
				selections.add(parseSelection((JSONObject)selectionJsonArray.get(i)));
			}
		}
		if (orderingJsonArray != null) {
			for (int i = 0; i < orderingJsonArray.length(); i++) {
				orderings.add(parseOrdering((JSONObject)orderingJsonArray.get(i)));
			}
		}
		if (rubricBlockJsonArray != null) {
			for (int i = 0; i < rubricBlockJsonArray.length(); i++) {
				rubricBlocks.add(parseRubrickBlock((JSONObject)rubricBlockJsonArray.get(i)));
			}
		}
		if (assessmentItemJsonArray != null) {
			for (int i = 0; i < assessmentItemJsonArray.length(); i++) {
				assessmentItems.add(parseAssesmentItem((JSONObject)assessmentItemJsonArray.get(i)));
			}
		}
		assessmentSection.setmObAssessmentItems(assessmentItems);
		assessmentSection.setmOrderings(orderings);
		assessmentSection.setmRubricBlocks(rubricBlocks);
		assessmentSection.setmSelections(selections);
		return assessmentSection;
	}

	/**
	 * Reads "select" as an int into mSelected, and the replacement flag as a boolean.
	 */
	private OBSelection parseSelection(JSONObject jsonObject)
	{
		OBSelection obSelection =new OBSelection();
		obSelection.setmSelected(JsonHelper.jsonToInt(jsonObject, "select"));
		obSelection.setmWithReplacement(JsonHelper.jsonToBoolean(jsonObject, "withReplacement"));
		return obSelection;
	}

	/**
	 * Only the shuffle flag is kept from an ordering element.
	 */
	private OBOrdering parseOrdering(JSONObject jsonObject)
	{
		OBOrdering obOrdering =new OBOrdering();
		obOrdering.setmShuffle(JsonHelper.jsonToBoolean(jsonObject, "shuffle"));
		return obOrdering;
	}

	/**
	 * A rubric block keeps a single string from the capital "P" key. Compare parseItemBody, which
	 * reads a lowercase "p" array.
	 */
	private OBRubricBlock parseRubrickBlock(JSONObject jsonObject)
	{
		OBRubricBlock obRubricBlock = new OBRubricBlock();
		obRubricBlock.setmP(JsonHelper.jsonToString(jsonObject, "P"));
		return obRubricBlock;
	}

	/**
	 * Assessment items mix key casings: "ItemType", "QuestionTitle" and "IsSubjective" are
	 * capitalised, while the rest are lowercase. The "identifier" key is stored through setmID.
	 * The four child arrays are then parsed into declarations, outcomes, bodies and processing
	 * blocks.
	 */
	private OBAssessmentItem parseAssesmentItem(JSONObject jsonObject) throws JSONException
	{
		OBAssessmentItem assessmentItem = new OBAssessmentItem();
		assessmentItem.setmAdaptive(JsonHelper.jsonToBoolean(jsonObject, "adaptive"));
		assessmentItem.setmItemType(JsonHelper.jsonToInt(jsonObject, "ItemType"));
		assessmentItem.setmQestionTitle(JsonHelper.jsonToString(jsonObject, "QuestionTitle"));
		assessmentItem.setmTimeDependent(JsonHelper.jsonToBoolean(jsonObject, "timeDependent"));
		assessmentItem.setmTitle(JsonHelper.jsonToString(jsonObject, "title"));
		assessmentItem.setSubjective(JsonHelper.jsonToBoolean(jsonObject, "IsSubjective"));
		assessmentItem.setmID(JsonHelper.jsonToString(jsonObject, "identifier"));
		ArrayList<OBResponseDeclareation> declareations =new ArrayList<OBResponseDeclareation>();
		ArrayList<OBOutComeDeclaration> obOutComeDeclarations =new ArrayList<OBOutComeDeclaration>();
		ArrayList<OBItemBody> obItemBodies =new ArrayList<OBItemBody>();
		ArrayList<OBResponseProcessing> blocks =new ArrayList<OBResponseProcessing>();
		JSONArray responseDeclarationsJsonArray  = 
				JsonHelper.getSubArrayObject(jsonObject, "responseDeclaration");
		JSONArray outComeDeclarationJsonArray = JsonHelper.getSubArrayObject(jsonObject, "outcomeDeclaration");
		JSONArray itemBodyJsonArray = JsonHelper.getSubArrayObject(jsonObject, "itemBody");
		JSONArray responseProcessingJsonArray = JsonHelper.getSubArrayObject(jsonObject, "responseProcessing");

		// Response declarations are parsed first, but the order has no effect, because each loop
		// writes only to its own list.
		if (responseDeclarationsJsonArray !=null) {
			for (int i = 0; i < responseDeclarationsJsonArray.length(); i++) {
				declareations.add(parseResponseDeclareation((JSONObject)responseDeclarationsJsonArray.get(i)));
			}
		}
		if (outComeDeclarationJsonArray !=null) {
			for (int i = 0; i < outComeDeclarationJsonArray.length(); i++) {
				obOutComeDeclarations.add(parseOutComeDeclaration((JSONObject)outComeDeclarationJsonArray.get(i)));
			}
		}
		if (itemBodyJsonArray  !=null) {
			for (int i = 0; i < itemBodyJsonArray.length(); i++) {
				obItemBodies.add(parseItemBody ((JSONObject)itemBodyJsonArray.get(i)));
			}
		}
		if (responseProcessingJsonArray !=null) {
			for (int i = 0; i < responseProcessingJsonArray.length(); i++) {
				blocks.add(parseResponseProcessin((JSONObject)responseProcessingJsonArray.get(i)));
			}
		}
		// All four lists are set even when empty, so readers of an item can iterate without null
		// checks.
		assessmentItem.setmIObItemBodies(obItemBodies);
		assessmentItem.setmResponseDeclareations(declareations);
		assessmentItem.setmObOutComeDeclarations(obOutComeDeclarations);
		assessmentItem.setmResponseProcessings(blocks);
		return assessmentItem;
	}

	/**
	 * A response declaration copies three strings, then builds its correct responses and mappings.
	 * The setters near the end take mappings first, then responses; the lists are independent.
	 */
	private OBResponseDeclareation parseResponseDeclareation(JSONObject jsonObject) throws JSONException
	{
		OBResponseDeclareation responseDeclareation =new OBResponseDeclareation();
		responseDeclareation.setmBaseType(JsonHelper.jsonToString(jsonObject, "baseType"));
		responseDeclareation.setmCardinality(JsonHelper.jsonToString(jsonObject, "cardinality"));
		responseDeclareation.setmIdentifier(JsonHelper.jsonToString(jsonObject, "identifier"));
		ArrayList<OBCorrectResponse> obCorrectResponses = new ArrayList<OBCorrectResponse>();
		ArrayList<OBMapping> mappings = new ArrayList<OBMapping>();
		JSONArray correctResponseJsonArray = JsonHelper.getSubArrayObject(jsonObject, "correctResponse");
		JSONArray mappingJsonArray =JsonHelper.getSubArrayObject(jsonObject, "mapping");
		if (correctResponseJsonArray!=null) {
			for (int i = 0; i < correctResponseJsonArray.length(); i++) {
				obCorrectResponses.add(parseCorrectResponse((JSONObject)correctResponseJsonArray.get(i)));
			}
		}
		if (mappingJsonArray !=null) {
			for (int i = 0; i < mappingJsonArray.length(); i++) {
				mappings.add(parseMapping((JSONObject)mappingJsonArray.get(i)));
			}
		}
		responseDeclareation.setmObMappings(mappings);
		responseDeclareation.setmResponses(obCorrectResponses);
		return responseDeclareation;
	}

	/**
	 * Item-level outcome. It reads the same keys as parseOutcomeDeclaration, but keeps baseType as
	 * a string and stores the bounds through setmNormalMax and setmNormalMin. Default values share
	 * parseDefaultValue.
	 */
	private OBOutComeDeclaration parseOutComeDeclaration(JSONObject jsonObject) throws JSONException
	{
		OBOutComeDeclaration outComeDeclaration =new OBOutComeDeclaration();
		outComeDeclaration.setmBaseType(JsonHelper.jsonToString(jsonObject, "baseType"));
		outComeDeclaration.setmCardinality(JsonHelper.jsonToString(jsonObject, "cardinality"));
		outComeDeclaration.setmIdentifier(JsonHelper.jsonToString(jsonObject, "identifier"));
		outComeDeclaration.setmNormalMax(JsonHelper.jsonToInt(jsonObject,"normalMaximum"));
		outComeDeclaration.setmNormalMin(JsonHelper.jsonToInt(jsonObject, "normalMinimum"));

		JSONArray defaultValuesJsonArray = JsonHelper.getSubArrayObject(jsonObject, "defaultValue");
		ArrayList<OBDefaultValue> defaultValues =new ArrayList<OBDefaultValue>();
		if (defaultValuesJsonArray!=null) {
			for (int i = 0; i < defaultValuesJsonArray.length(); i++) {
				defaultValues.add(parseDefaultValue((JSONObject)defaultValuesJsonArray.get(i)));
			}
		}
		outComeDeclaration.setDefaultValues(defaultValues);
		return outComeDeclaration;
	}

	/**
	 * An item body can hold paragraphs and three kinds of interaction at once. Each kind goes into
	 * its own list, so one body may have, for example, two "p" entries and one choiceInteraction,
	 * giving list sizes of two, one, zero and zero.
	 */
	private OBItemBody parseItemBody(JSONObject jsonObject) throws JSONException
	{
		OBItemBody obItemBody = new OBItemBody();
		ArrayList<OBQestionContent> obQestionContents =new ArrayList<OBQestionContent>();
		ArrayList<OBChoiceInteraction> obChoiceInteractions  =new ArrayList<OBChoiceInteraction>();
		ArrayList<OBExtendedTextInteraction> interactions =new ArrayList<OBExtendedTextInteraction>();
		ArrayList<OBTextEntryInteraction> textEntryInteractions = new ArrayList<OBTextEntryInteraction>();
		JSONArray pJsonArray = JsonHelper.getSubArrayObject(jsonObject, "p");
		JSONArray choiceInteractionJsonArray = JsonHelper.getSubArrayObject(jsonObject, "choiceInteraction");
		JSONArray extendedTextInteractionJsonArray = JsonHelper.getSubArrayObject(jsonObject, "extendedTextInteraction");
		JSONArray textEntryInteractionsJsonArray = JsonHelper.getSubArrayObject(jsonObject, "textEntryInteraction");
		if (pJsonArray !=null) {
			for (int i = 0; i < pJsonArray.length(); i++) {
				// Each "p" element becomes an OBQestionContent through parseQestionContent, which
				// reads its capital "Value" key.
				obQestionContents.add(parseQestionContent((JSONObject)pJsonArray.get(i)));
			}
		}
		if (choiceInteractionJsonArray!=null) {
			for (int i = 0; i < choiceInteractionJsonArray.length(); i++) {
				obChoiceInteractions.add(parseChoiceInteraction((JSONObject)choiceInteractionJsonArray.get(i)));
			}
		}
		if (extendedTextInteractionJsonArray!=null) {
			for (int i = 0; i < extendedTextInteractionJsonArray.length(); i++) {
				interactions.add(parseExtendedTextInteraction((JSONObject)extendedTextInteractionJsonArray.get(i)));
			}
		}
		if (textEntryInteractionsJsonArray!=null) {
			for (int i = 0; i < textEntryInteractionsJsonArray.length(); i++) {
				textEntryInteractions.add(parseTextEntryInteraction((JSONObject)textEntryInteractionsJsonArray.get(i)));
			}
		}
		obItemBody.setmQestionContents(obQestionContents);
		obItemBody.setmObChoiceInteractions(obChoiceInteractions);
		obItemBody.setmInteractions(interactions);
		obItemBody.setmTextEntryInteractions(textEntryInteractions);
		return obItemBody;
	}

	/**
	 * Copies three int settings and the response identifier string for a free-text answer box. No
	 * nested arrays are read.
	 */
	private OBExtendedTextInteraction parseExtendedTextInteraction(JSONObject 
			jsonObject)
	{
		OBExtendedTextInteraction extendedTextInteraction =new OBExtendedTextInteraction();
		extendedTextInteraction.setmBase (JsonHelper.jsonToInt(jsonObject,"base"));
		extendedTextInteraction.setmExpectedLength(JsonHelper.jsonToInt(jsonObject, "expectedLength"));
		extendedTextInteraction.setmMaxString(JsonHelper.jsonToInt(jsonObject,"maxString"));
		extendedTextInteraction.setmResponseIdentifier(JsonHelper.jsonToString(jsonObject, "responseIdentifier"));
		return extendedTextInteraction;
	}

	/**
	 * The "responseIdentifier" key is stored through setmID, not under a field named after the
	 * key.
	 */
	private OBTextEntryInteraction parseTextEntryInteraction(JSONObject jsonObject)
	{
		OBTextEntryInteraction textEntryInteraction = new OBTextEntryInteraction();
		textEntryInteraction.setmID(JsonHelper.jsonToString(jsonObject, "responseIdentifier"));
		textEntryInteraction.setExpectedLength(JsonHelper.jsonToInt(jsonObject, "expectedLength"));
		return textEntryInteraction;
	}
	/**
	 * Only the template string is kept from a responseProcessing element.
	 */
	private OBResponseProcessing parseResponseProcessin(JSONObject jsonObject)
	{
		OBResponseProcessing obResponseProcessing =new OBResponseProcessing();
		obResponseProcessing.setmTemplate(JsonHelper.jsonToString(jsonObject, "template"));
		return obResponseProcessing;
	}

	/**
	 * The correct answer is read from capital "Value" as an int, together with its baseType
	 * string.
	 */
	private OBCorrectResponse parseCorrectResponse(JSONObject jsonObject)
	{
		OBCorrectResponse correctResponse =new OBCorrectResponse();
		correctResponse.setmBaseType(JsonHelper.jsonToString(jsonObject,"baseType"));
		correctResponse.setmValue(JsonHelper.jsonToInt(jsonObject,"Value"));
		return correctResponse;
	}

	/**
	 * A mapping takes defaultValue as an int and both bounds as doubles, then a list of int-keyed
	 * map entries.
	 */
	private OBMapping  parseMapping(JSONObject jsonObject) throws JSONException
	{
		OBMapping obMapping = new OBMapping();
		obMapping.setmDefualtValue(JsonHelper.jsonToInt(jsonObject, "defaultValue"));
		obMapping.setmLowerBound(JsonHelper.jsonToDouble(jsonObject, "lowerBound"));
		obMapping.setmUpperBound(JsonHelper.jsonToDouble(jsonObject, "upperBound"));
		ArrayList<OBMapEntry> obMapEntries =new ArrayList<OBMapEntry>();
		JSONArray mapEntryJsonArray = JsonHelper.getSubArrayObject(jsonObject, "mapEntry");
		if (mapEntryJsonArray != null) {
			for (int i = 0; i < mapEntryJsonArray.length(); i++) {
				obMapEntries.add(parseMapEntry((JSONObject)mapEntryJsonArray.get(i)));
			}
		}
		obMapping.setMapEntries(obMapEntries);
		return obMapping;
	}

	/**
	 * Paragraph text comes from the capital "Value" key of each "p" element.
	 */
	private OBQestionContent parseQestionContent(JSONObject jsonObject)
	{
		OBQestionContent qestionContent =new OBQestionContent();
		qestionContent.setmContent(JsonHelper.jsonToString(jsonObject,"Value"));
		return qestionContent;
	}

	/**
	 * Copies maxChoices, prompt, response identifier and shuffle flag, then the simpleChoice
	 * options in JSON order.
	 */
	private OBChoiceInteraction parseChoiceInteraction(JSONObject jsonObject) throws JSONException
	{
		OBChoiceInteraction choiceInteraction = new OBChoiceInteraction();
		choiceInteraction.setmMaxChoice(JsonHelper.jsonToInt(jsonObject, "maxChoices"));
		choiceInteraction.setmPrompt(JsonHelper.jsonToString(jsonObject,"prompt"));
		choiceInteraction.setmResponseIdentifier(JsonHelper.jsonToString(jsonObject, "responseIdentifier"));
		choiceInteraction.setmShuffle(JsonHelper.jsonToBoolean(jsonObject, "shuffle"));
		ArrayList<OBSimpleChoice> obChoices =  new ArrayList<OBSimpleChoice>();
		JSONArray simpleChoiceJsonArray = JsonHelper.getSubArrayObject(jsonObject, "simpleChoice");
		if (simpleChoiceJsonArray!= null) {
			for (int i = 0; i < simpleChoiceJsonArray.length(); i++) {
				obChoices.add(parseSimpleChoice((JSONObject)simpleChoiceJsonArray.get(i)));
			}
		}
		choiceInteraction.setmSimpleChoices(obChoices);
		return choiceInteraction;
	}

	/**
	 * Both mapKey and mappedValue are read as ints.
	 */
	private OBMapEntry parseMapEntry(JSONObject jsonObject)
	{
		OBMapEntry mapEntry = new OBMapEntry();
		mapEntry.setmMapkey(JsonHelper.jsonToInt(jsonObject, "mapKey"));
		mapEntry.setmMapValue(JsonHelper.jsonToInt(jsonObject, "mappedValue"));
		return mapEntry;
	}

	/**
	 * The option identifier is read as an int, and its display text comes from the lowercase "p"
	 * key.
	 */
	private OBSimpleChoice parseSimpleChoice(JSONObject jsonObject)
	{
		OBSimpleChoice obChoice = new OBSimpleChoice();
		obChoice.setmIdentifier(JsonHelper.jsonToInt(jsonObject,"identifier"));
		obChoice.setmNameP(JsonHelper.jsonToString(jsonObject,"p"));
		return obChoice;
	}

	/**
	 * Top of the answer branch. Its three arrays use capitalised keys ("Context", "TestResult",
	 * "ItemResult"), while the keys inside them are lowercase. Each list is set even when its
	 * array is absent.
	 */
	private OBResultAnswer paresOBAnswer (JSONObject jsonObject) throws JSONException
	{
		OBResultAnswer resultAnswer= new OBResultAnswer();
		ArrayList<OBResultContext> contexts = new ArrayList<OBResultContext>();
		ArrayList<OBResultTestResult> results = new ArrayList<OBResultTestResult>();
		ArrayList<OBResultItemResult> itemResults = new ArrayList<OBResultItemResult>();

		JSONArray contextJsonArray = JsonHelper.getSubArrayObject(jsonObject, "Context");
		JSONArray TestResultJSONArray = JsonHelper.getSubArrayObject(jsonObject, "TestResult");
		JSONArray itemResultJSONArray =JsonHelper.getSubArrayObject(jsonObject, "ItemResult");
		if (contextJsonArray!=null) {
			for (int i = 0; i < contextJsonArray.length(); i++) {
				contexts.add(parseObResultContext((JSONObject)contextJsonArray.get(i)));
			}
		}
		if (TestResultJSONArray!=null) {
			for (int i = 0; i < TestResultJSONArray.length(); i++) {
				results.add(parseResultTestResult((JSONObject)TestResultJSONArray.get(i)));
			}
		}

		if (itemResultJSONArray!=null) {
			for (int i = 0; i < itemResultJSONArray.length(); i++) {
				itemResults.add(paresOBItemResult((JSONObject)itemResultJSONArray.get(i)));
			}
		}
		resultAnswer.setmContexts(contexts);
		resultAnswer.setmResults(results);
		resultAnswer.setmItemResults(itemResults);
		return resultAnswer;
	}

	/**
	 * An item result has a datestamp converted by jsonToDate, an identifier, and its item sessions
	 * in JSON order, stored through setmItemResults.
	 */
	private OBResultItemResult paresOBItemResult(JSONObject jsonObject) throws JSONException
	{
		OBResultItemResult itemResult =new OBResultItemResult();
		itemResult.setmDatestamp(JsonHelper.jsonToDate(jsonObject, "datestamp"));
		itemResult.setmIdentifier(JsonHelper.jsonToString(jsonObject, "identifier"));
		JSONArray itemSessionJsonArray = JsonHelper.getSubArrayObject(jsonObject, "itemSession");
		ArrayList<OBResultItemSession> itemSessions = new ArrayList<OBResultItemSession>();
		if (itemSessionJsonArray!=null) {
			for (int i = 0; i < itemSessionJsonArray.length(); i++) {
				itemSessions.add(parseResultItemSession((JSONObject)itemSessionJsonArray.get(i)));
			}
		}
		itemResult.setmItemResults(itemSessions);
		return itemResult;
	}

	/**
	 * Copies session state, status, completion and attempt count, then outcome variables, then
	 * response variables. Both arrays are fetched before either loop, and each loop fills only its
	 * own list.
	 */
	private OBResultItemSession parseResultItemSession(JSONObject jsonObject) throws JSONException
	{
		OBResultItemSession resultItemSession =new OBResultItemSession();
		resultItemSession.setmState(JsonHelper.jsonToString(jsonObject, "state"));
		resultItemSession.setmSessionStatus(JsonHelper.jsonToString(jsonObject, "sessionStatus"));
		resultItemSession.setmCompletionStatus(JsonHelper.jsonToString(jsonObject, "completionStatus"));
		resultItemSession.setmNunAttempts(JsonHelper.jsonToInt(jsonObject, "numAttempts"));

		JSONArray responseVariableJsonArray = JsonHelper.getSubArrayObject(jsonObject, "responseVariable");
		JSONArray outcomeVariableJsonArray =  JsonHelper.getSubArrayObject(jsonObject, "outcomeVariable");
		ArrayList<OBResultOutcome> resultOutcomes =new ArrayList<OBResultOutcome>();
		if (outcomeVariableJsonArray!=null) {
			for (int i = 0; i < outcomeVariableJsonArray.length(); i++) {
				resultOutcomes.add(parseResultOutcome((JSONObject)outcomeVariableJsonArray.get(i)));
			}
		}

		ArrayList<OBResultResponseVariable> resultResponseVariables = new ArrayList<OBResultResponseVariable>();
		if (responseVariableJsonArray!=null) {
			for (int i = 0; i < responseVariableJsonArray.length(); i++) {
				resultResponseVariables.add(parseResultResponseVariable((JSONObject)responseVariableJsonArray.get(i)));
			}
		}
		resultItemSession.setmOutcomes(resultOutcomes);
		resultItemSession.setmResponseVariables(resultResponseVariables);
		return resultItemSession;
	}

	/**
	 * Shared by item sessions and test sessions. The identifier is a string; masteryValue and
	 * value are ints.
	 */
	private OBResultOutcome parseResultOutcome(JSONObject jsonObject)
	{
		OBResultOutcome resultOutcome = new OBResultOutcome();
		resultOutcome.setmIdentifier(JsonHelper.jsonToString(jsonObject, "identifier"));
		resultOutcome.setmMasteryValue(JsonHelper.jsonToInt(jsonObject, "masteryValue"));
		resultOutcome.setmValue(JsonHelper.jsonToInt(jsonObject, "value"));
		return resultOutcome;
	}
	/**
	 * Values come from the lowercase "value" array, and each element goes through parseValue,
	 * which reads capital "Value" inside it.
	 */
	private OBResultResponseVariable parseResultResponseVariable(JSONObject jsonObject) throws JSONException
	{
		OBResultResponseVariable resultResponseVariable = new OBResultResponseVariable();
		resultResponseVariable.setmIdentifier(JsonHelper.jsonToString(jsonObject, "identifier"));
		ArrayList<OBValue> obValues =new ArrayList<OBValue>();
		JSONArray valuesJsonArray = JsonHelper.getSubArrayObject(jsonObject, "value");
		if (valuesJsonArray!=null) {
			for (int i = 0; i < valuesJsonArray.length(); i++) {
				obValues.add(parseValue((JSONObject)valuesJsonArray.get(i)));
			}
		}
		resultResponseVariable.setmValues(obValues);
		return resultResponseVariable;
	}

	/**
	 * A context holds only its list of session identifiers, taken from the "sessionIdentifier"
	 * array.
	 */
	private OBResultContext parseObResultContext(JSONObject jsonObject) throws JSONException
	{
		OBResultContext contexts = new OBResultContext();
		ArrayList<OBResultSessionID> resultSessionIDs = new ArrayList<OBResultSessionID>();
		JSONArray sessionIDsJsonArray = JsonHelper.getSubArrayObject(jsonObject, "sessionIdentifier");
		if (sessionIDsJsonArray!=null) {
			for (int i = 0; i < sessionIDsJsonArray.length(); i++) {
				resultSessionIDs.add(parseResultSessionID((JSONObject)sessionIDsJsonArray.get(i)));
			}
		}
		contexts.setSessionIDs(resultSessionIDs);
		return contexts;
	}

	/**
	 * Keeps a single int duration per partDuration element.
	 */
	private OBResultPartDuration parseResultPartDuration(JSONObject jsonObject)
	{
		OBResultPartDuration item = new OBResultPartDuration();
		item.setmDuration(JsonHelper.jsonToInt(jsonObject, "duration"));
		return item;
	}

	/**
	 * A test session copies its state, then part durations and outcome variables. The outcomes
	 * reuse parseResultOutcome, so they share the item-session outcome format.
	 */
	private OBResultTestSession parseResultTestSession(JSONObject jsonObject) throws JSONException
	{
		OBResultTestSession resultTestSession = new OBResultTestSession();
		resultTestSession.setmState(JsonHelper.jsonToString(jsonObject,"state"));
		JSONArray partDurationJSONArray =JsonHelper.getSubArrayObject(jsonObject, "partDuration");
		JSONArray outcomeJsonArray = JsonHelper.getSubArrayObject(jsonObject, "outcomeVariable");
		ArrayList<OBResultPartDuration> durations =new ArrayList<OBResultPartDuration>();
		ArrayList<OBResultOutcome> resultOutcomes = new ArrayList<OBResultOutcome>();
		if (partDurationJSONArray!=null) {
			for (int i = 0; i < partDurationJSONArray.length(); i++) {
				durations.add(parseResultPartDuration((JSONObject)partDurationJSONArray.get(i)));
			}
		}

		if (outcomeJsonArray!=null) {
			for (int i = 0; i < outcomeJsonArray.length(); i++) {
				resultOutcomes.add(parseResultOutcome((JSONObject)outcomeJsonArray.get(i)));
			}
		}
		resultTestSession.setmDurations(durations);
		resultTestSession.setmOutcomes(resultOutcomes);
		return resultTestSession;
	}

	/**
	 * A test result has a datestamp converted by jsonToDate, an identifier, and its testSession
	 * list, stored through setmTSessions.
	 */
	private OBResultTestResult parseResultTestResult(JSONObject jsonObject) throws JSONException
	{
		OBResultTestResult resultTestResult =new OBResultTestResult();
		resultTestResult.setmDatestamp(JsonHelper.jsonToDate(jsonObject, "datestamp"));
		resultTestResult.setmIdentifier(JsonHelper.jsonToString(jsonObject, "identifier"));
		ArrayList<OBResultTestSession> sessions = new ArrayList<OBResultTestSession>();
		JSONArray sessionJsonArray = JsonHelper.getSubArrayObject(jsonObject, "testSession");
		if (sessionJsonArray!=null) {
			for (int i = 0; i < sessionJsonArray.length(); i++) {
				sessions.add(parseResultTestSession((JSONObject)sessionJsonArray.get(i)));
			}
		}
		resultTestResult.setmTSessions(sessions);
		return resultTestResult;
	}

	/**
	 * A session ID pairs the "identifier" string with the "sourceID" string, stored through
	 * setmSourseId.
	 */
	private OBResultSessionID parseResultSessionID(JSONObject jsonObject)
	{
		OBResultSessionID resultSessionID = new OBResultSessionID();
		resultSessionID.setmID(JsonHelper.jsonToString(jsonObject,"identifier"));
		resultSessionID.setmSourseId(JsonHelper.jsonToString(jsonObject,"sourceID"));
		return resultSessionID;
	}
}
