/*
 * Stand-in for the AnyThink SDK's rewarded video ad. The ad service is not rebuilt: a load
 * succeeds once the SDK is set up and a placement id is given, and a show plays the ad at once.
 * Callbacks come on the main looper, as the SDK's do.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private volatile ATRewardVideoListener listener;
    private volatile boolean ready = false;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdError error;
        if (!ATSDK.isReady()) {
            error = new AdError("not-init", "SDK 未初始化");
        } else if (TextUtils.isEmpty(placementId)) {
            error = new AdError("no-placement", "placementId 为空");
        } else {
            error = null;
        }
        mainHandler.post(() -> {
            ATRewardVideoListener l = listener;
            if (l == null) return;
            if (error != null) {
                l.onRewardedVideoAdFailed(error);
                return;
            }
            ready = true;
            l.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        final boolean playable = ready && activity != null;
        ready = false;
        mainHandler.post(() -> {
            ATRewardVideoListener l = listener;
            if (l == null) return;
            ATAdInfo info = new ATAdInfo(placementId);
            if (!playable) {
                l.onRewardedVideoAdPlayFailed(new AdError("not-ready", "没有可播放的广告"), info);
                return;
            }
            l.onRewardedVideoAdPlayStart(info);
            l.onRewardedVideoAdPlayEnd(info);
            l.onReward(info);
            l.onRewardedVideoAdClosed(info);
        });
    }

    public void destroyAd() {
        listener = null;
        ready = false;
    }
}
