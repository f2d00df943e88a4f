/*
 * Seven public string constants, each a fixed name that other code can reference instead of
 * repeating the literal.
 */
package com.solvitor.msmedia;

public class TConstants {

	public static final String device = "device";
	public static final String dev_send = "dev_send";
	public static final String error = "error";
	public static final String send = "send";
	public static final String receive = "receive";
	public static final String jmdns = "jmdns";
	public static final String tag = "jdoe";
}
