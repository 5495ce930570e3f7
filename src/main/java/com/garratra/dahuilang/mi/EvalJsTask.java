/*
 * Runnable that evaluates a fixed script in the given WebView without a result callback, logging
 * any Throwable with the script instead of letting it propagate.
 */
package com.garratra.dahuilang.mi;

import android.util.Log;
import android.webkit.WebView;

/** 在 WebView 中执行一段 JS，失败只记日志。 */
final class EvalJsTask implements Runnable {
    private final WebView view;
    private final String script;
    EvalJsTask(WebView view, String script) {
        this.view = view;
        this.script = script;
    }
    @Override
    public void run() {
        try {
            view.evaluateJavascript(script, null);
        } catch (Throwable e) {
            Log.e("JsAdBridge", "evaluateJavascript 失败：" + script, e);
        }
    }
}
