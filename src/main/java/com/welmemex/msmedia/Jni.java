/*
 * Declares one native method mapping a string to a string.
 */
package com.welmemex.msmedia;

public class Jni {
    public native String getCString(String input);
}
