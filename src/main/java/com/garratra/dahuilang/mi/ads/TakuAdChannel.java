/*
 * Plugs the AnyThink reward-video SDK into the base template. doInit starts ATSDK; doLoad builds
 * or reuses an ATRewardVideoAd whose listener reports load outcomes to the load callback; doShow
 * stores the show callback in pendingShowCallback and sets showing. Listener events then end the
 * show through finishShow or finishShowLocked, which clear showing and hand the stored callback
 * one result, while play start calls notifyAdStarted to switch the base timers to the play
 * watchdog. A successful load must come before show, because doShow refuses an instance that is
 * not ready.
 */
package com.garratra.dahuilang.mi.ads;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

/**
 * TAKU（AnyThink 聚合，网络标识 "taku"）激励视频渠道。
 * <ul>
 *   <li>初始化：doInit() 中调用 ATSDK.init 再 ATSDK.start。</li>
 *   <li>加载：ATRewardVideoAd，onRewardedVideoAdLoaded 回调成功、onRewardedVideoAdFailed 回调失败。</li>
 *   <li>展示判定：onRewardedVideoAdPlayStart 时调用 notifyAdStarted() 启动“播放看门狗”。</li>
 *   <li>奖励判定：onReward 回调时按成功结束本次播放。</li>
 * </ul>
 */
public class TakuAdChannel extends BaseAdChannel {

    public static final String NETWORK = "taku";

    private static final String TAG = "TakuAd";
    /** TAKU（AnyThink）App ID */
    private static final String TAKU_APP_ID = "YOUR_TAKU_APP_ID";
    /** TAKU（AnyThink）App Key */
    private static final String TAKU_APP_KEY = "YOUR_TAKU_APP_KEY";

    /** 激励视频广告实例（每次 load 重新构建以绑定监听） */
    private ATRewardVideoAd rewardVideoAd = null;
    /** 当前是否正在播放（防重复结算） */
    private volatile boolean showing = false;
    /** 当前待回调的 show 回调 */
    private ShowCallback pendingShowCallback = null;

    public TakuAdChannel(Context context) {
        super(context);
    }

    @Override
    public String getNetwork() {
        return NETWORK;
    }

    @Override
    public String getName() {
        return "TAKU聚合";
    }

    @Override
    public boolean isSdkIntegrated() {
        return true;
    }

    @Override
    public boolean doInit() {
        try {
            // init runs before start; any exception is caught here and returned as false, so the
            // base init sees a plain failure.
            ATSDK.init(appContext, TAKU_APP_ID, TAKU_APP_KEY);
            ATSDK.start();
            log("ATSDK.init 已调用（appId=" + safeMask(TAKU_APP_ID) + "）");
            return true;
        } catch (Throwable t) {
            log("ATSDK.init 异常：" + t);
            return false;
        }
    }

    @Override
    public void doLoad(final LoadCallback callback) {
        // Answers synchronously with "no-ad" when no unit id is set; base load then cancels its
        // timeout and delivers this result.
        if (unitId == null || unitId.isEmpty()) {
            log("unitId 为空，加载失败");
            callback.onResult(false, "no-ad");
            return;
        }
        // 播放中不重新加载，避免替换正在播放的广告实例
        if (showing) {
            log("正在播放中，跳过本次加载");
            // "deny" is non-empty, so base load forwards it unchanged as the failure reason.
            callback.onResult(false, "deny");
            return;
        }
        // 已有缓存好的可 ready 直接回调成功
        if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {
            log("已有缓存广告，直接回调成功（unitId=" + safeMask(unitId) + "）");
            // Reusing a ready instance skips any SDK request, and base load still sets loaded from
            // this success.
            callback.onResult(true, "");
            return;
        }
        try {
            // 旧实例未就绪（加载或播放失败后）先销毁，释放其监听和 SDK 资源
            if (rewardVideoAd != null) rewardVideoAd.destroyAd();
            // 创建激励视频广告，绑定 ATRewardVideoListener（含 load + play 全生命周期回调）
            rewardVideoAd = new ATRewardVideoAd(appContext, unitId);
            // The listener captures this call's load callback, so load events from this instance
            // report to it; whatever thread calls it, base deliverLoad reposts the result to the
            // main thread.
            rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onReward(ATAdInfo info) {
                    log("onReward：达到发奖励条件");
                    // The reward ends the show: success is reported and the instance destroyed
                    // here, so the later close finds the show finished and only logs.
                    finishShow(true, "");
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo info) {
                    log("onRewardedVideoAdClosed：广告关闭");
                    // 未达到奖励条件就关闭：按提前关闭结束本次播放
                    finishShow(false, REASON_CLOSED_EARLY);
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    // 加载失败
                    String msg = adError == null ? "未知错误" : adError.toString();
                    // A null error is logged with fixed text, and every load failure is reported
                    // as "no-ad" whatever the SDK error was.
                    log("onRewardedVideoAdFailed：" + msg);
                    callback.onResult(false, "no-ad");
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    // 加载成功，广告已缓存
                    log("onRewardedVideoAdLoaded：广告已缓存");
                    // Base load marks loaded on this success, which show requires.
                    callback.onResult(true, "");
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo info) {
                    log("onRewardedVideoAdPlayClicked：广告被点击");
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo info) {
                    log("onRewardedVideoAdPlayEnd：视频播放结束");
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo info) {
                    // 播放失败
                    log("onRewardedVideoAdPlayFailed：" + (adError == null ? "未知" : adError.toString()));
                    // Ignored unless a show is in progress; this path clears showing and reports
                    // "sdk-error" but keeps rewardVideoAd, which the next doLoad finds not ready
                    // and destroys before building a new one.
                    if (!showing) return;
                    showing = false;
                    finishShowLocked(false, "sdk-error");
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo info) {
                    // 广告真正展示：取消"拉起"定时器并启动"播放"看门狗
                    log("onRewardedVideoAdPlayStart：广告已展示");
                    // Has no effect when no base show is waiting, for example after its start
                    // timer has already fired.
                    notifyAdStarted();
                }

            });
            // load 触发加载，listener 异步回调
            rewardVideoAd.load();
            log("ATRewardVideoAd.load() 已调用（unitId=" + safeMask(unitId) + "）");
        } catch (Throwable t) {
            log("ATRewardVideoAd.load 异常：" + t);
            // Errors from destroyAd, construction, setAdListener or load are reported here as
            // "sdk-error" and never reach the base catch.
            callback.onResult(false, "sdk-error");
        }
    }

    @Override
    public void doShow(ShowCallback callback) {
        // Reads the base weak reference, which is null when no Activity was set or it has been
        // collected.
        Activity activity = BaseAdChannel.getCurrentActivity();
        if (activity == null) {
            log("doShow: 当前 Activity 为 null");
            callback.onResult(false, "sdk-error");
            return;
        }
        // Checks the SDK instance itself, since the base loaded flag only records that an earlier
        // load succeeded.
        if (rewardVideoAd == null || !rewardVideoAd.isAdReady()) {
            log("doShow: 没有缓存好的广告");
            callback.onResult(false, "no-ad");
            return;
        }
        // 保存结果回调，播放结束时由 finishShow 回调
        this.pendingShowCallback = callback;
        // showing is set before show() so listener events fired during or after it pass the guards
        // in finishShow and in the play-failed handler.
        this.showing = true;
        try {
            rewardVideoAd.show(activity);
            log("ATRewardVideoAd.show() 已调用");
        } catch (Throwable t) {
            // Clearing showing makes later listener events stop at their guards and lets doLoad
            // run again; the failure goes straight to the callback.
            showing = false;
            log("ATRewardVideoAd.show 异常：" + t);
            callback.onResult(false, "sdk-error");
        }
    }

    /**
     * 广告结束统一收尾：置 showing false → 销毁广告实例 → 回调一次 pendingShowCallback。
     *
     * @param success 是否播放成功
     * @param outcome 结果（成功 ""，失败为失败原因）
     */
    private void finishShow(boolean success, String outcome) {
        // Clearing showing first means any further end event for this show stops at this guard.
        if (!showing) return;
        showing = false;

        // 一次性广告用完即废，销毁避免脏状态
        try {
            if (rewardVideoAd != null) {
                // Nulling the field makes the next doLoad build a fresh instance instead of
                // querying the destroyed one.
                rewardVideoAd.destroyAd();
                rewardVideoAd = null;
            }
        } catch (Throwable t) {
            log("destroyAd 异常：" + t);
        }

        finishShowLocked(success, outcome);
    }

    /**
     * 取出并清空 pendingShowCallback，回调一次。
     *
     * @param success 是否成功
     * @param outcome 结果
     */
    private void finishShowLocked(boolean success, String outcome) {
        // Take-and-clear: a second call finds null and does nothing, so the stored callback gets
        // at most one result.
        ShowCallback cb = pendingShowCallback;
        pendingShowCallback = null;
        if (cb != null) cb.onResult(success, outcome);
    }

    @Override
    public void destroy() {
        // 先父类 destroy（清定时器和 loaded/inited）
        super.destroy();
        // 销毁 TAKU SDK 资源
        try {
            // Released after super.destroy has removed the base timers and queued results; SDK
            // errors here are only logged.
            if (rewardVideoAd != null) {
                rewardVideoAd.destroyAd();
                rewardVideoAd = null;
            }
        } catch (Throwable t) {
            log("destroy 时 destroyAd 异常：" + t);
        }
        // Reset so a later doLoad is not refused with "deny".
        showing = false;
        log("已释放");
    }

    private static String safeMask(String s) {
        if (s == null || s.isEmpty()) return "(空)";
        // Same masking as the base helper: "abcdefgh" logs as "abcd****", while four characters or
        // fewer are shown unchanged.
        return s.length() > 4 ? s.substring(0, 4) + "****" : s;
    }
}
