/*
 * Replacement for xUtils 2's HttpRequest (xUtils is not served by any registry): only its
 * HttpMethod enum is used by the app, and only POST.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
