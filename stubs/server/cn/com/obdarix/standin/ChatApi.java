/*
 * Stand-in for the app's backend (test scope, not shipped): the message server — text, image and
 * voice messages kept per receiver until fetched (getNew drains them), the MQTT doorbell after each
 * store, system notices sent to a user, the avatar upload, and the push server's fullPostPush2user. A token that login did not
 * hand out is refused with HTTP 401.
 */
package cn.com.obdarix.standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatApi implements StandInServer.Api {

	private final Store mStore;
	private final Broker mBroker;
	private final FileStore mFiles;

	public ChatApi(Store store, Broker broker, FileStore files) {
		mStore = store;
		mBroker = broker;
		mFiles = files;
	}

	/** stores a chat item for user "to" and rings its doorbell; kv adds content / url / length / smallurl */
	static void deliver(Store store, Broker broker, Req r, int from, int to, String code, Object... kv) {
		Store.User u = store.userByBase(from);
		Map<String, Object> msg = Json.obj("type", "2", "code", code, "fromUser", String.valueOf(from),
				"fromUserName", u == null ? "" : u.nickname, "fromUserSmallFace", u == null ? "" : r.url(u.icon),
				"toUser", String.valueOf(to), "status", "1", "postTime", String.valueOf(System.currentTimeMillis()),
				"content", "");
		msg.putAll(Json.obj(kv));
		store.box(to).add(Json.obj("message", msg));
		broker.ring(to);
	}

	private int tokenUser(Req r) {
		Integer u = r.token == null ? null : mStore.tokens.get(r.token);
		if (u == null) {
			throw new Req.Status(401, "token rejected");
		}
		return u.intValue();
	}

	@Override
	public Map<String, Object> call(Req r) throws UnsupportedEncodingException {
		switch (r.op) {
		case "/api/msg/sendText":
		case "/api/msg/sendImage":
		case "/api/msg/sendSound":
			return send(r);
		case "/api/msg/getNew": {
			int me = tokenUser(r);
			if (r.num("toUser", me) != me) {
				throw new Req.Status(401, "token of another user");
			}
			List<Map<String, Object>> box = mStore.box(me);
			int size = r.num("pageSize", 999);
			List<Object> items = new ArrayList<Object>();
			while (!box.isEmpty() && items.size() < size) {
				items.add(box.remove(0));
			}
			return Req.ok("payload", Json.obj("items", items, "total", Integer.valueOf(items.size())));
		}
		case "/api/friend/updatePersonalPhoto": {
			int me = tokenUser(r);
			Store.User u = mStore.userByBase(r.any("userBaseID", "businessId"));
			Req.Upload f = r.files.get("uploadFile");
			if (u == null || u.baseId != me) {
				return Req.fail("4", "no such user");
			}
			if (f == null || f.data.length == 0) {
				return Req.fail("3", "no file");
			}
			u.icon = mFiles.put("face", f.fileName, f.contentType, f.data);
			return Req.ok("url", r.url(u.icon));
		}
		case "/api/msg/sendNotice": {
			// a system notice (type 1, code 20) from the school's back office to one user
			int to = r.num("toUser", -1);
			if (mStore.userByBase(to) == null) {
				return Req.fail("4", "no such user");
			}
			String now = String.valueOf(System.currentTimeMillis());
			String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
			mStore.box(to).add(Json.obj("message", Json.obj("type", "1", "code", "20", "MsgContent", r.get("MsgContent"),
					"MsgTitle", r.get("MsgTitle"), "MsgBeginTime", date, "MsgEndTime", "2030-12-31 00:00:00",
					"MsgSource", "system", "CreateDate", date, "CreateMan", "9", "CreateSendName", "admin",
					"MsgStatus", "1", "MsgId", now, "postTime", now, "fromUser", "9", "fromUserName", "admin",
					"fromUserSmallFace", "", "toUser", String.valueOf(to), "status", "1")));
			mBroker.ring(to);
			return Req.ok("MsgId", now);
		}
		case "/api/push/mqtt/fullPostPush2user.json": {
			int to = r.num("toUser", -1);
			if (mStore.userByBase(to) == null) {
				return Req.fail("4", "no such user");
			}
			String data = URLDecoder.decode(r.get("data"), "UTF-8");
			boolean sent = mBroker.push(to, r.get("type"), r.get("code"), r.get("fromAppKey"), r.get("fromToken"),
					r.get("fromUser"), data);
			return sent ? Req.ok() : Req.fail("5", "user is not connected");
		}
		default:
			return null;
		}
	}

	private Map<String, Object> send(Req r) {
		int me = tokenUser(r);
		if (r.num("fromUser", me) != me) {
			throw new Req.Status(401, "token of another user");
		}
		int to = r.num("toUser", -1);
		if (mStore.userByBase(to) == null) {
			return Req.fail("4", "no such user");
		}
		String id = r.get("id");
		if (r.op.endsWith("sendText")) {
			deliver(mStore, mBroker, r, me, to, "20", "content", r.get("content"), "id", id);
		} else {
			Req.Upload f = r.files.get("uploadFile");
			if (f == null || f.data.length == 0) {
				return Req.fail("3", "no file");
			}
			boolean image = r.op.endsWith("sendImage");
			String url = r.url(mFiles.put("chat", f.fileName, f.contentType, f.data));
			if (image) {
				deliver(mStore, mBroker, r, me, to, "23", "url", url, "smallurl", url, "id", id);
			} else {
				deliver(mStore, mBroker, r, me, to, "21", "url", url, "length", String.valueOf(r.num("soundLength", 0)), "id",
						id);
			}
		}
		mStore.addScore(mStore.userByBase(me), "sendMsg", 1);
		return Req.ok("id", id);
	}
}
