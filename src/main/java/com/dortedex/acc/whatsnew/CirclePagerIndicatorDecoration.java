package com.dortedex.acc.whatsnew;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;

/**
 * A {@link RecyclerView.ItemDecoration} which is responsible for drawing the "pagination" dots
 * for the PagerSnapHelper that tells the user what card they are actually on.
 */
public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
  /**
   * Taken from system resources, so every size below is in device pixels; at density 2 the item
   * length is 32px and the padding 8px.
   */
  private static final float DISPLAY_DENSITY = Resources.getSystem().getDisplayMetrics().density;
  private final float INDICATOR_ITEM_PADDING = 4 * DISPLAY_DENSITY;
  private final float INDICATOR_HEIGHT = 16 * DISPLAY_DENSITY;
  private final float INDICATOR_ITEM_LENGTH = 16 * DISPLAY_DENSITY;
  /**
   * Distance from the start of one dot slot to the next, e.g. 32 + 8 = 40px at density 2.
   */
  private final float INDICATOR_WIDTH = INDICATOR_ITEM_LENGTH + INDICATOR_ITEM_PADDING;
  private final float INDICATOR_SIZE = 3 * DISPLAY_DENSITY;

  private final Paint painter;
  /**
   * Left edge of the first visible item at the previous draw. Starting one above Integer.MIN_VALUE
   * makes the first comparison false, so the first draw highlights the first visible item.
   */
  private int currentXCoordinate = Integer.MIN_VALUE + 1;

  CirclePagerIndicatorDecoration() {
    painter = new Paint();
    painter.setStyle(Paint.Style.FILL_AND_STROKE);
    painter.setAntiAlias(true);
    // With FILL_AND_STROKE the stroke adds half its width around the 3dp radius, so each dot is
    // about 4.5dp in radius.
    painter.setStrokeWidth(INDICATOR_SIZE);
    painter.setStrokeCap(Paint.Cap.ROUND);
  }

  /**
   * Logic for drawing the dots, a.k.a. "pagination" indicators, that displays what card the user is actually on.
   * <p>
   * Step 1: Fetch how many items there is to display, that will give us an idea of how many dots we need.
   * Step 2: Calculate how wide this whole thing is with dots and paddings.
   * Step 3: Determine the position where this whole thing is in the screen.
   * Step 4: Determine the Y coordinate where to draw this.
   * Step 5: Draw the pagination indicators in the default color
   * Step 6: Determine which dot we are supposed to highlight
   * Step 7: Draw a single highlighted indicator for the user notifying them where they are at
   */
  @Override
  public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(canvas, parent, state);
    int numberOfItems = parent.getAdapter().getItemCount();

    // Gaps only between dots, and max keeps an empty list at zero length. Three items at density 2
    // give 2*8 + 3*32 = 112px.
    float totalLength = INDICATOR_ITEM_PADDING * Math.max(0, numberOfItems - 1) + INDICATOR_ITEM_LENGTH * numberOfItems;
    float indicatorBarHorizontalPosition = (parent.getWidth() - totalLength) / 2.0f; // Center to the RecyclerView
    // Middle of the strip that getItemOffsets reserves below the items.
    float indicatorBarVerticalPosition = parent.getHeight() - (INDICATOR_HEIGHT / 2.0f);

    drawIndicatorOutlines(canvas, indicatorBarHorizontalPosition, indicatorBarVerticalPosition, numberOfItems);

    // Runs after the default dots so the highlight covers one of them. Call once per draw, because
    // it also stores the edge the next draw compares against.
    int highlightedPosition = getHighlightedPosition(parent);

    if (highlightedPosition == -1) {
      return;
    }

    drawHighlightedIndicator(canvas, indicatorBarHorizontalPosition, indicatorBarVerticalPosition, highlightedPosition);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    outRect.bottom = (int) INDICATOR_HEIGHT;
  }

  private void drawHighlightedIndicator(Canvas canvas,
                                        float indicatorBarHorizontalPosition, float indicatorBarVerticalPosition,
                                        int position) {
    painter.setColor(AccApplication.getContext().getResources().getColor(
        R.color.whats_new_circle_page_indicator_highlight_color));
    // Reduces to start + position * INDICATOR_WIDTH + INDICATOR_ITEM_LENGTH / 2, the slot's
    // middle; start 100 and position 1 at density 2 give 156.
    canvas.drawCircle(((INDICATOR_WIDTH * position + indicatorBarHorizontalPosition) * 2 + INDICATOR_ITEM_LENGTH) / 2.0f,
        indicatorBarVerticalPosition,
        3 * DISPLAY_DENSITY,
        painter);
  }

  private void drawIndicatorOutlines(Canvas canvas,
                                     float indicatorBarHorizontalPos, float verticalPosition,
                                     int numberOfItems) {
    painter.setColor(AccApplication.getContext().getResources().getColor(
        R.color.whats_new_circle_page_indicator_default_color));
    float indicatorCenter = indicatorBarHorizontalPos;

    for (int itemNumber = 0; itemNumber < numberOfItems; itemNumber++) {
      canvas.drawCircle((indicatorCenter * 2 + INDICATOR_ITEM_LENGTH) / 2.0f,
          verticalPosition,
          3 * DISPLAY_DENSITY,
          painter);
      indicatorCenter += INDICATOR_WIDTH;
    }
  }

  private int getHighlightedPosition(RecyclerView parent) {
    // Any layout manager other than a LinearLayoutManager fails this cast.
    LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
    int indexOfFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
    int indexOfLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

    View activeChild = layoutManager.findViewByPosition(indexOfFirstVisibleItemPosition);
    // No visible item (e.g. an empty list), so there is nothing to highlight
    if (activeChild == null) {
      return -1;
    }
    int activeChildXCoordinate = activeChild.getLeft();

    // An edge that moved left since the last draw means scrolling toward later pages, so the
    // incoming last visible item is highlighted instead of the first.
    boolean isLeftSwipe = activeChildXCoordinate < currentXCoordinate;
    int highlightedPosition = isLeftSwipe ? indexOfLastVisibleItemPosition : indexOfFirstVisibleItemPosition;
    currentXCoordinate = activeChildXCoordinate;
    return highlightedPosition;
  }
}
