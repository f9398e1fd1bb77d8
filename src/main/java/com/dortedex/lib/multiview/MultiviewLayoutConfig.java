package com.dortedex.lib.multiview;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Grid sizes kept separately for portrait and landscape. It is parcelable so it can be saved with
 * view or instance state.
 */
public class MultiviewLayoutConfig implements Parcelable {

    private static final int DEFAULT_PORTRAIT_COLUMN_COUNT = 2;
    private static final int DEFAULT_PORTRAIT_ROW_COUNT = 4;

    private int columnsPortrait;
    private int columnsLandscape;
    private int rowsPortrait;
    private int rowsLandscape;


    /**
     * Default constructor for a MultiviewLayoutConfig object.
     */
    public MultiviewLayoutConfig() {
        // The arguments are in (columnsPortrait, rowsPortrait, columnsLandscape, rowsLandscape)
        // order. The defaults are therefore 2 columns by 4 rows in portrait and 4 columns by 2
        // rows in landscape, so the grid swaps when rotated.
        this(
                DEFAULT_PORTRAIT_COLUMN_COUNT,
                DEFAULT_PORTRAIT_ROW_COUNT,
                DEFAULT_PORTRAIT_ROW_COUNT,
                DEFAULT_PORTRAIT_COLUMN_COUNT
        );
    }

    /**
     * Constructor for creating a MultiviewLayoutConfig object.
     *
     * @param columnsPortrait Number of columns in portrait orientation.
     * @param rowsPortrait Number of rows in portrait orientation.
     * @param columnsLandscape Number of columns in landscape orientation.
     * @param rowsLandscape Number of rows in landscape orientation.
     */
    public MultiviewLayoutConfig(int columnsPortrait, int rowsPortrait, int columnsLandscape, int rowsLandscape) {
        this.columnsPortrait = columnsPortrait;
        this.rowsPortrait = rowsPortrait;
        this.columnsLandscape = columnsLandscape;
        this.rowsLandscape = rowsLandscape;
    }

    /**
     * Set the appearance configuration for the MultiviewLayoutManager in portrait orientation.
     *
     * @param columnsPortrait Number of columns in portrait orientation.
     * @param rowsPortrait Number of rows in portrait orientation.
     */
    public void setPortrait(int columnsPortrait, int rowsPortrait) {
        this.columnsPortrait = columnsPortrait;
        this.rowsPortrait = rowsPortrait;
    }

    /**
     * Set the appearance configuration for the MultiviewLayoutManager in landscape orientation.
     *
     * @param columnsLandscape Number of columns in landscape orientation.
     * @param rowsLandscape Number of rows in landscape orientation.
     */
    public void setLandscape(int columnsLandscape, int rowsLandscape) {
        this.columnsLandscape = columnsLandscape;
        this.rowsLandscape = rowsLandscape;
    }

    /**
     * Get the number of columns for a specified orientation.
     *
     * @param orientation current orientation (either Configuration.ORIENTATION_LANDSCAPE or
     *                    Configuration.ORIENTATION_PORTRAIT). An invalid orientation will result in
     *                    the portrait value being returned.
     * @return Number of columns for the specified orientation.
     */
    public int getColumns(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? columnsLandscape : columnsPortrait;
    }

    /**
     * Get the number of rows for a specified orientation.
     *
     * @param orientation current orientation (either Configuration.ORIENTATION_LANDSCAPE or
     *                    Configuration.ORIENTATION_PORTRAIT). An invalid orientation will result in
     *                    the portrait value being returned.
     * @return Number of rows for the specified orientation.
     */
    public int getRows(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? rowsLandscape : rowsPortrait;
    }

    /* Parcelable interface */

    public static final Parcelable.Creator<MultiviewLayoutConfig> CREATOR
            = new Parcelable.Creator<MultiviewLayoutConfig>() {
        @Override
        public MultiviewLayoutConfig createFromParcel(Parcel in) {
            return new MultiviewLayoutConfig(in);
        }

        @Override
        public MultiviewLayoutConfig[] newArray(int size) {
            return new MultiviewLayoutConfig[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly. It differs from the field declaration order
     * and follows the constructor argument order.
     */
    public MultiviewLayoutConfig(Parcel source) {
        this.columnsPortrait = source.readInt();
        this.rowsPortrait = source.readInt();
        this.columnsLandscape = source.readInt();
        this.rowsLandscape = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this write order in step with the Parcel constructor, or values land in the wrong
        // fields.
        dest.writeInt(columnsPortrait);
        dest.writeInt(rowsPortrait);
        dest.writeInt(columnsLandscape);
        dest.writeInt(rowsLandscape);
    }

    @Override
    public boolean equals(Object o) {
        // All four counts take part in equality. hashCode combines the same four fields, so the
        // two must change together.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiviewLayoutConfig that = (MultiviewLayoutConfig) o;

        if (columnsPortrait != that.columnsPortrait) return false;
        if (rowsPortrait != that.rowsPortrait) return false;
        if (columnsLandscape != that.columnsLandscape) return false;
        if (rowsLandscape != that.rowsLandscape) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = columnsPortrait;
        result = 31 * result + rowsPortrait;
        result = 31 * result + columnsLandscape;
        result = 31 * result + rowsLandscape;
        return result;
    }
}
