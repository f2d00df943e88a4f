/*
 * Wraps Apache HttpClient for form posts, GETs and multipart uploads. Every public method builds a
 * request and passes it to execute, which sends it on a new DefaultHttpClient and reads the body
 * only on 200. Each method catches its own exceptions and sets connectionStates to 2, so callers
 * never see an exception. Because connectionStates is one static field, it holds the outcome of
 * whichever call finished last, on any thread.
 */
package com.welmemex.msmedia.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import android.util.Log;

import com.solvitor.msmedia.constants.RuntimeVariable;

/**
 * The app's HTTP client: form posts, GETs and multipart uploads. Each call returns the body of
 * a 200 answer (null otherwise) and sets RuntimeVariable.connectionStates: 0 answered, 1 the
 * server answered with another status, 2 no connection.
 */
public class HttpPostClient {
	private static final String TAG = "HttpPostClient";

	public HttpPostClient() {
	}

	public String post(String url, NameValuePair... params) {
		// Arrays.asList wraps the varargs, so a call with no pairs posts an empty form.
		return post(url, Arrays.asList(params));
	}

	public String post(String url, Map<String, String> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// A null map posts an empty form instead of failing.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		return post(url, list);
	}

	private String post(String url, List<NameValuePair> params) {
		try {
			HttpPost httpPost = new HttpPost(url);
			// Names and values are URL-encoded as UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(httpPost);
		} catch (Exception e) {
			Log.e(TAG, "post " + url, e);
			// Any exception, including an encoding failure, counts as no connection and returns
			// null.
			RuntimeVariable.connectionStates = 2;
			return null;
		}
	}

	/** A GET; unlike the posts it answers "" when no 200 answer came (WeatherSettingActivity tests for ""). */
	public String getJsonData(String url) {
		try {
			String body = execute(new HttpGet(url));
			// A non-200 answer sets state 1 in execute but still returns "", so callers cannot
			// tell it from an error without reading connectionStates.
			return body == null ? "" : body;
		} catch (Exception e) {
			Log.e(TAG, "get " + url, e);
			RuntimeVariable.connectionStates = 2;
			return "";
		}
	}

	public boolean postFile(String url, MultipartEntity entity) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			// True only when the server answered 200. The body itself is discarded.
			return execute(httpPost) != null;
		} catch (Exception e) {
			Log.e(TAG, "postFile " + url, e);
			RuntimeVariable.connectionStates = 2;
			return false;
		}
	}

	public String postPic(String url, String fileField, String filePath,
			String k1, String v1, String k2, String v2, String k3, String v3) {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			MultipartEntity entity = new MultipartEntity();
			// The file part is added only when the path is non-empty and the file exists.
			// Otherwise the form is sent without it.
			if (CollectionUtil.isNotEmptyString(filePath)
					&& new File(filePath).exists()) {
				entity.addPart(fileField, new FileBody(new File(filePath)));
			}
			// Null values are sent as empty strings, encoded in UTF-8, so all three fields are
			// always present.
			entity.addPart(k1, new StringBody(v1 == null ? "" : v1, utf8));
			entity.addPart(k2, new StringBody(v2 == null ? "" : v2, utf8));
			entity.addPart(k3, new StringBody(v3 == null ? "" : v3, utf8));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			return execute(httpPost);
		} catch (Exception e) {
			Log.e(TAG, "postPic " + url, e);
			RuntimeVariable.connectionStates = 2;
			return null;
		}
	}

	private String execute(HttpUriRequest request) throws IOException {
		// A new client for each request, so no connections or cookies carry over between calls.
		HttpResponse response = new DefaultHttpClient().execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			// UTF-8 is used only when the response names no charset of its own.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			RuntimeVariable.connectionStates = 0;
			return body;
		}
		// The body of a non-200 answer is never read.
		RuntimeVariable.connectionStates = 1;
		return null;
	}
}
