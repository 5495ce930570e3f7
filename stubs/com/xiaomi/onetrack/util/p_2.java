/*
 * Stand-in for OneTrack's logger: a is a debug line, b an error line, both to logcat.
 */
package com.xiaomi.onetrack.util;

import android.util.Log;

public final class p_2 {
    private p_2() {
    }

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
