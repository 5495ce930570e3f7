/*
 * Stand-in for the AnyThink (TAKU) ad SDK entry point. The ad service is not rebuilt:
 * init and start only record that the SDK is set up, which ATRewardVideoAd checks.
 */
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;

public final class ATSDK {
    private static volatile boolean initialized = false;
    private static volatile boolean started = false;

    private ATSDK() {
    }

    public static void init(Context context, String appId, String appKey) {
        initialized = context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    public static void start() {
        started = initialized;
    }

    /** Whether init and start have both run. */
    public static boolean isReady() {
        return started;
    }
}
