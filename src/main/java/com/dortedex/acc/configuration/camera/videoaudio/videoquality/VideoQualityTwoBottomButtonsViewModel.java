/*
 * Drives the cancel and save buttons for the video quality screen from the sender's state. While
 * an update runs, cancel is disabled, a progress wheel is shown and save is hidden. Otherwise save
 * is enabled only when a value differs from its initial one. The state is recomputed on each
 * sender notification and after a save click.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.content.Context;
import android.view.View;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;

import java.util.Observable;
import java.util.Observer;

class VideoQualityTwoBottomButtonsViewModel extends TwoBottomButtonsViewModel {

    private final VideoQualityConfigurationSender configurationSender;

    VideoQualityTwoBottomButtonsViewModel(Context context, VideoQualityConfigurationSender configurationSender) {

        this.configurationSender = configurationSender;
        configurationSender.addObserver(senderObserver);

        negativeButtonText.set(context.getString(R.string.app_cancel));
        positiveButtonText.set(context.getString(R.string.app_save));

        // Sets the starting state before any notification arrives.
        updateBottomButtonsState();
    }

    private void updateBottomButtonsState() {

        if (configurationSender.isUpdating()) {

            negativeButtonEnabled.set(false);
            progressWheelVisible.set(true);
            positiveButtonVisible.set(false);

        } else {

            negativeButtonEnabled.set(true);
            progressWheelVisible.set(false);
            positiveButtonVisible.set(true);
            positiveButtonEnabled.set(configurationSender.hasChangedValues());
        }
    }

    @Override
    public void onPositiveClick(View view) {

        super.onPositiveClick(view);

        // Refreshes the buttons because the base click handling may have started an update.
        updateBottomButtonsState();
    }

    void cleanup() {
        // Detaches from the sender; the sender otherwise keeps a reference to this view model
        // through its observer.
        configurationSender.deleteObserver(senderObserver);
    }

    private final Observer senderObserver = new Observer() {

        @Override
        public void update(Observable o, Object arg) {
            updateBottomButtonsState();
        }
    };

}
