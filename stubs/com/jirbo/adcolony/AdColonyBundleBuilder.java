/*
 * Stand-in for the AdColony mediation adapter's extras builder, which is not rebuilt here:
 * setZoneId sets the zone id and build() puts it in the extras bundle.
 */
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {

    private static String zoneId;

    public static void setZoneId(String zone) {
        zoneId = zone;
    }

    public static Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putString("zone_id", zoneId);
        return bundle;
    }
}
