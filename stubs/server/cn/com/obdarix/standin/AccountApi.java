/*
 * Stand-in for the app's backend (test scope, not shipped): accounts and app-wide calls —
 * HTTP login and OBS login, SOAP User_Login / User_Register / GetOBVersionInfo /
 * addUserActionCount / SubmitUserFeedback.
 */
package cn.com.obdarix.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountApi implements StandInServer.Api {

	private final Store mStore;

	public AccountApi(Store store) {
		mStore = store;
	}

	@Override
	public Map<String, Object> call(Req r) {
		switch (r.op) {
		case "/api/user/login":
			return login(r, r.any("account", "username", "u"), r.any("pwd", "pass", "password", "p"));
		case "User_Login":
			return login(r, r.any("username", "account", "userName", "UserName"),
					r.any("pass", "password", "pwd", "PassWord"));
		case "/api/obs/login":
			return obsLogin(r);
		case "User_Register":
			return register(r);
		case "GetOBVersionInfo":
			return version(r);
		case "addUserActionCount": {
			String k = r.get("userID") + ":" + r.get("statisticalType") + ":" + r.get("statisticalObjectID");
			Integer n = mStore.actionCounts.get(k);
			mStore.actionCounts.put(k, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
			return Req.ok();
		}
		case "SubmitUserFeedback":
			if (r.get("FeedbackContent").trim().length() == 0) {
				return Req.fail("1", "empty feedback");
			}
			mStore.feedback.add(Json.obj("userID", r.get("UserID"), "content", r.get("FeedbackContent"), "email",
					r.get("UserEmail"), "date", Store.date(System.currentTimeMillis())));
			return Req.ok();
		default:
			return null;
		}
	}

	private Map<String, Object> login(Req r, String account, String password) {
		Store.User u = mStore.userByAccount(account);
		if (u == null) {
			return Req.fail("2", "no such account");
		}
		if (!u.password.equals(password)) {
			return Req.fail("1", "wrong password");
		}
		mStore.addScore(u, "login", 1);
		return userReply(u);
	}

	static Map<String, Object> userReply(Store.User u) {
		List<Object> data = new ArrayList<Object>();
		for (Store.Profession p : u.professions) {
			data.add(Json.obj("jProfessionStatus", p.status, "jProfessionName", p.name, "jStudentCode", p.code));
		}
		return Req.ok("jUserID", u.userId, "jID", String.valueOf(u.baseId), "jUserTypeLms", u.role, "Data", data);
	}

	private Map<String, Object> obsLogin(Req r) {
		Store.User u = mStore.userByAccount(r.any("u", "account"));
		if (u == null) {
			return Req.fail("2", "no such account");
		}
		if (!u.password.equals(r.any("p", "pwd"))) {
			return Req.fail("1", "wrong password");
		}
		String token = "tk" + u.baseId + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		mStore.tokens.put(token, Integer.valueOf(u.baseId));
		return Req.ok("payload", Json.obj("id", String.valueOf(u.baseId), "face", r.url(u.icon), "nickname",
				u.nickname, "token", token));
	}

	private Map<String, Object> register(Req r) {
		String name = r.any("username", "userName");
		String pass = r.any("pass", "password");
		if (name.length() == 0 || pass.length() == 0) {
			return Req.fail("3", "account and password needed");
		}
		if (mStore.userByAccount(name) != null) {
			return Req.fail("1", "account exists");
		}
		int n = 0;
		for (Store.User o : mStore.users) {
			n = Math.max(n, o.baseId - 2000);
		}
		Store.User u = new Store.User();
		u.userId = String.valueOf(1000 + n + 1);
		u.baseId = 2000 + n + 1;
		u.account = name;
		u.email = name.indexOf('@') > 0 ? name : "";
		u.password = pass;
		u.role = "student";
		u.nickname = name.indexOf('@') > 0 ? name.substring(0, name.indexOf('@')) : name;
		u.sex = "1";
		u.local = "11";
		u.phone = "";
		u.introduce = "";
		u.icon = "face/" + u.baseId + ".png";
		for (String item : Store.SCORE_ITEMS) {
			u.score.put(item, Integer.valueOf(0));
		}
		Store.Profession p = new Store.Profession();
		Store.Profession first = mStore.users.isEmpty() || mStore.users.get(0).professions.isEmpty() ? null
				: mStore.users.get(0).professions.get(0);
		p.name = first != null ? first.name : "Chinese";
		p.code = "S" + u.userId;
		p.status = "1";
		u.professions.add(p);
		mStore.users.add(u);
		if (!mStore.courses.isEmpty()) {
			mStore.courses.get(0).students.add(p.code);
		}
		return userReply(u);
	}

	private Map<String, Object> version(Req r) {
		Store.Version v = mStore.version;
		List<Object> data = new ArrayList<Object>();
		data.add(Json.obj("OBVersionNum", Integer.valueOf(v.num), "OBVersionName", v.name, "OBVersionURL",
				r.url(v.file), "OBVersionContent", v.content, "OBVersionSize", v.size));
		return Req.ok("data", data);
	}
}
