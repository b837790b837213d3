/*
 * Each method installs the listed apps and opens one screen through the same Host steps the tests
 * use. It prints the screen, taps once if asked and prints it again, then lists the activities
 * opened and the analytics hits. On the watch path the phone first gets the GetOptions request, so
 * its list is published before the watch screen opens. If the screen has finished after a
 * selection, the key events delivered to receivers are printed as well.
 */
package ie.evbelor.playbackstarter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.wearable.view.WearableListView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the phone app (-Dtest=Launcher#phone) or the watch app (-Dtest=Launcher#watch) under
 * Robolectric, its host, and prints what the screen shows; -Dapps=FILE names the media apps to
 * install, -Dtap=N taps the Nth row or item (counted from 0; the empty view when there is none).
 * No surefire pattern picks it up: it runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final Host host = new Host();
    /**
     * The path is relative to the working directory; the default applies when -Dapps is not given.
     */
    private final String apps = System.getProperty("apps", "stubs/media-apps.txt");
    private final String tap = System.getProperty("tap");

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void phone() throws Exception {
        host.install(apps);
        MainActivity phone = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        host.run();
        printPhone(phone);
        if (tap != null) {
            int row = Integer.parseInt(tap);
            // The row number is used as child index, position and id alike, so it counts only the
            // rows now laid out.
            phone.lvChoices.performItemClick(phone.lvChoices.getChildAt(row), row, row);
            host.run();
            System.out.println("Tapped row " + row + ": " + Host.row(phone.lvChoices.getChildAt(row)));
            printPhone(phone);
        }
        printDone();
    }

    @Test
    public void watch() throws Exception {
        host.install(apps);
        // The request the watch sends on opening, carrying the manufacturer, model and release as
        // a serialized String array.
        host.send("/request/GetOptions", SerializationUtils.serialize(new String[]{Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE}));
        OptionsListActivity watch = Robolectric.buildActivity(OptionsListActivity.class, launcherIntent()).setup().get();
        host.run();
        printWatch(watch);
        // There is no tap once the screen has finished, as when a single target was sent without
        // one.
        if (tap != null && !watch.isFinishing()) {
            WearableListView list = (WearableListView) watch.findViewById(android.R.id.list);
            View empty = watch.findViewById(android.R.id.empty);
            // When the empty view shows, it is tapped whatever number was given.
            if (empty.getVisibility() == View.VISIBLE) {
                System.out.println("Tapped the empty view");
                empty.performClick();
            } else {
                System.out.println("Tapped item " + tap);
                list.getChildAt(Integer.parseInt(tap)).performClick();
            }
            host.run();
            printWatch(watch);
        }
        if (watch.isFinishing()) {
            // Waits for the key down and the key up; any action other than ACTION_DOWN prints as
            // up.
            for (Intent key : host.mediaButtons(2)) {
                KeyEvent event = key.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                System.out.println("Key sent to " + key.getComponent().flattenToShortString() + ": "
                        + (event.getAction() == KeyEvent.ACTION_DOWN ? "down" : "up") + ", key code " + event.getKeyCode());
            }
        }
        printDone();
    }

    private static void printPhone(MainActivity phone) {
        System.out.println("Phone screen: " + phone.getTitle() + " - " + phone.getSupportActionBar().getSubtitle());
        ListView rows = phone.lvChoices;
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  " + i + " " + Host.row(rows.getChildAt(i)));
        }
    }

    private static void printWatch(OptionsListActivity watch) {
        System.out.println("Watch screen:" + (watch.isFinishing() ? " finished" : ""));
        TextView empty = (TextView) watch.findViewById(android.R.id.empty);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("  " + empty.getText());
        }
        List<String> items = Host.items((WearableListView) watch.findViewById(android.R.id.list));
        for (int i = 0; i < items.size(); i++) {
            System.out.println("  " + i + " " + items.get(i));
        }
    }

    private void printDone() {
        List<String> opened = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            // Each activity is put at the front, so lines print in the reverse of the order they
            // are taken from the queue.
            opened.add(0, "Activity opened: " + intent.getComponent().flattenToShortString());
        }
        // The newline is added only when there is at least one line, so no blank line comes before
        // the hits.
        System.out.print(String.join("\n", opened) + (opened.isEmpty() ? "" : "\n"));
        System.out.print("Analytics hits:\n" + host.hits());
    }
}
