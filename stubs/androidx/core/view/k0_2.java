/*
 * Stand-in for androidx.core's renamed helper k0_2 (edge-to-edge on API 30+):
 * hands on to WindowCompat.setDecorFitsSystemWindows.
 */
package androidx.core.view;

import android.view.Window;

public final class k0_2 {
    private k0_2() {
    }

    public static void a(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }
}
