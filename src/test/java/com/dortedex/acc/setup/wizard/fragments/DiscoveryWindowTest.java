package com.dortedex.acc.setup.wizard.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dortedex.acc.AppHost;
import com.dortedex.acc.setup.wizard.SetupDevicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** The mDNS browse window: 2 s at first, doubled on each refresh up to 32 s, then 2 s again. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryWindowTest {

    @Test
    public void windowDoublesOnEachRefreshThenStartsOver() throws Exception {
        // A Wi-Fi address the phone cannot use: each browse ends at once, so refreshes leave no discovery running.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("203.0.113.9"));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        SetupDevicesActivity devices = (SetupDevicesActivity) AppHost.start(
                new Intent(app, SetupDevicesActivity.class).putExtra("password", "Site pw1"));
        DiscoveryFragment discovery = (DiscoveryFragment) devices.getFragmentManager().findFragmentByTag(DiscoveryFragment.FRAGMENT_TAG);
        // The first browse (2 s) has started; each refresh uses the window the previous one left.
        long[] next = {4000, 8000, 16000, 32000, 2000, 4000};
        for (long window : next) {
            assertEquals(window, discovery.getCurrentTimeoutInMillis());
            discovery.startDiscoveryAndCameraLogin();
        }
        discovery.cancelDiscovery();
    }
}
