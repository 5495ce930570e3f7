/*
 * Tests BaseAdChannel's timers using a channel whose load answers only on request and whose show
 * never answers. It also drives one close-before-reward path of TakuAdChannel through its own
 * listener. The traced timings are a 6000 ms load timeout, a 2000 ms wait for the ad to start, and
 * a 60000 ms play watchdog that replaces the start wait once notifyAdStarted is called. Results
 * are collected as "success:reason" strings in the order they arrive.
 */
package com.garratra.dahuilang.mi.ads;

import static com.garratra.dahuilang.mi.MainActivityTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaseAdChannel 的加载超时、拉起超时与播放看门狗；TAKU 渠道在奖励前被关闭。 */
@RunWith(RobolectricTestRunner.class)
public class BaseAdChannelTest {

    /** 加载可按需成功、展示从不回调的渠道。 */
    static final class SilentChannel extends BaseAdChannel {
        /**
         * While false, doLoad never calls back, so only the base class's load timeout can answer.
         */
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
        // init has to succeed before load and show are exercised.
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
        // The load succeeds at once. The show never starts, so after 2000 ms it fails with
        // timeout.
        idleFor(2_000);
        assertEquals(List.of("true:", "false:timeout"), results);

        channel.load(this::record);
        idleFor(0);
        channel.show(this::record);
        // Starting the ad swaps the 2000 ms start timer for the play watchdog. So only three
        // results exist at 59999 ms, and the fourth, a timeout, arrives at 60000 ms.
        channel.notifyAdStarted();
        idleFor(59_999);
        assertEquals(3, results.size());
        idleFor(1);
        assertEquals(List.of("true:", "false:timeout", "true:", "false:timeout"), results);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, to reach
        // private SDK objects the channel holds.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void takuClosedBeforeRewardEndsTheShowAndLetsTheNextLoadRun() throws Exception {
        BaseAdChannel.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        TakuAdChannel taku = new TakuAdChannel(RuntimeEnvironment.getApplication());
        assertTrue(taku.init("app", "unit"));
        taku.load(this::record);
        idleFor(0);
        taku.show(this::record);
        // 用户在达到奖励条件前关闭：只有拉起和关闭两个回调
        ATRewardVideoAd ad = (ATRewardVideoAd) field(taku, "rewardVideoAd");
        ATRewardVideoListener listener = (ATRewardVideoListener) field(ad, "listener");
        // With the ad's own listener cleared, the ad object can send nothing more, and the start
        // and close events are fired by hand on the captured listener.
        ad.setAdListener(null);
        listener.onRewardedVideoAdPlayStart(new ATAdInfo("unit"));
        listener.onRewardedVideoAdClosed(new ATAdInfo("unit"));
        idleFor(0);
        // Closing after the start but without a reward ends the show with reason closed-early.
        assertEquals(List.of("true:", "false:closed-early"), results);

        taku.load(this::record);
        idleFor(0);
        // A new load that succeeds shows the early close also took the channel out of its showing
        // state.
        assertEquals(List.of("true:", "false:closed-early", "true:"), results);
    }
}
