/*
 * Shows a single OK dialog reporting a two-way audio failure, with its title and message taken
 * from the given context's string resources.
 */
package com.dortedex.acc.video.live;

import android.app.FragmentManager;
import android.content.Context;

import com.dortedex.acc.R;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

public class TwoWayAudioDialog {

    /**
     * Fixed tag under which the dialog is registered with the fragment manager.
     */
    private static final String MIC_AUDIO_TRANSMIT_ERROR_DIALOG_TAG = "mic_audio_transmit_error_dialog_tag";

    public static void showErrorDialog(Context context, FragmentManager fragmentManager) {
        OkDialogFragment.showDialog(context.getString(R.string.app_d_error_title), context.getString(R.string.live_d_two_way_audio_error_message), MIC_AUDIO_TRANSMIT_ERROR_DIALOG_TAG, fragmentManager);
    }

}
