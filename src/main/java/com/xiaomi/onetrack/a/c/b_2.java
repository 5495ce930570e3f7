/*
 * Lazily creates one scheduler that owns a background HandlerThread and a Handler bound to its
 * looper. Callers post message 0 either with a delay taken from n_2.a or after a fixed 1000 ms,
 * and when a message is delivered the handler runs c_2.a() on the background thread.
 */
package com.xiaomi.onetrack.a.c;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.activity.result.d_2;

import com.xiaomi.onetrack.b.n_2;
import com.xiaomi.onetrack.util.p_2;

import ijiami_1011.s.s.s_2;

/**
 * 在后台 HandlerThread 上延时调度消息
 */
public class b_2 {
    private static final String TAG = s_2.d(new byte[]{}, "");
    private static volatile b_2 instance;
    private a_2 handler;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static b_2 a() {
        if (instance == null) {
            synchronized (b_2.class) {
                if (instance == null) {
                    instance = new b_2();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only when immediately is true, replacing any pending message 0 with one due in 1000 ms.
     */
    public void a(boolean immediately) {
        if (immediately && this.handler != null) {
            this.handler.schedule(0, 1000L);
        }
    }

    private b_2() {
        HandlerThread handlerThread = new HandlerThread(s_2.d(new byte[]{}, ""));
        handlerThread.start();
        this.handler = new a_2(handlerThread.getLooper());
    }

    public void b() {
        this.handler.a(0);
    }

    public static final class a_2 extends Handler {

        /**
         * If a message with this id is already pending, the request is dropped and the earlier
         * timer kept; otherwise the delay is n_2.a(i).
         */
        public void a(int i) {
            if (hasMessages(i)) {
                String message = s_2.d(new byte[]{}, "") + i;
                p_2.a(s_2.d(new byte[]{}, ""), message);
                return;
            }
            long delay = n_2.a(i);
            StringBuilder builder = new StringBuilder();
            d_2.B(new byte[]{}, "", builder, i);
            String message = builder.append(s_2.d(new byte[]{}, "")).append(delay).toString();
            p_2.a(s_2.d(new byte[]{}, ""), message);
            schedule(i, delay);
        }

        private void schedule(int i, long delay) {
            // Removing first means schedule restarts the timer, whereas a(int) keeps an existing
            // one.
            removeMessages(i);
            StringBuilder builder = new StringBuilder();
            d_2.B(new byte[]{}, "", builder, i);
            String message = builder.append(s_2.d(new byte[]{}, "")).append(delay).toString();
            p_2.a(s_2.d(new byte[]{}, ""), message);
            sendEmptyMessageDelayed(i, delay);
        }

        public a_2(Looper looper) {
            super(looper);
        }

        /**
         * Every delivered message, whatever its what, triggers c_2.a() on this handler's thread.
         */
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String text = s_2.d(new byte[]{}, "") + message.what;
            p_2.a(s_2.d(new byte[]{}, ""), text);
            c_2.a();
        }
    }
}
