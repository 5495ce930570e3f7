/*
 * Stand-in for androidx.core's renamed helper j0 (edge-to-edge below API 30):
 * hands on to WindowCompat.setDecorFitsSystemWindows.
 */
package androidx.core.view;

import android.view.Window;

public final class j0 {
    private j0() {
    }

    public static void a(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }
}
