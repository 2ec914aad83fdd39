package cn.com.obdarix.android.http;

/**
 * Reply of a push-server request: keeps the raw body that the request returned. Subclasses are made
 * through their no-argument constructor and then given the body with parse.
 */
public class BusinessResponse {

	protected String content;

	public BusinessResponse() {
	}

	public BusinessResponse(String source) {
		parse(source);
	}

	public void parse(String content) {
		this.content = content;
	}
}
