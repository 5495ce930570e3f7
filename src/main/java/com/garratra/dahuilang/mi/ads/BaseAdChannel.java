/*
 * Provides the shared load and show flow for ad channels. load() and show() check SDK integration
 * and init state, start main-thread timers, then call the subclass hooks doLoad and doShow, racing
 * each hook's callback against those timers. One AtomicBoolean per call lets only the first of
 * result, exception or timeout reach the caller, and every result is posted through mainHandler so
 * callers receive it on the main thread. Show runs in two stages: a 2000 ms start timer, which
 * notifyAdStarted replaces with a 60000 ms play watchdog, linked through the currentShow field.
 * init must succeed, and then a load must succeed, before show can reach doShow.
 */
package com.garratra.dahuilang.mi.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告渠道模板基类（模板方法 + 主线程定时器 + 竞态放行）：
 * <ul>
 *   <li>加载（doLoad）：6000 ms 内未回调按超时失败；</li>
 *   <li>拉起（doShow 内）：2000 ms 内必须触发“已展示”通知，否则判失败降级；</li>
 *   <li>播放（拉起后）：60 000 ms 播放看门狗，超时按失败处理。</li>
 * </ul>
 * 子类仅需 override：getNetwork / getName / isSdkIntegrated / doInit / doLoad / doShow，
 * 并在接入真实 SDK 的子类中于广告确实已弹出时调用 {@code notifyAdStarted()}。
 */
public abstract class BaseAdChannel implements AdChannel {

    private static final String TAG = "AdChannel";

    /** 加载超时（ms） */
    protected static final long LOAD_TIMEOUT_MS = 6000L;
    /** 拉起超时（ms）：doShow() 到广告真正弹出 */
    protected static final long SHOW_START_TIMEOUT_MS = 2000L;
    /** 播放超时（ms）：拉起后到广告播放结束 */
    protected static final long SHOW_TIMEOUT_MS = 60000L;

    /** 全局持有的“当前 Activity”（弱引用，供渠道拉起广告用） */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /** 主线程投递与定时器 */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Application Context（子类 SDK 初始化、加载创建用） */
    protected final Context appContext;

    /** 该渠道的 appId */
    protected String appId = "";
    /** 广告位 ID */
    protected String unitId = "";
    /** init() 是否成功（load/show 检查） */
    protected volatile boolean inited = false;
    /** 当前是否有缓存好的广告等待 show */
    protected volatile boolean loaded = false;

    /** 当前这次 show 的“竞态放行”控制 */
    private volatile ShowControl currentShow = null;

    public BaseAdChannel(Context context) {
        // Only the application context is kept, so a channel does not hold an Activity; the
        // Activity needed for showing comes from the static weak reference instead.
        appContext = context.getApplicationContext();
    }

    /**
     * 供渠道拉起广告使用。
     */
    public static Activity getCurrentActivity() { return currentActivity.get(); }

    /**
     * 维护“当前 Activity”。
     *
     * @param activity 当前 Activity（null 清空引用）
     */
    public static void setCurrentActivity(Activity activity) {
        // Each call replaces the old reference with a new weak one; passing null makes
        // getCurrentActivity return null, and an Activity that has been collected does the same.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public void setUnitId(String unitId) {
        // Null becomes "" and surrounding whitespace is trimmed, matching what init stores.
        this.unitId = unitId == null ? "" : unitId.trim();
    }

    @Override
    public boolean isAvailable() {
        // Reflects only SDK integration, not whether init or load succeeded; isReady below reports
        // the cached-ad flag instead.
        return isSdkIntegrated();
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    /**
     * 初始化：SDK 接入时调用 doInit()（catch Throwable）；未接入直接返回 false。
     */
    @Override
    public boolean init(String appId, String unitId) {
        // Both ids are stored before the integration check, so they are kept even when init
        // returns false.
        this.appId = appId == null ? "" : appId.trim();
        this.unitId = unitId == null ? "" : unitId.trim();

        if (!isSdkIntegrated()) {
            log("未接入真实 SDK，init 直接返回 false（后续 load 会返回 no-ad）");
            inited = false;
            return false;
        }
        boolean ok;
        try {
            // An exception from doInit counts as failure, and inited ends up equal to the result,
            // which load and show check before doing anything.
            ok = doInit();
        } catch (Throwable t) {
            log("init 异常：" + t);
            ok = false;
        }
        inited = ok;
        // Ids are masked in the log, so only their first four characters appear.
        log("init 结果 = " + ok + "（appId=" + mask(appId) + "，unitId=" + mask(unitId) + "）");
        return ok;
    }

    /**
     * 模板方法：构建并加载广告（{@code callback.onResult(true,"")} 表示成功）。
     * <p>
     * <b>关键：必须在 {@link #LOAD_TIMEOUT_MS} 内回调</b>，否则本基类会按超时失败处理。
     */
    @Override
    public void load(final LoadCallback callback) {
        // Early failures pass a null once because no timer exists yet and nothing can race this
        // delivery.
        if (!isSdkIntegrated()) {
            deliverLoad(callback, null, false, "no-ad");
            return;
        }
        if (!inited) {
            deliverLoad(callback, null, false, "not-init");
            return;
        }
        // once is shared by the timeout task, the doLoad callback and the exception path;
        // whichever reaches deliverLoad first wins and later calls return silently. Example: if
        // doLoad answers at 7000 ms, the 6000 ms timeout has already delivered "timeout", so that
        // answer is not delivered.
        final AtomicBoolean once = new AtomicBoolean(false);
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Skips when a result was already claimed; deliverLoad would reject it too, so
                // this check mainly avoids the misleading log line.
                if (once.get()) return;
                log("加载超时（" + LOAD_TIMEOUT_MS + "ms），自动降级到下一个渠道");
                deliverLoad(callback, once, false, "timeout");
            }
        };
        mainHandler.postDelayed(timeoutTask, LOAD_TIMEOUT_MS);
        try {
            doLoad(new LoadCallback() {
                @Override
                public void onResult(boolean success, String outcome) {
                    // The subclass may call back from any thread; the timer is removed, and
                    // deliverLoad reposts the result to the main thread.
                    mainHandler.removeCallbacks(timeoutTask);
                    // loaded is only ever set here on success and is cleared by show or destroy.
                    if (success) loaded = true;
                    // A failure with a null or empty reason is reported as "load-fail".
                    deliverLoad(callback, once, success, success ? "" : normalize(outcome, "load-fail"));
                }
            });
        } catch (Throwable t) {
            // A throw from doLoad cancels the timer and reports "sdk-error"; if doLoad had already
            // called back, once drops this second result.
            mainHandler.removeCallbacks(timeoutTask);
            log("加载异常：" + t);
            deliverLoad(callback, once, false, "sdk-error");
        }
    }

    /**
     * 模板方法：拉起广告，并跑“拉起 2000ms”和“播放 60000ms”定时器；
     * 子类真实 SDK 在广告确实已弹出时调用 {@link #notifyAdStarted()} 通知取消拉起 + 启动播放看门狗。
     */
    @Override
    public void show(final ShowCallback callback) {
        // Checks run in the order integration, init, cached ad, each failing immediately without
        // starting any timer.
        if (!isSdkIntegrated()) {
            deliverShow(callback, null, false, "no-ad");
            return;
        }
        if (!inited) {
            deliverShow(callback, null, false, "not-init");
            return;
        }
        if (!loaded) {
            deliverShow(callback, null, false, "no-ad");
            return;
        }
        // The cached ad is consumed before doShow runs, so a second show without a new successful
        // load gets "no-ad" even if this show fails.
        loaded = false;

        // once admits a single result per show; started records whether notifyAdStarted has
        // already fired for this show.
        final AtomicBoolean once = new AtomicBoolean(false);
        final AtomicBoolean started = new AtomicBoolean(false);

        final Runnable startTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // If notifyAdStarted already won the race, this task does nothing even when it was
                // not removed in time.
                if (started.get()) return;
                currentShow = null;
                log("拉起超时（" + SHOW_START_TIMEOUT_MS + "ms 内没能拉起），自动降级到下一个渠道");
                deliverShow(callback, once, false, "timeout");
            }
        };

        final Runnable playWatchdogTask = new Runnable() {
            @Override
            public void run() {
                // Only runs after notifyAdStarted posted it; if a result was already delivered,
                // once turns the deliverShow below into a no-op.
                currentShow = null;
                log("播放超时（" + SHOW_TIMEOUT_MS + "ms 还没结束），按失败处理并降级");
                deliverShow(callback, once, false, "timeout");
            }
        };

        // Published before doShow because a subclass may call notifyAdStarted from inside doShow;
        // a later show overwrites it, so notifyAdStarted only ever affects the newest show.
        currentShow = new ShowControl(once, started, startTimeoutTask, playWatchdogTask);
        // Example: show at t=0 and notifyAdStarted at 1500 ms removes this task and posts the
        // watchdog for t=61500 ms; with no notify, the caller gets "timeout" at 2000 ms.
        mainHandler.postDelayed(startTimeoutTask, SHOW_START_TIMEOUT_MS);

        try {
            doShow(new ShowCallback() {
                @Override
                public void onResult(boolean success, String outcome) {
                    // Cancels whichever timer is pending and clears currentShow before delivering;
                    // a failure without a reason is reported as "load-fail".
                    cancelShowTimers(startTimeoutTask, playWatchdogTask);
                    deliverShow(callback, once, success, success ? "" : normalize(outcome, "load-fail"));
                }
            });
        } catch (Throwable t) {
            cancelShowTimers(startTimeoutTask, playWatchdogTask);
            log("播放异常：" + t);
            deliverShow(callback, once, false, "sdk-error");
        }
    }

    @Override
    public void destroy() {
        // Removes every pending task on this handler, including timers and results already posted
        // by deliverLoad or deliverShow but not yet run, so those callbacks never fire.
        mainHandler.removeCallbacksAndMessages(null);
        currentShow = null;
        loaded = false;
        inited = false;
        log("已释放");
    }

    /* ----------------- 子类可复写（模板方法钩子） ----------------- */

    /** SDK 初始化；默认返回 true（子类接入 SDK 后覆写实现） */
    public boolean doInit() {
        return true;
    }

    /** 构建并加载广告（子类按实际接入时填充）；默认直接返回 no-ad */
    public void doLoad(LoadCallback callback) {
        // The default answers synchronously with "no-ad", and load delivers that through once like
        // any other result.
        callback.onResult(false, "no-ad");
    }

    /**
     * 拉起广告（默认直接返回 no-ad；子类按实际接入时填充）。
     * <p>
     * <b>真实 SDK 拉起成功关键：必须在广告真正弹出时调用 {@link #notifyAdStarted()} 通知取消“拉起 2000ms”定时器</b>，
     * 否则会被判拉起超时降级。
     */
    public void doShow(ShowCallback callback) {
        callback.onResult(false, "no-ad");
    }

    /**
     * 子类广告确实已展示时由真实 SDK 回调中调用：取消拉起 2000ms 定时器并启动播放 60000ms 看门狗。
     */
    public final void notifyAdStarted() {
        // The volatile field is read once so a concurrent clear cannot change it midway; null
        // means no show is waiting, for example because it already ended or timed out.
        ShowControl c = currentShow;
        if (c == null) return;
        // compareAndSet turns repeat calls for the same show into no-ops, so only one watchdog is
        // ever posted per show.
        if (!c.started.compareAndSet(false, true)) return;
        mainHandler.removeCallbacks(c.startTimeoutTask);
        log("★ 拉起成功（" + SHOW_START_TIMEOUT_MS + "ms 内已确认），转为播放看门狗 " + SHOW_TIMEOUT_MS + "ms");
        mainHandler.postDelayed(c.playWatchdogTask, SHOW_TIMEOUT_MS);
    }

    /* ----------------- 工具 ----------------- */

    private void cancelShowTimers(Runnable startTimeoutTask, Runnable playWatchdogTask) {
        // Removing a task that is not queued has no effect, so this works whether or not
        // notifyAdStarted has swapped the timers.
        mainHandler.removeCallbacks(startTimeoutTask);
        mainHandler.removeCallbacks(playWatchdogTask);
        currentShow = null;
    }

    /**
     * 主线程投递加载结果（once 单次 + 把回调切回主线程）。
     *
     * @param callback 主线程上回调（null 仍投递 mainHandler，只是不调回调）
     * @param once     单次竞争；失败则丢弃
     * @param success  是否成功
     * @param outcome  结果说明（成功 ""，失败为失败原因）
     */
    public void deliverLoad(final LoadCallback callback, AtomicBoolean once, final boolean success, String outcome) {
        // A non-null once that was already claimed drops this result; a null once skips the check
        // and always delivers.
        if (once != null && !once.compareAndSet(false, true)) return;
        final String o = outcome == null ? "" : outcome;
        // Posted even when already on the main thread, so the callback always runs after the
        // current call returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onResult(success, o);
            }
        });
    }

    /**
     * 同 {@link #deliverLoad}，主线程投递播放回调结果。
     * <p>
     * 播放成功时结果说明固定为 ""；失败时透传失败原因。
     */
    public void deliverShow(final ShowCallback callback, AtomicBoolean once, final boolean success, String outcome) {
        if (once != null && !once.compareAndSet(false, true)) return;
        // Unlike deliverLoad, success always sends "" whatever outcome was passed, and a failure
        // with a null reason also sends "".
        final String o = (success || outcome == null) ? "" : outcome;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onResult(success, o);
            }
        });
    }

    /** 渠道日志（统一 TAG，带渠道名前缀） */
    public void log(String msg) {
        // Every channel logs under the one shared tag, told apart by the getName prefix.
        Log.d(TAG, "[" + getName() + "] " + msg);
    }

    private static String normalize(String s, String def) {
        // Null and empty both fall back to def; whitespace-only strings are kept as they are.
        return (s == null || s.isEmpty()) ? def : s;
    }

    private static String mask(String s) {
        if (s == null || s.isEmpty()) return "(空)";
        // Example: "12345678" is logged as "1234****", while strings of four characters or fewer,
        // such as "1234", are logged unchanged.
        return s.length() > 4 ? s.substring(0, 4) + "****" : s;
    }

    /** 单次 show 的竞态放行控制块 */
    public static final class ShowControl {
        /**
         * Holds the same objects show() created for one call, so notifyAdStarted acts on that
         * call's flags and tasks.
         */
        final AtomicBoolean once;
        final AtomicBoolean started;
        final Runnable startTimeoutTask;
        final Runnable playWatchdogTask;

        public ShowControl(AtomicBoolean once, AtomicBoolean started, Runnable startTimeoutTask, Runnable playWatchdogTask) {
            this.once = once;
            this.started = started;
            this.startTimeoutTask = startTimeoutTask;
            this.playWatchdogTask = playWatchdogTask;
        }
    }
}
