/*
 * Handles messages from the watch and branches on the message path. A request for options records
 * an analytics event and starts GetOptionsService to publish the target list. A selection decodes
 * a parcel that names one media receiver and forwards a key code to it. A request to show options
 * opens MainActivity on this device. Every path, including unknown ones, sends one "UX" event to a
 * tracker built for that message.
 */
package ie.evbelor.playbackstarter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcel;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import ie.evbelor.playbackstarter.common.Constants;
import ie.evbelor.playbackstarter.utils.LoggingUtils;
import ie.evbelor.playbackstarter.utils.MediaUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class GetOptionsListenerService extends WearableListenerService {

    /**
     * Runs once per incoming message. Paths are compared with equals, so only exact matches of the
     * Constants values choose a branch. Anything else falls through to the "Unknown" event,
     * labelled with the raw path.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Obtain tracker.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // A new tracker is built on every message rather than reused, and advertising ID
        // collection is turned on before any hit is sent.
        Tracker tracker = analytics.newTracker(getString(R.string.google_analytics_id));
        tracker.enableAdvertisingIdCollection(true);

        LoggingUtils.debugLog(GetOptionsListenerService.class.getName() + " - Message Received: " + messageEvent.getPath());
        if (messageEvent.getPath().equals(Constants.GET_OPTIONS)) {
            tracker.setScreenName("Main");
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("GetOptions");
            // The payload is optional on this path. When present, it is decoded into strings that
            // become custom dimensions, so an empty or undecodable payload sends the event without
            // dimensions.
            if (messageEvent.getData() != null && messageEvent.getData().length > 0) {
                String[] buildInfo = byteArrayToStringArray(messageEvent.getData());
                // Custom dimension indices start at 1, so the loop runs from 1 to length and reads
                // index i - 1. For three strings, dimensions 1, 2 and 3 get elements 0, 1 and 2.
                for (int i = 1; i <= buildInfo.length; i++) {
                    LoggingUtils.debugLog("Custom dimension: " + i + " = " + buildInfo[i - 1]);
                    eventBuilder.setCustomDimension(i, buildInfo[i - 1]);
                }
            }
            //Send the event
            tracker.send(eventBuilder.build());
            // Started after the event is sent; GetOptionsService does the receiver lookup and
            // pushes the list to the watch.
            Intent intent = new Intent(this, GetOptionsService.class);
            startService(intent);
        } else if (messageEvent.getPath().equals(Constants.SEND_SELECTION)) {
            // The sender must write three strings (application label, package name, activity name)
            // and then an int key code, in that order. The reads follow that exact sequence after
            // rewinding to position 0, because unmarshall leaves the position at the end of the
            // data.
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(messageEvent.getData(), 0, messageEvent.getData().length);
            LoggingUtils.debugLog(GetOptionsListenerService.class.getSimpleName() + " - data received " + messageEvent.getData().length + " from parcel of size " + parcel.dataSize());
            parcel.setDataPosition(0);
            String applicationName = parcel.readString();
            String packageName = parcel.readString();
            String activityName = parcel.readString();
            int keyCode = parcel.readInt();
            parcel.recycle();
            LoggingUtils.debugLog(GetOptionsListenerService.class.getSimpleName() + " - "
                    + packageName + " : " + applicationName + " #" + keyCode);
            // A receiver is chosen only when its package, visible label and activity class all
            // match the received values. Every matching receiver gets the key code, so nothing is
            // sent if the app was removed or its label changed.
            for (ResolveInfo resolveInfo : MediaUtils.getMediaReceivers(getPackageManager())) {
                if (resolveInfo.activityInfo.packageName.equals(packageName)
                        && resolveInfo.loadLabel(getPackageManager()).toString().equals(applicationName)
                        && resolveInfo.activityInfo.name.equals(activityName)) {
                    LoggingUtils.debugLog(GetOptionsListenerService.class.getSimpleName() + " - "
                            + resolveInfo.activityInfo.packageName + " : " + resolveInfo.activityInfo.name + " #" + keyCode);
                    ComponentName selectedReceiver = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    MediaUtils.forwardKeyCodeToComponent(this, selectedReceiver, keyCode, new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // TODO Check that forwarded the keypress successfully
                        }
                    });
                }
            }
            tracker.setScreenName("Options List");
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("SendSelection")
                    .setLabel(packageName + " - " + applicationName)
                    .build());
        } else if (messageEvent.getPath().equals(Constants.SHOW_OPTIONS)) {
            tracker.setScreenName("Options List");
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("ShowOptions")
                    .build());
            Intent intent = new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("Unknown")
                    .setLabel(messageEvent.getPath())
                    .build());
        }
    }

    // <Helpers>
    private String[] byteArrayToStringArray(byte[] byteArray) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                byteArray);
        // Starts as an empty array so that any read failure returns zero elements instead of null,
        // which keeps the dimension loop in onMessageReceived from running.
        String[] stringArray = new String[0];
        try {

            ObjectInputStream objectInputStream = new ObjectInputStream(
                    byteArrayInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Only String[] and String class descriptors are resolved. Any other class in
                    // the stream throws InvalidClassException, which the catch below turns into
                    // the empty result.
                    if (!name.equals(String[].class.getName()) && !name.equals(String.class.getName())) {
                        throw new InvalidClassException(name, "Unexpected class in string array");
                    }
                    return super.resolveClass(desc);
                }
            };
            // The stream must hold one serialized String[] as its first object.
            stringArray = (String[]) objectInputStream.readObject();
            objectInputStream.close();
        } catch (IOException | ClassNotFoundException e) {
        }
        return stringArray;
    }
    // </Helpers>

}
