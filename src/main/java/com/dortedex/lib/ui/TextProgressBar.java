/*
 * Draws a progress bar with an optional label at each end, both centred vertically on top of the
 * bar. Text, padding, size and colour for each label are read once from the TextProgressBar styled
 * attributes when the view is built, whichever constructor is used. onDraw first lets ProgressBar
 * draw the bar, then measures each label to place it: the start label is offset from the left edge
 * and the end label is right-aligned against the right edge. The setters and getters for the two
 * labels are synchronized together with onDraw, so a label is not replaced while it is being
 * drawn.
 */
package com.dortedex.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    private int startTextPaddingStart = 0;
    private int startTextSize = 0;
    private int startTextColor;
    private String startText = "";
    private Paint startTextPaint;

    private int endTextPaddingEnd = 0;
    private int endTextSize = 0;
    private int endTextColor;
    private String endText = "";
    private Paint endTextPaint;

    public TextProgressBar(Context context) {
        super(context);

        initAttributes(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    @SuppressWarnings("unused")
    public synchronized void setStartText(String text) {
        startText = text;
        drawableStateChanged();
    }

    @SuppressWarnings("unused")
    public synchronized String getStartText() {
        return startText;
    }

    @SuppressWarnings("unused")
    public synchronized void setEndText(String text) {
        endText = text;
        drawableStateChanged();
    }

    @SuppressWarnings("unused")
    public synchronized String getEndText() {
        return endText;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bounds;

        // A fresh Rect per label, filled by getTextBounds with the text's box relative to its
        // baseline.
        bounds = new Rect();
        startTextPaint.setColor(startTextColor);
        startTextPaint.setTextSize(startTextSize);
        startTextPaint.getTextBounds(startText, 0, startText.length(), bounds);
        float textX = startTextPaddingStart;
        // The baseline is moved so the text's centre sits on the view's centre: with a height of
        // 40 and bounds from -20 to 0, centerY is -10, so textY is 20 + 10 = 30 and the text spans
        // 10 to 30.
        float textY = (getHeight() / 2) - bounds.centerY();
        canvas.drawText(startText, textX, textY, startTextPaint);

        bounds = new Rect();
        endTextPaint.setColor(endTextColor);
        endTextPaint.setTextSize(endTextSize);
        endTextPaint.getTextBounds(endText, 0, endText.length(), bounds);
        // Right-aligns the end label: with a width of 300, text 60 wide and a padding of 16, the
        // text starts at x = 300 - 76 = 224.
        textX = getWidth() - (bounds.width() + endTextPaddingEnd);
        textY = (getHeight() / 2) - bounds.centerY();
        canvas.drawText(endText, textX, textY, endTextPaint);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // With null attrs, as from the single-argument constructor, every lookup below returns its
        // default.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextProgressBar, 0, 0);

        try {
            startText = getString(attributes, R.styleable.TextProgressBar_startText, "");
            startTextPaddingStart = attributes.getDimensionPixelSize(R.styleable.TextProgressBar_startTextPaddingStart, 0);
            startTextSize = attributes.getDimensionPixelSize(R.styleable.TextProgressBar_startTextSize, 0);
            // A missing colour falls back to 0, which is fully transparent, and a missing size
            // falls back to 0, so a label needs both attributes to be visible.
            startTextColor = attributes.getColor(R.styleable.TextProgressBar_startTextColor, 0);

            endText = getString(attributes, R.styleable.TextProgressBar_endText, "");
            endTextPaddingEnd = attributes.getDimensionPixelSize(R.styleable.TextProgressBar_endTextPaddingEnd, 0);
            endTextSize = attributes.getDimensionPixelSize(R.styleable.TextProgressBar_endTextSize, 0);
            endTextColor = attributes.getColor(R.styleable.TextProgressBar_endTextColor, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            attributes.recycle();
        }

        // The paints carry no settings of their own; onDraw sets colour and size on them every
        // time it draws.
        startTextPaint = new Paint();
        endTextPaint = new Paint();
    }

    private String getString(TypedArray attributes, int styleableId, String defaultValue) {
        String value = attributes.getString(styleableId);
        // TypedArray.getString returns null for an absent attribute; substituting the default
        // keeps both labels non-null for the length() calls in onDraw.
        return value == null ? defaultValue : value;
    }
}
