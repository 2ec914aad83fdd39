package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.exception.BarException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回结果的基类。
 * Holds the reply envelope that every screen reads: status, code, message and the paging totals.
 * It travels to the screen as the "response" extra of the reply broadcast, so it and everything it
 * holds must be Serializable. A transport failure is one of these with status false and a code of
 * its own ("40001").
 */
public class BusinessResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean status;
	private String code = "0";
	private String message = "";
	private int totalRecords;
	private int currentTotal;

	public BusinessResponse() {
	}

	/**
	 * The content is not parsed here: field initialisers of subclasses run after this constructor
	 * and would wipe what was parsed. Parse with parse(String) after construction.
	 */
	public BusinessResponse(String content) {
	}

	/**
	 * Reads a JSON envelope.
	 */
	public void parse(String content) {
		try {
			readEnvelope(new JSONObject(content));
		} catch (JSONException e) {
			throw new BarException("解析返回数据出错", e);
		}
	}

	/**
	 * Envelope keys: "status" (bool), "code" (numeric text, never null), "message",
	 * "totalRecords", "currentTotal".
	 */
	protected void readEnvelope(JSONObject root) {
		status = root.optBoolean("status");
		code = root.optString("code", status ? "0" : "1");
		message = root.optString("message", "");
		totalRecords = root.optInt("totalRecords");
		currentTotal = root.optInt("currentTotal");
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Number of all matching rows on the server (not the length of this page).
	 */
	public int getTotalRecords() {
		return totalRecords;
	}

	public int getCurrentTotal() {
		return currentTotal;
	}
}
