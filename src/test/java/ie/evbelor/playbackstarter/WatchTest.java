/*
 * Robolectric tests of the watch screen, OptionsListActivity, fed by the phone side in the same
 * process: publish runs GetOptionsService, which puts the list and icons into the data layer the
 * screen reads. Each test installs three running apps, and toggling a preference before publishing
 * removes that receiver from what the watch gets. A tap, or a single remaining target, leads to
 * two MEDIA_BUTTON broadcasts to the chosen receiver and an open-on-phone confirmation, after
 * which the screen finishes.
 */
package ie.evbelor.playbackstarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.KeyEvent;
import android.view.View;

import ie.evbelor.playbackstarter.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    private final Host host = new Host();
    /**
     * Set by openWatchScreen; every test must open the screen, since closeWatchScreen destroys the
     * controller without checking for null.
     */
    private ActivityController<OptionsListActivity> controller;
    private OptionsListActivity watch;

    @Before
    public void installMediaApps() {
        host.install("Radio", "org.radio", "org.radio.Receiver");
        host.install("Music", "org.music", "org.music.Receiver");
        host.install("Podcasts", "org.podcasts", "org.podcasts.Receiver");
        // All three apps run, so a selection sends its keys without launching an app and waiting.
        host.running("org.radio", "org.music", "org.podcasts");
    }

    /** Unregisters the screen from LocalBroadcastManager, whose instance outlives a test. */
    @After
    public void closeWatchScreen() {
        controller.destroy();
    }

    /** The phone publishes its enabled receivers, as it does when one is toggled. */
    private void publish() {
        host.app.startService(new Intent(host.app, GetOptionsService.class));
        host.run();
    }

    /** The phone publishes its enabled receivers, then the watch screen opens. */
    private WearableListView openWatchScreen() {
        publish();
        // The screen opens after publishing, so the list and icons are already there to load.
        controller = Robolectric.buildActivity(OptionsListActivity.class).setup();
        watch = controller.get();
        host.run();
        return (WearableListView) watch.findViewById(android.R.id.list);
    }

    private void assertSelectionSentAndConfirmed(String receiver) throws Exception {
        List<Intent> keys = host.mediaButtons(2);
        assertEquals(2, keys.size());
        assertEquals(receiver, keys.get(0).getComponent().getClassName());
        // Only the first intent's receiver and the second intent's key code are checked.
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, ((KeyEvent) keys.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        assertConfirmed();
        assertTrue(watch.isFinishing());
    }

    private void assertConfirmed() {
        // Taken from the watch activity's own queue, so it is the confirmation that the screen
        // started.
        Intent confirmation = shadowOf(watch).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(ConfirmationActivity.OPEN_ON_PHONE_ANIMATION, confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
    }

    @Test
    public void screenShowsPublishedTargetsWithIcons() {
        WearableListView list = openWatchScreen();

        // Items come in label order, each with the icon the phone published.
        assertEquals(List.of("Music (icon)", "Podcasts (icon)", "Radio (icon)"), Host.items(list));
        assertEquals(View.GONE, watch.findViewById(android.R.id.empty).getVisibility());
        assertEquals(watch.getResources().getColor(R.color.primary_dark), ((ColorDrawable) list.getBackground()).getColor());
    }

    @Test
    public void tapSendsSelectionToPhoneAndConfirms() throws Exception {
        WearableListView list = openWatchScreen();

        // Item 1 is Podcasts.
        list.getChildAt(1).performClick();
        host.run();

        assertSelectionSentAndConfirmed("org.podcasts.Receiver");
    }

    @Test
    public void onlyTargetIsSentAtOnce() throws Exception {
        // With only Music left, the screen sends it at once without a tap.
        PreferenceHelper.toggleEnabled(host.app, "org.radioorg.radio.Receiver");
        PreferenceHelper.toggleEnabled(host.app, "org.podcastsorg.podcasts.Receiver");

        openWatchScreen();

        assertSelectionSentAndConfirmed("org.music.Receiver");
    }

    @Test
    public void emptyListTapAsksPhoneToShowOptions() {
        // With all three disabled, the published list is deleted and the empty view shows.
        for (String receiver : new String[]{"org.radioorg.radio.Receiver", "org.musicorg.music.Receiver", "org.podcastsorg.podcasts.Receiver"}) {
            PreferenceHelper.toggleEnabled(host.app, receiver);
        }
        openWatchScreen();
        View empty = watch.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        empty.performClick();
        host.run();

        // The empty-view tap makes the phone open its main screen, seen here because both sides
        // share one process.
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertConfirmed();
        // Unlike a selection, this tap leaves the watch screen open.
        assertFalse(watch.isFinishing());
    }

    @Test
    public void openScreenReloadsWhenListChangesOrIsDeleted() {
        WearableListView list = openWatchScreen();

        PreferenceHelper.toggleEnabled(host.app, "org.musicorg.music.Receiver");
        // Publishing while the screen is open updates it in place, without reopening.
        publish();
        assertEquals(List.of("Podcasts (icon)", "Radio (icon)"), Host.items(list));

        PreferenceHelper.toggleEnabled(host.app, "org.radioorg.radio.Receiver");
        PreferenceHelper.toggleEnabled(host.app, "org.podcastsorg.podcasts.Receiver");
        publish();
        // A deleted list empties the screen and brings back the empty view.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, watch.findViewById(android.R.id.empty).getVisibility());
    }
}
