/*
 * Sends one GET or POST request and returns the response body as text. getContent picks
 * getResponse or postResponse. Each builds its request, with postDatas as a query string from
 * buildGetUrl or as a form body from getPostParas, and copies the handles entries onto it through
 * setClientCookie. Each then applies both timeouts, buffers the body and shuts its client down
 * before returning. getContent decodes that buffered body as UTF-8. I/O and protocol failures are
 * printed and rethrown as BarException, which must be unchecked because getResponse throws it
 * without declaring it.
 */
package cn.com.obdarix.openchinese.utils;

import cn.com.obdarix.openchinese.exception.BarException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BasicClientCookie2;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Http helper methods.
 */
public class HttpUtil {

	/**
	 * Both values go to HttpConnectionParams, which reads them as milliseconds; the shorter
	 * getContent overloads fall back on them.
	 */
	private static final int REQUEST_TIMEOUT = 20 * 1000;// connection timeout, 20s
	private static final int SO_TIMEOUT = 20 * 1000; // socket read timeout, 20s

	/**
	 * Sends a get or post request and returns the response body.
	 * 
	 * @param url
	 * @return
	 */
	public static String getContent(String url, Map<String, String> handles,
			Map<String, String> postDatas, boolean isGetMethod) {
		// handles must be non-null because setClientCookie iterates it; postDatas may be null,
		// which sends no parameters.
		return getContent(url, handles, postDatas, isGetMethod,
				REQUEST_TIMEOUT);
	}

	public static String getContent(String url, Map<String, String> handles,
			Map<String, String> postDatas, boolean isGetMethod,
			int connectionTimeout) {
		// Keeps the caller's connection timeout and supplies only the default read timeout.
		return getContent(url, handles, postDatas, isGetMethod,
				connectionTimeout, SO_TIMEOUT);
	}

	public static String getContent(String url, Map<String, String> handles,
			Map<String, String> postDatas, boolean isGetMethod,
			int connectionTimeout, int soTimeout) {
		// true sends postDatas as a query string, false as a url-encoded form body; both calls
		// either return a response or throw BarException.
		HttpResponse response = null;
		if (isGetMethod)// get request
			response = getResponse(url, handles, postDatas, connectionTimeout, soTimeout);
		else
			// post request
			response = postResponse(url, handles, postDatas, connectionTimeout, soTimeout);

		if (response != null) {
			String content = "";
			HttpEntity entity = response.getEntity();
			// A response with no entity yields the empty string rather than null.
			if (entity == null)
				return content;
			BufferedReader mBufferedReader = null;
			try {
				InputStream mInputStream = entity.getContent();
				// Reads the in-memory copy made by getResponse or postResponse, whose connections
				// are already closed by now; the charset is fixed to UTF-8 whatever the response
				// headers declare.
				mBufferedReader = new BufferedReader(
						new InputStreamReader(mInputStream, "UTF-8"));
				// The last read usually fills only part of the buffer, so only the first count
				// chars are appended each time.
				char[] buffer = new char[4096];
				int count;
				// Line terminators are kept as sent. Bytes are decoded as UTF-8.
				while ((count = mBufferedReader.read(buffer)) != -1)
					content += new String(buffer, 0, count);

				return content;
			} catch (IOException e) {
				e.printStackTrace();
				// The failure is printed, then rethrown with the original exception attached as
				// cause and its message appended.
				throw new BarException("Http\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u0774\ufffd\ufffd\ufffd " + e.getMessage(), e);
			} finally {
				// Closing the reader also closes the entity stream; a failure here is only
				// printed, so it cannot replace the returned text or an exception already thrown.
				if (mBufferedReader != null) {
					try {
						mBufferedReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return "";
	}

	/**
	 * Sends a get request to the url with the given parameters.
	 * 
	 * @param url
	 * @param postDatas
	 * @return
	 */
	public static HttpResponse getResponse(String url,
			Map<String, String> handles, Map<String, String> postDatas,
			int connectionTimeout, int soTimeout) {
		// With null or empty postDatas the url is used unchanged.
		url = buildGetUrl(url, postDatas);
		HttpGet getRequest = new HttpGet(url);
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		// A new client for every request, so no connections or cookies carry over between calls.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		setClientCookie(httpClient, getRequest, handles);
		try {
			HttpResponse response = httpClient.execute(getRequest);
			// The body is read whole, so this client's connections can be shut down below.
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new BarException("http get url error ClientProtocolException"
					+ e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new BarException("http get url error IOException"
					+ e.getMessage(), e);
		} finally {
			// Runs on success and failure alike; the returned response stays readable only because
			// its entity was copied into memory first.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends a post request with the given form parameters.
	 * 
	 * @param url
	 * @param postDatas
	 * @return
	 */
	public static HttpResponse postResponse(String url,
			Map<String, String> handles, Map<String, String> postDatas,
			int connectionTimeout, int soTimeout) throws BarException {
		HttpPost postRequest = new HttpPost(url);

		// A null or empty map gives an empty list, so the request still goes out with an empty
		// form body.
		List<NameValuePair> postdata = getPostParas(postDatas);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(postdata, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new BarException("http get url error UnsupportedEncodingException"
					+ e.getMessage(), e);
		}

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		setClientCookie(httpClient, postRequest, handles);
		try {
			HttpResponse response = httpClient.execute(postRequest);
			// The body is read whole, so this client's connections can be shut down below.
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new BarException("http post url error ClientProtocolException"
					+ e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new BarException("http post url error IOException"
					+ e.getMessage(), e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Builds the url of a get request.
	 * 
	 * @param url
	 * @param getParas
	 *            query parameters
	 * @return
	 */
	public static String buildGetUrl(String url, Map<String, String> getParas) {
		// A null or empty map returns url unchanged, with no '?' added.
		if (getParas != null && getParas.size() != 0) {
			String forStringBody = "";
			for (Map.Entry<String, String> entry : getParas.entrySet()) {
				// A separator goes before every pair but the first: {q: "a b", n: "1"} gives
				// url?q=a+b&n=1, in the map's iteration order.
				if (forStringBody != "")
					forStringBody += "&";

				try {
					// URLEncoder applies form encoding, so a space becomes '+' and an '&' or '='
					// inside a key or value is percent-encoded and cannot split the pair.
					forStringBody += URLEncoder.encode(entry.getKey(), "UTF-8") + "="
							+ URLEncoder.encode(entry.getValue(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new BarException("http get url error UnsupportedEncodingException"
							+ e.getMessage(), e);
				}
			}

			return url + "?" + forStringBody;
		}

		return url;
	}

	/**
	 * Sets the entries as cookies on the client and as headers on the request.
	 * 
	 * @param httpClient
	 * @param request
	 * @param handles
	 */
	public static void setClientCookie(DefaultHttpClient httpClient,
			HttpRequestBase request, Map<String, String> handles) {
		// Each entry is sent twice, as a cookie in this client's store and as a request header
		// with the same name and value; a null map throws NullPointerException here, an empty one
		// adds nothing.
		for (Map.Entry<String, String> entry : handles.entrySet()) {
			BasicClientCookie cookie = new BasicClientCookie2(entry.getKey(),
					entry.getValue());
			httpClient.getCookieStore().addCookie(cookie);
			request.addHeader(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Builds the parameters of a post request.
	 * 
	 * @param postParas
	 * @return
	 */
	public static List<NameValuePair> getPostParas(
			Map<String, String> postParas) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (postParas == null || postParas.size() == 0) {
			return params;
		} else {
			// Pairs keep the map's iteration order; values are stored raw and url-encoded later by
			// UrlEncodedFormEntity.
			for (Map.Entry<String, String> entry : postParas.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}

		return params;
	}
}
