/*
 * Wraps an Apache DefaultHttpClient for GET and form-encoded POST requests, with a 20-second
 * connect and read timeout. httpRequest reads the whole body into memory and then checks the
 * status. It maps 401/403 to HttpAuthException, any other status of 300 or more to HttpException,
 * and I/O or bad-URL errors to HttpException carrying the URL. A success yields a Response holding
 * the body bytes.
 */
package com.selnotix.emp.android.api.http;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 所有请求共用一个 cookie store，登录得到的会话带到之后的每个请求和 DocActivity 的 WebView。
 */
public class HttpClient {

	/**
	 * 20 000 ms, used both for connecting and for waiting on socket reads.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static final CookieStore sCookieStore = new BasicCookieStore();

	private final DefaultHttpClient mClient;

	public HttpClient() {
		// The pooling connection manager lets one client run requests from several threads at
		// once.
		mClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		mClient.setCookieStore(sCookieStore);
		HttpConnectionParams.setConnectionTimeout(mClient.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(mClient.getParams(), TIMEOUT);
	}

	public static CookieStore getCookieStore() {
		return sCookieStore;
	}

	/** 地址的协议、主机和端口，如 http://host:8080 */
	public static String getDomainByUrl(String url) {
		URI uri = URI.create(url);
		return uri.getScheme() + "://" + uri.getRawAuthority();
	}

	public DefaultHttpClient getDefaultHttpClient() {
		return mClient;
	}

	public Response get(String url) throws HttpException {
		return httpRequest(url, null, false, "GET");
	}

	public Response post(String url, ArrayList<BasicNameValuePair> params, boolean authenticated) throws HttpException {
		return httpRequest(url, params, authenticated, "POST");
	}

	public Response httpRequest(String url, ArrayList<BasicNameValuePair> postParams, boolean authenticated,
			String httpMethod) throws HttpException {
		try {
			HttpUriRequest request;
			// Any method other than POST, compared case-insensitively, is sent as GET.
			if ("POST".equalsIgnoreCase(httpMethod)) {
				HttpPost post = new HttpPost(url);
				if (postParams != null) {
					// With null params the POST is sent with no body.
					post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
				}
				request = post;
			} else {
				request = new HttpGet(url);
			}
			HttpResponse response = mClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Reading the body before the status check consumes the entity and releases the pooled
			// connection, even when an error status is thrown next.
			byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			if (status == 401 || status == 403) {
				throw new HttpAuthException(status + ": " + url);
			}
			// Any 3xx that reaches this point counts as a failure, as do 4xx and 5xx.
			if (status >= 300) {
				throw new HttpException(status + ": " + url);
			}
			return new Response(body);
		} catch (IOException | IllegalArgumentException e) {
			throw new HttpException(e.getMessage() + ":" + url, e);
		}
	}
}
