/*
 * Writes a tree of exam result beans as JSON text by hand. Each generate method opens a brace,
 * writes its scalar fields through the jsonByString, jsonByInt and jsonByFloat helpers, joins them
 * with jsonBySplit commas and closes the brace. Child lists go through jsonByArray and
 * jsonByArrayList, which picks a generate method by each element's runtime type. So the text
 * recurses from an answer down to single values. A null child list is left out entirely, and
 * numbers are written as quoted strings.
 */
package cn.com.obdarix.openchinese.utils;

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
import cn.com.obdarix.openchinese.bean.exam.OBValue;

import java.util.ArrayList;

/**
 * 
 * @Description: 将类转换成json格式
 */
public class OBJsonUtil {

	/**
	 * Top of the tree: Context, TestResult and ItemResult arrays in that order, each written only
	 * when its list is non-null; an empty list still writes its key with [] as value.
	 */
	public static String generateAnswerJsonData(
			OBResultAnswer tempResultResultAnswer) {
		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());
		// context
		ArrayList<OBResultContext> mResultContextsArrayList = tempResultResultAnswer
				.getmContexts();
		if (mResultContextsArrayList != null) {
			// Context comes first, so it has no leading comma; TestResult and ItemResult each get
			// one before their key.
			mStringBuffer.append(OBJsonUtil.jsonByArray("Context",
					OBJsonUtil.jsonByArrayList(mResultContextsArrayList
							.toArray())));
		}
		// TestResult
		ArrayList<OBResultTestResult> mResultTestResultArrayList = tempResultResultAnswer
				.getmResults();
		if (mResultTestResultArrayList != null) {
			mStringBuffer.append(OBJsonUtil.jsonBySplit());
			mStringBuffer.append(OBJsonUtil.jsonByArray("TestResult",
					OBJsonUtil.jsonByArrayList(mResultTestResultArrayList
							.toArray())));
		}
		// ItemResult
		ArrayList<OBResultItemResult> mResultItemResultArrayList = tempResultResultAnswer
				.getmItemResults();
		if (mResultItemResultArrayList != null) {
			mStringBuffer.append(OBJsonUtil.jsonBySplit());
			mStringBuffer.append(OBJsonUtil.jsonByArray("ItemResult",
					OBJsonUtil.jsonByArrayList(mResultItemResultArrayList
							.toArray())));
		}
		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());

		return mStringBuffer.toString();
	}

	/**
	 * Writes only the sessionIdentifier array; with a null list the result is just {}.
	 */
	public static String generateContextJsonData(
			OBResultContext tempResultContext) {
		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());

		// 执行
		ArrayList<OBResultSessionID> mResultSessionIDsArrayList = tempResultContext
				.getSessionIDs();
		if (mResultSessionIDsArrayList != null) {
			mStringBuffer.append(OBJsonUtil.jsonByArray("sessionIdentifier",
					OBJsonUtil.jsonByArrayList(mResultSessionIDsArrayList
							.toArray())));
		}
		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * For sourceID "s1" and identifier "x" the result is {"sourceID":"s1","identifier":"x"}.
	 */
	public static String generateSesseionIDJsonData(
			OBResultSessionID tempObResultSessionID) {
		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());
		// 执行
		mStringBuffer.append(OBJsonUtil.jsonByString("sourceID",
				tempObResultSessionID.getmSourseId()));
		mStringBuffer.append(OBJsonUtil.jsonBySplit());
		mStringBuffer.append(OBJsonUtil.jsonByString("identifier",
				tempObResultSessionID.getmID()));

		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * datestamp is written as an empty string whatever the bean holds; testSession follows only
	 * when the session list is non-null.
	 */
	public static String generateTestJsonData(
			OBResultTestResult tempObResultTestResult) {
		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());

		ArrayList<OBResultTestSession> mResultTestSessionsArrayList = tempObResultTestResult
				.getmTSessions();
		// 执行
		mStringBuffer.append(OBJsonUtil.jsonByString("identifier",
				tempObResultTestResult.getmIdentifier()));
		mStringBuffer.append(OBJsonUtil.jsonBySplit());
		mStringBuffer.append(OBJsonUtil.jsonByString("datestamp", ""));
		if (mResultTestSessionsArrayList != null) {
			mStringBuffer.append(OBJsonUtil.jsonBySplit());
			mStringBuffer.append(OBJsonUtil.jsonByArray("testSession",
					OBJsonUtil.jsonByArrayList(mResultTestSessionsArrayList
							.toArray())));
		}

		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * state comes first, then partDuration and outcomeVariable arrays for whichever lists are
	 * non-null; the outcomes are written by generateResultOutcomeJsonData through jsonByArrayList.
	 */
	public static String generateTestSessionJsonData(
			OBResultTestSession obResultTestSession) {
		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());
		// 执行
		mStringBuffer.append(OBJsonUtil.jsonByString("state",
				obResultTestSession.getmState()));

		ArrayList<OBResultPartDuration> mResultPartDurationsArrayList = obResultTestSession
				.getmDurations();
		if (mResultPartDurationsArrayList != null) {
			mStringBuffer.append(OBJsonUtil.jsonBySplit());
			mStringBuffer.append(OBJsonUtil.jsonByArray("partDuration",
					OBJsonUtil.jsonByArrayList(mResultPartDurationsArrayList
							.toArray())));
		}

		ArrayList<OBResultOutcome> mResultOutComeDeclarationsArrayList = obResultTestSession
				.getmOutcomes();
		if (mResultOutComeDeclarationsArrayList != null) {
			mStringBuffer.append(OBJsonUtil.jsonBySplit());
			mStringBuffer.append(OBJsonUtil.jsonByArray("outcomeVariable",
					OBJsonUtil.jsonByArrayList(mResultOutComeDeclarationsArrayList
							.toArray())));
		}

		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * A duration of 30 gives {"duration":"30"}, since jsonByInt quotes the number.
	 */
	public static String generateResultPartDurationJsonData(
			OBResultPartDuration obResultPartDuration) {
		StringBuffer mStringBuffer = new StringBuffer();

		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());
		// 执行
		mStringBuffer.append(OBJsonUtil.jsonByInt("duration",
				obResultPartDuration.getmDuration()));

		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * value and masteryValue go through jsonByFloat, so 1.5f is written as "value":"1.5", a string
	 * and not a JSON number.
	 */
	public static String generateResultOutcomeJsonData(
			OBResultOutcome obResultOutcome) {
		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());
		// 执行
		mStringBuffer.append(OBJsonUtil.jsonByString("identifier",
				obResultOutcome.getmIdentifier()));
		mStringBuffer.append(OBJsonUtil.jsonBySplit());
		mStringBuffer.append(OBJsonUtil.jsonByFloat("value",
				obResultOutcome.getmValue()));
		mStringBuffer.append(OBJsonUtil.jsonBySplit());
		mStringBuffer.append(OBJsonUtil.jsonByFloat("masteryValue",
				obResultOutcome.getmMasteryValue()));

		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * Same layout as generateTestJsonData one level down: identifier, an empty datestamp, then
	 * itemSession entries when the list is non-null.
	 */
	public static String generateItemJsonData(
			OBResultItemResult tempSessionResultItemResult) {

		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());

		mStringBuffer.append(OBJsonUtil.jsonByString("identifier",
				tempSessionResultItemResult.getmIdentifier()));
		mStringBuffer.append(OBJsonUtil.jsonBySplit());
		mStringBuffer.append(OBJsonUtil.jsonByString("datestamp", ""));

		ArrayList<OBResultItemSession> mResultItemSessionsArrayList = tempSessionResultItemResult
				.getmItemResults();
		if (mResultItemSessionsArrayList != null) {
			mStringBuffer.append(OBJsonUtil.jsonBySplit());
			mStringBuffer.append(OBJsonUtil.jsonByArray("itemSession",
					OBJsonUtil.jsonByArrayList(mResultItemSessionsArrayList
							.toArray())));

		}
		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * The four scalar fields always appear in this fixed order, numAttempts quoted like other
	 * numbers; responseVariable and outcomeVariable arrays follow only when their lists are
	 * non-null.
	 */
	public static String generateItemSessionJsonData(
			OBResultItemSession obResultItemSession) {
		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());
		// 执行
		mStringBuffer.append(OBJsonUtil.jsonByString("state",
				obResultItemSession.getmState()));
		mStringBuffer.append(OBJsonUtil.jsonBySplit());
		mStringBuffer.append(OBJsonUtil.jsonByInt("numAttempts",
				obResultItemSession.getmNunAttempts()));
		mStringBuffer.append(OBJsonUtil.jsonBySplit());
		mStringBuffer.append(OBJsonUtil.jsonByString("sessionStatus",
				obResultItemSession.getmSessionStatus()));
		mStringBuffer.append(OBJsonUtil.jsonBySplit());
		mStringBuffer.append(OBJsonUtil.jsonByString("completionStatus",
				obResultItemSession.getmCompletionStatus()));

		// 遍历OBResultResponseVariable
		ArrayList<OBResultResponseVariable> mResultResponseVariablesArrayList = obResultItemSession
				.getmResponseVariables();
		if (mResultResponseVariablesArrayList != null) {
			mStringBuffer.append(OBJsonUtil.jsonBySplit());
			mStringBuffer.append(OBJsonUtil.jsonByArray("responseVariable",
					OBJsonUtil.jsonByArrayList(mResultResponseVariablesArrayList
							.toArray())));
		}

		ArrayList<OBResultOutcome> mResultOutComeDeclarationsArrayList = obResultItemSession
				.getmOutcomes();
		if (mResultOutComeDeclarationsArrayList != null) {
			mStringBuffer.append(OBJsonUtil.jsonBySplit());
			mStringBuffer.append(OBJsonUtil.jsonByArray("outcomeVariable",
					OBJsonUtil.jsonByArrayList(mResultOutComeDeclarationsArrayList
							.toArray())));
		}

		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * identifier, then a value array built from the OBValue entries when getmValues returns a
	 * non-null list.
	 */
	public static String generateResponseVariableJsonData(
			OBResultResponseVariable tempResultResponseVariable) {
		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());
		// 执行
		mStringBuffer.append(OBJsonUtil.jsonByString("identifier",
				tempResultResponseVariable.getmIdentifier()));

		ArrayList<OBValue> mValuesArrayList = tempResultResponseVariable
				.getmValues();

		if (mValuesArrayList != null) {
			// 值的转换
			mStringBuffer.append(OBJsonUtil.jsonBySplit());
			mStringBuffer.append(OBJsonUtil.jsonByArray("value",
					OBJsonUtil.jsonByArrayList(mValuesArrayList.toArray())));
		}
		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * Leaf of the tree; keys are written exactly as given, so this one is "Value" with a capital V
	 * while the parent array key is "value".
	 */
	public static String generateValueJsonData(OBValue tempObValue) {
		StringBuffer mStringBuffer = new StringBuffer();
		// 开始
		mStringBuffer.append(OBJsonUtil.jsonByStart());
		// 执行
		mStringBuffer.append(OBJsonUtil.jsonByString("baseType",
				tempObValue.getmBaseType()));
		mStringBuffer.append(OBJsonUtil.jsonBySplit());
		mStringBuffer.append(OBJsonUtil.jsonByString("Value",
				tempObValue.getmValue()));

		// 结束
		mStringBuffer.append(OBJsonUtil.jsonByEnd());
		return mStringBuffer.toString();
	}

	/**
	 * 
	 * @Description: 把一个String 转换为Json格式
	 * @param key
	 * @param string
	 * @return: String
	 */
	public static String jsonByString(String key, String string) {
		// Backslashes are doubled before quotes are escaped, because the other order would double
		// the backslash just added before each quote: the two characters \ and " come out as \\\".
		// A null value is appended as the text null, giving "key":"null".
		StringBuffer mStringBuffer = new StringBuffer();
		// 转义反斜杠和引号，保证值不会破坏json结构
		mStringBuffer.append("\"").append(key).append("\":").append("\"")
				.append(string == null ? null : string.replace("\\", "\\\\").replace("\"", "\\\""))
				.append("\"");
		return mStringBuffer.toString();
	}

	/**
	 * The numeric and boolean helpers all wrap the value in quotes, so 7 is written as "key":"7"
	 * and a reader gets a string.
	 */
	public static String jsonByInt(String key, int value) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\"").append(key).append("\":").append("\"")
				.append(String.valueOf(value)).append("\"");

		return stringBuffer.toString();
	}

	/**
	 * Same layout as jsonByInt; String.valueOf(2.0) gives 2.0, so the text is "key":"2.0".
	 */
	public static String jsonByDouble(String key, double value) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\"").append(key).append("\":").append("\"")
				.append(String.valueOf(value)).append("\"");

		return stringBuffer.toString();
	}

	/**
	 * Float.toString decides the text, e.g. 0.1f becomes 0.1 and NaN becomes NaN, still inside
	 * quotes.
	 */
	public static String jsonByFloat(String key, float value) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\"").append(String.valueOf(key)).append("\":")
				.append("\"").append(String.valueOf(value)).append("\"");

		return stringBuffer.toString();
	}

	/**
	 * true is written as "key":"true", a string rather than a JSON boolean.
	 */
	public static String jsonByBool(String key, boolean value) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\"").append(key).append("\":").append("\"")
				.append(String.valueOf(value)).append("\"");

		return stringBuffer.toString();
	}

	/**
	 * These three single-character helpers hold no state, so a caller must pair each jsonByStart
	 * with a jsonByEnd itself.
	 */
	public static String jsonByStart() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("{");
		return stringBuffer.toString();
	}

	public static String jsonByEnd() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("}");
		return stringBuffer.toString();
	}

	public static String jsonBySplit() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(",");
		return stringBuffer.toString();
	}

	/**
	 * value must already be the comma-joined element text, as made by jsonByArrayList; an empty
	 * value gives "key":[].
	 */
	public static String jsonByArray(String key, String value) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\"").append(key).append("\":").append("[")
				.append(value).append("]");
		return stringBuffer.toString();
	}

	/**
	 * list must be non-null because list.length is read first; each caller in this class checks
	 * its ArrayList for null before calling toArray. Each element is dispatched by runtime type to
	 * its generate method, and elements of a type not listed add no text. Two OBValue elements
	 * give {...},{...}; an empty array gives the empty string.
	 */
	public static String jsonByArrayList(Object[] list) {
		int listCount = list.length;
		StringBuffer json = new StringBuffer();
		for (int i = 0; i < list.length; i++) {
			Object object = list[i];
			// instanceof is false for null, so a null element falls through every branch and adds
			// nothing.
			if (object instanceof OBValue) {
				OBValue obValue = (OBValue) object;
				String cansting = OBJsonUtil.generateValueJsonData(obValue);
				json.append(cansting);
				// Comparing with listCount - 1 puts commas only between neighbours: for three
				// elements, commas follow indices 0 and 1.
				if (listCount - 1 != i) {
					json.append(OBJsonUtil.jsonBySplit());
				}
			} else if (object instanceof OBResultResponseVariable) {
				OBResultResponseVariable obResultResponseVariable = (OBResultResponseVariable) object;
				String canstring = OBJsonUtil
						.generateResponseVariableJsonData(obResultResponseVariable);
				json.append(canstring);
				if (listCount - 1 != i) {
					json.append(OBJsonUtil.jsonBySplit());
				}

			} else if (object instanceof OBResultOutcome) {
				OBResultOutcome  obResultOutcome = (OBResultOutcome) object;
				String canstring = OBJsonUtil
						.generateResultOutcomeJsonData(obResultOutcome);
				json.append(canstring);
				if (listCount - 1 != i) {
					json.append(OBJsonUtil.jsonBySplit());
				}
			} else if (object instanceof OBResultItemSession) {
				OBResultItemSession obResultItemSession = (OBResultItemSession) object;
				String canstring = OBJsonUtil
						.generateItemSessionJsonData(obResultItemSession);
				json.append(canstring);
				if (listCount - 1 != i) {
					json.append(OBJsonUtil.jsonBySplit());
				}
			} else if (object instanceof OBResultItemResult) {
				OBResultItemResult obResultItemResult = (OBResultItemResult) object;
				String canstring = OBJsonUtil
						.generateItemJsonData(obResultItemResult);
				json.append(canstring);
				if (listCount - 1 != i) {
					json.append(OBJsonUtil.jsonBySplit());
				}
			} else if (object instanceof OBResultPartDuration) {
				OBResultPartDuration obResultPartDuration = (OBResultPartDuration) object;
				String canstring = OBJsonUtil
						.generateResultPartDurationJsonData(obResultPartDuration);
				json.append(canstring);
				if (listCount - 1 != i) {
					json.append(OBJsonUtil.jsonBySplit());
				}
			} else if (object instanceof OBResultTestSession) {
				OBResultTestSession obResultTestSession = (OBResultTestSession) object;
				String canstring = OBJsonUtil
						.generateTestSessionJsonData(obResultTestSession);
				json.append(canstring);
				if (listCount - 1 != i) {
					json.append(OBJsonUtil.jsonBySplit());
				}
			} else if (object instanceof OBResultSessionID) {
				OBResultSessionID obResultSessionID = (OBResultSessionID) object;
				String canstring = OBJsonUtil
						.generateSesseionIDJsonData(obResultSessionID);
				json.append(canstring);
				if (listCount - 1 != i) {
					json.append(OBJsonUtil.jsonBySplit());
				}
			} else if(object instanceof OBResultContext) {
				OBResultContext obResultContext = (OBResultContext) object;
				String canstring = OBJsonUtil
						.generateContextJsonData(obResultContext);
				json.append(canstring);
				if (listCount - 1 != i) {
					json.append(OBJsonUtil.jsonBySplit());
				}

			}else if(object instanceof OBResultItemResult){
				OBResultItemResult tesItemResult = (OBResultItemResult)object;
				String canstring = OBJsonUtil.generateItemJsonData(tesItemResult);
				json.append(canstring);
				if(listCount-1!=i){
					json.append(OBJsonUtil.jsonBySplit());
				}
			}else if(object instanceof OBResultTestResult){
				OBResultTestResult testResult = (OBResultTestResult )object;
				String canstring = OBJsonUtil.generateTestJsonData(testResult);
				json.append(canstring);
				if(listCount-1!=i){
					json.append(OBJsonUtil.jsonBySplit());
				}
			}
		}
		return json.toString();
	}

}
