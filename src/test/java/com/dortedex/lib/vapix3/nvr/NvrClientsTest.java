/*
 * Exercises the NVR client family against an NVR StandInCamera in two tests. The first covers
 * discovery of devices on the NVR switch, capabilities, clock setting and NTP and IP
 * configuration. The second covers creating a device record, a network share for it and NVR users.
 * In the second test a share can only be added once its device record exists, so the calls must
 * run in that order.
 */
package com.dortedex.lib.vapix3.nvr;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static com.dortedex.lib.vapix3.VapixTestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.device.NvrDeviceClient;
import com.dortedex.lib.vapix3.nvr.device.share.NvrAddedNetworkShareResponse;
import com.dortedex.lib.vapix3.nvr.device.share.NvrListedNetworkShareResponse;
import com.dortedex.lib.vapix3.nvr.device.share.NvrNetworkShareClient;
import com.dortedex.lib.vapix3.nvr.network.NvrNetworkClient;
import com.dortedex.lib.vapix3.nvr.network.NvrNtpConfigurationResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrDiscoveredDeviceResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;
import com.dortedex.lib.vapix3.nvr.user.NvrUserClient;
import com.dortedex.lib.vapix3.nvr.user.UserAlreadyExistsException;
import com.dortedex.stubs.camera.StandInCamera;

import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NvrClientsTest {
    /**
     * The colon form of the MAC used to register and address the switch device; replies give it
     * without colons.
     */
    private static final String MAC = "AC:CC:8E:00:02:01";
    private final StandInCamera nvr = new StandInCamera(StandInCamera.ProductType.NVR, "ACCC8E000200", "NV-8", "pass");

    @After
    public void stopNvr() {
        nvr.stop();
    }

    @Test
    public void readsAndSetsSystemAndNetwork() throws Exception {
        // The switch device must be added before start, so the NVR discovers it from its first
        // reply on.
        nvr.addNvrSwitchDevice("SC-100", "Network Camera", "192.168.20.10", MAC);
        VapixDevice device = device(nvr.start(), "root", "pass");
        NvrSystemClient system = new NvrSystemClient();

        // Discovery reports the MAC in upper-case hex without separators, so "AC:CC:8E:00:02:01"
        // comes back as "ACCC8E000201".
        NvrDiscoveredDeviceResponse found = await(system.getDeviceListAsync(device, CT)).iterator().next();
        assertEquals("ACCC8E000201", found.getMacAddress());
        assertEquals(8, await(system.getCapabilitiesAsync(device, CT)).getMaxNbrOfDevices());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The fixed instant is set in UTC so that the expected clock value does not depend on the
        // local zone of the test machine.
        calendar.setTimeInMillis(1_650_000_000_000L);
        TimeZone defaultZone = TimeZone.getDefault();
        // The JVM default zone is switched to UTC for the duration of the call, so any use of the
        // default zone inside the call sees UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            await(system.setDateTimeAsync(device, "UTC0", calendar, false, CT));
        } finally {
            // The default zone is restored in finally, even if the await throws, because it is
            // global to the JVM and later tests would otherwise inherit UTC.
            TimeZone.setDefault(defaultZone);
        }
        // A 5000 ms tolerance allows for the NVR clock running on between the set call and this
        // read.
        assertEquals(1_650_000_000_000L, nvr.getClockMillis(), 5_000);

        NvrNetworkClient network = new NvrNetworkClient();
        // The NTP setting is written with a fixed server and with DHCP-provided NTP addresses
        // disabled, and then read back field by field.
        await(network.setNtpConfigurationAsync(device, true, "ntp.example", false, CT));
        NvrNtpConfigurationResponse ntp = await(network.getNtpConfigurationAsync(device, CT));
        assertTrue(ntp.useNtp());
        assertFalse(ntp.useDhcpNtpAddress());
        assertEquals(Collections.singletonList("ntp.example"), ntp.getNtpAddresses());
        assertEquals("127.0.0.1", await(network.getNvrIpv4ConfigurationAsync(device, CT)).getIpv4Address());
        assertTrue(await(network.getNvrIpv6ConfigurationAsync(device, CT)).isIpv6Enabled());
    }

    @Test
    public void createsDeviceShareAndUser() throws Exception {
        VapixDevice device = device(nvr.start(), "root", "pass");
        NvrNetworkShareClient shares = new NvrNetworkShareClient();

        // Adding a share for a MAC with no device record yet is rejected, so createDeviceAsync has
        // to come first.
        assertTrue(error(shares.addNetworkShareAsync(device, MAC, "camera", 100, CT)) instanceof InvalidRequestVapixException);
        await(new NvrDeviceClient().createDeviceAsync(device, MAC, "camera", CT));
        // Creating a device that exists counts as done.
        await(new NvrDeviceClient().createDeviceAsync(device, MAC, "camera", CT));
        NvrAddedNetworkShareResponse added = await(shares.addNetworkShareAsync(device, MAC, "camera", 100, CT));
        // The share path ends in the MAC without colons.
        assertEquals("//127.0.0.1/ACCC8E000201", added.getSharePath());
        // Update changes the description from "camera" to "front door" and the quota from 100 to
        // 200; the listing confirms both.
        await(shares.updateNetworkShare(device, MAC, "front door", 200, CT));
        NvrListedNetworkShareResponse listed = await(shares.listNetworkSharesAsync(device, CT)).get(0);
        // The username assigned when the share was added survives the update.
        assertEquals(added.getUsername(), listed.getUsername());
        assertEquals("front door", listed.getDescription());
        assertEquals(200, listed.getQuota());

        NvrUserClient users = new NvrUserClient();
        await(users.createUserAsync(device, "acc", "secret", CT));
        // A second create with the same name raises the dedicated UserAlreadyExistsException,
        // unlike the device call above, which succeeds again.
        assertTrue(error(users.createUserAsync(device, "acc", "secret", CT)) instanceof UserAlreadyExistsException);
        await(users.updateUserAsync(device, "acc", "secret2", CT));
        // Updating a user that does not exist is a plain invalid request.
        assertTrue(error(users.updateUserAsync(device, "nobody", "x", CT)) instanceof InvalidRequestVapixException);
    }
}
