/*
 * Stand-in for OneTrack's upload switch: a(tag) tells whether uploading is turned off.
 */
package com.xiaomi.onetrack.util;

public final class q_2 {
    /** Turned on when the user opts out of tracking. */
    public static volatile boolean disabled = false;

    private q_2() {
    }

    public static boolean a(String tag) {
        return disabled;
    }
}
