/*
 * Stand-in for OneTrack's network check: a() tells whether the upload server can be reached.
 */
package com.xiaomi.onetrack.g;

public final class c_2 {
    /** Set to false when the device goes offline. */
    public static volatile boolean connected = true;

    private c_2() {
    }

    public static boolean a() {
        return connected;
    }
}
