/*
 * Shows one row per camera of a site in a RecyclerView, built from a camera cursor that arrives
 * through CursorLoaderListener's updateCursor callback. A second cursor of device parameters is
 * turned into a serial-number-to-model-name map, which admin rows use for a blacklist check.
 * onBindViewHolder moves the shared camera cursor to the row's position, and every private helper
 * then reads that current row, so they only give correct results when called after that move.
 * Subclasses pick the row mode through getConfigurationType and add their own per-row work in
 * processItemOnBindViewHolder. Snapshots load through Picasso, and a row's pending load is
 * cancelled when the row is recycled.
 */
package com.dortedex.acc.configuration;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.R;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.device.model.ModelBlacklist;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.ViewOpacityHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public abstract class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.ViewHolder> implements CursorLoaderListener.CursorListener {
    /**
     * Parameter name whose rows in the parameter cursor carry a device's model name;
     * initModelNames skips rows with any other parameter name.
     */
    private static final String PARAM_MODEL_NAME = "brand.prodnbr";
    /**
     * Written by setCheckboxesEnabled; protected so subclasses can read it when they bind rows.
     */
    protected Boolean checkboxesEnabled = true;

    private final Context context;
    private final ViewOpacityHelper viewOpacityHelper;
    /**
     * Localized labels resolved once in the constructor; getRecordingStatusSettingString returns
     * one of these three for each status.
     */
    private final String recordingStatusOn, recordingStatusOff, recordingStatusUnknown;
    /**
     * Password of the site that is current at construction, handed to SnapshotRequestHandler each
     * time a snapshot URI is built.
     */
    private final String sitePassword;
    /**
     * Camera rows for the site. The adapter closes the previous cursor when a different one
     * replaces it, and every row read shares this cursor's position.
     */
    private Cursor allCamerasForSiteCursor;
    /**
     * Device parameter rows, used only as the source for modelNames.
     */
    private Cursor allCamerasParamCursor;
    /**
     * Built on the first successful getModelName call and then kept; later parameter cursors do
     * not rebuild it.
     */
    private HashMap<String, String> modelNames;
    private ModelBlacklist modelBlacklist;

    protected CameraListAdapter(Context context) {
        this.context = context;

        viewOpacityHelper = new ViewOpacityHelper();
        recordingStatusOn = context.getString(R.string.camera_configuration_recording_status_on);
        recordingStatusOff = context.getString(R.string.camera_configuration_recording_status_off);
        recordingStatusUnknown = context.getString(R.string.camera_configuration_setting_blank);

        AuthPrefsHelper authPrefsHelper = new AuthPrefsHelper(context);
        sitePassword = authPrefsHelper.getSitePassword(authPrefsHelper.getCurrentSiteId());

        modelBlacklist = new ModelBlacklist(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.config_camera_row, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions the shared cursor for this row; enableOrDisableView, the label getters,
        // isAdminUser and setSnapshotImage below all read whatever row the cursor is on.
        allCamerasForSiteCursor.moveToPosition(position);
        Camera camera = CameraCursorTransformer.transform(allCamerasForSiteCursor);
        ConnectionStatus currentStatus = CameraCursorTransformer.getConnectionStatus(allCamerasForSiteCursor);
        ConfigurationAdapterType configType = getConfigurationType();

        // Site mode hides the checkbox, shows both recording labels and may dim the row. TV mode
        // shows the checkbox and hides the labels. Any other type is only logged, so the views
        // keep the visibility a recycled holder already had.
        switch (configType) {
            case SITE_CONFIGURATION_ADAPTER:
                holder.checkBox.setVisibility(View.GONE);
                holder.cameraMotionLabel.setVisibility(View.VISIBLE);
                holder.cameraMotionLabel.setText(getMotionLabel());
                holder.cameraContinuousLabel.setVisibility(View.VISIBLE);
                holder.cameraContinuousLabel.setText(getContinuousLabel());
                enableOrDisableView(holder);
                break;
            case TV_CONFIGURATION_ADAPTER:
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.cameraMotionLabel.setVisibility(View.GONE);
                holder.cameraContinuousLabel.setVisibility(View.GONE);
                break;
            default:
                AxisLog.e("Invalid configuration type: " + configType);
        }
        // The subclass hook runs after the mode-specific visibility is set, so it can override it
        // for its own rows.
        processItemOnBindViewHolder(holder, camera);

        holder.cameraName.setText(camera.getName());
        // Only CONNECTED rows start a network snapshot load; the other known statuses get a fixed
        // icon, and any further status shows the loading icon.
        switch (currentStatus) {
            case DISCONNECTED:
                holder.snapshotImage.setImageResource(R.drawable.ic_disconnected);
                break;
            case INVALID_CREDENTIALS:
                holder.snapshotImage.setImageResource(R.drawable.ic_invalid_credentials);
                break;
            case CONNECTED:
                Context context = holder.snapshotImage.getContext();
                String cameraId = CameraCursorTransformer.getCameraIdentifier(allCamerasForSiteCursor);
                UserRole userRole = CameraCursorTransformer.getUserRole(allCamerasForSiteCursor);
                // For admins the model name comes from the parameter cursor; before that cursor
                // has loaded, getModelName returns null and that null goes straight into the
                // blacklist check.
                if (userRole == UserRole.ADMIN) {
                    int idx = allCamerasForSiteCursor.getColumnIndex("serial_number");
                    String serialNumber = allCamerasForSiteCursor.getString(idx);
                    String modelName = getModelName(serialNumber);

                    if (modelBlacklist.isOnConfigurationBlacklist(modelName)) {
                        holder.snapshotImage.setImageResource(R.drawable.ic_unsupported_device);
                        // This break leaves the whole status switch, so a blacklisted model shows
                        // the unsupported icon and no snapshot request is made.
                        break;
                    }
                    setSnapshotImage(holder, context, cameraId);
                    break;
                }

                // Non-admin roles load the snapshot with no blacklist check.
                setSnapshotImage(holder, context, cameraId);
                break;
            default:
                holder.snapshotImage.setImageResource(R.drawable.ic_snapshot_loading);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Stops any Picasso load still aimed at this ImageView, so a late result for the previous
        // camera cannot land in the reused row.
        Picasso.with(context).cancelRequest(holder.snapshotImage);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Reports 0 before the first cursor arrives, after onLoaderReset passes null, and after
        // the cursor has been closed.
        if ((allCamerasForSiteCursor == null) || (allCamerasForSiteCursor.isClosed())) {
            return 0;
        }
        return allCamerasForSiteCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Moves the shared cursor as a side effect before it reads the "_id" column.
        allCamerasForSiteCursor.moveToPosition(position);
        return allCamerasForSiteCursor.getLong(allCamerasForSiteCursor.getColumnIndex("_id"));
    }

    @Override
    public void updateCursor(int id, Cursor cursor) {
        changeCursor(id, cursor);
    }

    public Camera getCameraForPosition(int position) {
        // Moves the shared cursor, so it points at this position after the call.
        allCamerasForSiteCursor.moveToPosition(position);
        return CameraCursorTransformer.transform(allCamerasForSiteCursor);
    }

    public void setCheckboxesEnabled(boolean enabled) {
        this.checkboxesEnabled = enabled;
    }

    /**
     * cameraId is both Picasso's stable cache key and its request tag, so a camera's snapshot
     * keeps one cache entry even when the URI (which includes the site password) changes.
     */
    private void setSnapshotImage(ViewHolder holder, Context context, String cameraId) {
        Uri snapshotUri = SnapshotRequestHandler.createSnapshotUriFromCursor(allCamerasForSiteCursor, sitePassword);
        Picasso.with(context)
                .load(snapshotUri)
                .fit()
                .centerInside()
                .placeholder(R.drawable.ic_camera)
                .noFade()
                .stableKey(cameraId)
                .tag(cameraId)
                .into(holder.snapshotImage);
    }

    private void changeCursor(int id, Cursor newCursor) {
        switch (id) {
            // Both site loaders feed the same field, so whichever one delivered last supplies the
            // rows.
            case CursorLoaderListener.ALL_CAMERAS_FOR_SITE_LOADER:
            case CursorLoaderListener.ALL_CAMERAS_FROM_SITE_ON_TV_LOADER:
                // Receiving the same cursor again is a no-op; without this check the cursor in use
                // would be closed and then kept.
                if (newCursor != allCamerasForSiteCursor) {
                    if (allCamerasForSiteCursor != null && !allCamerasForSiteCursor.isClosed()) {
                        allCamerasForSiteCursor.close();
                    }
                    allCamerasForSiteCursor = newCursor;
                    notifyDataSetChanged();
                }
                break;
            case CursorLoaderListener.ALL_CAMERAS_PARAMETER_LOADER:
                // Replacing the parameter cursor leaves modelNames as it was, so model names
                // already built stay in use.
                if (newCursor != allCamerasParamCursor) {
                    if (allCamerasParamCursor != null && !allCamerasParamCursor.isClosed()) {
                        allCamerasParamCursor.close();
                    }
                    allCamerasParamCursor = newCursor;
                }
                // update UI
                if (allCamerasParamCursor != null) {
                    // Refreshes the whole list, so rows bound before the parameters loaded are
                    // bound again.
                    notifyDataSetChanged();
                }
                break;
        }
    }

    private void enableOrDisableView(ViewHolder holder) {
        // Example: a connected admin row whose motion status is UNKNOWN is dimmed; a connected
        // non-admin row is enabled whatever its statuses are; a disconnected row is always dimmed.
        boolean shouldEnable = isCameraConnected() && (isRecordingStatusKnown() || !isAdminUser());

        setViewEnabled(shouldEnable, holder);
    }

    private boolean isCameraConnected() {
        // Reads the row the shared cursor is on.
        ConnectionStatus connectionStatus = CameraCursorTransformer.getConnectionStatus(allCamerasForSiteCursor);

        return connectionStatus == ConnectionStatus.CONNECTED;
    }

    /**
     * Returns true only when both the continuous and the motion status are known; a single UNKNOWN
     * makes it false.
     */
    private boolean isRecordingStatusKnown() {
        int continuousIdx = allCamerasForSiteCursor.getColumnIndex("continuous_recording_status");
        RecordingStatus cameraContinuousStatus = RecordingStatus.valueOf(allCamerasForSiteCursor.getInt(continuousIdx));

        int motionIdx = allCamerasForSiteCursor.getColumnIndex("motion_recording_status");
        RecordingStatus cameraMotionStatus = RecordingStatus.valueOf(allCamerasForSiteCursor.getInt(motionIdx));

        return (cameraContinuousStatus != RecordingStatus.UNKNOWN) && (cameraMotionStatus != RecordingStatus.UNKNOWN);
    }

    public String getModelName(String serialNumber) {
        // moveToFirst both rejects an empty cursor and puts it on row 0, which the do-while in
        // initModelNames needs. An absent or empty parameter cursor gives null.
        if (allCamerasParamCursor != null && allCamerasParamCursor.moveToFirst()) {
            initModelNames();
            return modelNames.get(serialNumber);
        } else {
            return null;
        }
    }

    private void initModelNames() {
        // Runs once; after the map exists, later calls return here and reuse it.
        if (modelNames != null) {
            return;
        }

        modelNames = new HashMap<>();

        int paramColIndex = allCamerasParamCursor.getColumnIndex("param_name");
        int valueColIndex = allCamerasParamCursor.getColumnIndex("param_value");
        int serialColIndex = allCamerasParamCursor.getColumnIndex("serial_number");

        // A do-while reads the current row before it advances, so it depends on the cursor already
        // being at row 0. When a serial appears twice, the later row's value wins.
        do {
            String paramName = allCamerasParamCursor.getString(paramColIndex);

            // skip those who are not "brand.prodnbr"
            if (!PARAM_MODEL_NAME.equals(paramName)) {
                // continue in a do-while jumps to the moveToNext condition, so skipped rows still
                // advance the cursor.
                continue;
            }

            String serial = allCamerasParamCursor.getString(serialColIndex);
            String modelName = allCamerasParamCursor.getString(valueColIndex);

            modelNames.put(serial, modelName);

        } while (allCamerasParamCursor.moveToNext());
    }

    private boolean isAdminUser() {
        // Builds a full Camera from the current row just to read its role.
        Camera currentCamera = CameraCursorTransformer.transform(allCamerasForSiteCursor);
        return currentCamera.getUserRole() == UserRole.ADMIN;
    }

    private void setViewEnabled(final boolean enable, ViewHolder holder) {
        if (enable) {
            viewOpacityHelper.setEnabledViewOpacity(holder.cameraName, holder.snapshotImage);
            holder.cameraMotionLabel.setVisibility(View.VISIBLE);
            holder.cameraContinuousLabel.setVisibility(View.VISIBLE);
        } else {
            viewOpacityHelper.setDisabledViewOpacity(holder.cameraName, holder.snapshotImage);
            holder.cameraMotionLabel.setVisibility(View.GONE);
            holder.cameraContinuousLabel.setVisibility(View.GONE);
        }
        // A disabled row's itemView stops taking clicks; listeners set through
        // ViewHolder.setOnClickListener sit on the inner layout instead.
        holder.itemView.setEnabled(enable);
        holder.itemView.setClickable(enable);
    }

    private String getContinuousLabel() {
        // Formats the current row's continuous status into the localized template, for example an
        // ENABLED status becomes the template filled with the "on" string.
        int cameraContinuousStatus = allCamerasForSiteCursor.getInt(allCamerasForSiteCursor.getColumnIndex("continuous_recording_status"));
        String continuousValue = getRecordingStatusSettingString(RecordingStatus.valueOf(cameraContinuousStatus));

        return context.getString(R.string.camera_configuration_continuous_status_format, continuousValue);
    }

    private String getMotionLabel() {
        int cameraMotionStatus = allCamerasForSiteCursor.getInt(allCamerasForSiteCursor.getColumnIndex("motion_recording_status"));
        String motionValue = getRecordingStatusSettingString(RecordingStatus.valueOf(cameraMotionStatus));

        return context.getString(R.string.camera_configuration_motion_status_format, motionValue);
    }

    /**
     * NO_ACTION_RULE and DISABLED both show as off and ENABLED shows as on; UNKNOWN and any other
     * status show the blank string.
     */
    private String getRecordingStatusSettingString(RecordingStatus recordingStatus) {
        String recordingStatusString;
        switch (recordingStatus) {
            case NO_ACTION_RULE:
            case DISABLED:
                recordingStatusString = recordingStatusOff;
                break;
            case ENABLED:
                recordingStatusString = recordingStatusOn;
                break;
            default:
                recordingStatusString = recordingStatusUnknown;
                break;
        }
        return recordingStatusString;
    }

    /**
     * Chooses the branch of the mode switch in onBindViewHolder, on every bind.
     */
    protected abstract ConfigurationAdapterType getConfigurationType();

    /**
     * Called on each bind after the mode-specific visibility is set and before the name and
     * snapshot are applied.
     */
    protected abstract void processItemOnBindViewHolder(ViewHolder holder, Camera camera);

    /**
     * The adapter reads these private view references directly, because it is the enclosing class
     * of this inner class.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup layout;
        private ImageView snapshotImage;
        private TextView cameraName;
        private TextView cameraMotionLabel;
        private TextView cameraContinuousLabel;
        private CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.config_camera_layout);
            snapshotImage = view.findViewById(R.id.config_snapshot);
            cameraName = view.findViewById(R.id.config_camera_name);
            cameraMotionLabel = view.findViewById(R.id.motion_setting_label);
            cameraContinuousLabel = view.findViewById(R.id.continuous_setting_label);
            checkBox = view.findViewById(R.id.config_camera_checkbox);
        }

        /**
         * Attaches the listener to the inner layout container, not to itemView.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            layout.setOnClickListener(listener);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }
    }

    public enum ConfigurationAdapterType {
        TV_CONFIGURATION_ADAPTER,
        SITE_CONFIGURATION_ADAPTER
    }

}
