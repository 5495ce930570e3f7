/*
 * Checks that LivePluginHelper.initLive reports its outcome to the caller's own listener, and that
 * the stop-applog-on-background setting decides what extra map ends up in the builder. Both tests
 * assert the exact list of callback outcomes, so a second callback from one call would also fail
 * them.
 */
package com.bytedance.android.openliveplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivePluginInitTaskTest {

    /**
     * JUnit creates a new instance for each test method, so this list starts empty in each test.
     */
    private final List<String> results = new ArrayList<>();
    private final ILiveInitCallback listener = new ILiveInitCallback() {
        @Override
        public void onLiveInitFinish() {
            results.add("finish");
        }

        @Override
        public void onLiveInitFailed(String msg) {
            results.add("failed");
        }
    };

    @Test
    public void initReachesTheCallersListenerWithStopApplogExtra() {
        // The flag is static, so each test sets it explicitly instead of depending on which test
        // ran before.
        LivePluginHelper.setStopAppLogOnEnterBackground(true);
        ILiveHostContextParam.Builder builder = new ILiveHostContextParam.Builder();
        LivePluginHelper.initLive(RuntimeEnvironment.getApplication(), "app-1", builder, false, listener);
        assertEquals(List.of("finish"), results);
        // With the setting on, the builder carries exactly one extra entry, the string "1" under
        // this key, and no other entries.
        assertEquals(Map.of("stop_applog_on_background", "1"), builder.getHostInitExtra());
    }

    @Test
    public void withoutTheSettingNoExtraAndBlankAppIdFails() {
        LivePluginHelper.setStopAppLogOnEnterBackground(false);
        ILiveHostContextParam.Builder builder = new ILiveHostContextParam.Builder();
        // An empty app id is expected to reach onLiveInitFailed rather than throw. The boolean
        // argument also differs from the first test.
        LivePluginHelper.initLive(RuntimeEnvironment.getApplication(), "", builder, true, listener);
        assertEquals(List.of("failed"), results);
        assertTrue(builder.getHostInitExtra().isEmpty());
    }
}
