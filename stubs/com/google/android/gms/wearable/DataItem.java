/*
 * Stand-in for Google Play services (not served by any registry): a data item of the in-process
 * data layer, its path and its DataMap's bytes.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {

    private final String path;
    private final byte[] data;

    DataItem(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public Uri getUri() {
        // Has no host, where Play services puts the source node's ID.
        return new Uri.Builder().scheme("wear").path(path).build();
    }

    public byte[] getData() {
        return data;
    }
}
