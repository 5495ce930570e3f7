/*
 * Drives ad calls through the NativeBridge of a fully set-up MainActivity and checks the script
 * that reaches the WebView. Results come back as a call to window.__adBridgeCallback with the
 * callback id and a JSON string. Channel work is posted to the main looper, so each call is
 * followed by idleFor(0) before the last evaluated script is read. Logged try orders show how
 * channels are picked: a named network goes first and an unknown one starts at the queue head,
 * with (not-init) and (unsupported) marking channels that cannot serve.
 */
package com.garratra.dahuilang.mi;

import static com.garratra.dahuilang.mi.MainActivityTest.idleFor;
import static com.garratra.dahuilang.mi.MainActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** 页面 → NativeBridge → JsAdBridge → AdChannelManager → 渠道，结果回到 window.__adBridgeCallback。 */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {

    private NativeBridge bridge;
    private ShadowWebView web;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the bridge and the WebView both exist before
        // any ad call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = activity.bridge;
        web = shadowOf(activity.webView);
    }

    private static String callback(String id, boolean rewarded, String reason) {
        // For id cb1, true and an empty reason, this yields window.__adBridgeCallback('cb1',
        // '{"rewarded":true,"reason":""}'). No escaping is done here, so the ids used with it must
        // be plain.
        return "window.__adBridgeCallback('" + id + "', '{\"rewarded\":" + rewarded + ",\"reason\":\"" + reason + "\"}')";
    }

    @Test
    public void takuRewardedVideoReachesThePage() {
        // Init comes before the show. Without init the channel appears as not-init in the try
        // order, as the unknown-network test shows.
        bridge.initAd("taku", "slot-1", "init-1");
        idleFor(0);
        bridge.showRewardedVideo("taku", "slot-1", "cb1");
        idleFor(0);
        assertEquals(callback("cb1", true, ""), web.getLastEvaluatedJavascript());
    }

    @Test
    public void xiaomiRewardedVideoReachesThePage() {
        bridge.initAd("xiaomi", "slot-2", "init-2");
        idleFor(0);
        bridge.showRewardedVideo("xiaomi", "slot-2", "cb2");
        idleFor(0);
        assertEquals(callback("cb2", true, ""), web.getLastEvaluatedJavascript());
    }

    @Test
    public void unknownNetworkWithoutInitTriesTheWholeQueueFromTheHead() {
        // No init and an unknown name: the manager logs that the name is not in the queue and
        // starts from the head. Every channel is either not initialised or unsupported, so the
        // answer is all-failed.
        bridge.showRewardedVideo("nosuch", "slot", "cb3");
        idleFor(0);
        assertEquals(callback("cb3", false, "all-failed"), web.getLastEvaluatedJavascript());
        assertTrue(logged("AdChannelManager", "\"nosuch\" 不在当前队列中，改为从队首开始尝试"));
        assertTrue(logged("AdChannelManager", "本轮依次尝试：TAKU聚合(not-init) → (not-init) → 穿山甲(unsupported)"
                + " → 巨量汇(unsupported) → 快手广告(unsupported) → 优量汇(unsupported) → OPPO广告(unsupported)"
                + " → vivo广告(unsupported)"));
    }

    @Test
    public void namedChannelIsTriedFirst() {
        // The padded, mixed-case name still selects its channel and puts it first in the try
        // order, so names are trimmed and matched without regard to case.
        bridge.loadRewardedVideo(" Xiaomi ", "slot", "cb4");
        idleFor(0);
        assertEquals(callback("cb4", false, "all-failed"), web.getLastEvaluatedJavascript());
        assertTrue(logged("AdChannelManager", "本轮依次尝试：(not-init) → 穿山甲(unsupported)"));
    }

    @Test
    public void secondShowWhileOneRunsIsDenied() {
        bridge.initAd("taku", "slot", "init");
        idleFor(0);
        // Both shows are issued before idling, so the second arrives while the first is still
        // running and is answered with deny. That answer goes out before the first show ends, so
        // the last script is the first show's success.
        bridge.showRewardedVideo("taku", "slot", "first");
        bridge.showRewardedVideo("taku", "slot", "second");
        idleFor(0);
        assertTrue(logged("JsAdBridge", "id=second，rewarded=false，reason=deny"));
        assertEquals(callback("first", true, ""), web.getLastEvaluatedJavascript());
    }

    @Test
    public void blankCallbackIdIsIgnoredAndBlankNetworkAnswersAtOnce() {
        idleFor(0);
        String before = web.getLastEvaluatedJavascript();
        // A blank or null callback id gets no answer at all, so the last script is still whatever
        // page start left.
        bridge.showRewardedVideo("taku", "slot", " ");
        bridge.loadRewardedVideo("taku", "slot", null);
        idleFor(0);
        assertEquals(before, web.getLastEvaluatedJavascript());

        // A blank network is answered with unsupported rather than a queue walk. A null network
        // below is treated like an unknown name and ends in all-failed.
        bridge.loadRewardedVideo(" ", "slot", "cb5");
        idleFor(0);
        assertEquals(callback("cb5", false, "unsupported"), web.getLastEvaluatedJavascript());
        bridge.showRewardedVideo(null, "slot", "cb6");
        idleFor(0);
        assertEquals(callback("cb6", false, "all-failed"), web.getLastEvaluatedJavascript());
    }

    @Test
    public void availabilityAndReadinessQueries() {
        // Availability does not depend on init: two networks answer "true", and a known
        // unsupported name and an unknown one answer "false". Readiness needs a finished init for
        // that same network.
        assertEquals("true", bridge.isAdAvailable("taku"));
        assertEquals("true", bridge.isAdAvailable(" XIAOMI "));
        assertEquals("false", bridge.isAdAvailable("pangle"));
        assertEquals("false", bridge.isAdAvailable("nosuch"));
        assertEquals("false", bridge.isAdReady("taku", "slot"));
        bridge.initAd("taku", "slot", "init");
        idleFor(0);
        assertEquals("true", bridge.isAdReady("taku", "slot"));
        assertEquals("false", bridge.isAdReady("xiaomi", "slot"));
    }

    @Test
    public void quotesAndBackslashesReachThePageEscaped() {
        // An empty network gives unsupported. The id's quote, backslash and newline arrive as \',
        // \\ and \n, so the single-quoted JavaScript argument stays one string.
        bridge.loadRewardedVideo("", "slot", "a'b\\c\n");
        idleFor(0);
        assertEquals("window.__adBridgeCallback('a\\'b\\\\c\\n', '{\"rewarded\":false,\"reason\":\"unsupported\"}')",
                web.getLastEvaluatedJavascript());
    }
}
