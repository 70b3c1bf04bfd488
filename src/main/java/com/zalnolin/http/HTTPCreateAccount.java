/*
 * Sends a form-encoded POST that creates an account and returns the session id taken from the
 * response cookie.
 */
package com.zalnolin.http;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

public class HTTPCreateAccount extends HTTPBase {

	public static final String URL_RESOURCE = "/account/create";

	public HTTPCreateAccount() throws IOException {
		super(URL_RESOURCE, HTTP_METHOD.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Content-Type", CONTENT_TYPES.URL_ENCODED.toString());
		setRequestHeaders(params);
	}

	/**
	 * toString yields the numeric code, 1 or 0, which is what goes into the sex form field.
	 */
	public enum SEX {
		MALE(1), FEMALE(0);

		private final int sex;

		private SEX(int sex) {
			this.sex = sex;
		}

		public boolean equalsName(int otherSex) {
			return (sex == otherSex);
		}

		@Override
		public String toString() {
			return "" + this.sex;
		}
	}

	/**
	 * 
	 * @param email
	 *            : Registered email id
	 */
	public String createAccount(String userid, int colg_id, SEX sex,
			String token, String email) throws IOException {
		// Builds username=...&password=...&colg_id=...&sex=...&token=...&email=..., with the
		// userid value filling both username and password and the string fields URL-encoded.
		StringBuilder query = new StringBuilder();
		query.append("username=").append(encode(userid)).append("&password=")
				.append(encode(userid)).append("&colg_id=").append(colg_id)
				.append("&sex=").append(sex.toString()).append("&token=")
				.append(encode(token)).append("&email=").append(encode(email));
		sendRequestBody(query.toString());
		// The session id is read before ignoreBody, because ignoreBody disconnects the connection.
		String sid = getSessionId();
		ignoreBody();
		return sid;
	}

	// Form-encodes a value; null is sent as the text "null"
	private static String encode(String value) throws IOException {
		return value == null ? "null" : URLEncoder.encode(value, "UTF-8");
	}
}
