/*
 * Runs one upload pass on the calling thread, which for b_2's handler is its background thread.
 * After the checks in canUpload pass, it repeatedly fetches a batch from the
 * com.xiaomi.onetrack.a.a_2 singleton, sorts the batch's record ids into two lists by a test on
 * each record's c() value, and passes each non-empty list back to the singleton.
 */
package com.xiaomi.onetrack.a.c;

import androidx.activity.result.d_2;

import com.xiaomi.onetrack.util.p_2;
import com.xiaomi.onetrack.util.q_2;

import ijiami_1011.s.s.s_2;

import java.util.ArrayList;

public class c_2 {
    private static final String TAG = s_2.d(new byte[]{}, "");

    public static void a() {
        try {
            if (canUpload()) {
                p_2.a(TAG, s_2.d(new byte[]{}, ""));
                int i = 0;
                // 最多处理 21 批记录
                while (i <= 20) {
                    com.xiaomi.onetrack.a.a_2.a().d();
                    a_2 batch = com.xiaomi.onetrack.a.a_2.a().b();
                    // A null batch or a null or empty record list ends the pass.
                    if (batch == null || batch.b == null || batch.b.size() <= 0) {
                        p_2.a(TAG, s_2.d(new byte[]{}, ""));
                        return;
                    }
                    ArrayList<Integer> matchedIds = new ArrayList<>();
                    ArrayList<Integer> otherIds = new ArrayList<>();
                    // Each record's b() id goes into exactly one of the two lists, chosen by
                    // g.b_2.b(record.c()).
                    for (com.xiaomi.onetrack.a.b.a_2 record : batch.b) {
                        if (com.xiaomi.onetrack.g.b_2.b(record.c())) {
                            matchedIds.add(record.b());
                        } else {
                            otherIds.add(record.b());
                        }
                    }
                    if (matchedIds.size() > 0) {
                        com.xiaomi.onetrack.a.a_2.a().a(matchedIds);
                    }
                    if (otherIds.size() > 0) {
                        com.xiaomi.onetrack.a.a_2.a().b(otherIds);
                    }
                    i++;
                    // Checked after the ids are handed off, so a batch with c set is still fully
                    // processed before the pass stops.
                    if (batch.c) {
                        p_2.a(TAG, s_2.d(new byte[]{}, ""));
                        return;
                    }
                }
            }
        } catch (Throwable th) {
            StringBuilder builder = new StringBuilder();
            String message = d_2.r(new byte[]{}, "", builder, th);
            p_2.a(TAG, message);
        }
    }

    /**
     * Conditions are checked in order; the first that fails logs and returns false, so true needs
     * q_2.a(TAG) false, g.c_2.a() true and a nonzero e() from the singleton.
     */
    private static boolean canUpload() {
        if (q_2.a(TAG)) {
            p_2.a(TAG, s_2.d(new byte[]{}, ""));
            return false;
        } else if (!com.xiaomi.onetrack.g.c_2.a()) {
            p_2.a(TAG, s_2.d(new byte[]{}, ""));
            return false;
        } else if (com.xiaomi.onetrack.a.a_2.a().e() == 0) {
            p_2.a(TAG, s_2.d(new byte[]{}, ""));
            return false;
        } else {
            return true;
        }
    }
}
