/*
 * Replacement for xUtils 2's RequestCallBack (xUtils is not served by any registry). The
 * replacement HttpUtils calls every method on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Before the request is sent. */
	public void onStart() {
	}

	/** Upload progress in bytes; isUploading is true while the body is being sent. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** A 2xx answer; responseInfo.result is its body. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** No answer, or an answer other than 2xx. */
	public abstract void onFailure(HttpException error, String msg);
}
