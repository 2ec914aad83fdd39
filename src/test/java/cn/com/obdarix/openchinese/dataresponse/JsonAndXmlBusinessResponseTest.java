/*
 * Feeds reply strings to the parse method of several response classes and checks the common
 * envelope fields (status, code, paging counts) together with the items each subclass fills. The
 * inputs cover plain JSON objects, a SOAP envelope whose result element holds escaped JSON, a bare
 * JSON array, and a parsed reply passed through Java serialization. List sizes are compared with
 * the number of items in each input, so an item added twice would show up as a wrong count.
 */
package cn.com.obdarix.openchinese.dataresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.obdarix.openchinese.activity_v8.course.GetVodCourseListResponse;
import cn.com.obdarix.openchinese.bean.theme.UserNoSpeakInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reply envelope, the SOAP unwrap and the parse order that both subclass patterns rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonAndXmlBusinessResponseTest {

	/**
	 * Each paging key has its own value (total 45, offset 10, count 2, currentTotal 44), so a
	 * getter reading the wrong key fails; the second item has an empty videoUrl, and the
	 * serialization test reuses this reply.
	 */
	private static final String VOD = "{\"status\":true,\"code\":\"0\",\"message\":\"\",\"total\":45,\"offset\":10,\"count\":2,"
			+ "\"totalRecords\":45,\"currentTotal\":44,\"Data\":[{\"id\":81,\"title\":\"Pinyin 1\",\"createDate\":\"2014-03-01 10:00:00\","
			+ "\"videoUrl\":\"http://h/v/81.mp4\"},{\"id\":82,\"title\":\"Pinyin 2\",\"createDate\":\"2014-03-02 10:00:00\",\"videoUrl\":\"\"}]}";

	@Test
	public void jsonEnvelopeAndPaging() {
		GetVodCourseListResponse r = new GetVodCourseListResponse();
		r.parse(VOD);
		assertTrue(r.getStatus());
		assertEquals("0", r.getCode());
		assertEquals(45, r.getTotalRecords());
		assertEquals(44, r.getCurrentTotal());
		assertEquals(45, r.getTotal());
		assertEquals(10, r.getOffset());
		assertEquals(2, r.getCount());
		// pattern A: only parseDataToObject overridden, items filled once
		assertEquals(2, r.getCoursesList().size());
		// get(1) is the second item, whose JSON id 82 becomes courseId.
		assertEquals(82, r.getCoursesList().get(1).courseId);
	}

	@Test
	public void failureKeepsNumericCode() {
		NotResultResponse r = new NotResultResponse();
		r.parse("{\"status\":false,\"code\":\"800\",\"message\":\"elsewhere\"}");
		assertFalse(r.getStatus());
		// The code comes back as the string "800", which parses as an integer.
		assertEquals(800, Integer.parseInt(r.getCode()));
		NotResultResponse noCode = new NotResultResponse();
		noCode.parse("{\"status\":false}");
		// With no code key, getCode gives "1".
		assertEquals(1, Integer.parseInt(noCode.getCode()));
	}

	@Test
	public void patternBFillsOnceAndKeepsItsOwnTotal() {
		// pattern B: parseJsonDataObject calls the base parseDataToObject, own parseDataToObject reads the data
		ThemeListResponse r = new ThemeListResponse();
		r.parse("{\"status\":true,\"code\":\"0\",\"totalRecords\":3,\"totalCount\":3,\"Data\":[{\"jThemeID\":\"31\",\"jThemeName\":\"a\"},"
				+ "{\"jThemeID\":\"32\",\"jThemeName\":\"b\"}]}");
		assertEquals(2, r.getCurThemeList().size());
		// The theme total is 3 while Data holds only 2 items, so the total comes from totalCount
		// and not from the list size.
		assertEquals(3, r.getThemeTotalCount());
		assertEquals(3, r.getTotalRecords());
	}

	@Test
	public void soapWrappedReplyIsUnwrapped() {
		// The title holds &, < and >, and they are escaped before being embedded so the XML stays
		// well-formed; the unwrap must give the original characters back.
		String json = "{\"status\":true,\"code\":\"0\",\"totalRecords\":1,\"Data\":[{\"id\":71,\"title\":\"A & B <1>\",\"videoUrl\":\"u\",\"imgUrl\":\"i\"}]}";
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><GetPublicCourseListResponse xmlns=\"http://tempuri.org/\"><GetPublicCourseListResult>"
				+ json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</GetPublicCourseListResult></GetPublicCourseListResponse></soap:Body></soap:Envelope>";
		GetPubCourseListResponse r = new GetPubCourseListResponse();
		r.parse(xml);
		assertTrue(r.getStatus());
		assertEquals(1, r.getTotalRecords());
		assertEquals(1, r.getCoursesList().size());
		// The course title ends up in videoName.
		assertEquals("A & B <1>", r.getCoursesList().get(0).videoName);
	}

	@Test
	public void arrayRootGoesToTheArrayHook() {
		GetPubCourseListResponse r = new GetPubCourseListResponse();
		// A reply that is only an array has no status key, yet getStatus is true and both items
		// are filled.
		r.parse("[{\"id\":1,\"title\":\"x\"},{\"id\":2,\"title\":\"y\"}]");
		assertTrue(r.getStatus());
		assertEquals(2, r.getCoursesList().size());
	}

	@Test
	public void trueOrFalseAndNoSpeakInfo() {
		ThemeTrueOrFalseResponse t = new ThemeTrueOrFalseResponse();
		t.parse("{\"status\":true,\"code\":\"0\",\"Data\":false}");
		assertTrue(t.getStatus());
		// Data false gives false here, while a reply with no Data key gives true.
		assertFalse(t.getThemeStatusl());
		ThemeTrueOrFalseResponse noData = new ThemeTrueOrFalseResponse();
		noData.parse("{\"status\":true,\"code\":\"0\"}");
		assertTrue(noData.getThemeStatusl());

		ThemeUserNoSpeakInfoResponse n = new ThemeUserNoSpeakInfoResponse();
		n.parse("{\"status\":true,\"code\":\"0\",\"Data\":[{\"enable\":true,\"jIsSpeak\":true,\"jIsReview\":false,\"jIsRevert\":\"1\","
				+ "\"jIsTranspond\":false,\"jBeginTime\":\"2014-01-01 00:00:00\",\"jEndTime\":\"2014-01-02 00:00:00\"}]}");
		UserNoSpeakInfo info = n.getCurUserNoSpeakInfo().get(0);
		// jIsRevert arrives as the string "1" and still reads as true, next to the real JSON
		// booleans.
		assertTrue(info.enable && info.jIsSpeak && info.jIsRevert);
		assertFalse(info.jIsReview || info.jIsTranspond);
		assertNotNull(info.jBeginTime);
		// Both time strings are parsed into dates, with the end after the start.
		assertTrue(info.jEndTime.after(info.jBeginTime));
	}

	@Test
	public void survivesTheIntentExtraRoundTrip() throws Exception {
		// The reply is written to bytes and read back, the way an Intent extra carries it; the
		// paging fields and the items have to survive.
		GetVodCourseListResponse r = new GetVodCourseListResponse();
		r.parse(VOD);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(r);
		out.close();
		GetVodCourseListResponse copy = (GetVodCourseListResponse) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(45, copy.getTotal());
		assertEquals("Pinyin 1", copy.getCoursesList().get(0).courseName);
	}
}
