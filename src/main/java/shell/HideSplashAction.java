/*
 * Last step after the splash fade: sets the activity's current splashMask to GONE, or does nothing
 * when that field is null.
 */
package shell;

import android.view.View;

import com.garratra.dahuilang.mi.MainActivity;

/** 启动遮罩淡出结束后执行：彻底隐藏遮罩。 */
public final class HideSplashAction implements Runnable {
    private final MainActivity activity;

    public HideSplashAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View mask = activity.splashMask;
        if (mask != null) {
            mask.setVisibility(View.GONE);
        }
    }
}
