/*
 * Keeps the devices discovered during setup and which of their video sources the user has
 * selected, limiting the total number of selected video sources to 16. nbrOfSelectedDevices counts
 * selected video sources, not devices; it is recounted from the configurations in the constructor
 * and addDiscoveredDevices and adjusted by one in tryToggleDeviceSelection. Door stations can only
 * be installed when an access token is stored and the internet access flag has been set.
 * autoSelectDevices replaces the selections of eligible devices with their first video source
 * through the same capped toggle.
 */
package com.dortedex.acc.setup.wizard.models;

import android.content.Context;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.wizard.DeviceSupport;
import com.dortedex.acc.setup.wizard.SetupDeviceUtil;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectDevicesModel {
    /**
     * Limit on selected video sources across all devices, enforced only when selecting through
     * tryToggleDeviceSelection.
     */
    private static final int MAX_NBR_OF_SELECTED_DEVICES = 16;
    /**
     * The list passed in is kept and modified in place rather than copied.
     */
    private ArrayList<SetupDeviceConfiguration> discoveredDevices;
    private int nbrOfSelectedDevices;
    /**
     * False until setHasInternetAccess is called, which makes door stations non-installable by
     * default.
     */
    private boolean hasInternetAccess;

    public SelectDevicesModel() {
        this(new ArrayList<SetupDeviceConfiguration>());
    }

    public SelectDevicesModel(ArrayList<SetupDeviceConfiguration> discoveredDevices) {
        this.discoveredDevices = discoveredDevices;
        for (SetupDeviceConfiguration deviceConfig : discoveredDevices) {
            nbrOfSelectedDevices += deviceConfig.getSelectedVideoSources().size();
        }
    }

    /**
     * A device with the same serial number replaces the earlier entry, and every added
     * configuration has its selections cleared, so rediscovering a device drops its previous
     * selection.
     */
    public void addDiscoveredDevices(List<SetupDeviceConfiguration> setupDeviceConfigurations) {
        for (SetupDeviceConfiguration newConfig : setupDeviceConfigurations) {
            for (SetupDeviceConfiguration oldConfig : discoveredDevices) {
                if (oldConfig.getDeviceInfo().equalsSerialNumber(newConfig.getDeviceInfo())) {
                    // Removing during the for-each is followed at once by break, so iteration
                    // never continues over the changed list.
                    discoveredDevices.remove(oldConfig);
                    break;
                }
            }
            newConfig.deselectAllVideoSources();
            discoveredDevices.add(newConfig);
        }
        // Recounted from scratch because replaced entries may have held selections.
        nbrOfSelectedDevices = 0;
        for (SetupDeviceConfiguration deviceConfig : discoveredDevices) {
            nbrOfSelectedDevices += deviceConfig.getSelectedVideoSources().size();
        }
    }

    public ArrayList<SetupDeviceConfiguration> getDiscoveredDevices() {
        return discoveredDevices;
    }

    /**
     * Matches by DeviceInfo equality, unlike addDiscoveredDevices, which matches by serial number;
     * an unknown device gives false.
     */
    public boolean isDeviceSelected(SetupDeviceConfiguration deviceConfig, VideoSourceInfo videoSourceInfo) {
        for (SetupDeviceConfiguration discoveredDeviceConfig : discoveredDevices){
            if (discoveredDeviceConfig.getDeviceInfo().equals(deviceConfig.getDeviceInfo())){
                return discoveredDeviceConfig.isVideoSourceSelected(videoSourceInfo);
            }
        }
        return false;
    }

    /**
     * Deselecting always succeeds, while selecting fails when 16 sources are already selected,
     * leaving state unchanged. Returns false also when the device is not in the discovered list.
     */
    public boolean tryToggleDeviceSelection(UiVideoSource uiVideoSource) {
        DeviceInfo deviceInfo = uiVideoSource.getSetupDeviceConfiguration().getDeviceInfo();
        VideoSourceInfo videoSourceInfo = uiVideoSource.getVideoSourceInfo();

        for (SetupDeviceConfiguration discoveredDeviceConfig : discoveredDevices){
            if (discoveredDeviceConfig.getDeviceInfo().equals(deviceInfo)){
                if (discoveredDeviceConfig.isVideoSourceSelected(videoSourceInfo)) {
                    discoveredDeviceConfig.deselectVideoSource(videoSourceInfo);
                    nbrOfSelectedDevices -= 1;
                    return true;
                }
                else if (nbrOfSelectedDevices < MAX_NBR_OF_SELECTED_DEVICES) {
                    discoveredDeviceConfig.selectVideoSource(videoSourceInfo);
                    nbrOfSelectedDevices += 1;
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean hasValidFirmware(DeviceInfo deviceInfo) {
        return DeviceSupport.isFirmwareSupported(deviceInfo.getFirmwareVersion(), deviceInfo.getProductType());
    }

    public boolean isDeviceSupported(DeviceInfo deviceInfo) {
        return new DeviceSupport().isDeviceSupported(
                deviceInfo.getModelName(),
                deviceInfo.getFirmwareVersion(),
                deviceInfo.getBestSupportedVmd(),
                deviceInfo.getProductType());
    }

    /**
     * True as soon as any device has at least one selected video source.
     */
    public boolean canInstallDevices() {
        for (SetupDeviceConfiguration deviceConfig : discoveredDevices) {
            if (!deviceConfig.getSelectedVideoSources().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public int getNbrOfSelectedDevices() {
        return nbrOfSelectedDevices;
    }

    /**
     * Only selected devices whose camera orientation is not yet set and whose tilt orientation
     * applies are returned.
     */
    public ArrayList<SetupDeviceConfiguration> getDevicesForTiltOrientationSetup() {
        ArrayList<SetupDeviceConfiguration> devicesForTiltOrientationSetup = new ArrayList<>();

        for (SetupDeviceConfiguration deviceConfig : getSelectedDevices()) {
            DeviceInfo deviceInfo = deviceConfig.getDeviceInfo();
            if (!deviceInfo.isCameraOrientationSet() &&
                deviceConfig.getTiltOrientation() != TiltOrientation.NOT_APPLICABLE) {
                devicesForTiltOrientationSetup.add(deviceConfig);
            }
        }

        return devicesForTiltOrientationSetup;
    }

    public ArrayList<SetupDeviceConfiguration> getSelectedDevices() {
        ArrayList<SetupDeviceConfiguration> selectedDeviceConfigs = new ArrayList<>();
        for (SetupDeviceConfiguration deviceConfig : discoveredDevices) {
            if (!deviceConfig.getSelectedVideoSources().isEmpty()) {
                selectedDeviceConfigs.add(deviceConfig);
            }
        }
        return selectedDeviceConfigs;
    }

    public void autoSelectDevices() {
        // The counter is rebuilt from the selections kept by ineligible devices, because each
        // eligible device is deselected and then toggled once.
        nbrOfSelectedDevices = 0;
        for (SetupDeviceConfiguration deviceConfig : discoveredDevices) {
            DeviceInfo deviceInfo = deviceConfig.getDeviceInfo();
            // Ineligible devices keep their selections, so those selections count towards the cap
            // before any eligible device is toggled.
            if (deviceInfo.getConnectionStatus() != ConnectionStatus.CONNECTED
                    || !isDeviceSupported(deviceInfo) || isNonInstallableDoorstation(deviceInfo)) {
                nbrOfSelectedDevices += deviceConfig.getSelectedVideoSources().size();
            }
        }
        for (SetupDeviceConfiguration deviceConfig : discoveredDevices){
            DeviceInfo deviceInfo = deviceConfig.getDeviceInfo();

            boolean isDeviceConnected = deviceInfo.getConnectionStatus() == ConnectionStatus.CONNECTED;
            boolean isSupportedDevice = isDeviceSupported(deviceInfo);
            boolean isDeviceInstallable =  !isNonInstallableDoorstation(deviceInfo);
            if (isDeviceConnected && isSupportedDevice && isDeviceInstallable) {
                deviceConfig.deselectAllVideoSources();

                // Door stations with several video sources are left for the user to select
                if ((deviceInfo.getVideoSourceInfos().size() == 1) || (deviceInfo.getProductType() != ProductType.DOOR_STATION)) {
                    // Only the first video source is selected. With 20 eligible single-source
                    // devices and no other selections, the first 16 in list order are selected and
                    // the rest stay unselected because the toggle refuses beyond the cap.
                    UiVideoSource uiVideoSource = SetupDeviceUtil.getAsUiVideoSources(deviceConfig).get(0);
                    tryToggleDeviceSelection(uiVideoSource);
                }
            }
        }
    }

    /**
     * Returns null when no error applies, including for disconnected devices, because connection
     * status is not checked.
     */
    public String getErrorMessage(DeviceInfo deviceInfo, Context context) {
        if (!isDeviceSupported(deviceInfo)) {
            return context.getString(R.string.error_unsupported_device_installation);
        }
        if (isNonInstallableDoorstation(deviceInfo)) {
            return context.getString(R.string.error_door_station_no_internet_access);
        }
        return null;
    }

    public int getDeviceFallBackDrawableResource(DeviceInfo deviceInfo) {
        // CONNECTED devices still get the unsupported icon when unsupported or a non-installable
        // door station; statuses without a case get the loading icon.
        switch (deviceInfo.getConnectionStatus()) {
            case CONNECTED:
                if (isDeviceSupported(deviceInfo) && !isNonInstallableDoorstation(deviceInfo)) {
                    return R.drawable.ic_camera;
                } else {
                    return R.drawable.ic_unsupported_device;
                }
            case INVALID_CREDENTIALS:
                return R.drawable.ic_invalid_credentials;
            case DISCONNECTED:
                return R.drawable.ic_disconnected;
            default:
                return R.drawable.ic_snapshot_loading;
        }
    }

    public boolean hasInternetAccess() {
        return hasInternetAccess;
    }

    public boolean isNonInstallableDoorstation(final DeviceInfo deviceInfo) {
        // Reads the stored access token through the application context on every call, so signing
        // in or out takes effect without resetting the model.
        return deviceInfo.getProductType() == ProductType.DOOR_STATION && (!isSignedIn() || !hasInternetAccess);
    }

    public void setHasInternetAccess(boolean hasInternetAccess) {
        this.hasInternetAccess = hasInternetAccess;
    }

    private boolean isSignedIn() {
        return new AuthPrefsHelper(AccApplication.getContext()).isAccessTokenStored();
    }
}
