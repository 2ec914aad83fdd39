/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package cn.com.obdarix.openchinese.exception;

/**
 * 解析或网络出错时抛出的运行时异常
 */
public class BarException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BarException(String msg) {
		super(msg);
	}

	public BarException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
