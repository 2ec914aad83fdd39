package cn.com.obdarix.android.mqtt.response;

import cn.com.obdarix.android.http.BusinessResponse;

/**
 * 发送推送服务器返回结果
 */
public class SendPushServerResponse extends BusinessResponse {

}
