/*
 * Stand-in for the Mimo SDK's privacy controller: what the app lets the SDK read.
 */
package com.miui.zeus.mimo.sdk;

public abstract class MimoCustomController {
    public abstract boolean alist();

    public abstract MimoLocation getMimoLocation();

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUseWifiState();
}
