/*
 * Fills a grid of device cells, one per video source, each with a name, a status or snapshot image
 * and a selection checkbox. getView takes the fallback image from SelectDevicesModel and dims or
 * undims the cell by connection status. It then syncs the checkbox with DeviceSelectionManager
 * and, for a connected supported device with a stored snapshot, loads that snapshot with Picasso.
 * Cell width and height come from CellSizeChangeHandler at construction, are refreshed by the
 * registered listener, and both size new cells and resize loaded snapshots.
 */
package com.dortedex.acc.setup.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.acc.setup.wizard.fragments.DeviceGridFragment;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.ui.CellSizeChangeHandler;
import com.dortedex.lib.ui.ViewOpacityHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DeviceArrayAdapter extends ArrayAdapter<UiVideoSource> {

    private final LayoutInflater inflater;
    private final ViewOpacityHelper viewOpacityHelper;

    /**
     * Current cell size in pixels, written by the constructor and by cellSizeChangeListener and
     * read when inflating cells and resizing snapshots.
     */
    private int snapshotWidth, snapshotHeight;

    private SelectDevicesModel selectDevicesModel;
    private DeviceGridFragment.DeviceSelectionManager deviceSelectionManager;

    public DeviceArrayAdapter(Context context,
                              List<UiVideoSource> uiVideoSourceList,
                              DeviceGridFragment.DeviceSelectionManager deviceSelectionManager,
                              SelectDevicesModel selectDevicesModel) {
        super(context, R.layout.device_status_cell, uiVideoSourceList);
        inflater = LayoutInflater.from(context);

        snapshotWidth = CellSizeChangeHandler.getCellWidth();
        snapshotHeight = CellSizeChangeHandler.getCellHeight();

        this.selectDevicesModel = selectDevicesModel;
        this.deviceSelectionManager = deviceSelectionManager;

        viewOpacityHelper = new ViewOpacityHelper();

        // After this registration, later cell size changes update snapshotWidth and
        // snapshotHeight, but cells already inflated keep their layout size.
        CellSizeChangeHandler.setCellChangeListener(cellSizeChangeListener);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Built on each call so it captures this row's position. A check change stays only when
        // the selection manager reports the toggle for this position as accepted; otherwise the
        // box is set back to its previous state.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (deviceSelectionManager.isDeviceSelectionToggled(position)) {
                    compoundButton.setChecked(isChecked);
                } else {
                    compoundButton.setChecked(!isChecked);
                }
            }
        };

        UiVideoSource uiVideoSource = getItem(position);
        DeviceInfo deviceInfo = uiVideoSource.getSetupDeviceConfiguration().getDeviceInfo();
        VideoSourceInfo videoSourceInfo = uiVideoSource.getVideoSourceInfo();
        String videoSourceName = uiVideoSource.getVideoSourceName();

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.device_status_cell, parent, false);

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.camera_status_cell_image_view);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.camera_status_cell_name_text_view);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.checkBox.setOnCheckedChangeListener(listener);
            // The tag holds the ViewHolder so a recycled cell skips the findViewById lookups. The
            // layout size set next is applied only at inflation, so a recycled cell keeps the size
            // it was created with.
            convertView.setTag(viewHolder);

            // Set size of the grid element
            convertView.setLayoutParams(new AbsListView.LayoutParams(snapshotWidth, snapshotHeight));
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(videoSourceName);
        decideCheckboxVisibility(position, deviceInfo, viewHolder);

        // set the connection status image.
        int fallBackDrawableResource = selectDevicesModel.getDeviceFallBackDrawableResource(deviceInfo);
        // A recycled view may still have a pending Picasso load from its previous row, so
        // cancelling it first keeps that snapshot from landing on this row after the fallback
        // image is set.
        Picasso.with(getContext()).cancelRequest(viewHolder.imageView);
        viewHolder.imageView.setImageResource(fallBackDrawableResource);
        viewHolder.imageView.setContentDescription(ContentDescriptionPicker.pickContentDescription(fallBackDrawableResource));

        if (deviceInfo.getConnectionStatus() == ConnectionStatus.CONNECTED) {
            viewOpacityHelper.setEnabledViewOpacity(viewHolder.textView, viewHolder.imageView);

            // Connected devices that are unsupported or non-installable stop here: their checkbox
            // is hidden, they keep the fallback image and no snapshot is loaded.
            if (!selectDevicesModel.isDeviceSupported(deviceInfo) ||
                    selectDevicesModel.isNonInstallableDoorstation(deviceInfo)) {
                return convertView;
            }

            // The listener is detached while the box is toggled to match the manager's state, so
            // this sync isn't handled as a user change. It is then reattached with this row's
            // position, replacing the one set at inflation.
            if (viewHolder.checkBox.isChecked() != deviceSelectionManager.isDeviceSelected(position)) {
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.toggle();
            }
            viewHolder.checkBox.setOnCheckedChangeListener(listener);

            // The snapshot is resized to the current cell size and centred inside it, and the
            // camera icon shows until the file is decoded.
            if (uiVideoSource.getSetupDeviceConfiguration().doesSnapshotExistsFor(videoSourceInfo)) {
                Picasso.with(getContext())
                        .load(new File(new SnapshotFileHandler(getContext()).getAbsolutePathToSnapshot(uiVideoSource.getVideoSourceId())))
                        .resize(snapshotWidth, snapshotHeight)
                        .centerInside()
                        .placeholder(R.drawable.ic_camera)
                        .noFade()
                        .into(viewHolder.imageView);
            }
        } else {
            viewOpacityHelper.setDisabledViewOpacity(viewHolder.textView,
                    viewHolder.imageView);
        }

        return convertView;
    }

    /**
     * Only connected devices are clickable, and decideCheckboxVisibility reuses this check.
     */
    @Override
    public boolean isEnabled(int position) {
        DeviceInfo deviceInfo = getItem(position).getSetupDeviceConfiguration().getDeviceInfo();
        return deviceInfo.getConnectionStatus() == ConnectionStatus.CONNECTED;
    }

    /**
     * The checkbox shows only for a connected, supported device that is not a non-installable door
     * station. This is the same test that lets getView reach the checkbox sync.
     */
    private void decideCheckboxVisibility(int position, DeviceInfo deviceInfo, ViewHolder viewHolder) {
        if (isEnabled(position) &&
                selectDevicesModel.isDeviceSupported(deviceInfo) &&
                !selectDevicesModel.isNonInstallableDoorstation(deviceInfo)) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
        CheckBox checkBox;
    }

    /**
     * Refreshes the stored size only; nothing is redrawn here, so the new values take effect on
     * the next getView.
     */
    private CellSizeChangeHandler.CellSizeChangeListener cellSizeChangeListener = new CellSizeChangeHandler.CellSizeChangeListener() {
        @Override
        public void onCellSizeChanged() {
            snapshotWidth = CellSizeChangeHandler.getCellWidth();
            snapshotHeight = CellSizeChangeHandler.getCellHeight();
        }
    };

}
