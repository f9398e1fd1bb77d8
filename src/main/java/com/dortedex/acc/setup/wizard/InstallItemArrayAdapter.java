/*
 * Shows one row per install item, with its description, a progress or result subtitle and a status
 * icon. Each row is rebuilt from the item's installation result on every getView. An in-progress
 * row hides the icon, success and failure rows show their own icons, and a failure's subtitle
 * depends on the task that failed. Rows are never enabled, so the list is display-only.
 */
package com.dortedex.acc.setup.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.DeviceInstallationStatus;
import com.dortedex.acc.setup.installation.DeviceInstallationTask;
import com.dortedex.acc.setup.wizard.data.InstallItem;
import com.dortedex.lib.log.AxisLog;

import java.util.List;

/**
 * ArrayAdapter that keeps track of the state of the installation.
 */
public class InstallItemArrayAdapter extends ArrayAdapter<InstallItem> {
    /**
     * The same list passed to the superclass; getView reads items from it by position.
     */
    private final List<InstallItem> installItems;
    private final LayoutInflater layoutInflater;

    public InstallItemArrayAdapter(Context context, List<InstallItem> installItems) {
        super(context, R.layout.setup_wizard_row, installItems);
        this.installItems = installItems;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.install_item_row, parent, false);
        }

        // Views are looked up on every call, recycled rows included, because no holder is kept.
        TextView title = (TextView) convertView.findViewById(R.id.install_item_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.install_item_subtitle);
        ImageView statusImage = (ImageView) convertView.findViewById(R.id.install_item_status_image);

        title.setText(installItems.get(position).getDescription());

        // Each handled case sets the subtitle and icon visibility, so a recycled row doesn't keep
        // the previous item's state. An unhandled result only logs and leaves the row as it was.
        final DeviceInstallationStatus.Result installationStatus = installItems.get(position).getInstallationStatus();
        switch (installationStatus) {
            case UNDEFINED:
                subtitle.setText(R.string.setup_wizard_install_site_in_progress);
                statusImage.setVisibility(View.GONE);
                break;
            case SUCCESS:
                subtitle.setText(R.string.setup_wizard_install_site_completed);
                statusImage.setImageResource(R.drawable.ic_installation_success);
                statusImage.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                DeviceInstallationTask task = installItems.get(position).getDeviceInstallationTask();
                subtitle.setText(getFailedMessage(task));
                statusImage.setImageResource(R.drawable.ic_installation_error);
                statusImage.setVisibility(View.VISIBLE);
                break;
            default:
                AxisLog.w("switch case not implemented: " + installationStatus);
                break;
        }
        return convertView;
    }

    /**
     * Returning false for every position makes the rows non-clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Only a storage failure gets its own message; every other task, listed or not, maps to the
     * general failure text.
     */
    private int getFailedMessage(DeviceInstallationTask task) {
        switch (task) {
            case PREPARATION:
            case DNS_INSTALLATION:
            case TIME_INSTALLATION:
            case CAPTURE_FREQUENCY_INSTALLATION:
            case WEB_GUI_PARAMETERS_INSTALLATION:
            case AUDIO_INSTALLATION:
            case STREAM_PROFILES_INSTALLATION:
            case VMD_INSTALLATION:
            case ACTION_RULES_INSTALLATION:
            case REMOTE_ACCESS_INSTALLATION:
            case USER_INSTALLATION:
                return R.string.setup_wizard_install_site_failed_general;
            case STORAGE_INSTALLATION:
                return R.string.setup_wizard_install_site_failed_storage;
            default:
                return R.string.setup_wizard_install_site_failed_general;
        }
    }
}
