/*
 * Keeps a button's label views in step with the button. When the button's own visibility changes,
 * every sibling whose labelFor names the button's id gets the same visibility.
 */
package com.dortedex.acc.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button with its word: the view beside it that names it in
 * {@code android:labelFor}. The word is shown and hidden with the button.
 */
public class LabelledFloatingActionButton extends FloatingActionButton {

    public LabelledFloatingActionButton(@NonNull Context context) {
        super(context);
    }

    public LabelledFloatingActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelledFloatingActionButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires for changes on ancestors, but only the button's own
        // change is mirrored. Only siblings in the same parent are searched.
        if (changedView == this && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View label = parent.getChildAt(i);
                // The NO_ID check matters because a view with no labelFor reports NO_ID. Without
                // it, a button with no id would match, and toggle, every unlabelled sibling.
                if (label != this && getId() != View.NO_ID && label.getLabelFor() == getId()) {
                    label.setVisibility(visibility);
                }
            }
        }
    }
}
