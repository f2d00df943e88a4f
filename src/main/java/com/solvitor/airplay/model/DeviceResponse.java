/*
 * Wraps one HTTP reply from a device. The constructor reads the status line and the whole body at
 * once, then indexes the body's key/value lines, so the getters only hand back stored values.
 */
package com.solvitor.airplay.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * A device's reply: status line and body. The body holds lines of "Key: value", the same form the
 * commands send; each line is split at its first ':'.
 */
public class DeviceResponse {
	private int responseCode;
	private String responseMessage;
	private String content;
	private Map<String, String> parameters = new HashMap<String, String>();

	public DeviceResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		responseMessage = response.getStatusLine().getReasonPhrase();
		// A missing entity gives an empty body, so the loop below runs once on "" and adds no
		// parameters.
		content = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		// Lines are split on LF with an optional CR. A line with no ':' or starting with ':' is
		// skipped, and a repeated key keeps its last value: "a: 1\nb: x:y" maps a to "1" and b to
		// "x:y".
		for (String line : content.split("\r?\n")) {
			int i = line.indexOf(':');
			if (i > 0)
				parameters.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public Map<String, String> getContentParameterMap() {
		return parameters;
	}

	/**
	 * Returns the same map object as getContentParameterMap, so a change made through one is seen
	 * through the other.
	 */
	public Map<String, String> getWifiResMap() {
		return parameters;
	}

	public String getContent() {
		return content;
	}
}
