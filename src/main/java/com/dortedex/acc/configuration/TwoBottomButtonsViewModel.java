/*
 * Data-binding state for a pair of bottom buttons and a progress wheel. Layouts bind to the
 * observable visibility, enabled and text fields, and the two click handlers pass each click on to
 * every registered listener. Until the caller sets them, the progress wheel is hidden and both
 * buttons are visible and enabled with empty text.
 */
package com.dortedex.acc.configuration;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TwoBottomButtonsViewModel extends BaseObservable {

    private static final String EMPTY_STRING = "";

    public final ObservableBoolean progressWheelVisible = new ObservableBoolean(false);

    public final ObservableBoolean positiveButtonVisible = new ObservableBoolean(true);
    public final ObservableBoolean positiveButtonEnabled = new ObservableBoolean(true);
    public final ObservableField<String> positiveButtonText = new ObservableField<>(EMPTY_STRING);

    public final ObservableBoolean negativeButtonVisible = new ObservableBoolean(true);
    public final ObservableBoolean negativeButtonEnabled = new ObservableBoolean(true);
    public final ObservableField<String> negativeButtonText = new ObservableField<>(EMPTY_STRING);

    /**
     * CopyOnWriteArrayList lets a listener add or remove itself during a click dispatch without a
     * ConcurrentModificationException; each dispatch iterates over the list as it was when the
     * click began.
     */
    private final List<TwoBottomButtonsClickListener> buttonClickListeners = new CopyOnWriteArrayList<>();

    public void addButtonClickListener(TwoBottomButtonsClickListener twoBottomButtonsClickListener) {
        buttonClickListeners.add(twoBottomButtonsClickListener);
    }

    public void removeButtonClickListener(TwoBottomButtonsClickListener twoBottomButtonClickListener) {
        buttonClickListeners.remove(twoBottomButtonClickListener);
    }

    /**
     * The View parameter fits the data-binding click-handler form; listeners run in registration
     * order.
     */
    public void onPositiveClick(View view) {
        for (TwoBottomButtonsClickListener buttonClickListener : buttonClickListeners) {
            buttonClickListener.onPositiveClick();
        }
    }

    /**
     * Works the same way as onPositiveClick, but calls onNegativeClick on each listener.
     */
    public void onNegativeClick(View view) {
        for (TwoBottomButtonsClickListener buttonClickListener : buttonClickListeners) {
            buttonClickListener.onNegativeClick();
        }
    }

    public interface TwoBottomButtonsClickListener {

        void onPositiveClick();

        void onNegativeClick();
    }
}
