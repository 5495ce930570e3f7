/*
 * Tests the upload scheduler b_2 and the batch uploader c_2 against the store a_2. The store's
 * uploaded and failed lists record what happened to each stored id. The store is one static
 * instance, so ids from earlier tests remain, and each test checks only the ids it stored itself.
 */
package com.xiaomi.onetrack.a.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;

import com.xiaomi.onetrack.b.n_2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** a.c.b_2 的上传调度与 c_2 的批量上传。 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private static final com.xiaomi.onetrack.a.a_2 store = com.xiaomi.onetrack.a.a_2.a();

    /**
     * Stores a record whose body has the given key set to 1, or is empty for null, and returns the
     * new id. The empty body is used for the records the upload refuses.
     */
    private static int store(String field) throws Exception {
        com.xiaomi.onetrack.a.b.a_2 record = new com.xiaomi.onetrack.a.b.a_2();
        record.c(field == null ? new JSONObject() : new JSONObject().put(field, 1));
        return store.c(record);
    }

    @Test
    public void uploadIsScheduledOnceWithItsDelayAndRunsTheBatchUpload() throws Exception {
        b_2 scheduler = b_2.a();
        Field field = b_2.class.getDeclaredField("handler");
        field.setAccessible(true);
        // The scheduler posts to its own private handler, so that handler's looper is idled, not
        // necessarily the main one.
        ShadowLooper looper = shadowOf(((Handler) field.get(scheduler)).getLooper());
        // Half of the delay that n_2.a(0) returns. The first idle stays short of the delay, and
        // the second reaches it.
        long half = n_2.a(0) / 2;

        int id = store("event");
        scheduler.b();
        looper.idleFor(Duration.ofMillis(half));
        assertFalse(store.uploaded.contains(id));
        // 已排队时再要一次不会重排，仍按第一次的时间触发
        scheduler.b();
        looper.idleFor(Duration.ofMillis(half));
        assertTrue(store.uploaded.contains(id));

        int next = store("event");
        // a(true) is expected to run the upload within one second, while b() waits for the full
        // delay.
        scheduler.a(true);
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(store.uploaded.contains(next));
    }

    @Test
    public void recordsAreSplitByTheAnswerAndTheLoopStopsAtTheLastBatch() throws Exception {
        List<Integer> taken = new ArrayList<>();
        List<Integer> refused = new ArrayList<>();
        // 12 acceptable records and 3 empty ones. All 12 must end up uploaded, and each refused id
        // must be marked failed exactly once, so the loop neither skips a batch nor retries a
        // refusal.
        for (int i = 0; i < 12; i++) taken.add(store("event"));
        for (int i = 0; i < 3; i++) refused.add(store(null));

        c_2.a();
        assertTrue(store.uploaded.containsAll(taken));
        for (Integer id : refused) {
            assertFalse(store.uploaded.contains(id));
            assertEquals(1, Collections.frequency(store.failed, id));
        }
    }

    @Test
    public void offlineNothingIsTaken() throws Exception {
        int id = store("event");
        // A static connectivity flag, restored in finally so a failing call cannot leave later
        // tests offline. While offline, the record is neither uploaded nor marked failed.
        com.xiaomi.onetrack.g.c_2.connected = false;
        try {
            c_2.a();
        } finally {
            com.xiaomi.onetrack.g.c_2.connected = true;
        }
        assertFalse(store.uploaded.contains(id));
        assertFalse(store.failed.contains(id));
    }
}
