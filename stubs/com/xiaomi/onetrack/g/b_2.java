/*
 * Stand-in for OneTrack's upload to its server, which can't be had: the data is taken when it is
 * an event body with at least one field, refused otherwise.
 */
package com.xiaomi.onetrack.g;

import org.json.JSONObject;

public final class b_2 {
    private b_2() {
    }

    public static boolean b(JSONObject data) {
        return data != null && data.length() > 0;
    }
}
