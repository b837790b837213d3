/*
 * Stand-in for Google Play services (not served by any registry): the data events handed to a
 * listener service at once.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;

public class DataEventBuffer extends ArrayList<DataEvent> {

    public int getCount() {
        return size();
    }
}
