/*
 * Maps a status drawable resource ID to a fixed content-description string, so each
 * connection-state image in a grid cell carries a text label.
 */
package com.dortedex.acc.setup.wizard;

import com.dortedex.acc.R;

/**
 * Helper class for picking content descriptions for UI elements.
 */
final class ContentDescriptionPicker {
    private ContentDescriptionPicker() {
        // Not used
    }

    static String pickContentDescription(int drawableResource) {
        switch (drawableResource) {
            case R.drawable.ic_camera:
                return "test_camera_state_connected";
            case R.drawable.ic_disconnected:
                return "test_camera_state_disconnected";
            case R.drawable.ic_invalid_credentials:
                return "test_camera_state_invalid_credentials";
            case R.drawable.ic_unsupported_device:
                return "test_camera_state_unsupported_device";
            // Any other resource, including an unrecognised one, falls back to the
            // snapshot-loading label.
            default:
                return "test_camera_state_snapshot_loading";
        }
    }
}
