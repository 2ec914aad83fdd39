/*
 * Stand-in for the app's backend (test scope, not shipped): the personal side — home page, profile
 * and its edits, friends (lists, search, detail, requests, links), visits, scores, education notices
 * (SOAP), penalty messages. Friend requests, answers and removals are also delivered to the other
 * user as chat items (codes 80, 81, 83) with an MQTT doorbell.
 */
package cn.com.obdarix.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendApi implements StandInServer.Api {

	private final Store mStore;
	private final Broker mBroker;

	public FriendApi(Store store, Broker broker) {
		mStore = store;
		mBroker = broker;
	}

	@Override
	public Map<String, Object> call(Req r) {
		switch (r.op) {
		case "/api/friend/getHomePageInfo":
			return homePage(r);
		case "/api/friend/getPersonalDetail": {
			Store.User u = mStore.userByBase(r.get("userBaseID"));
			if (u == null) {
				return Req.fail("4", "no such user");
			}
			return Req.ok("Data", Json.obj("jUserID", Integer.valueOf(u.baseId), "jUserName", u.nickname, "jUserSex",
					u.sex, "jUserEmail", u.email, "jUserLocal", u.local, "jUserPhoneNumber", u.phone, "jUserIntroduce",
					u.introduce, "jUserIcon", r.url(u.icon)));
		}
		case "/api/friend/savePersonalDetail":
		case "/api/friend/editUserName":
		case "/api/friend/editUserSex":
		case "/api/friend/editUserEmail":
		case "/api/friend/editUserAddress":
		case "/api/friend/editUserPhoneNumber":
		case "/api/friend/editUserIntroduce":
			return edit(r);
		case "/api/friend/getFriendListByUserId": {
			Store.User u = mStore.userByBase(r.get("userBaseID"));
			if (u == null) {
				return Req.fail("4", "no such user");
			}
			return r.page(people(r, mStore.friendsOf(u.baseId)));
		}
		case "getFriendListBySameSpecicalty":
			return sameSpeciality(r);
		case "/api/friend/getFriendListByName": {
			Integer me = r.token == null ? null : mStore.tokens.get(r.token);
			String name = r.get("userName").trim().toLowerCase();
			List<Store.User> l = new ArrayList<Store.User>();
			for (Store.User u : mStore.users) {
				if ((me == null || u.baseId != me.intValue()) && name.length() > 0
						&& u.nickname.toLowerCase().contains(name)) {
					l.add(u);
				}
			}
			return r.page(people(r, l));
		}
		case "/api/friend/getFriendDetailByUserId": {
			int me = r.num("userBaseID", -1);
			Store.User u = mStore.userByBase(r.get("friendID"));
			if (u == null) {
				return Req.fail("4", "no such user");
			}
			return Req.ok("Data", Json.obj("jUserID", Integer.valueOf(u.baseId), "jUserName", u.nickname, "jUserIcon",
					r.url(u.icon), "jPersonIntroduce", u.introduce, "jPersonalScore",
					Integer.valueOf(mStore.scoreTotal(u)), "jAttentionThemeCount",
					Integer.valueOf(mStore.followCount(u.baseId)), "jFriendCount",
					Integer.valueOf(mStore.friendsOf(u.baseId).size()), "jIsFriend",
					Boolean.valueOf(mStore.isFriend(me, u.baseId))));
		}
		case "/api/friend/addFriendRequestInfo": {
			Store.User me = mStore.userByBase(r.get("userBaseID"));
			Store.User to = mStore.userByBase(r.get("FriendID"));
			if (me == null || to == null || me == to) {
				return Req.fail("4", "no such user");
			}
			if (mStore.isFriend(me.baseId, to.baseId)) {
				return Req.fail("8", "already friends");
			}
			mStore.friendRequests.put(me.baseId + ":" + to.baseId, r.get("MyInfo"));
			ChatApi.deliver(mStore, mBroker, r, me.baseId, to.baseId, "80", "content", r.get("MyInfo"));
			return Req.ok();
		}
		case "/api/friend/setFriendRelation": {
			Store.User me = mStore.userByBase(r.get("userBaseID"));
			Store.User asker = mStore.userByBase(r.get("AskUserID"));
			if (me == null || asker == null) {
				return Req.fail("4", "no such user");
			}
			mStore.friendRequests.remove(asker.baseId + ":" + me.baseId);
			if ("true".equalsIgnoreCase(r.get("IsFriend")) || "1".equals(r.get("IsFriend"))) {
				mStore.link(me.baseId, asker.baseId, true);
				ChatApi.deliver(mStore, mBroker, r, me.baseId, asker.baseId, "81", "content", "");
			}
			return Req.ok();
		}
		case "/api/friend/deleteFriendRequestInfo": {
			Store.User me = mStore.userByBase(r.get("userBaseID"));
			Store.User other = mStore.userByBase(r.get("FriendID"));
			if (me == null || other == null) {
				return Req.fail("4", "no such user");
			}
			mStore.link(me.baseId, other.baseId, false);
			mStore.friendRequests.remove(me.baseId + ":" + other.baseId);
			mStore.friendRequests.remove(other.baseId + ":" + me.baseId);
			ChatApi.deliver(mStore, mBroker, r, me.baseId, other.baseId, "83", "content", "");
			return Req.ok();
		}
		case "/api/friend/addPersonalUserScore": {
			Store.User u = mStore.userByBase(r.get("user"));
			if (u == null) {
				return Req.fail("4", "no such user");
			}
			String type = r.get("type");
			String item = type.equals("submitHomework") ? "homework" : type;
			if (!u.score.containsKey(item)) {
				return Req.fail("3", "unknown score type " + type);
			}
			mStore.addScore(u, item, r.num("delta", 1));
			return Req.ok();
		}
		case "/api/friend/addUserVisitRecord":
			return visit(r);
		case "/api/friend/getUserScoreList": {
			Store.User u = mStore.userByBase(r.get("user"));
			if (u == null) {
				return Req.fail("4", "no such user");
			}
			return Req.ok("Data", Json.obj("score", Integer.valueOf(mStore.scoreTotal(u)), "items",
					new LinkedHashMap<String, Object>(u.score)));
		}
		case "/api/more/getUserBlockInfo":
			return blockInfo(r);
		case "getEducationNoticeList":
			return eduNotices(r, null);
		case "getEducationNoticeItemDetail":
			return eduNotices(r, r.get("EducationNoticeID"));
		default:
			return null;
		}
	}

	private List<Map<String, Object>> people(Req r, List<Store.User> l) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.User u : l) {
			all.add(Json.obj("jUserID", Integer.valueOf(u.baseId), "jUserBaseID", Integer.valueOf(u.baseId),
					"jUserName", u.nickname, "jUserIcon", r.url(u.icon)));
		}
		return all;
	}

	private boolean unread(Store.EduNotice n, Store.User u) {
		return !n.readBy.contains(u.userId);
	}

	private Map<String, Object> homePage(Req r) {
		Store.User u = mStore.userByBase(r.get("userBaseID"));
		if (u == null) {
			return Req.fail("4", "no such user");
		}
		int letters = 0;
		for (Map<String, Object> item : mStore.box(u.baseId)) {
			Object m = item.get("message");
			letters += m instanceof Map && "2".equals(((Map<?, ?>) m).get("type")) ? 1 : 0;
		}
		int notices = 0;
		for (Store.EduNotice n : mStore.eduNotices) {
			notices += unread(n, u) ? 1 : 0;
		}
		int favourites = 0;
		for (long[] f : mStore.favourites) {
			favourites += f[0] == u.baseId ? 1 : 0;
		}
		List<Object> visitors = new ArrayList<Object>();
		Set<Long> seen = new HashSet<Long>();
		for (int k = mStore.visits.size() - 1; k >= 0 && visitors.size() < 10; k--) {
			long[] v = mStore.visits.get(k);
			Store.User who = mStore.userByBase((int) v[0]);
			if (v[1] != u.baseId || who == null || !seen.add(Long.valueOf(v[0]))) {
				continue;
			}
			visitors.add(Json.obj("jUserID", Integer.valueOf(who.baseId), "jUserName", who.nickname, "jUserIcon",
					r.url(who.icon), "time", Long.valueOf(v[2])));
		}
		return Req.ok("Data", Json.obj("jUserID", Integer.valueOf(u.baseId), "jUserName", u.nickname,
				"jNoReadLetterCount", Integer.valueOf(letters), "jFriendCount",
				Integer.valueOf(mStore.friendsOf(u.baseId).size()), "jNoReadNoticeCount", Integer.valueOf(notices),
				"jUserIcon", r.url(u.icon), "jSpeakFavoriteCount", Integer.valueOf(favourites), "jUserScore",
				Integer.valueOf(mStore.scoreTotal(u)), "jVisitors", visitors));
	}

	/** one or all profile fields; a nickname that another user has is refused with code 2 */
	private Map<String, Object> edit(Req r) {
		Store.User u = mStore.userByBase(r.get("userBaseID"));
		if (u == null) {
			return Req.fail("4", "no such user");
		}
		String name = r.p.get("UserName");
		if (r.op.endsWith("editUserName") || name != null && name.trim().length() > 0) {
			if (name == null || name.trim().length() == 0) {
				return Req.fail("3", "empty nickname");
			}
			for (Store.User o : mStore.users) {
				if (o != u && o.nickname.equals(name.trim())) {
					return Req.fail("2", "nickname exists");
				}
			}
			u.nickname = name.trim();
		}
		if (r.p.get("UserSex") != null) {
			u.sex = r.get("UserSex");
		}
		if (r.p.get("UserEmail") != null) {
			u.email = r.get("UserEmail");
		}
		if (r.p.get("UserLocal") != null) {
			u.local = r.get("UserLocal");
		}
		if (r.p.get("UserPhoneNumber") != null) {
			u.phone = r.get("UserPhoneNumber");
		}
		if (r.p.get("UserIntroduce") != null) {
			u.introduce = r.get("UserIntroduce");
		}
		return Req.ok();
	}

	private Map<String, Object> sameSpeciality(Req r) {
		Store.Profession p = mStore.profession(r.get("studentCode"));
		Store.User me = mStore.userById(r.get("userID"));
		if (p == null) {
			return Req.fail("4", "no such student code");
		}
		String type = r.get("userType");
		List<Store.User> l = new ArrayList<Store.User>();
		for (Store.User u : mStore.users) {
			if (u == me) {
				continue;
			}
			if (type.equals("1") && !u.role.equals("student") || type.equals("2") && !u.role.equals("teacher")) {
				continue;
			}
			for (Store.Profession q : u.professions) {
				if (q.name.equals(p.name)) {
					l.add(u);
					break;
				}
			}
		}
		return r.page(people(r, l));
	}

	/** the visitor is the token's user; without a token, userBaseID visited FriendID's page */
	private Map<String, Object> visit(Req r) {
		int a = r.num("FriendID", -1);
		int b = r.num("userBaseID", -1);
		Integer t = r.token == null ? null : mStore.tokens.get(r.token);
		int visitor = b;
		int visited = a;
		if (t != null) {
			visitor = t.intValue();
			visited = a == visitor ? b : a;
		}
		if (mStore.userByBase(visitor) == null || mStore.userByBase(visited) == null || visitor == visited) {
			return Req.fail("4", "no such user");
		}
		mStore.visits.add(new long[] { visitor, visited, System.currentTimeMillis() });
		return Req.ok();
	}

	private Map<String, Object> blockInfo(Req r) {
		int to = r.num("toUser", -1);
		int code = r.num("code", 90);
		List<Store.Penalty> l = new ArrayList<Store.Penalty>();
		for (Store.Penalty p : mStore.penalties) {
			if (p.to == to && p.code == code) {
				l.add(p);
			}
		}
		if (!"1".equals(r.get("postTimeOrder"))) {
			Collections.reverse(l);
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.Penalty p : l) {
			Store.User from = mStore.userByBase(p.fromId);
			all.add(Json.obj("jUserID", p.fromId, "jUserName", p.fromName, "jUserIcon", r.url(from == null ? "face/"
					+ p.fromId + ".png" : from.icon), "jSendDateTime", Long.valueOf(p.time), "jType",
					Integer.valueOf(p.type), "jCode", Integer.valueOf(p.code), "jContent", Json.obj("content", p.content,
							"rule", p.rule, "beginTime", p.begin, "endTime", p.end)));
		}
		return r.page(all);
	}

	private Map<String, Object> eduNotices(Req r, String one) {
		Store.User u = mStore.userById(r.get("userID"));
		if (u == null) {
			u = mStore.userByCode(r.get("studentCode"));
		}
		if (u == null) {
			return Req.fail("4", "no such user");
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.EduNotice n : mStore.eduNotices) {
			if (one != null && !one.equals(String.valueOf(n.id))) {
				continue;
			}
			boolean read = !unread(n, u);
			if (one != null) {
				n.readBy.add(u.userId);
			}
			all.add(Json.obj("jNoticeID", Integer.valueOf(n.id), "jNoticeName", n.name, "jNoticeDateTime", n.date,
					"jIsReaded", Integer.valueOf(read ? 1 : 0), "jNoticeContent", n.content));
		}
		if (one != null && all.isEmpty()) {
			return Req.fail("4", "no such notice");
		}
		return one != null ? Req.page(all, 1, Integer.MAX_VALUE) : r.page(all);
	}
}
