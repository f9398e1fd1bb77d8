/*
 * Enum singleton that holds the RemoteAccessAnalytics implementation in a static field. Callers
 * install their own implementation through the setter. If none is set, or null was set, the getter
 * installs and keeps a stub whose methods do nothing, so it never returns null.
 */
package com.dortedex.lib.remoteaccess.turn.analytics;

import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;

public enum  RemoteAccessAnalyticsManager {

    INSTANCE;

    private static RemoteAccessAnalytics remoteAccessAnalytics;

    public void setRemoteAccessAnalytics(RemoteAccessAnalytics remoteAccessAnalytics) {
        RemoteAccessAnalyticsManager.remoteAccessAnalytics = remoteAccessAnalytics;
    }

    public RemoteAccessAnalytics getRemoteAccessAnalytics() {

        if (remoteAccessAnalytics != null) {
            return remoteAccessAnalytics;
        }
        return remoteAccessAnalytics = new RemoteAccessAnalyticsStub();
    }

    private class RemoteAccessAnalyticsStub implements RemoteAccessAnalytics {

        @Override
        public void logGetDeviceSignalChannel(boolean success, String deviceModel, AccWsErrorData errorCode){
        }

        @Override
        public void logDataChannelCreated(String holePunchResult, String connectionType) {
        }
    }
}
