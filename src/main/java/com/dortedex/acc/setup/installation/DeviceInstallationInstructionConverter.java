/*
 * Turns the setup wizard's per-device configurations into installation instructions, one per
 * configuration and in the same order. For each device it copies the serial number, credentials,
 * tilt orientation, host address and port from the device info. It then adds only the video
 * sources that the configuration marks as selected, each paired with the storage assigned to its
 * index. Any value the instruction builder rejects, such as a user name other than the two allowed
 * ones or a disallowed storage mix, comes out of convert as IllegalArgumentException.
 */
package com.dortedex.acc.setup.installation;

import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiStorageInfo;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceInstallationInstructionConverter {

    private DeviceInstallationInstructionConverter() {}

    public static List<DeviceInstallationInstruction> convert(
            List<SetupDeviceConfiguration> setupDeviceConfigurations) {

        List<DeviceInstallationInstruction> deviceInstallationInstructions =
                new ArrayList<>(setupDeviceConfigurations.size());

        for (SetupDeviceConfiguration setupDeviceConfiguration : setupDeviceConfigurations) {

            DeviceInstallationInstruction.Builder builder = DeviceInstallationInstruction.builder();
            DeviceInfo deviceInfo = setupDeviceConfiguration.getDeviceInfo();
            PasswordAuthentication credentials = deviceInfo.getCredentials();
            InetSocketAddress address = deviceInfo.getAddress();

            builder.serialNumber(deviceInfo.getSerialNumber());
            builder.username(credentials.getUserName());
            // The password arrives as a char array and is turned into a String because the builder
            // takes a String.
            builder.password(String.valueOf(credentials.getPassword()));
            builder.tiltOrientation(setupDeviceConfiguration.getTiltOrientation());
            // getHostAddress gives the literal IP text, so the instruction holds an address rather
            // than a host name.
            builder.address(address.getAddress().getHostAddress());
            builder.port(address.getPort());

            for (VideoSourceInfo videoSourceInfo : deviceInfo.getVideoSourceInfos()) {
                if (setupDeviceConfiguration.isVideoSourceSelected(videoSourceInfo)) {
                    // Every selected source needs an entry for its index in the storage
                    // distribution, because the lookup result is used directly.
                    InstallationStorageInfo storageInfo = convertToInstallStorageInfo(
                            setupDeviceConfiguration.getVideoSourceStorageDistribution(), videoSourceInfo.getIndex());
                    builder.addVideoSource(new InstallationVideoSource(videoSourceInfo.getIndex(), videoSourceInfo.getName(), storageInfo));
                }
            }

            builder.productType(deviceInfo.getProductType());
            builder.firmwareVersion(deviceInfo.getFirmwareVersion());

            deviceInstallationInstructions.add(builder.build());
        }

        return deviceInstallationInstructions;
    }

    private static InstallationStorageInfo convertToInstallStorageInfo(
            Map<Integer, UiStorageInfo> uiStorageInfoDistribution, int videoSourceIndex) {

        return uiStorageInfoDistribution.get(videoSourceIndex).getInstallationStorageInfo();
    }
}
