/*
 * Stand-in for the app's backend (test scope, not shipped): the group (forum) — theme categories and
 * themes, follows, speaks (posts, forwards), reviews and replies, praises, favourites, the speaker's
 * ban record — HTTP form calls plus the SOAP getThemeClass / getThemeList.
 */
package cn.com.obdarix.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GroupApi implements StandInServer.Api {

	private final Store mStore;

	public GroupApi(Store store) {
		mStore = store;
	}

	@Override
	public Map<String, Object> call(Req r) {
		switch (r.op) {
		case "/api/group/themeCategory":
			return categories(r);
		case "getThemeClass":
			return themeClass(r);
		case "/api/group/themeList": {
			int me = r.num("userId", -1);
			List<Store.Theme> l = new ArrayList<Store.Theme>();
			for (Store.Theme t : mStore.themes) {
				if (r.get("app").length() == 0 || r.get("app").equals(t.app)) {
					l.add(t);
				}
			}
			return r.page(themes(r, l, me));
		}
		case "getThemeList": {
			int me = r.num("userBaseID", -1);
			List<Store.Theme> l = new ArrayList<Store.Theme>();
			for (Store.Theme t : mStore.themes) {
				if (r.get("category").length() == 0 || r.get("category").equals(t.category)) {
					l.add(t);
				}
			}
			return r.page(themes(r, l, me));
		}
		case "/api/group/getThemeListByAuthorID": {
			List<Store.Theme> l = new ArrayList<Store.Theme>();
			for (Store.Theme t : mStore.themes) {
				if (t.author == r.num("createUser", -2)) {
					l.add(t);
				}
			}
			newestFirst(l);
			return r.page(themes(r, l, r.num("userId", -1)));
		}
		case "/api/group/getThemeListByUserID": {
			int who = r.num("user", -1);
			List<Store.Theme> l = new ArrayList<Store.Theme>();
			for (Store.Theme t : mStore.themes) {
				if (mStore.follows(who, t.id)) {
					l.add(t);
				}
			}
			newestFirst(l);
			return r.page(themes(r, l, viewer(r, who)));
		}
		case "/api/group/getThemeDetailByThemeID":
			return themeDetail(r);
		case "/api/group/addAttentionOfTheme":
			return follow(r, true);
		case "/api/group/cancelAttentionOfTheme":
			return follow(r, false);
		case "/api/group/getSpeakListByThemeID":
			return speakList(r);
		case "/api/group/getSpeakDetailBySpeakID":
			return speakDetail(r);
		case "/api/group/addSpeakContent":
			return addSpeak(r);
		case "/api/group/editSpeakContent": {
			Store.Speak s = mStore.speak(r.num("id", -1));
			if (s == null || s.state == 9) {
				return Req.fail("4", "no such speak");
			}
			if (s.user != r.num("user", -1)) {
				return Req.fail("3", "not your speak");
			}
			s.content = r.get("content");
			return Req.ok("Data", Json.obj("jSpeakState", Integer.valueOf(s.state)));
		}
		case "/api/group/deleteSpeakBySpeakID": {
			Store.Speak s = mStore.speak(r.num("id", -1));
			if (s == null || s.state == 9) {
				return Req.fail("4", "no such speak");
			}
			if (s.user != r.num("userBaseID", -1)) {
				return Req.fail("3", "not your speak");
			}
			s.state = 9;
			return Req.ok("Data", Boolean.TRUE);
		}
		case "/api/group/getReviewListBySpeakID":
			return reviewList(r);
		case "/api/group/addReviewOfSpeak":
			return addReview(r, 0, 0);
		case "/api/group/addRevertOfReview":
			return addReview(r, r.num("pid", 0), r.num("sid", 0));
		case "/api/group/editCommentContent": {
			Store.Review v = mStore.review(r.num("id", -1));
			if (v == null || v.state == 9) {
				return Req.fail("4", "no such comment");
			}
			if (v.user != r.num("user", -1)) {
				return Req.fail("3", "not your comment");
			}
			v.content = r.get("content");
			return Req.ok("Data", Json.obj("jCommentState", Integer.valueOf(v.state)));
		}
		case "/api/group/deleteReviewByReviewID": {
			Store.Review v = mStore.review(r.num("id", -1));
			if (v == null || v.state == 9) {
				return Req.fail("4", "no such comment");
			}
			Store.Speak s = mStore.speak(v.speak);
			int me = r.num("userBaseID", -1);
			if (v.user != me && (s == null || s.user != me)) {
				return Req.fail("3", "not your comment");
			}
			v.state = 9;
			return Req.ok("Data", Boolean.TRUE);
		}
		case "/api/group/addSupportSpeak":
			return mark(r, mStore.supports, true, "already praised");
		case "/api/group/addFavoriteSpeak":
			return mark(r, mStore.favourites, true, "already a favourite");
		case "/api/group/deleteFavoriteSpeak":
			return mark(r, mStore.favourites, false, "not a favourite");
		case "/api/group/getThemeAuthorDetail":
			return authorDetail(r);
		case "/api/group/getSpeakListByUserID":
			return speaksByUser(r);
		case "/api/group/getCommentListByUserID":
			return commentsByUser(r);
		case "/api/group/getFavorListByUserID":
			return praisesReceived(r);
		case "/api/friend/getMyFavoriteSpeakList":
			return myFavourites(r);
		case "/api/group/getUserNoSpeakInfo":
			return noSpeakInfo(r);
		default:
			return null;
		}
	}

	/** the asking user: the token's owner, else the given id */
	private int viewer(Req r, int dflt) {
		Integer t = r.token == null ? null : mStore.tokens.get(r.token);
		return t != null ? t.intValue() : dflt;
	}

	private static void newestFirst(List<Store.Theme> l) {
		Collections.sort(l, new Comparator<Store.Theme>() {
			@Override
			public int compare(Store.Theme a, Store.Theme b) {
				return Long.compare(b.created, a.created);
			}
		});
	}

	private String name(int baseId) {
		Store.User u = mStore.userByBase(baseId);
		return u == null ? "" : u.nickname;
	}

	private String icon(Req r, int baseId) {
		Store.User u = mStore.userByBase(baseId);
		return u == null ? "" : r.url(u.icon);
	}

	private int themeCount(String category) {
		int n = 0;
		for (Store.Theme t : mStore.themes) {
			n += t.category.equals(category) ? 1 : 0;
		}
		return n;
	}

	private int speakCount(int theme) {
		int n = 0;
		for (Store.Speak s : mStore.speaks) {
			n += s.theme == theme && s.state == 2 ? 1 : 0;
		}
		return n;
	}

	private static boolean visible(Store.Speak s, int me) {
		return s.state == 2 || s.user == me && (s.state == 3 || s.state == 4 || s.state == 6 || s.state == 7);
	}

	private static boolean visible(Store.Review v, int me) {
		return v.state == 2 || v.user == me && (v.state == 3 || v.state == 4 || v.state == 6 || v.state == 7);
	}

	private int reviewCount(int speak) {
		int n = 0;
		for (Store.Review v : mStore.reviews) {
			n += v.speak == speak && v.state == 2 ? 1 : 0;
		}
		return n;
	}

	private int transpondCount(int speak) {
		int n = 0;
		for (Store.Speak s : mStore.speaks) {
			n += s.parent == speak && s.state != 9 ? 1 : 0;
		}
		return n;
	}

	private Map<String, Object> categories(Req r) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Category c : mStore.categories) {
			if (r.get("app").length() > 0 && !r.get("app").equals(c.app)) {
				continue;
			}
			Store.User u = mStore.userByBase(c.createUser);
			all.add(Json.obj("id", c.id, "app", c.app, "pid", c.pid, "name", c.name, "createUser", c.createUser,
					"createTime", c.createTime, "status", c.status, "createUserName", u == null ? "admin" : u.nickname,
					"categoryThemeCount", Integer.valueOf(themeCount(c.id))));
		}
		return r.page(all);
	}

	private Map<String, Object> themeClass(Req r) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Category c : mStore.categories) {
			all.add(Json.obj("id", c.id, "name", c.name, "categoryThemeCount", Integer.valueOf(themeCount(c.id))));
		}
		return r.page(all);
	}

	private List<Map<String, Object>> themes(Req r, List<Store.Theme> l, int me) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Theme t : l) {
			all.add(Json.obj("jThemeID", String.valueOf(t.id), "jThemeName", t.name, "jThemeAuthorID",
					String.valueOf(t.author), "jThemeAuthorName", name(t.author), "jThemeAuthorSpeakCount",
					Integer.valueOf(speakCount(t.id)), "jSpeakCount", Integer.valueOf(speakCount(t.id)),
					"jIsAttentionByCurrentUser", Boolean.valueOf(mStore.follows(me, t.id)),
					"jIsAttentionByCurrentUserFixed", Boolean.valueOf(mStore.followFixed(me, t.id)), "jThemeState",
					Integer.valueOf(t.state), "jThemeCreateDate", Long.valueOf(t.created)));
		}
		return all;
	}

	private Map<String, Object> themeDetail(Req r) {
		Store.Theme t = mStore.theme(r.num("id", -1));
		if (t == null) {
			return Req.fail("4", "no such theme");
		}
		int me = r.num("user", -1);
		Store.User a = mStore.userByBase(t.author);
		return Req.ok("Data", Json.obj("jThemeID", String.valueOf(t.id), "jThemeName", t.name, "jThemeAuthorID",
				String.valueOf(t.author), "jThemeAuthorName", name(t.author), "jThemeAuthorIconUrl", icon(r, t.author),
				"jThemeAuthorIntroduce", a == null ? "" : a.introduce, "jThemeAuthorSpeakCount",
				Integer.valueOf(speakCount(t.id)), "jIsAttentionByCurrentUser", Boolean.valueOf(mStore.follows(me, t.id)),
				"jIsAttentionByCurrentUserFixed", Boolean.valueOf(mStore.followFixed(me, t.id)), "jThemeState",
				Integer.valueOf(t.state), "jThemeCreateDate", Long.valueOf(t.created)));
	}

	private Map<String, Object> follow(Req r, boolean on) {
		int me = r.num("userId", -1);
		Store.Theme t = mStore.theme(r.num("topicId", -1));
		if (t == null || mStore.userByBase(me) == null) {
			return Req.fail("4", "no such theme or user");
		}
		String k = me + ":" + t.id;
		if (on) {
			if (!mStore.follows.containsKey(k)) {
				mStore.follows.put(k, Boolean.FALSE);
				mStore.addScore(mStore.userByBase(me), "topicFollow", 1);
			}
		} else {
			if (mStore.followFixed(me, t.id)) {
				return Req.fail("5", "this follow cannot be cancelled");
			}
			mStore.follows.remove(k);
		}
		return Req.ok("Data", Boolean.TRUE);
	}

	private Map<String, Object> speakItem(Req r, Store.Speak s, int me) {
		Store.Speak o = mStore.speak(s.original);
		return Json.obj("jSpeakID", Integer.valueOf(s.id), "jSpeakerName", name(s.user), "jSpeakerID",
				String.valueOf(s.user), "jSpeakerIcon", icon(r, s.user), "jSpeakContent", s.content, "jThemeID",
				String.valueOf(s.theme), "jBeForwardSpeakID", String.valueOf(s.parent), "jOriginalSpeakID",
				String.valueOf(s.original), "jOriginalSpeakName", o == null ? "" : name(o.user), "jOriginalSpeakContent",
				o == null ? "" : o.content, "jSpeakDateTime", Long.valueOf(s.time), "jSpeakReviewCount",
				Integer.valueOf(reviewCount(s.id)), "jSpeakSupportCount", Integer.valueOf(mStore.countSpeak(
						mStore.supports, s.id)), "jSpeakTranspondCount", Integer.valueOf(transpondCount(s.id)),
				"jSpeakState", Integer.valueOf(s.state), "jOriginalSpeakState", Integer.valueOf(o == null ? 2 : o.state),
				"jIsThemeFixedFollowByUser", Boolean.valueOf(mStore.followFixed(me, s.theme)));
	}

	private Map<String, Object> speakList(Req r) {
		int me = r.num("userId", -1);
		int theme = r.num("topic", -1);
		int above = r.num("greaterThanId", 0);
		int below = r.num("lessThanId", 0);
		List<Store.Speak> l = new ArrayList<Store.Speak>();
		int total = 0;
		for (Store.Speak s : mStore.speaks) {
			if (s.theme != theme || !visible(s, me)) {
				continue;
			}
			total++;
			if ((above == 0 || s.id > above) && (below == 0 || s.id < below)) {
				l.add(s);
			}
		}
		sortSpeaks(l, !"1".equals(r.get("createTimeOrder")));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Speak s : l) {
			all.add(speakItem(r, s, me));
		}
		Map<String, Object> reply = r.page(all);
		reply.put("totalRecords", Integer.valueOf(total));
		reply.put("totalCount", Integer.valueOf(total));
		reply.put("currentTotal", Integer.valueOf(total));
		return reply;
	}

	private static void sortSpeaks(List<Store.Speak> l, final boolean newestFirst) {
		Collections.sort(l, new Comparator<Store.Speak>() {
			@Override
			public int compare(Store.Speak a, Store.Speak b) {
				return newestFirst ? b.id - a.id : a.id - b.id;
			}
		});
	}

	private Map<String, Object> speakDetail(Req r) {
		int me = r.num("userId", -1);
		Store.Speak s = mStore.speak(r.num("id", -1));
		if (s == null || s.state == 9) {
			return Req.fail("4", "no such speak");
		}
		Store.Speak o = mStore.speak(s.original);
		Store.Theme t = mStore.theme(s.theme);
		return Req.ok("Data", Json.obj("jSpeakID", String.valueOf(s.id), "jSpeakerID", String.valueOf(s.user),
				"jSpeakerName", name(s.user), "jSpeakerIcon", icon(r, s.user), "jSpeakDateTime", Long.valueOf(s.time),
				"jSpeakContent", s.content, "jBeForwardSpeakID", String.valueOf(s.parent), "jThemeID",
				String.valueOf(s.theme), "jThemeContent", t == null ? "" : t.name, "jThemeState",
				String.valueOf(t == null ? 9 : t.state), "jOriginalSpeakID", String.valueOf(s.original),
				"jOriginalSpeakName", o == null ? "" : name(o.user), "jOriginalSpeakContent", o == null ? "" : o.content,
				"jOriginalSpeakState", String.valueOf(o == null ? 2 : o.state), "jSpeakTranspondCount",
				String.valueOf(transpondCount(s.id)), "jSpeakSupportCount", String.valueOf(mStore.countSpeak(
						mStore.supports, s.id)), "jSpeakReviewCount", String.valueOf(reviewCount(s.id)), "jSpeakState",
				String.valueOf(s.state), "jIsFavorite", Boolean.valueOf(mStore.has(mStore.favourites, me, s.id)),
				"jIsSupportByCurrentUser", Boolean.valueOf(mStore.has(mStore.supports, me, s.id)), "jIsFollowTheme",
				Boolean.valueOf(mStore.follows(me, s.theme))));
	}

	private Map<String, Object> addSpeak(Req r) {
		int me = r.num("userId", -1);
		Store.User u = mStore.userByBase(me);
		Store.Theme t = mStore.theme(r.num("topicId", -1));
		if (u == null || t == null) {
			return Req.fail("4", "no such theme or user");
		}
		boolean forward = "1".equals(r.get("isReply"));
		if (u.ban != null && u.ban.enable && (forward ? u.ban.transpond : u.ban.speak)) {
			return Req.fail("9", "you may not speak now");
		}
		if (r.get("content").trim().length() == 0 && !forward) {
			return Req.fail("3", "empty content");
		}
		Store.Speak s = new Store.Speak();
		s.id = nextSpeakId();
		s.theme = t.id;
		s.user = me;
		s.content = r.get("content");
		s.time = System.currentTimeMillis();
		s.parent = r.num("parentSpeakId", 0);
		s.original = r.num("originalId", 0);
		if (forward && s.original == 0) {
			s.original = s.parent;
		}
		s.reply = forward;
		mStore.speaks.add(s);
		mStore.addScore(u, "speak", 1);
		return Req.ok("Data", Json.obj("jSpeakState", Integer.valueOf(s.state), "jSpeakID", Integer.valueOf(s.id)));
	}

	private int nextSpeakId() {
		int n = 400;
		for (Store.Speak s : mStore.speaks) {
			n = Math.max(n, s.id);
		}
		return n + 1;
	}

	private Map<String, Object> reviewItem(Req r, Store.Review v) {
		Store.Review p = mStore.review(v.pid);
		Store.Speak s = mStore.speak(v.speak);
		return Json.obj("jReviewID", String.valueOf(v.id), "jReviewerID", String.valueOf(v.user), "jReViewerName",
				name(v.user), "jReviewerIcon", icon(r, v.user), "jReviewDateTime", Long.valueOf(v.time),
				"jReviewContent", v.content, "jSpeakId", String.valueOf(v.speak), "jCommentPId", String.valueOf(v.pid),
				"jCommentSId", String.valueOf(v.sid), "jThemeID", String.valueOf(s == null ? 0 : s.theme),
				"jSpeakContent", s == null ? "" : s.content, "jReviewParentID", p == null ? "" : String.valueOf(p.user),
				"jReviewParentName", p == null ? "" : name(p.user), "jCommentState", String.valueOf(v.state));
	}

	private Map<String, Object> reviewList(Req r) {
		int me = r.num("userId", -1);
		int speak = r.num("speak", -1);
		int above = r.num("greaterThanId", 0);
		int below = r.num("lessThanId", 0);
		List<Store.Review> l = new ArrayList<Store.Review>();
		int total = 0;
		for (Store.Review v : mStore.reviews) {
			if (v.speak != speak || !visible(v, me)) {
				continue;
			}
			total++;
			if ((above == 0 || v.id > above) && (below == 0 || v.id < below)) {
				l.add(v);
			}
		}
		Collections.sort(l, new Comparator<Store.Review>() {
			@Override
			public int compare(Store.Review a, Store.Review b) {
				return b.id - a.id;
			}
		});
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Review v : l) {
			all.add(reviewItem(r, v));
		}
		Map<String, Object> reply = r.page(all);
		reply.put("totalRecords", Integer.valueOf(total));
		reply.put("totalCount", String.valueOf(total));
		reply.put("currentTotal", Integer.valueOf(total));
		return reply;
	}

	private Map<String, Object> addReview(Req r, int pid, int sid) {
		int me = r.num("user", -1);
		Store.User u = mStore.userByBase(me);
		Store.Speak s = mStore.speak(r.num("speak", -1));
		if (u == null || s == null || s.state == 9) {
			return Req.fail("4", "no such speak or user");
		}
		if (u.ban != null && u.ban.enable && (pid == 0 ? u.ban.review : u.ban.revert)) {
			return Req.fail("9", "you may not comment now");
		}
		if (r.get("content").trim().length() == 0) {
			return Req.fail("3", "empty content");
		}
		if (pid != 0 && mStore.review(pid) == null) {
			return Req.fail("4", "no such comment");
		}
		Store.Review v = new Store.Review();
		int n = 600;
		for (Store.Review o : mStore.reviews) {
			n = Math.max(n, o.id);
		}
		v.id = n + 1;
		v.speak = s.id;
		v.user = me;
		v.pid = pid;
		v.sid = pid != 0 && sid == 0 ? pid : sid;
		v.content = r.get("content");
		v.time = System.currentTimeMillis();
		mStore.reviews.add(v);
		return Req.ok("Data", Json.obj("jCommentState", Integer.valueOf(v.state), "jReviewID", Integer.valueOf(v.id)));
	}

	private Map<String, Object> mark(Req r, List<long[]> rel, boolean add, String already) {
		int me = r.num("user", -1);
		Store.Speak s = mStore.speak(r.num("speak", -1));
		if (mStore.userByBase(me) == null || s == null) {
			return Req.fail("4", "no such speak or user");
		}
		boolean has = mStore.has(rel, me, s.id);
		if (add == has) {
			return Req.fail("7", already);
		}
		if (add) {
			rel.add(new long[] { me, s.id, System.currentTimeMillis() });
		} else {
			for (int k = rel.size() - 1; k >= 0; k--) {
				if (rel.get(k)[0] == me && rel.get(k)[1] == s.id) {
					rel.remove(k);
				}
			}
		}
		return Req.ok("Data", Boolean.TRUE);
	}

	private Map<String, Object> authorDetail(Req r) {
		int me = r.num("userBaseID", -1);
		Store.User a = mStore.userByBase(r.num("ThemeAuthorID", -1));
		if (a == null) {
			return Req.fail("4", "no such user");
		}
		int themes = 0;
		for (Store.Theme t : mStore.themes) {
			themes += t.author == a.baseId ? 1 : 0;
		}
		return Req.ok("Data", Json.obj("jThemeAuthorID", String.valueOf(a.baseId), "jThemeAuthorName", a.nickname,
				"jThemeAuthorIcon", r.url(a.icon), "jThemeAuthorIntroduce", a.introduce, "jThemeCount",
				Integer.valueOf(themes), "jFriendCount", Integer.valueOf(mStore.friendsOf(a.baseId).size()), "jIsFriend",
				Boolean.valueOf(mStore.isFriend(me, a.baseId)), "jPersonalScore", Integer.valueOf(mStore.scoreTotal(a))));
	}

	/** a speak as the per-user lists show it (dates as text) */
	private Map<String, Object> userSpeakItem(Req r, Store.Speak s) {
		Store.Speak o = mStore.speak(s.original);
		Store.Theme t = mStore.theme(s.theme);
		return Json.obj("jOriginalSpeakID", String.valueOf(s.original), "jOriginalSpeakName", o == null ? ""
				: name(o.user), "jBeForwardSpeakID", String.valueOf(s.parent), "jThemeID", String.valueOf(s.theme),
				"jSpeakID", String.valueOf(s.id), "jSpeakerName", name(s.user), "jSpeakerIcon", icon(r, s.user),
				"jSpeakContent", s.content, "jOriginalSpeakContent", o == null ? "" : o.content, "jSpeakDateTime",
				Store.date(s.time), "jSpeakState", Integer.valueOf(s.state), "jSpeakerID", String.valueOf(s.user),
				"jThemeState", Integer.valueOf(t == null ? 9 : t.state), "jThemeContent", t == null ? "" : t.name,
				"jOriginalSpeakState", Integer.valueOf(o == null ? 2 : o.state), "jSpeakSupportCount",
				Integer.valueOf(mStore.countSpeak(mStore.supports, s.id)), "jSpeakReviewCount",
				Integer.valueOf(reviewCount(s.id)), "jSpeakTranspondCount", Integer.valueOf(transpondCount(s.id)));
	}

	private Map<String, Object> speaksByUser(Req r) {
		int who = r.num("userId", -1);
		int me = viewer(r, who);
		List<Store.Speak> l = new ArrayList<Store.Speak>();
		for (Store.Speak s : mStore.speaks) {
			if (s.user == who && visible(s, me)) {
				l.add(s);
			}
		}
		sortSpeaks(l, true);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Speak s : l) {
			all.add(userSpeakItem(r, s));
		}
		return r.page(all);
	}

	private Map<String, Object> myFavourites(Req r) {
		int me = r.num("userBaseID", -1);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (int k = mStore.favourites.size() - 1; k >= 0; k--) {
			long[] f = mStore.favourites.get(k);
			Store.Speak s = mStore.speak((int) f[1]);
			if (f[0] == me && s != null && visible(s, me)) {
				all.add(userSpeakItem(r, s));
			}
		}
		return r.page(all);
	}

	private Map<String, Object> commentsByUser(Req r) {
		int me = r.num("userId", -1);
		List<Store.Review> l = new ArrayList<Store.Review>();
		for (Store.Review v : mStore.reviews) {
			Store.Speak s = mStore.speak(v.speak);
			Store.Review p = mStore.review(v.pid);
			boolean mine = v.user == me || s != null && s.user == me || p != null && p.user == me;
			if (mine && visible(v, me)) {
				l.add(v);
			}
		}
		Collections.sort(l, new Comparator<Store.Review>() {
			@Override
			public int compare(Store.Review a, Store.Review b) {
				return b.id - a.id;
			}
		});
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Review v : l) {
			Store.Speak s = mStore.speak(v.speak);
			Store.Review p = mStore.review(v.pid);
			Store.Theme t = s == null ? null : mStore.theme(s.theme);
			all.add(Json.obj("jReviewID", String.valueOf(v.id), "jReviewerID", String.valueOf(v.user), "jReViewerName",
					name(v.user), "jReviewerIcon", icon(r, v.user), "jReviewDateTime", Store.date(v.time),
					"jReviewContent", v.content, "jSpeakId", String.valueOf(v.speak), "jCommentPId",
					Integer.valueOf(v.pid), "jCommentSId", Integer.valueOf(v.sid), "jCommenterID", String.valueOf(v.user),
					"jThemeID", String.valueOf(s == null ? 0 : s.theme), "jSpeakContent", s == null ? "" : s.content,
					"jReviewParentID", p == null ? "" : String.valueOf(p.user), "jReviewParentName", p == null ? ""
							: name(p.user), "jOriginalCommentContent", p == null ? "" : p.content, "jCommentState",
					Integer.valueOf(v.state), "jOriginalCommentState", Integer.valueOf(p == null ? 2 : p.state),
					"jThemeState", Integer.valueOf(t == null ? 9 : t.state), "jSpeakState",
					Integer.valueOf(s == null ? 9 : s.state), "jIsFollowTheme", Boolean.valueOf(s != null
							&& mStore.follows(me, s.theme))));
		}
		return r.page(all);
	}

	private Map<String, Object> praisesReceived(Req r) {
		int me = r.num("userId", -1);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (int k = mStore.supports.size() - 1; k >= 0; k--) {
			long[] p = mStore.supports.get(k);
			Store.Speak s = mStore.speak((int) p[1]);
			if (s == null || s.user != me || !visible(s, me)) {
				continue;
			}
			Store.Theme t = mStore.theme(s.theme);
			all.add(Json.obj("jSpeakID", String.valueOf(s.id), "jThemeID", String.valueOf(s.theme), "jSpeakerID",
					String.valueOf(s.user), "jSupportId", String.valueOf(p[0]), "jSupportName", name((int) p[0]),
					"jSupportIcon", icon(r, (int) p[0]), "jSpeakContent", s.content, "jSupportDate", Store.date(p[2]),
					"jThemeState", Integer.valueOf(t == null ? 9 : t.state), "jSpeakState", Integer.valueOf(s.state)));
		}
		return r.page(all);
	}

	private Map<String, Object> noSpeakInfo(Req r) {
		Store.User u = mStore.userByBase(r.num("id", -1));
		Store.Ban b = u == null ? null : u.ban;
		List<Object> data = new ArrayList<Object>();
		if (b == null) {
			data.add(Json.obj("enable", Boolean.FALSE, "jIsSpeak", Boolean.FALSE, "jIsReview", Boolean.FALSE,
					"jIsRevert", Boolean.FALSE, "jIsTranspond", Boolean.FALSE, "jBeginTime", "2014-01-01 00:00:00",
					"jEndTime", "2014-01-01 00:00:00"));
		} else {
			data.add(Json.obj("enable", Boolean.valueOf(b.enable), "jIsSpeak", Boolean.valueOf(b.speak), "jIsReview",
					Boolean.valueOf(b.review), "jIsRevert", Boolean.valueOf(b.revert), "jIsTranspond",
					Boolean.valueOf(b.transpond), "jBeginTime", b.begin, "jEndTime", b.end));
		}
		return Req.ok("Data", data);
	}
}
