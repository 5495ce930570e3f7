/*
 * Runs one fixed script on the activity's WebView. The field is read when the task runs, not when
 * it is built, so a task posted before the field is cleared does nothing.
 */
package shell;

import android.webkit.WebView;

import com.garratra.dahuilang.mi.MainActivity;

/** 在 WebView 线程上执行安全区脚本；WebView 已释放则什么也不做。 */
public final class PushTopPxTask implements Runnable {
    private final MainActivity activity;
    private final String js;

    public PushTopPxTask(MainActivity activity, String js) {
        this.activity = activity;
        this.js = js;
    }

    @Override
    public void run() {
        WebView view = activity.webView;
        if (view == null) return;
        view.evaluateJavascript(js, null);
    }
}
