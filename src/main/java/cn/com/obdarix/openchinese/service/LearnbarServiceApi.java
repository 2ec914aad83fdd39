package cn.com.obdarix.openchinese.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Learning Service Client: calls one SOAP 1.1 method and returns the reply body (the XML envelope,
 * unwrapped later by the response class).
 */
public class LearnbarServiceApi {

	private static final int REQUEST_TIMEOUT = 20 * 1000;
	private static final int SO_TIMEOUT = 20 * 1000;

	public LearnbarServiceApi() {
	}

	/**
	 * POSTs the envelope of soapMethod to soapUrl. soapHeaderItem may be null (no header). An error
	 * status still returns its body (a SOAP fault); only I/O failures throw.
	 */
	public String call(String soapUrl, String soapMethod, String soapNameSpace,
			String soapHeaderName, HashMap<String, String> soapHeaderItem,
			HashMap<String, String> paramsMap) throws IOException {
		byte[] body = buildEnvelope(soapMethod, soapNameSpace, soapHeaderName,
				soapHeaderItem, paramsMap).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(soapUrl).openConnection();
		try {
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			conn.setReadTimeout(SO_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapNameSpace + soapMethod + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * SOAP 1.1 envelope: the header element (when there are items) and the method element, both in
	 * soapNameSpace, with one child per item; a null value gives an empty element.
	 */
	public static String buildEnvelope(String soapMethod, String soapNameSpace,
			String soapHeaderName, HashMap<String, String> soapHeaderItem,
			HashMap<String, String> paramsMap) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		if (soapHeaderItem != null) {
			sb.append("<soap:Header>");
			appendElement(sb, soapHeaderName, soapNameSpace, soapHeaderItem);
			sb.append("</soap:Header>");
		}
		sb.append("<soap:Body>");
		appendElement(sb, soapMethod, soapNameSpace, paramsMap);
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static void appendElement(StringBuilder sb, String name, String nameSpace,
			HashMap<String, String> items) {
		sb.append('<').append(name).append(" xmlns=\"").append(escape(nameSpace)).append("\">");
		if (items != null) {
			for (Map.Entry<String, String> entry : items.entrySet()) {
				sb.append('<').append(entry.getKey()).append('>');
				if (entry.getValue() != null) {
					sb.append(escape(entry.getValue()));
				}
				sb.append("</").append(entry.getKey()).append('>');
			}
		}
		sb.append("</").append(name).append('>');
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
