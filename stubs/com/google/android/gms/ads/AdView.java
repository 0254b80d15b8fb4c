/*
 * Stand-in for the Google Mobile Ads SDK's banner, which is not rebuilt here: an empty view that
 * the layout holds; loadAd loads nothing, since no ad network is reachable.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
