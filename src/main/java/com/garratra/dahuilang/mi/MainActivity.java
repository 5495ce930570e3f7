/*
 * Hosts a full-screen WebView that loads the bundled H5 package from a virtual https origin,
 * served out of the APK by WebViewAssetLoader. onCreate sets up the edge-to-edge layout, a cutout
 * insets listener and the WebView settings. It then adds the asset loader, the page and console
 * clients, the DahuilangNative interface, back handling and a 15-second splash fallback, and loads
 * START_URL last. The shared webReady flag lets both the timeout and hideMask call hideSplash, but
 * only the first call fades the mask. The top safe inset is cached in lastSafeTopPx and pushed to
 * the page when the insets change and after each page load.
 */
package com.garratra.dahuilang.mi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.webkit.WebViewAssetLoader;

import com.garratra.dahuilang.mi.ads.BaseAdChannel;

import java.util.concurrent.atomic.AtomicBoolean;

import shell.BackPressCallback;
import shell.HideSplashAction;
import shell.PushTopPxTask;

/**
 * 容器 Activity：用一个全屏 WebView 承载本地 H5 游戏包。
 *
 * 关键点：
 * - 启用 JS / DOM Storage
 * - 资源请求经 WebViewAssetLoader 映射到 APK 内 assets|res
 * - 顶部安全区像素通过 window.__safeTopPx 推给 Web
 * - 启动遮罩在 NativeBridge 通知就绪或 15 秒超时后淡出
 * - 页面 console 输出转到 logcat
 */
public class MainActivity extends AppCompatActivity implements NativeBridge.ShellCallback {

    private static final String TAG = "MainActivity";

    /** 本地资源虚拟域。 */
    private static final String ASSETS_HOST = "appassets.androidplatform.net";
    private static final String START_URL = "https://" + ASSETS_HOST + "/assets/www/index.html";

    public WebView webView;
    public View splashMask;
    public WebViewAssetLoader assetLoader;
    public NativeBridge bridge;

    /** 启动遮罩是否已开始收起，保证只收起一次。 */
    public final AtomicBoolean webReady = new AtomicBoolean(false);
    public long lastShellToastMillis = 0L;

    /** 最近一次读到的顶部安全区像素，推给 window.__safeTopPx。 */
    public int lastSafeTopPx = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // 边到边铺满：不让系统为系统栏预留空间，顶部安全区由下方 WindowInsets 监听处理
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_main);

        splashMask = findViewById(R.id.splash_mask);
        webView = findViewById(R.id.web_view);

        // 记下刘海的顶部安全区像素并推给 Web；无刘海时为 0
        findViewById(R.id.root).setOnApplyWindowInsetsListener((v, insets) -> {
            // Cutout data needs API 28; on older devices lastSafeTopPx stays 0 and only
            // onPageFinished pushes that value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = insets.getDisplayCutout();
                lastSafeTopPx = cutout != null ? cutout.getSafeInsetTop() : 0;
                pushSafeTop(this);
            }
            return insets;
        });

        // 仅可调试包开启 WebView 调试
        boolean debuggable = (getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable) {
            WebView.setWebContentsDebuggingEnabled(true);
            Log.i(TAG, "已开启 WebView 调试（Chrome 里打开 chrome://inspect 即可看到本页面）");
        }

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        // Compatibility mode lets the https asset origin load some http subresources, such as
        // images, instead of blocking all mixed content.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 关闭 file / content 访问，本地资源统一由 AssetLoader 提供
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setSupportMultipleWindows(false);
        // 自动加载图片
        s.setLoadsImagesAutomatically(true);
        // 默认缓存策略
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setDefaultTextEncodingName("UTF-8");
        // 文本缩放固定为 100%，不随系统字号变化
        s.setTextZoom(100);
        // WebView 自带缩放控件关掉，全屏游戏不需要
        s.setBuiltInZoomControls(false);
        s.setSupportZoom(false);
        s.setDisplayZoomControls(false);

        webView.setBackgroundColor(Color.parseColor("#1B1B1B"));
        // 关闭越界滚动效果
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this))
                .build();

        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ConsoleClient());

        // JS -> 原生 通道：window.DahuilangNative
        bridge = new NativeBridge(this, webView, this);
        // Added before loadUrl so the first page load already sees window.DahuilangNative.
        webView.addJavascriptInterface(bridge, "DahuilangNative");
        Log.i(TAG, "已注入 window.DahuilangNative");

        // 系统返回键交给 BackPressCallback 处理
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));

        // 兜底：15 秒内仍未收到 onWebReady 则强制收起启动遮罩
        webView.postDelayed(() -> {
            // Runs 15000 ms after onCreate on the WebView's thread; if hideMask has already run,
            // webReady is true and nothing happens.
            if (!webReady.get()) {
                Log.w(TAG, "超时未收到 onWebReady，强制收起启动遮罩");
                hideSplash(MainActivity.this);
            }
        }, 15_000);

        // 联运 SDK 尚未接入：只按隐私授权状态记录日志
        SharedPreferences spPrivacy = getApplicationContext().getSharedPreferences(NativeBridge.PRIVACY_PREFS, MODE_PRIVATE);
        // Only reads the consent flag stored under NativeBridge's keys; missing data counts as not
        // agreed, and neither branch initialises anything.
        boolean agreed = spPrivacy.getBoolean(NativeBridge.KEY_PRIVACY_AGREED, false);
        if(!agreed){
            Log.i("MiGameSdk", "用户尚未同意隐私协议，按合规要求暂不初始化联运SDK");
        } else {
            Log.i("MiGameSdk", "联运SDK 未接入（占位），跳过初始化与登录");
        }

        Log.i(TAG, "开始加载：" + START_URL);
        // Loading starts last, after the clients, the bridge and the fallback are in place.
        webView.loadUrl(START_URL);
    }

    /** 收起启动遮罩（只执行一次）：淡出后交给 HideSplashAction。 */
    public static void hideSplash(MainActivity a) {
        // compareAndSet flips false to true atomically, so whichever of the timeout and hideMask
        // arrives first proceeds and the other returns here.
        if (!a.webReady.compareAndSet(false, true)) return; // 已收起过，防止兜底 + 真实 onWebReady 双次触发
        View mask = a.splashMask;
        if (mask != null) {
            // The mask fades to alpha 0 over 260 ms, and HideSplashAction runs only after the
            // animation ends; a null mask still leaves the splash marked as handled.
            mask.animate().alpha(0f).setDuration(260)
                    .withEndAction(new HideSplashAction(a))
                    .start();
        }
    }

    // ------------------------------------------------------------------
    // NativeBridge.ShellCallback：由 NativeBridge 发起的宿主动作回调。
    // ------------------------------------------------------------------
    @Override
    public final void hideMask() {
        // runOnUiThread makes sure the fade animation starts on the main thread, whichever thread
        // the bridge calls from.
        runOnUiThread(() -> hideSplash(MainActivity.this));
    }

    @Override
    public final void exitShell() {
        Log.i(TAG, "用户拒绝隐私政策，退出 App");
        // finishAndRemoveTask also removes the app's task from the recents list.
        finishAndRemoveTask();
    }

    /**
     * 把外部链接交给系统按 ACTION_VIEW 打开。
     * 打开失败只记日志。
     */
    public static void openExternalUrl(MainActivity a, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the target open in its own task; any failure, such as no app handling
            // the scheme, is only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(intent);
        } catch (Throwable e) {
            Log.w(TAG, "无法打开链接：" + uri + "（" + e + "）");
        }
    }

    /**
     * 把缓存的 {@link #lastSafeTopPx} 以 {@code window.__safeTopPx} 注入到 Web 页面。
     */
    public static void pushSafeTop(MainActivity a) {
        // Guards against calls made after onDestroy has set webView to null.
        if (a.webView == null) return;
        // Example: a 96 px inset produces the script window.__safeTopPx=96;.
        String js = "window.__safeTopPx=" + a.lastSafeTopPx + ";";
        // post 到 WebView 所在线程执行
        a.webView.post(new PushTopPxTask(a, js));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // 登记当前前台 Activity，供广告通道使用
        BaseAdChannel.setCurrentActivity(this);
    }

    @Override
    public final void onPause() {
        // The WebView is paused before the activity and resumed after it, mirroring the lifecycle
        // order.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // 释放原生桥资源
        if (bridge != null) {
            // The bridge is released first, then the WebView; both fields are nulled so that later
            // calls, including pushSafeTop, treat them as gone.
            bridge.destroy();
            bridge = null;
        }
        if (webView != null) {
            webView.stopLoading();
            // Clients are detached before destroy so no page or console callback reaches this
            // activity afterwards.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // ========== WebViewClient：资源拦截 + 页面加载完成时推送安全区 ==========
    public final class PageClient extends WebViewClient {

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView handle the request itself.
            if (request == null || request.getUrl() == null) return null;
            // The loader answers only for the assets host with a /assets/ or /res/ path; anything
            // else gets null and loads normally.
            return assetLoader.shouldInterceptRequest(request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request == null || request.getUrl() == null) return false;
            Uri uri = request.getUrl();
            String scheme = uri.getScheme();
            // 本地资源域内导航不拦截，交给 AssetLoader
            if (ASSETS_HOST.equals(uri.getHost())) return false;
            // 外链 http/https 交给系统浏览器打开
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                openExternalUrl(MainActivity.this, uri);
                return true;
            }
            // 自定义 scheme 交给系统处理，失败不阻断
            openExternalUrl(MainActivity.this, uri);
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "页面加载完成：" + url);
            // 每次页面加载完成都把当前顶部安全区像素推给 Web（含刷新场景）。
            pushSafeTop(MainActivity.this);
        }
    }

    /** 把页面 console 输出桥接到 logcat，便于定位 Web 报错。 */
    public final class ConsoleClient extends WebChromeClient {
        @Override
        public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks the message as handled once it has been logged under
            // MainActivity/H5 with its source and line.
            if (consoleMessage == null) return false;
            String msg = consoleMessage.message();
            String src = consoleMessage.sourceId();
            int line = consoleMessage.lineNumber();
            Log.i(TAG + "/H5", msg + " @" + src + ":" + line);
            return true;
        }
    }
}
