/*
 * Stand-in for the ads of Play services (not served by any registry): a banner view in a layout.
 * There is no ad network, so loadAd() loads nothing and the listener is never told of an ad;
 * with nothing loaded, pause, resume and destroy have nothing to do.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is dropped here, where Play services keeps it to report ad loads and failures.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
