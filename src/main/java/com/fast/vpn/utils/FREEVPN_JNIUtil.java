/*
 * Loads the native FREEVPN library when the class initializes and declares static methods
 * implemented in it.
 */
package com.fast.vpn.utils;

public class FREEVPN_JNIUtil {
    static {
        System.loadLibrary("FREEVPN");
    }
    public static native String a(Object contstr);
    public static native String b();
    public static native String c(Object contstr);
    public static native String e();
}
