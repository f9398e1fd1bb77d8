/*
 * This test exercises the app's content provider through the Site and MyAxisCamera models and
 * RuntimeCameraDatabaseWriter in one pass. Saves keyed by site id, and by site, serial and video
 * source, replace earlier rows instead of adding new ones. The joined camera-and-runtime view is
 * queried by site, and deleting the site is checked to empty both camera tables. Two helpers build
 * camera rows and count rows behind a URI.
 */
package com.dortedex.acc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.enums.ConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The ContentProvider rules the site jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProviderRulesTest {

    /**
     * A site is saved once per site id and a camera once per site, serial and video source; the
     * joined view lists every camera of a site with its runtime state, if any; deleting the site
     * deletes its cameras and their runtime rows.
     */
    @Test
    public void sitesAndCamerasSaveJoinAndCascade() {
        // The resolver is used both for the runtime update and for the raw queries below.
        ContentResolver resolver = AccApplication.getContext().getContentResolver();
        assertTrue(new Site("7", "Shop", 1, Site.SyncStatus.SYNC_DISABLED).save());
        // Saving the same site id again replaces the row: only one site remains, carrying the
        // second name.
        assertTrue(new Site("7", "Shop and yard", 2, Site.SyncStatus.SYNC_DISABLED).save());
        List<Site> sites = Site.getAll();
        assertEquals(1, sites.size());
        Site site = sites.get(0);
        assertEquals("Shop and yard", site.getName());

        // Save reports 3, one for each camera passed. The two source-0 cameras share a key, so the
        // later "Front door" replaces "Door" and only 2 rows are stored.
        assertEquals(3, MyAxisCamera.save(Arrays.asList(camera(site, 0, "Door"), camera(site, 1, "Yard"),
                camera(site, 0, "Front door"))));
        List<MyAxisCamera> cameras = MyAxisCamera.getAll(site.getContentProviderId());
        assertEquals(2, cameras.size());
        assertEquals("Front door", cameras.get(0).getName());
        ContentValues connected = new ContentValues();
        // Only the first camera gets a runtime row, so the join below has one camera with a status
        // and one without.
        connected.put(Contract.RUNTIME_CAMERA.CONNECTION_STATUS, ConnectionStatus.CONNECTED.getValue());
        new RuntimeCameraDatabaseWriter(resolver).update(connected, cameras.get(0).getLocalDatabaseId());

        // The joined view is filtered by site_id with a bound argument, the site's content
        // provider id.
        try (Cursor joined = resolver.query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null, "site_id = ?",
                new String[] {site.getContentProviderId()}, null)) {
            assertEquals(2, joined.getCount());
            int status = joined.getColumnIndex(Contract.RUNTIME_CAMERA.CONNECTION_STATUS);
            joined.moveToFirst();
            // The join's _id is the camera's local database id, the same id the runtime writer was
            // given.
            assertEquals(cameras.get(0).getLocalDatabaseId(), joined.getLong(joined.getColumnIndex("_id")));
            assertEquals(ConnectionStatus.CONNECTED.getValue(), joined.getInt(status));
            joined.moveToNext();
            assertEquals("Yard", joined.getString(joined.getColumnIndex(Contract.MY_AXIS_CAMERA.NAME)));
            // "Yard" still appears although it has no runtime row, with a null status, so the join
            // keeps cameras without runtime state.
            assertTrue(joined.isNull(status));
        }

        // Deleting the site must also remove its cameras and their runtime rows, as the two counts
        // of 0 check.
        assertTrue(site.delete());
        assertEquals(0, count(resolver, Contract.MY_AXIS_CAMERA.CONTENT_URI));
        assertEquals(0, count(resolver, Contract.RUNTIME_CAMERA.CONTENT_URI));
    }

    /**
     * Every camera built here shares the address, port and serial, so only the video source index
     * and the name set them apart.
     */
    private static MyAxisCamera camera(Site site, int videoSource, String name) {
        return new MyAxisCamera.Builder().localAddress("10.0.0.9").localPort(80).serialNumber("ACCC8E00000F")
                .videoSourceIndex(videoSource).name(name).site(site).build();
    }

    private static int count(ContentResolver resolver, Uri uri) {
        // The cursor is closed by try-with-resources once its row count has been read.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
