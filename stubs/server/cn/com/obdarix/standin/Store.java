/*
 * Stand-in for the app's backend (test scope, not shipped): the server's state, held in memory and
 * seeded from stubs/server/seed.json. Every dispatcher works on it under its lock.
 */
package cn.com.obdarix.standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class Store {

	public static final String[] SCORE_ITEMS = { "login", "downDoc", "lookVideo", "downVideo", "homework",
			"topicFollow", "speak", "sendMsg", "topic" };

	public static class Profession {
		public String name, code, status;
	}

	public static class User {
		public String userId, account, email, password, role, nickname, sex, local, phone, introduce, icon;
		public int baseId;
		public List<Profession> professions = new ArrayList<Profession>();
		public Map<String, Integer> score = new LinkedHashMap<String, Integer>();
		public Ban ban;
	}

	public static class Ban {
		public boolean enable, speak, review, revert, transpond;
		public String begin, end;
	}

	public static class Video {
		public int id, size, time, author;
		public String name, file, pic, date;
	}

	public static class Doc {
		public int id, author;
		public String title, content, file, date;
	}

	public static class Notice {
		public int id, author;
		public String title, content, file, date;
	}

	public static class ExamTask {
		public int id, homeworkId, attempts, courseId;
		public String name, topNum, start, end;
		public Object question;
	}

	public static class Attempt {
		public String answer;
		public int used, status = 1;
		public double score = -1;
	}

	public static class Course {
		public int id;
		public String name, created, selected;
		public Set<String> students = new HashSet<String>();
		public List<Video> videos = new ArrayList<Video>();
		public List<Doc> docs = new ArrayList<Doc>();
		public List<Notice> notices = new ArrayList<Notice>();
		public List<ExamTask> tasks = new ArrayList<ExamTask>();
	}

	public static class Vod {
		public int id, time;
		public String title, video, img, date;
	}

	public static class Category {
		public String id, app, pid, name, createUser, createTime, status;
	}

	public static class Theme {
		public int id, author;
		public String category, app, name;
		public long created;
		public int state = 2;
	}

	public static class Speak {
		public int id, theme, user, parent, original, state = 2;
		public boolean reply;
		public String content;
		public long time;
	}

	public static class Review {
		public int id, speak, user, pid, sid, state = 2;
		public String content;
		public long time;
	}

	public static class EduNotice {
		public int id;
		public String name, date, content;
		public Set<String> readBy = new HashSet<String>();
	}

	public static class Penalty {
		public int to, code, type;
		public String fromId, fromName, content, rule, begin, end;
		public long time;
	}

	public static class Version {
		public int num;
		public String name, file, content, size;
	}

	public final List<User> users = new ArrayList<User>();
	public final List<Course> courses = new ArrayList<Course>();
	public final List<Vod> recommended = new ArrayList<Vod>();
	public final List<Vod> vods = new ArrayList<Vod>();
	public final List<Category> categories = new ArrayList<Category>();
	public final List<Theme> themes = new ArrayList<Theme>();
	public final List<Speak> speaks = new ArrayList<Speak>();
	public final List<Review> reviews = new ArrayList<Review>();
	public final List<EduNotice> eduNotices = new ArrayList<EduNotice>();
	public final List<Penalty> penalties = new ArrayList<Penalty>();
	public Version version = new Version();

	/** "a:b" with a < b */
	public final Set<String> friends = new HashSet<String>();
	/** "user:theme" → fixed (cannot be cancelled) */
	public final Map<String, Boolean> follows = new LinkedHashMap<String, Boolean>();
	/** {user, speak, time} */
	public final List<long[]> supports = new ArrayList<long[]>();
	public final List<long[]> favourites = new ArrayList<long[]>();
	/** {visitor, visited, time} */
	public final List<long[]> visits = new ArrayList<long[]>();
	/** "from:to" → text */
	public final Map<String, String> friendRequests = new LinkedHashMap<String, String>();
	/** "userId:type:id" */
	public final Set<String> studied = new HashSet<String>();
	/** "userId:homeworkId" */
	public final Map<String, Attempt> attempts = new HashMap<String, Attempt>();
	/** "userId:courseId" → last total */
	public final Map<String, String> courseTotals = new HashMap<String, String>();
	public final List<Map<String, Object>> clickLog = new ArrayList<Map<String, Object>>();
	/** "userId:type:objectId" → count */
	public final Map<String, Integer> actionCounts = new LinkedHashMap<String, Integer>();
	public final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	/** userBaseID → pending chat items (each {"message":{...}}), drained when fetched */
	public final Map<Integer, List<Map<String, Object>>> mailbox = new HashMap<Integer, List<Map<String, Object>>>();
	/** login token → userBaseID */
	public final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** userBaseID → MQTT client token of its latest registration */
	public final Map<Integer, String> mqttTokens = new HashMap<Integer, String>();

	// ------------------------------------------------------------------ look-ups

	public User userByBase(int baseId) {
		for (User u : users) {
			if (u.baseId == baseId) {
				return u;
			}
		}
		return null;
	}

	public User userByBase(String baseId) {
		return userByBase(toInt(baseId, -1));
	}

	public User userById(String userId) {
		for (User u : users) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	public User userByAccount(String account) {
		if (account == null) {
			return null;
		}
		for (User u : users) {
			if (account.equalsIgnoreCase(u.account) || account.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		return null;
	}

	public User userByCode(String code) {
		for (User u : users) {
			for (Profession p : u.professions) {
				if (p.code.equals(code)) {
					return u;
				}
			}
		}
		return null;
	}

	public Course course(int id) {
		for (Course c : courses) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public ExamTask task(int id) {
		for (Course c : courses) {
			for (ExamTask t : c.tasks) {
				if (t.id == id) {
					return t;
				}
			}
		}
		return null;
	}

	public Theme theme(int id) {
		for (Theme t : themes) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	public Speak speak(int id) {
		for (Speak s : speaks) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	public Review review(int id) {
		for (Review r : reviews) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	public boolean isFriend(int a, int b) {
		return friends.contains(Math.min(a, b) + ":" + Math.max(a, b));
	}

	public void link(int a, int b, boolean on) {
		String k = Math.min(a, b) + ":" + Math.max(a, b);
		if (on) {
			friends.add(k);
		} else {
			friends.remove(k);
		}
	}

	public List<User> friendsOf(int baseId) {
		List<User> l = new ArrayList<User>();
		for (User u : users) {
			if (u.baseId != baseId && isFriend(baseId, u.baseId)) {
				l.add(u);
			}
		}
		return l;
	}

	public boolean follows(int user, int theme) {
		return follows.containsKey(user + ":" + theme);
	}

	public boolean followFixed(int user, int theme) {
		return Boolean.TRUE.equals(follows.get(user + ":" + theme));
	}

	public int followCount(int user) {
		int n = 0;
		for (String k : follows.keySet()) {
			if (k.startsWith(user + ":")) {
				n++;
			}
		}
		return n;
	}

	public boolean has(List<long[]> rel, int user, int speak) {
		for (long[] r : rel) {
			if (r[0] == user && r[1] == speak) {
				return true;
			}
		}
		return false;
	}

	public int countSpeak(List<long[]> rel, int speak) {
		int n = 0;
		for (long[] r : rel) {
			if (r[1] == speak) {
				n++;
			}
		}
		return n;
	}

	public int scoreTotal(User u) {
		int n = 0;
		for (Integer v : u.score.values()) {
			n += v.intValue();
		}
		return n;
	}

	public void addScore(User u, String item, int delta) {
		if (u == null) {
			return;
		}
		Integer v = u.score.get(item);
		u.score.put(item, Integer.valueOf((v == null ? 0 : v.intValue()) + delta));
	}

	public Profession profession(String studentCode) {
		for (User u : users) {
			for (Profession p : u.professions) {
				if (p.code.equals(studentCode)) {
					return p;
				}
			}
		}
		return null;
	}

	public List<Map<String, Object>> box(int baseId) {
		List<Map<String, Object>> l = mailbox.get(Integer.valueOf(baseId));
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			mailbox.put(Integer.valueOf(baseId), l);
		}
		return l;
	}

	// ------------------------------------------------------------------ helpers

	public static int toInt(Object o, int dflt) {
		if (o == null) {
			return dflt;
		}
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		String s = o.toString().trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return dflt;
			}
		}
	}

	public static String str(Object o, String dflt) {
		return o == null ? dflt : o.toString();
	}

	public static long time(String date) {
		if (date == null || date.length() == 0) {
			return 0;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	// ------------------------------------------------------------------ seed

	/** Finds seed.json: system property obdarix.seed, ./stubs/server, or beside the project of the classes. */
	public static File findSeed() {
		String p = System.getProperty("obdarix.seed");
		if (p != null) {
			return new File(p);
		}
		File f = new File("stubs/server/seed.json");
		if (f.isFile()) {
			return f;
		}
		try {
			File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (int k = 0; k < 4 && dir != null; k++) {
				File c = new File(dir, "stubs/server/seed.json");
				if (c.isFile()) {
					return c;
				}
				dir = dir.getParentFile();
			}
		} catch (Exception e) {
			// fall through
		}
		return f;
	}

	public static Store load(File seed) throws Exception {
		Map<String, Object> root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seed.toPath()),
				StandardCharsets.UTF_8));
		Store s = new Store();
		s.fill(root);
		return s;
	}

	private static List<Object> list(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	private static String s(Map<String, Object> m, String k) {
		return str(m.get(k), "");
	}

	private static int i(Map<String, Object> m, String k) {
		return toInt(m.get(k), 0);
	}

	private void fill(Map<String, Object> root) {
		for (Object o : list(root, "users")) {
			Map<String, Object> m = (Map<String, Object>) o;
			User u = new User();
			u.userId = s(m, "userId");
			u.baseId = i(m, "baseId");
			u.account = s(m, "account");
			u.email = s(m, "email");
			u.password = s(m, "password");
			u.role = s(m, "role");
			u.nickname = s(m, "nickname");
			u.sex = s(m, "sex");
			u.local = s(m, "local");
			u.phone = s(m, "phone");
			u.introduce = s(m, "introduce");
			u.icon = "face/" + u.baseId + ".png";
			for (Object po : list(m, "professions")) {
				Map<String, Object> pm = (Map<String, Object>) po;
				Profession p = new Profession();
				p.name = s(pm, "name");
				p.code = s(pm, "code");
				p.status = s(pm, "status");
				u.professions.add(p);
			}
			Map<String, Object> sc = m.get("score") instanceof Map ? (Map<String, Object>) m.get("score")
					: new HashMap<String, Object>();
			for (String item : SCORE_ITEMS) {
				u.score.put(item, Integer.valueOf(toInt(sc.get(item), 0)));
			}
			if (m.get("ban") instanceof Map) {
				Map<String, Object> bm = (Map<String, Object>) m.get("ban");
				u.ban = new Ban();
				u.ban.enable = true;
				u.ban.speak = Boolean.TRUE.equals(bm.get("speak"));
				u.ban.review = Boolean.TRUE.equals(bm.get("review"));
				u.ban.revert = Boolean.TRUE.equals(bm.get("revert"));
				u.ban.transpond = Boolean.TRUE.equals(bm.get("transpond"));
				u.ban.begin = s(bm, "begin");
				u.ban.end = s(bm, "end");
			}
			users.add(u);
		}
		Map<String, Object> questions = root.get("questions") instanceof Map ? (Map<String, Object>) root
				.get("questions") : new HashMap<String, Object>();
		for (Object o : list(root, "courses")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Course c = new Course();
			c.id = i(m, "id");
			c.name = s(m, "name");
			c.created = s(m, "created");
			c.selected = s(m, "selected");
			for (Object so : list(m, "students")) {
				c.students.add(so.toString());
			}
			for (Object vo : list(m, "videos")) {
				Map<String, Object> vm = (Map<String, Object>) vo;
				Video v = new Video();
				v.id = i(vm, "id");
				v.name = s(vm, "name");
				v.file = s(vm, "file");
				v.pic = s(vm, "pic");
				v.size = i(vm, "size");
				v.time = i(vm, "time");
				v.author = i(vm, "author");
				v.date = s(vm, "date");
				c.videos.add(v);
			}
			for (Object dobj : list(m, "docs")) {
				Map<String, Object> dm = (Map<String, Object>) dobj;
				Doc d = new Doc();
				d.id = i(dm, "id");
				d.title = s(dm, "title");
				d.content = s(dm, "content");
				d.file = s(dm, "file");
				d.author = i(dm, "author");
				d.date = s(dm, "date");
				c.docs.add(d);
			}
			for (Object no : list(m, "notices")) {
				Map<String, Object> nm = (Map<String, Object>) no;
				Notice n = new Notice();
				n.id = i(nm, "id");
				n.title = s(nm, "title");
				n.content = s(nm, "content");
				n.file = s(nm, "file");
				n.author = i(nm, "author");
				n.date = s(nm, "date");
				c.notices.add(n);
			}
			for (Object to : list(m, "examTasks")) {
				Map<String, Object> tm = (Map<String, Object>) to;
				ExamTask t = new ExamTask();
				t.id = i(tm, "id");
				t.courseId = c.id;
				t.homeworkId = i(tm, "homeworkId");
				t.name = s(tm, "name");
				t.topNum = s(tm, "topNum");
				t.attempts = i(tm, "attempts");
				t.start = s(tm, "start");
				t.end = s(tm, "end");
				t.question = questions.get(s(tm, "question"));
				c.tasks.add(t);
			}
			courses.add(c);
		}
		for (Object o : list(root, "recommended")) {
			recommended.add(vod((Map<String, Object>) o));
		}
		for (Object o : list(root, "vod")) {
			vods.add(vod((Map<String, Object>) o));
		}
		if (root.get("vodSeries") instanceof Map) {
			Map<String, Object> m = (Map<String, Object>) root.get("vodSeries");
			int first = i(m, "firstId");
			long start = time(s(m, "firstDate"));
			for (int k = 0; k < i(m, "count"); k++) {
				Vod v = new Vod();
				v.id = first + k;
				v.title = String.format(s(m, "title"), Integer.valueOf(k + 1));
				v.video = "v/" + v.id + ".mp4";
				v.img = "img/" + v.id + ".png";
				v.time = 600;
				v.date = date(start + k * 86400000L);
				vods.add(v);
			}
		}
		for (Object o : list(root, "themeCategories")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Category c = new Category();
			c.id = s(m, "id");
			c.app = s(m, "app");
			c.pid = s(m, "pid");
			c.name = s(m, "name");
			c.createUser = s(m, "createUser");
			c.createTime = s(m, "createTime");
			c.status = s(m, "status");
			categories.add(c);
		}
		for (Object o : list(root, "themes")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Theme t = new Theme();
			t.id = i(m, "id");
			t.category = s(m, "category");
			t.app = s(m, "app");
			t.name = s(m, "name");
			t.author = i(m, "author");
			t.created = time(s(m, "created"));
			if (m.containsKey("state")) {
				t.state = i(m, "state");
			}
			themes.add(t);
		}
		for (Object o : list(root, "follows")) {
			Map<String, Object> m = (Map<String, Object>) o;
			follows.put(i(m, "user") + ":" + i(m, "theme"), Boolean.valueOf(Boolean.TRUE.equals(m.get("fixed"))));
		}
		for (Object o : list(root, "speaks")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Speak sp = new Speak();
			sp.id = i(m, "id");
			sp.theme = i(m, "theme");
			sp.user = i(m, "user");
			sp.content = s(m, "content");
			sp.time = time(s(m, "time"));
			sp.parent = i(m, "parent");
			sp.original = i(m, "original");
			sp.reply = sp.parent != 0;
			if (m.containsKey("state")) {
				sp.state = i(m, "state");
			}
			speaks.add(sp);
		}
		for (Object o : list(root, "reviews")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Review r = new Review();
			r.id = i(m, "id");
			r.speak = i(m, "speak");
			r.user = i(m, "user");
			r.content = s(m, "content");
			r.time = time(s(m, "time"));
			r.pid = i(m, "pid");
			r.sid = i(m, "sid");
			if (m.containsKey("state")) {
				r.state = i(m, "state");
			}
			reviews.add(r);
		}
		for (Object o : list(root, "supports")) {
			Map<String, Object> m = (Map<String, Object>) o;
			supports.add(new long[] { i(m, "user"), i(m, "speak"), time(s(m, "time")) });
		}
		for (Object o : list(root, "favourites")) {
			Map<String, Object> m = (Map<String, Object>) o;
			favourites.add(new long[] { i(m, "user"), i(m, "speak"), time(s(m, "time")) });
		}
		for (Object o : list(root, "friends")) {
			List<Object> pair = (List<Object>) o;
			link(toInt(pair.get(0), 0), toInt(pair.get(1), 0), true);
		}
		for (Object o : list(root, "visits")) {
			Map<String, Object> m = (Map<String, Object>) o;
			visits.add(new long[] { i(m, "visitor"), i(m, "visited"), time(s(m, "time")) });
		}
		for (Object o : list(root, "educationNotices")) {
			Map<String, Object> m = (Map<String, Object>) o;
			EduNotice n = new EduNotice();
			n.id = i(m, "id");
			n.name = s(m, "name");
			n.date = s(m, "date");
			n.content = s(m, "content");
			eduNotices.add(n);
		}
		for (Object o : list(root, "penalties")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Penalty p = new Penalty();
			p.to = i(m, "to");
			p.fromId = s(m, "fromId");
			p.fromName = s(m, "fromName");
			p.type = i(m, "type");
			p.code = i(m, "code");
			p.time = time(s(m, "time"));
			p.content = s(m, "content");
			p.rule = s(m, "rule");
			p.begin = s(m, "begin");
			p.end = s(m, "end");
			penalties.add(p);
		}
		for (Object o : list(root, "systemMessages")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Map<String, Object> msg = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) m.get("message")).entrySet()) {
				msg.put(e.getKey(), str(e.getValue(), ""));
			}
			msg.put("postTime", String.valueOf(time(s(m, "time"))));
			box(i(m, "to")).add(Json.obj("message", msg));
		}
		if (root.get("version") instanceof Map) {
			Map<String, Object> m = (Map<String, Object>) root.get("version");
			version.num = i(m, "num");
			version.name = s(m, "name");
			version.file = s(m, "file");
			version.content = s(m, "content");
			version.size = s(m, "size");
		}
	}

	private static Vod vod(Map<String, Object> m) {
		Vod v = new Vod();
		v.id = i(m, "id");
		v.title = s(m, "title");
		v.video = s(m, "video");
		v.img = s(m, "img");
		v.time = i(m, "time");
		v.date = s(m, "date");
		return v;
	}
}
