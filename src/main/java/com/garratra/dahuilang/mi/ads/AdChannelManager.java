/*
 * Runs rewarded-video requests through an ordered list of ad channels, moving to the next channel
 * whenever one is unavailable, fails to load, or fails to show. The constructor registers channel
 * instances into a map keyed by network and builds the ordered queue from it. Load, show and
 * preload then walk that queue by index through recursive callbacks. Each load or show request
 * carries an Attempt whose done flag lets only the first finish reach the sink. The showing flag
 * refuses a second show until finish clears it, and the preloading flag keeps one preload round at
 * a time.
 */
package com.garratra.dahuilang.mi.ads;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 统一渠道队列管理器。
 *
 * <p>【顺序依次降级 + 当前渠道不可用自动切换】：把所有广告联盟
 * （Taku / 小米 / 穿山甲 …）用一份 CHANNEL_QUEUE 排好队；
 * 一次请求从指定渠道（或队首）开始依次尝试下去，
 * A 不成功就自动换 B，B 不行再换 C …；所有渠道都过一遍都没结果才返回失败。
 * 渠道的 init / destroy 抛出的异常只记录日志。</p>
 *
 * <p>结果全部通过 {@link CallbackSink#onAdResult} 交给宿主。</p>
 *
 * <p>使用流程：</p>
 * <ol>
 *   <li>构造时传入宿主 Context 和一个 {@link CallbackSink}；</li>
 *   <li>{@link #initAd(String, String, String)} 初始化渠道后会调
 *       {@link #preloadFirstAvailable()} 预加载第一个可用渠道的广告；</li>
 *   <li>需要播放时调 {@link #showRewardedVideo(String, String, String)}，
 *       本管理器按「指定 network 起 + 队列顺序」依次 show；</li>
 *   <li>不再使用时调 {@link #destroy()} 释放资源。</li>
 * </ol>
 */
public class AdChannelManager {

    /** 调试日志 TAG */
    private static final String TAG = "AdChannelManager";

    /**
     * 渠道调用顺序。
     * <strong>改顺序就改这一个常量</strong>，下面的 queue 会按本数组重建。
     */
    public static final String[] CHANNEL_QUEUE = {
            "taku", "xiaomi", "pangle", "juliang", "kuaishou", "gdt", "oppo", "vivo"
    };

    /** 初始化后预加载 */
    public static final boolean PRELOAD_AFTER_INIT = true;

    /* ===================== 回调出口 ===================== */
    /**
     * 由宿主实现，用来接收广告结果和日志。
     */
    public interface CallbackSink {
        /** 一次请求结束后回调（reason 空串表示成功） */
        void onAdResult(String callbackId, boolean rewarded, String reason);

        /** 输出一条日志（请求、降级、命中等） */
        void log(String title);
    }

    /**
     * 一次广告请求的上下文，把回调 ID、广告位 ID 和调试用 tried 列表打包在一起。
     *
     * <ul>
     *   <li>失败降级时记录「本轮试过 A、B、C」，写进日志；</li>
     *   <li>{@code done} 扮演 latch：一次请求只能有一个终点生效。</li>
     * </ul>
     */
    public static final class Attempt {
        /** 回传给宿主的回调 ID */
        final String callbackId;
        /** 本次请求要用的广告位 ID */
        final String unitId;
        /** 是否为 show 请求；false 则是 loadRewardedVideo 的加载请求 */
        final boolean isShow;
        /** 原子 latch，确保 finish() 只走一次 */
        final AtomicBoolean done = new AtomicBoolean(false);
        /** 本轮实际试过的渠道清单 */
        final List<String> tried = new ArrayList<>();

        /**
         * A null unit ID becomes an empty string, so setUnitId on a channel never receives null
         * from an Attempt.
         */
        public Attempt(String callbackId, String unitId, boolean isShow) {
            this.callbackId = callbackId;
            this.unitId = unitId == null ? "" : unitId;
            this.isShow = isShow;
        }

        /** 给日志用的「本轮尝试清单」字符串 */
        public String triedText() {
            // Entries are joined with " → " only between items, so a list of "A(no-ad)" and
            // "B(unsupported)" yields the prefix followed by "A(no-ad) → B(unsupported)"; an empty
            // list returns the fixed no-attempt text instead.
            if (tried.isEmpty()) return "本轮未尝试任何渠道";
            StringBuilder sb = new StringBuilder("本轮依次尝试：");
            for (int i = 0; i < tried.size(); i++) {
                if (i > 0) sb.append(" → ");
                sb.append(tried.get(i));
            }
            return sb.toString();
        }
    }

    /* ===================== 字段 ===================== */

    /** 结果 / 日志的回调出口 */
    private final CallbackSink sink;
    /** 所有已注册渠道，key=network */
    private final Map<String, AdChannel> channelMap = new HashMap<>();
    /** 实际参与调度的队列，由 {@link #rebuildQueue} 按 CHANNEL_QUEUE 顺序重建 */
    private final List<AdChannel> queue = new ArrayList<>();
    /** 单并发锁：上一支播放未结束，新 showRewardedVideo 直接被 deny */
    private volatile boolean showing = false;
    /** 预加载进行中标志；预加载命中或全部失败时清零 */
    private volatile boolean preloading = false;

    /**
     * The sink may be null, since log and finish both check it, but context must not be null
     * because getApplicationContext is called on it.
     */
    public AdChannelManager(Context context, CallbackSink sink) {
        this.sink = sink;
        // 渠道统一持有 applicationContext
        Context appCtx = context.getApplicationContext();

        // ── 在这里注册所有渠道的具体实现；顺序无所谓（会按 CHANNEL_QUEUE 重排），
        // 但必须保证 channel.getNetwork() 唯一，否则 map 里最后一个生效 ──
        register(new TakuAdChannel(appCtx));
        register(new XiaomiAdChannel(appCtx));
        register(new PangleAdChannel(appCtx));
        register(new JuliangeAdChannel(appCtx));
        register(new KuaishouAdChannel(appCtx));
        register(new GdtAdChannel(appCtx));
        register(new OppoAdChannel(appCtx));
        register(new VivoAdChannel(appCtx));

        // The queue is derived only from channelMap, so this must run after all register calls;
        // with an empty queue every request would end at once with all-failed.
        rebuildQueue();
    }

    /* ===================== 调度流程 ===================== */

    /**
     * loadRewardedVideo 的具体实现：按顺序 load，每一环失败就走下一个。
     */
    private void attemptLoad(final int startIndex, final Attempt attempt) {
        // Stops a recursion that arrives after the request has already finished, so nothing more
        // is loaded for it.
        if (attempt.done.get()) return;

        // Running past the last index ends the request; with eight queued channels, index 8 is the
        // terminal case.
        if (startIndex >= queue.size()) {
            log("加载失败：队列中所有渠道都试过了，" + attempt.triedText());
            finish(attempt, false, AdChannel.REASON_ALL_FAILED);
            return;
        }

        final AdChannel ch = queue.get(startIndex);
        // Unavailable channels are skipped synchronously, so the recursion depth is bounded by the
        // queue size.
        if (!ch.isAvailable()) {
            attempt.tried.add(ch.getName() + "(unsupported)");
            log("第 " + (startIndex + 1) + " 位【" + ch.getName() + "】当前设备/环境不支持，跳过");
            attemptLoad(startIndex + 1, attempt);
            return;
        }

        // The request's unit ID is bound before loading so the channel loads for this request's ad
        // slot.
        ch.setUnitId(attempt.unitId);
        log("第 " + (startIndex + 1) + "/" + queue.size() + " 位【" + ch.getName() + "】开始加载…");
        ch.load(new AdChannel.LoadCallback() {
            @Override
            public void onResult(boolean success, String reason) {
                // A late or repeated callback from the channel after the request ended is ignored,
                // so it cannot start another fallthrough.
                if (attempt.done.get()) return;
                if (success) {
                    log("【" + ch.getName() + "】加载成功，回调 H5");
                    finish(attempt, true, "");
                } else {
                    // Recorded as name(reason) so the final summary shows why each channel was
                    // passed over.
                    attempt.tried.add(ch.getName() + "(" + reason + ")");
                    log("【" + ch.getName() + "】加载失败(" + reason + ")，自动降级到下一个渠道");
                    attemptLoad(startIndex + 1, attempt);
                }
            }
        });
    }

    /**
     * 预加载流程：按队列顺序加载可用渠道，命中第一个加载成功的渠道即停止。
     */
    private void attemptPreload(final int startIndex) {
        // Clearing preloading here lets a later preloadFirstAvailable start a new round.
        if (startIndex >= queue.size()) {
            preloading = false;
            log("预加载结束：所有渠道都没能加载出广告。");
            log("  ↳ 排查提示：① 是否还没接入真实 SDK（占位实现一律返回 no-ad）；② 广告位 ID 是否已通过审核生效；③ 设备是否有网");
            return;
        }
        final AdChannel ch = queue.get(startIndex);
        // Unavailable channels are skipped without a log line or a tried entry, since preload
        // keeps no Attempt.
        if (!ch.isAvailable()) {
            attemptPreload(startIndex + 1);
            return;
        }

        log("预加载：尝试第 " + (startIndex + 1) + " 位【" + ch.getName() + "】");
        // Preload does not call setUnitId, so the channel loads with whatever unit ID it currently
        // holds, and no result goes to the sink; only log lines report the outcome.
        ch.load(new AdChannel.LoadCallback() {
            @Override
            public void onResult(boolean success, String reason) {
                if (success) {
                    // The loaded ad stays cached inside the channel, so a later attemptShow on it
                    // finds isReady true and skips its own load.
                    preloading = false;
                    log("预加载成功：第 " + (startIndex + 1) + " 位【" + ch.getName()
                            + "】已缓存好广告，玩家点击时可秒拉起");
                    return;
                }
                log("预加载【" + ch.getName() + "】失败(" + reason + ")，继续试下一个渠道");
                attemptPreload(startIndex + 1);
            }
        });
    }

    /**
     * 播放流程：渠道已有缓存就直接 show；否则先 load 成功再 show；失败就换下一个。
     */
    private void attemptShow(final int startIndex, final Attempt attempt) {
        if (attempt.done.get()) return;

        if (startIndex >= queue.size()) {
            log("播放失败：队列中所有渠道都试过了，" + attempt.triedText());
            finish(attempt, false, AdChannel.REASON_ALL_FAILED);
            return;
        }

        final AdChannel ch = queue.get(startIndex);
        if (!ch.isAvailable()) {
            attempt.tried.add(ch.getName() + "(unsupported)");
            log("第 " + (startIndex + 1) + " 位【" + ch.getName() + "】当前设备/环境不支持，跳过");
            attemptShow(startIndex + 1, attempt);
            return;
        }
        // The unit ID is bound before the isReady check, so both the cached path and the load path
        // use this request's slot.
        ch.setUnitId(attempt.unitId);

        // A cached ad, for example one left by preload, goes straight to show without another
        // load.
        if (ch.isReady()) {
            log("第 " + (startIndex + 1) + " 位【" + ch.getName() + "】已有缓存广告，直接拉起播放");
            doShow(startIndex, ch, attempt);
            return;
        }

        log("第 " + (startIndex + 1) + "/" + queue.size() + " 位【" + ch.getName() + "】没有缓存，先加载再播放");
        // Without a cached ad, show only happens inside the load callback, after load reports
        // success.
        ch.load(new AdChannel.LoadCallback() {
            @Override
            public void onResult(boolean success, String reason) {
                if (attempt.done.get()) return;
                if (!success) {
                    attempt.tried.add(ch.getName() + "(" + reason + ")");
                    log("【" + ch.getName() + "】加载失败(" + reason + ")，自动降级到下一个渠道");
                    attemptShow(startIndex + 1, attempt);
                    return;
                }
                doShow(startIndex, ch, attempt);
            }
        });
    }

    /** 真正拉起激励视频的一步，把渠道的结果桥接回 {@code finish / attemptShow} */
    private void doShow(final int startIndex, final AdChannel ch, final Attempt attempt) {
        // Guards against doShow being reached for a request that already finished.
        if (attempt.done.get()) return;
        log("★ 正在拉起【" + ch.getName()
                + "】的激励视频（2 秒内拉不起来就自动换下一家，拉起成功后等待玩家看完）…");
        ch.show(new AdChannel.ShowCallback() {
            @Override
            public void onResult(boolean success, String reason) {
                // Ignores callbacks after the request ended, so a channel reporting twice cannot
                // reward twice or fall through.
                if (attempt.done.get()) return;
                if (success) {
                    log("【" + ch.getName() + "】播放完成，发放复活奖励");
                    finish(attempt, true, "");
                } else {
                    attempt.tried.add(ch.getName() + "(" + reason + ")");
                    // 玩家主动关闭：不降级，直接结束且不发奖励
                    if (AdChannel.REASON_CLOSED_EARLY.equals(reason)) {
                        // Closing early ends the whole request with closed-early and no reward
                        // instead of trying the next channel.
                        log("【" + ch.getName() + "】玩家未看完就关闭，不再降级（不发奖励）");
                        finish(attempt, false, AdChannel.REASON_CLOSED_EARLY);
                    } else {
                        log("【" + ch.getName() + "】播放失败(" + reason + ")，自动降级到下一个渠道");
                        // Any other show failure, such as sdk-error, moves on to the next index
                        // with the same Attempt.
                        attemptShow(startIndex + 1, attempt);
                    }
                }
            }
        });
    }

    /** 唯一终点：更新 showing 锁、打印汇总、把结果交给 sink */
    private void finish(Attempt attempt, boolean rewarded, String reason) {
        // compareAndSet(false→true)：若已经结束则返回 false，本次空操作
        if (!attempt.done.compareAndSet(false, true)) return;
        // Only show attempts hold the showing lock, so only they release it; load attempts never
        // set it.
        if (attempt.isShow) {
            showing = false;
        }
        // A null reason is normalised to an empty string, which the sink reads as success and the
        // log prints as the success marker.
        if (reason == null) reason = "";
        log((rewarded ? "✅ 结束" : "❌ 结束")
                + "：rewarded=" + rewarded
                + "，reason=" + (reason.isEmpty() ? "(成功)" : reason)
                + "；" + attempt.triedText());
        // With no sink the result is dropped after logging.
        if (sink != null) {
            sink.onAdResult(attempt.callbackId, rewarded, reason);
        }
    }

    /** 写 logcat 并转给 sink，不改状态 */
    private void log(String title) {
        // Writes to logcat and forwards to the sink when present.
        Log.d(TAG, title);
        if (sink != null) sink.log(title);
    }

    /** 按 index 取渠道名，越界用「无」 */
    private String nameAt(int index) {
        // With an empty queue resolveStartIndex still returns 0, and this returns the placeholder
        // name instead of throwing.
        return (index >= 0 && index < queue.size()) ? queue.get(index).getName() : "无";
    }

    private void rebuildQueue() {
        // Rebuilt from scratch: first the names in CHANNEL_QUEUE order, skipping and logging names
        // that have no registered channel.
        queue.clear();
        for (String key : CHANNEL_QUEUE) {
            AdChannel ch = channelMap.get(key);
            if (ch != null) queue.add(ch);
            else log("警告：CHANNEL_QUEUE 里的 \"" + key + "\" 找不到对应的渠道类，已忽略");
        }
        // 未在 CHANNEL_QUEUE 里列出的已注册渠道也塞在最后
        for (Map.Entry<String, AdChannel> e : channelMap.entrySet()) {
            // Registered channels not listed in CHANNEL_QUEUE follow in HashMap iteration order,
            // which has no defined sequence.
            if (!queue.contains(e.getValue())) queue.add(e.getValue());
        }
        log("渠道优先级队列：" + queueText());
    }

    /** 注册渠道实例：key = network；同名第二个会盖过第一个 */
    private void register(AdChannel channel) {
        // A second channel with the same network key replaces the first in the map, so only the
        // last one is queued.
        channelMap.put(channel.getNetwork(), channel);
    }

    /**
     * 根据指定渠道名定位「从队列的哪一个位置开始尝试」。
     *
     * <ul>
     *   <li>指定的渠道在队列里 → 从该渠道所处的 index 开始往后试（含它本身）；</li>
     *   <li>未指定 → 从 0 起；</li>
     *   <li>未知 network → 打一行日志，仍从 0 起。</li>
     * </ul>
     */
    private int resolveStartIndex(String preferredNetwork) {
        // A null preference starts at the front of the queue.
        if (preferredNetwork == null) return 0;
        // The preference is trimmed and lowercased, so " Taku " becomes "taku"; it matches only
        // channels whose getNetwork returns a lowercase string.
        String key = preferredNetwork.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getNetwork().equals(key)) return i;
        }
        log("指定的渠道 \"" + preferredNetwork + "\" 不在当前队列中，改为从队首开始尝试");
        return 0;
    }

    /** 释放所有渠道并清空队列 */
    public void destroy() {
        // Both flags are reset so the lock cannot outlive the channels it guarded.
        showing = false;
        preloading = false;
        for (AdChannel ch : queue) {
            // Each destroy is wrapped separately so one throwing channel does not stop the rest
            // from being released.
            try { ch.destroy(); }
            catch (Throwable e) { log("destroy 异常：" + e); }
        }
        // Nothing public refills the map or queue afterwards, so later requests end with
        // all-failed and getChannel returns null.
        queue.clear();
        channelMap.clear();
        log("AdChannelManager 已释放");
    }

    /** 按 network 名（忽略首尾空白和大小写）取渠道 */
    public AdChannel getChannel(String network) {
        if (network == null) return null;
        return channelMap.get(network.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * An unknown network returns early without preloading; a known one preloads whether init
     * returned true, false or threw, since ok only feeds the log.
     */
    public void initAd(String network, String appId, String appKey) {
        AdChannel ch = getChannel(network);
        if (ch == null) {
            log("initAd：未知渠道 \"" + network + "\"（合法值：taku/xiaomi/pangle/juliang/kuaishou/gdt/oppo/vivo），已忽略");
            return;
        }
        boolean ok = false;
        try { ok = ch.init(appId, appKey); }
        catch (Throwable e) { log("initAd【" + ch.getName() + "】异常：" + e); }
        log("initAd【" + ch.getName() + "】-> " + ok);

        // 初始化后按队列预加载；preloading 标志保证重复调用不会开多轮
        preloadFirstAvailable();
    }

    /**
     * 指定渠道在当前设备 / 环境是否可用，返回 "true" / "false"。
     */
    public String isAdAvailable(String network) {
        // Unknown networks report "false" rather than failing.
        AdChannel ch = getChannel(network);
        boolean canRequest = ch != null && ch.isAvailable();
        return canRequest ? "true" : "false";
    }

    /**
     * 指定渠道是否已有缓存广告，返回 "true" / "false"。
     * {@code unitId} 不参与判断。
     */
    public String isAdReady(String network, String unitId) {
        AdChannel ch = getChannel(network);
        return (ch != null && ch.isReady()) ? "true" : "false";
    }

    /**
     * 只加载激励视频、不展示。
     * 按「指定渠道 → 从它本身往后」顺序 load，不命中就继续下一家；
     * 结果通过 {@link CallbackSink#onAdResult} 回传。
     *
     * @param unitId 广告位 ID
     */
    public void loadRewardedVideo(final String network, final String unitId, final String callbackId) {
        // Unlike showRewardedVideo this takes no lock, so loads can run alongside a show or each
        // other on the same channels.
        int start = resolveStartIndex(network);
        log("===== loadRewardedVideo：指定渠道=" + network + "，从队列第 " + (start + 1) + " 位【" + nameAt(start) + "】开始顺序尝试 =====");
        attemptLoad(start, new Attempt(callbackId, unitId, false));
    }

    /**
     * 扫一遍队列，命中第一个加载成功的渠道就停止。
     */
    public void preloadFirstAvailable() {
        // preloading 标志防重入：同一时间只跑一轮预加载
        if (preloading) {
            log("预加载：已有任务在进行，跳过本次");
            return;
        }
        // The flag is set before attemptPreload because that call can finish synchronously, for
        // example when every channel is unavailable, and clear it; setting it afterwards would
        // leave preloading stuck true.
        preloading = true;
        log("===== 开始按优先级队列预加载（命中第一个可用渠道即停止）=====");
        attemptPreload(0);
    }

    /* ===================== 队列信息 ===================== */
    /** 返回「当前队列顺序 + 渠道名」一行文本 */
    public String queueText() {
        // Produces text such as "taku(name) → xiaomi(name)", network key first and display name in
        // brackets.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < queue.size(); i++) {
            if (i > 0) sb.append(" → ");
            AdChannel ch = queue.get(i);
            sb.append(ch.getNetwork()).append("(").append(ch.getName()).append(")");
        }
        return sb.toString();
    }

    /**
     * 激励视频播放入口。
     *
     * <ol>
     *   <li>{@code showing} 锁：同时只允许一条播放，否则直接回 deny；</li>
     *   <li>{@link #resolveStartIndex}：把指定的 {@code network} 翻成「从队列哪一位起试」；</li>
     *   <li>{@link #attemptShow}：顺序 load → show，失败自动换下一个，
     *       全部失败走 {@code finish(..., REASON_ALL_FAILED)}；</li>
     *   <li>最终都走 {@link #finish}，先置 {@code showing=false}、
     *       再 {@link CallbackSink#onAdResult} 把 {@code callbackId} 送回去。</li>
     * </ol>
     */
    public void showRewardedVideo(final String network, final String unitId, final String callbackId) {
        if (showing) {
            log("上一支广告尚未结束，本次请求直接拒绝（reason=deny）");
            // Deny goes to the sink directly, bypassing finish, so the running request keeps the
            // showing lock and its own callback ID.
            if (sink != null) sink.onAdResult(callbackId, false, AdChannel.REASON_DENY);
            return;
        }
        // Set before attemptShow because finish can run synchronously inside it, for example with
        // an empty queue, and clear the lock; setting it later would block every future show.
        showing = true;

        int start = resolveStartIndex(network);
        log("===== showRewardedVideo：指定渠道=" + network + "，从队列第 " + (start + 1) + " 位【" + nameAt(start) + "】开始顺序尝试 =====");
        attemptShow(start, new Attempt(callbackId, unitId, true));
    }
}
