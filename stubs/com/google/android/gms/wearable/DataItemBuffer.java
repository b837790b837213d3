/*
 * Stand-in for Google Play services (not served by any registry): the data items read at once,
 * held until released.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collection;

public class DataItemBuffer extends ArrayList<DataItem> {

    DataItemBuffer(Collection<DataItem> items) {
        super(items);
    }

    public int getCount() {
        return size();
    }

    public void release() {
        clear();
    }
}
