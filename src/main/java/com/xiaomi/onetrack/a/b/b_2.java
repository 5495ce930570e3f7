/*
 * Builds an event from a JSON string and splits one array inside it into separate records. The
 * constructor passes uid, region, tip, the current time, the parsed root object and a value from
 * h_2.a().a(uid, region, ..., 0) to inherited methods, then turns the array under key b_3.H in a
 * nested object into records and removes that array from the nested object. Any exception is
 * logged and leaves records null.
 */
package com.xiaomi.onetrack.a.b;

import android.text.TextUtils;

import androidx.activity.result.d_2;

import com.xiaomi.onetrack.b.h_2;
import com.xiaomi.onetrack.util.p_2;

import ijiami_1011.s.s.s_2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class b_2 extends com.xiaomi.onetrack.f.b_2 {
    private static final String TAG = s_2.d(new byte[]{}, "");
    private List<com.xiaomi.onetrack.a.b.a_2> records;

    public b_2(String uid, String tip, String region, String json) {
        super();
        this.records = null;
        try {
            a(uid);
            c(region);
            b(tip);
            b(System.currentTimeMillis());
            JSONObject root = new JSONObject(json);
            JSONObject nested = root.getJSONObject(s_2.d(new byte[]{}, ""));
            b(root);
            a(h_2.a().a(uid, region, s_2.d(new byte[]{}, ""), 0));
            // Runs after the inherited calls above because each record copies this object's c(),
            // e(), h() and d() values.
            a(nested);
            // The array is removed only after a(nested) has read it.
            removeItems(nested);
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            String message = d_2.q(new byte[]{}, "", builder, e);
            p_2.b(s_2.d(new byte[]{}, ""), message);
        }
    }

    /**
     * Null until a non-empty array has been parsed; a caller must handle null.
     */
    public List<com.xiaomi.onetrack.a.b.a_2> a() {
        return this.records;
    }

    /**
     * Empty strings are skipped, so the list can be shorter than the array; a missing or empty
     * array leaves records unchanged.
     */
    public void a(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            JSONArray array = object.optJSONArray(b_3.H);
            if (array != null && array.length() > 0) {
                List<com.xiaomi.onetrack.a.b.a_2> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String item = array.optString(i);
                    if (!TextUtils.isEmpty(item)) {
                        // Items that pass the first substring test but fail the second get a
                        // separator plus a new random UUID appended, so each such item becomes
                        // unique; a third test picks which separator.
                        if (item.contains(s_2.d(new byte[]{}, "")) && !item.contains(s_2.d(new byte[]{}, ""))) {
                            if (item.contains(s_2.d(new byte[]{}, ""))) {
                                item = item + s_2.d(new byte[]{}, "") + UUID.randomUUID().toString();
                            } else {
                                item = item + s_2.d(new byte[]{}, "") + UUID.randomUUID().toString();
                            }
                        }
                        com.xiaomi.onetrack.a.b.a_2 record = new com.xiaomi.onetrack.a.b.a_2();
                        record.c(c());
                        record.a(e());
                        record.a(h());
                        record.d(d());
                        record.b(item);
                        list.add(record);
                    }
                }
                // Assigned only after the loop finishes, so a Throwable partway through leaves the
                // earlier list in place.
                this.records = list;
            }
        } catch (Throwable th) {
            StringBuilder builder = new StringBuilder();
            String message = d_2.r(new byte[]{}, "", builder, th);
            p_2.a(TAG, message);
        }
    }

    private void removeItems(JSONObject object) {
        if (object == null) {
            return;
        }
        if (object.has(b_3.H)) {
            object.remove(b_3.H);
        }
    }
}
