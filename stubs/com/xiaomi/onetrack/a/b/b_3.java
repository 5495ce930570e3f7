/*
 * Stand-in for OneTrack's key names; H is the key of an event's item array, hidden like the
 * other texts of these files.
 */
package com.xiaomi.onetrack.a.b;

import ijiami_1011.s.s.s_2;

public final class b_3 {
    public static final String H = s_2.d(new byte[]{}, "");

    private b_3() {
    }
}
