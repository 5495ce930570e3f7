/*
 * Gives the page's JavaScript a set of callable methods. Page readiness and privacy answers become
 * host actions or a stored flag, and every ad call is passed unchanged to a JsAdBridge built in
 * the constructor around the same activity and WebView. The WebView runs @JavascriptInterface
 * methods on its own background thread, not the UI thread, so the shell callbacks run off the UI
 * thread unless their implementation posts them. destroy is the only method the page cannot reach.
 */
package com.garratra.dahuilang.mi;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 注入为 window.DahuilangNative 的 JS -> 原生 通道。
 *
 * - onWebReady：页面就绪，收起启动遮罩
 * - onPrivacyAgreed / onPrivacyRefused：隐私授权结果
 * - 广告调用原样交给 {@link JsAdBridge}
 */
public class NativeBridge {

    private static final String TAG = "NativeBridge";

    /** 隐私授权存储，MainActivity.onCreate 在下次启动时读取。 */
    static final String PRIVACY_PREFS = "dahuilang_privacy";
    /**
     * The key is only ever written as true, so its absence means no agreement has been recorded
     * yet.
     */
    static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    /** 由宿主实现的壳动作。 */
    public interface ShellCallback {
        void hideMask();

        void exitShell();
    }

    private final Context appContext;
    private final ShellCallback shell;
    private final JsAdBridge adBridge;

    public NativeBridge(MainActivity activity, WebView webView, ShellCallback shell) {
        // Only the application context is kept, so the preferences write below does not hold on to
        // the activity.
        this.appContext = activity.getApplicationContext();
        this.shell = shell;
        this.adBridge = new JsAdBridge(activity, webView);
    }

    @JavascriptInterface
    public void onWebReady() {
        Log.i(TAG, "收到 onWebReady");
        shell.hideMask();
    }

    @JavascriptInterface
    public void onPrivacyAgreed() {
        Log.i(TAG, "用户同意隐私政策");
        // apply() writes in the background and returns at once. That is enough here because the
        // flag only matters on a later launch.
        appContext.getSharedPreferences(PRIVACY_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
    }

    @JavascriptInterface
    public void onPrivacyRefused() {
        // Refusal writes nothing, so a refusal that follows an earlier agreement leaves the stored
        // flag at true.
        shell.exitShell();
    }

    @JavascriptInterface
    public void initAd(String network, String adSlotId, String callbackId) {
        adBridge.initAd(network, adSlotId, callbackId);
    }

    @JavascriptInterface
    public String isAdAvailable(String network) {
        // Ad queries return text rather than a boolean. The page compares it against "true" or
        // "false".
        return adBridge.isAdAvailable(network);
    }

    @JavascriptInterface
    public String isAdReady(String network, String adSlotId) {
        return adBridge.isAdReady(network, adSlotId);
    }

    @JavascriptInterface
    public void loadRewardedVideo(String network, String adSlotId, String callbackId) {
        adBridge.loadRewardedVideo(network, adSlotId, callbackId);
    }

    @JavascriptInterface
    public void showRewardedVideo(String network, String adSlotId, String callbackId) {
        adBridge.showRewardedVideo(network, adSlotId, callbackId);
    }

    /** 释放广告通道。 */
    public void destroy() {
        // Not a JavaScript method. The host calls it when tearing down, and the page cannot
        // trigger it.
        adBridge.destroy();
    }
}
