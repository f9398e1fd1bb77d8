/*
 * Immutable Parcelable bundle of settings for the layout selector: the starting layout, the limits
 * that shape the selectable grid, the box color, and whether to show the toolbar and with which
 * background. A host builds it with one of the constructors and passes it through a Parcel, and
 * CREATOR rebuilds it with the Parcel constructor. The getters are package-private, so only the
 * selector package reads the values back.
 */
package com.dortedex.lib.multiview.selector;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.R;

public class LayoutSelectorConfig implements Parcelable {

    private final MultiviewLayoutConfig initialLayout;
    private final int maxSelectionCount;
    private final int maxColumnsPortraitCount;
    private final int maxRowsPortraitCount;
    private final int itemColor;
    private final boolean shouldDisplayToolbar;
    private final int toolbarBackgroundResourceId;

    public LayoutSelectorConfig(MultiviewLayoutConfig initialLayout,
                                int maxSelectionCount,
                                int maxColumnsPortraitCount,
                                int maxRowsPortraitCount,
                                int itemColor) {
        // The short form always shows the toolbar and uses the library's toolbar_background color
        // resource as its background.
        this(initialLayout, maxSelectionCount, maxColumnsPortraitCount, maxRowsPortraitCount, itemColor, true, R.color.toolbar_background);
    }

    public LayoutSelectorConfig(MultiviewLayoutConfig initialLayout,
                                int maxSelectionCount,
                                int maxColumnsPortraitCount,
                                int maxRowsPortraitCount,
                                int itemColor,
                                boolean shouldDisplayToolbar,
                                int toolbarBackgroundResourceId) {
        this.initialLayout = initialLayout;
        this.maxSelectionCount = maxSelectionCount;
        this.maxColumnsPortraitCount = maxColumnsPortraitCount;
        this.maxRowsPortraitCount = maxRowsPortraitCount;
        this.itemColor = itemColor;
        this.shouldDisplayToolbar = shouldDisplayToolbar;
        this.toolbarBackgroundResourceId = toolbarBackgroundResourceId;
    }

    MultiviewLayoutConfig getInitialLayout() {
        return initialLayout;
    }

    int getMaxSelectionCount() {
        return maxSelectionCount;
    }

    int getMaxColumnsPortraitCount() {
        return maxColumnsPortraitCount;
    }

    int getMaxRowsPortraitCount() {
        return maxRowsPortraitCount;
    }

    int getItemColor() {
        return itemColor;
    }

    boolean shouldDisplayToolbar() {
        return shouldDisplayToolbar;
    }

    int toolbarBackgroundResourceId() {
        return toolbarBackgroundResourceId;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back by position, so this write order must match the reads in the
        // Parcel constructor exactly; a new field needs a matching write and read at the same
        // place.
        dest.writeParcelable(initialLayout, flags);
        dest.writeInt(maxSelectionCount);
        dest.writeInt(maxColumnsPortraitCount);
        dest.writeInt(maxRowsPortraitCount);
        dest.writeInt(itemColor);
        // Parcel has no boolean writer in this form, so the flag is stored as byte 1 or 0 and read
        // back as any nonzero byte meaning true.
        dest.writeByte((byte) (shouldDisplayToolbar ? 1 : 0));
        dest.writeInt(toolbarBackgroundResourceId);
    }

    public LayoutSelectorConfig(Parcel source) {
        // The nested layout config is resolved with its own class loader so its CREATOR can be
        // found when unparcelling.
        initialLayout = source.readParcelable(MultiviewLayoutConfig.class.getClassLoader());
        maxSelectionCount = source.readInt();
        maxColumnsPortraitCount = source.readInt();
        maxRowsPortraitCount = source.readInt();
        itemColor = source.readInt();
        shouldDisplayToolbar = source.readByte() != 0;
        toolbarBackgroundResourceId = source.readInt();
    }

    /**
     * Required by Parcelable; this is what rebuilds the config when LayoutSelectorFragment reads
     * it from its argument Bundle.
     */
    public static final Creator<LayoutSelectorConfig> CREATOR = new Creator<LayoutSelectorConfig>() {
        @Override
        public LayoutSelectorConfig createFromParcel(Parcel source) {
            return new LayoutSelectorConfig(source);
        }

        @Override
        public LayoutSelectorConfig[] newArray(int size) {
            return new LayoutSelectorConfig[size];
        }
    };
}
