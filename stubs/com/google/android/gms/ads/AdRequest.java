/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an ad request that carries
 * nothing, since no ad network is reachable.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {

        /**
         * Extras are dropped here; the SDK keeps them per adapter.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
