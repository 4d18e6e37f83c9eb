/*
 * Sends every GET and POST made through these methods, and any request made via getClient, through
 * one shared AsyncHttpClient, so its 10000 ms timeout applies to all of them.
 */
package com.rensara.sky.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(10000);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		// Only this overload logs the URL. Handlers whose static type is JsonHttpResponseHandler
		// or BinaryHttpResponseHandler resolve to the more specific overloads, which do not log.
		L.d(url);
		client.get(url, handler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void get(String url, JsonHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void get(String url, RequestParams params,
			JsonHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void get(String url,
			BinaryHttpResponseHandler binaryHttpResponseHandler) {
		client.get(url, binaryHttpResponseHandler);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}
}
