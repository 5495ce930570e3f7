/*
 * Exercises MainActivity end to end under Robolectric. It covers view wiring and the start URL,
 * the asset-only page client, and lifecycle forwarding to the WebView and ad channels. It also
 * covers the splash mask's ready and timeout paths, safe-area script pushes, link and console
 * handling, the back key, and the privacy flag across launches. setUp builds a resumed activity
 * for every test. The static helpers idleFor, logged and request are imported by other test
 * classes too, so changing their signatures affects those tests.
 */
package com.garratra.dahuilang.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;

import com.garratra.dahuilang.mi.ads.BaseAdChannel;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Start page on the WebView asset-loader host. The other-path check below shows that only URLs
     * under this assets prefix are served.
     */
    static final String START_URL = "https://appassets.androidplatform.net/assets/www/index.html";

    private MainActivity activity;
    private ShadowWebView web;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.webView);
    }

    /**
     * Advances the main looper's clock by the given time and runs everything that falls due, so
     * delays such as the 15-second splash fallback fire without real waiting. idleFor(0) runs only
     * what is already due.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Matches a substring, not the whole message, among the entries captured for one tag. Entries
     * pile up until ShadowLog.clear(), so tests clear first when a message must come from a later
     * step.
     */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    static WebResourceRequest request(String url) {
        // Only getUrl carries test data. The other methods return fixed values for a main-frame
        // GET made with a user gesture.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void launchShowsViewsLoadsStartUrlAndInjectsBridge() {
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNotNull(activity.findViewById(R.id.root));
        assertSame(activity.webView, activity.findViewById(R.id.web_view));
        assertSame(activity.splashMask, activity.findViewById(R.id.splash_mask));
        assertEquals(View.VISIBLE, activity.splashMask.getVisibility());
        assertEquals(START_URL, web.getLastLoadedUrl());
        assertSame(activity.bridge, web.getJavascriptInterface("DahuilangNative"));
    }

    @Test
    public void pageClientServesOnlyAssetAndResourcePaths() throws Exception {
        WebViewClient client = web.getWebViewClient();
        // The start URL is answered with the bundled page, whose text is checked for the ready
        // call and the ad callback hook. A same-host URL under another path gets null, which
        // leaves it to the WebView's normal loading.
        WebResourceResponse page = client.shouldInterceptRequest(activity.webView, request(START_URL));
        String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("DahuilangNative.onWebReady()"));
        assertTrue(html.contains("window.__adBridgeCallback"));
        assertNull(client.shouldInterceptRequest(activity.webView,
                request("https://appassets.androidplatform.net/other/www/index.html")));
    }

    @Test
    public void lifecycleReachesWebViewAndAdChannels() {
        // Built only up to the started state, so the current activity can be cleared before resume
        // and resume itself is shown to set it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity a = controller.get();
        WebView view = a.webView;
        BaseAdChannel.setCurrentActivity(null);
        controller.resume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
        assertSame(a, BaseAdChannel.getCurrentActivity());
        controller.pause();
        assertTrue(shadowOf(view).wasOnPauseCalled());
        // Cleared so the released-manager message can only come from this destroy, not from the
        // activity made in setUp.
        ShadowLog.clear();
        controller.stop().destroy();
        // Destroy nulls both fields, so tasks posted earlier, such as PushTopPxTask or
        // HideSplashAction, find null and do nothing.
        assertNull(a.bridge);
        assertNull(a.webView);
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertTrue(logged("AdChannelManager", "AdChannelManager 已释放"));
    }

    @Test
    public void readyCallFadesAndHidesSplashOnce() {
        activity.bridge.onWebReady();
        // 300 ms is long enough for the fade and the hide posted after it to finish.
        idleFor(300);
        assertEquals(View.GONE, activity.splashMask.getVisibility());
        // 再次就绪和 15 秒兜底都不再动遮罩
        activity.splashMask.setVisibility(View.VISIBLE);
        activity.splashMask.setAlpha(1f);
        activity.bridge.onWebReady();
        // 16 seconds passes the 15-second fallback. The mask staying visible and the missing
        // timeout log show that the first ready call cancelled the fallback and the second ready
        // call did nothing.
        idleFor(16_000);
        assertEquals(View.VISIBLE, activity.splashMask.getVisibility());
        assertFalse(logged("MainActivity", "超时未收到 onWebReady"));
    }

    @Test
    public void splashHidesAfter15SecondsWithoutReadyCall() {
        // Example: at 14900 ms the mask is still shown, and by 15300 ms the fallback has fired and
        // the fade has ended. So the hide completes within 300 ms of the 15000 ms deadline.
        idleFor(14_900);
        assertEquals(View.VISIBLE, activity.splashMask.getVisibility());
        idleFor(400);
        assertEquals(View.GONE, activity.splashMask.getVisibility());
        assertTrue(logged("MainActivity", "超时未收到 onWebReady"));
    }

    @Test
    public void safeTopFromCutoutIsPushedAlsoOnPageFinish() {
        // A display cutout of 84 px at the top becomes the script window.__safeTopPx=84; pushed to
        // the page.
        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 84, 0, 0), null, null, null, null))
                .build();
        activity.findViewById(R.id.root).dispatchApplyWindowInsets(insets);
        idleFor(0);
        assertEquals("window.__safeTopPx=84;", web.getLastEvaluatedJavascript());

        // An unrelated script is evaluated first, so the later equality proves that page finish
        // pushed the value again rather than leaving the old script in place.
        activity.webView.evaluateJavascript("other();", null);
        web.getWebViewClient().onPageFinished(activity.webView, START_URL);
        idleFor(0);
        assertEquals("window.__safeTopPx=84;", web.getLastEvaluatedJavascript());
    }

    @Test
    public void linksOffTheAssetHostGoToTheSystem() {
        WebViewClient client = web.getWebViewClient();
        // false lets the WebView load asset-host URLs itself. true means navigation is stopped and
        // the URL is handed to the system as ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request(START_URL)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.com/news")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());

        // 没有应用能处理的 scheme：只记日志，游戏照常运行
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent. The
        // client is expected to catch that, log the URL and still return true.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("nosuchapp://open")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("MainActivity", "无法打开链接：nosuchapp://open"));
    }

    @Test
    public void consoleLinesGoToLogcat() {
        // true marks the message as handled. The log line under MainActivity/H5 is the text
        // followed by " @source:line".
        assertTrue(web.getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("游戏开始", "game.js", 12, ConsoleMessage.MessageLevel.LOG)));
        assertTrue(logged("MainActivity/H5", "游戏开始 @game.js:12"));
    }

    @Test
    public void backGoesBackInHistoryThenToastsThenExits() {
        // The first press with history goes back and shows no toast. The next two presses without
        // history first toast, then finish, because the second lands well inside the 2000 ms
        // window.
        web.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(0, ShadowToast.shownToastCount());

        web.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lateSecondBackOnlyToastsAgain() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Moving the stored toast time 3000 ms into the past puts the second press outside the
        // 2000 ms window, so it toasts again instead of finishing.
        activity.lastShellToastMillis -= 3000;
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privacyAgreementIsStoredAndReadAtNextStart() {
        // The activity from setUp starts with no stored agreement. After onPrivacyAgreed stores
        // the flag, a fresh launch takes the agreed branch, shown by a different log line.
        assertTrue(logged("MiGameSdk", "用户尚未同意隐私协议"));
        activity.bridge.onPrivacyAgreed();
        // apply() updates the in-memory preferences at once, so this read sees true without
        // waiting for the disk write.
        assertTrue(activity.getSharedPreferences("dahuilang_privacy", Context.MODE_PRIVATE)
                .getBoolean("privacy_agreed", false));
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logged("MiGameSdk", "联运SDK 未接入（占位），跳过初始化与登录"));
    }

    @Test
    public void privacyRefusalExits() {
        // Refusal goes through the shell callback and finishes the activity. No preference is
        // written.
        activity.bridge.onPrivacyRefused();
        assertTrue(activity.isFinishing());
    }
}
