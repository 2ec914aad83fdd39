/*
 * Static entry points that turn a URL plus header, query, form, file and raw-body data into one
 * xUtils request. The string reply is parsed into a response type the caller chooses. Every get,
 * post, postContent, postFile and request overload follows the same chain. The shorthand methods
 * fill the parts they don't use with empty maps or an empty string, and request packs everything
 * into a BusinessRequest. The BusinessRequest overload wraps the business callback in
 * DefaultBusinessResponseCallBack. send then copies the maps into RequestParams and gives them to
 * a new HttpUtils. Overloads that take a resource id and a Context first resolve the URL through
 * buildUrl.
 */
package cn.com.obdarix.android.http;

import android.content.Context;

import cn.com.obdarix.android.common.LOGGER;
import cn.com.obdarix.android.utils.ConvertUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

public class HttpResponseUtil {
	
	/**
	 * Get
	 * 
	 * @param baseurl
	 *            url
	 * @param funcationId
	 *            功能id
	 * @param context
	 *            上下文
	 * @param handles
	 *            请求header信息
	 * @param queryParams
	 *            请求body信息(queryParam)
	 * @param responseClass
	 *            返回响应类
	 * @param callBack
	 *            回调 onStart - 开始 onLoading - 正在读取 onSuccess - 成功
	 *            onFailure - 失败 onCancelled - 取消
	 * @param <RESPONSE>
	 */
	public static <RESPONSE extends BusinessResponse> void get(String baseurl, int funcationId, Context context, Map<String, Object> handles, Map<String, Object> queryParams, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		// The query map goes into the query string; body and file maps are empty and the body
		// string is empty, so no body entity is attached.
		request(HttpRequest.HttpMethod.GET, buildUrl(baseurl,funcationId,context), handles, new HashMap<String , Object>(), queryParams, new HashMap<String , File>(),"", responseClass, callBack);
	}

	/**
	 * Post
	 * 
	 * @param baseurl
	 *            url
	 * @param funcationId
	 *            功能id
	 * @param context
	 *            上下文
	 * @param handles
	 *            请求header信息
	 * @param requestParams
	 *            请求body信息
	 * @param responseClass
	 *            返回响应类
	 * @param callBack
	 *            回调 onStart - 开始 onLoading - 正在读取 onSuccess - 成功 onFailure -
	 *            失败 onCancelled - 取消
	 * @param <RESPONSE>
	 */
	public static <RESPONSE extends BusinessResponse> void post(String baseurl, int funcationId, Context context, Map<String, Object> handles, Map<String, Object> requestParams, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		// requestParams become form body parameters, not query-string parameters.
		request(HttpRequest.HttpMethod.POST, buildUrl(baseurl,funcationId,context), handles, requestParams, new HashMap<String , Object>(), new HashMap<String , File>(),"", responseClass, callBack);
	}
	
	public static <RESPONSE extends BusinessResponse> void postContent(String baseurl, int funcationId, Context context, Map<String, Object> handles, String contentInfo, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		// contentInfo becomes a UTF-8 string entity; send skips it when it is null or empty.
		request(HttpRequest.HttpMethod.POST, buildUrl(baseurl,funcationId,context), handles, new HashMap<String , Object>(), new HashMap<String , Object>(), new HashMap<String , File>(), contentInfo, responseClass, callBack);
	}

	/**
	 * Upload files
	 * 
	 * @param baseurl
	 *            url
	 * @param funcationId
	 *            功能id
	 * @param context
	 *            上下文
	 * @param handles
	 *            请求header信息
	 * @param requestParams
	 *            请求body信息
	 * @param files
	 *            文件
	 * @param responseClass
	 *            返回响应类
	 * @param callBack
	 *            回调 onStart - 开始 onLoading - 正在读取 onSuccess - 成功 onFailure -
	 *            失败 onCancelled - 取消
	 * @param <RESPONSE>
	 */
	public static <RESPONSE extends BusinessResponse> void postFile(String baseurl, int funcationId, Context context, Map<String, Object> handles, Map<String, Object> requestParams, Map<String, File> files, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		// Files and form fields are sent together as body parameters.
		request(HttpRequest.HttpMethod.POST, buildUrl(baseurl,funcationId,context), handles, requestParams, new HashMap<String , Object>(), files,"", responseClass, callBack);
	}

	protected static String buildUrl(String baseurl, int funcationId, Context context){
		String segment = context.getResources().getString(funcationId);
		return baseurl + segment;
	}

	/**
	 * Method, headers and params come from the given BusinessRequest; only the URL comes from the
	 * resource id.
	 */
	public static <RESPONSE extends BusinessResponse> void request(String baseurl, int funcationId, Context context, BusinessRequest request, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		request(buildUrl(baseurl,funcationId,context), request, responseClass, callBack);
	}
	
	public static <RESPONSE extends BusinessResponse> void get(String url, Map<String, Object> handles, Map<String, Object> queryParams, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		request(HttpRequest.HttpMethod.GET, url, handles, new HashMap<String , Object>(), queryParams, new HashMap<String , File>(),"", responseClass, callBack);
	}

	public static <RESPONSE extends BusinessResponse> void post(String url, Map<String, Object> handles, Map<String, Object> requestParams, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		request(HttpRequest.HttpMethod.POST, url, handles, requestParams, new HashMap<String , Object>(), new HashMap<String , File>(),"", responseClass, callBack);
	}
	
	public static <RESPONSE extends BusinessResponse> void postContent(String url, Map<String, Object> handles,String bodyContent, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		request(HttpRequest.HttpMethod.POST, url, handles, new HashMap<String , Object>(), new HashMap<String , Object>(), new HashMap<String , File>(),bodyContent,  responseClass, callBack);
	}

	public static <RESPONSE extends BusinessResponse> void postFile(String url, Map<String, Object> handles, Map<String, Object> requestParams, Map<String, File> files, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		request(HttpRequest.HttpMethod.POST, url, handles, requestParams, new HashMap<String , Object>(), files,"", responseClass, callBack);
	}

	/**
	 * Packs the separate arguments into a BusinessRequest, so both request paths share the one
	 * send step.
	 */
	public static <RESPONSE extends BusinessResponse> void request(HttpRequest.HttpMethod httpMethod, String baseurl,Map<String, Object> handles, Map<String, Object> bodyParams, Map<String, Object> queryParams, Map<String, File> files,String bodyContent, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		BusinessRequest request = new BusinessRequest(httpMethod,handles,bodyParams,queryParams,files,bodyContent);
		request(baseurl, request, responseClass, callBack);
	}

	/**
	 * The business callback is wrapped here, so every request path parses the reply into
	 * responseClass before the caller sees it.
	 */
	public static <RESPONSE extends BusinessResponse> void request(String baseurl, BusinessRequest request, Class<RESPONSE> responseClass, BusinessResponseCallBack<RESPONSE> callBack) {
		send(request.getHttpMethod(), baseurl,request.getHandles(), request.getBodyParams(),request.getQueryParams(),request.getFileParams(),request.getBodyContent(), new DefaultBusinessResponseCallBack<RESPONSE>(responseClass, callBack));
	}

	/**
	 * Generic over the callback type, so plain xUtils callbacks that want raw results can use it
	 * too. A null map is skipped, so any part may be left out.
	 */
	public static <T> void send(HttpRequest.HttpMethod httpMethod, String baseurl,Map<String, Object> handles, Map<String, Object> bodyParams, Map<String, Object> queryParams,Map<String, File> files,String bodyContent,RequestCallBack<T> callBack){
		LOGGER.d("request url :"+baseurl);
		RequestParams requestParams = new RequestParams();
		if(queryParams != null){
			for(Map.Entry<String,Object> entry : queryParams.entrySet()){
				requestParams.addQueryStringParameter(entry.getKey(),ConvertUtil.getStr(entry.getValue()));
				LOGGER.d("request queryParam :[" +  entry.getKey() + "]" +ConvertUtil.getStr(entry.getValue()));
			}
		}
		if(handles != null){
			for(Map.Entry<String,Object> entry : handles.entrySet()){
				requestParams.addHeader(entry.getKey(),ConvertUtil.getStr(entry.getValue()));
				// The header value is logged as the raw object, not the converted string that is
				// sent.
				LOGGER.d("request handle :[" +  entry.getKey() + "]" + entry.getValue());
			}
		}
		if(bodyParams != null){
			for(Map.Entry<String,Object> entry : bodyParams.entrySet()){
				requestParams.addBodyParameter(entry.getKey(),ConvertUtil.getStr(entry.getValue()));
				LOGGER.d("request bodyParam :[" +  entry.getKey() + "]" + ConvertUtil.getStr(entry.getValue()));
			}
		}
		// Each file is added as a body parameter under its key and, unlike the other maps, is not
		// logged.
		if(files != null){
			for(Map.Entry<String,File> entry : files.entrySet()){
				requestParams.addBodyParameter(entry.getKey(),entry.getValue());
			}
		}
		// An empty string counts as no body, which is why the shorthand methods pass "" when they
		// have no raw content.
		if(bodyContent != null && bodyContent.length() > 0){
			try {
				// The body is encoded as UTF-8. If this throws UnsupportedCharsetException, the
				// failure is only logged and the request still goes out without the raw body.
				requestParams.setBodyEntity(new StringEntity(bodyContent, "UTF-8"));
				LOGGER.d("request bodyContent :" + bodyContent);
			} catch (UnsupportedCharsetException e) {
				LOGGER.d("request bodyContent encoding error :" + e.getMessage());
			}
		}
		send(httpMethod, baseurl, requestParams, callBack);
	}
	
	/**
	 * Each call builds its own HttpUtils, so settings made here do not carry over to other
	 * requests; the reply arrives later through callBack.
	 */
	public static  <T> void send(HttpRequest.HttpMethod httpMethod, String baseurl,RequestParams  requestParams,RequestCallBack<T> callBack){
		HttpUtils http = new HttpUtils();
		// A zero expiry makes any cached reply count as already expired, so each call goes to the
		// network.
		http.configCurrentHttpCacheExpiry(0);
		http.send(httpMethod,baseurl,requestParams,callBack);
	}

	/**
	 * Same as above but with no parameters, headers or body, for a bare request to the URL.
	 */
	public static  <T> void send(HttpRequest.HttpMethod httpMethod, String baseurl,RequestCallBack<T> callBack){
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(httpMethod,baseurl,callBack);
	}
	
}
