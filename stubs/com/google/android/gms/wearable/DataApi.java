/*
 * Stand-in for Google Play services (not served by any registry): the data items of the
 * in-process data layer, one path each. Each put and each delete is handed to the listener
 * services as a DataEvent. The items belong to the running application: a new one starts with none.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DataApi {

    public static class DataItemResult {
    }

    public static class DeleteDataItemsResult {
    }

    private final Map<Context, Map<String, DataItem>> itemsByApplication = new WeakHashMap<>();

    private Map<String, DataItem> items(GoogleApiClient client) {
        return itemsByApplication.computeIfAbsent(client.getContext().getApplicationContext(), application -> new LinkedHashMap<>());
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, DataItem item) {
        String path = item.getUri().getPath();
        items(client).put(path, item);
        // Every put is delivered, even with unchanged bytes, unlike Play services, which reports a
        // data item only when its contents change.
        Wearable.deliver(client.getContext(), DataEvent.TYPE_CHANGED, path, item.getData());
        return new PendingResult<>(new DataItemResult());
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        return new PendingResult<>(new DataItemBuffer(items(client).values()));
    }

    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        if (items(client).remove(uri.getPath()) != null) {
            Wearable.deliver(client.getContext(), DataEvent.TYPE_DELETED, uri.getPath(), null);
        }
        return new PendingResult<>(new DeleteDataItemsResult());
    }
}
