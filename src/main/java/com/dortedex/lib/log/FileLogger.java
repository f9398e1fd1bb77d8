/*
 * Routes the app's log calls through SLF4J into a logback setup that writes to a size-capped
 * rolling file in the app's private files directory, and packages those logs for sharing. The
 * constructor configures logback once; after that, log() sends each message to the root logger's
 * asynchronous file appender. createShareLogIntentChooser() moves work to one background thread.
 * There the current and rolled logs are merged into a temporary file, zipped with device and
 * caller-supplied info, and exposed through a content URI. The result is then posted to the main
 * thread as a share chooser intent or a failure callback.
 */
package com.dortedex.lib.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the logging configuration and the background and main-thread handles that the share flow
 * uses; every log file path is built from pathToLogsDirectory.
 */
class FileLogger {

    private static final String MIME_TYPE = "application/zip";
    private static final String FILENAME_LOG_FILE = "log.log";
    private static final String FILENAME_COMBINED_LOG_FILE = "logs.log";
    /**
     * Used two ways: String.format replaces %d with a rolled index (1 gives "log1.log") when
     * reading logs back, and configureLogger turns %d into logback's %i index token.
     */
    private static final String FILENAME_ROLLED_LOG_FILE_PATTERN = "log%d.log";
    /**
     * The three arguments are the package name, the device name from getDeviceName() and the time
     * formatted with ZIP_ARCHIVE_DATE_PATTERN.
     */
    private static final String FILENAME_ZIP_PATTERN = "log_%1$s_%2$s_%3$s.zip";
    private static final String FILENAME_ZIP_LOG_PATTERN = "log_%1$s_%2$s_%3$s.log";
    private static final String AUTHORITY_SUFFIX = ".log";
    private static final String LOG_FILES_DIRECTORY = "/logs/";
    private static final String LOG_MESSAGE_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %msg%n";
    /**
     * The name only has minute resolution, so two archives made in the same minute get the same
     * name and the second overwrites the first.
     */
    private static final String ZIP_ARCHIVE_DATE_PATTERN = "yyyy-MM-dd_HH-mm";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; with MAX_INDEX 1, the logs on disk stay around two files
     * of this size.
     */
    private static final int MAX_SIZE_PER_FILE = 5 * 1024 * 1024; //5MB
    private static final int MAX_INDEX = 1;

    private final org.slf4j.Logger logger = LoggerFactory.getLogger(FileLogger.class);

    /**
     * A single thread runs share requests one after another, so two requests never write the
     * shared combined log file at the same time.
     */
    private final Executor bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so share callbacks reach the caller on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String pathToLogsDirectory;

    FileLogger(final Context applicationContext) {
        // The trailing slash in LOG_FILES_DIRECTORY lets file names be appended to this path
        // directly.
        pathToLogsDirectory = applicationContext.getFilesDir().getPath() + LOG_FILES_DIRECTORY;
        configureLogger();
    }

    /**
     * A null throwable selects the one-argument overload. Verbose maps to trace, but the root
     * level set in configureLogger is DEBUG, so trace messages are not written unless this logger
     * gets its own level.
     */
    void log(final AxisLog.Level level, final String logMessage, Throwable tr) {
        switch (level) {
            case Verbose:
                if (tr != null) logger.trace(logMessage, tr);
                else logger.trace(logMessage);
                break;
            case Debug:
                if (tr != null) logger.debug(logMessage, tr);
                else logger.debug(logMessage);
                break;
            case Info:
                if (tr != null) logger.info(logMessage, tr);
                else logger.info(logMessage);
                break;
            case Warning:
                if (tr != null) logger.warn(logMessage, tr);
                else logger.warn(logMessage);
                break;
            case Error:
                if (tr != null) logger.error(logMessage, tr);
                else logger.error(logMessage);
                break;
            default:
                break;
        }
    }

    private void configureLogger() {
        final LoggerContext logbackLoggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Clearing the context removes earlier appenders and levels, so this configuration
        // replaces any previous one instead of adding duplicate appenders.
        logbackLoggerContext.reset();

        // Create an encoder that specifies log pattern.
        final PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
        logEncoder.setContext(logbackLoggerContext);
        logEncoder.setPattern(LOG_MESSAGE_PATTERN);
        // The encoder has to be started before the appender that uses it is started.
        logEncoder.start();

        // Create a policy that specifies size of single log file.
        final SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setMaxFileSize(new FileSize(MAX_SIZE_PER_FILE));
        triggeringPolicy.start();

        // Create an appender that defines main log file, log file pattern and combined log limit.
        final RollingFileAppender<ILoggingEvent> logFileAppender = new RollingFileAppender<>();
        logFileAppender.setContext(logbackLoggerContext);
        logFileAppender.setFile(pathToLogsDirectory + FILENAME_LOG_FILE);

        // Create an appender policy describing how many rolled logs are allowed.
        final FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(logbackLoggerContext);
        rollingPolicy.setMaxIndex(MAX_INDEX);
        // Logback's fixed-window policy takes %i as the index token (%d would be read as a date),
        // so this yields ".../logs/log%i.log".
        rollingPolicy.setFileNamePattern(pathToLogsDirectory + FILENAME_ROLLED_LOG_FILE_PATTERN.replace("%d", "%i"));
        // The policy needs its parent appender to know which active file to rename when it rolls
        // over.
        rollingPolicy.setParent(logFileAppender);
        rollingPolicy.start();

        // Assign created log encoder to appender and make log file active.
        logFileAppender.setEncoder(logEncoder);
        logFileAppender.setTriggeringPolicy(triggeringPolicy);
        logFileAppender.setRollingPolicy(rollingPolicy);
        // Started only after the encoder and both policies are set, because the appender checks
        // them when it starts.
        logFileAppender.start();

        // Create async log file appender.
        final AsyncAppender asyncLogFileAppender = new AsyncAppender();
        asyncLogFileAppender.setContext(logbackLoggerContext);
        asyncLogFileAppender.setName("ASYNC");
        // A discarding threshold of zero keeps all events instead of dropping
        // lower-level ones when the queue fills up.
        asyncLogFileAppender.setDiscardingThreshold(0);
        asyncLogFileAppender.addAppender(logFileAppender);
        asyncLogFileAppender.start();

        final ch.qos.logback.classic.Logger rootLogbackLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(
                Logger.ROOT_LOGGER_NAME);
        // Every logger without its own level inherits DEBUG from here.
        rootLogbackLogger.setLevel(Level.DEBUG);
        rootLogbackLogger.addAppender(asyncLogFileAppender);

        // Disable logs for Java multicast DNS service discovery.
        final ch.qos.logback.classic.Logger jmdnsLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("javax.jmdns");
        // OFF overrides the inherited DEBUG level for this logger name and the loggers beneath it.
        jmdnsLogger.setLevel(Level.OFF);
    }

    void createShareLogIntentChooser(final Context context, final AxisLog.OnShareLogCallback callback,
                                     String customLogInfo) {
        // Returns immediately; the callback is invoked later on the main thread by
        // ShareZipArchiveRunnable.
        bgExecutor.execute(new ShareZipArchiveRunnable(context, callback, customLogInfo));
    }

    private class ShareZipArchiveRunnable implements Runnable {

        private final Context context;
        private final AxisLog.OnShareLogCallback callback;
        private final String customInfo;
        /**
         * Set on the background thread before the result runnable is posted, and read by that
         * runnable on the main thread.
         */
        private Uri archivedLogUri;

        private ShareZipArchiveRunnable(final Context context, final AxisLog.OnShareLogCallback callback,
                                        String customInfo) {
            this.context = context;
            this.callback = callback;
            this.customInfo = customInfo;
        }

        @Override
        public void run() {
            archivedLogUri = createZipArchive(customInfo);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // createZipArchive returns the Uri.EMPTY constant itself on each failure path,
                    // so an identity check is enough here.
                    if (archivedLogUri == Uri.EMPTY) {
                        callback.onFailure();
                    } else {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        shareIntent.setType(MIME_TYPE);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, archivedLogUri);

                        // A null title lets the system chooser use its default heading.
                        callback.onSuccess(Intent.createChooser(shareIntent, null));
                    }
                }
            });
        }

        private Uri createZipArchive(String customInfo) {
            FileInputStream in = null;
            FileChannel inChannel = null;
            ZipOutputStream zos = null;
            WritableByteChannel outChannel = null;

            final String deviceName = getDeviceName();
            final SimpleDateFormat archiveDateFormat = new SimpleDateFormat(ZIP_ARCHIVE_DATE_PATTERN, Locale.ROOT);
            // One Date feeds both the archive file name and the entry name inside it, so the two
            // names carry the same timestamp.
            final Date archiveCreationDate = new Date();
            final String filenameZipArchive = String.format(Locale.ROOT, FILENAME_ZIP_PATTERN, context.getPackageName(),
                    deviceName, archiveDateFormat.format(archiveCreationDate));

            try {
                // combineLogFiles returns false on an I/O error and when there is nothing logged,
                // which both end as onFailure.
                if (!combineLogFiles()) return Uri.EMPTY;

                in = new FileInputStream(new File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE));
                inChannel = in.getChannel();

                final File archive = new File(pathToLogsDirectory, filenameZipArchive);

                zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archive)));
                zos.putNextEntry(new ZipEntry(String.format(Locale.ROOT, FILENAME_ZIP_LOG_PATTERN, context.getPackageName(),
                        deviceName, archiveDateFormat.format(archiveCreationDate))));
                outChannel = Channels.newChannel(zos);

                inChannel.transferTo(0, inChannel.size(), outChannel);

                // Device info and custom info are written into the same zip entry, straight after
                // the log text.
                appendDeviceInfo(context, outChannel);
                appendCustomInfo(customInfo, outChannel);

                // Reached only when all writes succeeded; on an exception the combined file stays
                // until the next combine truncates it.
                deleteCombinedLog();

                // The authority is the package name plus ".log", and the URI points at the archive
                // just written in the logs directory.
                return LogFileProvider.getUriForFile(
                        context,
                        context.getPackageName() + AUTHORITY_SUFFIX,
                        new File(pathToLogsDirectory, filenameZipArchive));

            } catch (IOException e) {
                AxisLog.exception(e);
                return Uri.EMPTY;
            } finally {
                if (zos != null) {
                    try {
                        // The entry is closed before the streams so the zip entry is finished
                        // before the zip stream is closed.
                        zos.closeEntry();
                    } catch (IOException e) {
                        AxisLog.exception(e);
                    }
                }
                close(in, zos, inChannel, outChannel);
            }
        }

        private boolean combineLogFiles() {
            BufferedReader logfileReader = null;
            BufferedReader rolledFileReader = null;
            BufferedWriter out = null;

            try {
                // Opened with append false, so every call starts from an empty combined file.
                out = new BufferedWriter(new FileWriter(pathToLogsDirectory + FILENAME_COMBINED_LOG_FILE, false));

                // Counts down so higher-index rolled files are written first, then the active
                // log.log; with MAX_INDEX 1 only log1.log is checked.
                for (int i = MAX_INDEX; i >= 1; i--) {
                    final File rolledFile = new File(pathToLogsDirectory, String.format(Locale.ROOT, FILENAME_ROLLED_LOG_FILE_PATTERN, i));
                    if (!rolledFile.exists()) continue;

                    rolledFileReader = new BufferedReader(new FileReader(rolledFile));
                    String logLine;

                    while ((logLine = rolledFileReader.readLine()) != null) {
                        // readLine drops line endings, so "\n" is added back; "\r\n" endings come
                        // out as "\n".
                        out.write(logLine + "\n");
                    }

                    // Closed inside the loop because the same variable is reused for the next
                    // rolled file.
                    rolledFileReader.close();
                }
                final File logfile = new File(pathToLogsDirectory, FILENAME_LOG_FILE);
                if (logfile.exists()) {
                    logfileReader = new BufferedReader(new FileReader(logfile));
                    String logLine;

                    while ((logLine = logfileReader.readLine()) != null) {
                        out.write(logLine + "\n");
                    }
                }
            } catch (IOException e) {
                AxisLog.exception(e);
                return false;
            } finally {
                close(out, logfileReader, rolledFileReader);
            }

            final File combinedLogFile = new File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE);

            // Nothing logged yet gives an empty file, which is removed and reported as failure
            // instead of sharing an empty archive.
            if (combinedLogFile.length() == 0) {
                deleteCombinedLog();
                return false;
            }

            return true;
        }

        private void deleteCombinedLog() {
            final File file = new File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE);
            if (file.exists()) file.delete();
        }

        private void appendDeviceInfo(final Context context, final WritableByteChannel channel) throws IOException {
            String applicationVersion = "unknown";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // If the name lookup fails, "unknown" stays; a null versionName is appended as the
                // text "null".
                applicationVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                /* ignore */
            }

            final StringBuilder deviceInfo = new StringBuilder();
            deviceInfo.append("---Device info---")
                    .append("\nManufacturer: ").append(Build.MANUFACTURER)
                    .append("\nModel: ").append(Build.MODEL)
                    .append("\nAndroid version: ").append(Build.VERSION.RELEASE)
                    .append("\nApplication version: ").append(applicationVersion);

            // getBytes() uses the platform default charset.
            final ByteBuffer byteBuffer = ByteBuffer.wrap(deviceInfo.toString().getBytes());
            channel.write(byteBuffer);
        }

        private void appendCustomInfo(final String customInfo, final WritableByteChannel channel) throws IOException {
            // TextUtils.isEmpty treats both null and "" as empty, so no application section is
            // added for them.
            if (!TextUtils.isEmpty(customInfo)) {
                final ByteBuffer byteBuffer = ByteBuffer.wrap(("\n---Application info---\n" + customInfo).getBytes());
                channel.write(byteBuffer);
            }
        }

        private String getDeviceName() {
            // Only the model is lowercased and stripped of characters other than letters, digits,
            // "_" and "-"; for example, manufacturer "Acme" and model "X 1 Pro" give "Acme_x1pro".
            return Build.MANUFACTURER + "_" + Build.MODEL.toLowerCase(Locale.ROOT).replaceAll("[^a-zA-Z0-9_-]", "");
        }

        /**
         * Skips null entries and logs a failed close before moving on, so one failure does not
         * stop the rest from closing.
         */
        private void close(Closeable... closeables) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        AxisLog.exception(e);
                    }
                }
            }
        }
    }
}
