// Stand-in for androidx.databinding:databinding-adapters (not served by any registry): SeekBarBindingAdapter, written from this project's binding classes.
package androidx.databinding.adapters;

import android.widget.SeekBar;

import androidx.databinding.InverseBindingListener;

public class SeekBarBindingAdapter {

    /**
     * Sets the progress unless the bar already shows it, so a drag in progress is not reset.
     */
    public static void setProgress(SeekBar view, int progress) {
        if (progress != view.getProgress()) {
            view.setProgress(progress);
        }
    }

    /**
     * Installs one listener calling the given ones; progressAttrChanged hears every progress
     * change (two-way binding).
     */
    public static void setOnSeekBarChangeListener(SeekBar view, final OnStartTrackingTouch start,
            final OnStopTrackingTouch stop, final OnProgressChanged progressChanged,
            final InverseBindingListener progressAttrChanged) {
        if (start == null && stop == null && progressChanged == null && progressAttrChanged == null) {
            view.setOnSeekBarChangeListener(null);
            return;
        }
        view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressChanged != null) {
                    progressChanged.onProgressChanged(seekBar, progress, fromUser);
                }
                if (progressAttrChanged != null) {
                    progressAttrChanged.onChange();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (start != null) {
                    start.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (stop != null) {
                    stop.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public interface OnStartTrackingTouch {
        void onStartTrackingTouch(SeekBar seekBar);
    }

    public interface OnStopTrackingTouch {
        void onStopTrackingTouch(SeekBar seekBar);
    }

    public interface OnProgressChanged {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }
}
