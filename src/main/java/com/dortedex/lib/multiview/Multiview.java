package com.dortedex.lib.multiview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.rearrange.MultiviewRearrangeCallback;
import com.dortedex.lib.multiview.rearrange.RearrangeListener;
import com.dortedex.lib.multiview.stream.StreamViewColors;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

/**
 * The Multiview, this is the RecyclerView that shows streams on the grid.
 */
public class Multiview extends RecyclerView {
  /**
   * Applies only to view type 0, which setup configures. It keeps up to 16 recycled holders of
   * that type instead of RecyclerView's smaller default.
   */
  private static final int POOL_MAX_SIZE = 16;
  /**
   * Milliseconds per inch for the snap helper's smooth scroll. A lower value scrolls faster.
   */
  private static final float SCROLL_SPEED = 50F;

  private StreamViewColors streamViewColors;

  /**
   * Registered by enableRearrangeCameras. It clears the adapter's listeners when that lifecycle is
   * destroyed.
   */
  private LifecycleObserver lifecycleObserver = new LifecycleObserver() {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onLifecycleDestroyed() {
      Adapter adapter = getAdapter();
      if (adapter instanceof MultiviewAdapter) {
        ((MultiviewAdapter) adapter).clearListeners();
      }
    }
  };

  public Multiview(Context context) {
    super(context);
    // No attributes here, so streamViewColors stays null, and setAdapter passes that null on.
    setup();
  }

  public Multiview(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
    // Runs after setup. streamViewColors must be filled before setAdapter is called, because
    // setAdapter reads it.
    setupCustomAttributes(attrs);
  }

  public Multiview(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup();
    setupCustomAttributes(attrs);
  }

  /**
   * Stop/Start the streams in the Multiview.
   *
   * @param shouldStream
   *     True if streams should start, false if streams should stop streaming.
   */
  public void updateStreams(boolean shouldStream) {
    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
    final int firstPosition = layoutManager.findFirstVisibleItemPosition();
    final int lastPosition = layoutManager.findLastVisibleItemPosition();

    // NO_POSITION is returned when nothing is laid out, for example with an empty adapter.
    if (firstPosition == RecyclerView.NO_POSITION || lastPosition == RecyclerView.NO_POSITION) {
      return;
    }

    // Only on-screen items are started or stopped. Off-screen holders are left as they are.
    for (int i = firstPosition; i <= lastPosition; i++) {
      final View view = layoutManager.findViewByPosition(i);
      if (view != null) {
        MultiviewViewHolder multiviewViewHolder =
            (MultiviewViewHolder) findContainingViewHolder(view);
        if (multiviewViewHolder != null) {
          if (shouldStream) {
            multiviewViewHolder.attached();
          } else {
            multiviewViewHolder.detached();
          }
        }
      }
    }
  }

  /**
   * A callback used to handle information from the OS that the configuration has changed.
   * This is used to know when the orientation changes.
   *
   * @param newConfig The new Configuration object, representing the configuration the app
   *                  is switching to.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    final MultiviewLayoutManager multiviewLayoutManager =
        (MultiviewLayoutManager) getLayoutManager();

    // Captured before updateSpan so the same first item stays in view after the span count
    // changes.
    final int position = multiviewLayoutManager.findFirstVisibleItemPosition();

    multiviewLayoutManager.updateSpan(newConfig);

    multiviewLayoutManager.scrollToPosition(position);
  }

  @Override
  public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);

    if (adapter instanceof MultiviewAdapter) {
      ((MultiviewAdapter) adapter).setStreamColors(streamViewColors);
    }
  }

  /**
   * A filter used to make a query on an adapter.
   *
   * @param nameQuery
   *     The name to filter on.
   */
  public void nameFilter(String nameQuery) {
    if (getAdapter() instanceof MultiviewAdapter) {
      ((MultiviewAdapter) getAdapter()).filterCameras(nameQuery);
      // Forces a full rebind after the filter changes the item set.
      getAdapter().notifyDataSetChanged();
    }
  }

  /**
   * Method to get the current size of the items in the RecyclerView.
   *
   * @return Int with the size of the items.
   */
  public int getAdapterSize() {
    // Requires an adapter. getAdapter() returns null when none is set.
    return getAdapter().getItemCount();
  }

  /**
   * A method to allow movable cameras.
   * @param listener The RearrangeListener used to be notified about which cameras the view has
   *                 rearranged.
   * @param lifeCycle The lifeCycle.
   * @throws IllegalStateException If there is no adapter set.
   */
  public void enableRearrangeCameras(
      RearrangeListener listener, Lifecycle lifeCycle) throws IllegalStateException {
    // Added before the adapter check, so the observer stays registered even when the exception is
    // thrown.
    lifeCycle.addObserver(lifecycleObserver);
    Adapter adapter = getAdapter();

    if (!(adapter instanceof MultiviewAdapter)) {
      throw new IllegalStateException("The adapter must be set before enabling rearrange!");
    }

    MultiviewAdapter multiviewAdapter = (MultiviewAdapter) adapter;
    // Each call creates and attaches another ItemTouchHelper, so call this once per adapter.
    setItemTouchHelper(multiviewAdapter, lifeCycle);
    multiviewAdapter.addRearrangeListener(listener);
  }

  /**
   * A method to activate a gravity snap for the streams in the RecyclerView.
   * @param gravity The snapping gravity for the RecyclerView.
   */
  public void activateGravitySnapHelper(GravitySnap gravity) {
    GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(gravity.getValue());

    // The amount of space scroll when the user flings the RecyclerView. A value between 0 to 1.
    gravitySnapHelper.setMaxFlingSizeFraction(1f);
    // The scroll speed in milliseconds per inch.
    gravitySnapHelper.setScrollMsPerInch(SCROLL_SPEED);
    // Attach the snap helper to this RecyclerView.
    gravitySnapHelper.attachToRecyclerView(this);
  }

  private void setup() {
    setLayoutManager(new MultiviewLayoutManager(getContext()));
    addItemDecoration(new MultiviewItemDecoration());
    // Declares that adapter changes never resize the RecyclerView itself, which lets it skip a
    // relayout of its own bounds.
    setHasFixedSize(true);
    // View type 0 is the type an adapter reports when it does not override getItemViewType.
    getRecycledViewPool().setMaxRecycledViews(0, POOL_MAX_SIZE);
    configureDpadNavigation();
  }

  private void setupCustomAttributes(AttributeSet attrs) {
    TypedArray customAttrs =
        getContext().obtainStyledAttributes(attrs, R.styleable.Multiview);

    TypedValue snapshotAlpha = new TypedValue();
    // Fallback dimming when the attribute is absent. resolve=true follows resource references, and
    // getFloat requires a float value.
    getResources().getValue(R.dimen.default_item_snapshot_dimming, snapshotAlpha, true);

    streamViewColors = new StreamViewColors(
        customAttrs.getColor(R.styleable.Multiview_axis_itemBackgroundColor,
            getResources().getColor(R.color.item_background)),
        customAttrs.getColor(R.styleable.Multiview_axis_itemErrorTextColor,
            getResources().getColor(R.color.item_error_icon)),
        customAttrs.getColor(R.styleable.Multiview_axis_itemNameTextColor,
            getResources().getColor(R.color.item_text)),
        customAttrs.getColor(R.styleable.Multiview_axis_itemProgressColor,
            getResources().getColor(R.color.item_progress)),
        customAttrs.getColor(R.styleable.Multiview_axis_itemNameTextShadowColor,
            getResources().getColor(R.color.background)),
        customAttrs.getFloat(R.styleable.Multiview_axis_itemSnapshotAlpha, snapshotAlpha.getFloat()));

    // Must come after every read from customAttrs, since a recycled TypedArray must not be used
    // again.
    customAttrs.recycle();
  }

  // Delegates key presses on this view to onDelegatedKey for D-pad scrolling.
  private OnKeyListener keyListener = new OnKeyListener() {
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
      return onDelegatedKey(keyCode, keyEvent);
    }
  };

  public boolean onDelegatedKey(int keyCode, KeyEvent event) {
    // Only ACTION_DOWN is handled, so each press scrolls once. ACTION_UP returns false and is not
    // consumed.
    if (event.getAction() != KeyEvent.ACTION_DOWN) {
      return false;
    }

    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      final MultiviewLayoutManager layoutManager =
          (MultiviewLayoutManager) getLayoutManager();
      final int firstCompletelyVisiblePosition =
          layoutManager.findFirstCompletelyVisibleItemPosition();

      // No fully visible item means no reference point, so the key is left unconsumed.
      if (firstCompletelyVisiblePosition == NO_POSITION) {
        return false;
      }

      if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        // At position 0 there is nothing to the left. The press falls through and returns false.
        if (firstCompletelyVisiblePosition > 0) {
          smoothScrollToPosition(firstCompletelyVisiblePosition - 1);
          return true;
        }
      } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        final int lastCompletelyVisiblePosition =
            layoutManager.findLastCompletelyVisibleItemPosition();
        // Is -1 for an empty adapter. In that case findFirstCompletelyVisibleItemPosition has
        // already returned NO_POSITION.
        final int lastPosition = getAdapter().getItemCount() - 1;

        if (lastCompletelyVisiblePosition < lastPosition) {
          final View firstView = layoutManager
              .findViewByPosition(firstCompletelyVisiblePosition);

          if (firstView != null) {
            // Scrolls by one item's width including decorations. Left uses smoothScrollToPosition
            // instead, so the two directions move differently.
            int offset = layoutManager.getDecoratedMeasuredWidth(firstView);
            smoothScrollBy(offset, 0);
            return true;
          }
        }
      }
    }

    return false;
  }

  private void configureDpadNavigation() {
    setOnKeyListener(keyListener);
  }

  private void setItemTouchHelper(
      MultiviewAdapter adapter, Lifecycle lifecycle) {
    ItemTouchHelper helper =
        new ItemTouchHelper(
            new MultiviewRearrangeCallback(lifecycle, adapter)
        );

    helper.attachToRecyclerView(this);
  }

  /**
   * GravitySnap describe how the streams should be snapped when scrolling through the RecyclerView.
   */
  public enum GravitySnap {
    /**
     * START snaps items along the horizontal axis. TOP snaps them along the vertical axis.
     */
    HORIZONTALLY(Gravity.START), VERTICALLY(Gravity.TOP);
    private int gravity;

    GravitySnap(int gravity) {
      this.gravity = gravity;
    }

    /**
     * Private, yet reachable from Multiview because nested types share private access with their
     * outer class.
     */
    private int getValue() {
      return gravity;
    }
  }
}
