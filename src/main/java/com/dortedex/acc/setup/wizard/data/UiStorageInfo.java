/*
 * Pairs an installation storage description with the drawable shown for it, or holds no storage at
 * all (a null description with a warning icon) to stand for a missing storage. The constructor is
 * private, so instances come from the three factory methods or from a Parcel, and none of their
 * fields change afterwards. Equality compares both fields, so every missing-storage instance with
 * the same icon is equal, and a HashSet keeps at most one of them.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.InstallationSdCardStorageInfo;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.storage.InstallationNvrStorageInfo;

public class UiStorageInfo implements Parcelable {

    private final InstallationStorageInfo storageInfo;
    private final int iconResourceId;

    private UiStorageInfo(InstallationStorageInfo storageInfo, int iconResourceId) {
        this.storageInfo = storageInfo;
        this.iconResourceId = iconResourceId;
    }

    public static UiStorageInfo createSdStorageInfo(String diskId) {
        return new UiStorageInfo(new InstallationSdCardStorageInfo(diskId), R.drawable.ic_sd_card);
    }

    public static UiStorageInfo createNvrStorageInfo(String diskId, String address, int port,
                                                     String username, String password,
                                                     String serialNumber) {
        return new UiStorageInfo(new InstallationNvrStorageInfo(diskId, address, port,
                username, password, serialNumber), R.drawable.ic_alf);
    }

    public static UiStorageInfo createMissingStorageInfo() {
        return new UiStorageInfo(null, R.drawable.ic_warning);
    }

    /**
     * Returns whether the UiStorageInfo contains an InstallationStorageInfo or not.
     *
     * @return A boolean whether the UiStorageInfo contains an InstallationStorageInfo or not.
     */
    public boolean hasStorage() {
        // Only a null description counts as no storage; StorageInfoPrioritizer ranks such entries
        // lowest.
        return storageInfo != null;
    }

    public InstallationStorageInfo getInstallationStorageInfo() {
        return storageInfo;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    /**
     * Returns 0 instead of a string resource when there is no storage, so callers must check for 0
     * before resolving text. Any storage type other than the three listed maps to the
     * unknown-storage string.
     */
    public int getStorageTypeResId() {
        if (!hasStorage())
            return 0;

        switch (storageInfo.getStorageType()) {
            case NETWORK_SHARE:
                return R.string.storage_network_share;
            case NVR:
                return R.string.storage_nvr;
            case SD_CARD:
                return R.string.storage_sd_card;
            default:
                return R.string.storage_unknown;
        }
    }

    @Override
    public String toString() {
        return "UiStorageInfo{" +
                "storageInfo=" + storageInfo +
                ", iconResourceId=" + iconResourceId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so an instance of a subclass can compare
        // equal.
        if (!(o instanceof UiStorageInfo)) return false;

        UiStorageInfo that = (UiStorageInfo) o;

        if (iconResourceId != that.iconResourceId) return false;

        // Two missing-storage infos are equal whenever their icons match, because both
        // descriptions are null.
        return !(storageInfo != null ? !storageInfo.equals(that.storageInfo) : that.storageInfo != null);
    }

    @Override
    public int hashCode() {
        int result = storageInfo != null ? storageInfo.hashCode() : 0;
        result = 31 * result + iconResourceId;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null description is written as a null Parcelable, so a missing storage unpacks with a
        // null description again. CREATOR must read the fields in this same order.
        dest.writeParcelable(storageInfo, flags);
        dest.writeInt(iconResourceId);
    }

    public static final Parcelable.Creator<UiStorageInfo> CREATOR =
            new Creator<UiStorageInfo>() {
                @Override
                public UiStorageInfo createFromParcel(Parcel source) {
                    InstallationStorageInfo storageInfo = source.readParcelable(InstallationStorageInfo.class.getClassLoader());
                    int iconResourceId = source.readInt();
                    return new UiStorageInfo(storageInfo, iconResourceId);
                }

                @Override
                public UiStorageInfo[] newArray(int size) {
                    return new UiStorageInfo[size];
                }
            };
}
