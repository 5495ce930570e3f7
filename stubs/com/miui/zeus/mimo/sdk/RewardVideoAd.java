/*
 * Stand-in for the Mimo SDK's rewarded video ad. The ad service is not rebuilt: a load succeeds
 * after init with an up id, and a show presents, plays, rewards and dismisses at once.
 * Callbacks come on the main looper, as the SDK's do.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardVideoAd {

    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String reason);

        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onVideoSkip();

        void onPicAdEnd();

        void onReward();
    }

    public interface RewardVideoDownloadListener {
        void onDownloadStarted();

        void onDownloadPaused();

        void onDownloadCancel();

        void onDownloadFailed(int what);

        void onDownloadProgressUpdated(int percent);

        void onDownloadFinished();

        void onInstallStart();

        void onInstallFailed(int what);

        void onInstallSuccess();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean loaded = false;
    private volatile boolean recycled = false;

    /** Downloads are not offered by this stand-in, so the listener is never called. */
    public void setDownloadListener(RewardVideoDownloadListener listener) {
    }

    public void loadAd(ADParams params, final RewardVideoLoadListener listener) {
        final boolean inited = MimoSdk.isInitialized();
        final boolean ok = inited && params != null && !TextUtils.isEmpty(params.upId);
        MimoSdk.debug("loadAd upId=" + (params == null ? null : params.upId) + " -> " + ok);
        mainHandler.post(() -> {
            if (recycled) return;
            if (!ok) {
                listener.onAdLoadFailed(inited ? 400 : 100, inited ? "upId 为空" : "SDK 未初始化");
                return;
            }
            listener.onAdRequestSuccess();
            loaded = true;
            listener.onAdLoadSuccess();
        });
    }

    public void showAd(Activity activity, final RewardVideoInteractionListener listener) {
        final boolean playable = loaded && activity != null;
        loaded = false;
        mainHandler.post(() -> {
            if (recycled) return;
            if (!playable) {
                listener.onAdFailed("没有可播放的广告");
                return;
            }
            listener.onAdPresent();
            listener.onVideoStart();
            listener.onVideoComplete();
            listener.onReward();
            listener.onAdDismissed();
        });
    }

    public void recycle() {
        recycled = true;
        loaded = false;
    }
}
