/*
 * Replacement for xUtils 2's ResponseInfo (xUtils is not served by any registry): what
 * RequestCallBack.onSuccess receives. The app reads only the public field result (the body).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
