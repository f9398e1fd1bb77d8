package com.dortedex.lib.timeline;

import android.content.Context;

/**
 * Holds the application context for the timeline's database and formatting classes. The
 * application sets it at start, before any of them is used.
 */
public class ContextInfo {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextInfo.context = context;
    }
}
