/*
 * Runs MainActivity inside Robolectric from a plain main method and prints what startup produced.
 * The output covers lifecycle state, loaded URL, whether the asset loader serves that URL, whether
 * the bridge is injected, and the splash mask before and after the ready call. main runs the
 * single test through JUnitCore and turns its outcome into the process exit code: 0 on success, 1
 * otherwise.
 */
package com.garratra.dahuilang.mi;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** 启动：在 Robolectric（本项目的宿主）里跑起 MainActivity，并打印它做了什么。 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLauncher {

    public static void main(String[] args) {
        // Set before JUnitCore starts, so Robolectric reads it when the runner is created for the
        // test class.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(MainActivityLauncher.class);
        for (Failure failure : result.getFailures()) {
            // Only failure traces are printed. A successful run shows just the test's own lines.
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowWebView web = shadowOf(activity.webView);
        System.out.println("Activity 状态：" + activity.getLifecycle().getCurrentState());
        System.out.println("加载的 URL：" + web.getLastLoadedUrl());
        // The asset loader is asked directly with the loaded URL. A null response means the start
        // page is not served, and the check at the end then fails the run.
        WebResourceResponse page = activity.assetLoader.shouldInterceptRequest(Uri.parse(web.getLastLoadedUrl()));
        System.out.println("AssetLoader 提供 index.html：" + (page != null ? page.getMimeType() + "，"
                + page.getData().available() + " 字节" : "否"));
        System.out.println("已注入 window.DahuilangNative：" + (web.getJavascriptInterface("DahuilangNative") != null));
        System.out.println("启动遮罩：" + visibility(activity.splashMask));
        // index.html 在 load 时调用的就绪方法（Robolectric 的 WebView 不执行脚本）
        activity.bridge.onWebReady();
        // One second covers the fade and the posted hide; MainActivityTest already sees GONE after
        // 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("onWebReady 之后启动遮罩：" + visibility(activity.splashMask));
        // Throwing here makes JUnit record a failure, which main prints and turns into exit code
        // 1.
        if (activity.splashMask.getVisibility() != View.GONE || page == null) {
            throw new AssertionError("启动未完成");
        }
    }

    private static String visibility(View v) {
        // VISIBLE and GONE are tested explicitly, so INVISIBLE, the one remaining value, falls to
        // the last label.
        return v.getVisibility() == View.VISIBLE ? "显示中" : v.getVisibility() == View.GONE ? "已隐藏" : "不可见";
    }
}
