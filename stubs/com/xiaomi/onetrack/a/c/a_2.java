/*
 * Stand-in for one batch read from OneTrack's record store: its records (b) and whether it is
 * the last batch (c).
 */
package com.xiaomi.onetrack.a.c;

import java.util.ArrayList;

public class a_2 {
    public final ArrayList<com.xiaomi.onetrack.a.b.a_2> b;
    public final boolean c;

    public a_2(ArrayList<com.xiaomi.onetrack.a.b.a_2> records, boolean last) {
        this.b = records;
        this.c = last;
    }
}
