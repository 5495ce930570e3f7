/*
 * Stand-in for the renamed helper class d_2 that the packer merged into androidx.activity.result:
 * small builders used by the live plugin and OneTrack code. Texts come from s_2 and stay hidden.
 */
package androidx.activity.result;

import java.util.HashMap;

import ijiami_1011.s.s.s_2;

public final class d_2 {
    private d_2() {
    }

    /** A map holding the one entry key=value. */
    public static HashMap<String, String> y(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Appends the hidden text and the exception; returns the builder's text. */
    public static String q(byte[] data, String key, StringBuilder builder, Exception e) {
        return r(data, key, builder, e);
    }

    /** Appends the hidden text and the throwable; returns the builder's text. */
    public static String r(byte[] data, String key, StringBuilder builder, Throwable th) {
        return builder.append(s_2.d(data, key)).append(th).toString();
    }

    /** Appends the hidden text and the number. */
    public static void B(byte[] data, String key, StringBuilder builder, int i) {
        builder.append(s_2.d(data, key)).append(i);
    }
}
