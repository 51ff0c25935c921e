// Stand-in written for this project for the AdMob AdListener; it never loads an ad,
// so its callbacks are never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
