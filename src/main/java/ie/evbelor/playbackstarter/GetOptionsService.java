/*
 * Gathers the media receivers the user has enabled and publishes them through the Wearable Data
 * API. Each icon goes out as its own PNG data item and the whole list as one serialized item; when
 * nothing is enabled, the list item is deleted instead. onCreate starts connecting a
 * GoogleApiClient, and onStartCommand builds the data and either sends it at once or waits for the
 * connection. The service stops itself once the list put or delete reports back. The client and
 * the addedIcons counter are shared by every start command.
 */
package ie.evbelor.playbackstarter;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import ie.evbelor.playbackstarter.common.Constants;
import ie.evbelor.playbackstarter.common.models.MediaTarget;
import ie.evbelor.playbackstarter.common.models.MediaTargetListSerializable;
import ie.evbelor.playbackstarter.utils.ImageUtils;
import ie.evbelor.playbackstarter.utils.LoggingUtils;
import ie.evbelor.playbackstarter.utils.MediaUtils;
import ie.evbelor.playbackstarter.utils.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

public class GetOptionsService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created and connecting from onCreate, disconnected in onDestroy; every data item call goes
     * through it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Counts icon put results over the service's lifetime and is used only for logging.
     */
    private int addedIcons = 0;

    public GetOptionsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // create a GoogleApiClient instance
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // connect is asynchronous, so the first onStartCommand usually finds the client not yet
        // connected and takes the callback branch.
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList<ResolveInfo> resolveInfoList = MediaUtils.getMediaReceivers(getPackageManager());

        final ArrayList<MediaTarget> mediaTargets = new ArrayList<>();
        final Map<String, Bitmap> iconMap = new ArrayMap<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // The preference key is the package name and activity class name joined with no
            // separator, the same key MainActivity toggles.
            if (PreferenceHelper.getEnabled(this, resolveInfo.activityInfo.packageName + resolveInfo.activityInfo.name)) {
                MediaTarget newMediaTarget = new MediaTarget(resolveInfo.loadLabel(getPackageManager()).toString(),
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name
                );
                LoggingUtils.debugLog("Adding Media Target " + newMediaTarget.getName());
                mediaTargets.add(newMediaTarget);
                // Icon keys are the package name, a dash and the visible label, and they form the
                // data item path. Two enabled receivers with the same package and label share a
                // key, so the later icon replaces the earlier one.
                iconMap.put(newMediaTarget.getPackageName() + "-" + newMediaTarget.getName(),
                        ImageUtils.getFullResIcon(this, resolveInfo)
                );

            }
        }
        // mediaTargets and iconMap are final so the anonymous callback can use them. When the
        // client is already connected, the data goes out at once.
        if (mGoogleApiClient.isConnected()) {
            // send data to Wear
            if (iconMap.size() > 0) {
                putIconMap(iconMap);
            }
            putTargetList(mediaTargets);
        } else {
            // Adds an extra listener that sends this start's data when the connection comes up,
            // because the service's own onConnected does nothing.
            mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    if (iconMap.size() > 0) {
                        putIconMap(iconMap);
                    }
                    putTargetList(mediaTargets);
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            });
        }
        // The system does not recreate the service after killing it; a new request from the watch
        // or a preference change starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    private void putIconMap(Map<String, Bitmap> iconMap) {
        Log.d(Constants.LOGTAG, GetOptionsService.class.getName() + String.format(" - sending %d icons", iconMap == null ? 0 : iconMap.size()));
        if (iconMap != null) {
            for (Map.Entry<String, Bitmap> stringBitmapEntry : iconMap.entrySet()) {
                Log.d(Constants.LOGTAG, GetOptionsService.class.getSimpleName() + " - Putting icon for " + stringBitmapEntry.getKey());

                // Each icon gets its own path, such as Constants.SEND_ICONS +
                // "/com.example-Player", and its bytes are stored under the same key inside the
                // map.
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(
                        Constants.SEND_ICONS + "/" + stringBitmapEntry.getKey());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument does not change the output.
                stringBitmapEntry.getValue().compress(Bitmap.CompressFormat.PNG, 100, stream);
                putDataMapRequest.getDataMap().putByteArray(stringBitmapEntry.getKey(), stream.toByteArray());
                // Size uses integer division by 1000, so an icon under 1000 bytes logs as 0kb.
                LoggingUtils.debugLog("Icon: " + stringBitmapEntry.getValue().getHeight() + "x" + stringBitmapEntry.getValue().getWidth() + " " + stream.size() / 1000 + "kb");
                Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest())
                        .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                            @Override
                            public void onResult(DataApi.DataItemResult dataItemResult) {
                                addedIcons += 1;
                                LoggingUtils.debugLog("Added Icon: " + addedIcons);
                            }
                        });
            }
        }
    }

    private void putTargetList(final List<MediaTarget> results) {

        LoggingUtils.debugLog(GetOptionsService.class.getName() + String.format(" - sending %d results", results == null ? 0 : results.size()));
        // A null or empty list takes the delete branch instead, so the watch does not keep a list
        // from an earlier run.
        if (results != null && results.size() > 0) {
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(
                    Constants.GET_OPTIONS);

            DataMap dataMap = putDataMapRequest.getDataMap();
            MediaTargetListSerializable mediaTargetListSerializable = new MediaTargetListSerializable();
            mediaTargetListSerializable.setMediaTargetList(results);
            // The list travels as one Java-serialized byte array under EXTRA_OPTIONS_LIST at the
            // GET_OPTIONS path. The reader needs compatible MediaTarget and
            // MediaTargetListSerializable classes to decode it.
            byte[] data = SerializationUtils.serialize(mediaTargetListSerializable);
            dataMap.putByteArray(Constants.EXTRA_OPTIONS_LIST, data);

            Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest())
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(DataApi.DataItemResult dataItemResult) {
                            // Stopping waits only for this list put's result, whatever its status;
                            // icon puts started earlier are not awaited.
                            GetOptionsService.this.stopSelf();
                        }
                    });
        } else {
            // Nothing to send, so remove the stale options list
            Wearable.DataApi.deleteDataItems(
                    mGoogleApiClient,
                    new Uri.Builder()
                            .scheme("wear")
                            .path(Constants.GET_OPTIONS)
                            .build())
                    .setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                        @Override
                        public void onResult(final DataApi.DeleteDataItemsResult deleteDataItemsResult) {
                            // Stops once the delete reports back, matching the put branch.
                            GetOptionsService.this.stopSelf();
                        }
                    });
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
