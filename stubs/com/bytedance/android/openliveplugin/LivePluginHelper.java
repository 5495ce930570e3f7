/*
 * Stand-in for the live plugin's helper: the init listeners, the stop-applog setting and the
 * start that creates and runs LivePluginInitTask.
 */
package com.bytedance.android.openliveplugin;

import android.app.Application;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LivePluginHelper {
    private static final List<ILiveInitCallback> initListeners = new CopyOnWriteArrayList<>();
    private static volatile boolean stopAppLogOnEnterBackground = false;

    private LivePluginHelper() {
    }

    /** Starts the live plugin's init: creates the task and runs it. */
    public static void initLive(Application context, String appId, ILiveHostContextParam.Builder builder,
                                boolean runInLiveProcess, ILiveInitCallback callback) {
        new LivePluginInitTask(callback, builder, context, appId, runInLiveProcess).run();
    }

    public static void addInitListener(ILiveInitCallback callback) {
        if (callback != null && !initListeners.contains(callback)) initListeners.add(callback);
    }

    public static void setStopAppLogOnEnterBackground(boolean stop) {
        stopAppLogOnEnterBackground = stop;
    }

    public static boolean getStopAppLogOnEnterBackground() {
        return stopAppLogOnEnterBackground;
    }

    /** The one callback handed to the plugin: passes each result on to every added listener. */
    static final class LiveInitCallback implements ILiveInitCallback {
        static final LiveInitCallback INSTANCE = new LiveInitCallback();

        @Override
        public void onLiveInitFinish() {
            for (ILiveInitCallback l : initListeners) l.onLiveInitFinish();
        }

        @Override
        public void onLiveInitFailed(String msg) {
            for (ILiveInitCallback l : initListeners) l.onLiveInitFailed(msg);
        }
    }
}
