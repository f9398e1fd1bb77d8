package com.dortedex.acc.doorstation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A round button of the call screen that shows its word, its content description, in white over
 * its background. The word is drawn by the button, so it shrinks and hides with it.
 */
public class CallButton extends AppCompatImageButton {
    private static final float TEXT_SIZE_SP = 13;
    /** The word keeps this share of the button's width free at its sides. */
    private static final float SIDE_MARGIN = 0.08f;

    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CallButton(@NonNull Context context) {
        super(context);
        init();
    }

    public CallButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTypeface(Typeface.DEFAULT_BOLD);
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (TextUtils.isEmpty(word)) {
            return;
        }
        String text = word.toString();
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        float room = getWidth() * (1 - 2 * SIDE_MARGIN);
        float width = wordPaint.measureText(text);
        if (width > room) {
            wordPaint.setTextSize(wordPaint.getTextSize() * room / width);
        }
        float baseline = getHeight() / 2f - (wordPaint.ascent() + wordPaint.descent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, wordPaint);
    }
}
