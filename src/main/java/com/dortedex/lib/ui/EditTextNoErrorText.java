package com.dortedex.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field that shows an error only as the icon at its end, without the popup text: the
 * surrounding TextInputLayout shows the error text (see EditTextErrorHandler).
 */
public class EditTextNoErrorText extends AppCompatEditText {

    public EditTextNoErrorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], error == null ? null : icon, drawables[3]);
    }
}
