/*
 * Stand-in for the facade into the live plugin, a host program that can't be had: it logs the
 * init extras and reports failure when there is no appId, success otherwise.
 */
package com.bytedance.android.openliveplugin;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

final class LiveReflectFacade {
    private LiveReflectFacade() {
    }

    static void initLiveInPlugin(Application context, String appId, ILiveHostContextParam.Builder builder,
                                 boolean runInLiveProcess, ILiveInitCallback callback) {
        Log.i("LiveReflectFacade", "initLiveInPlugin appId=" + appId + " extra=" + builder.getHostInitExtra()
                + " runInLiveProcess=" + runInLiveProcess);
        if (TextUtils.isEmpty(appId)) {
            callback.onLiveInitFailed("appId 为空");
        } else {
            callback.onLiveInitFinish();
        }
    }
}
