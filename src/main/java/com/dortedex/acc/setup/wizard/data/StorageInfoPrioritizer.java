package com.dortedex.acc.setup.wizard.data;

import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;

import java.util.Collection;
import java.util.HashSet;

/**
 * This class decides what storage to prioritize among several different storage types. The order
 * of prioritization is:
 *
 * 1. SD card storage
 * 2. NVR storage
 * 3. No storage
 */
class StorageInfoPrioritizer {
    /**
     * Returns every storage sharing the highest priority found, and a higher priority clears
     * earlier picks. The set is seeded with the missing storage, so an empty input yields just
     * that. Because the set uses equals, missing storages in the input merge with the seed.
     */
    Collection<UiStorageInfo> getPreferredStorages(Collection<UiStorageInfo> uiStorageInfos) {
        Collection<UiStorageInfo> storageInfosToReturn = new HashSet<>();
        // The storage missing is the default storage and it will be returned when no other
        // better is found.
        storageInfosToReturn.add(UiStorageInfo.createMissingStorageInfo());
        StoragePriority priority = StoragePriority.NO_STORAGE;

        for (UiStorageInfo uiStorageInfo : uiStorageInfos) {
            StoragePriority currentPriority = getStorageTypePriority(uiStorageInfo);
            // Ranking comes from the declaration order of StoragePriority, so reordering the enum
            // changes which storage wins.
            if (currentPriority.ordinal() > priority.ordinal()) {
                priority = currentPriority;
                storageInfosToReturn.clear();
                storageInfosToReturn.add(uiStorageInfo);
            }
            else if (currentPriority.ordinal() == priority.ordinal()) {
                storageInfosToReturn.add(uiStorageInfo);
            }
        }
        return storageInfosToReturn;
    }

    /**
     * Returns the preferred StoragePriority among the given storage infos.
     *
     * @param uiStorageInfos A collection of UiStorageInfos to get the preferred storage priority
     *                       from.
     * @return The preferred storage priority among the given UiStorageInfos.
     */
    StoragePriority getStorageTypePriority(Collection<UiStorageInfo> uiStorageInfos) {
        return getStorageTypePriority(getPreferredStorage(uiStorageInfos));
    }

    /**
     * Returns the preferred UiStorageInfo from a Collection of UiStorageInfos.
     *
     * @param uiStorageInfos A collection of UiStorageInfos to get the preferred UiStorageInfo from.
     * @return A UiStorageInfos which is preferred among the given UiStorageInfos.
     */
    UiStorageInfo getPreferredStorage(Collection<UiStorageInfo> uiStorageInfos) {
        // The set is never empty, so next() cannot throw. With several equal-priority storages,
        // the pick follows HashSet order, not input order.
        return getPreferredStorages(uiStorageInfos).iterator().next();
    }

    /**
     * Returns the corresponding storage priority from a UiStorageInfo.
     *
     * @param uiStorageInfo The UiStorageInfo to get the StoragePriority from.
     * @return The storage priority for the given UiStorageInfo.
     */
    private static StoragePriority getStorageTypePriority(UiStorageInfo uiStorageInfo) {

        if (!uiStorageInfo.hasStorage()) {
            return StoragePriority.NO_STORAGE;
        }

        InstallationStorageInfo installationStorage = uiStorageInfo.getInstallationStorageInfo();
        if (installationStorage == null) {
            throw new IllegalArgumentException("Unknown storage type, installation storage is null");
        }
        else if (installationStorage.getStorageType() == StorageType.NVR) {
            return StoragePriority.NVR_STORAGE;
        }
        else if (installationStorage.getStorageType() == StorageType.SD_CARD) {
            return StoragePriority.SDCARD_STORAGE;
        }

        // Any other type, such as a network share, throws, and the exception reaches callers of
        // getPreferredStorages.
        throw new IllegalArgumentException("Unknown storage type " + uiStorageInfo.toString());
    }

    enum StoragePriority {
        NO_STORAGE,
        NVR_STORAGE,
        SDCARD_STORAGE
    }
}
