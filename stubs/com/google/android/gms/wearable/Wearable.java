/*
 * Stand-in for Google Play services' Wearable data layer (not served by any registry). The phone
 * app and the watch app run in one process here, so this is one in-process data layer: DataApi
 * keeps the data items, and every data event and message is handed to the listener services that
 * the app's manifest declares for BIND_LISTENER, each started with the event as a service is.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    static final String EXTRA_TYPE = "type";
    static final String EXTRA_PATH = "path";
    static final String EXTRA_DATA = "data";

    private Wearable() {
    }

    /** Starts each listener service with the event: type 0 is a message, else a DataEvent type. */
    static void deliver(Context context, int type, String path, byte[] data) {
        Intent bind = new Intent("com.google.android.gms.wearable.BIND_LISTENER").setPackage(context.getPackageName());
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(bind, 0)) {
            context.startService(new Intent()
                    .setClassName(service.serviceInfo.packageName, service.serviceInfo.name)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_PATH, path)
                    .putExtra(EXTRA_DATA, data));
        }
    }
}
