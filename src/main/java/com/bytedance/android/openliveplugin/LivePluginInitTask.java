/*
 * Runnable that starts the live plugin. When run, it registers the caller's callback with
 * LivePluginHelper and, if the helper flag is set, adds a background extra to the host context
 * builder. It then passes the context, app id, builder and process flag to LiveReflectFacade
 * together with the shared helper callback.
 */
package com.bytedance.android.openliveplugin;

import android.app.Application;

import androidx.activity.result.d_2;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

import java.util.HashMap;

class LivePluginInitTask implements Runnable {
    final ILiveInitCallback liveInitCallback;
    final ILiveHostContextParam.Builder builder;
    final Application context;
    final String appId;
    final boolean runInLiveProcess;

    @Override
    public void run() {
        // The caller's callback is registered before initialization is triggered below.
        LivePluginHelper.addInitListener(this.liveInitCallback);
        // The extra is added only when this flag is set; otherwise the builder is passed on
        // unchanged.
        if (LivePluginHelper.getStopAppLogOnEnterBackground()) {
            HashMap<String, String> extraMap = d_2.y("stop_applog_on_background", "1");
            this.builder.addHostInitExtra(extraMap);
        }

        LiveReflectFacade.initLiveInPlugin(this.context, this.appId, this.builder, this.runInLiveProcess, LivePluginHelper.LiveInitCallback.INSTANCE);
    }


    public LivePluginInitTask(ILiveInitCallback liveInitCallback, ILiveHostContextParam.Builder builder, Application context, String appId, boolean runInLiveProcess) {
        this.liveInitCallback = liveInitCallback;
        this.builder = builder;
        this.context = context;
        this.appId = appId;
        this.runInLiveProcess = runInLiveProcess;
    }
}
