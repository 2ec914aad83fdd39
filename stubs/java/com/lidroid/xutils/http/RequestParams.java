/*
 * Stand-in for an outside library that can't be had here (the xUtils 2 HTTP helper the push SDK was
 * written against; no registry here serves it). Written from its callers in
 * cn/com/obdarix/android/http; only the members they call. Own code: a small HTTP client over
 * java.net.HttpURLConnection.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query-string parameters, headers, form fields and files of one request. A request with a file
 * is sent as multipart/form-data, one without as a URL-encoded form, one with only a body entity
 * as that entity.
 */
public class RequestParams {

	private final List<String[]> mQueryParams = new ArrayList<String[]>();
	private final List<String[]> mHeaders = new ArrayList<String[]>();
	private final List<String[]> mBodyParams = new ArrayList<String[]>();
	private final Map<String, File> mFileParams = new LinkedHashMap<String, File>();
	private HttpEntity mBodyEntity;

	public void addQueryStringParameter(String name, String value) {
		mQueryParams.add(new String[] { name, value });
	}

	public void addHeader(String name, String value) {
		mHeaders.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		mBodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		mFileParams.put(name, file);
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		mBodyEntity = bodyEntity;
	}

	public List<String[]> getQueryStringParams() {
		return mQueryParams;
	}

	public List<String[]> getHeaders() {
		return mHeaders;
	}

	public List<String[]> getBodyParams() {
		return mBodyParams;
	}

	public Map<String, File> getFileParams() {
		return mFileParams;
	}

	public HttpEntity getBodyEntity() {
		return mBodyEntity;
	}
}
