/*
 * Stand-in for OneTrack's per-event settings (a singleton). No server settings reach this
 * stand-in, so every lookup answers the default that the caller gives.
 */
package com.xiaomi.onetrack.b;

public final class h_2 {
    private static final h_2 INSTANCE = new h_2();

    private h_2() {
    }

    public static h_2 a() {
        return INSTANCE;
    }

    /** The setting for event name of app uid in region, or def when none is set. */
    public int a(String uid, String region, String name, int def) {
        return def;
    }
}
