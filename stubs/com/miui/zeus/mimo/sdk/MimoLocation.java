/*
 * Stand-in for the Mimo SDK's location holder; the app gives none.
 */
package com.miui.zeus.mimo.sdk;

public class MimoLocation {
}
