/*
 * Custom LinearLayout that draws a grid of square boxes and lets the user select a top-left block
 * of columns by rows, by touch or D-pad. The constructor inflates the content and picks the TV or
 * default tutorial. init stores the limits and the shared MultiviewLayoutConfig and tints the box
 * drawable. onLayout then measures the grid and posts createBoxesRunnable, which rebuilds the
 * boxes, restores the stored selection and sizes the tutorial. Every selection change writes into
 * the config's slot for the current orientation and calls the listener. In landscape the roles of
 * maxColumns and maxRows are swapped throughout.
 */
package com.dortedex.lib.multiview.selector;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.R;

public class LayoutSelectorView extends LinearLayout {

    public interface LayoutSelectorViewListener {
        void onSelectionChanged(MultiviewLayoutConfig config);
    }

    public interface LayoutSelectorAcceptListener {
        void onSelectionAccepted();
    }

    /**
     * Tutorial hand offsets as fractions of the box side; with a 100 px box the hand sits 50 px
     * from the left and 70 px from the top.
     */
    private static final double HAND_LEFT_MARGIN_FACTOR = .5;
    private static final double HAND_TOP_MARGIN_FACTOR = .7;

    /**
     * A box takes 90% of the space per cell, and the remaining 10% of the box side becomes margin
     * split evenly between opposite sides.
     */
    private static final double DIMENSION_TO_MARGIN_FRACTION = .9; // 90%

    /**
     * Tinted template; every box gets its own mutated copy, so selection state is per box.
     */
    private Drawable boxDrawableTemplate;
    private LayoutSelectorAcceptListener layoutSelectorAcceptListener;

    private int maxColumns;
    private int maxRows;
    private int maxSelected;

    private MultiviewLayoutConfig selectedLayout;
    private LayoutSelectorViewListener listener;

    /**
     * Set on any configuration change so the next onLayout rebuilds the grid even when its size is
     * unchanged.
     */
    private boolean orientationChanged;

    /**
     * Inner grid size from the last rebuild, padding excluded. onLayout compares against it to
     * skip needless rebuilds.
     */
    private int selectorGridWidth;
    private int selectorGridHeight;

    private LinearLayout selectorGrid;

    private LinearLayout tutorial;

    private RelativeLayout tutorialBoxes;

    private ImageView tutorialHand;

    /**
     * rowParams wraps content and is shared by every grid row and the tutorial row. boxParams is
     * replaced by calculateBoxParams on each rebuild.
     */
    private LinearLayout.LayoutParams rowParams;
    private LinearLayout.LayoutParams boxParams;

    public void setLayoutSelectorAcceptListener(LayoutSelectorAcceptListener layoutSelectorAcceptListener) {
        this.layoutSelectorAcceptListener = layoutSelectorAcceptListener;
    }

    public LayoutSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View layoutSelectorContentView = inflater.inflate(R.layout.layout_selector_content, this, true);

        this.selectorGrid = (LinearLayout) layoutSelectorContentView.findViewById(R.id.selector_grid);

        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        final int currentModeType = uiModeManager.getCurrentModeType();

        this.tutorial = (LinearLayout) layoutSelectorContentView.findViewById(R.id.tutorial);
        this.tutorialBoxes = (RelativeLayout) layoutSelectorContentView.findViewById(R.id.tutorial_boxes);
        this.tutorialHand = (ImageView) layoutSelectorContentView.findViewById(R.id.tutorial_hand);

        final ImageView tvTutorial = (ImageView) layoutSelectorContentView.findViewById(R.id.tv_tutorial);
        final View defaultTutorial = layoutSelectorContentView.findViewById(R.id.default_tutorial);
        // Television UI mode shows the TV tutorial image; every other mode shows the default
        // tutorial.
        switch (currentModeType) {
            case Configuration.UI_MODE_TYPE_TELEVISION:
                tvTutorial.setVisibility(VISIBLE);
                break;
            default:
                defaultTutorial.setVisibility(VISIBLE);
                break;
        }

        // Activated marks the tutorial as still showing; hideTutorial clears it so the fade-out
        // runs only once.
        tutorial.setActivated(true);

        rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        boxParams = new LinearLayout.LayoutParams(0, 0);
    }

    void init(MultiviewLayoutConfig initialLayout, int maxColumns, int maxRows, int maxSelected, int boxColor) {
        // Kept by reference: selections are written into this same object, which the caller also
        // holds.
        this.selectedLayout = initialLayout;

        this.maxColumns = maxColumns;
        this.maxRows = maxRows;

        this.maxSelected = maxSelected;

        // Zeroing the remembered size makes the next layout pass rebuild the boxes unless the
        // measured inner size is also zero.
        this.selectorGridWidth = 0;
        this.selectorGridHeight = 0;

        this.boxDrawableTemplate = getResources().getDrawable(R.drawable.layout_selector_box);
        final DrawableContainer.DrawableContainerState dcs =
                (DrawableContainer.DrawableContainerState) boxDrawableTemplate.getConstantState();
        final Drawable[] drawables = dcs.getChildren();

        // Magic numbers follow the order of the layout selector box state list
        final GradientDrawable gradientDrawableChecked = (GradientDrawable) drawables[0];
        final GradientDrawable gradientDrawableUnChecked = (GradientDrawable) drawables[1];

        // A checked box is filled with the color, and an unchecked box gets an outline of the
        // dimension's width in the same color.
        gradientDrawableChecked.setColor(boxColor);
        final int boxStrokeWidth = getResources().getDimensionPixelSize(R.dimen.layout_selector_box_stroke_width);
        gradientDrawableUnChecked.setStroke(boxStrokeWidth, boxColor);

        // Posting defers a layout pass until after init, so onLayout can measure the grid and
        // build the boxes.
        this.post(new Runnable() {
            @Override
            public void run() {
                LayoutSelectorView.this.requestLayout();
            }
        });
    }

    void setLayoutSelectorViewListener(LayoutSelectorViewListener layoutSelectorViewListener) {
        this.listener = layoutSelectorViewListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Measured sizes are read after super.onLayout so they reflect this pass.
        int newWidth = selectorGrid.getMeasuredWidth() - selectorGrid.getPaddingLeft() - selectorGrid.getPaddingRight();
        int newHeight = selectorGrid.getMeasuredHeight() - selectorGrid.getPaddingTop() - selectorGrid.getPaddingBottom();

        // This early return also stops a loop: createBoxesRunnable ends with requestLayout, and
        // the next pass returns here because the size has not changed.
        if (selectorGridWidth == newWidth && selectorGridHeight == newHeight && !orientationChanged) {
            return;
        }

        selectorGridWidth = newWidth;
        selectorGridHeight = newHeight;

        int configuredOrientation = this.getResources().getConfiguration().orientation;
        // Portrait lays out left to right and landscape right to left. Portrait's constant has the
        // same value as LinearLayout.VERTICAL, so portrait stacks the children vertically.
        this.setLayoutDirection(configuredOrientation == Configuration.ORIENTATION_PORTRAIT ? LAYOUT_DIRECTION_LTR : LAYOUT_DIRECTION_RTL);
        this.setOrientation(configuredOrientation);

        // Cleared before posting so the rebuild's own layout request is not treated as another
        // orientation change.
        orientationChanged = false;

        // Building is posted rather than done inline so views are not added and laid out in the
        // middle of the current layout pass.
        post(createBoxesRunnable);
    }

    private final Runnable createBoxesRunnable = new Runnable() {
        @Override
        public void run() {
            // removeAllViewsInLayout avoids a layout request per removal; one requestLayout at the
            // end covers the whole rebuild.
            selectorGrid.removeAllViewsInLayout();

            int configuredOrientation = LayoutSelectorView.this.getResources().getConfiguration().orientation;
            boolean portraitEnabled = configuredOrientation == Configuration.ORIENTATION_PORTRAIT;

            boxParams = calculateBoxParams();

            // A box at 1-based row r and column c exists only when r times c is at most
            // maxSelected, giving a staircase. With 3 by 3 limits and maxSelected 4, the rows hold
            // 3, 2 and 1 boxes; rows that end up empty are not added.
            for (int row = 1; row <= (portraitEnabled ? maxRows : maxColumns); row++) {
                LinearLayout boxRow = createRow();

                for (int column = 1; column <= (portraitEnabled ? maxColumns : maxRows); column++) {
                    if (row * column <= maxSelected) {
                        final View box = createBox();
                        boxRow.addView(box, boxParams);
                    }
                }

                // Only add a row with elements in it (no empty rows)
                if (boxRow.getChildCount() > 0) {
                    selectorGrid.addView(boxRow);
                }
            }

            // Restores the stored selection for the current orientation, then sizes the tutorial
            // boxes to match the grid boxes.
            selectArea(selectedLayout.getColumns(configuredOrientation), selectedLayout.getRows(configuredOrientation));
            createTutorialBoxes(boxParams);

            // Makes the new children get measured; the resulting onLayout returns early because
            // the grid size is unchanged.
            LayoutSelectorView.this.requestLayout();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are compared with each box's location on screen in
        // selectAreaAtPoint.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectAreaAtPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                selectAreaAtPoint(x, y);
                break;
            default:
                break;
        }

        // Every event is consumed, including the ones ignored above, so move events keep arriving
        // after a down.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consume the selection keys here, the selection is handled on key up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any orientation other than portrait is treated as landscape here.
        boolean portrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        final int configuredOrientation = portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        int selectionColumns = selectedLayout.getColumns(configuredOrientation);
        int selectionRows = selectedLayout.getRows(configuredOrientation);
        int maxSelectionInRow;
        // The tutorial is hidden on every key release, including keys that are passed on to the
        // framework.
        hideTutorial();

        switch (keyCode) {
            // A row is only added if that row was built, and columns are clamped to its box count.
            // In the staircase above, a 3 by 1 selection moved down becomes 2 by 2.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Move down the rows
                selectionRows += 1;

                // Only apply if within range
                if (selectionRows <= (portrait ? maxRows : maxColumns)
                        && (maxSelectionInRow = getMaxSelectableCells(selectionRows)) != -1) {
                    selectionColumns = Math.min(selectionColumns, maxSelectionInRow);
                    applySelection(selectionColumns, selectionRows, portrait);
                }
                break;
            // A column is only added if some row has that many boxes, and rows are clamped to the
            // count of such rows. A 1 by 3 selection becomes 2 by 2 in the staircase above.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Add a column
                selectionColumns += 1;

                // Only apply if within range
                if (selectionColumns <= (portrait ? maxColumns : maxRows)
                        && (maxSelectionInRow = getMaxSelectableRows(selectionColumns)) != -1) {
                    selectionRows = Math.min(selectionRows, maxSelectionInRow);
                    applySelection(selectionColumns, selectionRows, portrait);
                }
                break;
            // Shrinking cannot leave the staircase, so only the lower bound of 1 is checked here
            // and for up.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Remove a column
                selectionColumns -= 1;

                // Only applies for values above 0
                if (selectionColumns > 0) {
                    applySelection(selectionColumns, selectionRows, portrait);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Move up the rows
                selectionRows -= 1;
                if (selectionRows > 0) {
                    applySelection(selectionColumns, selectionRows, portrait);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (layoutSelectorAcceptListener != null) {
                    layoutSelectorAcceptListener.onSelectionAccepted();
                }
                break;
            default:
                // Propagate this so that the framework can handle this key.
                return super.onKeyUp(keyCode, event);
        }

        // Every key handled above is consumed, even when the move was out of range and nothing
        // changed.
        return true;
    }

    /**
     * The argument is a 1-based row count; the result is that row's box count, or -1 when no such
     * row was built.
     */
    private int getMaxSelectableCells(int selection) {
        View row = selectorGrid.getChildAt(selection - 1);
        return row != null ? ((LinearLayout) row).getChildCount() : -1;
    }

    /**
     * Returns the number of built rows having at least the given number of boxes, or -1 when none.
     */
    private int getMaxSelectableRows(int columns) {
        int rows = 0;
        for (int i = 0; i < selectorGrid.getChildCount(); i++) {
            if (((LinearLayout) selectorGrid.getChildAt(i)).getChildCount() >= columns) {
                rows++;
            }
        }
        return rows > 0 ? rows : -1;
    }

    /**
     * Shared tail of the key moves: highlight the block, store it in the current orientation's
     * slot and notify. The listener is called without a null check, so it must be set before input
     * arrives.
     */
    private void applySelection(int columns, int rows, boolean portrait) {
        selectArea(columns, rows);

        if (portrait) {
            selectedLayout.setPortrait(columns, rows);
        } else {
            selectedLayout.setLandscape(columns, rows);
        }

        listener.onSelectionChanged(selectedLayout);
    }

    private void selectAreaAtPoint(int rawX, int rawY) {
        hideTutorial();

        // Picks the box whose center is nearest the touch by straight-line distance and selects
        // the block up to it; an empty grid leaves the 1 by 1 default.
        float shortestDistance = Float.MAX_VALUE;
        int finalColumn = 1, finalRow = 1;

        for (int rows = 0; rows < selectorGrid.getChildCount(); rows++) {
            LinearLayout row = (LinearLayout) selectorGrid.getChildAt(rows);
            for (int col = 0; col < row.getChildCount(); col++) {
                View box = row.getChildAt(col);
                int[] absoluteBoxLocation = new int[2];
                box.getLocationOnScreen(absoluteBoxLocation);

                int boxCenterX = absoluteBoxLocation[0] + box.getWidth() / 2;
                int boxCenterY = absoluteBoxLocation[1] + box.getHeight() / 2;

                float hypotenuse = (float) Math.hypot(diff(rawX, boxCenterX), diff(rawY, boxCenterY));
                if (hypotenuse < shortestDistance) {
                    shortestDistance = hypotenuse;
                    finalColumn = col + 1;
                    finalRow = rows + 1;
                }
            }
        }

        selectArea(finalColumn, finalRow);

        final boolean portraitSelected = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portraitSelected) {
            selectedLayout.setPortrait(finalColumn, finalRow);
        } else {
            selectedLayout.setLandscape(finalColumn, finalRow);
        }

        // Like applySelection, this calls the listener without a null check.
        listener.onSelectionChanged(selectedLayout);
    }

    /**
     * Builds a two-box sample row with one box selected and places the hand over it, sized and
     * offset from the same box side as the grid.
     */
    private void createTutorialBoxes(LinearLayout.LayoutParams boxParams) {
        tutorialBoxes.removeAllViewsInLayout();

        LinearLayout row = createRow();
        View right = createBox();
        View left = createBox();
        right.setSelected(true);

        row.addView(left, boxParams);
        row.addView(right, boxParams);

        tutorialBoxes.addView(row, rowParams);

        // calculateBoxParams makes boxes square, so the width is the box side.
        final int boxDimension = boxParams.width;
        final ViewGroup.MarginLayoutParams handParams = (ViewGroup.MarginLayoutParams) tutorialHand.getLayoutParams();
        handParams.width = boxDimension;
        handParams.leftMargin = (int) (boxDimension * HAND_LEFT_MARGIN_FACTOR);
        handParams.topMargin = (int) (boxDimension * HAND_TOP_MARGIN_FACTOR);

        tutorial.setVisibility(View.VISIBLE);
    }

    private void hideTutorial() {
        if (tutorial.isActivated()) {
            tutorial.setActivated(false);
            // Only alpha is animated; the tutorial stays VISIBLE until the next rebuild sets it
            // visible again.
            tutorial.animate().alpha(0);
        }
    }

    private void selectArea(int columns, int rows) {
        for (int i = 0; i < selectorGrid.getChildCount(); i++) {
            LinearLayout boxRow = (LinearLayout) selectorGrid.getChildAt(i);
            for (int j = 0; j < boxRow.getChildCount(); j++) {
                View box = boxRow.getChildAt(j);

                // The first box is always selected
                if ((columns >= (j + 1) && rows >= (i + 1)) ||
                        (i == 0 && j == 0)) {
                    // If the column index and row index are within the new layout, include
                    box.setSelected(true);
                } else {
                    // else exclude
                    box.setSelected(false);
                }
            }
        }
    }

    /**
     * Absolute difference of the two values.
     */
    private int diff(int one, int other) {
        if (one > other) {
            return one - other;
        } else {
            return other - one;
        }
    }

    /**
     * Box side is the smaller of the width share and the height share across the full maximum
     * grid. Portrait 1000 by 800 with 4 columns and 2 rows gives 225 against 360, so 225; the
     * margin is 22.5, cast to 22 and halved to 11 per side.
     */
    private LinearLayout.LayoutParams calculateBoxParams() {
        boolean portrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        final double mostXItems = portrait ? maxColumns : maxRows;

        // Multiply the dimensions by percentage - to account for margins
        final double widthMarginCalculation = selectorGridWidth * DIMENSION_TO_MARGIN_FRACTION / mostXItems;
        final double heightMarginCalculation = selectorGridHeight * DIMENSION_TO_MARGIN_FRACTION / (portrait ? maxRows : maxColumns);
        final double boxDimension = Math.min(widthMarginCalculation, heightMarginCalculation);

        final double margin = (1 - DIMENSION_TO_MARGIN_FRACTION) * boxDimension;

        LinearLayout.LayoutParams boxParams = new LayoutParams((int) boxDimension,
                (int) boxDimension);
        boxParams.setMargins((int) margin / 2, (int) margin / 2, (int) margin / 2, (int) margin / 2);

        return boxParams;
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        // Rows share rowParams, so they all wrap their content.
        row.setLayoutParams(rowParams);
        return row;
    }

    private View createBox() {
        View child = new View(getContext());
        // A mutated copy per box keeps one box's selected state from changing the others.
        child.setBackground(boxDrawableTemplate.getConstantState().newDrawable().mutate());
        return child;
    }
}
