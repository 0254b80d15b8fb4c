/*
 * Stand-in for the Google Mobile Ads SDK's reward, which is not rebuilt here; the game reads
 * nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
