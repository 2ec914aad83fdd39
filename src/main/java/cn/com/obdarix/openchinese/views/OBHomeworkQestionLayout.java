/*
 * Renders one homework question as a vertical layout built from an OBAssessmentItem, and turns
 * what the learner entered back into an OBResultItemResult. The item constructor stores the item,
 * the saved result and the displayed number, then init builds the views: the template string from
 * the first response processing picks one of five layouts and a builder, and each builder appends
 * its answer views to mView in order. Radio, checkbox and text listeners set isChange.
 * getQusetionData later walks mView under the same template to build responses and scores,
 * matching each answer to a response declaration by identifier. The submit button and its
 * container come from the inflated layout, so their setters work only after construction.
 */
package cn.com.obdarix.openchinese.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.exam.OBAssessmentItem;
import cn.com.obdarix.openchinese.bean.exam.OBChoiceInteraction;
import cn.com.obdarix.openchinese.bean.exam.OBCorrectResponse;
import cn.com.obdarix.openchinese.bean.exam.OBExtendedTextInteraction;
import cn.com.obdarix.openchinese.bean.exam.OBItemBody;
import cn.com.obdarix.openchinese.bean.exam.OBMapEntry;
import cn.com.obdarix.openchinese.bean.exam.OBMapping;
import cn.com.obdarix.openchinese.bean.exam.OBOutComeDeclaration;
import cn.com.obdarix.openchinese.bean.exam.OBQestionContent;
import cn.com.obdarix.openchinese.bean.exam.OBResponseDeclareation;
import cn.com.obdarix.openchinese.bean.exam.OBResponseProcessing;
import cn.com.obdarix.openchinese.bean.exam.OBResultItemResult;
import cn.com.obdarix.openchinese.bean.exam.OBResultItemSession;
import cn.com.obdarix.openchinese.bean.exam.OBResultOutcome;
import cn.com.obdarix.openchinese.bean.exam.OBResultResponseVariable;
import cn.com.obdarix.openchinese.bean.exam.OBSimpleChoice;
import cn.com.obdarix.openchinese.bean.exam.OBTextEntryInteraction;
import cn.com.obdarix.openchinese.bean.exam.OBValue;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class OBHomeworkQestionLayout extends LinearLayout implements RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Number passed in as position; getQeustionTitle prints it in bold before the question text.
	 */
	private int mQuestionNumber;
	/**
	 * isChange is set by every checked-change and text-change listener, including the calls that
	 * restore a saved answer, and together with mItemResult decides whether getQusetionData builds
	 * anything; isSubjective is set only by the two text-question builders.
	 */
	private boolean isChange,isSubjective;

	/**
	 * Saved answer used to prefill the views; when it is null the find*Answer helpers return their
	 * empty values.
	 */
	private OBResultItemResult mItemResult;
	private OBAssessmentItem mAssessmentItem;
	private OBItemBody mItemBody;
	private ArrayList<OBMapping> mMappings;
	private ArrayList<OBChoiceInteraction> mChoiceInteractions;
	private ArrayList<OBResponseDeclareation> mResponseDeclareations;
	private ArrayList<OBQestionContent> mContents;
	// 填空
	private ArrayList<OBTextEntryInteraction> mEntryInteractions;
	private ArrayList<OBQestionContent> mQestionContents;
	private ArrayList<OBResultResponseVariable> mResultResponseVariables;
	private ArrayList<OBResultOutcome> mResultOutcomes;
	private ArrayList<OBCorrectResponse> mCorrectResponses;
	private ArrayList<OBOutComeDeclaration> mComeDeclarations;

	/**
	 * Template name from the first response processing; initQeustionLayout and
	 * getResultItemSession both branch on it ignoring case, so their branches must agree.
	 */
	private String mTemplate;
	private TextView mQestionText, mQestionTypeView;
	/**
	 * Container inside the inflated layout that each builder fills with answer views.
	 */
	private LinearLayout mAnswerLayout;
	private Context mContext;
	private final static int RESPONSE_ID_NUM = 100011;
	/**
	 * Answer views in build order: one RadioGroup per choice interaction for SingleChoice and
	 * CompositeChoice, one CheckBox per choice for MultipleChoice, one EditText per interaction
	 * for the text templates; getResultItemSession casts each element to the type its template
	 * added.
	 */
	private ArrayList<View> mView;
	/**
	 * mSubmitView and mSubmitBtn are looked up in the inflated question layout, so every template
	 * layout is expected to contain submitLayout and SubmitHomeworkBtn.
	 */
	private View mSubmitView;
	private Button mSubmitBtn;

	
	public boolean isSubjective() {
		return isSubjective;
	}

	public OBHomeworkQestionLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    public OBHomeworkQestionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    
	/**
	 * @param context
	 * 
	 * @param assessmentItem
	 *            试题样式
	 * @param itemResult
	 *            答案
	 * @param position
	 *            试题位置
	 */
	public OBHomeworkQestionLayout(Context context,
			OBAssessmentItem assessmentItem, OBResultItemResult itemResult,int position) {
		// Fields are assigned before init because initHomeworkQuestion reads mAssessmentItem and
		// mItemResult right away.
		super(context);
		this.mAssessmentItem = assessmentItem;
		this.mItemResult = itemResult;
		mQuestionNumber = position;
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		// mView must exist before the builders run, since each of them appends to it.
		mView = new ArrayList<View>();
		initHomeworkQuestion();
	}

	public void initHomeworkQuestion() {
		// Only the first response processing and the first item body are used; each call adds
		// another question view to this layout and appends more entries to mView.
		OBResponseProcessing responseProcessing = (OBResponseProcessing) mAssessmentItem
				.getmResponseProcessings().get(0);
		mItemBody = (OBItemBody) mAssessmentItem.getmIObItemBodies().get(0);
		mResponseDeclareations = mAssessmentItem.getmResponseDeclareations();
		mComeDeclarations = mAssessmentItem.getmObOutComeDeclarations();
		mMappings = mResponseDeclareations.get(0).getmObMappings();
		// Saved outcomes and response variables come from the first session of the saved result;
		// without a saved result they stay null and every find*Answer helper falls back to no
		// answer.
		if (mItemResult != null) {
			mResultOutcomes = mItemResult.getmItemResults().get(0)
					.getmOutcomes();
			mResultResponseVariables = mItemResult.getmItemResults().get(0)
					.getmResponseVariables();
		}
		initQeustionLayout(responseProcessing);

	}

	/**
	 * 显示问题界面
	 * 
	 * @param responseProcessing
	 */
	private void initQeustionLayout(OBResponseProcessing responseProcessing) {
		// SingleChoice is built by the same composite builder as CompositeChoice, so both get
		// RadioGroups tagged with their interaction; the code expects one of the five listed
		// template names, because qestionView is used right after the chain.
		mTemplate = responseProcessing.getmTemplate();
		View qestionView = null;
		if (mTemplate.equalsIgnoreCase("SingleChoice")) {
			qestionView = LayoutInflater.from(mContext).inflate(
					R.layout.course_homework_question_single, null);
			initComspositeQeustion(qestionView);
		} else if (mTemplate
				.equalsIgnoreCase("ExtendedText")) {
			qestionView = LayoutInflater.from(mContext).inflate(
					R.layout.course_homework_question_extendedtext, null);
			initExtendedQeustion(qestionView);
		} else if (mTemplate
				.equalsIgnoreCase("CompositeChoice")) {
			qestionView = LayoutInflater.from(mContext).inflate(
					R.layout.course_homework_question_composite, null);
			initComspositeQeustion(qestionView);
		} else if (mTemplate
				.equalsIgnoreCase("MultipleChoice")) {
			qestionView = LayoutInflater.from(mContext).inflate(
					R.layout.course_homework_question_multiple, null);
			initMultipleQeustion(qestionView);
		} else if (mTemplate
				.equalsIgnoreCase("SubjectiveTextEntry")) {
			qestionView = LayoutInflater.from(mContext).inflate(
					R.layout.course_homework_question_subjectivetext, null);
			initSubjuectiveTextQeustion(qestionView);
		}
		mSubmitView = qestionView.findViewById(R.id.submitLayout);
		mSubmitBtn = (Button) qestionView.findViewById(R.id.SubmitHomeworkBtn);
		// The header shows the question type and the total point with one decimal; for
		// declarations whose mappings have upper bounds 2 and 3 the total shown is 5.0.
		mQestionTypeView = (TextView) qestionView
				.findViewById(R.id.questionType);
		// 显示问题类型以及总分
		mQestionTypeView.setText(Html.fromHtml(OBUtil.getString(mContext,
				R.string.ob_homework_string_questionPoint, mAssessmentItem
						.getmQustionType(),OBUtil.getOneDecimal(getQeustionTotalPoint()))));
		// Margins set on LayoutParams are in pixels.
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.leftMargin = 5;
		params.rightMargin = 5;
		addView(qestionView,params);
	}

	/**
	 * 初始化答案界面
	 * 
	 * @param view
	 */
	private void initSingleQeustion(View view) {
		// Builds one RadioGroup per choice interaction and checks the button whose identifier
		// equals the saved single answer; the group's tag is the interaction and each button's tag
		// ends as its choice, which is what getResultItemSession reads back.
		mQestionText = (TextView) view.findViewById(R.id.QuestionText);
		mAnswerLayout = (LinearLayout) view.findViewById(R.id.AnswerLayout);
		mQestionText.setText(getQeustionTitle(((OBQestionContent) mItemBody.getmQestionContents()
				.get(0)).getmContent()));
		mChoiceInteractions = mItemBody.getmObChoiceInteractions();
		int indentifier = findSinglerAnswer();
		for (int i = 0; i < mChoiceInteractions.size(); i++) {
			RadioGroup group = getQestionRadioGroup();
			ArrayList<OBSimpleChoice> simpleChoices = mChoiceInteractions.get(
					i).getmSimpleChoices();
			group.setTag(mChoiceInteractions.get(i));
			for (int j = 0; j < simpleChoices.size(); j++) {
				OBSimpleChoice obSimpleChoice = simpleChoices.get(j);
				RadioButton radioButton = getQuestionRadioButton(obSimpleChoice);
				radioButton.setTag(obSimpleChoice);
				group.addView(radioButton);
				if (obSimpleChoice.getmIdentifier() == indentifier) {
					radioButton.setChecked(true);
				}
			}
			group.setOnCheckedChangeListener(this);
			mAnswerLayout.addView(group);
			mView.add(group);
		}
	}



	/**
	 * 多选题界面显示
	 * 
	 * @param view
	 */
	private void initMultipleQeustion(View view) {
		mQestionText = (TextView) view.findViewById(R.id.QuestionText);
		mAnswerLayout = (LinearLayout) view.findViewById(R.id.AnswerLayout);
		mQestionText.setText(getQeustionTitle(((OBQestionContent) mItemBody.getmQestionContents()
				.get(0)).getmContent()));
		mChoiceInteractions = mItemBody.getmObChoiceInteractions();
		// Only the first choice interaction is shown; each of its choices becomes one check box.
		ArrayList<OBSimpleChoice> simpleChoices = mChoiceInteractions.get(0)
				.getmSimpleChoices();
		ArrayList<Integer> indentifiers = findMultipleAnswer();
		for (int j = 0; j < simpleChoices.size(); j++) {

			OBSimpleChoice obSimpleChoice = simpleChoices.get(j);
			CheckBox checkBox = getQusetionCheckBox(obSimpleChoice);
			checkBox.setTag(obSimpleChoice);
			mAnswerLayout.addView(checkBox);
			// A box is checked when its identifier is among the saved answers; its listener is
			// already attached in getQusetionCheckBox, so restoring a saved answer also sets
			// isChange.
			if (indentifiers.contains(obSimpleChoice.getmIdentifier())) {
				checkBox.setChecked(true);
			}

			checkBox.setOnCheckedChangeListener(this);
			mView.add(checkBox);
		}

	}

	/**
	 * 初始化组合选择
	 * 
	 * @param view
	 */
	private void initComspositeQeustion(View view) {
		mQestionText = (TextView) view.findViewById(R.id.QuestionText);
		mAnswerLayout = (LinearLayout) view.findViewById(R.id.AnswerLayout);
		// The title text goes through OBUtil.getFormatQuestion before the question number is
		// prefixed.
		mQestionText.setText(getQeustionTitle(OBUtil.getFormatQuestion(mContext, ((OBQestionContent) mItemBody
				.getmQestionContents().get(0)).getmContent())));
		mChoiceInteractions = mItemBody.getmObChoiceInteractions();
		int indentifier = -1;
		int size = mChoiceInteractions.size();
		float point;
		String title;
		// Group i is paired by index with mResponseDeclareations.get(i) for its point and with
		// choice interaction i for its options and saved answer, so declarations must be listed in
		// the same order as the interactions.
		for (int i = 0; i < size; i++) {
			RadioGroup group = getQestionRadioGroup();
			// 每个小题的分数
			point = getQuestionPoint(mResponseDeclareations.get(i)
					.getmObMappings());
			ArrayList<OBSimpleChoice> simpleChoices = mChoiceInteractions
					.get(i).getmSimpleChoices();
			// Matches the saved response variable by this interaction's response identifier; -1
			// means nothing usable was saved.
			indentifier = findComspositeAnswer(i);
			group.setTag(mChoiceInteractions.get(i));
			for (int j = 0; j < simpleChoices.size(); j++) {

				OBSimpleChoice obSimpleChoice = simpleChoices.get(j);
				RadioButton radioButton = getQuestionRadioButton(obSimpleChoice);
				group.addView(radioButton);
				radioButton.setTag(obSimpleChoice);
				// The saved value is compared with the choice's identifier, the value that is
				// saved. Checking it fires the listener set in getQestionRadioGroup and sets
				// isChange; this only happens when a saved result exists, which getQusetionData
				// treats as changed anyway.
				if (indentifier != -1) {
					if (obSimpleChoice.getmIdentifier() == indentifier) {
						radioButton.setChecked(true);
					}
				}
			}
			group.setOnCheckedChangeListener(this);
			// The numbered sub-title and the per-group point appear only when there are several
			// groups; a single-group question shows just its options under the header total.
			title = mChoiceInteractions.get(i).getmPrompt();
			// 选择题的小标题
			if (size > 1) {
				mAnswerLayout.addView(getFlagTextView(i, title));
			}
			mAnswerLayout.addView(group);
			// 每道小题的分数
			if (size > 1) {
				mAnswerLayout.addView(getPointView(point));
			}
			mView.add(group);
		}
	}

	/**
	 * 主观题初始化
	 * 
	 * @param view
	 */
	private void initSubjuectiveTextQeustion(View view) {
		// Marks the question as subjective, which callers can read through isSubjective.
		isSubjective = true;
		mQestionText = (TextView) view.findViewById(R.id.QuestionText);
		mAnswerLayout = (LinearLayout) view.findViewById(R.id.AnswerLayout);
		mQestionContents = mItemBody.getmQestionContents();
		mEntryInteractions = mItemBody.getmTextEntryInteractions();
		HashMap<String, String> hashMap = findSubjectiveTextAnswer();
		StringBuffer content = new StringBuffer();
		// Joins every content fragment, with the numbered line string after each fragment but the
		// last; three fragments give c0 + Line(1) + c1 + Line(2) + c2.
		for (int i = 0; i < mQestionContents.size(); i++) {
			if (i < mQestionContents.size()) {
				if (i + 1 == mQestionContents.size()) {
					content.append(mQestionContents.get(i).getmContent());

				} else {
					content.append(mQestionContents.get(i).getmContent()
							+ OBUtil.getString(mContext,
									R.string.ob_homework_string_Line, i + 1));
				}

			}
		}
		mQestionText.setText(getQeustionTitle(content.toString()));
		// Each text entry i gets a numbered input prefilled from the saved value under its ID,
		// followed by the point of declaration i, so entries and declarations are paired by
		// position.
		for (int i = 0; i < mEntryInteractions.size(); i++) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// 填空编号
			params.topMargin = 15;
			params.bottomMargin = 15;
			mAnswerLayout.addView(
					getQuestionEditText(mEntryInteractions.get(i), hashMap,
							i + 1), params);
			// 获取每道小题的分数
			float point = getQuestionPoint(mResponseDeclareations.get(i)
					.getmObMappings());
			mAnswerLayout.addView(getPointView(point));
		}
	}

	/**
	 * 主观题初始化
	 * 
	 * @param view
	 */
	private void initExtendedQeustion(View view) {
		isSubjective = true;
		// Uses the layout's own answerEditText rather than creating one; only the first
		// extended-text interaction is attached to it as its tag.
		TextView qeustionView = (TextView) view
				.findViewById(R.id.QuestionText);
		qeustionView.setText(getQeustionTitle(((OBQestionContent) mItemBody.getmQestionContents()
				.get(0)).getmContent()));
		ArrayList<OBExtendedTextInteraction> extendedTextInteractions = mItemBody
				.getmInteractions();
		EditText editText = (EditText) view
				.findViewById(R.id.answerEditText);
		editText.addTextChangedListener(mTextWatcher);
		editText.setTag(extendedTextInteractions.get(0));
		editText.setHint(OBUtil.getString(mContext,
				R.string.ob_homework_string_question_hint,
				mAssessmentItem.getmQustionType()));
		// The saved answer is the concatenation of all saved values; it is shown as HTML after
		// OBUtil.getFormatContent with "<br/>", and setting it fires mTextWatcher, so a restored
		// answer counts as a change.
		String string = findExtentedTextAnswer();
		if (string != null && !string.equals("")) {
			editText.setText(Html.fromHtml(OBUtil.getFormatContent(string,
					"<br/>")));
		}
		mView.add(editText);
	}

	/**
	 * 输入框监听
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit, including the prefill done through setText, marks the question changed;
			// the other two callbacks do nothing.
			isChange = true;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 动态添加RadioButton
	 * */
	private RadioButton getQuestionRadioButton(OBSimpleChoice obSimpleChoice) {
		// The Integer tag set below is replaced by each caller with the OBSimpleChoice, which
		// getResultItemSession casts the checked button's tag to; no explicit id is given here,
		// and the checked button is later found through the id its RadioGroup reports.
		RadioButton radioButton = new RadioButton(mContext);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.topMargin = 10;
		params.bottomMargin = 10;
		radioButton.setLayoutParams(params);
		radioButton.setText(Html.fromHtml(obSimpleChoice.getmNameP()));
		radioButton.setTag(Integer.valueOf(obSimpleChoice.getmIdentifier()));
		radioButton.setGravity(Gravity.CENTER_VERTICAL);
		radioButton.setTextSize(20);
		return radioButton;
	}

	/**
	 * 动态添加RadioGroup
	 * */

	public RadioGroup getQestionRadioGroup() {
		// The group's listener is this layout and is attached before any button is added, so
		// restoring a saved check also sets isChange; callers attach it again after filling the
		// group.
		RadioGroup group = new RadioGroup(mContext);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.topMargin = 20;
		params.leftMargin = 20;
		params.bottomMargin = 20;
		group.setLayoutParams(params);
		group.setOnCheckedChangeListener(this);
		return group;
	}

	/**
	 * 动态添加CheckBox
	 */
	public CheckBox getQusetionCheckBox(OBSimpleChoice obSimpleChoice) {
		// The listener is attached at creation, before the caller restores any saved state.
		CheckBox checkBox = new CheckBox(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		params.topMargin = 20;
		params.bottomMargin = 20;
		checkBox.setLayoutParams(params);
		checkBox.setText(Html.fromHtml(obSimpleChoice.getmNameP()));
		checkBox.setTextSize(16);
		checkBox.setOnCheckedChangeListener(this);
		return checkBox;
	}

	/**
	 * 选择题小标题样式
	 */
	public TextView getFlagTextView(int i, String title) {
		TextView textView = new TextView(mContext);
		textView.setTextSize(18);
		textView.getPaint().setFakeBoldText(true);
		// Concatenating the parsed HTML with strings turns it into plain text, so tags in the
		// prompt are removed and no styling is kept; i is zero-based, so the first group shows
		// "(1)".
		textView.setText("(" + (i + 1) + ")  " + Html.fromHtml(title));
		return textView;
	}

	/**
	 * 动态添加问题分数
	 * */
	public TextView getPointView(float point) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 10;
		TextView pointView = new TextView(mContext);
		pointView.setLayoutParams(params);
		pointView.setTextSize(16);
		pointView.setTextColor(OBUtil.getColor(mContext,
				R.color.ob_course_homewok_top_point_color));
		// The point is formatted through the ob_homework_string_question_point resource.
		pointView.setText(OBUtil.getString(mContext,
				R.string.ob_homework_string_question_point, point));
		return pointView;
	}

	/**
	 * 填空题输入框
	 * */
	private LinearLayout getQuestionEditText(
			OBTextEntryInteraction entryInteraction,
			HashMap<String, String> hashMap, int position) {
		// The saved value is looked up by the interaction ID, which is the key
		// findSubjectiveTextAnswer takes from each response variable identifier; a missing or
		// empty value leaves the field blank.
		String key = entryInteraction.getmID();
		String value = hashMap.get(key);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		TextView txtView = new TextView(mContext);
		txtView.setText(OBUtil.getString(mContext,
				R.string.ob_homework_string_Flag, position));
		txtView.setTextSize(16);
		txtView.setGravity(Gravity.CENTER_VERTICAL);
		EditText editText = (EditText) LayoutInflater.from(mContext).inflate(
				R.layout.course_homework_edittext, null);
		// The tag carries the interaction so getResultItemSession can read its ID; the watcher is
		// attached before setText, so restoring a value marks the question changed.
		editText.setTag(entryInteraction);
		editText.addTextChangedListener(mTextWatcher);
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pp.gravity = Gravity.CENTER_VERTICAL;
		pp.leftMargin = 15;
		if (value != null && !value.equals("")) {
			editText.setText(Html.fromHtml(OBUtil.getFormatContent(value,
					"<br/>")));
		}
		// The returned row holds the label and the field, while mView receives only the EditText.
		layout.addView(txtView);
		layout.addView(editText, pp);
		/**
		 * 填空答案
		 */
		mView.add(editText);
		return layout;
	}



	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * 问题的总分
	 */
	public float getQeustionTotalPoint() {
		// Sums the upper bound of every mapping of every declaration; with no declarations the
		// total is 0.
		float point = 0;
		if (mResponseDeclareations != null) {

			for (int i = 0; i < mResponseDeclareations.size(); i++) {
				ArrayList<OBMapping> mappings = mResponseDeclareations.get(i)
						.getmObMappings();
				point += getQuestionPoint(mappings);
			}
		}
		return point;
	}

	/**
	 * 小题的分数
	 */
	private float getQuestionPoint(ArrayList<OBMapping> mappings) {
		// A null mapping list counts as 0 points; mappings with upper bounds 1.5 and 2 give 3.5.
		float point = 0;
		if (mappings != null) {

			for (int j = 0; j < mappings.size(); j++) {
				point += mappings.get(j).getmUpperBound();
			}
		}
		return point;
	}

	/**
	 * 返回单选题的答题记录
	 * 
	 * @return
	 */
	private int findSinglerAnswer() {
		// Reads only the first saved response variable; empty and "null" values are skipped and
		// the last remaining value wins, parsed with Integer.parseInt, which throws on non-numeric
		// text; -1 is returned when nothing usable is saved.
		int answer = -1;
		if (mResultResponseVariables != null) {
			ArrayList<OBValue> obValues = mResultResponseVariables.get(0)
					.getmValues();
			for (int i = 0; i < obValues.size(); i++) {
				if (!obValues.get(i).getmValue().equals("null")
						&& !obValues.get(i).getmValue().equals("")) {
					answer = Integer.parseInt(obValues.get(i).getmValue());
				}
			}
		}
		return answer;
	}

	/**
	 * 返回多选题的答题记录
	 * 
	 * @return
	 */
	private ArrayList<Integer> findMultipleAnswer() {
		// Same filtering as findSinglerAnswer but every remaining value is kept; saved "1",
		// "null", "3" gives [1, 3].
		ArrayList<Integer> answers = new ArrayList<Integer>();
		if (mResultResponseVariables != null) {
			ArrayList<OBValue> obValues = mResultResponseVariables.get(0)
					.getmValues();
			for (int i = 0; i < obValues.size(); i++) {
				if (!obValues.get(i).getmValue().equals("null")
						&& !obValues.get(i).getmValue().equals("")) {
					answers.add(Integer.parseInt(obValues.get(i).getmValue()));
				}
			}
		}
		return answers;
	}

	/**
	 * 返回主观题的答题记录
	 * 
	 * @return
	 */
	private String findExtentedTextAnswer() {
		// Appends all values of the first saved variable without filtering; with no saved result
		// the string is empty, which initExtendedQeustion treats as no answer.
		StringBuffer buffer = new StringBuffer();
		if (mResultResponseVariables != null) {
			ArrayList<OBValue> values = mResultResponseVariables.get(0)
					.getmValues();
			for (int i = 0; i < values.size(); i++) {
				buffer.append(values.get(i).getmValue());
			}
		}
		return buffer.toString();
	}


	/**
	 * 返回复合选择题的答题记录
	 * 
	 * @param i
	 * @return
	 */
	private int findComspositeAnswer(int i) {
		// Reads the response variable whose identifier matches the response identifier of choice
		// group i. Returns -1 when there is no saved result or no variable matches.
		int answer = -1;
		String identifier = mChoiceInteractions.get(i).getmResponseIdentifier();
		if (mResultResponseVariables == null || identifier == null) {
			return answer;
		}
		for (int k = 0; k < mResultResponseVariables.size(); k++) {
			OBResultResponseVariable responseVariable = mResultResponseVariables
					.get(k);
			if (!identifier.equalsIgnoreCase(responseVariable.getmIdentifier())) {
				continue;
			}
			ArrayList<OBValue> obValues = responseVariable.getmValues();
			// When several variables share the identifier, or one variable holds several values,
			// the last usable value wins.
			for (int j = 0; j < obValues.size(); j++) {
				if (!obValues.get(j).getmValue().equals("null")
						&& !obValues.get(j).getmValue().equals("")) {
					answer = Integer.parseInt(obValues.get(j).getmValue());
				}
			}
		}
		return answer;
	}



	/**
	 * 返回主观填空题的答题记录
	 * 
	 * @return
	 */
	private HashMap<String, String> findSubjectiveTextAnswer() {
		// Maps each saved variable identifier to its last value; a later variable with the same
		// identifier overwrites an earlier one.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if (mResultResponseVariables != null) {
			for (int i = 0; i < mResultResponseVariables.size(); i++) {
				ArrayList<OBValue> obValues = mResultResponseVariables.get(i)
						.getmValues();
				String identifier = mResultResponseVariables.get(i)
						.getmIdentifier();
				for (int j = 0; j < obValues.size(); j++) {
					hashMap.put(identifier, obValues.get(j).getmValue());
				}

			}
		}
		return hashMap;
	}

	/**
	 * 试题渲染后的输入结果
	 */
	public OBResultItemResult getQusetionData() {
		OBResultItemResult itemResult = null;
		// Nothing is returned when there is neither a saved result nor a change; otherwise the
		// result carries the item ID and one session, and a null session makes the whole result
		// null.
		if (mItemResult != null || isChange) {

			itemResult = new OBResultItemResult();
			itemResult.setmIdentifier(mAssessmentItem.getmID());
			ArrayList<OBResultItemSession> itemSessions = new ArrayList<OBResultItemSession>();
			OBResultItemSession itemSession = getResultItemSession();
			itemSessions.add(itemSession);
			itemResult.setmItemResults(itemSessions);
			if (itemSession == null) {
				itemResult = null;
			}
		}
		return itemResult;
	}

	/**
	 * 获取Session数据
	 */
	private OBResultItemSession getResultItemSession() {
		// Builds response variables and outcomes from mView according to mTemplate; a template
		// matching none of the four branches returns a session with neither list set.
		OBResultItemSession itemSession = new OBResultItemSession();
		ArrayList<OBResultResponseVariable> arrayList = new ArrayList<OBResultResponseVariable>();
		ArrayList<OBResultOutcome> outcomeArrayList = new ArrayList<OBResultOutcome>();
		// 单选和组合选择题
		if (mTemplate.equalsIgnoreCase("SingleChoice")
				|| mTemplate
						.equalsIgnoreCase("CompositeChoice")) {

			int size = mView.size();
			for (int i = 0; i < size; i++) {
				// Unanswered groups are skipped; a checked group whose response identifier has no
				// declaration makes the whole session null, and if no group is checked the session
				// is null as well.
				RadioGroup group = (RadioGroup) mView.get(i);
				OBChoiceInteraction choiceInteraction = (OBChoiceInteraction) group
						.getTag();
				String identfier = choiceInteraction.getmResponseIdentifier();
				OBResponseDeclareation declareation = getOBResponseDeclareation(identfier);
				ArrayList<Integer> selectArray = new ArrayList<Integer>();
				int selectID = group.getCheckedRadioButtonId();
				if (selectID != -1) {
					RadioButton radioButton = (RadioButton) group
							.findViewById(selectID);
					OBSimpleChoice choice = (OBSimpleChoice) radioButton
							.getTag();
					selectArray.add(Integer.valueOf(choice.getmIdentifier()));
					if (declareation == null) {
						return null;
					}
					// 获取提交的答案
					OBResultOutcome outcome = getNOSubjectiveResultOutcome(
							declareation, selectArray);
					OBResultResponseVariable obResultResponseVariable = getResponseVariable(
							declareation, selectArray);
					outcomeArrayList.add(outcome);
					arrayList.add(obResultResponseVariable);
				}
			}

			if (outcomeArrayList.size() != 0 && arrayList.size() != 0) {

				itemSession.setmOutcomes(outcomeArrayList);
				itemSession.setmResponseVariables(arrayList);
			} else {
				itemSession = null;
				return itemSession;
			}
		} else if (mTemplate
				.equalsIgnoreCase("MultipleChoice")) {
			// The declaration comes from the first interaction's response identifier; with no
			// declaration or no box checked the session is null.
			OBChoiceInteraction choiceInteraction = mChoiceInteractions.get(0);
			String identfier = choiceInteraction.getmResponseIdentifier();
			OBResponseDeclareation declareation = getOBResponseDeclareation(identfier);
			if (declareation != null) {
				ArrayList<Integer> selectArray = new ArrayList<Integer>();
				for (int i = 0; i < mView.size(); i++) {
					CheckBox checkBox = (CheckBox) mView.get(i);
					boolean isCheck = checkBox.isChecked();
					if (isCheck) {
						OBSimpleChoice obSimpleChoice = (OBSimpleChoice) checkBox
								.getTag();
						selectArray.add(Integer.valueOf(obSimpleChoice.getmIdentifier()));
					}
				}
				if (selectArray.size() == 0) {
					return null;
				}
				OBResultOutcome outcome = getNOSubjectiveResultOutcome(
						declareation, selectArray);
				OBResultResponseVariable obResultResponseVariable = getResponseVariable(
						declareation, selectArray);
				outcomeArrayList.add(outcome);
				arrayList.add(obResultResponseVariable);
				itemSession.setmOutcomes(outcomeArrayList);
				itemSession.setmResponseVariables(arrayList);
			} else {
				itemSession = null;
				return itemSession;
			}
		} else if (mTemplate
				.equalsIgnoreCase("ExtendedText")) {

			// Every text field is recorded, even when empty; its outcome holds only the
			// identifier, because subjective answers are not scored here.
			for (int i = 0; i < mView.size(); i++) {
				EditText editText = (EditText) mView.get(i);
				OBExtendedTextInteraction interaction = (OBExtendedTextInteraction) editText
						.getTag();
				String identfier = interaction.getmResponseIdentifier();
				OBResponseDeclareation declareation = getOBResponseDeclareation(identfier);
				if (declareation == null) {
					return null;
				}
				String value = editText.getText().toString();
				// 主观题不需要判断答案，只需要填写值就行
				OBResultOutcome outcome = getSubjectiveResultOutcome(declareation);
				OBResultResponseVariable obResultResponseVariable = getSubjectiveResponseVariable(
						declareation, value);
				outcomeArrayList.add(outcome);
				arrayList.add(obResultResponseVariable);
			}

			if (outcomeArrayList.size() != 0 && arrayList.size() != 0) {
				itemSession.setmOutcomes(outcomeArrayList);
				itemSession.setmResponseVariables(arrayList);
			} else {
				itemSession = null;
				return itemSession;
			}
		} else if (mTemplate
				.equalsIgnoreCase("SubjectiveTextEntry")) {
			for (int i = 0; i < mView.size(); i++) {
				EditText editText = (EditText) mView.get(i);
				OBTextEntryInteraction interaction = (OBTextEntryInteraction) editText
						.getTag();
				// Entry fields are matched to declarations by the interaction ID rather than by a
				// response identifier.
				String identfier = interaction.getmID();
				OBResponseDeclareation declareation = getOBResponseDeclareation(identfier);
				if (declareation == null) {
					return null;
				}
				String value = editText.getText().toString();
				// 主观题不需要判断答案，只需要填写值就行
				OBResultOutcome outcome = getSubjectiveResultOutcome(declareation);
				OBResultResponseVariable obResultResponseVariable = getSubjectiveResponseVariable(
						declareation, value);
				outcomeArrayList.add(outcome);
				arrayList.add(obResultResponseVariable);
			}

			if (outcomeArrayList.size() != 0 && arrayList.size() != 0) {
				itemSession.setmOutcomes(outcomeArrayList);
				itemSession.setmResponseVariables(arrayList);
			} else {
				itemSession = null;
				return itemSession;
			}
		}
		return itemSession;
	}

	/**
	 * 根据标识获取作答声明
	 */

	private OBResponseDeclareation getOBResponseDeclareation(String identfier) {
		// Returns the first declaration whose identifier equals the given one ignoring case, or
		// null when none does, including when identfier is null, since equalsIgnoreCase returns
		// false for null.
		for (int i = 0; i < mResponseDeclareations.size(); i++) {
			OBResponseDeclareation declareation = mResponseDeclareations.get(i);
			if (declareation.getmIdentifier().equalsIgnoreCase(identfier)) {
				return declareation;
			}
		}
		return null;
	}

	/**
	 * 获取作答变量
	 */

	private OBResultResponseVariable getResponseVariable(
			OBResponseDeclareation declareation, ArrayList<Integer> selectArray) {
		// Each selected identifier becomes one OBValue holding its decimal string, in selection
		// order.
		OBResultResponseVariable obResultResponseVariable = new OBResultResponseVariable();
		obResultResponseVariable.setmIdentifier(declareation.getmIdentifier());
		ArrayList<OBValue> values = new ArrayList<OBValue>();
		for (int j = 0; j < selectArray.size(); j++) {
			OBValue obValue = new OBValue();
			obValue.setmValue(String.valueOf(selectArray.get(j)));
			values.add(obValue);
		}
		obResultResponseVariable.setmValues(values);
		return obResultResponseVariable;
	}

	/**
	 * 获取主观题的作答变量
	 */
	private OBResultResponseVariable getSubjectiveResponseVariable(
			OBResponseDeclareation declareation, String values) {
		// The whole entered text goes into a single OBValue.
		OBResultResponseVariable obResultResponseVariable = new OBResultResponseVariable();
		obResultResponseVariable.setmIdentifier(declareation.getmIdentifier());
		ArrayList<OBValue> values2 = new ArrayList<OBValue>();
		OBValue obValue = new OBValue();
		obValue.setmValue(values);
		values2.add(obValue);
		obResultResponseVariable.setmValues(values2);
		return obResultResponseVariable;
	}

	private OBResultOutcome getNOSubjectiveResultOutcome(
			OBResponseDeclareation declareation, ArrayList<Integer> selectArray) {
		// The score uses only the first mapping of the declaration together with its correct
		// responses, so the declaration needs at least one mapping.
		OBResultOutcome obResultOutcome = new OBResultOutcome();
		obResultOutcome.setmIdentifier(declareation.getmIdentifier());
		ArrayList<OBCorrectResponse> responses = declareation.getmResponses();
		ArrayList<OBMapping> obMappings = declareation.getmObMappings();
		ArrayList<OBMapEntry> mapEntries = new ArrayList<OBMapEntry>();
		for (int i = 0; i < obMappings.size(); i++) {
			// 一个题可能有多个分数
			OBMapping obMapping = obMappings.get(i);
			ArrayList<OBMapEntry> entries = obMapping.getMapEntries();
			mapEntries.addAll(entries);
		}
		// 获取到分数
		float value = getQeustionPoint(obMappings.get(0), responses, selectArray);
		obResultOutcome.setmValue(value);
		return obResultOutcome;
	}

	/**
	 * 获取主观题的字段
	 */
	private OBResultOutcome getSubjectiveResultOutcome(
			OBResponseDeclareation declareation) {
		OBResultOutcome obResultOutcome = new OBResultOutcome();
		obResultOutcome.setmIdentifier(declareation.getmIdentifier());
		return obResultOutcome;
	}

	/**
	 * 获取每一个小题的分数
	 * 
	 * @param mapping
	 * @param responses
	 * @param selectArray
	 * @return
	 */
	private float getQeustionPoint(OBMapping mapping,
			ArrayList<OBCorrectResponse> responses, ArrayList<Integer> selectArray) {
		// 获取到正确的答案 索引值
		float value = 0;
		// Correct responses are parsed as integers so they can be compared with the selected
		// identifiers.
		ArrayList<Integer> integers = new ArrayList<Integer>();
		for (int j = 0; j < responses.size(); j++) {
			integers.add(Integer.valueOf(responses.get(j).getmValue()));  
		}
		// Any selection outside the correct set gives the lower bound and stops the loop;
		// otherwise the value is the upper bound. With correct {1, 3}, upper 4 and lower 0: {1, 3}
		// gives 4, {1} gives 4 halved to 2, {1, 2} gives 0; an empty selection leaves 0.
		for (int k = 0; k < selectArray.size(); k++) {
			int selectNum = selectArray.get(k);
			if (!integers.contains(selectNum)) {
				value = (float) mapping.getmLowerBound();
				break;
			} else {
				value = (float) mapping.getmUpperBound();
			}
		}
		// 所选数量与正确答案数量不同时只得一半分数
		if (value == mapping.getmUpperBound()
				&& selectArray.size() != responses.size()) {
			value = value / 2;
		}
		return value;
	}



	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any selection change in a group marks the question changed.
		isChange = true;
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Fires on each check box toggle, both by the learner and when a saved state is restored.
		isChange = true;
	}

	private Spanned getQeustionTitle(String title) {
		// Prefixes the bold question number; number 3 and title "abc" give "<b>3</b> .abc" before
		// parsing.
		return Html.fromHtml("<b>" + mQuestionNumber + "</b> ." + title);
	}

	public void  setSubmitOnClickListener(View.OnClickListener onClickListener){
		// mSubmitBtn is set only once initQeustionLayout has run.
		mSubmitBtn.setOnClickListener(onClickListener);
	}

	public void setSubmitVisiliby() {
		// Shows the submit container found in the inflated question layout.
		mSubmitView.setVisibility(View.VISIBLE);
	}
}
