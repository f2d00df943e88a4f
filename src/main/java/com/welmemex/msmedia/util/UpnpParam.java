/*
 * Holds one parameter as three public strings: its data type, its name and its value.
 */
package com.welmemex.msmedia.util;

public class UpnpParam {
	public String datatype;
	public String name;
	public String val;
}
