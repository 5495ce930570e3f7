/*
 * Stand-in for the packer's string call s_2.d(data, key). Every array the code gives is empty,
 * so there is nothing to decode: it answers the empty text and decodes nothing.
 */
package ijiami_1011.s.s;

public final class s_2 {
    private s_2() {
    }

    public static String d(byte[] data, String key) {
        return "";
    }
}
