/*
 * Stand-in for OneTrack's schedule settings: the delay before message i is handled.
 */
package com.xiaomi.onetrack.b;

public final class n_2 {
    /** Message 0 is the batch upload. */
    public static final long UPLOAD_DELAY_MS = 15_000L;
    /** Any other message. */
    public static final long OTHER_DELAY_MS = 60_000L;

    private n_2() {
    }

    public static long a(int i) {
        return i == 0 ? UPLOAD_DELAY_MS : OTHER_DELAY_MS;
    }
}
