/*
 * Holds the parts of one HTTP call: the method, a header map (handles), a query-string map, a
 * form-body map, a file map and a raw body string. The shorter constructors fill whatever they are
 * not given with new empty maps and an empty or given body string, then chain down to the
 * six-argument constructor. None of them adds a null map of its own. HttpResponseUtil reads these
 * parts through the getters and copies them into xUtils RequestParams when sending.
 */
package cn.com.obdarix.android.http;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BusinessRequest {

	HttpRequest.HttpMethod httpMethod;

	Map<String, Object> queryParams;

	/**
	 * Header names mapped to values; send adds each entry as a request header.
	 */
	Map<String , Object> handles;
	
	Map<String, Object> bodyParams;

	Map<String, File> fileParams;

	String bodyContent;
	
	/**
	 * Set to true only by the method-plus-body-string constructor or by setBodyRequest; every
	 * other constructor leaves it false.
	 */
	boolean bodyRequest;
	
	/**
	 * Defaults to a GET with empty maps and an empty body string, so send attaches no body entity.
	 */
	public BusinessRequest(){
		this(HttpRequest.HttpMethod.GET,new HashMap<String , Object>(), new HashMap<String , Object>());
	}
	
	/**
	 * The given map fills the query string, while headers and body params start as new empty maps.
	 */
	public BusinessRequest(HttpRequest.HttpMethod httpMethod,Map<String , Object> queryParams){
		this(httpMethod,new HashMap<String , Object>(),new HashMap<String , Object>(),queryParams);
	}
	
	public BusinessRequest(HttpRequest.HttpMethod httpMethod,Map<String , Object> handles,Map<String , Object> bodyParams){
		this(httpMethod,handles,bodyParams,new HashMap<String , Object>());
	}
	
	/**
	 * Sets each field itself instead of chaining, and is the only constructor that marks the
	 * request as a body request.
	 */
	public BusinessRequest(HttpRequest.HttpMethod httpMethod,String bodyContent){
		this.httpMethod = httpMethod;
		this.bodyContent = bodyContent;
		this.queryParams = new HashMap<String, Object>();
		this.handles = new HashMap<String, Object>();
		this.bodyParams = new HashMap<String, Object>();
		this.fileParams = new HashMap<String,File>();
		this.bodyRequest = true;
	}
	
	/**
	 * Uses an empty body string, which send treats as having no raw body.
	 */
	public BusinessRequest(HttpRequest.HttpMethod httpMethod, Map<String , Object> handles,Map<String, Object> bodyParams,
			Map<String, Object> queryParams) {
		this(httpMethod, handles, bodyParams, queryParams, new HashMap<String,File>(),"");
	}
	
	public BusinessRequest(HttpRequest.HttpMethod httpMethod, Map<String , Object> handles,String bodyContent) {
		this(httpMethod, handles, new HashMap<String , Object>(), new HashMap<String , Object>(), new HashMap<String , File>(),bodyContent);
	}
	
	/**
	 * Stores the caller's maps as given, so later changes the caller makes to them appear when the
	 * request is sent.
	 */
	public BusinessRequest(HttpRequest.HttpMethod httpMethod, Map<String , Object> handles,Map<String, Object> bodyParams, Map<String, Object> queryParams,
                           Map<String,File> fileParams,String bodyContent) {
		super();
		this.httpMethod = httpMethod;
		this.handles = handles;
		this.bodyParams = bodyParams;
		this.queryParams = queryParams;
		this.fileParams = fileParams;
		this.bodyContent = bodyContent;
	}

	public boolean isBodyRequest() {
		return bodyRequest;
	}

	public void setBodyRequest(boolean bodyRequest) {
		this.bodyRequest = bodyRequest;
	}

	public HttpRequest.HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpRequest.HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	/**
	 * Returns the stored map itself, so entries added through it change what send will put in the
	 * request.
	 */
	public Map<String, Object> getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(Map<String, Object> queryParams) {
		this.queryParams = queryParams;
	}

	public Map<String, Object> getHandles() {
		return handles;
	}

	public void setHandles(Map<String, Object> handles) {
		this.handles = handles;
	}

	public Map<String, Object> getBodyParams() {
		return bodyParams;
	}

	public void setBodyParams(Map<String, Object> bodyParams) {
		this.bodyParams = bodyParams;
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}

	public void setFileParams(Map<String, File> fileParams) {
		this.fileParams = fileParams;
	}
}
