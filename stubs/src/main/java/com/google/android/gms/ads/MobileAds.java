// Stand-in for Google Mobile Ads: no ad network can be reached here, so nothing is set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing here, unlike the real SDK setup.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
