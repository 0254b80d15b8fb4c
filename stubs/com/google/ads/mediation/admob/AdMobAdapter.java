/*
 * Stand-in for the AdMob mediation adapter, which is not rebuilt here: only its class names the
 * network whose extras a request carries.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
