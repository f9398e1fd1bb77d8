/*
 * Keeps the wizard's per-device choices: an optional tilt override, the selected video sources
 * kept sorted by index, the sources known to have a snapshot, the storages added for the device,
 * and a map from video source index to the storage that source will record to. The map is computed
 * lazily: every change to the selection or to the storage list clears it, and
 * getVideoSourceStorageDistribution rebuilds it on the next read through StorageInfoPrioritizer.
 * The rebuild either gives every video source the single preferred storage or spreads the selected
 * sources over SD cards. The whole state is Parcelable; writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetupDeviceConfiguration implements Parcelable {
    private final DeviceInfo device;
    private TiltOrientation tiltOrientation;
    private List<VideoSourceInfo> selectedVideoSources;
    /**
     * Video sources for which a snapshot has been recorded; clearAllSnapshots uses this list to
     * drop cached snapshot images.
     */
    private List<VideoSourceInfo> hasSnapshots;
    /**
     * Storages in the order they were added; this order decides ties when SD card slots are handed
     * out.
     */
    private List<UiStorageInfo> uiStorageInfos = new ArrayList<>();

    private StorageInfoPrioritizer storageInfoPrioritizer = new StorageInfoPrioritizer();
    /**
     * Cache keyed by VideoSourceInfo.getIndex(). An empty map means it has not been computed yet,
     * so outside of parceling and toString it is read through getVideoSourceStorageDistribution.
     */
    private Map<Integer, UiStorageInfo> storageInfoDistribution = new HashMap<>();

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or later fields are read from the wrong bytes.
     */
    public SetupDeviceConfiguration(Parcel source) {
        device = source.readParcelable(DeviceInfo.class.getClassLoader());
        // writeToParcel writes the resolved orientation, so after unpacking tiltOrientation is
        // non-null even if no override was ever set.
        tiltOrientation = TiltOrientation.valueOf(source.readString());
        selectedVideoSources = source.readArrayList(VideoSourceInfo.class.getClassLoader());
        hasSnapshots = source.readArrayList(VideoSourceInfo.class.getClassLoader());
        uiStorageInfos = new ArrayList<>(source.readArrayList(UiStorageInfo.class.getClassLoader()));

        // The distribution map arrives as a count followed by that many index and storage pairs.
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            int videoSourceIndex = source.readInt();
            UiStorageInfo storageInfo = source.readParcelable(UiStorageInfo.class.getClassLoader());
            storageInfoDistribution.put(videoSourceIndex, storageInfo);
        }
    }

    /**
     * Starts with no tilt override, no selections, no snapshots and no storages; the distribution
     * is computed on first request.
     */
    public SetupDeviceConfiguration(DeviceInfo device) {
        this.device = device;
        selectedVideoSources = new ArrayList<>();
        hasSnapshots = new ArrayList<>();
    }

    public DeviceInfo getDeviceInfo() {
        return device;
    }

    /**
     * Returns the override when one is set, otherwise the device's own orientation.
     */
    public TiltOrientation getTiltOrientation() {
        if (tiltOrientation == null)
            return device.getTiltOrientation();

        return tiltOrientation;
    }

    public void setTiltOrientation(TiltOrientation tiltOrientation) {
        this.tiltOrientation = tiltOrientation;
    }

    public List<VideoSourceInfo> getSelectedVideoSources() {
        return selectedVideoSources;
    }

    /**
     * The sort works in place, so the list stays the same object and is ordered by index after
     * each addition; the SD card spread hands out slots in this order.
     */
    public void selectVideoSource(VideoSourceInfo videoSource) {
        selectedVideoSources.add(videoSource);
        selectedVideoSources = sortListByVideoSourceIndex(selectedVideoSources);

        // A new video source has been selected, distribution of storages needs to be
        // considered again.
        storageInfoDistribution.clear();
    }

    /**
     * remove drops the first element equal to videoSource, and the remaining list stays sorted.
     */
    public void deselectVideoSource(VideoSourceInfo videoSource) {
        selectedVideoSources.remove(videoSource);
        // A video source has been deselected. The storage distribution needs to be
        // updated.
        storageInfoDistribution.clear();
    }

    public void deselectAllVideoSources() {
        selectedVideoSources.clear();
        // An video source has been deselected. The storage distribution needs to be
        // updated.
        storageInfoDistribution.clear();
    }

    public boolean isVideoSourceSelected(VideoSourceInfo videoSource) {
        return selectedVideoSources.contains(videoSource);
    }

    /**
     * Example: serial S and name N on a device with two video sources gives "S - N"; with one
     * video source, or with an empty name, it gives just "S".
     */
    public String getVideoSourceName(VideoSourceInfo videoSource) {
        // If the name is not set or the device has one camera just use serial number in wizard.
        // Otherwise the video source name is appended to the serial number.
        if ("".equals(videoSource.getName()) || device.getVideoSourceInfos().size() == 1)
            return device.getSerialNumber();
        return device.getSerialNumber() + " - " + videoSource.getName();
    }

    public void setSnapshotExistsFor(VideoSourceInfo videoSourceInfo) {
        hasSnapshots.add(videoSourceInfo);
    }

    public boolean doesSnapshotExistsFor(VideoSourceInfo videoSourceInfo) {
        return hasSnapshots.contains(videoSourceInfo);
    }

    /**
     * A new storage can change the preferred storage or add SD card slots, so the cached
     * distribution is dropped.
     */
    public void addStorageInfo(UiStorageInfo uiStorageInfo) {
        AxisLog.d("Add storage: " + uiStorageInfo + " for device: " + device);
        uiStorageInfos.add(uiStorageInfo);
        storageInfoDistribution.clear();
    }

    /**
     * An empty map is treated as not computed, so a distribution that comes out empty, such as the
     * SD card path with no selected sources, is computed again on every call. The returned map is
     * the live cache, and later changes clear it.
     */
    public Map<Integer, UiStorageInfo> getVideoSourceStorageDistribution() {
        if (storageInfoDistribution.isEmpty()) {
            distributeStorageInfosForVideoSources();
        }
        return storageInfoDistribution;
    }

    /**
     * Returns null when the distribution has no entry for this source's index; on the SD card path
     * this is the case for every source that is not selected.
     */
    public UiStorageInfo getStorageInfoFromVideoSourceStorageDistribution(VideoSourceInfo videoSourceInfo) {
        return getVideoSourceStorageDistribution().get(videoSourceInfo.getIndex());
    }

    /**
     * For each source with a snapshot, this builds its id (serial number, underscore, index)
     * through UiVideoSource, resolves the snapshot file path and invalidates Picasso's cache for
     * that file, so a later load reads it again. It then forgets all snapshot marks.
     */
    public void clearAllSnapshots() {
        for (VideoSourceInfo videoSourceInfo : hasSnapshots) {
            String videoSourceId = new UiVideoSource(this, videoSourceInfo).getVideoSourceId();
            Picasso.with(AccApplication.getContext())
                    .invalidate(new File(
                            new SnapshotFileHandler(AccApplication.getContext())
                                    .getAbsolutePathToSnapshot(videoSourceId)));
        }
        hasSnapshots.clear();
    }

    public List<UiStorageInfo> getUiStorageInfos() {
        return uiStorageInfos;
    }

    private void distributeStorageInfosForVideoSources() {
        // Highest priority found among the storages: SD card ranks above NVR, which ranks above
        // none. An empty list yields no storage.
        StorageInfoPrioritizer.StoragePriority preferedTypeOfStorage = storageInfoPrioritizer.getStorageTypePriority(uiStorageInfos);

        // The SD card spread is used only when SD card storage wins and the device can record to
        // several SD cards.
        if (preferedTypeOfStorage == StorageInfoPrioritizer.StoragePriority.SDCARD_STORAGE && device.isMultiSdCardDevice()) {
            distributeSdCardsForVideoSources();
        }
        else {
            // If nvr storage, no storage or a device without multiple SD cards.
            for (VideoSourceInfo videoSourceInfo : device.getVideoSourceInfos()) {
                // Every video source of the device gets the same storage, selected or not. When
                // several storages share the top priority, the pick follows HashSet iteration
                // order in StorageInfoPrioritizer; when no storage was added, it is a new
                // missing-storage placeholder.
                UiStorageInfo storageInfo = storageInfoPrioritizer.getPreferredStorage(uiStorageInfos);
                storageInfoDistribution.put(videoSourceInfo.getIndex(), storageInfo);
            }
        }
    }

    private void distributeSdCardsForVideoSources() {
        storageInfoDistribution.clear();
        // Slot counts are rebuilt from scratch on each call, so earlier assignments never carry
        // over.
        List<VideoSourcesStorageDistribution> videoSourcesStorageDistributions = getVideoSourceStorageDistributions();

        // Only selected sources get an SD card, visited in index order; sources that are not
        // selected get no entry in the map.
        for (VideoSourceInfo videoSourceInfo : selectedVideoSources) {
            UiStorageInfo uiStorageInfo = getMostGenerousSdCardUiStorageInfo(videoSourcesStorageDistributions);
            storageInfoDistribution.put(videoSourceInfo.getIndex(), uiStorageInfo);
            AxisLog.i("Storage " + uiStorageInfo + " distributed for video source: " + videoSourceInfo);
        }
    }

    /**
     * Picks the SD card entry with the most free slots and takes one slot from it.
     */
    private UiStorageInfo getMostGenerousSdCardUiStorageInfo(
            List<VideoSourcesStorageDistribution> videoSourcesStorageDistributions) {
        // The default distribution is selected when no distribution is found, it should never be
        // chosen underway which means that something went wrong while finding a video source
        // distribution
        VideoSourcesStorageDistribution mostGenerousVideoSourceStorageDistribution
                = new VideoSourcesStorageDistribution(UiStorageInfo.createMissingStorageInfo(), 0);
        // The comparison is strict, so on equal counts the entry found first wins. With two SD
        // cards both at 2 free slots, the one added first to uiStorageInfos receives the first
        // source. The placeholder starts at 0, so when no SD entry has a positive count, the
        // missing-storage info is returned.
        for (VideoSourcesStorageDistribution distribution : videoSourcesStorageDistributions) {
            if (distribution.getFreeVideoSourceSpots() >
                    mostGenerousVideoSourceStorageDistribution.getFreeVideoSourceSpots()) {
                mostGenerousVideoSourceStorageDistribution = distribution;
            }
        }

        // When the placeholder is chosen, this decrement only touches the throwaway object built
        // above.
        mostGenerousVideoSourceStorageDistribution.decrementVideoSourcesLeftToAdd();
        return mostGenerousVideoSourceStorageDistribution.getUiStorageInfo();
    }

    /**
     * Builds one slot entry per SD card storage, in uiStorageInfos order; NVR, network share and
     * missing storages are left out.
     */
    private List<VideoSourcesStorageDistribution> getVideoSourceStorageDistributions() {
        // A SD card can record one or two video sources at the time.
        int initialNbrOfVideoSourceSpots = 2;

        List<VideoSourcesStorageDistribution> videoSourcesStorageDistributions = new ArrayList<>();
        for (UiStorageInfo uiStorageInfo : uiStorageInfos) {
            InstallationStorageInfo storageInfo = uiStorageInfo.getInstallationStorageInfo();
            // A null installation info means a missing storage, and it is skipped before its type
            // is read.
            if (storageInfo != null && storageInfo.getStorageType() == StorageType.SD_CARD) {
                VideoSourcesStorageDistribution videoSourcesStorageDistribution
                        = new VideoSourcesStorageDistribution(uiStorageInfo, initialNbrOfVideoSourceSpots);
                videoSourcesStorageDistributions.add(videoSourcesStorageDistribution);
            }
        }
        return videoSourcesStorageDistributions;
    }

    /**
     * Sorts the given list in place by ascending index and returns that same list; signum only
     * reduces the difference to -1, 0 or 1.
     */
    private List<VideoSourceInfo> sortListByVideoSourceIndex(List<VideoSourceInfo> videoSourceList) {
        Comparator<VideoSourceInfo> indexComparator = new Comparator<VideoSourceInfo>() {
            @Override
            public int compare(VideoSourceInfo one, VideoSourceInfo another) {
                return Integer.signum(one.getIndex() - another.getIndex());
            }
        };
        Collections.sort(videoSourceList, indexComparator);

        return videoSourceList;
    }

    @Override
    public String toString() {
        return "SetupDeviceConfiguration{" +
                "device=" + device +
                ", tiltOrientation=" + tiltOrientation +
                ", selectedVideoSources=" + selectedVideoSources +
                ", hasSnapshots=" + hasSnapshots +
                ", uiStorageInfos=" + uiStorageInfos +
                ", storageInfoDistribution=" + storageInfoDistribution +
                '}';
    }

    /**
     * Equality covers every field, including the cached distribution. Two configurations with the
     * same choices therefore compare unequal when only one of them has computed its distribution.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SetupDeviceConfiguration that = (SetupDeviceConfiguration) o;

        if (device != null ? !device.equals(that.device) : that.device != null) return false;
        if (tiltOrientation != that.tiltOrientation) return false;
        if (selectedVideoSources != null ? !selectedVideoSources.equals(that.selectedVideoSources) : that.selectedVideoSources != null)
            return false;
        if (hasSnapshots != null ? !hasSnapshots.equals(that.hasSnapshots) : that.hasSnapshots != null)
            return false;
        if (uiStorageInfos != null ? !uiStorageInfos.equals(that.uiStorageInfos) : that.uiStorageInfos != null)
            return false;
        return !(storageInfoDistribution != null ? !storageInfoDistribution.equals(that.storageInfoDistribution) : that.storageInfoDistribution != null);

    }

    @Override
    public int hashCode() {
        int result = device != null ? device.hashCode() : 0;
        result = 31 * result + (tiltOrientation != null ? tiltOrientation.hashCode() : 0);
        result = 31 * result + (selectedVideoSources != null ? selectedVideoSources.hashCode() : 0);
        result = 31 * result + (hasSnapshots != null ? hasSnapshots.hashCode() : 0);
        result = 31 * result + (uiStorageInfos != null ? uiStorageInfos.hashCode() : 0);
        result = 31 * result + (storageInfoDistribution != null ? storageInfoDistribution.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        // Writes the resolved orientation, falling back to the device's, so device must be
        // non-null here.
        dest.writeString(getTiltOrientation().name());
        dest.writeList(selectedVideoSources);
        dest.writeList(hasSnapshots);
        dest.writeList(new ArrayList<>(uiStorageInfos));

        // The map is written as its size and then key and value pairs, matching the loop in the
        // Parcel constructor; because each key travels with its value, HashMap iteration order
        // does not matter.
        dest.writeInt(storageInfoDistribution.size());
        for (Map.Entry<Integer, UiStorageInfo> entry : storageInfoDistribution.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Parcelable.Creator<SetupDeviceConfiguration> CREATOR
            = new Parcelable.Creator<SetupDeviceConfiguration>() {
        @Override
        public SetupDeviceConfiguration createFromParcel(Parcel source) {
            return new SetupDeviceConfiguration(source);
        }

        @Override
        public SetupDeviceConfiguration[] newArray(int size) {
            return new SetupDeviceConfiguration[size];
        }
    };
}
