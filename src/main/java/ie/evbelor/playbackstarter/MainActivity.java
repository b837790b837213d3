/*
 * Shows every media button receiver on the phone with its icon and a checkbox for whether it is
 * enabled in preferences, and tapping a row toggles that preference. The preference change
 * listener then redraws the list and starts GetOptionsService so the watch gets the new set. The
 * activity also logs a screen view and shows a banner ad that it pauses, resumes and destroys
 * along with itself.
 */
package ie.evbelor.playbackstarter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ie.evbelor.playbackstarter.common.models.MediaTarget;
import ie.evbelor.playbackstarter.utils.ImageUtils;
import ie.evbelor.playbackstarter.utils.MediaUtils;
import ie.evbelor.playbackstarter.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {

    @Bind(R.id.lvChoices)
    protected ListView lvChoices;
    @Bind(R.id.avAdvertisement)
    protected AdView avAdvertisement;

    /**
     * Filled once in onCreate and not refreshed, so receivers installed while the activity is open
     * appear only after it is recreated.
     */
    private List<MediaTarget> mMediaTargets = new ArrayList<>();
    private MediaTargetAdapter mMediaTargetAdapter = new MediaTargetAdapter();
    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly, and a local
     * listener could be collected and stop firing. A change to any key in the file triggers it,
     * not only toggles from this screen.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            mMediaTargetAdapter.notifyDataSetChanged();
            startService(new Intent(MainActivity.this, GetOptionsService.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView so the bound views exist, since lvChoices and avAdvertisement
        // are used right after.
        ButterKnife.bind(this);

        getSupportActionBar().setSubtitle(R.string.subtitle_activity_main);

        // Get tracker.
        Tracker tracker = ((PlaybackStarterApplication) getApplication()).getTracker();
        tracker.setScreenName("Selection");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        avAdvertisement.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only after an ad loads, so a failed load leaves its
                // layout visibility unchanged.
                avAdvertisement.setVisibility(View.VISIBLE);
            }
        });
        avAdvertisement.loadAd(new AdRequest.Builder().build());

        for (ResolveInfo resolveInfo : MediaUtils.getMediaReceivers(getPackageManager())) {
            MediaTarget newMediaTarget = new MediaTarget(resolveInfo.loadLabel(getPackageManager()).toString(),
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name
            );
            // Unlike GetOptionsService, this lists all receivers, enabled or not, with each icon
            // loaded up front.
            newMediaTarget.setIcon(ImageUtils.getFullResIcon(this, resolveInfo));
            mMediaTargets.add(
                    newMediaTarget
            );
        }
        lvChoices.setAdapter(mMediaTargetAdapter);

        // Registered on the same preferences file PreferenceHelper uses; onDestroy unregisters it
        // to pair with this call.
        getSharedPreferences(PreferenceHelper.PREFS_NAME, MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        avAdvertisement.resume();
    }

    @Override
    protected void onPause() {
        avAdvertisement.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        avAdvertisement.destroy();
        getSharedPreferences(PreferenceHelper.PREFS_NAME, MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @OnItemClick(R.id.lvChoices)
    protected void itemClicked(int position) {
        MediaTarget mediaTarget = mMediaTargetAdapter.getItem(position);
        // Only the preference changes here. The checkbox redraw and the resend to the watch come
        // from mOnSharedPreferenceChangeListener.
        PreferenceHelper.toggleEnabled(this, mediaTarget.getPackageName()  + mediaTarget.getActivityName());
    }

    // <Helpers>
    class MediaTargetAdapter extends BaseAdapter {
        /**
         * Two row layouts exist, and getViewTypeCount returns 2 to match, so a recycled row is
         * handed back only for the same type.
         */
        static final int NORMAL = 0;
        static final int WITH_ACTIVITY_NAME = 1;



        @Override
        public int getCount() {
            return mMediaTargets.size();
        }

        @Override
        public MediaTarget getItem(int position) {
            return mMediaTargets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * For a package with two receivers, both rows count 2 and get WITH_ACTIVITY_NAME. A
         * package with one receiver counts 1, since the item itself is always counted. Each call
         * scans the whole list.
         */
        @Override
        public int getItemViewType(int position) {
            MediaTarget mediaTarget = getItem(position);
            // Is there more than one package with that name, if so we'll show the activity name
            int count = 0;
            for (MediaTarget target : mMediaTargets) {
                if (target.getPackageName().equals(mediaTarget.getPackageName())) {
                    count += 1;
                }
            }
            return count == 1 ? NORMAL : WITH_ACTIVITY_NAME;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaTarget mediaTarget = getItem(position);
            // A fresh holder is made on each call but is replaced by the tagged one when a
            // recycled view is passed in.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case NORMAL:
                        convertView = getLayoutInflater().inflate(R.layout.row_playback_target, parent, false);
                        break;
                    case WITH_ACTIVITY_NAME:
                        convertView = getLayoutInflater().inflate(R.layout.row_playback_target_with_activity, parent, false);
                        break;
                }
                ButterKnife.bind(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.ivIcon.setImageBitmap(mediaTarget.getIcon());
            viewHolder.tvName.setText(mediaTarget.getName());
            // The checked state is read from preferences on every bind, using the same
            // package-plus-activity key as itemClicked.
            viewHolder.cbSelected.setChecked(PreferenceHelper.getEnabled(
                    MainActivity.this,
                    mediaTarget.getPackageName()  + mediaTarget.getActivityName())
            );

            // The null check covers a layout without tvActivityName; a NORMAL row never shows the
            // activity name.
            if (getItemViewType(position) == WITH_ACTIVITY_NAME && viewHolder.tvActivityName != null) {
                viewHolder.tvActivityName.setText(mediaTarget.getActivityName());
            }
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.ivIcon)
            ImageView ivIcon;
            @Bind(R.id.tvName)
            TextView tvName;
            @Bind(R.id.cbSelected)
            CheckBox cbSelected;
            /**
             * Marked Nullable so binding succeeds for row layouts that lack the activity name
             * view.
             */
            @Bind(R.id.tvActivityName)
            @Nullable
            TextView tvActivityName;
        }
    }
    // </Helpers>
}
