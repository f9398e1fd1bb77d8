/*
 * Exercises the logging library end to end under Robolectric. It registers the log content
 * provider, turns on logging and file logging, and writes messages at three levels. It then polls
 * the log file until the error line lands, and checks the line format and that verbose output is
 * left out. Finally it asks for a share chooser and reads back the zip that the chooser's send
 * intent points to, through the provider's ".log" authority.
 */
package com.dortedex.lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AxisLogTest {

    @After
    public void disableLogging() {
        // AxisLog is driven only through static calls, so its settings outlive the test instance.
        // Disabling it after each test keeps one test's logging from carrying into the next.
        AxisLog.disable();
    }

    @Test
    public void writesLogFileAndSharesItZipped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The provider as the manifest declares it, serving the archive to the receiving app.
        ProviderInfo logProvider = context.getPackageManager().resolveContentProvider(
                context.getPackageName() + ".log", PackageManager.GET_META_DATA);
        // The provider has to exist before the share step, because the zip URI in the send intent
        // is later opened through the content resolver under this authority.
        Robolectric.buildContentProvider(LogFileProvider.class).create(logProvider);
        AxisLog.enable();
        AxisLog.enableFileLogging(context);

        AxisLog.i("camera login started");
        AxisLog.e("Stream", "decoder failed", new IllegalStateException("no codec"));
        AxisLog.v("verbose is not written to file");
        File logFile = new File(context.getFilesDir(), "logs/log.log");
        String logged = "";
        // The write can lag behind the log calls, so the file is reread every 10 ms, up to 500
        // times (about 5 s), until the exception's message appears. A missing file reads as empty
        // text.
        for (int i = 0; i < 500 && !logged.contains("no codec"); i++) {
            Thread.sleep(10);
            logged = logFile.exists() ? new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8) : "";
        }
        // The file must start with a date, a time, the level padded to five characters and then a
        // space (hence two spaces after INFO), the message and a newline. The (?s) flag lets .*
        // cover the lines after it.
        assertTrue(logged, logged.matches("(?s)\\d{4}-\\d\\d-\\d\\d [\\d:.]+ INFO  camera login started\n.*"));
        // A tagged message is written as "tag: message" after the level.
        assertTrue(logged, logged.contains("ERROR Stream: decoder failed"));
        // The verbose call produces no file output, so the word must not appear anywhere.
        assertTrue(logged, !logged.contains("verbose"));

        // An AtomicReference carries the intent out of the callback, which may run on a thread
        // other than the test's.
        AtomicReference<Intent> shared = new AtomicReference<>();
        AxisLog.createShareLogIntentChooser(context, new AxisLog.OnShareLogCallback() {
            @Override
            public void onSuccess(Intent intent) {
                shared.set(intent);
            }

            @Override
            public void onFailure() {
                throw new AssertionError("share failed");
            }
        }, "site count: 2");
        // The main looper is idled on each round in case the result is posted there. Without this
        // the callback would never run and the loop would time out.
        for (int i = 0; i < 500 && shared.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Intent.ACTION_CHOOSER, shared.get().getAction());
        // The chooser wraps the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = shared.get().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri zipUri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".log", zipUri.getAuthority());

        String entryText;
        try (InputStream in = context.getContentResolver().openInputStream(zipUri);
             ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry = zip.getNextEntry();
            assertNotNull(entry);
            assertTrue(entry.getName(), entry.getName().endsWith(".log"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // transferTo copies only up to the end of the current zip entry.
            zip.transferTo(out);
            entryText = out.toString("UTF-8");
        }
        assertTrue(entryText, entryText.contains("INFO  camera login started\n"));
        assertTrue(entryText, entryText.contains("---Device info---"));
        // The extra text given to createShareLogIntentChooser must close the entry, directly after
        // the application info header.
        assertTrue(entryText, entryText.endsWith("---Application info---\nsite count: 2"));
    }
}
