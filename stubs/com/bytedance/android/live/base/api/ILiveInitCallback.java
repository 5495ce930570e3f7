/*
 * Stand-in for the live SDK's init callback: one success and one failure call.
 */
package com.bytedance.android.live.base.api;

public interface ILiveInitCallback {
    void onLiveInitFinish();

    void onLiveInitFailed(String msg);
}
