/*
 * Static logging front shared by the whole app. Every level method funnels into one private log
 * method. That method drops the message unless enable() has run, writes it to logcat at the
 * matching level, and then hands it to the FileLogger too if enableFileLogging has set one. The
 * enabled flag and the logger are volatile statics, so a switch made on one thread is seen by
 * logging on any other. Sharing the log only works once file logging is set up.
 */
package com.dortedex.lib.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The app's logging front: forwards to android.util.Log while enabled, and to the rolling log
 * file once {@link #enableFileLogging(Context)} has run.
 */
public final class AxisLog {

    public enum Level { Verbose, Debug, Info, Warning, Error }

    public interface OnShareLogCallback {
        void onSuccess(Intent intent);

        void onFailure();
    }

    private static final String DEFAULT_TAG = "AxisLog";

    private static volatile boolean enabled;
    /**
     * Null until enableFileLogging runs; while it is null, messages reach logcat only and sharing
     * reports failure.
     */
    private static volatile FileLogger fileLogger;

    private AxisLog() { }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Logs into the files dir of the given application (a new Application gets its own logger). */
    public static synchronized void enableFileLogging(Context context) {
        // Each call replaces any earlier logger.
        fileLogger = new FileLogger(context.getApplicationContext());
    }

    /** Zips the log files and hands a share chooser intent to the callback on the main thread. */
    public static void createShareLogIntentChooser(Context context, OnShareLogCallback callback, String customLogInfo) {
        // Read once into a local so that a concurrent enableFileLogging cannot swap the logger
        // between the null test and the call.
        FileLogger logger = fileLogger;
        if (logger == null) {
            callback.onFailure();
            return;
        }
        logger.createShareLogIntentChooser(context, callback, customLogInfo);
    }

    public static void v(String msg) { log(Level.Verbose, DEFAULT_TAG, msg, null); }

    public static void v(String tag, String msg) { log(Level.Verbose, tag, msg, null); }

    public static void d(String msg) { log(Level.Debug, DEFAULT_TAG, msg, null); }

    public static void d(String tag, String msg) { log(Level.Debug, tag, msg, null); }

    public static void d(String msg, Throwable tr) { log(Level.Debug, DEFAULT_TAG, msg, tr); }

    public static void i(String msg) { log(Level.Info, DEFAULT_TAG, msg, null); }

    public static void i(String tag, String msg) { log(Level.Info, tag, msg, null); }

    public static void i(String msg, Throwable tr) { log(Level.Info, DEFAULT_TAG, msg, tr); }

    public static void w(String msg) { log(Level.Warning, DEFAULT_TAG, msg, null); }

    public static void w(String tag, String msg) { log(Level.Warning, tag, msg, null); }

    public static void w(String msg, Throwable tr) { log(Level.Warning, DEFAULT_TAG, msg, tr); }

    public static void e(String msg) { log(Level.Error, DEFAULT_TAG, msg, null); }

    public static void e(String tag, String msg) { log(Level.Error, tag, msg, null); }

    public static void e(String msg, Throwable tr) { log(Level.Error, DEFAULT_TAG, msg, tr); }

    public static void e(String tag, String msg, Throwable tr) { log(Level.Error, tag, msg, tr); }

    public static void exception(Throwable tr) {
        // Logs only the throwable's text, with no stack trace; exceptionWithStackTrace passes the
        // throwable on as well.
        log(Level.Error, DEFAULT_TAG, String.valueOf(tr), null);
    }

    public static void exceptionWithStackTrace(Throwable tr) {
        log(Level.Error, DEFAULT_TAG, String.valueOf(tr), tr);
    }

    /** Logs where it was called from. */
    public static void logStackTrace() {
        // A fresh Throwable records the caller's stack at this point, which logcat prints under
        // the message.
        log(Level.Debug, DEFAULT_TAG, "Stack trace", new Throwable());
    }

    private static void log(Level level, String tag, String msg, Throwable tr) {
        // Disabled logging also skips the file, even when a file logger exists.
        if (!enabled) {
            return;
        }
        // A null message is logged as the text "null" rather than passed on.
        String message = msg == null ? "null" : msg;
        switch (level) {
            case Verbose: Log.v(tag, message, tr); break;
            case Debug: Log.d(tag, message, tr); break;
            case Info: Log.i(tag, message, tr); break;
            case Warning: Log.w(tag, message, tr); break;
            default: Log.e(tag, message, tr); break;
        }
        FileLogger logger = fileLogger;
        if (logger != null) {
            // The file line drops the default tag but keeps any other: tag "Net" with message "up"
            // is written as "Net: up".
            logger.log(level, DEFAULT_TAG.equals(tag) ? message : tag + ": " + message, tr);
        }
    }
}
