/*
 * Shows on the watch the media targets that a connected node publishes through the data layer, and
 * sends the chosen one back as a message. onCreate wires up the list, the empty view, the update
 * receiver and the API client. Connecting triggers refreshDataItems, and so does each options-list
 * broadcast while the client is connected. refreshDataItems rebuilds mMediaTargets from the item
 * that carries the serialized list and attaches icons from other items. sendSelectedTarget packs
 * the choice into a Parcel, sends it to every connected node, shows a confirmation and finishes
 * the activity.
 */
package ie.evbelor.playbackstarter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import ie.evbelor.playbackstarter.common.Constants;
import ie.evbelor.playbackstarter.common.models.MediaTarget;
import ie.evbelor.playbackstarter.common.models.MediaTargetListSerializable;
import ie.evbelor.playbackstarter.utils.LoggingUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

public class OptionsListActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient
        .OnConnectionFailedListener, WearableListView.ClickListener {

    /**
     * Shared by the refresh callback, the adapter and onClick. Adapter positions index straight
     * into it, so it is cleared and refilled in place rather than replaced.
     */
    private List<MediaTarget> mMediaTargets = new ArrayList<>();
    private WearableListView mWearableListView;
    private MyListAdapter mAdapter;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Key code from the launching intent, or KEYCODE_MEDIA_PLAY when absent. It is sent with every
     * selection and decides the background colour.
     */
    private int mKeyCode;
    private View mEmpty;

    /**
     * Ignores updates until the client is connected. Nothing is lost, because onConnected reloads
     * every data item anyway.
     */
    private BroadcastReceiver optionsListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mGoogleApiClient.isConnected()) {
                refreshDataItems();
            }
        }
    };

    /**
     * Only KEYCODE_MEDIA_PLAY changes the background; any other code keeps the layout's default.
     */
    private void changeBackgroundColor(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                mWearableListView.setBackgroundResource(R.color.primary_dark);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_options_list);
        LoggingUtils.debugLog(OptionsListActivity.class.getName() + " created.");
        mWearableListView = (WearableListView) findViewById(android.R.id.list);
        mEmpty = findViewById(android.R.id.empty);
        // A tap on the empty view asks every connected node to show its options by sending
        // SHOW_OPTIONS with an empty payload. The confirmation starts at once, without waiting for
        // the node lookup or the sends.
        mEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi
                        .GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        List<Node> nodes = getConnectedNodesResult.getNodes();
                        for(Node node : nodes)
                        {
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), Constants.SHOW_OPTIONS, new byte[0]);
                        }
                    }
                });
                Intent intent = new Intent(OptionsListActivity.this, ConfirmationActivity.class);
                intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
                startActivity(intent);
            }
        });
        mKeyCode = getIntent().getIntExtra(Constants.EXTRA_KEYCODE, KeyEvent.KEYCODE_MEDIA_PLAY);
        mAdapter = new MyListAdapter();
        mWearableListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(optionsListReceiver, new IntentFilter(WearConstants
                .ACTION_OPTIONS_LIST_UPDATED));
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        // Connecting is asynchronous; the first list load happens in onConnected.
        mGoogleApiClient.connect();
        mWearableListView.setClickListener(this);
        changeBackgroundColor(mKeyCode);
    }

    @Override
    public void onConnected(Bundle bundle) {
        LoggingUtils.debugLog(OptionsListActivity.class.getName() + " Api Client Connected");
        refreshDataItems();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Makes two passes over every data item. The first pass finds an item whose map holds
     * EXTRA_OPTIONS_LIST, deserializes it and fills mMediaTargets. The second pass looks up each
     * target's icon under the key package + "-" + name in any item and decodes it to a bitmap. For
     * example, a target with package "a.b" and name "X" looks for the key "a.b-X". A target with
     * no matching key keeps whatever icon it already had.
     */
    private void refreshDataItems() {
        PendingResult<DataItemBuffer> result = Wearable.DataApi.getDataItems(mGoogleApiClient);
        result.setResultCallback(new ResultCallback<DataItemBuffer>() {
            @Override
            public void onResult(DataItemBuffer dataItems) {
                LoggingUtils.debugLog(OptionsListActivity.class.getName() + " # of Data Items retrieved: " + dataItems
                        .getCount());
                // The list is cleared inside the callback. If no item holds a list, the result is
                // empty and the empty view is shown.
                mMediaTargets.clear();
                for (DataItem dataItem : dataItems) {
                    LoggingUtils.debugLog(dataItem.getUri().toString());
                    DataMap dataMap = DataMap.fromByteArray(dataItem.getData());
                    if (dataMap.containsKey(Constants.EXTRA_OPTIONS_LIST)) {
                        MediaTargetListSerializable mediaTargetList = SerializationUtils
                                .deserialize((byte[]) dataMap.get(Constants.EXTRA_OPTIONS_LIST));
                        mMediaTargets.addAll(mediaTargetList.getMediaTargetList());
                        // Only the first item found with the list key is used; any later ones are
                        // skipped.
                        break; // Should only be one item containing the list
                    }
                }
                for (MediaTarget mediaTarget : mMediaTargets) {
                    String icon_key = mediaTarget.getPackageName() + "-" + mediaTarget.getName();
                    LoggingUtils.debugLog("Finding icon for: " + icon_key);
                    for (DataItem dataItem : dataItems) {
                        DataMap dataMap = DataMap.fromByteArray(dataItem.getData());
                        if (dataMap.containsKey(icon_key)) {
                            LoggingUtils.debugLog("Icon Found");
                            byte[] iconBytes = dataMap.getByteArray(icon_key);
                            mediaTarget.setIcon(BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length));
                            break; // Icon found in separate DataItem, move to next MediaTarget
                        }
                    }
                }
                // The buffer is released only after both passes, since both iterate over it.
                dataItems.release();
                mAdapter.notifyDataSetChanged();
                if(mAdapter.getItemCount() == 0)
                {
                    mEmpty.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEmpty.setVisibility(View.GONE);
                }
                // With exactly one target the choice is made automatically, so the activity sends
                // it and finishes with no tap. Both tests read the size of the same list.
                if (mAdapter.getItemCount() == 1 && mMediaTargets.size() == 1) {
                    sendSelectedTarget(mMediaTargets.get(0));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(optionsListReceiver);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The position comes from the tag set in onBindViewHolder; it is null for a row that was
        // never bound.
        Integer position = (Integer) viewHolder.itemView.getTag(R.id.position_tag);
        if (position != null) {
            MediaTarget selectedMediaTarget = mMediaTargets.get(position);
            sendSelectedTarget(selectedMediaTarget);
        }
    }

    /**
     * Writes the name, package name, activity name and key code in that order; the receiving side
     * must read them back in the same order. The bytes are marshalled before recycle, so the array
     * outlives the Parcel. The activity finishes right after starting the confirmation, while the
     * node lookup and sends are still pending.
     */
    private void sendSelectedTarget(MediaTarget selectedMediaTarget) {
        Parcel selectionParcel = Parcel.obtain();
        // Makes sure writing begins at the start of the Parcel that obtain returned.
        selectionParcel.setDataPosition(0);
        selectionParcel.writeString(selectedMediaTarget.getName());
        selectionParcel.writeString(selectedMediaTarget.getPackageName());
        selectionParcel.writeString(selectedMediaTarget.getActivityName());
        selectionParcel.writeInt(mKeyCode);
        final byte[] marshalledParcel = selectionParcel.marshall();
        selectionParcel.recycle();
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi
                .GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                List<Node> nodes = getConnectedNodesResult.getNodes();
                for (Node node : nodes) {
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), Constants.SEND_SELECTION,
                            marshalledParcel).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>()
                            {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult)
                                {

                                }
                            });
                }
            }
        });
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * Reads mMediaTargets directly; refreshDataItems must call notifyDataSetChanged after every
     * change to that list.
     */
    public class MyListAdapter extends WearableListView.Adapter {

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WearableListView.ViewHolder(new MyItemView(OptionsListActivity.this));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            MediaTarget mediaTarget = mMediaTargets.get(position);
            // retrieve the custom view from the ViewHolder
            MyItemView itemView = (MyItemView) holder.itemView;
            Drawable drawable = new BitmapDrawable(getResources(), mediaTarget.getIcon());
            itemView.civIcon.setImageDrawable(drawable);
            itemView.tvName.setText(mediaTarget.getName());
            // Stores the position so that onClick can map the tapped row back to its target.
            holder.itemView.setTag(R.id.position_tag, position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across refreshes that reorder the
            // list.
            return position;
        }

        @Override
        public int getItemCount() {
            return mMediaTargets.size();
        }
    }

    /**
     * A list row whose centered item has its icon scaled 1.6x and its name fully opaque. Other
     * rows have the icon at normal scale and the name half transparent. The change animates over
     * 150 ms when animate is true and is set instantly otherwise.
     */
    final class MyItemView extends FrameLayout implements WearableListView.OnCenterProximityListener {

        private static final int ANIMATION_DURATION = 150;
        private static final float SCALE = 1.6f;

        @Bind(R.id.civIcon)
        ImageView civIcon;
        @Bind(R.id.tvName)
        TextView tvName;

        public MyItemView(Context context) {
            super(context);
            // Inflates row_option into this frame, then fills civIcon and tvName through the
            // generated binder.
            ButterKnife.bind(this, inflate(context, R.layout.row_option, this));
        }

        // WearableListView.OnCenterProximityListener implementation:
        @Override
        public void onCenterPosition(boolean animate) {
            if (animate) {
                civIcon.animate().scaleX(SCALE).scaleY(SCALE).setDuration(ANIMATION_DURATION).start();
                tvName.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
            } else {
                civIcon.setScaleX(SCALE);
                civIcon.setScaleY(SCALE);
                tvName.setAlpha(1f);
            }
        }

        @Override
        public void onNonCenterPosition(boolean animate) {
            if (animate) {
                civIcon.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
                tvName.animate().alpha(0.5f).setDuration(ANIMATION_DURATION).start();
            } else {
                civIcon.setScaleX(1f);
                civIcon.setScaleY(1f);
                tvName.setAlpha(0.5f);
            }
        }
    }
}
