package com.dortedex.acc.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.AppHost;
import com.dortedex.acc.LocalSiteImportActivity;
import com.dortedex.acc.MultiviewActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.video.saveclips.SaveClipsDialogFragment;
import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.ptz.communication.PtzPreset;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;
import com.dortedex.stubs.camera.RtspStandIn;
import com.dortedex.stubs.camera.StandInCamera;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;

import bolts.CancellationTokenSource;
import bolts.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

/** The video screens opened from the camera overview, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private static final String SERIAL = "ACCC8E00A010";
    private static final String PASSWORD = "site-pass";
    private static final int FPS = 30;
    /** The stand-in plays every recording from this clip, so it spans the recordings the tests play. */
    private static final int CLIP_SECONDS = 240;
    private static final String RECORDING = "20000101_000000_0001_" + SERIAL;

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static File clip;
    private ActivityController<VideoActivity> videoScreen;
    private StandInCamera camera;
    private RtspStandIn rtsp;
    private final AtomicInteger decodedFrames = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        clip = RtspStandIn.makeClip(new File(folder.getRoot(), "clip.h264"), CLIP_SECONDS, FPS);
        rtsp = new RtspStandIn(clip, FPS, "ACCAdmin", PASSWORD).start();
        camera = new StandInCamera(StandInCamera.ProductType.CAMERA, SERIAL, "SC-100", "root-pass").setRtsp(rtsp).start();
        // As the installer leaves the camera: the app's admin account and its two stream profiles.
        addAdmin(camera);
        profile(3, "ACC_High", "videocodec=h264&resolution=1280x720&fps=" + FPS);
        profile(4, "ACC_Low", "videocodec=h264&resolution=640x360&fps=" + FPS);

        // Host: each test is a new app process; Picasso's process-wide instance is the one this run sets up.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        Method setupPicasso = AccApplication.class.getDeclaredMethod("setupPicasso");
        setupPicasso.setAccessible(true);
        setupPicasso.invoke(RuntimeEnvironment.getApplication());
        // Host: Android creates the app's content providers when its process starts (Robolectric on first use).
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.dortedex.acc.timeline").close();
        // Host: on a Wi-Fi network.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // Host: a video/avc decoder that counts the frames the player gives it.
        AppHost.addAvcDecoder((in, out) -> {
            if (in.remaining() > 0) {
                decodedFrames.incrementAndGet();
            }
        });
    }

    @After
    public void tearDown() {
        // The user leaves the video screen: its player stops and lets go of the camera.
        if (videoScreen != null) {
            videoScreen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        camera.close();
        rtsp.close();
    }

    /** A tap on the camera in the overview opens the live view, which plays the camera's stream. */
    @Test
    public void liveViewPlaysCameraStream() {
        VideoActivity video = playing(openLiveView());
        waitFor("live frames", () -> decodedFrames.get() >= 5);
        assertEquals(Collections.singletonList("/axis-media/media.amp?streamprofile=ACC_Low&Axis-Orig-Sw=true"),
                camera.getStreamRequests());
        assertEquals("Entrance", video.getSupportActionBar().getTitle());
    }

    /** A camera that refuses the stream: three retries, then the connection-lost dialog, then the try-again view. */
    @Test
    public void refusedStreamEndsInTryAgainView() throws Exception {
        // The camera's RTSP service no longer takes the site password.
        rtsp.close();
        rtsp = new RtspStandIn(clip, FPS, "ACCAdmin", "changed").start();
        camera.setRtsp(rtsp);
        VideoActivity video = openLiveView();
        // The PTZ hint may show first (once a process); the connection-lost dialog follows it.
        String lost = video.getString(R.string.live_view_d_connection_lost_message);
        waitFor("connection-lost dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && lost.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(camera.getStreamRequests().isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("try-again view", () -> video.findViewById(R.id.video_information_view).getVisibility() == View.VISIBLE);
        assertEquals(0, decodedFrames.get());
    }

    /** The resolution button switches to the high-resolution stream profile and back; the stream follows. */
    @Test
    public void resolutionButtonSwitchesStreamProfile() {
        VideoActivity video = playing(openLiveView());
        MenuItem resolution = bottom(video, R.id.video_resolution_action_button);
        assertFalse(resolution.isChecked());
        click(video, resolution);
        waitFor("high stream", () -> camera.getStreamRequests().size() == 2);
        assertEquals("/axis-media/media.amp?streamprofile=ACC_High&Axis-Orig-Sw=true", camera.getStreamRequests().get(1));
        assertTrue(resolution.isChecked());
        int framesBefore = decodedFrames.get();
        waitFor("high stream playing", () -> decodedFrames.get() > framesBefore + 5);
        click(video, resolution);
        waitFor("low stream again", () -> camera.getStreamRequests().size() == 3);
        assertTrue(camera.getStreamRequests().get(2).contains("streamprofile=ACC_Low"));
    }

    /** The light button turns the camera's light on and off through lightcontrol.cgi. */
    @Test
    public void lightButtonTogglesCameraLight() {
        VideoActivity video = openLiveView();
        MenuItem light = bottom(video, R.id.video_control_light_action_button);
        waitFor("light button ready", () -> light.isVisible() && light.isEnabled());
        assertFalse(light.isChecked());
        click(video, light);
        waitFor("light on", () -> camera.getLightLevel(1) == 100f && light.isChecked() && light.isEnabled());
        // In portrait every button of the bottom bar shows its word, the icon buttons too.
        ActionMenuView buttons = (ActionMenuView) ((Toolbar) video.findViewById(R.id.bottom_toolbar)).getChildAt(0);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof ActionMenuItemView) {
                words.add(((ActionMenuItemView) buttons.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Snapshot", "Light", "Talk", "Presets", "Resolution"), words);
        click(video, light);
        waitFor("light off", () -> camera.getLightLevel(1) == 0f && !light.isChecked());
    }

    /** The snapshot button saves the shown frame as a PNG through the media store and posts a notification. */
    @Test
    public void snapshotButtonSavesFrameAndNotifies() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VideoActivity.WRITE_EXTERNAL_STORAGE_PERMISSION);
        VideoActivity video = playing(openLiveView());
        MenuItem snapshot = bottom(video, R.id.video_snapshot_action_button);
        assertTrue(snapshot.isEnabled());
        click(video, snapshot);
        NotificationManager notifications = video.getSystemService(NotificationManager.class);
        waitFor("snapshot notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(video.getString(R.string.snapshot_saved_notification_text),
                notification.extras.getString(Notification.EXTRA_TEXT));
        ContentValues image = shadowOf(video.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> insert.getUri().getAuthority().equals(MediaStore.AUTHORITY)).findFirst().get().getContentValues();
        assertTrue(image.getAsString(MediaStore.Images.Media.DISPLAY_NAME),
                image.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("Entrance_.*\\.png"));
    }

    /**
     * Playback lists the camera's recordings on the timeline; the date and time pickers start
     * Playback at that time, of the recording that matches the resolution setting.
     */
    @Test
    public void playbackFromPickedDateAndTime() {
        // The low-resolution twin of the stand-in's motion recording, as ACC records both streams.
        camera.addRecording("low-1", "SD_DISK", recordingStart(), recordingStart() + 300_000, "ACC_Low", 1);
        VideoActivity video = openLiveView();
        topMenu(video, R.id.video_playback_action_button);
        TimelineView timeline = video.findViewById(R.id.video_timeline);
        assertEquals(View.VISIBLE, timeline.getVisibility());
        waitFor("recordings fetched", () -> timeline.getCurrentTimeboxStatus() == TimeboxStatus.DONE);
        // The stand-in's recording started an hour ago and lasts 300 s; pick the minute 2 minutes in.
        long picked = pickDateAndTime(video, recordingStart() + 120_000);
        long centre = timeline.getCenterTime();
        assertEquals(minute(picked), minute(centre));

        View play = video.findViewById(R.id.video_controller_play_button);
        waitFor("recording under the centre", () -> play.isEnabled());
        for (int jump : new int[] {R.id.video_controller_jump_to_previous_button, R.id.video_controller_jump_to_next_button}) {
            View button = video.findViewById(jump);
            Rect shown = new Rect();
            assertTrue("whole on screen", button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth());
        }
        play.performClick();
        playing(video);
        assertEquals("/axis-media/media.amp?recordingid=low-1&pull=1&Axis-Orig-Sw=true", last(camera.getStreamRequests()));
        // The timeline follows the recording from the picked time on.
        waitFor("timeline follows the video", () -> timeline.getCenterTime() > centre + 1000);
        assertTrue(timeline.getCenterTime() < centre + 30_000);

        // High resolution: the same moment of the full-resolution recording.
        click(video, bottom(video, R.id.video_resolution_action_button));
        waitFor("high-resolution recording", () -> last(camera.getStreamRequests()).contains("recordingid=" + RECORDING + "&"));
    }

    /** A rotation recreates the screen while the date or the time picker shows: the picker closes, the screen stays. */
    @Test
    public void pickersCloseWhenTheScreenIsRecreated() {
        VideoActivity video = openLiveView();
        topMenu(video, R.id.video_playback_action_button);
        click(video, bottom(video, R.id.video_calendar_action_button));
        video = videoScreen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(video.getFragmentManager().findFragmentByTag("DatePickerDialogFragment"));
        click(video, bottom(video, R.id.video_calendar_action_button));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        video = videoScreen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(video.getFragmentManager().findFragmentByTag("TimePickerDialogFragment"));
    }

    /** Export mode exports the recording inside the window around the centre as an MP4 in the media store. */
    @Test
    public void exportSavesClipToPhone() {
        VideoActivity video = exportWindowWithClip(null);
        exported(video);
        assertEquals("/axis-media/media.amp?recordingid=clip-1&pull=1&Axis-Orig-Sw=true", last(camera.getStreamRequests()));
        assertFalse(camera.getStreamRequests().toString().contains("clip-low"));
        waitFor("clip in the media store", () -> shadowOf(video.getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> insert.getUri().getAuthority().equals(MediaStore.AUTHORITY)));
        ContentValues clip = shadowOf(video.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> insert.getUri().getAuthority().equals(MediaStore.AUTHORITY)).findFirst().get().getContentValues();
        assertTrue(clip.getAsString(MediaStore.Video.Media.DISPLAY_NAME),
                clip.getAsString(MediaStore.Video.Media.DISPLAY_NAME).matches(SERIAL + "_0_.*\\.mp4"));
        NotificationManager notifications = video.getSystemService(NotificationManager.class);
        assertEquals(video.getString(R.string.save_clips_clip_notification_text, 1),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** With an NVR on the network, the save dialog offers it and the clip goes to its USB disk. */
    @Test
    public void exportSendsClipToNvr() throws Exception {
        StandInCamera nvr = new StandInCamera(StandInCamera.ProductType.NVR, "ACCC8E00A0F0", "S-30", "root-pass").start();
        JmDNS mdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), "stand-in-nvr");
        try {
            addAdmin(nvr);
            nvr.announce(mdns);
            // Host: the phone's Wi-Fi address is loopback, where the NVR announces itself.
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);

            VideoActivity video = exportWindowWithClip("ACCC8E00A0F0");
            waitFor("save dialog", () -> video.getSupportFragmentManager().findFragmentByTag("save_clips_dialog") != null);
            SaveClipsDialogFragment dialog = (SaveClipsDialogFragment) video.getSupportFragmentManager()
                    .findFragmentByTag("save_clips_dialog");
            ListView choices = dialog.getView().findViewById(R.id.save_clips_list_view);
            // The phone first, then the NVRs found (other hosts' stand-ins may announce on loopback too).
            int row = 1;
            while (!((TextView) choices.getAdapter().getView(row, null, choices)
                    .findViewById(R.id.save_clips_dialog_item_secondary_text)).getText().toString().contains("ACCC8E00A0F0")) {
                row++;
            }
            choices.performItemClick(choices.getAdapter().getView(row, null, choices), row, row);
            exported(video);
            assertEquals(1, nvr.getTransferredFiles().size());
            assertTrue(nvr.getTransferredFiles().get(0), nvr.getTransferredFiles().get(0).matches("/" + SERIAL + "_0_.*\\.mp4"));
        } finally {
            mdns.close();
            nvr.close();
        }
    }

    /**
     * Live view, then playback at a 2 s recording, export mode with its default window (a minute around the centre),
     * then the download button. Given an NVR's serial number, the screen's NVR search finds it first.
     */
    private VideoActivity exportWindowWithClip(String nvr) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VideoActivity.WRITE_EXTERNAL_STORAGE_PERMISSION);
        long minute = (camera.getClockMillis() - 1800_000L) / 60_000 * 60_000;
        camera.addRecording("clip-1", "SD_DISK", minute + 29_000, minute + 31_000, "ACC_Motion", 1);
        // The camera records the same 2 s in its low-resolution stream too; that copy is left out of exports.
        camera.addRecording("clip-low", "SD_DISK", minute + 29_000, minute + 31_000, "ACC_Low", 1);
        VideoActivity video = openLiveView();
        if (nvr != null) {
            // Host: the screen searches for 2 s of its paused clock; mDNS on loopback may answer later than a LAN would.
            AppHost.waitFor("NVR found", () -> BonjourDiscovery.exists(nvr));
        }
        // The live view plays first: its player stops for playback only once its decoder has the view's surface.
        playing(video);
        topMenu(video, R.id.video_playback_action_button);
        TimelineView timeline = video.findViewById(R.id.video_timeline);
        pickDateAndTime(video, minute);
        click(video, bottom(video, R.id.video_export_clip_action_button));
        assertEquals(View.VISIBLE, video.findViewById(R.id.export_bottom_toolbar).getVisibility());
        assertEquals(60_000, timeline.getPunchOutTimeInMillis() - timeline.getPunchInTimeInMillis());
        MenuItem download = ((DynamicToolbar) video.findViewById(R.id.export_bottom_toolbar)).getMenu()
                .findItem(R.id.export_clip_download_image_button);
        waitFor("clip to export", download::isEnabled);
        click(video, download);
        return video;
    }

    /** Follows the export on the screen: its progress, up to 100 %, then the success view. */
    private static void exported(VideoActivity video) {
        assertEquals(View.VISIBLE, video.findViewById(R.id.export_progress_view).getVisibility());
        View success = video.findViewById(R.id.export_success_view);
        View failure = video.findViewById(R.id.export_fail_view);
        waitFor("export outcome", () -> success.getVisibility() == View.VISIBLE || failure.getVisibility() == View.VISIBLE);
        assertEquals(((TextView) video.findViewById(R.id.export_fail_message)).getText().toString(),
                View.VISIBLE, success.getVisibility());
        assertEquals(video.getString(R.string.save_clips_progress_percentage, 100),
                ((TextView) video.findViewById(R.id.progress_percent)).getText().toString());
    }

    /** Picks a date and time with the playback calendar button's pickers; returns the time the pickers can hold. */
    private static long pickDateAndTime(VideoActivity video, long millis) {
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(millis);
        click(video, bottom(video, R.id.video_calendar_action_button));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker timePicker = (TimePicker) ((ScrollView) shadowOf(time).getView()).getChildAt(0);
        timePicker.setHour(picked.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(picked.get(Calendar.MINUTE));
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return millis;
    }

    /** The mic button, once the microphone is allowed, talks through the camera's speaker (audio/transmit.cgi). */
    @Test
    public void micButtonTalksThroughCamera() throws Exception {
        VideoActivity video = playing(openLiveView());
        MenuItem mic = bottom(video, R.id.video_mic_button);
        waitFor("mic button", mic::isVisible);
        click(video, mic);
        // The system asks the user; the user allows the microphone.
        ShadowActivity.PermissionsRequest request = shadowOf(video).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(video.getApplication()).grantPermissions(request.requestedPermissions);
        video.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("microphone audio at the camera", () -> camera.getAudioBytesReceived() > 1000 && mic.isChecked());
        // The admin turns the camera's speaker up first.
        assertEquals("6", camera.getParameter("AudioSource.A0.OutputGain"));
        click(video, mic);
        waitFor("talk ended", () -> !mic.isChecked());
        long sent = camera.getAudioBytesReceived();
        Thread.sleep(300);
        assertEquals(sent, camera.getAudioBytesReceived());
    }

    /** On a PTZ camera a tap on the video centres there, a pinch zooms, and the presets panel goes to a preset. */
    @Test
    public void ptzTapPinchAndPresets() {
        VideoActivity video = playing(openLiveView());
        PtzView ptz = video.findViewById(R.id.ptz_view);
        waitFor("PTZ controls", () -> ptz.getVisibility() == View.VISIBLE);
        int width = ptz.getWidth();
        int height = ptz.getHeight();
        long down = SystemClock.uptimeMillis();
        ptz.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.75f, height / 2f, 0));
        ptz.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, width * 0.75f, height / 2f, 0));
        waitFor("camera turned right", () -> camera.getPtzPosition(1)[0] > 10f);
        assertEquals(0f, camera.getPtzPosition(1)[1], 0.5f);

        down = SystemClock.uptimeMillis();
        ptz.dispatchTouchEvent(twoFingers(down, down, MotionEvent.ACTION_DOWN, 1, width / 4f, width, height));
        ptz.dispatchTouchEvent(twoFingers(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, width / 4f, width, height));
        for (int step = 1; step <= 5; step++) {
            ptz.dispatchTouchEvent(twoFingers(down, down + 10 + step * 20, MotionEvent.ACTION_MOVE, 2, width / 4f * (1 + step * 0.3f), width, height));
        }
        ptz.dispatchTouchEvent(twoFingers(down, down + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, width / 2.5f, width, height));
        ptz.dispatchTouchEvent(twoFingers(down, down + 210, MotionEvent.ACTION_UP, 1, width / 2.5f, width, height));
        waitFor("camera zoomed in", () -> camera.getPtzPosition(1)[2] > 1f);

        click(video, bottom(video, R.id.video_ptz_presets_action_button));
        ListView presets = video.findViewById(com.dortedex.lib.ptz.R.id.list);
        waitFor("presets listed", () -> presets != null && presets.getVisibility() == View.VISIBLE);
        assertEquals(2, presets.getAdapter().getCount());
        assertEquals("Entrance", ((PtzPreset) presets.getAdapter().getItem(1)).getName());
        presets.performItemClick(null, 1, 1);
        waitFor("camera at the preset", () -> Arrays.equals(new float[]{45f, -10f, 2000f}, camera.getPtzPosition(1)));
    }

    /** The overview's multiview shows the camera's tile (snapshot, then live video); the layout is kept per site; a tap opens the live view. */
    @Test
    public void multiviewTilesLayoutAndTap() {
        Activity overview = loggedInOverview();
        menu(overview, R.id.menu_multiview);
        ActivityController<MultiviewActivity> screen = Robolectric.buildActivity(MultiviewActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup();
        try {
            MultiviewActivity multiview = screen.get();
            RecyclerView grid = multiview.findViewById(R.id.multiview);
            waitFor("camera tile", () -> grid.getChildCount() == 1);
            StreamView tile = (StreamView) grid.getChildAt(0);
            ImageView snapshot = tile.findViewById(com.dortedex.lib.multiview.R.id.snapshot);
            waitFor("snapshot shown", () -> snapshot.getDrawable() != null);
            waitFor("low stream requested", () -> camera.getStreamRequests().size() == 1);
            assertTrue(camera.getStreamRequests().get(0).contains("streamprofile=ACC_Low"));
            provideSurface(tile.findViewById(com.dortedex.lib.multiview.R.id.video));
            View status = tile.findViewById(com.dortedex.lib.multiview.R.id.status_layout);
            waitFor("live video in the tile", () -> status.getVisibility() == View.INVISIBLE && decodedFrames.get() > 0);

            // Layout selector: one more column, one row less; saved for this site.
            menu(multiview, R.id.menu_multiview_layout);
            shadowOf(Looper.getMainLooper()).idle();
            View selector = multiview.findViewById(com.dortedex.lib.multiview.R.id.layout_selector_view);
            press(selector, KeyEvent.KEYCODE_DPAD_LEFT);
            press(selector, KeyEvent.KEYCODE_DPAD_UP);
            ((Toolbar) multiview.findViewById(com.dortedex.lib.multiview.R.id.layout_selector_toolbar)).getMenu()
                    .performIdentifierAction(com.dortedex.lib.multiview.R.id.save_layout, 0);
            shadowOf(Looper.getMainLooper()).idle();
            MultiviewLayoutConfig saved = new SettingsPrefsHelper(multiview).getLayout(Site.getAll().get(0).getContentProviderId());
            assertEquals(2, saved.getColumns(Configuration.ORIENTATION_PORTRAIT));
            assertEquals(3, saved.getRows(Configuration.ORIENTATION_PORTRAIT));
            assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

            tile.findViewById(com.dortedex.lib.multiview.R.id.stream_view_overlay).performClick();
            Intent live = shadowOf(multiview).getNextStartedActivity();
            assertEquals(VideoActivity.class.getName(), live.getComponent().getClassName());
            assertEquals(SERIAL, ((Camera) live.getParcelableExtra("camera")).getSerialNumber());
            assertEquals(PASSWORD, live.getStringExtra("password"));
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /** Picks an options-menu item as the system does: the menu the activity builds, then the item. */
    private static void menu(Activity activity, int id) {
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu) && activity.onPrepareOptionsMenu(menu));
        assertTrue(menu.findItem(id).isVisible());
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Two fingers on a horizontal line through the middle of the view, span px apart. */
    private static MotionEvent twoFingers(long downTime, long eventTime, int action, int pointers, float span, int width, int height) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = width / 2f + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = height / 2f;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, eventTime, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** When the stand-in camera's own recording started: an hour before it was made. */
    private long recordingStart() {
        return camera.getClockMillis() - 3600_000L;
    }

    private static int minute(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.MINUTE);
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static void topMenu(VideoActivity video, int id) {
        MenuItem item = shadowOf(video).getOptionsMenu().findItem(id);
        assertTrue(item.isVisible());
        video.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addAdmin(StandInCamera device) throws InterruptedException {
        Task<Void> added = new PwdGrpClient().addUserAsync(new VapixDevice(device.getAddress(), device.getPort(),
                        "root", "root-pass", device.getParameter("Properties.System.SerialNumber")),
                new CancellationTokenSource().getToken(),
                new VapixUser("ACCAdmin", PASSWORD, "users", Arrays.asList("admin", "operator", "viewer", "ptz"), "ACC"));
        added.waitForCompletion();
        assertFalse(String.valueOf(added.getError()), added.isFaulted());
    }

    private void profile(int index, String name, String parameters) {
        camera.setParameter("StreamProfile.S" + index + ".Name", name);
        camera.setParameter("StreamProfile.S" + index + ".Parameters", parameters);
    }

    /** Imports the site from a .accs file and logs in to it from the overview. */
    private Activity loggedInOverview() {
        try {
            File accs = new File(folder.getRoot(), "Shop.accs");
            Files.write(accs.toPath(), ("1.0\n" + camera.getAddress() + ":" + camera.getPort() + ";0;" + SERIAL
                    + ";Entrance\n").getBytes(StandardCharsets.UTF_8));
            Activity sites = AppHost.follow(AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(accs))
                    .setClassName("com.dortedex.acc", LocalSiteImportActivity.class.getName())));
            new IntentHelper().startCameraOverviewActivity(sites, Site.getAll().get(0).getContentProviderId(), PASSWORD);
            Activity overview = AppHost.follow(sites);
            GridView grid = overview.findViewById(R.id.camera_overview_grid_view);
            waitFor("camera logged in", () -> grid.getAdapter().getCount() == 1
                    && ConnectionStatus.valueOf(((Cursor) grid.getAdapter().getItem(0)).getInt(
                    ((Cursor) grid.getAdapter().getItem(0)).getColumnIndex("connection_status"))) == ConnectionStatus.CONNECTED);
            return overview;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the site's overview and taps the camera. */
    private VideoActivity openLiveView() {
        Activity overview = loggedInOverview();
        GridView grid = overview.findViewById(R.id.camera_overview_grid_view);
        grid.performItemClick(null, 0, 0);
        // Started as AppHost.follow does, keeping the controller to close the screen after the test.
        videoScreen = Robolectric.buildActivity(VideoActivity.class, shadowOf(overview).getNextStartedActivity()).setup();
        VideoActivity video = videoScreen.get();
        // The video screen opens in the mode last used in this process; the live view is one tap away.
        if (shadowOf(video).getOptionsMenu().findItem(R.id.video_live_action_button).isVisible()) {
            topMenu(video, R.id.video_live_action_button);
        }
        return video;
    }

    private static MenuItem bottom(VideoActivity video, int id) {
        return ((DynamicToolbar) video.findViewById(R.id.bottom_toolbar)).getMenu().findItem(id);
    }

    /** Taps a button of the bottom or the export toolbar as its menu view does. */
    private static void click(VideoActivity video, MenuItem item) {
        assertTrue(item.isVisible() && item.isEnabled());
        for (int toolbar : new int[]{R.id.bottom_toolbar, R.id.export_bottom_toolbar}) {
            Menu menu = ((Toolbar) video.findViewById(toolbar)).getMenu();
            if (menu.findItem(item.getItemId()) == item) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        AppHost.waitForWithClock(what, condition);
    }

    /** Gives the video view its surface and waits until the video is shown instead of the snapshot. */
    private static VideoActivity playing(VideoActivity video) {
        provideSurface(video.findViewById(R.id.video_view));
        waitFor("video shown", () -> video.findViewById(R.id.video_no_video_view).getVisibility() == View.GONE);
        return video;
    }

    /** Host: the compositor gives the video view's texture view its SurfaceTexture. */
    private static void provideSurface(VideoView view) {
        waitFor("texture view", () -> view.getChildCount() > 1);
        TextureView textureView = (TextureView) view.getChildAt(1);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surfaceTexture);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 320, 240);
    }
}
