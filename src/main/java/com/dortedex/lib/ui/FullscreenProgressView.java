package com.dortedex.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Covers the screen with a progress wheel while data loads, with a button the owner can wire
 * (for example to cancel).
 */
public class FullscreenProgressView extends FrameLayout {

    private final Button button;

    public FullscreenProgressView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Swallows touches so the screen below cannot be used while loading.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.fullscreen_progress_view, this, true);
        button = findViewById(R.id.fullscreen_progress_button);
    }

    public Button getButton() {
        return button;
    }
}
