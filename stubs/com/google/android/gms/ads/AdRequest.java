/*
 * Stand-in for the ads of Play services (not served by any registry): a request for an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
