// Stand-in written for this project for AdMob's MobileAds entry point; it never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        // nothing to initialize
    }
}
