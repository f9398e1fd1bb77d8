/*
 * Adds tick-to-select to the shared camera list. Every bound row gets a click handler that toggles
 * its camera in a set. The set's size is reported to a listener, and callers receive the set as a
 * copied list. Binding also sets each row's check state from the set, so recycled rows show the
 * right state.
 */
package com.dortedex.acc.configuration.tv;

import android.content.Context;
import android.view.View;

import com.dortedex.acc.configuration.CameraListAdapter;
import com.dortedex.acc.data.Camera;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Camera list adapter that lets the user select the cameras to send to a TV.
 */
class TvConfigurationAdapter extends CameraListAdapter {
    interface TvConfigurationAdapterListener {
        void onCheckedItemCountUpdated(int itemCount);
    }

    private TvConfigurationAdapterListener listener;
    /**
     * Membership depends on Camera's equals and hashCode.
     */
    private HashSet<Camera> selectedCameras = new HashSet<>();

    TvConfigurationAdapter(Context context) {
        super(context);
        setHasStableIds(true);
    }

    @Override
    protected ConfigurationAdapterType getConfigurationType() {
        return ConfigurationAdapterType.TV_CONFIGURATION_ADAPTER;
    }

    @Override
    protected void processItemOnBindViewHolder(final ViewHolder vh, final Camera camera) {
        vh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkboxesEnabled is inherited, and while it is false clicks change nothing.
                if (!checkboxesEnabled) {
                    return;
                }
                boolean wasChecked = selectedCameras.contains(camera);
                if (wasChecked) {
                    selectedCameras.remove(camera);
                } else {
                    selectedCameras.add(camera);
                }
                if (listener != null) {
                    listener.onCheckedItemCountUpdated(selectedCameras.size());
                }
                vh.setChecked(!wasChecked);
            }
        });
        vh.setChecked(selectedCameras.contains(camera));
    }

    void setTvConfigurationListener(TvConfigurationAdapterListener listener) {
        this.listener = listener;
    }

    ArrayList<Camera> getSelectedItems() {
        // Returns a copy in the set's iteration order, not in list order.
        return new ArrayList<>(selectedCameras);
    }

    void restoreCheckedItems(List<Camera> items) {
        // Replaces the set without notifying the listener.
        selectedCameras = new HashSet<>(items);
    }
}
