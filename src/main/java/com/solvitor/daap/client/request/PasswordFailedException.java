/*
 * Checked exception for failed password authentication, carrying either a fixed default message or
 * the server's response text.
 */
package com.solvitor.daap.client.request;

public class PasswordFailedException extends Exception {
	public PasswordFailedException() {
		super("Password Authentication Failed!");
	}
	public PasswordFailedException(String serverResponse) {
		super(serverResponse);
	}
}
