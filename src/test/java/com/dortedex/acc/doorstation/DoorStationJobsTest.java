package com.dortedex.acc.doorstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.dortedex.acc.AppHost;
import com.dortedex.acc.CameraOverviewActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.acc.doorstation.permission.BGExecutionPreferences;
import com.dortedex.acc.doorstation.permission.MicPermissionPreferences;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.notifications.AxisFirebaseMessagingService;
import com.dortedex.acc.video.VideoActivity;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;
import com.dortedex.stubs.camera.RtspStandIn;
import com.dortedex.stubs.camera.StandInCamera;
import com.dortedex.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import bolts.CancellationTokenSource;
import bolts.Task;

/** The door station jobs against a stand-in door station: a call from its push message, opening the door, permissions. */
@RunWith(RobolectricTestRunner.class)
public class DoorStationJobsTest {
    private static final String SERIAL = "ACCC8E00D001";
    private static final String ROOT_PASSWORD = "root-pass";
    private static final String SITE_PASSWORD = "site-pass";
    /** The door relay is the stand-in's second port (IOPort.I1, usage Door, pulse time 5 s). */
    private static final String DOOR_PULSE = "2:/5000\\";

    /**
     * The temporary folder is a class rule, so it exists before the first test and is shared by
     * every test that writes the clip.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCamera door;
    private RtspStandIn rtsp;
    private CloudStandIn cloud;
    private Site site;
    /**
     * The controller is kept across ringingNotification calls so later intents reach the same
     * running service, and it is rebuilt only after the service has stopped itself.
     */
    private ServiceController<DoorStationNotificationService> ringer;

    @Before
    public void setUp() throws Exception {
        rtsp = new RtspStandIn(RtspStandIn.makeClip(new File(folder.getRoot(), "clip.h264"), 2, 10), 10,
                "ACCAdmin", SITE_PASSWORD).start();
        door = new StandInCamera(StandInCamera.ProductType.DOOR_STATION, SERIAL, "I8116-E", ROOT_PASSWORD)
                .setRtsp(rtsp).start();
        // The site's user, as installing the site leaves it on the device.
        VapixDevice root = new VapixDevice(door.getAddress(), door.getPort(), "root", ROOT_PASSWORD, SERIAL);
        Task<Void> added = new PwdGrpClient().addUserAsync(root, new CancellationTokenSource().getToken(),
                new VapixUser("ACCAdmin", SITE_PASSWORD, "users", Arrays.asList("admin", "operator", "viewer"), null));
        added.waitForCompletion();
        // The assertion message is the task's error, so a failed user creation shows why it
        // failed.
        assertFalse(String.valueOf(added.getError()), added.isFaulted());
        // The site as syncing saves it, with the door station's address on the local network.
        site = new Site("4711", "Home", 1, Site.SyncStatus.IN_SYNC);
        // The site is saved first and its door station row after it, both asserted so a failed
        // save stops the test here.
        assertTrue(site.save());
        assertTrue(new MyAxisCamera.Builder().localAddress(door.getAddress()).localPort(door.getPort())
                .name("Front door").serialNumber(SERIAL).videoSourceIndex(0).site(site).build().save());
        // Signed in to the cloud account the site is synced with (no remote access set up: no blob);
        // the site was opened before, which stores its password.
        cloud = new CloudStandIn().start();
        AuthPrefsHelper auth = new AuthPrefsHelper(app);
        auth.setAccessToken("account-token", "account-secret");
        // The site password is stored under the site's content provider id.
        auth.setSitePassword(site.getContentProviderId(), SITE_PASSWORD);
        SiteResourcesUrlHolder.setUrls(cloud.getBaseUrl(), cloud.getBaseUrl());
    }

    @After
    public void tearDown() {
        // The call manager and the cloud hosts are process-wide: leave them as a fresh start has them.
        if (DoorStationCallManager.getInstance().getCurrentCall() != null) {
            DoorStationCallManager.getInstance().failCall(app);
        }
        // Passing null for both URLs clears them for the next test.
        SiteResourcesUrlHolder.setUrls(null, null);
        door.stop();
        rtsp.close();
        cloud.close();
    }

    /** Push → ringing notification → call screen with snapshot, then video → answer and talk → hang up. */
    @Test
    public void pushedCallIsAnsweredWithVideoAndTalkBackThenHungUp() {
        Activity screen = ringAndOpenCallScreen();
        DoorStationCall call = DoorStationCallManager.getInstance().getCurrentCall();
        assertEquals("Front door", text(screen, R.id.door_station_calling_name));
        assertEquals(app.getString(R.string.door_station_call_status_incoming), text(screen, R.id.door_station_call_status));
        ImageView snapshot = screen.findViewById(R.id.door_station_snapshot);
        // The snapshot is shown first, before any video surface exists, and its placeholder is
        // hidden once it is.
        AppHost.waitFor("the snapshot", () -> snapshot.getVisibility() == View.VISIBLE);
        assertNotNull(snapshot.getDrawable());
        assertEquals(View.GONE, screen.findViewById(R.id.door_station_snapshot_placeholder).getVisibility());

        // Once the video view has a surface and a decoder, the video replaces the snapshot, and
        // the door has received at least one stream request.
        provideVideoSurface(screen);
        AppHost.waitFor("the video replacing the snapshot", () -> snapshot.getVisibility() == View.GONE);
        assertFalse(door.getStreamRequests().isEmpty());

        screen.findViewById(R.id.btn_door_station_accept_call).performClick();
        // Accepting changes the call state at once, during the click itself.
        assertEquals(DoorStationCall.CallState.ONGOING, call.getState());
        assertNull("ringing notification left", ringingNotification());
        AppHost.waitFor("talk-back audio at the door", () -> door.getAudioBytesReceived() > 0);
        assertTrue(text(screen, R.id.door_station_call_status).startsWith("Ongoing"));

        screen.findViewById(R.id.btn_door_station_dismiss_call).performClick();
        assertEquals(DoorStationCall.CallState.ENDED, call.getState());
        assertNull(DoorStationCallManager.getInstance().getCurrentCall());
        // One second of looper time lets the call screen's delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    /** A ringing call ends by decline, by "ignore" on the notification and after 30 s of ringing. */
    @Test
    public void ringingCallEndsByDeclineIgnoreOrTimeout() throws Exception {
        Activity screen = ringAndOpenCallScreen();
        // Declining while the call rings must leave no call and no call notification behind.
        screen.findViewById(R.id.btn_door_station_dismiss_call).performClick();
        assertIdleWithoutRinging();

        // This ring is not opened on screen; it is ended from the notification's first action,
        // which must be "ignore".
        push(SERIAL, "CallStateChangeInitiated");
        Notification notification = ringingNotification();
        assertEquals(app.getString(R.string.door_station_notification_action_ignore), notification.actions[0].title.toString());
        // The action's pending intent is sent, and the idle() that follows runs the work it posts.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertIdleWithoutRinging();

        screen = ringAndOpenCallScreen();
        DoorStationCall call = DoorStationCallManager.getInstance().getCurrentCall();
        // After 29 seconds the same call is still ringing. One more second reaches 30, the ringing
        // timeout, and the call ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertSame(call, DoorStationCallManager.getInstance().getCurrentCall());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.waitFor("the ringing timeout", () -> call.getState() == DoorStationCall.CallState.ENDED);
        assertIdleWithoutRinging();
        AppHost.waitForWithClock("the call screen closed", screen::isFinishing);
    }

    /** The call state machine: idle → ringing → ongoing; unknown senders, a second caller and calls without the microphone are dropped. */
    @Test
    public void callStateRules() throws Exception {
        DoorStationCallManager manager = DoorStationCallManager.getInstance();
        // The door's challenge count is recorded so the test can check that the dropped calls
        // below made no authenticated request to the door.
        int challenges = door.getChallengesSent();
        // This serial belongs to no saved device, so the push starts no call.
        push("ACCC8E00FFFF", "CallStateChangeInitiated");
        assertNull("call from a device of no site", manager.getCurrentCall());
        // The microphone permission has not been granted yet in this test, so the call is dropped.
        push(SERIAL, "CallStateChangeInitiated");
        assertNull("call without the microphone permission", manager.getCurrentCall());
        assertEquals(challenges, door.getChallengesSent());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        push(SERIAL, "CallStateChangeInitiated");
        DoorStationCall call = manager.getCurrentCall();
        assertEquals(DoorStationCall.CallState.RINGING, call.getState());
        // A second door station of the site calls while this one rings: dropped.
        assertTrue(new MyAxisCamera.Builder().localAddress("127.0.0.1").localPort(80).name("Back door")
                .serialNumber("ACCC8E00D002").videoSourceIndex(0).site(site).build().save());
        push("ACCC8E00D002", "CallStateChangeInitiated");
        assertSame(call, manager.getCurrentCall());
        assertEquals(DoorStationCall.CallState.RINGING, call.getState());

        manager.answerCall(app);
        assertEquals(DoorStationCall.CallState.ONGOING, call.getState());
        // While a call is ongoing, a "no answer" event from its door and a new call from another
        // door both leave it unchanged.
        push(SERIAL, "CallStateChangeNoAnswer");
        push("ACCC8E00D002", "CallStateChangeInitiated");
        assertSame(call, manager.getCurrentCall());
        assertEquals(DoorStationCall.CallState.ONGOING, call.getState());
        manager.hangUpCall(app);
        assertEquals(DoorStationCall.CallState.ENDED, call.getState());

        // Answered at another phone: the ringing here ends.
        push(SERIAL, "CallStateChangeInitiated");
        DoorStationCall second = manager.getCurrentCall();
        // An "accepted by remote" event ends the call that is ringing here and clears the current
        // call.
        push(SERIAL, "CallStateChangeAcceptedByRemote");
        assertEquals(DoorStationCall.CallState.ENDED, second.getState());
        assertNull(manager.getCurrentCall());
    }

    /** Open the door from the call screen (behind the biometric prompt when locked) and from the live view. */
    @Test
    public void doorOpensFromCallScreenAndLiveView() throws Exception {
        Activity screen = ringAndOpenCallScreen();
        screen.findViewById(R.id.btn_door_station_accept_call).performClick();
        // One second of looper time passes before the unlock button is checked for visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View unlock = screen.findViewById(R.id.btn_door_station_unlock_door);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        // The wait also requires the button to be clickable again, so the press has fully
        // completed before the next one.
        AppHost.waitFor("the door pulsed", () -> door.getIoPortActions().size() == 1 && unlock.isClickable());
        assertEquals(DOOR_PULSE, door.getIoPortActions().get(0));

        // Locked screen on a phone with enrolled biometrics: the door opens only after the prompt.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ShadowBuild.setManufacturer("Google");
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        unlock.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the screen locked, the press shows a biometric prompt and the door is not pulsed
        // yet, so the count stays at 1.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(1, door.getIoPortActions().size());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHost.waitFor("the door pulsed after the prompt", () -> door.getIoPortActions().size() == 2);
        // The call is ended before the live view is opened from a new launch of the app.
        screen.findViewById(R.id.btn_door_station_dismiss_call).performClick();

        Activity video = AppHost.follow(tapDoorStation(openSite(AppHost.launch())));
        assertTrue(video instanceof VideoActivity);
        Toolbar toolbar = video.findViewById(R.id.bottom_toolbar);
        // Polling with the clock runs until the unlock item in the video screen's bottom toolbar
        // becomes visible.
        AppHost.waitForWithClock("the unlock button", () -> toolbar.getMenu().findItem(R.id.video_unlock_door_button).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.video_unlock_door_button, 0);
        AppHost.waitForWithClock("the door pulsed from the live view", () -> door.getIoPortActions().size() == 3);
        // All three openings, from the call screen, after the prompt and from the live view, sent
        // the same door pulse.
        assertEquals(Collections.nCopies(3, DOOR_PULSE), door.getIoPortActions());
    }

    /** Opening a site with a door station asks for the microphone once, and warns about background restriction. */
    @Test
    public void doorStationSiteAsksForMicrophoneOnceAndWarnsOfBackgroundRestriction() {
        // The starting conditions: the microphone permission is denied and the app is restricted
        // in the background.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getSystemService(ActivityManager.class)).setBackgroundRestricted(true);
        Activity sites = AppHost.launch();
        Activity overview = openSite(sites);
        // The wait ends once the overview has started another activity, which follow() shows to be
        // the microphone screen.
        AppHost.waitForWithClock("the microphone screen", () -> shadowOf(overview).peekNextStartedActivity() != null);
        Activity mic = AppHost.follow(overview);
        assertTrue(mic instanceof MicPermissionActivity);
        DialogFragment warning = backgroundWarning(overview);
        ((AlertDialog) warning.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(overview).getNextStartedActivity().getAction());

        mic.findViewById(R.id.mic_permission_got_it_button).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(mic).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission result is delivered to the activity by hand, after the grant has been set
        // on the application.
        mic.onRequestPermissionsResult(shadowOf(mic).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(mic.isFinishing());
        // The decision is stored, so the microphone screen is not shown again.
        assertTrue(new MicPermissionPreferences(app).isPermissionDecisionMade());

        // Next time the site is opened: no microphone screen, the warning again until "don't show again".
        overview.finish();
        // The loop empties the queue of started activities so the check below sees only what the
        // second opening starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // The permission request and the settings screen were the host's to show.
        }
        Activity again = openSite(sites);
        DialogFragment secondWarning = backgroundWarning(again);
        // The second opening starts no activity, so there is no microphone screen this time.
        assertNull(shadowOf(again).getNextStartedActivity());
        ((CheckBox) secondWarning.getDialog().findViewById(R.id.checkbox)).setChecked(true);
        ((AlertDialog) secondWarning.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new BGExecutionPreferences(app).isDecisionMade());
    }

    // ---------------------------------------------------------------- the host's part

    /** A push starts a call; the host runs the ringing notification and opens its full-screen intent. */
    private Activity ringAndOpenCallScreen() {
        // The permission is granted first, because without it the push starts no call.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        push(SERIAL, "CallStateChangeInitiated");
        assertEquals(DoorStationCall.CallState.RINGING, DoorStationCallManager.getInstance().getCurrentCall().getState());
        Notification notification = ringingNotification();
        assertNotNull("no ringing notification", notification);
        assertEquals(Notification.CATEGORY_CALL, notification.category);
        // The full-screen intent's saved intent is started as the system would start it, and it
        // must open the call screen.
        Activity screen = AppHost.start(shadowOf(notification.fullScreenIntent).getSavedIntent());
        assertTrue(screen instanceof DoorStationCallActivity);
        return screen;
    }

    /** Delivers a door-station event the way Firebase does: a message intent to the app's messaging service, on a worker thread. */
    private void push(String serial, String eventType) {
        // The serial and event type are placed into the JSON as they are, so they must hold no
        // quote or backslash.
        String json = "{\"payload\":{\"event\":{\"Source\":\"DoorStation\"},\"senderId\":\"" + serial
                + "\",\"ipAddress\":\"127.0.0.1\",\"eventType\":\"" + eventType
                + "\",\"timestamp\":\"2026-01-01T10:00:00Z\"}}";
        // Each push gets a freshly built and created messaging service.
        AxisFirebaseMessagingService service = Robolectric.buildService(AxisFirebaseMessagingService.class).create().get();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "gcm").putExtra("message", json);
        // The handling runs off the main thread. join() rethrows any failure from it, wrapped in a
        // CompletionException.
        CompletableFuture<Void> handled = CompletableFuture.runAsync(() -> service.handleIntent(message));
        AppHost.waitFor("the push message handled", handled::isDone);
        handled.join();
    }

    /** Delivers the app's requests to the ringing notification service and returns the call notification it shows, if any. */
    private Notification ringingNotification() {
        // Every queued service start is taken off the queue, but only those for the notification
        // service are delivered.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(DoorStationNotificationService.class.getName())) {
                if (ringer == null || shadowOf(ringer.get()).isStoppedBySelf()) {
                    ringer = Robolectric.buildService(DoorStationNotificationService.class).create();
                }
                // Each intent is delivered with no flags and start id 1.
                ringer.withIntent(started).startCommand(0, 1);
            }
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The first notification in the call category is returned, or null when none is shown.
        return shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> Notification.CATEGORY_CALL.equals(n.category)).findFirst().orElse(null);
    }

    private void assertIdleWithoutRinging() {
        assertNull(DoorStationCallManager.getInstance().getCurrentCall());
        assertNull("ringing notification left", ringingNotification());
    }

    /** Host: a video decoder, and the compositor gives the call screen's video view its surface. */
    private static void provideVideoSurface(Activity screen) {
        // A decoder that does nothing is enough for the video path to start.
        AppHost.addAvcDecoder((in, out) -> { });
        ViewGroup videoView = screen.findViewById(R.id.door_station_texture_view);
        // The texture view is the video view's second child, so the wait ends once there is more
        // than one child.
        AppHost.waitFor("the video view's texture", () -> videoView.getChildCount() > 1);
        TextureView texture = (TextureView) videoView.getChildAt(1);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // The listener is called by hand with a 320 by 240 surface, as the compositor would call
        // it.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 240);
    }

    /** From the site list: tap the site, give its password, and follow to the camera overview once the door station is in. */
    private Activity openSite(Activity sites) {
        ListView list = sites.findViewById(R.id.sites_list_view);
        // The adapter may still be null before the list is set up, so it is checked before its
        // count.
        AppHost.waitFor("the site listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sites_login_dialog_password_edit_text)).setText(SITE_PASSWORD);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity overview = AppHost.follow(sites);
        assertTrue(overview instanceof CameraOverviewActivity);
        GridView grid = overview.findViewById(R.id.camera_overview_grid_view);
        // The wait ends when the grid shows exactly one child, the door station.
        AppHost.waitForWithClock("the door station in the overview", () -> grid.getChildCount() == 1);
        return overview;
    }

    private static Activity tapDoorStation(Activity overview) {
        GridView grid = overview.findViewById(R.id.camera_overview_grid_view);
        // The item is clicked on every poll, because a click starts nothing until the door station
        // has logged in; the overview is returned for follow() to use.
        AppHost.waitForWithClock("the door station logged in", () -> {
            grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
            return shadowOf(overview).peekNextStartedActivity() != null;
        });
        return overview;
    }

    private static DialogFragment backgroundWarning(Activity overview) {
        // A one-element array lets the polling lambda hand back the fragment it found.
        DialogFragment[] warning = new DialogFragment[1];
        AppHost.waitForWithClock("the background restriction warning", () -> (warning[0] = (DialogFragment)
                ((AppCompatActivity) overview).getSupportFragmentManager()
                        .findFragmentByTag("background_execution_restricted_fragment_tag")) != null);
        return warning[0];
    }

    /**
     * Unlike the helper in the configuration tests, this one throws when the view is missing
     * rather than returning null.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
