/*
 * Replacement for xUtils 2's HttpException (xUtils is not served by any registry): the error
 * handed to RequestCallBack.onFailure by the replacement HttpUtils. The app never reads it.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/** An answer other than 2xx; the message is its status line. */
	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	/** No answer came. */
	public HttpException(Throwable cause) {
		super(cause);
	}
}
