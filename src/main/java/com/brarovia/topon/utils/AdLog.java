/*
 * Each method forwards its tag, message and any throwable unchanged to the android.util.Log method
 * of the same level.
 */
package com.brarovia.topon.utils;

import android.util.Log;

/**
 * The ad code's logging, over android.util.Log.
 */
public class AdLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
