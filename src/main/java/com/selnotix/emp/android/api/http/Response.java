/*
 * Holds a response body as raw bytes and decodes it on demand: as a stream, as UTF-8 text, or
 * parsed as a JSON object or array. Each call decodes afresh; nothing is cached.
 */
package com.selnotix.emp.android.api.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {

	private final byte[] mBody;

	public Response(byte[] body) {
		mBody = body;
	}

	public InputStream asStream() {
		return new ByteArrayInputStream(mBody);
	}

	public String asString() throws ResponseException {
		return new String(mBody, StandardCharsets.UTF_8);
	}

	public JSONObject asJSONObject() throws ResponseException {
		try {
			return new JSONObject(asString());
		} catch (JSONException jsone) {
			// The unparsable text is appended to the message to show what failed.
			throw new ResponseException(jsone.getMessage() + ":" + asString(), jsone);
		}
	}

	public JSONArray asJSONArray() throws ResponseException {
		try {
			return new JSONArray(asString());
		} catch (JSONException jsone) {
			throw new ResponseException(jsone.getMessage() + ":" + asString(), jsone);
		}
	}
}
