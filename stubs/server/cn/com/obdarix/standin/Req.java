/*
 * Stand-in for the app's backend (test scope, not shipped): one request as the dispatchers see it,
 * and the reply envelope they answer with.
 */
package cn.com.obdarix.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {

	/** An uploaded file part of a multipart body. */
	public static class Upload {
		public String name, fileName, contentType;
		public byte[] data;
	}

	/** Thrown by a dispatcher to answer with a bare HTTP status (chat: rejected token). */
	public static class Status extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Status(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** request path, or the SOAP operation for SOAP calls */
	public String op;
	public boolean soap;
	/** http://host:port as the client addressed us */
	public String base;
	public String token;
	public final Map<String, String> p = new HashMap<String, String>();
	public final Map<String, Upload> files = new HashMap<String, Upload>();

	public String get(String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	/** the first non-empty value among the keys */
	public String any(String... keys) {
		for (String k : keys) {
			String v = p.get(k);
			if (v != null && v.length() > 0 && !v.equals("null")) {
				return v;
			}
		}
		return "";
	}

	public int num(String k, int dflt) {
		return Store.toInt(p.get(k), dflt);
	}

	/** absolute URL of a served file ("" stays "") */
	public String url(String rel) {
		if (rel == null || rel.length() == 0) {
			return "";
		}
		if (rel.startsWith("http://") || rel.startsWith("https://")) {
			return rel;
		}
		return base + "/files/" + rel;
	}

	public int pageIndex() {
		int i = Store.toInt(any("PageIndex", "pageIndex", "pageNumber", "PageNumber"), 1);
		return i < 1 ? 1 : i;
	}

	public int pageSize() {
		int s = Store.toInt(any("PageSize", "pageSize"), 0);
		return s < 1 ? Integer.MAX_VALUE : s;
	}

	// ------------------------------------------------------------------ replies

	public static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = Json.obj("status", Boolean.TRUE, "code", "0", "message", "");
		m.putAll(Json.obj(kv));
		return m;
	}

	public static Map<String, Object> fail(String code, String message) {
		return Json.obj("status", Boolean.FALSE, "code", code, "message", message);
	}

	/** a list reply: all three total keys hold the count of all rows, Data holds the asked page */
	public Map<String, Object> page(List<Map<String, Object>> all) {
		return page(all, pageIndex(), pageSize());
	}

	public static Map<String, Object> page(List<Map<String, Object>> all, int index, int size) {
		List<Object> data = new ArrayList<Object>();
		long from = (long) (index - 1) * size;
		for (long k = from; k < all.size() && k < from + size; k++) {
			data.add(all.get((int) k));
		}
		return ok("totalRecords", Integer.valueOf(all.size()), "totalCount", Integer.valueOf(all.size()),
				"currentTotal", Integer.valueOf(all.size()), "Data", data);
	}
}
