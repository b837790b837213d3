/*
 * Robolectric tests of the phone side: the selection screen, GetOptionsService publishing to the
 * data layer, and the handling of messages from the watch. Each test starts with three installed
 * receivers, two of them in the package org.music. Messages go in through Host.send; results come
 * out as data items, MEDIA_BUTTON broadcasts, started activities and analytics lines. A receiver's
 * preference key is its package name followed directly by its class name, as in
 * org.radioorg.radio.Receiver.
 */
package ie.evbelor.playbackstarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

import ie.evbelor.playbackstarter.common.models.MediaTarget;
import ie.evbelor.playbackstarter.common.models.MediaTargetListSerializable;
import ie.evbelor.playbackstarter.utils.PreferenceHelper;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    private final Host host = new Host();

    @Before
    public void installMediaApps() {
        host.install("Radio", "org.radio", "org.radio.Receiver");
        host.install("Music", "org.music", "org.music.Receiver");
        host.install("Music Widget", "org.music", "org.music.WidgetReceiver");
    }

    /**
     * Opens the phone screen and runs the services it starts, checks the subtitle and that the
     * advertisement view stays hidden, then returns the list.
     */
    private ListView openPhoneScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run();
        assertEquals("Media apps offered on the watch", activity.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, activity.avAdvertisement.getVisibility());
        return activity.lvChoices;
    }

    @Test
    public void screenListsReceiversByLabelWithActivityNameOnlyForSharedPackage() {
        ListView list = openPhoneScreen();

        // Rows come in label order, not install order, and only receivers of org.music, the
        // package with two, show their class.
        assertEquals(3, list.getChildCount());
        assertEquals("[x] Music (org.music.Receiver)", Host.row(list.getChildAt(0)));
        assertEquals("[x] Music Widget (org.music.WidgetReceiver)", Host.row(list.getChildAt(1)));
        assertEquals("[x] Radio", Host.row(list.getChildAt(2)));
        assertTrue(host.hits().contains("screen=Selection {hit=screenview}"));
    }

    @Test
    public void tapTogglesReceiverAndPublishesAgain() {
        ListView list = openPhoneScreen();

        // Tapping row 2 disables Radio at once and queues a start of GetOptionsService, which is
        // only peeked at so that run still handles it.
        list.performItemClick(list.getChildAt(2), 2, 2);

        assertFalse(PreferenceHelper.getEnabled(host.app, "org.radioorg.radio.Receiver"));
        assertEquals(GetOptionsService.class.getName(), shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
        host.run();
        assertEquals("[ ] Radio", Host.row(list.getChildAt(2)));
        // Music and Music Widget stay published.
        assertEquals(2, publishedTargets().size());
    }

    private List<MediaTarget> publishedTargets() {
        // Null when there is no list item, as after the service deletes it.
        DataMap list = host.dataItems().get("/request/GetOptions");
        if (list == null) {
            return null;
        }
        // The item holds a serialized MediaTargetListSerializable under the key options_list.
        MediaTargetListSerializable targets = SerializationUtils.deserialize(list.getByteArray("options_list"));
        return targets.getMediaTargetList();
    }

    @Test
    public void servicePublishesIconsThenListOnceConnected() {
        // Started with no message, the service publishes on its own.
        host.app.startService(new Intent(host.app, GetOptionsService.class));
        host.run();

        Map<String, DataMap> items = host.dataItems();
        // Each icon gets its own item at /response/SendIcons/ plus package-label, for example
        // org.radio-Radio, with the bytes stored under that same key.
        assertTrue(items.get("/response/SendIcons/org.radio-Radio").getByteArray("org.radio-Radio").length > 0);
        assertTrue(items.containsKey("/response/SendIcons/org.music-Music Widget"));
        List<MediaTarget> targets = publishedTargets();
        assertEquals(3, targets.size());
        // The published order matches the screen (Music, Music Widget, Radio), so index 1 is the
        // widget receiver.
        assertEquals("org.music.WidgetReceiver", targets.get(1).getActivityName());
    }

    @Test
    public void connectedServiceLeavesDisabledOutDeletesListWhenNoneEnabledAndDisconnectsWhenDestroyed() {
        // Built outside Host so the test can call onStartCommand itself and destroy the service
        // after it stops.
        ServiceController<GetOptionsService> controller = Robolectric.buildService(GetOptionsService.class).create();
        GetOptionsService service = controller.get();
        host.run();
        // Disabling both org.music receivers leaves only Radio enabled.
        PreferenceHelper.toggleEnabled(host.app, "org.musicorg.music.Receiver");
        PreferenceHelper.toggleEnabled(host.app, "org.musicorg.music.WidgetReceiver");

        // A null intent is accepted, and the service still publishes.
        service.onStartCommand(null, 0, 1);
        host.run();
        assertEquals("Radio", publishedTargets().get(0).getName());
        assertEquals(1, publishedTargets().size());

        PreferenceHelper.toggleEnabled(host.app, "org.radioorg.radio.Receiver");
        service.onStartCommand(null, 0, 2);
        host.run();
        // With none enabled, the list item is deleted rather than published empty, and the service
        // stops itself.
        assertNull(publishedTargets());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // Read by field name, so renaming mGoogleApiClient breaks this line.
        assertFalse(((GoogleApiClient) ReflectionHelpers.getField(service, "mGoogleApiClient")).isConnected());
    }

    @Test
    public void getOptionsRequestSendsBuildInfoAsDimensionsAndPublishes() {
        // The two strings of the array show up as cd1 and cd2 on the event.
        host.send("/request/GetOptions", SerializationUtils.serialize(new String[]{"watch", "wear 2"}));

        assertTrue(host.hits().contains("screen=Main {hit=event, category=UX, action=GetOptions, cd1=watch, cd2=wear 2}"));
        assertEquals(3, publishedTargets().size());
    }

    @Test
    public void getOptionsRequestWithoutReadableStringArrayHasNoDimensions() {
        // Empty bytes, bytes that are not Java serialization, and an array of the wrong type each
        // still count as a request.
        host.send("/request/GetOptions", new byte[0]);
        host.send("/request/GetOptions", "not serialized".getBytes());
        host.send("/request/GetOptions", SerializationUtils.serialize(new Integer[]{1}));

        // Each hit line ends in a newline, so three matches split the text into four pieces, and 4
        // - 1 = 3 requests with no dimensions.
        assertEquals(3, host.hits().split("action=GetOptions}").length - 1);
        assertFalse(host.hits().contains("cd1"));
    }

    private void sendSelection(String label, String packageName, String receiver) {
        // The payload is a marshalled Parcel holding label, package, receiver class and key code,
        // written in that order.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(label);
        parcel.writeString(packageName);
        parcel.writeString(receiver);
        parcel.writeInt(KeyEvent.KEYCODE_MEDIA_PLAY);
        host.send("/response/Selection", parcel.marshall());
        parcel.recycle();
    }

    private static void assertKey(Intent intent, int action) {
        assertEquals(new ComponentName("org.music", "org.music.WidgetReceiver"), intent.getComponent());
        KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(action, key.getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, key.getKeyCode());
    }

    @Test
    public void selectionForwardsKeyDownThenUpToRunningReceiverOnly() throws Exception {
        host.running("org.music");

        sendSelection("Music Widget", "org.music", "org.music.WidgetReceiver");

        // A count of 0 reads at once: for a running app the keys have already been sent by the
        // time send returns.
        List<Intent> keys = host.mediaButtons(0);
        assertEquals(2, keys.size());
        assertKey(keys.get(0), KeyEvent.ACTION_DOWN);
        assertKey(keys.get(1), KeyEvent.ACTION_UP);
        // The event label joins the package and the label with " - ".
        assertTrue(host.hits().contains("screen=Options List {hit=event, category=UX, action=SendSelection, label=org.music - Music Widget}"));
    }

    @Test
    public void selectionLaunchesAppNotRunningAndSendsKeysAfterWait() throws Exception {
        sendSelection("Music Widget", "org.music", "org.music.WidgetReceiver");

        // The app is not running, so its launcher opens first and the keys come only after a wait.
        assertEquals("org.music.Launcher", shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, host.mediaButtons(0).size());
        // Waits up to eight seconds for the delayed down and up.
        List<Intent> keys = host.mediaButtons(2);
        assertKey(keys.get(0), KeyEvent.ACTION_DOWN);
        assertKey(keys.get(1), KeyEvent.ACTION_UP);
    }

    @Test
    public void selectionMatchingNoReceiverForwardsNothingButSendsEvent() throws Exception {
        host.running("org.music");

        // The label Music with the widget's class matches no installed receiver, so no key is
        // sent, yet the event is still logged with that label.
        sendSelection("Music", "org.music", "org.music.WidgetReceiver");

        assertEquals(0, host.mediaButtons(0).size());
        assertTrue(host.hits().contains("action=SendSelection, label=org.music - Music}"));
    }

    @Test
    public void showOptionsOpensPhoneScreenInNewTask() {
        host.send("/request/ShowOptions", new byte[0]);

        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Android requires NEW_TASK to start an activity from outside an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(host.hits().contains("screen=Options List {hit=event, category=UX, action=ShowOptions}"));
    }

    @Test
    public void otherPathIsLoggedAsUnknown() {
        // An unknown path with null data is logged as Unknown, with the path as its label.
        host.send("/request/Other", null);

        assertTrue(host.hits().contains("{hit=event, category=UX, action=Unknown, label=/request/Other}"));
    }
}
