/*
 * Checks that event b_2 splits one JSON event into one a_2 record per non-empty array entry,
 * copies uid and region into each record, and shares one stripped body object among them.
 * Malformed JSON is expected to log an error and make a() return null instead of throwing.
 */
package com.xiaomi.onetrack.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** a.b.b_2：一条事件按数组里的每个非空项生成一条记录。 */
@RunWith(RobolectricTestRunner.class)
public class EventRecordsTest {

    @Test
    public void oneRecordPerNonEmptyItemAndTheArrayIsStripped() throws Exception {
        // 事件体的键同数组的键一样被隐藏，都是 s_2 给出的文本
        JSONObject body = new JSONObject()
                .put(b_3.H, new JSONArray().put("item-1").put("").put("item-2"))
                .put("page", "home");
        String json = new JSONObject().put(b_3.H, body).toString();

        // Arguments in order: uid, a second text that is not checked here, region, and the JSON
        // string.
        b_2 event = new b_2("uid-1", "tip", "CN", json);
        List<a_2> records = event.a();
        // Three array entries, one of them empty, give two records in array order.
        assertEquals(2, records.size());
        assertEquals("item-1", records.get(0).item);
        assertEquals("item-2", records.get(1).item);
        for (a_2 record : records) {
            assertEquals("uid-1", record.uid);
            assertEquals("CN", record.region);
            // assertSame checks identity, so every record holds the event's own body object, not a
            // copy.
            assertSame(event.c(), record.c());
        }
        JSONObject stripped = event.c().getJSONObject(b_3.H);
        // The array key is removed from the body, while other keys such as page stay.
        assertFalse(stripped.has(b_3.H));
        assertEquals("home", stripped.getString("page"));
    }

    @Test
    public void malformedJsonIsLoggedNotThrown() {
        b_2 event = new b_2("uid-1", "tip", "CN", "{not json");
        assertNull(event.a());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR));
    }
}
