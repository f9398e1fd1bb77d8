/*
 * Reaches the secondary screens from the site list and checks them: the privacy switch and
 * analytics, the merged licence page, the what's-new pager, the debug broadcasts that switch
 * logging, and the zipped shared log. Most tests open their screen through menu(), which calls the
 * activity's options-menu callbacks directly, and then follow the activity it started. Event
 * history is read through loggedEvent off the main thread, and the main looper is idled wherever a
 * click or broadcast has to be handled before an assertion. The FileProvider root cache is cleared
 * before and after every test, because each test gets a new files directory.
 */
package com.dortedex.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.licenses.LicensesActivity;
import com.dortedex.acc.privacy.PrivacyPreferenceActivity;
import com.dortedex.acc.whatsnew.WhatsNewActivity;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.analytics.loggedevents.LoggedEvent;
import com.dortedex.lib.log.AxisLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipInputStream;

/** Privacy settings, licences, what's new, the debug broadcast and shared logs. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensJobsTest {
    /**
     * Sent twice in the debug test: once with a wrong key, to show it is ignored, and once with
     * the right key.
     */
    private static final String DEBUG_OFF = "com.dortedex.acc.action.DEBUG_OFF";
    /**
     * Value of the debug_key extra that the broadcast receiver accepts; the test sends "wrong" to
     * show that any other key leaves logging unchanged.
     */
    private static final String DEBUG_KEY = "www.vendor.example/debug";

    /** Robolectric gives each test a new files dir, but FileProvider keeps the roots it read first for the JVM. */
    @Before
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The privacy switch turns analytics on and off and logs the opt-in/out event. */
    @Test
    public void privacySwitchTurnsAnalyticsOnAndOff() {
        // A fresh launch starts with analytics off, which the first click then turns on.
        Activity sites = AppHost.launch();
        assertFalse(DataAnalyticsManager.isAnalyticsEnabled());
        // Row 0 of the privacy list is the data-collection switch; row 1 is used as the EULA entry
        // below.
        RecyclerView list = privacyList(sites);

        // Opting in sets three things: the manager flag, data_collection_allowed in privacy_prefs,
        // and acc_opt_in as the latest event sent to Firebase.
        list.getChildAt(0).performClick();
        assertTrue(DataAnalyticsManager.isAnalyticsEnabled());
        assertTrue(sites.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
                .getBoolean("data_collection_allowed", false));
        assertEquals("acc_opt_in", last(analytics(sites).getLoggedEventNames()));
        // Snapshot of the events Firebase has received so far, so the opt-out can be shown to add
        // nothing to it.
        List<String> sent = analytics(sites).getLoggedEventNames();

        list.getChildAt(0).performClick();
        assertFalse(DataAnalyticsManager.isAnalyticsEnabled());
        // Collection is off now, so the opt-out event stays on the device: history DB, not Firebase.
        assertEquals(sent, analytics(sites).getLoggedEventNames());
        // The opt-out event is written to the history database asynchronously, so the test polls
        // for it.
        AppHost.waitFor("opt-out in the history DB", () -> loggedEvent("acc_opt_out") != null);
    }

    /** The privacy screen's EULA item opens the licences, merged from the assets into the WebView. */
    @Test
    public void licencesShowMergedAssets() {
        RecyclerView list = privacyList(AppHost.launch());
        list.getChildAt(1).performClick();
        // The list's context is the privacy activity, so follow() yields the licences screen it
        // started.
        Activity licences = AppHost.follow((Activity) list.getContext());
        assertTrue(licences instanceof LicensesActivity);
        assertEquals(licences.getString(R.string.privacy_preference_title_eula),
                ((Toolbar) licences.findViewById(R.id.toolbar)).getTitle().toString());
        ShadowWebView web = shadowOf((WebView) licences.findViewById(R.id.licenses_content));
        // The page content is loaded asynchronously, so the test waits for the WebView's first
        // loadData.
        AppHost.waitFor("licences loaded", () -> web.getLastLoadData() != null);

        assertEquals("base64", web.getLastLoadData().encoding);
        // The MIME decoder accepts line breaks inside the base64 data; the HTML is then decoded as
        // UTF-8 before the text checks.
        String html = new String(Base64.getMimeDecoder().decode(web.getLastLoadData().data), StandardCharsets.UTF_8);
        // One marker per licence text merged from the assets; the marker is the assertion message,
        // so a failure names the licence that is missing.
        for (String part : new String[] {"Open source software", "AXIS SOFTWARE LICENSE AGREEMENT",
                "Software license agreement", "OpenSSL Toolkit", "FFmpeg project", "GNU LESSER GENERAL PUBLIC",
                "kxml (2.2.4)", "kobjects-j2me", "xmlpull (1.1.3.3)", "XMLPULL API IS FREE"}) {
            assertTrue(part, html.contains(part));
        }
    }

    /** What's new pages through the features, the indicator follows, and "Got it" closes it. */
    @Test
    public void whatsNewPagesThroughFeatures() {
        Activity sites = AppHost.launch();
        menu(sites, R.id.menu_sites_whats_new);
        Activity whatsNew = AppHost.follow(sites);
        assertTrue(whatsNew instanceof WhatsNewActivity);
        RecyclerView pager = whatsNew.findViewById(R.id.whats_new_recyclerView);
        assertEquals(3, pager.getAdapter().getItemCount());

        String[] titles = {"Door station calls", "Multiview", "Export clips"};
        for (int page = 0; page < titles.length; page++) {
            // Idling the main looper after the scroll lets layout run, so the visibility and title
            // checks below see the new page.
            pager.scrollToPosition(page);
            shadowOf(Looper.getMainLooper()).idle();
            LinearLayoutManager layout = (LinearLayoutManager) pager.getLayoutManager();
            assertEquals(page, layout.findFirstCompletelyVisibleItemPosition());
            TextView title = layout.findViewByPosition(page).findViewById(R.id.whats_new_title);
            assertEquals(titles[page], title.getText().toString());

            // Drawn on a fresh canvas for each page, so the shadow's circle history holds only
            // this page's indicator.
            Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
            pager.draw(canvas);
            ShadowCanvas drawn = shadowOf(canvas);
            // The three dots are drawn first and the highlight last, at index 3; the highlight
            // must share the centre X of the current page's dot, so on page 1 circle 3 lines up
            // with circle 1, to within 0.01.
            assertEquals("3 dots and the highlight", 4, drawn.getCirclePaintHistoryCount());
            assertEquals(drawn.getDrawnCircle(page).centerX, drawn.getDrawnCircle(3).centerX, 0.01f);
        }

        whatsNew.findViewById(R.id.whats_new_got_it_button).performClick();
        assertTrue(whatsNew.isFinishing());
    }

    /** The debug broadcast switches logging (only with its key); shared logs are zipped and offered. */
    @Test
    public void debugBroadcastAndShareLogs() throws Exception {
        Activity sites = AppHost.launch();
        Context app = sites.getApplicationContext();
        // Logging is on after launch, so the first broadcast has something to switch off.
        assertTrue(AxisLog.isEnabled());

        // A wrong key must leave logging on; only DEBUG_KEY switches it.
        debug(app, DEBUG_OFF, "wrong");
        assertTrue(AxisLog.isEnabled());
        debug(app, DEBUG_OFF, DEBUG_KEY);
        assertFalse(AxisLog.isEnabled());
        // Written while logging is off, so it must appear neither in the ShadowLog checks nor in
        // the shared zip.
        AxisLog.d("debug log while off");
        debug(app, "com.dortedex.acc.action.DEBUG_ON", DEBUG_KEY);
        assertTrue(AxisLog.isEnabled());
        AxisLog.d("debug log while on");
        assertTrue(ShadowLog.getLogsForTag("AxisLog").stream().noneMatch(l -> l.msg.equals("debug log while off")));
        assertTrue(ShadowLog.getLogsForTag("AxisLog").stream().anyMatch(l -> l.msg.equals("debug log while on")));

        // Baseline taken before sharing; count() gives 0 when the event has never been logged.
        int shares = count(loggedEvent("acc_share_log"));
        menu(sites, R.id.menu_sites_share_logs);
        Intent[] chooser = new Intent[1];
        // The chooser is started asynchronously; the lambda stores the intent in a one-element
        // array because it cannot assign a local variable.
        AppHost.waitFor("share chooser", () -> (chooser[0] = shadowOf(sites).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip comes through the app's log FileProvider authority, which is why the provider
        // cache is reset around each test.
        assertEquals("com.dortedex.acc.log", zip.getAuthority());
        String log;
        // Only the first zip entry is read, and it must contain the log lines and the app version
        // line.
        try (ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(zip))) {
            assertNotNull(in.getNextEntry());
            log = read(in);
        }
        assertTrue(log.contains("debug log while on"));
        assertFalse(log.contains("debug log while off"));
        assertTrue(log.contains("App version: " + BuildConfig.VERSION_NAME));
        // The share must raise the stored count by exactly one over the baseline.
        AppHost.waitFor("share-log event", () -> count(loggedEvent("acc_share_log")) == shares + 1);
        debug(app, DEBUG_OFF, DEBUG_KEY); // leaves the native client's debug off for later tests
    }

    /**
     * Opens privacy through the site-list menu, checks that it is the privacy screen with its
     * title, and returns the preference fragment's RecyclerView, whose rows follow the preference
     * order.
     */
    private static RecyclerView privacyList(Activity sites) {
        menu(sites, R.id.menu_sites_privacy);
        AppCompatActivity privacy = (AppCompatActivity) AppHost.follow(sites);
        assertTrue(privacy instanceof PrivacyPreferenceActivity);
        assertEquals(privacy.getString(R.string.privacy_view_title), ((Toolbar) privacy.findViewById(R.id.toolbar)).getTitle().toString());
        return ((PreferenceFragmentCompat) privacy.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .getListView();
    }

    /** SitesActivity builds its menu without super (which the shadow records), so the test asks it the same way. */
    private static void menu(Activity activity, int id) {
        // Unlike SitesJobsTest.menu, this helper requires both callbacks to return true and the
        // item to be visible before it selects the item.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu) && activity.onPrepareOptionsMenu(menu));
        MenuItem item = menu.findItem(id);
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
    }

    private static void debug(Context app, String action, String key) {
        // The key travels in the com.dortedex.acc.debug_key extra; idling the main looper
        // afterwards lets the receiver run before the caller asserts anything.
        app.sendBroadcast(new Intent(action).putExtra("com.dortedex.acc.debug_key", key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FirebaseAnalytics analytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    private static String last(List<String> names) {
        // Throws if no event has been sent yet; callers use it only after an event was expected.
        return names.get(names.size() - 1);
    }

    /** The history DB is not read on the main thread (Room refuses it). */
    private static LoggedEvent loggedEvent(String name) {
        // supplyAsync runs the query on the common pool, and join blocks until it returns; the
        // result is null when the event was never logged.
        return CompletableFuture.supplyAsync(() -> DataAnalyticsManager.getInstance().getLoggedEvent(name)).join();
    }

    private static int count(LoggedEvent event) {
        // Maps a missing event to 0, so a before-and-after comparison also works for the first
        // occurrence.
        return event == null ? 0 : event.getEventCount();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // On a ZipInputStream this reads to the end of the current entry only.
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
