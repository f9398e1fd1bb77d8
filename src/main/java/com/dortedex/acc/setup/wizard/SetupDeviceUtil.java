package com.dortedex.acc.setup.wizard;

import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

public class SetupDeviceUtil {
    /**
     * @param deviceConfig contains all video source configurations for one device.
     * @return a list of UI configurations, one for each video source.
     */
    public static List<UiVideoSource> getAsUiVideoSources(SetupDeviceConfiguration deviceConfig) {
        List<UiVideoSource> uiVideoSources = new ArrayList<>();

        DeviceInfo deviceInfo = deviceConfig.getDeviceInfo();

        // A device with no known video sources still gets one cell, for source 0 with an empty
        // name, so it appears in the grid with its status.
        if (deviceInfo.getVideoSourceInfos().isEmpty()) {
            AxisLog.v("Only show one video source since we could not connect.");
            uiVideoSources.add(new UiVideoSource(deviceConfig, new VideoSourceInfo(0, "", true)));
            return uiVideoSources;
        }

        AxisLog.v("Number of video sources:" + deviceInfo.getVideoSourceInfos().size());
        // Cells follow the device's own video source order.
        for (VideoSourceInfo videoSourceInfo : deviceInfo.getVideoSourceInfos()) {
            uiVideoSources.add(new UiVideoSource(deviceConfig, videoSourceInfo));
        }

        return uiVideoSources;
    }

    /**
     * Loops through the list of setupDeviceConfigurations and collects all selected VideoSourceInfo objects by calling {@link SetupDeviceConfiguration#getSelectedVideoSources()}
     * on each of the setupDeviceConfigurations. Each selected video source is added to a list together with its setupDeviceConfiguration.
     *
     * @param deviceConfigs of the application.
     * @return a UiVideoSource for each selected video source.
     */
    public static List<UiVideoSource> getSelectedUiVideoSources(List<SetupDeviceConfiguration> deviceConfigs) {
        // Only selected sources are included, so a device with none selected adds nothing. The
        // result follows config order, then source order.
        List<UiVideoSource> selectedUiVideoSources = new ArrayList<>();

        for (SetupDeviceConfiguration deviceConfig : deviceConfigs) {
            List<VideoSourceInfo> selectedVideoSourceInfos = deviceConfig.getSelectedVideoSources();
            for (VideoSourceInfo videoSourceInfo : selectedVideoSourceInfos) {
                selectedUiVideoSources.add(new UiVideoSource(deviceConfig, videoSourceInfo));
            }
        }

        return selectedUiVideoSources;
    }
}
