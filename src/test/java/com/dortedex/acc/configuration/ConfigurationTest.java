package com.dortedex.acc.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.AppHost;
import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.RecordToLocalStorageUnlimitedVapixActionConfiguration;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.lib.vapix3.event.MessageContent;
import com.dortedex.lib.vapix3.event.TopicFilter;
import com.dortedex.lib.vapix3.event.VapixEventDescription;
import com.dortedex.lib.vapix3.param.ParamClient;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;
import com.dortedex.stubs.camera.StandInCamera;
import com.dortedex.stubs.camera.TvAppStandIn;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The configuration jobs as the user reaches them: site list → password → camera overview →
 * menu → site configuration, against a stand-in camera as the app's installation leaves it (ACC
 * admin account, ACC_High stream profile, motion recording rules, no continuous rule).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private static final String SERIAL = "ACCC8E0000C1";
    /**
     * The same password serves as the camera user's password and as the site password typed at
     * login, so the login and the camera requests line up.
     */
    private static final String PASSWORD = "site-pass";
    /**
     * The token's source is not kept anywhere, so nothing can cancel it and every call given CT
     * runs to completion or failure.
     */
    private static final CancellationToken CT = new CancellationTokenSource().getToken();

    /**
     * The last argument is the root password that root below logs in with.
     */
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, SERIAL, "SC-100", "root-pass");
    /**
     * This client is shared by setUp, which creates the rules, and by rules() and ruleIds(), which
     * read them back.
     */
    private final ActionClient actionClient = new ActionClient();
    /**
     * These root credentials reach the camera directly, past the app, both to prepare it and to
     * check what the app changed.
     */
    private VapixDevice root;
    private Site site;
    /** The site configuration the camera configuration was opened from. */
    private Activity openedFrom;

    /**
     * Order matters here: the camera must be started before its address and port are read, and the
     * action configuration must exist before the rules that refer to its id.
     */
    @Before
    public void setUp() throws Exception {
        camera.start();
        root = new VapixDevice(camera.getAddress(), camera.getPort(), "root", "root-pass", SERIAL);
        // The new user gets the site password, which is what the app logs in with after the
        // password dialog.
        await(new PwdGrpClient().addUserAsync(root, CT, new VapixUser("ACCAdmin", PASSWORD, "users",
                Arrays.asList("admin", "operator", "viewer", "ptz"), "")));
        // Profile S3 is named ACC_High with 1920x1080 at 15 fps; the video quality test expects
        // exactly these as its starting values.
        camera.setParameter("StreamProfile.S3.Name", "ACC_High");
        camera.setParameter("StreamProfile.S3.Parameters", "videocodec=h264&resolution=1920x1080&fps=15");
        // await returns the id the camera assigned to the new action configuration; both rules
        // below point at it.
        int action = await(actionClient.addActionConfigurationAsync(root, new RecordToLocalStorageUnlimitedVapixActionConfiguration(
                "ACC_MotionAction", "streamprofile=ACC_High", "SD_DISK", 5, 30), CT));
        // This is the trigger both rules share: a combined topic filter whose message content has
        // "active" set to "1".
        VapixEventDescription motion = new VapixEventDescription(TopicFilter.combine(TopicFilter.createOnvif("RuleEngine"),
                TopicFilter.createAxis("VMD3/vmd3_video_1")), MessageContent.create("active", "1"));
        // Only the two motion rules are created, with no continuous rule, which is why the
        // continuous switch is later disabled and the status row reads Off.
        for (String name : new String[] {"ACC_Motion", "ACC_Low"}) {
            await(actionClient.addActionRuleAsync(root, new VapixActionRule(null, name, true, action, null, null,
                    Collections.singletonList(motion)), CT));
        }
        // The phone's Wi-Fi address, which mDNS discovery binds to, is the loopback one here.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // The info is installed on the application's own WifiManager shadow, so the app's lookups
        // of the connection find the loopback address.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    /**
     * Row 0 is the only camera saved. Motion reads On because both motion rules exist, and
     * continuous reads Off because the camera has no continuous rule.
     */
    @Test
    public void siteConfigurationListsCamerasWithTheirRecordingStatus() {
        Activity siteConfiguration = openSiteConfiguration();

        View row = row(siteConfiguration, 0);
        assertEquals("Entrance", text(row, R.id.config_camera_name));
        assertEquals("Motion recording: On", text(row, R.id.motion_setting_label));
        assertEquals("Continuous recording: Off", text(row, R.id.continuous_setting_label));
        // The site name sits outside the camera list, so it is looked up from the decor view
        // rather than a row.
        assertEquals("Office", text(siteConfiguration.getWindow().getDecorView(), R.id.site_name));
    }

    @Test
    public void renamingASyncedSiteValidatesSavesAndMarksItForSync() {
        Activity siteConfiguration = openSiteConfiguration();
        siteConfiguration.findViewById(R.id.site_name_container).performClick();
        // AppHost.follow returns the activity the site configuration just started, here the rename
        // screen.
        Activity rename = AppHost.follow(siteConfiguration);
        // The wait lets the rename screen's database loaders fill the field before the test types
        // over it.
        settle();
        EditText name = rename.findViewById(R.id.site_name_edit_text);
        View save = rename.findViewById(R.id.positive_bottom_button);

        // Each type() call idles the looper so the text watchers run; error() then lets the
        // delayed error message appear.
        type(name, "Office;2");
        assertFalse(save.isEnabled());
        assertEquals("The name contains characters that are not allowed.", error(rename, R.id.edit_name_layout));
        // A whitespace-only name is reported as missing rather than as holding invalid characters,
        // matching NameValidator.isEmpty in the rules test.
        type(name, " ");
        assertFalse(save.isEnabled());
        assertEquals("Enter a site name.", error(rename, R.id.edit_name_layout));
        type(name, "Head office");
        assertTrue(save.isEnabled());
        save.performClick();

        // The screen finishes at once on save, while the new name and the sync mark arrive later,
        // hence the waits that follow.
        assertTrue(rename.isFinishing());
        AppHost.waitFor("new name shown", () -> "Head office".equals(
                text(siteConfiguration.getWindow().getDecorView(), R.id.site_name)));
        // Queued for upload; the cloud sync it then starts finds no signed-in account here.
        AppHost.waitForWithClock("site marked for sync", () -> Site.getSitesToBeUpdated().size() == 1);
        // Exactly one site is queued, and it carries the name just saved.
        assertEquals("Head office", Site.getSitesToBeUpdated().get(0).getName());
    }

    @Test
    public void cameraConfigurationTogglesRecordingRulesAndAudio() {
        Activity configuration = openCameraConfiguration();
        View motion = configuration.findViewById(R.id.motion_setting);
        View continuous = configuration.findViewById(R.id.continuous_setting);
        // No continuous rule on the camera: its switch is off limits and a warning explains why.
        assertFalse(continuous.findViewById(R.id.toggle_cell_switch).isEnabled());
        // The warning icon is reached with touch events through its parent rather than
        // performClick.
        tap(continuous.findViewById(R.id.toggle_cell_warning));
        assertEquals("The camera has no storage, so no recordings can be saved.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The motion switch starts checked, as openCameraConfiguration asserts, so this tap turns
        // it off.
        tap(motion.findViewById(R.id.toggle_cell_switch));
        // Without a continuous rule the low-quality motion rule follows the motion rule.
        AppHost.waitFor("motion rules off", () -> rules().equals(Map.of("ACC_Motion", false, "ACC_Low", false)));
        View audio = configuration.findViewById(R.id.audio_setting).findViewById(R.id.toggle_cell_switch);
        // The rows take touches again once the camera has taken the change.
        AppHost.waitFor("rows enabled", audio::isEnabled);
        tap(audio);
        // The app writes audio off to the camera as the parameter value "no".
        AppHost.waitFor("audio off", () -> "no".equals(camera.getParameter("Audio.A0.Enabled")));

        // The database follows: the site configuration behind shows the new status.
        AppHost.waitFor("status stored", () -> "Motion recording: Off".equals(text(row(openedFrom, 0),
                R.id.motion_setting_label)));
    }

    /** A request for a camera that is no longer stored ends as a failure instead of updating forever. */
    @Test
    public void configuringARemovedCameraFails() {
        // This test saves no camera, so the local id 999 finds no stored row.
        CameraConfigurationRequestScheduler scheduler = new CameraConfigurationRequestScheduler(RuntimeEnvironment.getApplication(), 999);
        scheduler.configureAudioAsync(false, CT);
        // The wait ends as soon as the scheduler stops updating; the failure flag then tells a
        // failed request from a successful one.
        AppHost.waitFor("request ended", () -> !scheduler.isUpdating());
        assertTrue(scheduler.hasAudioFailure());
    }

    @Test
    public void renamingACameraValidatesAndSavesTheName() {
        Activity configuration = openCameraConfiguration();
        configuration.findViewById(R.id.camera_name_row).performClick();
        Activity rename = AppHost.follow(configuration);
        settle();
        EditText name = rename.findViewById(R.id.edit_camera_name);
        View save = rename.findViewById(R.id.positive_bottom_button);
        // Save starts disabled before any edit is made.
        assertFalse(save.isEnabled());

        // An empty field gets its own message, distinct from the invalid-character one.
        type(name, "");
        assertEquals("Enter a camera name.", error(rename, R.id.edit_camera_name_layout));
        type(name, "Gate;1");
        assertFalse(save.isEnabled());
        assertEquals("The name contains characters that are not allowed.", error(rename, R.id.edit_camera_name_layout));
        // A trailing space is accepted, and the stored name checked below is "Gate" without it, so
        // the name is trimmed on save.
        type(name, "Gate ");
        assertTrue(save.isEnabled());
        save.performClick();

        assertTrue(rename.isFinishing());
        // Saved on the phone only, the site marked for its next cloud sync.
        AppHost.waitFor("name saved", () -> "Gate".equals(MyAxisCamera.getAll(site.getContentProviderId()).get(0).getName())
                && Site.get(site.getContentProviderId()).getSyncStatus() == Site.SyncStatus.MODIFIED);
    }

    @Test
    public void videoQualityWritesTheStreamProfileAndRenewsItsRecordingRules() {
        Activity configuration = openCameraConfiguration();
        // The rule ids are captured before saving so the test can later tell whether the rules
        // were recreated.
        Map<String, Integer> ruleIds = ruleIds();
        configuration.findViewById(R.id.video_quality_row).performClick();
        Activity quality = AppHost.follow(configuration);
        Spinner resolutions = quality.findViewById(R.id.resolution_spinner);
        // Frame rates 1..30 on the slider, at the profile's 15; the resolutions wider than 640, largest first.
        AppHost.waitFor("profile and resolutions", () -> "15".equals(text(quality.getWindow().getDecorView(),
                R.id.slider_value_label)) && resolutions.getCount() == 2 && resolutions.getSelectedItemPosition() == 0);
        // With max 29 the slider has 30 positions. Progress 0 stands for 1 fps, so the profile's
        // 15 fps sits at progress 14.
        assertEquals(29, ((SeekBar) quality.findViewById(R.id.slider)).getMax());
        assertEquals("1920x1080", resolutions.getItemAtPosition(0));
        assertEquals("1280x720", resolutions.getItemAtPosition(1));
        View save = quality.findViewById(R.id.positive_bottom_button);
        // Save stays disabled while the selection still matches the stored profile.
        assertFalse(save.isEnabled());

        // setSelection alone does not deliver the selection callback; the idle() that follows runs
        // it, and only then does save become enabled.
        resolutions.setSelection(1);
        idle();
        assertTrue(save.isEnabled());
        save.performClick();

        AppHost.waitFor("saved", quality::isFinishing);
        // Only the resolution value is replaced; the codec and frame rate keep their values and
        // places in the string.
        assertEquals("videocodec=h264&resolution=1280x720&fps=15", camera.getParameter("StreamProfile.S3.Parameters"));
        Map<String, Integer> renewed = ruleIds();
        // The same rule names come back, but the motion rule has a new id, so the rules were
        // deleted and added again rather than edited in place.
        assertEquals(ruleIds.keySet(), renewed.keySet());
        assertNotEquals(ruleIds.get("ACC_Motion"), renewed.get("ACC_Motion"));
        // The camera configuration screen behind the quality screen picks up the new resolution in
        // its subtitle.
        AppHost.waitFor("subtitle", () -> "Resolution: 1280x720".equals(text(configuration.getWindow().getDecorView(),
                R.id.video_quality_resolution_subtitle)));
    }

    @Test
    public void tvViewerGetsTheSelectedCamerasAndAnAccount() throws Exception {
        try (TvAppStandIn tv = new TvAppStandIn("Living room", SERIAL.toLowerCase(), "ACCC8E0000FF").start()) {
            Activity siteConfiguration = openSiteConfiguration();
            View addTv = siteConfiguration.findViewById(R.id.add_tv_fab);
            AppHost.waitFor("TV discovered", () -> addTv.getVisibility() == View.VISIBLE);
            addTv.performClick();
            idle();
            // The choice dialog lists the discovered TVs by name, and its positive button confirms
            // the first one.
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Living room", choice.getListView().getAdapter().getItem(0));
            choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Activity tvConfiguration = AppHost.follow(siteConfiguration);

            RecyclerView cameras = tvConfiguration.findViewById(R.id.recyclerView);
            // The TV configuration screen lists the cameras the TV can use, and there is exactly
            // the one camera here.
            AppHost.waitFor("cameras seen by the TV", () -> cameras.getChildCount() == 1);
            tapIn(cameras, cameras.getChildAt(0));
            assertEquals("1 camera selected", text(tvConfiguration.getWindow().getDecorView(), R.id.selected_devices));
            tvConfiguration.findViewById(R.id.send_devices_to_tv_fab).performClick();

            // The wait ends when a new dialog replaces the choice dialog, which is the result
            // dialog whose title is checked next.
            AppHost.waitFor("configuration sent", () -> ShadowAlertDialog.getLatestAlertDialog() != choice);
            assertEquals("Sent to TV", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            JsonObject sent = JsonParser.parseString(tv.getConfiguration()).getAsJsonObject();
            String user = sent.get("username").getAsString();
            // The account name is "tv" followed by 12 upper-case hexadecimal characters.
            assertTrue(user.matches("tv[0-9A-F]{12}"));
            JsonObject device = sent.getAsJsonArray("devices").get(0).getAsJsonObject();
            assertEquals(SERIAL, device.get("serialNumber").getAsString());
            // The device entry carries the camera's local address and port as they were stored in
            // the camera row.
            assertEquals(camera.getAddress(), device.get("address").getAsString());
            assertEquals(camera.getPort(), device.get("port").getAsInt());
            JsonObject source = device.getAsJsonArray("videoSources").get(0).getAsJsonObject();
            assertEquals("ACC_High", source.get("streamProfileName").getAsString());
            // The viewer account the TV was given works on the camera.
            VapixDevice asTv = new VapixDevice(camera.getAddress(), camera.getPort(), user,
                    sent.get("password").getAsString(), SERIAL);
            // The list is read through root, and the TV's user must be in the camera's viewer
            // group.
            assertTrue(await(new PwdGrpClient().getGroupsAndUsersAsync(root, CT)).get("viewer").contains(user));
            // Reading any one parameter with the TV's credentials proves the account; the serial
            // is read so the value can also be compared.
            assertEquals(SERIAL, await(new ParamClient().getParametersAsync(asTv, CT,
                    Collections.singleton("Properties.System.SerialNumber"))).values().iterator().next());
        }
    }

    // ---------------------------------------------------------------- the way there

    /** The site as a cloud sync stores it, in sync with one camera on the LAN; then the app is started. */
    private Activity openSiteConfiguration() {
        // The site is created with the IN_SYNC status a cloud sync would leave it in.
        site = new Site("4711", "Office", 1, Site.SyncStatus.IN_SYNC);
        MyAxisCamera cameraRow = new MyAxisCamera.Builder().localAddress(camera.getAddress()).localPort(camera.getPort())
                .name("Entrance").serialNumber(SERIAL).videoSourceIndex(0).site(site).build();
        // The stored camera count matches the single camera row saved below.
        site.setCameraCount(1);
        site.save();
        MyAxisCamera.save(Collections.singletonList(cameraRow));
        AppHost.online();
        // AppHost.launch returns the site list, which is the first screen the helper below
        // expects.
        return openSiteConfiguration(AppHost.launch());
    }

    /** Site list → site password → camera overview, logged in → menu → site configuration, statuses loaded. */
    private Activity openSiteConfiguration(Activity sites) {
        ListView siteList = sites.findViewById(R.id.sites_list_view);
        // The wait lets the site list load the single saved site before it is clicked.
        AppHost.waitFor("site listed", () -> siteList.getAdapter().getCount() == 1);
        siteList.performItemClick(null, 0, 0);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.sites_login_dialog_password_edit_text)).setText(PASSWORD);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the work the positive button posted, which starts the camera
        // overview.
        idle();
        Activity overview = AppHost.follow(sites);
        // The options menu as the action bar builds it, once the first camera has logged in.
        Menu menu = new RoboMenu(overview);
        // The menu is cleared and rebuilt on each poll, because the configuration item only
        // becomes visible after the asynchronous login; onPrepareOptionsMenu must also return true
        // for the menu to count as shown.
        AppHost.waitForWithClock("configuration in the menu", () -> {
            menu.clear();
            overview.onCreateOptionsMenu(menu);
            return overview.onPrepareOptionsMenu(menu) && menu.findItem(R.id.menu_configuration).isVisible();
        });
        // Selecting the item by hand starts the site configuration, which follow() then returns.
        overview.onOptionsItemSelected(menu.findItem(R.id.menu_configuration));
        Activity siteConfiguration = AppHost.follow(overview);
        AppHost.waitForWithClock("camera statuses", () -> "Motion recording: On".equals(text(row(siteConfiguration, 0),
                R.id.motion_setting_label)));
        return siteConfiguration;
    }

    /** Site configuration → tap the camera → camera configuration with its settings loaded. */
    private Activity openCameraConfiguration() {
        // openedFrom is kept so a test can later check the site configuration behind the camera
        // configuration.
        openedFrom = openSiteConfiguration();
        RecyclerView cameras = openedFrom.findViewById(R.id.conf_camera_list_view);
        tapIn(cameras, cameras.getChildAt(0));
        Activity configuration = AppHost.follow(openedFrom);
        // An enabled motion switch means the camera's settings have loaded; the name check makes
        // sure the right camera opened.
        AppHost.waitFor("settings", () -> configuration.findViewById(R.id.motion_setting)
                .findViewById(R.id.toggle_cell_switch).isEnabled() && "Entrance".equals(
                text(configuration.getWindow().getDecorView(), R.id.camera_name_text_view)));
        // These are the starting conditions the camera configuration tests build on: motion
        // recording is on and the audio row is shown.
        assertTrue(((Checkable) configuration.findViewById(R.id.motion_setting)
                .findViewById(R.id.toggle_cell_switch)).isChecked());
        assertEquals(View.VISIBLE, configuration.findViewById(R.id.audio_row).getVisibility());
        return configuration;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Boolean> rules() {
        // The map keeps the camera's rule order, though comparing it with Map.of ignores that
        // order.
        Map<String, Boolean> enabled = new LinkedHashMap<>();
        for (VapixActionRule rule : await(actionClient.getActionRulesAsync(root, CT))) {
            enabled.put(rule.getName(), rule.isEnabled());
        }
        return enabled;
    }

    private Map<String, Integer> ruleIds() {
        Map<String, Integer> ids = new LinkedHashMap<>();
        for (VapixActionRule rule : await(actionClient.getActionRulesAsync(root, CT))) {
            ids.put(rule.getName(), rule.getId());
        }
        return ids;
    }

    /**
     * The row at a position is a laid-out child of the list, so this returns null while that row
     * is not yet laid out.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.conf_camera_list_view);
        return list.getChildAt(position);
    }

    /**
     * A missing parent or view gives null rather than an exception, so waitFor predicates can poll
     * before the screen is built.
     */
    private static String text(View parent, int id) {
        TextView view = parent == null ? null : parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The error a text field shows once its delay has passed. */
    private static String error(Activity activity, int layoutId) {
        // The main looper's clock is moved on one second so the layout's delayed error text gets
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** A finger's tap on a view: down and up at its centre, sent through its parent. */
    private static void tap(View view) {
        // The view's parent must be a ViewGroup; the touch is dispatched there so it goes through
        // normal hit testing.
        tapIn((ViewGroup) view.getParent(), view);
    }

    private static void tapIn(ViewGroup parent, View child) {
        // Coordinates are in the parent's frame. For example, a child at left 100 with width 50 is
        // touched at x 125.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down by 10 ms at the same point, which makes a tap rather than
        // a move; idle() then runs the click the view posts.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * setText fires the field's text watchers; idle() then runs anything they posted to the main
     * looper.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
        idle();
    }

    /** The user reads the screen a moment (its database loaders finish) before acting. */
    private static void settle() {
        // The moment is measured in wall-clock time (500 ms), and AppHost.waitFor polls until it
        // has passed.
        long end = System.currentTimeMillis() + 500;
        AppHost.waitFor("a moment", () -> System.currentTimeMillis() > end);
    }

    private static void idle() {
        // This runs every task already queued on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(Task<T> task) {
        try {
            // Tasks are given 30 seconds. A timeout fails the assertion, and an interrupt is
            // rethrown as an AssertionError.
            assertTrue("timed out", task.waitForCompletion(30, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // A faulted task is turned into an AssertionError that carries the task's own error as its
        // cause.
        if (task.isFaulted()) {
            throw new AssertionError(task.getError());
        }
        return task.getResult();
    }
}
