/*
 * Stand-in for the Xiaomi Mimo ad SDK entry point. The ad service is not rebuilt: init records
 * that the SDK is set up and reports success on the main looper.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MimoSdk {
    private static volatile boolean initialized = false;
    private static volatile boolean debugOn = false;

    private MimoSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, MimoCustomController controller, final InitCallback callback) {
        initialized = context != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initialized) {
                callback.success();
            } else {
                callback.fail(-1, "context 为空");
            }
        });
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    static boolean isInitialized() {
        return initialized;
    }

    static void debug(String msg) {
        if (debugOn) Log.d("MimoSdk", msg);
    }
}
