/*
 * Stand-in for Google Play services (not served by any registry): a service that the in-process
 * data layer starts with one message or data event, handed on to onMessageReceived or
 * onDataChanged; then it stops.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // No binder here; in Play services this returns the binder the data layer connects
        // through.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = intent.getIntExtra(Wearable.EXTRA_TYPE, 0);
        String path = intent.getStringExtra(Wearable.EXTRA_PATH);
        byte[] data = intent.getByteArrayExtra(Wearable.EXTRA_DATA);
        if (type == 0) {
            onMessageReceived(new MessageEvent(path, data));
        } else {
            DataEventBuffer events = new DataEventBuffer();
            events.add(new DataEvent(type, new DataItem(path, data)));
            onDataChanged(events);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
