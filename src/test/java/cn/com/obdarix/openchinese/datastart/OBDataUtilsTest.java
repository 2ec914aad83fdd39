/*
 * Exercises the OBDataUtils singleton against the test application's database: the stored login
 * user with its profession list, download records found by URL, user and file id, study-time
 * counters kept as CountScore rows, and chat messages and notices with their read state. The
 * instance is fetched before each test, and each test writes records and then queries them back
 * through other methods. The checks also pin what each query returns when nothing matches: an
 * empty object, null or an empty list, depending on the method.
 */
package cn.com.obdarix.openchinese.datastart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.obdarix.openchinese.bean.CountScore;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local database: stored user, downloads, study-time counters and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OBDataUtilsTest {

	private OBDataUtils db;

	@Before
	public void open() {
		db = OBDataUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void oneInstanceAndTheStoredUserRoundTripsWithProfessions() {
		// The same application gives the same instance.
		assertSame(db, OBDataUtils.getInstance(RuntimeEnvironment.getApplication()));
		// At the start there is no stored user and the save-account flag is off.
		assertNull(db.getLoginUserInfo());
		assertFalse(db.isCheckSaveAccout());

		OBBarUser u = new OBBarUser();
		u.userName = "li";
		u.password = "pw";
		u.userId = "1001";
		u.userBaseID = "2001";
		u.userRoleType = "student";
		OBUserProfessionItem p1 = new OBUserProfessionItem();
		p1.jProfessionName = "汉语言";
		p1.jStudentCode = "S01";
		p1.jProfessionStatus = "1";
		p1.jUserID = "1001";
		OBUserProfessionItem p2 = new OBUserProfessionItem();
		// p2 sets only a student code, so an item with null fields must also round-trip.
		p2.jStudentCode = "S02";
		u.mProfession = new ArrayList<OBUserProfessionItem>();
		u.mProfession.add(p1);
		u.mProfession.add(p2);
		// The true flag saves the account: afterwards isCheckSaveAccout is true, mIsSaveInfo is
		// "1" and mStrAccoutCode holds the password.
		db.insertObUserItem(u, true);

		OBBarUser back = db.getLoginUserInfo();
		assertEquals("li", back.userName);
		assertEquals("1001", back.userId);
		assertEquals("2001", back.userBaseID);
		assertNull(back.token);
		assertEquals(2, back.mProfession.size());
		// getmProfession returns the first item of the list, here S01.
		assertEquals("S01", back.getmProfession().jStudentCode);
		assertEquals("汉语言", back.getmProfession().jProfessionName);
		assertEquals("S02", back.mProfession.get(1).jStudentCode);
		assertTrue(db.isUserInfoExist(u));
		assertTrue(db.isCheckSaveAccout());
		assertEquals("1", db.mIsSaveInfo);
		assertEquals("pw", db.mStrAccoutCode);

		u.token = "t";
		u.mProfession.remove(1);
		// The update stores the new token and replaces the professions, so the list shrinks from 2
		// to 1.
		db.updateObUserItem(u, false);
		back = db.getLoginUserInfo();
		assertEquals("t", back.token);
		assertEquals(1, back.mProfession.size());

		db.deleteObUserInfo();
		assertNull(db.getLoginUserInfo());
	}

	@Test
	public void downloadQueriesByUrlNeverReturnNull() {
		// The third key is passed as null; when nothing matches, the URL queries return an empty
		// OBDownloadFile with a null id instead of null, while queryDownloadByCoursewareID returns
		// null.
		OBDownloadFile none = db.queryDownloadByFileUrl("http://h/v.mp4", "u", null, "7");
		assertNotNull(none);
		assertNull(none.getId());
		assertNull(none.fileUrl);
		assertNull(db.queryDownloadDocFileUrl("http://h/d.pdf", "u", "S", "8", "d.pdf").getId());
		assertNull(db.queryDownloadByCoursewareID("8", "u"));
		assertEquals(0, db.queryDownloadByUserid(2, "u").size());
		assertEquals(0, db.querySuccessByUserid(3, "u").size());

		OBDownloadFile f = new OBDownloadFile();
		f.fileUrl = "http://h/v.mp4";
		f.userId = "u";
		f.fileId = "7";
		f.fileType = 1;
		f.fileStatus = 3;
		f.fileSecondStatus = 2;
		db.addOBDownloadFile(f);
		// Adding the record writes its new id back into f.
		assertNotNull(f.getId());
		assertTrue(db.isExitsOBDownloadFile("http://h/v.mp4", "u", null, "7"));
		assertEquals(f.getId(), db.queryDownloadByFileUrl("http://h/v.mp4", "u", null, "7").getId());
		// One record has first status 3 and second status 2 for user u.
		assertEquals(1, db.queryFirstAndSecondNum(3, 2, "u"));

		// Records at status 3 and second status 2 move to status 4, as the next read shows.
		db.updateFileNewStatus(4, 3, 2, "u");
		assertEquals(4, db.queryDownloadByFileUrl("http://h/v.mp4", "u", null, "7").fileStatus);
		// Status 5 and uploadData 123 are set on the record found by URL, user, null key and file
		// id.
		db.updateFileStatus(5, 123L, "http://h/v.mp4", "u", null, "7");
		f = db.queryDownloadByFileUrl("http://h/v.mp4", "u", null, "7");
		assertEquals(5, f.fileStatus);
		assertEquals(123L, f.uploadData);
		f.fileSecondStatus = 3;
		f.PrgogressRate = 100;
		// Saving the whole record moves its second status from 2 to 3, so the count for second
		// status 2 drops to 0, and querySuccessByUserid(3, ...) then returns it with progress 100.
		db.updateDownloadFile(f);
		assertEquals(0, db.querySecondStatusNum(2, "u"));
		assertEquals(100, db.querySuccessByUserid(3, "u").get(0).PrgogressRate);

		db.deleteDownloadByUrl("http://h/v.mp4", "u", null, "7");
		// After the delete the query is back to an empty object with a null id.
		assertNull(db.queryDownloadByFileUrl("http://h/v.mp4", "u", null, "7").getId());
	}

	@Test
	public void updateCurrentStatusKeepsTheStartTimeWhenPassedZero() {
		// Unlike the download queries, a missing counter gives null.
		assertNull(db.queryDesirableItem("u", "S", "C1", 1, ""));
		CountScore s = new CountScore();
		s.UserId = "u";
		s.StudentCode = "S";
		s.CourseCode = "C1";
		s.CountType = 1;
		s.StartTime = 1000L;
		s.nearClick = 1000L;
		s.VideoId = "";
		db.insertCountScore(s);

		// The second argument 0 keeps StartTime at 1000, nearClick becomes 5000, 30 goes to
		// lockScreenTime, and TotalCount stays 0.
		db.updateCurrentStatus(30, 0, 5000L, "u", "S", "C1", 1, "");
		CountScore back = db.queryDesirableItem("u", "S", "C1", 1, "");
		assertEquals(1000L, back.StartTime);
		assertEquals(5000L, back.nearClick);
		assertEquals(30, back.lockScreenTime);
		assertEquals(0, back.TotalCount);

		// A nonzero start of 9000 replaces StartTime, and a lock time of 0 is stored as 0.
		db.updateCurrentStatus(0, 9000L, 9000L, "u", "S", "C1", 1, "");
		back = db.queryDesirableItem("u", "S", "C1", 1, "");
		assertEquals(9000L, back.StartTime);
		assertEquals(0, back.lockScreenTime);

		// type 2: the first value is the click count
		s = new CountScore();
		s.UserId = "u";
		s.CourseCode = "C1";
		s.CountType = 2;
		s.TotalCount = 1;
		s.VideoId = "v9";
		db.insertCountScore(s);
		// The count becomes 2 and not 3, so the value is set rather than added to the stored 1;
		// the null student code still matches the row inserted without one.
		db.updateCurrentStatus(2, 0, 7000L, "u", null, "C1", 2, "v9");
		back = db.queryDesirableItem("u", null, "C1", 2, "v9");
		assertEquals(2, back.TotalCount);
		assertEquals(0, back.lockScreenTime);
	}

	@Test
	public void messagesBySessionNoticesAndReadState() {
		// Session 2001.3001 gets two letters with receive times 100 and 300, and session 2001.3002
		// gets one with time 200, all unread.
		db.addFriendMessage(chat("2001.3001", "hello", "100", "1"));
		db.addFriendMessage(chat("2001.3001", "again", "300", "1"));
		db.addFriendMessage(chat("2001.3002", "other", "200", "1"));
		OBLFriendMessage notice = new OBLFriendMessage();
		notice.setmMsgType("1");
		notice.setmMsgCode("20");
		notice.setmMegId("N1");
		notice.setmMsgStatus("1");
		notice.setmMsgSessionID("2001");
		db.addNoticeMessage(notice);
		// The same notice is added twice, but the notice query returns one row.
		db.addNoticeMessage(notice);

		ArrayList<OBLFriendMessage> recent = db.queryRecentMsgSort("2001");
		// Three rows, newest first ("again", time 300); the notice is not among them, since the
		// count is 0 once both chat sessions are deleted.
		assertEquals(3, recent.size());
		assertEquals("again", recent.get(0).getmMsgContent());
		// The second argument is a LIKE pattern on the content, and "%oth%" matches only "other".
		assertEquals(1, db.queryRecentMsgSort("2001", "%oth%").size());
		assertEquals(1, db.querySysNoticeByMsgId("2001").size());
		assertEquals(2, db.queryUnReadMsgBySessionId("2001.3001"));
		// Within a session the rows come oldest first, so "hello" (time 100) is at index 0.
		assertEquals("hello", db.queryMessageBySessionid("2001.3001").get(0).getmMsgContent());

		db.updateMessageBySessionid("2001.3001");
		assertEquals(0, db.queryUnReadMsgBySessionId("2001.3001"));
		db.updateMessageByMesgID("N1");
		assertEquals("0", db.querySysNoticeByMsgId("2001").get(0).getmMsgStatus());

		String id = recent.get(0).getId();
		assertNotNull(id);
		// The send status and the image path are both written to the same row, found by the id
		// read from the recent list.
		db.updateSpecityItem(id, 3);
		db.insertMsgHistoryBySessionidNum(id, "/tmp/small.png");
		OBLFriendMessage back = db.queryByID(id);
		assertEquals("3", back.getmMsgSendStatus());
		assertEquals("/tmp/small.png", back.getmMsgImgPath());
		assertNull(db.queryByID("none"));

		// Several sessions can be deleted in one call.
		db.deleteMessageBySessionid(new String[] { "2001.3001", "2001.3002" });
		assertEquals(0, db.queryRecentMsgSort("2001").size());
	}

	private static OBLFriendMessage chat(String session, String content, String time, String status) {
		// Builds a chat letter (type "2", code "20") for the given session, receive time and read
		// status.
		OBLFriendMessage m = new OBLFriendMessage();
		m.setmMsgType("2");
		m.setmMsgCode("20");
		m.setmMsgSessionID(session);
		m.setmMsgContent(content);
		m.setReceiveTime(time);
		m.setmMsgStatus(status);
		return m;
	}
}
