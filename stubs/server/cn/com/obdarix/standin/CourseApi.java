/*
 * Stand-in for the app's backend (test scope, not shipped): courses — the recommended and VOD
 * catalogues (HTTP), public courses, a student's courses, their videos, documents, notices and exam
 * tasks (SOAP), study status, saved and submitted homework (objective answers scored here against
 * the correct responses), course time and click records.
 */
package cn.com.obdarix.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class CourseApi implements StandInServer.Api {

	private final Store mStore;

	public CourseApi(Store store) {
		mStore = store;
	}

	@Override
	public Map<String, Object> call(Req r) {
		switch (r.op) {
		case "/api/course/recommend":
			return recommended(r);
		case "/api/course/vod":
			return vod(r, 0, mStore.vods.size());
		case "/api/course/vod2":
			return vod(r, Math.max(0, r.num("offset", 0)), Math.max(0, r.num("count", 10)));
		case "GetPublicCourseList":
			return publicCourses(r);
		case "GetCourseList":
			return courseList(r);
		case "AddCourseClickTime":
			mStore.clickLog.add(Json.obj("userID", r.get("userID"), "courseID", r.get("courseID"), "studentCode",
					r.get("studentCode"), "coursewareid", r.get("coursewareid"), "loadDate", r.get("loadDate"),
					"unloadDate", r.get("unloadDate")));
			return Req.ok();
		case "AddCourseTotalTime":
			mStore.courseTotals.put(user(r) + ":" + r.get("courseID"), r.get("totalTime"));
			return Req.ok();
		default:
			break;
		}
		if (!r.soap || !r.op.startsWith("GetCourse") && !r.op.equals("SetCoursewareStudyStatus")
				&& !r.op.equals("SaveUnFinishExamTaskResult") && !r.op.equals("SubmitObjectiveExamResult")) {
			return null;
		}
		if (r.op.equals("SaveUnFinishExamTaskResult") || r.op.equals("SubmitObjectiveExamResult")) {
			return answer(r, r.op.equals("SubmitObjectiveExamResult"));
		}
		Store.Course c = mStore.course(r.num("courseID", -1));
		if (c == null) {
			return Req.fail("4", "no such course");
		}
		switch (r.op) {
		case "GetCourseVideoList":
			return r.page(videos(r, c));
		case "GetCourseDocList":
		case "GetCourseDocPDFList":
			return r.page(docs(r, c));
		case "GetCourseNoticeList":
			return r.page(noticesJ(r, c));
		case "GetCourseNoticePDFList":
			return r.page(notices(r, c));
		case "GetCourseExamTaskList":
			return r.page(tasks(r, c));
		case "GetCourseExamTaskByID": {
			Store.ExamTask t = mStore.task(r.num("examItemID", -1));
			if (t == null) {
				return Req.fail("4", "no such exam task");
			}
			List<Object> data = new ArrayList<Object>();
			data.add(taskById(r, t));
			return Req.ok("Data", data);
		}
		case "GetCourseExamTaskItem":
			return taskItem(r);
		case "SetCoursewareStudyStatus":
			mStore.studied.add(user(r) + ":" + r.get("coursewareType") + ":" + r.get("coursewareID"));
			if ("1".equals(r.get("coursewareType"))) {
				mStore.addScore(mStore.userById(r.get("userID")), "lookVideo", 1);
			}
			return Req.ok();
		default:
			return Req.fail("404", "unknown operation " + r.op);
		}
	}

	private static String user(Req r) {
		return r.any("userID", "studentCode");
	}

	private boolean studied(Req r, String type, int id) {
		return mStore.studied.contains(user(r) + ":" + type + ":" + id);
	}

	private static <T> List<T> ordered(Req r, List<T> l) {
		List<T> out = new ArrayList<T>(l);
		if ("DESC".equalsIgnoreCase(r.get("orderType"))) {
			Collections.reverse(out);
		}
		return out;
	}

	private Map<String, Object> recommended(Req r) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Vod v : mStore.recommended) {
			all.add(Json.obj("id", Integer.valueOf(v.id), "title", v.title, "videoUrl", r.url(v.video), "imgUrl",
					r.url(v.img), "createDate", Integer.valueOf(v.time)));
		}
		return Req.page(all, 1, Integer.MAX_VALUE);
	}

	private Map<String, Object> vod(Req r, int offset, int count) {
		List<Object> data = new ArrayList<Object>();
		for (int k = offset; k < mStore.vods.size() && k < offset + count; k++) {
			Store.Vod v = mStore.vods.get(k);
			data.add(Json.obj("id", Integer.valueOf(v.id), "title", v.title, "createDate", v.date, "videoUrl",
					r.url(v.video), "imgUrl", r.url(v.img)));
		}
		Integer total = Integer.valueOf(mStore.vods.size());
		return Req.ok("total", total, "offset", Integer.valueOf(offset), "count", Integer.valueOf(data.size()),
				"totalRecords", total, "totalCount", total, "currentTotal", total, "Data", data);
	}

	private Map<String, Object> publicCourses(Req r) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Vod v : mStore.vods) {
			all.add(Json.obj("id", Integer.valueOf(v.id), "title", v.title, "videoUrl", r.url(v.video), "imgUrl",
					r.url(v.img), "createDate", Integer.valueOf(v.time)));
		}
		return r.page(all);
	}

	private Map<String, Object> courseList(Req r) {
		Set<String> codes = new HashSet<String>();
		if (r.get("studentCode").length() > 0) {
			codes.add(r.get("studentCode"));
		} else {
			Store.User u = mStore.userById(r.get("userID"));
			if (u != null) {
				for (Store.Profession p : u.professions) {
					codes.add(p.code);
				}
			}
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		int row = 1;
		for (Store.Course c : mStore.courses) {
			boolean in = false;
			for (String code : codes) {
				in |= c.students.contains(code);
			}
			if (!in) {
				continue;
			}
			int newV = 0, newD = 0, newT = 0, newN = 0;
			for (Store.Video v : c.videos) {
				newV += studied(r, "1", v.id) ? 0 : 1;
			}
			for (Store.Doc d : c.docs) {
				newD += studied(r, "2", d.id) ? 0 : 1;
			}
			for (Store.Notice n : c.notices) {
				newN += studied(r, "3", n.id) ? 0 : 1;
			}
			for (Store.ExamTask t : c.tasks) {
				newT += attempt(r, t) == null ? 1 : 0;
			}
			all.add(Json.obj("rownum", Integer.valueOf(row++), "CourseID", Integer.valueOf(c.id), "CourseName", c.name,
					"CourseCraeteDate", c.created, "CourseSelectDate", c.selected, "VideoCount",
					Integer.valueOf(c.videos.size()), "PDFCount", Integer.valueOf(c.docs.size()), "ExamTaskCount",
					Integer.valueOf(c.tasks.size()), "NoticeCount", Integer.valueOf(c.notices.size()), "NewVideoCount",
					Integer.valueOf(newV), "NewPDFCount", Integer.valueOf(newD), "NewExamTaskCount",
					Integer.valueOf(newT), "NewNoticeCount", Integer.valueOf(newN)));
		}
		return r.page(all);
	}

	private String authorName(int baseId) {
		Store.User u = mStore.userByBase(baseId);
		return u == null ? "" : u.nickname;
	}

	private List<Map<String, Object>> videos(Req r, Store.Course c) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		int row = 1;
		for (Store.Video v : ordered(r, c.videos)) {
			all.add(Json.obj("rownum", Integer.valueOf(row++), "VideoID", Integer.valueOf(v.id), "VideoName", v.name,
					"VideoUrl", r.url(v.file), "VideoSize", Integer.valueOf(v.size), "VideoTime",
					Integer.valueOf(v.time), "VideoStudyStatus", Integer.valueOf(studied(r, "1", v.id) ? 1 : 0),
					"VideoUploadDate", v.date, "VideoCreateDate", v.date, "VideoAuthorID", Integer.valueOf(v.author),
					"VideoAuthorName", authorName(v.author), "VideoPicUrl", r.url(v.pic)));
		}
		return all;
	}

	private List<Map<String, Object>> docs(Req r, Store.Course c) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Doc d : ordered(r, c.docs)) {
			String url = r.url(d.file);
			String name = d.file.substring(d.file.lastIndexOf('/') + 1);
			all.add(Json.obj("DocID", Integer.valueOf(d.id), "DocTitle", d.title, "DocContent", d.content,
					"DocFileUrl", url, "DocStudyStatus", Integer.valueOf(studied(r, "2", d.id) ? 1 : 0), "DocDate",
					d.date, "DocAuthorID", Integer.valueOf(d.author), "DocAuthor", authorName(d.author),
					"DocAccessoryData", Json.arr(Json.obj("FileName", name, "FileType",
							name.substring(name.lastIndexOf('.') + 1), "FileUrl", url, "FileUploadDate", d.date))));
		}
		return all;
	}

	private List<Map<String, Object>> notices(Req r, Store.Course c) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Notice n : ordered(r, c.notices)) {
			all.add(Json.obj("NoticeID", Integer.valueOf(n.id), "NoticeTitle", n.title, "NoticeContent", n.content,
					"NoticeFileUrl", r.url(n.file), "NoticeDate", n.date, "NoticeAuthor", authorName(n.author),
					"NoticeAuthorID", Integer.valueOf(n.author), "NoticeStudyStatus",
					Integer.valueOf(studied(r, "3", n.id) ? 1 : 0)));
		}
		return all;
	}

	private List<Map<String, Object>> noticesJ(Req r, Store.Course c) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Notice n : ordered(r, c.notices)) {
			all.add(Json.obj("jNoticeID", Integer.valueOf(n.id), "jNoticeName", n.title, "jNoticeDateTime", n.date,
					"jIsReaded", Integer.valueOf(studied(r, "3", n.id) ? 1 : 0), "jNoticeContent", n.content));
		}
		return all;
	}

	private Store.Attempt attempt(Req r, Store.ExamTask t) {
		return mStore.attempts.get(user(r) + ":" + t.homeworkId);
	}

	private static String point(Store.Attempt a) {
		return a == null || a.score < 0 ? "-1" : String.valueOf(a.score);
	}

	private List<Map<String, Object>> tasks(Req r, Store.Course c) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.ExamTask t : ordered(r, c.tasks)) {
			Store.Attempt a = attempt(r, t);
			all.add(Json.obj("ExamTaskID", Integer.valueOf(t.id), "ExamTaskName", t.name, "ExamTaskTopNum", t.topNum,
					"ExamTaskStudyStatus", Integer.valueOf(a == null ? 1 : 0), "ExamTaskStatus",
					Integer.valueOf(a == null ? 1 : a.status), "ExamTaskAnsweredCount", Integer.valueOf(t.attempts),
					"ExamTaskAnswerTotalCount", Integer.valueOf(a == null ? 0 : a.used), "ExamTaskTotalPoint",
					point(a), "startdate", t.start, "enddate", t.end));
		}
		return all;
	}

	private Map<String, Object> taskById(Req r, Store.ExamTask t) {
		Store.Attempt a = attempt(r, t);
		// the task's name goes in jExamTaskTopNum and its top number in jExamTaskTopNum1: the keys the app reads
		return Json.obj("jCourseID", Integer.valueOf(t.courseId), "jExamTaskID", Integer.valueOf(t.id),
				"jExamTaskTopNum", t.name, "jExamTaskTopNum1", t.topNum, "jExamTaskStudyStatus",
				Integer.valueOf(a == null ? 1 : 0), "jExamTaskStatus", Integer.valueOf(a == null ? 1 : a.status),
				"jExamTaskAnsweredCount", Integer.valueOf(t.attempts), "jExamTaskAnswerTotalCount",
				Integer.valueOf(a == null ? 0 : a.used), "jExamTaskTotalPoint", point(a), "JExamTaskStartDate",
				t.start, "jExamTaskEndDate", t.end);
	}

	private Map<String, Object> taskItem(Req r) {
		Store.ExamTask t = mStore.task(r.num("examItemID", -1));
		if (t == null || t.question == null) {
			return Req.fail("4", "no such exam task");
		}
		Store.Attempt a = attempt(r, t);
		Map<String, Object> data = Json.obj("HomeworkID", String.valueOf(t.homeworkId));
		if (a != null && a.answer != null) {
			data.put("Answer", new Json.Raw(a.answer));
		}
		data.put("Question", t.question);
		return Req.ok("Data", data);
	}

	/** save (status 4) or submit (scored; status 2 with subjective parts, else 6; 5 once attempts are used up) */
	private Map<String, Object> answer(Req r, boolean submit) {
		int hw = r.num("examTaskID", -1);
		Store.ExamTask t = null;
		for (Store.Course c : mStore.courses) {
			for (Store.ExamTask x : c.tasks) {
				if (x.homeworkId == hw) {
					t = x;
				}
			}
		}
		if (t == null) {
			t = mStore.task(hw);
		}
		if (t == null) {
			return Req.fail("4", "no such homework");
		}
		String text = r.get("AnswerData");
		Object answer;
		try {
			answer = Json.parse(text);
		} catch (RuntimeException e) {
			return Req.fail("5", "AnswerData is not JSON");
		}
		if (!(answer instanceof Map)) {
			return Req.fail("5", "AnswerData is not a JSON object");
		}
		String key = user(r) + ":" + t.homeworkId;
		Store.Attempt a = mStore.attempts.get(key);
		if (a == null) {
			a = new Store.Attempt();
			mStore.attempts.put(key, a);
		}
		if (a.used >= t.attempts && t.attempts > 0) {
			return Req.fail("6", "no attempts left");
		}
		a.answer = text;
		if (!submit) {
			a.status = 4;
			return Req.ok();
		}
		a.used++;
		a.score = score(t.question, (Map<String, Object>) answer);
		a.status = "2".equals(r.get("state")) ? 2 : 6;
		if (t.attempts > 0 && a.used >= t.attempts) {
			a.status = 5;
		}
		// the homework point is added by the app's result screen (addPersonalUserScore "submitHomework")
		return Req.ok("score", String.valueOf(a.score));
	}

	private static List<Object> l(Object m, String k) {
		Object o = m instanceof Map ? ((Map<String, Object>) m).get(k) : null;
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	private static String s(Object m, String k) {
		Object o = m instanceof Map ? ((Map<String, Object>) m).get(k) : null;
		if (o instanceof Double && ((Double) o).doubleValue() == Math.rint((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return o == null ? "" : o.toString();
	}

	private static double d(Object m, String k) {
		try {
			return Double.parseDouble(s(m, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** objective score: per declaration, every chosen id correct → upperBound (half if fewer than all), any wrong → lowerBound */
	static double score(Object question, Map<String, Object> answer) {
		List<Object> items = new ArrayList<Object>();
		for (Object part : l(question, "testPart")) {
			for (Object sec : l(part, "assessmentSection")) {
				items.addAll(l(sec, "assessmentItem"));
			}
		}
		double total = 0;
		for (Object ir : l(answer, "ItemResult")) {
			Object item = null;
			for (Object it : items) {
				if (s(it, "identifier").equals(s(ir, "identifier"))) {
					item = it;
				}
			}
			for (Object session : l(ir, "itemSession")) {
				for (Object rv : l(session, "responseVariable")) {
					Object decl = null;
					for (Object it : item != null ? Json.arr(item) : items) {
						for (Object dc : l(it, "responseDeclaration")) {
							if (decl == null && s(dc, "identifier").equals(s(rv, "identifier"))) {
								decl = dc;
							}
						}
					}
					if (decl == null) {
						continue;
					}
					Set<String> correct = new HashSet<String>();
					for (Object cr : l(decl, "correctResponse")) {
						correct.add(s(cr, "Value"));
					}
					if (correct.isEmpty()) {
						continue;
					}
					Set<String> chosen = new HashSet<String>();
					for (Object v : l(rv, "value")) {
						String val = s(v, "Value");
						if (val.length() > 0 && !val.equals("null")) {
							chosen.add(val);
						}
					}
					if (chosen.isEmpty()) {
						continue;
					}
					Object mapping = l(decl, "mapping").isEmpty() ? null : l(decl, "mapping").get(0);
					if (!correct.containsAll(chosen)) {
						total += d(mapping, "lowerBound");
					} else if (chosen.size() < correct.size()) {
						total += d(mapping, "upperBound") / 2;
					} else {
						total += d(mapping, "upperBound");
					}
				}
			}
		}
		return total;
	}
}
