package com.garratra.dahuilang.mi.ads;

/**
 * 通用「广告渠道」接口。
 *
 * <p>每个广告联盟（Taku / 小米 / 穿山甲 …）在 Android 端各自实现一份，
 * 由 {@link AdChannelManager} 统一按队列调度。</p>
 *
 * <p>方法约定（结果通过回调交付）：</p>
 * <ul>
 *   <li>load：加载成功 = onResult(true)；失败 = onResult(false, reason)，
 *       reason 取值见下方 REASON_* 常量；</li>
 *   <li>show：播放成功 = onResult(true)；用户没看完提前关闭 = onResult(false,
 *       {@link #REASON_CLOSED_EARLY})；其它失败同 load；</li>
 *   <li>setUnitId：管理器在 loadRewardedVideo / showRewardedVideo 时
 *       把本次请求的广告位 ID 写进来。</li>
 * </ul>
 */
public interface AdChannel {

    // ── 失败原因标准词 ──
    String REASON_NONE = "";
    /**
     * The manager compares only REASON_CLOSED_EARLY to stop falling back; any other reason moves
     * on to the next channel. REASON_DENY and REASON_ALL_FAILED are produced by the manager
     * itself.
     */
    String REASON_TIMEOUT = "timeout";
    String REASON_NO_AD = "no-ad";
    String REASON_SDK_ERROR = "sdk-error";
    String REASON_NOT_INIT = "not-init";
    String REASON_UNSUPPORTED = "unsupported";
    String REASON_LOAD_FAIL = "load-fail";
    String REASON_CLOSED_EARLY = "closed-early";
    String REASON_DENY = "deny";
    String REASON_ALL_FAILED = "all-failed";

    /** 渠道英文标识（taku / xiaomi / ...），需与 CHANNEL_QUEUE 里的值对齐 */
    String getNetwork();

    /** 渠道显示名（日志用） */
    String getName();

    /** 设备 / 环境是否支持 */
    boolean isAvailable();

    /** SDK 是否已真实接入 */
    boolean isSdkIntegrated();

    /** 初始化 SDK */
    boolean init(String appId, String appKey);

    /** 当前绑定的广告位 ID */
    String getUnitId();

    /** 把当前广告位 ID 绑到渠道上 */
    void setUnitId(String unitId);

    /** 是否已加载好、可直接 show 的激励视频 */
    boolean isReady();

    /**
     * 异步加载一条激励视频；onResult(true) = 已缓存好可播放。
     */
    void load(LoadCallback callback);

    /**
     * 播放激励视频。
     * onResult(true) = 用户看完可领奖；onResult(false, reason) = 失败或看一半关闭。
     */
    void show(ShowCallback callback);

    /** 释放广告实例等资源 */
    void destroy();

    /**
     * Both callbacks share one shape. The manager ignores reason on success and only logs or
     * records it on failure.
     */
    interface LoadCallback {
        void onResult(boolean success, String reason);
    }

    interface ShowCallback {
        void onResult(boolean success, String reason);
    }
}
