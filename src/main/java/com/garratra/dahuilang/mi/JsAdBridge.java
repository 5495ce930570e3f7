/*
 * Routes the page's ad requests to an AdChannelManager and turns each result into a call on the
 * page's global callback. Before anything reaches the manager, network and callbackId are checked
 * with isBlank, and network is trimmed. Every result goes through dispatch, which builds the JS
 * string and posts it to the WebView. This covers results that come back from the manager through
 * onAdResult and early rejections made here. The WebView is held only weakly, so a result that
 * arrives after the view has been collected is dropped.
 */
package com.garratra.dahuilang.mi;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.garratra.dahuilang.mi.ads.AdChannelManager;

import java.lang.ref.WeakReference;

/**
 * H5 页面与原生广告调用之间的桥接层，并把广告结果回传给 H5。
 *
 * - {@link #initAd} / {@link #loadRewardedVideo} / {@link #showRewardedVideo} 交给 {@link AdChannelManager} 处理；
 *   结果经 {@link #onAdResult} 按 callbackId 回投给 H5 页面的 window.__adBridgeCallback(id, json)，
 *   json 形如 {@code {"rewarded":true,"reason":""}}。
 * - {@link #isAdAvailable} / {@link #isAdReady} 直接返回 manager 的查询结果。
 * - load/show 缺少 callbackId 时忽略请求；network 为空时 load 直接回传 unsupported，show 直接回传 all-failed。
 */
public class JsAdBridge implements AdChannelManager.CallbackSink {

    private static final String TAG = "JsAdBridge";

    /** H5 侧暴露的全局回调函数名：window.__adBridgeCallback(id, jsonString)。 */
    private static final String JS_CALLBACK_FN = "__adBridgeCallback";

    private final AdChannelManager manager;
    /** 用弱引用持有 WebView；取用时若已被回收就直接丢弃回传请求。 */
    private final WeakReference<WebView> webViewRef;

    public JsAdBridge(Context context, WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
        // 把自身当回调落点注入 manager
        this.manager = new AdChannelManager(context, this);
    }

    /** 释放广告通道资源。 */
    public void destroy() {
        manager.destroy();
    }

    /** 初始化某个渠道的广告资源；network 为空时忽略。 */
    public void initAd(String network, String adSlotId, String callbackId) {
        if (isBlank(network)) {
            Log.w(TAG, "initAd：network 为空，已忽略");
            return;
        }
        // Network is trimmed, so " a " reaches the manager as "a"; adSlotId and callbackId pass
        // through as given, even when blank.
        manager.initAd(network.trim(), adSlotId, callbackId);
    }

    /** 指定渠道的广告是否可用，结果由 manager 给出。 */
    public String isAdAvailable(String network) {
        return manager.isAdAvailable(network);
    }

    /** 指定渠道 + 广告位的激励广告是否已就绪，结果由 manager 给出。 */
    public String isAdReady(String network, String adSlotId) {
        return manager.isAdReady(network, adSlotId);
    }

    /** 加载激励广告；结果按 callbackId 回传给 H5。 */
    public void loadRewardedVideo(String network, String adSlotId, String callbackId) {
        // callbackId is checked first because no reply can be addressed without it; a blank
        // network with a valid id still gets an answer.
        if (isBlank(callbackId)) {
            Log.w(TAG, "loadRewardedVideo：缺少 callbackId，无法回传结果，已忽略");
            return;
        }
        if (isBlank(network)) {
            Log.w(TAG, "loadRewardedVideo：network 为空，直接回传 unsupported");
            dispatch(callbackId, false, "unsupported");
            return;
        }
        manager.loadRewardedVideo(network.trim(), adSlotId, callbackId);
    }

    /** 显示激励广告；结果按 callbackId 回传给 H5。 */
    public void showRewardedVideo(String network, String adSlotId, String callbackId) {
        if (isBlank(callbackId)) {
            Log.w(TAG, "showRewardedVideo：缺少 callbackId，无法回传结果，已忽略");
            return;
        }
        if (isBlank(network)) {
            Log.w(TAG, "showRewardedVideo：network 为空，直接回传 all-failed");
            dispatch(callbackId, false, "all-failed");
            return;
        }
        manager.showRewardedVideo(network.trim(), adSlotId, callbackId);
    }

    @Override
    public void log(String msg) {
        Log.d(TAG, msg);
    }

    // ====================================================================
    //  CallbackSink：把原生异步结果按 callbackId 回传给 H5
    // ====================================================================

    /** CallbackSink 实现：把原生异步产生的结果包装后回传给 H5。 */
    @Override
    public void onAdResult(String callbackId, boolean rewarded, String reason) {
        // Only the log line uses the placeholder; dispatch still receives the raw reason, and a
        // null reason becomes an empty string there through escapeForJs.
        String detail = (reason == null || reason.isEmpty()) ? "(成功)" : reason;
        Log.i(TAG, "回传 H5：id=" + callbackId + "，rewarded=" + rewarded + "，reason=" + detail);
        dispatch(callbackId, rewarded, reason);
    }

    /**
     * 统一把结果回传给 H5：构造 {@code {"rewarded":bool,"reason":String}} 的 JSON，注入 JS 回调。
     *
     * 走 {@link WebView#post(Runnable)} 再执行 evaluateJavascript；
     * 页面已销毁（弱引用被回收）则直接丢弃，不做兜底重试。
     */
    private void dispatch(String callbackId, boolean rewarded, String reason) {
        WebView wv = webViewRef.get();
        if (wv == null) {
            Log.w(TAG, "WebView 已销毁，本次结果丢弃（id=" + callbackId + "）");
            return;
        }
        // Example: id "7", rewarded true and reason "" give the payload
        // {"rewarded":true,"reason":""} and the script window.__adBridgeCallback('7',
        // '{"rewarded":true,"reason":""}'), so the page receives the JSON as a string argument.
        String payload = "{\"rewarded\":" + rewarded
                + ",\"reason\":\"" + escapeForJs(reason) + "\"}";
        // Single quotes are escaped after escapeForJs because both arguments sit inside
        // single-quoted JS literals.
        String js = "window." + JS_CALLBACK_FN
                + "('" + escapeForJs(callbackId).replace("'", "\\'") + "', '"
                + payload.replace("'", "\\'") + "')";
        // View.post queues the evaluation on the WebView's thread, so results produced on other
        // threads can be handed over here; EvalJsTask catches evaluation errors.
        wv.post(new EvalJsTask(wv, js));
    }

    /** 转义反斜杠、换行、回车与制表符，避免破坏 JS 字面量；null 或空串返回空串。 */
    private static String escapeForJs(String s) {
        if (s == null || s.isEmpty()) return "";
        // Eight spare characters allow for a few escapes before the builder grows; each escaped
        // character adds exactly one extra character.
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Example: "a<tab>b" becomes "a\tb" as text, which the JS parser reads back as a tab.
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n");  break;
                case '\r': sb.append("\\r");  break;
                case '\t': sb.append("\\t");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isBlank(String s) {
        // Whitespace-only input counts as blank, so "  " is rejected just like null.
        return s == null || s.trim().isEmpty();
    }
}
