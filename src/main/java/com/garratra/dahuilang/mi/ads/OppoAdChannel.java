/*
 * Sets up the "oppo" channel with no SDK behind it; base init returns false and load and show
 * always report "no-ad".
 */
package com.garratra.dahuilang.mi.ads;

import android.content.Context;

/**
 * OPPO 广告渠道（代码占位，未接入 SDK）。
 * <p>
 * <b>当前不接入真实 SDK</b> → isSdkIntegrated()==false，load/show 返回 no-ad。
 */
public class OppoAdChannel extends BaseAdChannel {

    public static final String NETWORK = "oppo";

    public OppoAdChannel(Context context) {
        super(context);
    }

    @Override
    public String getNetwork() {
        return NETWORK;
    }

    @Override
    public String getName() {
        return "OPPO广告";
    }

    @Override
    public boolean isSdkIntegrated() {
        // The base isAvailable simply returns this value.
        return false;
    }
}
