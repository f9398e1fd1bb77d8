/*
 * Imports a camera list file (.accs) opened from another app as a new local site, then hands over
 * to the sites screen. onCreate clears snapshot files, runs the whole import synchronously, starts
 * the sites activity in a fresh task and finishes. The import turns the intent's uri into a site
 * name and an input stream. It reads the first line as a format version and every later line as
 * one camera, and saves the site and cameras only if every camera line parses and at least one
 * exists. The uri field is shared by these steps, and the name is read before the stream is opened
 * because the stream fallback can replace the uri.
 */
package com.dortedex.acc;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.acc.analytics.AnalyticsLocalSiteImport;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class LocalSiteImportActivity extends AppCompatActivity
{

    /**
     * Field positions in a semicolon-separated camera line "host:port;videoSource;serial;name".
     * HOST_NAME and HOST_PORT index the host part after it is split on ':'.
     */
    private static final int CAMERA_NAME = 3;
    private static final int SERIAL_NUMBER = 2;
    private static final int VIDEO_SOURCE = 1;
    private static final int HOST = 0;
    private static final int HOST_NAME = 0;
    private static final int HOST_PORT = 1;
    private static final String ACCS_FILE_EXTENSION = ".accs";
    /**
     * Expected first line of the file; a different value only logs a warning and the import
     * continues.
     */
    private static final String ACCS_VERSION = "1.0";

    /**
     * Uri being imported, set from the intent in importAccsFile and possibly replaced by
     * getInputStream's fallback. getSiteName and getInputStream read it and need it non-null.
     */
    private Uri uri;
    private static final String FILE_SCHEME = "file";
    private static final String DISPLAY_NAME_COLUMN = "_display_name";
    private static final String DATA_COLUMN = "_data";

    /**
     * Content authority of Gmail attachment uris.
     */
    private static final String GMAIL_AUTHORITY = "gmail-ls";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SnapshotFileHandler snapshotFileHandler = new SnapshotFileHandler(getApplicationContext());
        snapshotFileHandler.reset();

        importAccsFile(getIntent());

        // A new task with a cleared task replaces the existing back stack, so the sites list opens
        // as the only screen whichever way the import ended; finish() then removes this activity.
        new IntentHelper().startSitesActivity(this,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    /**
     * Import accs file to local sites (if possible).
     *
     * @param intent Intent that started activity.
     */
    private void importAccsFile(Intent intent)
    {
        String type = intent.getType();

        AxisLog.v("type=" + type);

        uri = intent.getData();

        AxisLog.v("uri=" + uri);

        // Each early return shows the failure toast, which also logs a failed import, and saves
        // nothing.
        if (uri == null) {
            showLocalSiteImportFailedToast();
            AxisLog.e("Invalid uri, aborting local site import.");
            return; // Abort import.
        }

        // Resolved before the stream is opened, since getInputStream may swap the uri for a
        // different one.
        String siteName = getSiteName();
        if (siteName == null) {
            showLocalSiteImportFailedToast();
            AxisLog.e("Invalid file name, aborting local site import.");
            return; // Abort import.
        }

        InputStream inputStream = getInputStream();

        if (inputStream == null) {
            showLocalSiteImportFailedToast();
            AxisLog.e("Couldn't open .accs file.");
            return; // Abort import.
        }

        // The current time in milliseconds, as a decimal string, becomes the id of the new site.
        String uniqueSiteIdForImport = Long.toString(System.currentTimeMillis());

        // The site object exists before parsing because each camera is linked to it, but it is
        // saved only after all lines have parsed.
        Site site = new Site(uniqueSiteIdForImport, siteName, 1,
                Site.SyncStatus.SYNC_DISABLED);

        boolean firstRow = true;
        List<MyAxisCamera> cameras = new ArrayList<>();
        Scanner scanner = new Scanner(inputStream, "UTF-8");

        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();

            // The first line, whatever it holds, is treated as the version header and never parsed
            // as a camera. An empty file gives no lines and ends with the no-cameras toast.
            if (firstRow) {
                firstRow = false;

                if (!ACCS_VERSION.equals(line)) {
                    AxisLog.w("Unexpected accs version. line=" + line);
                }
            } else {
                MyAxisCamera myAxisCamera = accsLineToCamera(line, site);

                // One bad line, including a blank one, aborts the whole import, so a file is saved
                // entirely or not at all. Closing the scanner also closes the input stream.
                if (myAxisCamera == null) {
                    showLocalSiteImportFailedToast();
                    AxisLog.e("ACCS line format error. Aborting local import.");
                    scanner.close();
                    return; // Abort import.
                }

                cameras.add(myAxisCamera);
            }
        }

        scanner.close();

        // The count is set before save so the stored site matches its cameras, and success
        // analytics are logged only here. A file holding only the header line goes to the else
        // branch, saves nothing and logs no analytics.
        if (cameras.size() > 0) {
            site.setCameraCount(cameras.size());
            site.save();
            MyAxisCamera.save(cameras);
            AnalyticsLocalSiteImport.logLocalSiteImport(true);
        } else {
            Toast.makeText(this, R.string.local_site_import_no_cameras_to_import, Toast.LENGTH_LONG)
                    .show();
        }
    }


    /**
     * Find the name of the site to be created out of the ACC site file.
     *
     * @return The raw site name, the default name, or null if the file name is not an accs file.
     */

    private String getSiteName()
    {
        String siteName;

        // "file" uris take the name from the last path segment, e.g. "garage.accs" becomes
        // "garage". A segment without the .accs suffix gives null, which aborts the import.
        if (FILE_SCHEME.equals(uri.getScheme())) {
            String fileName = uri.getLastPathSegment();
            siteName = trimAccsFileExtension(fileName);

        } else {
            // Any other scheme starts with the localized default name.
            siteName = getString(R.string.local_site_import_default_site_name);

            /*
             * Only Gmail uris are queried for the display name, and only if that column is present.
             */
            if (uri.toString().contains(GMAIL_AUTHORITY)) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);

                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        List<String> columnNames = Arrays.asList(cursor.getColumnNames());

                        // A Gmail display name, when found, fully replaces the default, so a
                        // display name without the .accs suffix also yields null and aborts the
                        // import.
                        if (columnNames.contains(DISPLAY_NAME_COLUMN)) {
                            int columnIndex = cursor.getColumnIndex(
                                    DISPLAY_NAME_COLUMN);
                            String fileName = cursor.getString(columnIndex);
                            siteName = trimAccsFileExtension(fileName);
                        }
                    }
                } finally {
                    // The cursor is closed in finally so it is released even if reading a column
                    // throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }


        return siteName;
    }

    /**
     * Strips a trailing ".accs" and returns the rest, e.g. "site.accs" gives "site" and ".accs"
     * gives an empty name. Null input or any other ending gives null.
     */
    private String trimAccsFileExtension(String name)
    {
        String trimmedFileName = null;

        if (name != null && name.endsWith(ACCS_FILE_EXTENSION)) {
            trimmedFileName = name.substring(0, name.length() - ACCS_FILE_EXTENSION.length());
        }

        return trimmedFileName;
    }


    /**
     * Get the input stream for the accs file.
     *
     * @return The input stream.
     */

    private InputStream getInputStream()
    {
        // Returns null on any failure, and the caller treats null as an unreadable file.
        InputStream inputStream = null;

        try {
            inputStream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            // Only a FileNotFoundException leads here. The uri is queried, and if the first row
            // has a "_data" column, its value is parsed as a new uri, stored in the uri field and
            // opened instead.
            AxisLog.d("Couldn't open file.");

            /*
                Default Android mail app can call with URI:s that refers to a non local file. Use content
                resolver to retrieve the file in this case.
             */
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    List<String> columnNames = Arrays.asList(cursor.getColumnNames());

                    if (columnNames.contains(DATA_COLUMN)) {
                        int idx = cursor.getColumnIndex(DATA_COLUMN);

                        uri = Uri.parse(cursor.getString(idx));
                        try {
                            inputStream = getContentResolver().openInputStream(uri);
                        } catch (FileNotFoundException ff) {
                            // If the second open also fails, inputStream stays null.
                            AxisLog.d("Default Android email client workaround failed.");
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SecurityException e) {
            // A SecurityException or IllegalArgumentException from the first open skips the
            // fallback and returns null.
            AxisLog.e("Trying to open data file without persmission to do so. Aborting import.");
        } catch (IllegalArgumentException e) {
            AxisLog.e("Invalid argument in uri. Aborting import.");
        }

        return inputStream;
    }


    /**
     * Parses one line such as "cam1:80;1;S1;Door" into address "cam1", port 80, video source index
     * 1, serial "S1" and name "Door". Returns null when the line lacks exactly four fields, when
     * the host part lacks exactly two pieces, or on IllegalArgumentException.
     */
    private MyAxisCamera accsLineToCamera(String line, Site site)
    {
        MyAxisCamera myAxisCamera = null;

        String[] cameraArray = line.split(";");

        // String.split drops trailing empty fields, so "cam1:80;1;S1;" yields three parts and is
        // rejected. A blank line yields one part and is rejected too.
        if (cameraArray.length != 4) {
            AxisLog.e("Wrong length on camera array. line=" + line);
            return null;
        }

        // A host with no port, or with extra colons such as an IPv6 literal, splits into a count
        // other than two and is rejected.
        String[] hostArray = cameraArray[HOST].split(":");

        if (hostArray.length != 2) {
            AxisLog.e("Wrong length on host array. host=" + Arrays.toString(hostArray));
            return null;
        }

        // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException. A
        // non-numeric port or video source is therefore caught here and null is returned, as it is
        // for any IllegalArgumentException from the builder.
        try {
            myAxisCamera = new MyAxisCamera.Builder()
                    .localAddress(hostArray[HOST_NAME])
                    .localPort(Integer.parseInt(hostArray[HOST_PORT]))
                    .name(cameraArray[CAMERA_NAME])
                    .serialNumber(cameraArray[SERIAL_NUMBER])
                    .videoSourceIndex(Integer.parseInt(cameraArray[VIDEO_SOURCE]))
                    .site(site)
                    .build();
        } catch (IllegalArgumentException e) {
            AxisLog.e("Could not parse camera, " + e.toString());
        }

        return myAxisCamera;
    }

    /**
     * Used by every failure path; each call shows the problem toast and logs one failed import to
     * analytics.
     */
    private void showLocalSiteImportFailedToast()
    {
        Toast.makeText(this, R.string.local_site_import_accs_file_problem, Toast.LENGTH_LONG)
                .show();

        AnalyticsLocalSiteImport.logLocalSiteImport(false);
    }
}
