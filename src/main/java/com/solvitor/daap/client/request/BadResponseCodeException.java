/*
 * Checked exception keeping a response code and message as fields, with text joined as code and
 * message, e.g. 404 and "Not Found" give "404: Not Found".
 */
package com.solvitor.daap.client.request;

public class BadResponseCodeException extends Exception {
	public int response_code;
	public String response_message;

	public BadResponseCodeException(int cde, String msg) {
		super(cde + ": " + msg);
		this.response_code = cde;
		this.response_message = msg;
	}
}
