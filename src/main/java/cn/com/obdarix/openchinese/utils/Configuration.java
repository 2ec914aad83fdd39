/*
 * Builds every server address the app uses from resource strings and one host:port setting.
 * setResources has to run before the getters, since they read the stored Resources. getEnvironment
 * picks the host:port, getHost cuts the port off, and fill puts both into address templates. The
 * HTTP, SOAP and MQTT getters fill their templates this way, so changing the one setting or the
 * system property moves all of them together.
 */
package cn.com.obdarix.openchinese.utils;

import android.content.res.Resources;

import cn.com.obdarix.openchinese.R;

/**
 * 服务器地址配置。所有地址都来自一个设置：字符串 learningbar_sdk_connection_environment（host:port），
 * 可由系统属性 obdarix.server 覆盖；地址字符串中的 {env} 换成 host:port，{host} 换成 host。
 */
public final class Configuration {

	public static final String SERVER_PROPERTY = "obdarix.server";
	/** MQTT 端口（默认取地址字符串中的端口） */
	public static final String MQTT_PORT_PROPERTY = "obdarix.mqtt.port";

	/**
	 * Set by setResources and read by the getters; while it is still null, any getter that reads a
	 * resource throws a NullPointerException.
	 */
	private static Resources sResources;

	private Configuration() {
	}

	public static void setResources(Resources r) {
		sResources = r;
	}

	/** 资源字符串原值（SOAP 方法名、头部键值） */
	public static String getProperty(int resId) {
		return sResources.getString(resId);
	}

	/** host:port */
	public static String getEnvironment() {
		String env = System.getProperty(SERVER_PROPERTY);
		if (env == null || env.length() == 0) {
			env = sResources.getString(R.string.learningbar_sdk_connection_environment);
		}
		return env;
	}

	/** 设置中的主机部分 */
	public static String getHost() {
		String env = getEnvironment();
		// Cuts at the last colon, so "srv:8080" gives "srv"; a string with no colon, or whose only
		// colon is at index 0, is returned whole.
		int colon = env.lastIndexOf(':');
		return colon > 0 ? env.substring(0, colon) : env;
	}

	private static String fill(String value) {
		// Replaces every {env} with host:port and every {host} with the bare host; a template with
		// neither comes back unchanged.
		return value.replace("{env}", getEnvironment()).replace("{host}", getHost());
	}

	/** HTTP 接口地址：完整地址原样返回，否则接在 HTTP 基址之后 */
	public static String getHttpUrl(int resId) {
		String path = sResources.getString(resId);
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return fill(path);
		}
		return fill(sResources.getString(R.string.learningbar_sdk_http_url)) + path;
	}

	public static String getSoapNameSapce() {
		return sResources.getString(R.string.learningbar_sdk_soap_namespace);
	}

	public static String getSoapNameGroupSapce() {
		return sResources.getString(R.string.learningbar_sdk_soap_groupspace);
	}

	public static String getSoapNameFriendSapce() {
		return sResources.getString(R.string.learningbar_sdk_soap_personal);
	}

	private static String getSoapUrl(int formatResId) {
		return fill(sResources.getString(R.string.learningbar_sdk_soap_url)) + sResources.getString(formatResId);
	}

	public static String getLoginUrl() {
		return getSoapUrl(R.string.learningbar_sdk_soap_format_user);
	}

	public static String getCourseUrl() {
		return getSoapUrl(R.string.learningbar_sdk_soap_format_course);
	}

	public static String getGroupUrl() {
		return getSoapUrl(R.string.learningbar_sdk_soap_format_group);
	}

	public static String getPersonalUrl() {
		return getSoapUrl(R.string.learningbar_sdk_soap_format_friend);
	}

	public static String getDefaultSoapHeader() {
		return sResources.getString(R.string.learningbar_sdk_soap_soapheader);
	}

	/** MQTT 服务器地址（如 tcp://{host}:1883），主机总是取自同一个设置，端口可由系统属性 obdarix.mqtt.port 覆盖 */
	public static String getMqttUrl() {
		String url = fill(sResources.getString(R.string.learningbar_mqtt_url));
		String port = System.getProperty(MQTT_PORT_PROPERTY);
		if (port != null && port.length() > 0) {
			url = url.replaceFirst(":\\d+$", ":" + port);
		}
		return url.replaceFirst("//[^:/]+", "//" + getHost());
	}
}
