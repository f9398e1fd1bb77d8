package com.dortedex.acc.video.saveclips;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dortedex.acc.R;

/**
 * Creates a dialog fragment that slides up and down in a window.
 */
public abstract class SlidingDialogFragment extends DialogFragment {

    private static final String BUNDLE_TAG_THEME = "theme";
    private static final String BUNDLE_TAG_FORCE_BACKGROUND_DIMMING = "forceBackgroundDimming";
    private static final String BUNDLE_TAG_USE_WINDOW_ANIMATIONS_FROM_STYLE = "useWindowAnimationsFromStyle";

    /**
     * Default arguments guarantee getArguments() is non-null in onCreate and onCreateDialog.
     * Subclasses may replace them with their own ArgumentsBuilder bundle.
     */
    public SlidingDialogFragment() {
        setArguments(new ArgumentsBuilder().build());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frameless style leaves all window decoration to the theme taken from the arguments.
        setStyle(SlidingDialogFragment.STYLE_NO_FRAME, getArguments().getInt(BUNDLE_TAG_THEME));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Specify that the dialog may be canceled
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Configure the window so that it slides in and out
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // Anchored to the bottom edge and only as tall as its content, so it can slide up from
        // below.
        windowLayoutParams.gravity = Gravity.BOTTOM;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Dim background
        if (getArguments().getBoolean(BUNDLE_TAG_FORCE_BACKGROUND_DIMMING)) {
            // If this dialog has a window behind it that should be dimmed, specify that the
            // window should be dimmed and provide a dim amount
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 0 means no dimming and 1 means fully black. 0.6 darkens the window behind by 60%.
            windowLayoutParams.dimAmount = .6f;
        }

        // Apply animation
        if (!getArguments().getBoolean(BUNDLE_TAG_USE_WINDOW_ANIMATIONS_FROM_STYLE)) {
            // Apply default animation by specifying it in the code if they should not come from the style.
            window.setWindowAnimations(R.style.SlidingDialogWindowAnimationStyle);
        }

        return dialog;
    }

    /**
     * Builds default arguments for the fragment.
     */
    public static class ArgumentsBuilder {
        private int theme;
        private boolean backgroundDimEnabled;
        private boolean useWindowAnimationsFromStyle;

        /**
         * Defaults: dimming on, the slide animation set in code, and AppBaseTheme.
         */
        public ArgumentsBuilder() {
            this.backgroundDimEnabled = true;
            this.useWindowAnimationsFromStyle = false;

            this.theme = R.style.AppBaseTheme;
        }

        /**
         * Specifies the theme that will be applied to the dialog. Number is provided since in *.xml files it becomes an
         * R.style.xxx.
         *
         * @param theme theme to be applied.
         * @return {@link SlidingDialogFragment.ArgumentsBuilder} for builder pattern.
         */
        public SlidingDialogFragment.ArgumentsBuilder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public SlidingDialogFragment.ArgumentsBuilder forceBackgroundDimming(boolean backgroundDimEnabled) {
            this.backgroundDimEnabled = backgroundDimEnabled;
            return this;
        }

        public SlidingDialogFragment.ArgumentsBuilder useWindowAnimationsFromStyle(boolean useWindowAnimationsFromStyle) {
            this.useWindowAnimationsFromStyle = useWindowAnimationsFromStyle;
            return this;
        }

        /**
         * Build the {@link Bundle} with all arguments stored inside.
         *
         * @return {@link Bundle}.
         */
        public Bundle build() {
            // Keys must match those read in onCreate and onCreateDialog. A mismatched key reads as
            // 0 or false.
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_TAG_THEME, theme);
            bundle.putBoolean(BUNDLE_TAG_FORCE_BACKGROUND_DIMMING, backgroundDimEnabled);
            bundle.putBoolean(BUNDLE_TAG_USE_WINDOW_ANIMATIONS_FROM_STYLE, useWindowAnimationsFromStyle);

            return bundle;
        }
    }

}
