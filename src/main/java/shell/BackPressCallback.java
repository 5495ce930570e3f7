/*
 * Handles the system back key for MainActivity. WebView history is used up first, and only when it
 * is empty does the two-press exit apply, timed through the activity's shared lastShellToastMillis
 * field.
 */
package shell;

import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.garratra.dahuilang.mi.MainActivity;
import com.garratra.dahuilang.mi.R;

/**
 * 系统返回键：网页能后退就后退；否则首次按下提示，
 * {@link #EXIT_WINDOW_MS} 内再按一次退出。
 */
public final class BackPressCallback extends OnBackPressedCallback {
    /** 两次返回键的间隔上限（ms） */
    public static final long EXIT_WINDOW_MS = 2000L;

    private final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        WebView view = activity.webView;
        if (view != null && view.canGoBack()) {
            view.goBack();
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a toast at 10000 ms and a press at 11500 ms give 1500 < 2000, so the activity
        // finishes. A press at 12000 ms gives exactly 2000, which is not less, so it only toasts
        // again and restarts the window.
        if (now - activity.lastShellToastMillis < EXIT_WINDOW_MS) {
            activity.finish();
            return;
        }
        activity.lastShellToastMillis = now;
        Toast.makeText(activity, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
    }
}
