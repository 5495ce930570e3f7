package com.garratra.dahuilang.mi.ads;

import static com.garratra.dahuilang.mi.MainActivityTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaseAdChannel 的加载超时、拉起超时与播放看门狗。 */
@RunWith(RobolectricTestRunner.class)
public class BaseAdChannelTest {

    /** 加载可按需成功、展示从不回调的渠道。 */
    static final class SilentChannel extends BaseAdChannel {
        boolean answerLoad = false;

        SilentChannel() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override public String getNetwork() { return "silent"; }
        @Override public String getName() { return "静默"; }
        @Override public boolean isSdkIntegrated() { return true; }

        @Override
        public void doLoad(LoadCallback callback) {
            if (answerLoad) callback.onResult(true, "");
        }

        @Override
        public void doShow(ShowCallback callback) {
        }
    }

    private final List<String> results = new ArrayList<>();
    private SilentChannel channel;

    @Before
    public void setUp() {
        channel = new SilentChannel();
        assertTrue(channel.init("app", "unit"));
    }

    private void record(boolean success, String reason) {
        results.add(success + ":" + reason);
    }

    @Test
    public void loadWithNoAnswerTimesOutAfter6000ms() {
        channel.load(this::record);
        idleFor(5_999);
        assertTrue(results.isEmpty());
        idleFor(1);
        assertEquals(List.of("false:timeout"), results);
    }

    @Test
    public void showNotStartedTimesOutAndStartSwapsForPlayWatchdog() {
        channel.answerLoad = true;
        channel.load(this::record);
        idleFor(0);
        channel.show(this::record);
        idleFor(2_000);
        assertEquals(List.of("true:", "false:timeout"), results);

        channel.load(this::record);
        idleFor(0);
        channel.show(this::record);
        channel.notifyAdStarted();
        idleFor(59_999);
        assertEquals(3, results.size());
        idleFor(1);
        assertEquals(List.of("true:", "false:timeout", "true:", "false:timeout"), results);
    }
}
