/*
 * Adapts the Mimo rewarded-video SDK to the inherited BaseAdChannel contract. doInit starts the
 * SDK with a controller that withholds location but allows WiFi state, doLoad builds a fresh
 * RewardVideoAd for the inherited unitId and reports through a LoadCallback, and doShow plays it
 * on the current Activity and reports through a ShowCallback. The loaded RewardVideoAd is the
 * state that doLoad, doShow and destroy share, so doShow can only succeed after a successful
 * doLoad. The rewarded flag carries the SDK's onReward event forward to the result delivered when
 * the ad is dismissed.
 */
package com.garratra.dahuilang.mi.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.miui.zeus.mimo.sdk.ADParams;
import com.miui.zeus.mimo.sdk.MimoCustomController;
import com.miui.zeus.mimo.sdk.MimoLocation;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.RewardVideoAd;

/**
 * 小米广告联盟（Mimo）渠道
 *
 */
public class XiaomiAdChannel extends BaseAdChannel {

    public static final String NETWORK = "xiaomi";
    private static final String TAG = "";

    private RewardVideoAd rewardVideoAd;
    /**
     * Set by onReward and read by onAdDismissed; volatile so a value written in one SDK callback
     * is visible to the other even if they run on different threads.
     */
    private volatile boolean rewarded = false;

    public XiaomiAdChannel(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getNetwork() {
        return NETWORK;
    }

    @Override
    public boolean isSdkIntegrated() {
        return true;
    }

    @Override
    public boolean doInit() {
        // Catching Throwable rather than Exception also turns Errors such as NoClassDefFoundError
        // into a false return instead of letting them escape.
        try {
            MimoSdk.init(appContext,
                    new MimoCustomController() {
                        @Override
                        public boolean alist() {
                            return false;
                        }

                        @Override
                        public MimoLocation getMimoLocation() {
                            // 不提供位置信息
                            return null;
                        }

                        @Override
                        public boolean isCanUseLocation() {
                            // 不允许获取定位信息
                            return false;
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            // 允许获取 WiFi 状态
                            return true;
                        }
                    },
                    new MimoSdk.InitCallback() {
                        @Override
                        public void fail(int i, String s) {
                            log("" + i + ", msg=" + s);
                        }

                        @Override
                        public void success() {
                            log("");
                        }
                    }
            );
            MimoSdk.setDebugOn(true);
            log("MimoSdk.init 已调用（异步）");
            // True only means init was invoked; the real outcome arrives later in fail or success,
            // and both of those only log it.
            return true;
        } catch (Throwable t) {
            log("" + Log.getStackTraceString(t));
            return false;
        }
    }

    @Override
    public void doLoad(AdChannel.LoadCallback callback) {
        // A null or empty unitId fails through the callback at once, so the caller still gets a
        // result without any SDK call.
        if (unitId == null || unitId.isEmpty()) {
            log("unitId 为空，加载失败");
            callback.onResult(false, "");
            return;
        }
        
        // Any earlier ad is recycled before it is replaced, so at most one RewardVideoAd is held;
        // recycle errors are ignored because the old instance is dropped either way.
        if (rewardVideoAd != null) {
            try { rewardVideoAd.recycle(); } catch (Throwable ignore) {}
            rewardVideoAd = null;
        }
        
        try {
            rewardVideoAd = new RewardVideoAd();
            
            // 设置下载监听
            rewardVideoAd.setDownloadListener(new RewardVideoAd.RewardVideoDownloadListener() {
                @Override 
                public void onDownloadStarted() {
                }
                
                @Override 
                public void onDownloadPaused() {
                }
                
                @Override 
                public void onDownloadCancel() {
                }
                
                @Override 
                public void onDownloadFailed(int what) {
                }
                
                @Override 
                public void onDownloadProgressUpdated(int percent) {
                }
                
                @Override 
                public void onDownloadFinished() {
                }
                
                @Override 
                public void onInstallStart() {
                }
                
                @Override 
                public void onInstallFailed(int what) {
                }
                
                @Override 
                public void onInstallSuccess() {
                }
            });
            
            // 构建广告参数
            ADParams adParams = new ADParams.Builder()
                    .setUpId(unitId)
                    .build();
            
            // 加载广告
            rewardVideoAd.loadAd(adParams, new RewardVideoAd.RewardVideoLoadListener() {
                // Success is reported only here, once the ad has loaded; onAdRequestSuccess just
                // logs, so a load produces one callback result rather than two.
                @Override
                public void onAdLoadSuccess() {
                    log("广告加载成功");
                    callback.onResult(true, "");
                }
                
                @Override
                public void onAdRequestSuccess() {
                    log("广告请求已发出");
                }
                
                @Override
                public void onAdLoadFailed(int code, String msg) {
                    log("" + code + ", msg=" + msg);
                    callback.onResult(false, "");
                }
            });
        } catch (Throwable t) {
            log("" + Log.getStackTraceString(t));
            callback.onResult(false, "sdk-error");
        }
    }

    @Override
    public void doShow(AdChannel.ShowCallback callback) {
        // Without a prior doLoad, or after destroy has cleared the field, there is nothing to
        // show.
        if (rewardVideoAd == null) {
            log("doShow: rewardVideoAd 为 null");
            callback.onResult(false, "");
            return;
        }
        
        Activity activity = getCurrentActivity();
        if (activity == null) {
            log("doShow: 当前 Activity 为 null");
            callback.onResult(false, "sdk-error");
            return;
        }
        
        // Reset before every show so a reward earned during an earlier show cannot count for this
        // one.
        rewarded = false;
        try {
            rewardVideoAd.showAd(activity, new RewardVideoAd.RewardVideoInteractionListener() {
                @Override
                public void onVideoStart() {
                    log("视频开始播放");
                }
                
                @Override
                public void onVideoPause() {
                }
                
                @Override
                public void onVideoComplete() {
                    log("视频播放完成");
                }
                
                // The SDK's present event is the point at which the base class is told the ad has
                // started.
                @Override
                public void onAdPresent() {
                    notifyAdStarted();
                    log("");
                }
                
                @Override
                public void onAdClick() {
                    log("");
                }
                
                // The outcome is decided at dismissal: if onReward ran during this show the
                // callback gets true, otherwise it gets false with reason closed-early.
                @Override
                public void onAdDismissed() {
                    log("" + rewarded);
                    callback.onResult(rewarded, rewarded ? "" : "closed-early");
                }
                
                @Override
                public void onReward() {
                    rewarded = true;
                    log("★ 触发奖励发放");
                }
                
                @Override
                public void onAdFailed(String reason) {
                    log("" + reason);
                    callback.onResult(false, "sdk-error");
                }
                
                @Override
                public void onPicAdEnd() {
                }
                
                @Override
                public void onVideoSkip() {
                    log("");
                }
            });
        } catch (Throwable t) {
            log("" + Log.getStackTraceString(t));
            callback.onResult(false, "sdk-error");
        }
    }

    /**
     * Base cleanup runs first, then the held ad is recycled and cleared so a later doShow fails at
     * its null check.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (rewardVideoAd != null) {
            try { rewardVideoAd.recycle(); } catch (Throwable ignore) {}
            rewardVideoAd = null;
        }
    }
}
