/*
 * Turns wearable data-layer events into a local broadcast that tells the options list to reload. A
 * changed item fires it only when its data map holds the options-list key. A deleted item fires it
 * only when its path equals Constants.GET_OPTIONS, because a deleted item's data is not parsed.
 * Incoming messages are only logged.
 */
package ie.evbelor.playbackstarter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import ie.evbelor.playbackstarter.common.Constants;

public class MediaOptionsListenerService extends WearableListenerService {

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(Constants.LOGTAG, "Data Changed: " + dataEvents.getCount());
        for (DataEvent event : dataEvents) {
            switch (event.getType()) {
                case DataEvent.TYPE_CHANGED:
                    // Each changed item's bytes are decoded in full, even when they hold only an
                    // icon, so that the options-list key can be checked.
                    DataMap dataMap = DataMap.fromByteArray(event.getDataItem().getData());
                    if (dataMap.containsKey(Constants.EXTRA_OPTIONS_LIST)) {
                        Intent optionsListIntent = new Intent(WearConstants.ACTION_OPTIONS_LIST_UPDATED);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(optionsListIntent);
                    }
                    break;
                case DataEvent.TYPE_DELETED:
                    // Deletion is matched by path alone, so that removing the list also triggers a
                    // reload, which then finds no list and shows the empty view.
                    if (event.getDataItem().getUri().getPath().equals(Constants.GET_OPTIONS)) {
                        Intent optionsListIntent = new Intent(WearConstants.ACTION_OPTIONS_LIST_UPDATED);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(optionsListIntent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(Constants.LOGTAG, MediaOptionsListenerService.class.getName() + " - Message Received: "+messageEvent.getPath());
    }
}
