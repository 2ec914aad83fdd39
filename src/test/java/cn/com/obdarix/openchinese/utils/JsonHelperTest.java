/*
 * Checks JsonHelper's field readers on plain JSONObjects. It covers the defaults returned for a
 * null object, a missing key or a JSON null, the loose conversion of strings to numbers and
 * booleans, and each date form the helpers accept or reject.
 */
package cn.com.obdarix.openchinese.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** JSON field reading: null objects, missing keys, numbers in strings and the date forms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonHelperTest {

	@Test
	public void nullObjectAndMissingKeysGiveDefaults() throws Exception {
		// A key that holds JSON null must read the same as a missing key: "" for strings, 0 for
		// numbers, false for booleans and null for objects, arrays and dates.
		JSONObject o = new JSONObject("{\"n\":null}");
		assertEquals("", JsonHelper.jsonToString(null, "a"));
		assertEquals("", JsonHelper.jsonToString(o, "a"));
		assertEquals("", JsonHelper.jsonToString(o, "n"));
		assertEquals(0, JsonHelper.jsonToInt(null, "a"));
		assertEquals(0, JsonHelper.jsonToInt(o, "n"));
		assertEquals(0.0, JsonHelper.jsonToDouble(o, "a"), 0);
		assertFalse(JsonHelper.jsonToBoolean(null, "a"));
		assertNull(JsonHelper.getSubObject(null, "a"));
		assertNull(JsonHelper.getSubObject(o, "n"));
		assertNull(JsonHelper.getSubArrayObject(o, "a"));
		assertNull(JsonHelper.jsonToDate(null, "a"));
		assertNull(JsonHelper.jsonToDateLong(o, "n"));
	}

	@Test
	public void numbersAndBooleansMayArriveAsStrings() throws Exception {
		// Values arrive in mixed forms: "12" and "10.0" both read as ints (12 and 10), "abc" falls
		// back to 0, the number 7 reads as the string "7", and 1 and "true" are true while "0" is
		// false.
		JSONObject o = new JSONObject("{\"i\":\"12\",\"f\":\"10.0\",\"d\":2.5,\"n\":7,\"b1\":\"true\",\"b2\":1,\"b3\":\"0\",\"x\":\"abc\","
				+ "\"sub\":{\"k\":\"v\"},\"arr\":[1,2]}");
		assertEquals(12, JsonHelper.jsonToInt(o, "i"));
		assertEquals(10, JsonHelper.jsonToInt(o, "f"));
		assertEquals(0, JsonHelper.jsonToInt(o, "x"));
		assertEquals(2.5, JsonHelper.jsonToDouble(o, "d"), 0);
		assertEquals("7", JsonHelper.jsonToString(o, "n"));
		assertTrue(JsonHelper.jsonToBoolean(o, "b1"));
		assertTrue(JsonHelper.jsonToBoolean(o, "b2"));
		assertFalse(JsonHelper.jsonToBoolean(o, "b3"));
		assertEquals("v", JsonHelper.jsonToString(JsonHelper.getSubObject(o, "sub"), "k"));
		assertEquals(2, JsonHelper.getSubArrayObject(o, "arr").length());
	}

	@Test
	public void dateForms() throws Exception {
		JSONObject o = new JSONObject("{\"s\":\"2013-11-20 10:30:05\",\"t\":\"2013-11-20T10:30:05\",\"day\":\"2013-11-20\","
				+ "\"ms\":1384914605000,\"mss\":\"1384914605000\",\"net\":\"/Date(1384914605000+0800)/\",\"bad\":\"soon\",\"e\":\"\"}");
		// Calendar reads in the default time zone, so the hour-10 check shows that the string was
		// taken as local time.
		Calendar c = Calendar.getInstance();
		c.setTime(JsonHelper.jsonToDate(o, "s"));
		assertEquals(2013, c.get(Calendar.YEAR));
		assertEquals(Calendar.NOVEMBER, c.get(Calendar.MONTH));
		assertEquals(20, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, c.get(Calendar.SECOND));
		// The T-separated form read by jsonToSpeakDate must give the same instant as the
		// space-separated form.
		assertEquals(JsonHelper.jsonToDate(o, "s"), JsonHelper.jsonToSpeakDate(o, "t"));
		assertNotNull(JsonHelper.jsonToDate(o, "day"));
		assertEquals(new Date(1384914605000L), JsonHelper.jsonToDateLong(o, "ms"));
		assertEquals(new Date(1384914605000L), JsonHelper.jsonToLongDate(o, "mss"));
		// The "/Date(...)/" form with a +0800 suffix must give the same instant as the bare
		// millisecond value, so the suffix does not shift the time.
		assertEquals(new Date(1384914605000L), JsonHelper.jsonToDate(o, "net"));
		assertNull(JsonHelper.jsonToDate(o, "bad"));
		// Both an unparsable word and an empty string give null rather than throwing.
		assertNull(JsonHelper.jsonToDate(o, "e"));
	}
}
