/*
 * Keeps the app's local SQLite data behind one shared instance: the logged-in user with that
 * user's professions, download records, study-time and click counters, and private messages and
 * system notices. Every public method is synchronized, so calls on one instance run one at a time,
 * and all of them reach the database through the same SQLiteOpenHelper. Records are found by
 * composite keys. Where a key part can be null, the column is compared through IFNULL(column,'')
 * with a value passed through n(), so a null argument matches a NULL or empty column. Reads map
 * cursor rows back into beans and set each bean's Model id from _id; messages use msgId instead.
 */
package cn.com.obdarix.openchinese.datastart;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.obdarix.openchinese.bean.CountScore;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;

/**
 * 本地数据库（单例）：登录用户及其专业、下载列表、学习时长/点击计数、私信和系统通知。
 * 所有值都以参数传入 SQL；可为空的标识列用 IFNULL(列,'') 比较，null 当作 ""。
 */
public class OBDataUtils {

	private static final String DB_NAME = "openlearningbar.db";
	/**
	 * onCreate runs only when the database file is first created, and onUpgrade does nothing. A
	 * changed table definition therefore reaches an existing install only with a higher version
	 * and matching upgrade steps.
	 */
	private static final int DB_VERSION = 1;

	private static final String T_USER = "user";
	private static final String T_PROFESSION = "profession";
	private static final String T_DOWNLOAD = "download";
	private static final String T_COUNT = "count_score";
	private static final String T_MESSAGE = "message";

	// 视频下载的标识：地址、用户、学号、文件ID；文档再加文件名
	private static final String VIDEO_WHERE = "IFNULL(fileUrl,'')=? AND IFNULL(userId,'')=? AND IFNULL(studentCode,'')=? AND IFNULL(fileId,'')=?";
	/**
	 * Takes the four placeholders of VIDEO_WHERE plus fileName, so its argument arrays must list
	 * url, userId, studentCode, fileId and fileName in that order.
	 */
	private static final String DOC_WHERE = VIDEO_WHERE + " AND IFNULL(fileName,'')=?";
	/**
	 * CountType has no IFNULL because it is an INTEGER column; its affinity turns bound text such
	 * as "2" into a number before comparing. Arguments go in the order user, student code, course
	 * code, type, video id.
	 */
	private static final String COUNT_WHERE = "IFNULL(UserId,'')=? AND IFNULL(StudentCode,'')=? AND IFNULL(CourseCode,'')=? AND CountType=? AND IFNULL(VideoId,'')=?";

	/**
	 * The shared instance; getInstance replaces it when the application context changes.
	 */
	private static OBDataUtils sInstance;

	/**
	 * Holds the application context rather than the caller's context, so the instance keeps no
	 * reference to the Activity or Service that was passed in; getInstance compares this by
	 * identity.
	 */
	private final Context mAppContext;
	private final SQLiteOpenHelper mHelper;

	// isCheckSaveAccout() 填写
	public String mIsSaveInfo;
	/**
	 * Written only by isCheckSaveAccout when a user row exists. A false result leaves the previous
	 * values in place, and these public fields are read and written without the instance lock.
	 */
	public String mStrAccoutName;
	public String mStrAccoutCode;

	private OBDataUtils(Context context) {
		mAppContext = context.getApplicationContext();
		// The helper opens the database on the first getWritableDatabase call, and the tables
		// below are created only then, for a new file.
		mHelper = new SQLiteOpenHelper(mAppContext, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + T_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userName TEXT, faceUrl TEXT, token TEXT, userId TEXT, userRoleType TEXT, nickname TEXT, password TEXT, userBaseID TEXT, isSave TEXT)");
				// Each profession row points at its user through userRowId, the user table's _id.
				// There is no foreign key, so removing users also needs an explicit delete of
				// their professions, as deleteObUserInfo does.
				db.execSQL("CREATE TABLE " + T_PROFESSION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userRowId INTEGER, jProfessionName TEXT, jStudentCode TEXT, jProfessionStatus TEXT, jUserID TEXT)");
				db.execSQL("CREATE TABLE " + T_DOWNLOAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, studentCode TEXT, userId TEXT, courseId TEXT, courseName TEXT, fileId TEXT, fileName TEXT, fileUrl TEXT, uploadData INTEGER, fileSize INTEGER, DataSize INTEGER, RemainSize INTEGER, PrgogressRate INTEGER, RemainRate INTEGER, RemainTime INTEGER, fileType INTEGER, fileStatus INTEGER, fileSecondStatus INTEGER, fileStartPos INTEGER, fileEndPos INTEGER)");
				db.execSQL("CREATE TABLE " + T_COUNT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, StudentCode TEXT, CourseCode TEXT, TotalCount INTEGER, CountType INTEGER, StartTime INTEGER, lockScreenTime INTEGER, nearClick INTEGER, VideoId TEXT)");
				// msgId is UNIQUE, which lets insertWithOnConflict with CONFLICT_REPLACE swap an
				// existing message for the new one.
				db.execSQL("CREATE TABLE " + T_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT UNIQUE, mMsgType TEXT, mMsgCode TEXT, mMsgContent TEXT, mMsgTittle TEXT, mMsgBeginTime TEXT, mMsgEndTime TEXT, mMsgSource TEXT, mMsgCreateDate TEXT, mMsgCreateMan TEXT, mMsgCreateSendName TEXT, mMsgStatus TEXT, mMegId TEXT, mMsgPostTime TEXT, mMsgSessionID TEXT, mMsgAhthorName TEXT, mMsgAhthorIcon TEXT, mMsgAhthorID TEXT, mMsgAcceptID TEXT, mMsgAudioUrl TEXT, mMsgAudioPath TEXT, mMsgImgUrl TEXT, mMsgImgPath TEXT, mMsgSendStatus TEXT, FromStatus TEXT, ReceiveTime TEXT, ReceiveLocalTime TEXT, mMsgVideoDuration INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Static and synchronized so that two threads cannot both build an instance. Because
	 * application contexts are compared, every Activity of the same app gets the same instance.
	 */
	public static synchronized OBDataUtils getInstance(Context context) {
		// 应用对象换了（测试中每个用例一个应用）时重新打开
		if (sInstance == null || sInstance.mAppContext != context.getApplicationContext()) {
			sInstance = new OBDataUtils(context);
		}
		return sInstance;
	}

	private SQLiteDatabase db() {
		// SQLiteOpenHelper keeps the database it opened, so calling this for each query reuses one
		// connection instead of reopening the file.
		return mHelper.getWritableDatabase();
	}

	private static String n(String s) {
		// Turns null into "" so that arguments line up with IFNULL(col,'') comparisons. A bind
		// argument that is null would throw, so null must never reach selectionArgs directly.
		return s == null ? "" : s;
	}

	private static String str(Cursor c, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, so a
		// renamed column fails at once instead of reading a wrong index.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static int integer(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static long lng(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	private int count(String table, String where, String[] args) {
		// Table and where are spliced into the SQL text, so only this class's constants go there;
		// every value travels as a bound argument.
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, args);
		try {
			// COUNT(*) always yields one row; the 0 fallback covers only an empty cursor.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- 登录用户

	/** 保存的登录用户（含专业），没有时为 null */
	public synchronized OBBarUser getLoginUserInfo() {
		// Orders newest first with limit 1, so when several user rows exist, the one inserted last
		// is the login user.
		Cursor c = db().query(T_USER, null, null, null, null, null, "_id DESC", "1");
		OBBarUser user = null;
		try {
			if (c.moveToFirst()) {
				user = new OBBarUser();
				user.setId(str(c, "_id"));
				user.userName = str(c, "userName");
				user.faceUrl = str(c, "faceUrl");
				user.token = str(c, "token");
				user.userId = str(c, "userId");
				user.userRoleType = str(c, "userRoleType");
				user.nickname = str(c, "nickname");
				user.password = str(c, "password");
				user.userBaseID = str(c, "userBaseID");
			}
		} finally {
			c.close();
		}
		if (user != null) {
			// Professions are read after the user cursor is closed, keyed by the user's _id as
			// text.
			user.mProfession = queryProfessions(user.getId());
		}
		return user;
	}

	private ArrayList<OBUserProfessionItem> queryProfessions(String userRowId) {
		ArrayList<OBUserProfessionItem> list = new ArrayList<OBUserProfessionItem>();
		// Ordered by _id, so professions come back in the order insertProfessions wrote them,
		// which is their list order.
		Cursor c = db().query(T_PROFESSION, null, "userRowId=?", new String[] { userRowId }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				OBUserProfessionItem item = new OBUserProfessionItem();
				item.setId(str(c, "_id"));
				item.jProfessionName = str(c, "jProfessionName");
				item.jStudentCode = str(c, "jStudentCode");
				item.jProfessionStatus = str(c, "jProfessionStatus");
				item.jUserID = str(c, "jUserID");
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private ContentValues userValues(OBBarUser u, boolean isSave) {
		ContentValues v = new ContentValues();
		v.put("userName", u.userName);
		v.put("faceUrl", u.faceUrl);
		v.put("token", u.token);
		v.put("userId", u.userId);
		v.put("userRoleType", u.userRoleType);
		v.put("nickname", u.nickname);
		// The password is blanked unless it is to be saved, so a later isCheckSaveAccout yields ""
		// for it.
		v.put("password", isSave ? u.password : "");
		v.put("userBaseID", u.userBaseID);
		// Stored as the text "1" or "0", the value that isCheckSaveAccout compares against.
		v.put("isSave", isSave ? "1" : "0");
		return v;
	}

	private void insertProfessions(SQLiteDatabase db, long userRowId, OBBarUser u) {
		// This user's existing rows are removed first, so saving the same user again replaces its
		// professions instead of doubling them; a null list just clears them.
		db.delete(T_PROFESSION, "userRowId=?", new String[] { String.valueOf(userRowId) });
		if (u.mProfession == null) {
			return;
		}
		for (int i = 0; i < u.mProfession.size(); i++) {
			OBUserProfessionItem item = u.mProfession.get(i);
			// Null entries are skipped, so the stored count can be smaller than the list size.
			if (item == null) {
				continue;
			}
			ContentValues v = new ContentValues();
			v.put("userRowId", userRowId);
			v.put("jProfessionName", item.jProfessionName);
			v.put("jStudentCode", item.jStudentCode);
			v.put("jProfessionStatus", item.jProfessionStatus);
			v.put("jUserID", item.jUserID);
			// The new row id, or "-1" if the insert failed, is written back into the item.
			item.setId(String.valueOf(db.insert(T_PROFESSION, null, v)));
		}
	}

	public synchronized void insertObUserItem(OBBarUser u, boolean isSave) {
		SQLiteDatabase db = db();
		// The user row and its professions commit together; an exception before
		// setTransactionSuccessful rolls both back.
		db.beginTransaction();
		try {
			// Always inserts a new row, even for a userName already stored, and getLoginUserInfo
			// then returns this newest row.
			long rowId = db.insert(T_USER, null, userValues(u, isSave));
			u.setId(String.valueOf(rowId));
			insertProfessions(db, rowId, u);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void updateObUserItem(OBBarUser u, boolean isSave) {
		SQLiteDatabase db = db();
		// Matched by userName alone, with null treated as "". If several rows share the name, the
		// first one the cursor returns is the one updated.
		Cursor c = db.query(T_USER, new String[] { "_id" }, "IFNULL(userName,'')=?", new String[] { n(u.userName) }, null, null, null);
		long rowId = -1;
		try {
			if (c.moveToFirst()) {
				rowId = c.getLong(0);
			}
		} finally {
			c.close();
		}
		// When no user of that name is stored, nothing is written and u keeps its old id.
		if (rowId < 0) {
			return;
		}
		db.beginTransaction();
		try {
			// The whole row is rewritten, and the password is blanked when isSave is false.
			db.update(T_USER, userValues(u, isSave), "_id=?", new String[] { String.valueOf(rowId) });
			u.setId(String.valueOf(rowId));
			insertProfessions(db, rowId, u);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized boolean isUserInfoExist(OBBarUser u) {
		return count(T_USER, "IFNULL(userName,'')=?", new String[] { n(u.userName) }) > 0;
	}

	public synchronized void deleteObUserInfo() {
		// Both tables are emptied, so no profession row is left pointing at a removed user.
		db().delete(T_PROFESSION, null, null);
		db().delete(T_USER, null, null);
	}

	/** 有保存的用户时返回 true，并填写 mIsSaveInfo / mStrAccoutName / mStrAccoutCode */
	public synchronized boolean isCheckSaveAccout() {
		// Uses the same newest-row rule as getLoginUserInfo, so both methods see the same user.
		Cursor c = db().query(T_USER, null, null, null, null, null, "_id DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			mIsSaveInfo = str(c, "isSave");
			mStrAccoutName = str(c, "userName");
			// For example, isSave "0" gives mStrAccoutCode "" whatever the column holds, while "1"
			// gives the stored password.
			mStrAccoutCode = "1".equals(mIsSaveInfo) ? str(c, "password") : "";
			return true;
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- 下载

	private ContentValues downloadValues(OBDownloadFile f) {
		ContentValues v = new ContentValues();
		v.put("studentCode", f.studentCode);
		v.put("userId", f.userId);
		v.put("courseId", f.courseId);
		v.put("courseName", f.courseName);
		v.put("fileId", f.fileId);
		v.put("fileName", f.fileName);
		v.put("fileUrl", f.fileUrl);
		// uploadData is also the column that the status-update methods below set to their time
		// argument.
		v.put("uploadData", f.uploadData);
		v.put("fileSize", f.fileSize);
		v.put("DataSize", f.DataSize);
		v.put("RemainSize", f.RemainSize);
		v.put("PrgogressRate", f.PrgogressRate);
		v.put("RemainRate", f.RemainRate);
		v.put("RemainTime", f.RemainTime);
		v.put("fileType", f.fileType);
		v.put("fileStatus", f.fileStatus);
		v.put("fileSecondStatus", f.fileSecondStatus);
		v.put("fileStartPos", f.fileStartPos);
		v.put("fileEndPos", f.fileEndPos);
		return v;
	}

	private OBDownloadFile toDownloadFile(Cursor c) {
		OBDownloadFile f = new OBDownloadFile();
		f.setId(str(c, "_id"));
		f.studentCode = str(c, "studentCode");
		f.userId = str(c, "userId");
		f.courseId = str(c, "courseId");
		f.courseName = str(c, "courseName");
		f.fileId = str(c, "fileId");
		f.fileName = str(c, "fileName");
		f.fileUrl = str(c, "fileUrl");
		// Read as a long, matching the long time that the status updates write into it.
		f.uploadData = lng(c, "uploadData");
		f.fileSize = integer(c, "fileSize");
		f.DataSize = integer(c, "DataSize");
		f.RemainSize = integer(c, "RemainSize");
		f.PrgogressRate = integer(c, "PrgogressRate");
		f.RemainRate = integer(c, "RemainRate");
		f.RemainTime = integer(c, "RemainTime");
		f.fileType = integer(c, "fileType");
		f.fileStatus = integer(c, "fileStatus");
		f.fileSecondStatus = integer(c, "fileSecondStatus");
		f.fileStartPos = integer(c, "fileStartPos");
		f.fileEndPos = integer(c, "fileEndPos");
		return f;
	}

	private List<OBDownloadFile> queryDownloads(String where, String[] args) {
		List<OBDownloadFile> list = new ArrayList<OBDownloadFile>();
		// Ordered by _id, so the first match is the oldest record.
		Cursor c = db().query(T_DOWNLOAD, null, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				list.add(toDownloadFile(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 第一条匹配的记录，没有时为 null */
	private OBDownloadFile queryDownload(String where, String[] args) {
		List<OBDownloadFile> list = queryDownloads(where, args);
		// Nothing in the table stops two rows from sharing a key, so only the oldest of them is
		// returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 新增下载记录，记录ID写回 f */
	public synchronized void addOBDownloadFile(OBDownloadFile f) {
		// Always inserts, even when a record with the same key already exists; if the insert
		// fails, the id becomes "-1".
		f.setId(String.valueOf(db().insert(T_DOWNLOAD, null, downloadValues(f))));
	}

	/** 按记录ID（没有时按视频标识）写回整条下载记录 */
	public synchronized void updateDownloadFile(OBDownloadFile f) {
		// A record read from the database carries its _id, so only that row changes; a new bean
		// has no id and falls back to the key match.
		if (f.getId() != null) {
			db().update(T_DOWNLOAD, downloadValues(f), "_id=?", new String[] { f.getId() });
		} else {
			// The fallback key leaves out fileName, so every row sharing url, user, student code
			// and file id is overwritten, documents included.
			db().update(T_DOWNLOAD, downloadValues(f), VIDEO_WHERE,
					new String[] { n(f.fileUrl), n(f.userId), n(f.studentCode), n(f.fileId) });
		}
	}

	public synchronized boolean isExitsOBDownloadFile(String url, String userId, String studentCode, String fileId) {
		return count(T_DOWNLOAD, VIDEO_WHERE, new String[] { n(url), n(userId), n(studentCode), n(fileId) }) > 0;
	}

	public synchronized boolean isExitsDocDownloadFile(String url, String userId, String studentCode, String fileId,
			String fileName) {
		return count(T_DOWNLOAD, DOC_WHERE, new String[] { n(url), n(userId), n(studentCode), n(fileId), n(fileName) }) > 0;
	}

	/** 视频下载记录；没有时返回空对象（getId() 为 null），不返回 null */
	public synchronized OBDownloadFile queryDownloadByFileUrl(String url, String userId, String studentCode, String fileId) {
		OBDownloadFile f = queryDownload(VIDEO_WHERE, new String[] { n(url), n(userId), n(studentCode), n(fileId) });
		// Callers test getId() for null, not the result itself.
		return f == null ? new OBDownloadFile() : f;
	}

	/** 文档下载记录；没有时返回空对象（getId() 为 null），不返回 null */
	public synchronized OBDownloadFile queryDownloadDocFileUrl(String url, String userId, String studentCode,
			String fileId, String fileName) {
		OBDownloadFile f = queryDownload(DOC_WHERE, new String[] { n(url), n(userId), n(studentCode), n(fileId), n(fileName) });
		return f == null ? new OBDownloadFile() : f;
	}

	/** 按课件ID查找，没有时为 null */
	public synchronized OBDownloadFile queryDownloadByCoursewareID(String fileId, String userId) {
		// Only file id and user are matched, so the oldest record of that file for the user is
		// returned whatever its URL or student code.
		return queryDownload("IFNULL(fileId,'')=? AND IFNULL(userId,'')=?", new String[] { n(fileId), n(userId) });
	}

	/** 下载列表中的记录（fileSecondStatus 为 secondStatus） */
	public synchronized List<OBDownloadFile> queryDownloadByUserid(int secondStatus, String userId) {
		// Filters on fileSecondStatus and user only, without checking fileStatus, and lists oldest
		// first.
		return queryDownloads("fileSecondStatus=? AND IFNULL(userId,'')=?",
				new String[] { String.valueOf(secondStatus), n(userId) });
	}

	/** 已下载完成的记录 */
	public synchronized List<OBDownloadFile> querySuccessByUserid(int secondStatus, String userId) {
		// Runs the same query as queryDownloadByUserid; the two differ only in the status value
		// their callers pass.
		return queryDownloads("fileSecondStatus=? AND IFNULL(userId,'')=?",
				new String[] { String.valueOf(secondStatus), n(userId) });
	}

	public synchronized int querySecondStatusNum(int secondStatus, String userId) {
		return count(T_DOWNLOAD, "fileSecondStatus=? AND IFNULL(userId,'')=?",
				new String[] { String.valueOf(secondStatus), n(userId) });
	}

	public synchronized int queryFirstAndSecondNum(int fileStatus, int secondStatus, String userId) {
		return count(T_DOWNLOAD, "fileStatus=? AND fileSecondStatus=? AND IFNULL(userId,'')=?",
				new String[] { String.valueOf(fileStatus), String.valueOf(secondStatus), n(userId) });
	}

	/** 把某状态的记录改成新状态（如登录时下载中/等待 → 暂停） */
	public synchronized void updateFileNewStatus(int newStatus, int oldStatus, int secondStatus, String userId) {
		ContentValues v = new ContentValues();
		v.put("fileStatus", newStatus);
		// For example, newStatus 3 with oldStatus 1 changes every row of the user that has
		// fileStatus 1 and the given secondStatus to 3, and other rows stay as they are.
		db().update(T_DOWNLOAD, v, "fileStatus=? AND fileSecondStatus=? AND IFNULL(userId,'')=?",
				new String[] { String.valueOf(oldStatus), String.valueOf(secondStatus), n(userId) });
	}

	public synchronized void updateFileStatus(int status, long time, String url, String userId, String studentCode,
			String fileId) {
		ContentValues v = new ContentValues();
		v.put("fileStatus", status);
		v.put("uploadData", time);
		// Uses the video key without fileName, so every document sharing those four parts is
		// updated too.
		db().update(T_DOWNLOAD, v, VIDEO_WHERE, new String[] { n(url), n(userId), n(studentCode), n(fileId) });
	}

	public synchronized void updateDocFileStatus(int status, long time, String url, String userId, String studentCode,
			String fileId, String fileName) {
		ContentValues v = new ContentValues();
		v.put("fileStatus", status);
		v.put("uploadData", time);
		// The added fileName narrows the match to one document.
		db().update(T_DOWNLOAD, v, DOC_WHERE, new String[] { n(url), n(userId), n(studentCode), n(fileId), n(fileName) });
	}

	public synchronized void updateFileDocStatus(int status, long time, String url, String userId, String studentCode,
			String fileId, String fileName) {
		// Performs the same operation under another name; Java monitors are re-entrant, so this
		// nested synchronized call does not block.
		updateDocFileStatus(status, time, url, userId, studentCode, fileId, fileName);
	}

	/** 出错时把记录置为暂停 */
	public synchronized void updateFileWait(int status, int secondStatus, long time, String url, String userId,
			String studentCode, String fileId) {
		ContentValues v = new ContentValues();
		v.put("fileStatus", status);
		v.put("fileSecondStatus", secondStatus);
		v.put("uploadData", time);
		// Unlike updateFileStatus, this also sets fileSecondStatus, which changes which list
		// queries return the record.
		db().update(T_DOWNLOAD, v, VIDEO_WHERE, new String[] { n(url), n(userId), n(studentCode), n(fileId) });
	}

	public synchronized void deleteDownloadByUrl(String url, String userId, String studentCode, String fileId) {
		// Removes only the table rows; no file on disk is touched here.
		db().delete(T_DOWNLOAD, VIDEO_WHERE, new String[] { n(url), n(userId), n(studentCode), n(fileId) });
	}

	// ---------------------------------------------------------------- 学习时长 / 点击计数

	/** 计数记录，没有时为 null */
	public synchronized CountScore queryDesirableItem(String userId, String studentCode, String courseCode,
			int countType, String videoId) {
		// Ordered by _id, so if rows share the five-part key, the oldest is returned.
		Cursor c = db().query(T_COUNT, null, COUNT_WHERE,
				new String[] { n(userId), n(studentCode), n(courseCode), String.valueOf(countType), n(videoId) }, null, null,
				"_id");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			CountScore s = new CountScore();
			s.setId(str(c, "_id"));
			s.UserId = str(c, "UserId");
			s.StudentCode = str(c, "StudentCode");
			s.CourseCode = str(c, "CourseCode");
			s.TotalCount = integer(c, "TotalCount");
			s.CountType = integer(c, "CountType");
			s.StartTime = lng(c, "StartTime");
			s.lockScreenTime = integer(c, "lockScreenTime");
			s.nearClick = lng(c, "nearClick");
			s.VideoId = str(c, "VideoId");
			return s;
		} finally {
			c.close();
		}
	}

	/**
	 * Always inserts, even when a row with the same key exists, and queryDesirableItem would keep
	 * returning the older row.
	 */
	public synchronized void insertCountScore(CountScore s) {
		ContentValues v = new ContentValues();
		v.put("UserId", s.UserId);
		v.put("StudentCode", s.StudentCode);
		v.put("CourseCode", s.CourseCode);
		v.put("TotalCount", s.TotalCount);
		v.put("CountType", s.CountType);
		v.put("StartTime", s.StartTime);
		v.put("lockScreenTime", s.lockScreenTime);
		v.put("nearClick", s.nearClick);
		v.put("VideoId", s.VideoId);
		s.setId(String.valueOf(db().insert(T_COUNT, null, v)));
	}

	/**
	 * first：类型1为息屏时长 lockScreenTime，类型2为点击次数 TotalCount；
	 * startTime 为 0 时保留原开始时间，只改最近点击时间
	 */
	public synchronized void updateCurrentStatus(int first, long startTime, long nearClick, String userId,
			String studentCode, String courseCode, int countType, String videoId) {
		ContentValues v = new ContentValues();
		// For example, countType 2 with first 5 sets TotalCount to 5, while countType 1 with first
		// 5 sets lockScreenTime to 5; any type other than 2 writes lockScreenTime.
		v.put(countType == 2 ? "TotalCount" : "lockScreenTime", first);
		// Zero keeps the stored start time; any other value overwrites it.
		if (startTime != 0) {
			v.put("StartTime", startTime);
		}
		v.put("nearClick", nearClick);
		// Every row with the key is updated, and when none exists nothing changes and no row is
		// created.
		db().update(T_COUNT, v, COUNT_WHERE,
				new String[] { n(userId), n(studentCode), n(courseCode), String.valueOf(countType), n(videoId) });
	}

	// ---------------------------------------------------------------- 消息

	private ContentValues messageValues(OBLFriendMessage m) {
		// A missing id is generated here and written into m, so the caller's bean holds the id
		// later used by queryByID and updateSpecityItem.
		if (m.getId() == null) {
			m.setId(UUID.randomUUID().toString());
		}
		ContentValues v = new ContentValues();
		v.put("msgId", m.getId());
		v.put("mMsgType", m.getmMsgType());
		v.put("mMsgCode", m.getmMsgCode());
		v.put("mMsgContent", m.getmMsgContent());
		v.put("mMsgTittle", m.getmMsgTittle());
		v.put("mMsgBeginTime", m.getmMsgBeginTime());
		v.put("mMsgEndTime", m.getmMsgEndTime());
		v.put("mMsgSource", m.getmMsgSource());
		v.put("mMsgCreateDate", m.getmMsgCreateDate());
		v.put("mMsgCreateMan", m.getmMsgCreateMan());
		v.put("mMsgCreateSendName", m.getmMsgCreateSendName());
		// 状态 "1" 为未读，每条都要有值
		v.put("mMsgStatus", m.getmMsgStatus() == null ? "0" : m.getmMsgStatus());
		v.put("mMegId", m.getmMegId());
		v.put("mMsgPostTime", m.getmMsgPostTime());
		v.put("mMsgSessionID", m.getmMsgSessionID());
		v.put("mMsgAhthorName", m.getmMsgAhthorName());
		v.put("mMsgAhthorIcon", m.getmMsgAhthorIcon());
		v.put("mMsgAhthorID", m.getmMsgAhthorID());
		v.put("mMsgAcceptID", m.getmMsgAcceptID());
		v.put("mMsgAudioUrl", m.getmMsgAudioUrl());
		v.put("mMsgAudioPath", m.getmMsgAudioPath());
		v.put("mMsgImgUrl", m.getmMsgImgUrl());
		v.put("mMsgImgPath", m.getmMsgImgPath());
		v.put("mMsgSendStatus", m.getmMsgSendStatus());
		v.put("FromStatus", m.getFromStatus());
		v.put("ReceiveTime", m.getReceiveTime());
		v.put("ReceiveLocalTime", m.getReceiveLocalTime());
		v.put("mMsgVideoDuration", m.getmMsgVideoDuration());
		return v;
	}

	private OBLFriendMessage toMessage(Cursor c) {
		OBLFriendMessage m = new OBLFriendMessage();
		// The bean id comes from msgId rather than _id, so it stays stable when a row is replaced.
		m.setId(str(c, "msgId"));
		m.setmMsgType(str(c, "mMsgType"));
		m.setmMsgCode(str(c, "mMsgCode"));
		m.setmMsgContent(str(c, "mMsgContent"));
		m.setmMsgTittle(str(c, "mMsgTittle"));
		m.setmMsgBeginTime(str(c, "mMsgBeginTime"));
		m.setmMsgEndTime(str(c, "mMsgEndTime"));
		m.setmMsgSource(str(c, "mMsgSource"));
		m.setmMsgCreateDate(str(c, "mMsgCreateDate"));
		m.setmMsgCreateMan(str(c, "mMsgCreateMan"));
		m.setmMsgCreateSendName(str(c, "mMsgCreateSendName"));
		m.setmMsgStatus(str(c, "mMsgStatus"));
		m.setmMegId(str(c, "mMegId"));
		m.setmMsgPostTime(str(c, "mMsgPostTime"));
		m.setmMsgSessionID(str(c, "mMsgSessionID"));
		m.setmMsgAhthorName(str(c, "mMsgAhthorName"));
		m.setmMsgAhthorIcon(str(c, "mMsgAhthorIcon"));
		m.setmMsgAhthorID(str(c, "mMsgAhthorID"));
		m.setmMsgAcceptID(str(c, "mMsgAcceptID"));
		m.setmMsgAudioUrl(str(c, "mMsgAudioUrl"));
		m.setmMsgAudioPath(str(c, "mMsgAudioPath"));
		m.setmMsgImgUrl(str(c, "mMsgImgUrl"));
		m.setmMsgImgPath(str(c, "mMsgImgPath"));
		m.setmMsgSendStatus(str(c, "mMsgSendStatus"));
		m.setFromStatus(str(c, "FromStatus"));
		m.setReceiveTime(str(c, "ReceiveTime"));
		m.setReceiveLocalTime(str(c, "ReceiveLocalTime"));
		// A NULL duration reads as 0.
		m.setmMsgVideoDuration(integer(c, "mMsgVideoDuration"));
		return m;
	}

	private ArrayList<OBLFriendMessage> queryMessages(String where, String[] args, String orderBy) {
		ArrayList<OBLFriendMessage> list = new ArrayList<OBLFriendMessage>();
		Cursor c = db().query(T_MESSAGE, null, where, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				list.add(toMessage(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 新增私信；ID 为空时生成一个，同 ID 的记录被替换 */
	public synchronized void addFriendMessage(OBLFriendMessage m) {
		// With CONFLICT_REPLACE, a message whose msgId already exists is deleted and inserted
		// again, so it gets a new _id and moves to the end of any _id ordering.
		db().insertWithOnConflict(T_MESSAGE, null, messageValues(m), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 新增系统通知，同一通知ID已存在时不重复保存 */
	public synchronized void addNoticeMessage(OBLFriendMessage m) {
		// The check runs only when mMegId is set, so a notice without one is always saved, and an
		// existing msgId is still replaced.
		if (m.getmMegId() != null && count(T_MESSAGE, "mMegId=? AND IFNULL(mMsgSessionID,'')=?",
				new String[] { m.getmMegId(), n(m.getmMsgSessionID()) }) > 0) {
			return;
		}
		db().insertWithOnConflict(T_MESSAGE, null, messageValues(m), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 同一会话同一代码的消息（如好友请求）只保留最新一条 */
	public synchronized void replaceOrInsert(OBLFriendMessage m) {
		// Deletes and then inserts, so the message becomes the only row for that session and code.
		// For example, a second message with the same session and code removes the first.
		db().delete(T_MESSAGE, "IFNULL(mMsgSessionID,'')=? AND IFNULL(mMsgCode,'')=?",
				new String[] { n(m.getmMsgSessionID()), n(m.getmMsgCode()) });
		db().insertWithOnConflict(T_MESSAGE, null, messageValues(m), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void deleteMessageBySessionid(String... sessionIds) {
		for (int i = 0; i < sessionIds.length; i++) {
			// An exact match on the column; n() turns null into "", which matches empty values but
			// not NULL ones.
			db().delete(T_MESSAGE, "mMsgSessionID=?", new String[] { n(sessionIds[i]) });
		}
	}

	/** 本人的私信（会话ID为 "本人ID.对方ID"），最新的在前 */
	public synchronized ArrayList<OBLFriendMessage> queryRecentMsgSort(String ownBaseId) {
		// The ID plus ".%" forms a LIKE pattern, so "12" matches "12.34" but not "123.4".
		// ReceiveTime is stored as text and cast to an integer, so "900" sorts below "1000"; equal
		// times fall back to _id.
		return queryMessages("mMsgSessionID LIKE ?", new String[] { ownBaseId + ".%" },
				"CAST(ReceiveTime AS INTEGER) DESC, _id DESC");
	}

	/** 同上，只取内容或发送人名字匹配 likePattern（如 "%关键字%"）的 */
	public synchronized ArrayList<OBLFriendMessage> queryRecentMsgSort(String ownBaseId, String likePattern) {
		// likePattern is used as given, so the caller supplies the % wildcards; without them only
		// exact content or name matches are found.
		return queryMessages("mMsgSessionID LIKE ? AND (mMsgContent LIKE ? OR mMsgAhthorName LIKE ?)",
				new String[] { ownBaseId + ".%", likePattern, likePattern }, "CAST(ReceiveTime AS INTEGER) DESC, _id DESC");
	}

	/** 一个会话的消息，按时间先后 */
	public synchronized ArrayList<OBLFriendMessage> queryMessageBySessionid(String sessionId) {
		// Lists oldest first, the reverse of queryRecentMsgSort, with _id breaking ties between
		// equal times.
		return queryMessages("mMsgSessionID=?", new String[] { n(sessionId) }, "CAST(ReceiveTime AS INTEGER), _id");
	}

	/** 本人的系统通知，最新的在前 */
	public synchronized List<OBLFriendMessage> querySysNoticeByMsgId(String ownBaseId) {
		// Here the session is the owner's ID on its own, not the "own.other" form of private
		// messages, and type and code must equal the literals '1' and '20'.
		return queryMessages("mMsgSessionID=? AND mMsgType='1' AND mMsgCode='20'", new String[] { n(ownBaseId) },
				"_id DESC");
	}

	public synchronized int queryUnReadMsgBySessionId(String sessionId) {
		// Counts only rows whose status is exactly '1'; a null status is stored as "0", so those
		// rows are never counted.
		return count(T_MESSAGE, "mMsgSessionID=? AND mMsgStatus='1'", new String[] { n(sessionId) });
	}

	/** 系统通知标为已读 */
	public synchronized void updateMessageByMesgID(String msgId) {
		ContentValues v = new ContentValues();
		v.put("mMsgStatus", "0");
		// Matches on mMegId, the notice id, not on msgId, and marks every row carrying that id.
		db().update(T_MESSAGE, v, "mMegId=?", new String[] { n(msgId) });
	}

	/** 会话标为已读 */
	public synchronized void updateMessageBySessionid(String sessionId) {
		ContentValues v = new ContentValues();
		v.put("mMsgStatus", "0");
		db().update(T_MESSAGE, v, "mMsgSessionID=?", new String[] { n(sessionId) });
	}

	/** 发送状态（3 为失败） */
	public synchronized void updateSpecityItem(String id, int sendStatus) {
		ContentValues v = new ContentValues();
		// The int is stored as its decimal text, so 3 becomes "3".
		v.put("mMsgSendStatus", String.valueOf(sendStatus));
		db().update(T_MESSAGE, v, "msgId=?", new String[] { n(id) });
	}

	public synchronized OBLFriendMessage queryByID(String id) {
		// msgId is UNIQUE, so at most one row matches.
		ArrayList<OBLFriendMessage> list = queryMessages("msgId=?", new String[] { n(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 记录下载到本地的缩略图路径 */
	public synchronized void insertMsgHistoryBySessionidNum(String msgId, String localImgPath) {
		ContentValues v = new ContentValues();
		v.put("mMsgImgPath", localImgPath);
		// Finds the row by msgId; nothing changes if the id is unknown.
		db().update(T_MESSAGE, v, "msgId=?", new String[] { n(msgId) });
	}

	/** 记录下载到本地的大图路径（按会话和缩略图找到消息） */
	public synchronized void insertBigBySessionidNum(String sessionId, String imgPath, String bigLocalPath) {
		ContentValues v = new ContentValues();
		// Writes the big image's local path into mMsgImgUrl in place of the URL. The row is found
		// by session and thumbnail path, and every row sharing both is changed.
		v.put("mMsgImgUrl", bigLocalPath);
		db().update(T_MESSAGE, v, "IFNULL(mMsgSessionID,'')=? AND IFNULL(mMsgImgPath,'')=?",
				new String[] { n(sessionId), n(imgPath) });
	}
}
