/*
 * Stand-in for Google Play services (not served by any registry): a DataMap to put at a path.
 * asPutDataRequest() gives the data item that DataApi.putDataItem stores.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;

public class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap(new HashMap<>());

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    /**
     * Gives a DataItem here, where Play services gives a PutDataRequest for putDataItem.
     */
    public DataItem asPutDataRequest() {
        return new DataItem(path, dataMap.toByteArray());
    }
}
