/*
 * Stand-in for the ads of Play services (not served by any registry): told when an ad loads,
 * which never happens here.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
