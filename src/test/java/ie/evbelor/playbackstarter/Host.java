/*
 * Plays the Android host around the app in Robolectric tests. Tests install fake media apps and
 * mark some of them running, then act on the app and call run. Run drains the main looper and
 * hands each queued startService intent to one live instance per service class, destroying any
 * service that stopped itself. The other methods read results back: MEDIA_BUTTON broadcasts,
 * data-layer items, analytics log lines, and the text of phone rows and watch items. The service
 * map and the start id last as long as the Host, which each test creates once.
 */
package ie.evbelor.playbackstarter;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part, as Android does it: installs media apps, and runs the main looper and every
 * service that the apps start until nothing is left to do.
 */
final class Host {

    /**
     * The Robolectric application of the running test; tests read preferences, started activities
     * and the shadow queues through it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class name, kept in insertion order, so a service started twice
     * gets both commands on the same instance until it stops itself.
     */
    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /**
     * Shared by all services and bumped before each command, so the first start id is 1 and no two
     * commands share one.
     */
    private int startId;

    /** Installs an app with a launcher activity and a MEDIA_BUTTON receiver. */
    void install(String label, String packageName, String receiver) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = receiver;
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packageManager.addOrUpdateReceiver(info);
        packageManager.addIntentFilterForReceiver(new ComponentName(packageName, receiver), new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        // The launcher class is always the package plus .Launcher, for example org.music.Launcher,
        // which the app opens when the target's package is not running.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        // IfNotPresent stops a second receiver of the same package, such as Music Widget, from
        // adding a second launcher activity.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, main);
    }

    /** Installs the apps that a file lists, one receiver a line: label, package, receiver class. */
    void install(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            // Commas split the line and the spaces around them are dropped, so "Radio, org.radio ,
            // org.radio.Receiver" gives three clean fields.
            String[] fields = line.trim().split("\\s*,\\s*");
            // Blank lines and lines without exactly three fields are skipped; a # in the first
            // column skips a line even when it has three.
            if (fields.length == 3 && !line.startsWith("#")) {
                install(fields[0], fields[1], fields[2]);
            }
        }
    }

    /**
     * Runs the work posted to the main looper. Robolectric hands an ordered broadcast's result
     * receiver its pending result when the broadcast is sent, not when it is delivered, so one
     * receiver given for two broadcasts sent together (as MediaUtils does, which Android allows)
     * is finished twice: that fault of the host's is passed over.
     */
    void idle() {
        // The exception stops the drain partway, so the loop idles again to run what is still
        // queued; only that one message is swallowed.
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (IllegalStateException e) {
                if (!"Broadcast already finished".equals(e.getMessage())) {
                    throw e;
                }
            }
        }
    }

    /** Marks the apps of these packages as running. */
    void running(String... packageNames) {
        // The process name stands for the package; the list replaces the whole running set, so one
        // call must name every running package.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String packageName : packageNames) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = packageName;
            processes.add(process);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** Runs posted work and started services, as Android would, until nothing is left. */
    void run() {
        // Idling first lets work posted before the call, such as an activity's setup, start its
        // services.
        idle();
        // Intents are taken one at a time in order, so services started while another is handled
        // are picked up by the same loop, which ends when the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                try {
                    // Built and created only on its first start, from the class named in the
                    // intent's component.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, service);
            }
            // Called directly with flags 0; the returned mode is ignored, so nothing is ever
            // restarted.
            service.get().onStartCommand(intent, 0, ++startId);
            // Idling after each command lets the service finish its posted work before the check
            // for stopping.
            idle();
            for (String started : new ArrayList<>(running.keySet())) {
                // A service that called stopSelf is destroyed and forgotten, so its next start
                // creates a fresh instance.
                if (shadowOf(running.get(started).get()).isStoppedBySelf()) {
                    running.remove(started).destroy();
                }
            }
        }
    }

    /** The MEDIA_BUTTON broadcasts sent so far, waiting up to eight seconds for the count given. */
    List<Intent> mediaButtons(int count) throws InterruptedException {
        // Polls every 50 ms and returns once at least count broadcasts have been sent, or whatever
        // there is after eight seconds; a count of 0 returns at once. The list holds every
        // MEDIA_BUTTON broadcast sent so far, not only new ones.
        for (long end = System.currentTimeMillis() + 8000; ; Thread.sleep(50)) {
            List<Intent> sent = new ArrayList<>();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                    sent.add(intent);
                }
            }
            if (sent.size() >= count || System.currentTimeMillis() > end) {
                return sent;
            }
        }
    }

    private GoogleApiClient client() {
        return new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
    }

    /** Sends a message through the data layer as the other device would, then runs. */
    void send(String path, byte[] data) {
        // Sent from the node id peer; the run that follows handles whatever services the message
        // starts.
        Wearable.MessageApi.sendMessage(client(), "peer", path, data);
        run();
    }

    /** The data items in the data layer, by path. */
    Map<String, DataMap> dataItems() {
        Map<String, DataMap> items = new LinkedHashMap<>();
        // The callback fills the map; idle runs before the return so that a callback posted to the
        // main looper has already run.
        Wearable.DataApi.getDataItems(client()).setResultCallback(buffer -> {
            for (DataItem item : buffer) {
                // Keyed by URI path, such as /request/GetOptions, with the item's bytes read back
                // as a DataMap.
                items.put(item.getUri().getPath(), DataMap.fromByteArray(item.getData()));
            }
        });
        idle();
        return items;
    }

    /** A phone row as it shows: "[x] label (receiver class)", the class only where the row has it. */
    static String row(View row) {
        // Null when the row has no activity-name view, and then no suffix is added: "[x] Radio"
        // against "[x] Music (org.music.Receiver)".
        TextView activityName = (TextView) row.findViewById(R.id.tvActivityName);
        return (((CheckBox) row.findViewById(R.id.cbSelected)).isChecked() ? "[x] " : "[ ] ")
                + ((TextView) row.findViewById(R.id.tvName)).getText()
                + (activityName == null ? "" : " (" + activityName.getText() + ")");
    }

    /** The watch's items as they show: "label (icon)", or "(no icon)" where none arrived. */
    static List<String> items(WearableListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            OptionsListActivity.MyItemView item = (OptionsListActivity.MyItemView) list.getChildAt(i);
            // An item has an icon when its BitmapDrawable holds a bitmap; a drawable of another
            // type fails the cast.
            boolean icon = ((BitmapDrawable) item.civIcon.getDrawable()).getBitmap() != null;
            items.add(item.tvName.getText() + (icon ? " (icon)" : " (no icon)"));
        }
        return items;
    }

    /** The analytics hits logged so far, one a line. */
    String hits() {
        StringBuilder hits = new StringBuilder();
        // Reads only entries under the tag Analytics; tests look for pieces such as
        // {hit=screenview} in the joined text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits.append(item.msg).append('\n');
        }
        return hits.toString();
    }
}
