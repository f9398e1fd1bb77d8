/*
 * Watches touches that reach a RecyclerView before its rows do and passes them to a
 * GestureDetector. onInterceptTouchEvent reports a click when the detector sees a single tap on
 * that event. The detector's own onLongPress callback finds the row under the press and reports a
 * long click. Both look up the row by the touch coordinates, both skip rows whose adapter position
 * is NO_POSITION, such as rows being removed, and both do nothing when the listener is null.
 * Nothing is ever intercepted, so scrolling and row presses work as usual.
 */
package com.dortedex.lib.ui.recyclerView;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap or a long press on a row of a RecyclerView with the row's view and adapter
 * position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerViewClickListener clickListener;
    private final GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
            RecyclerViewClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the finger-up
                // event of a tap, which is the signal onInterceptTouchEvent waits for before it
                // calls onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerTouchListener.this.clickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        RecyclerTouchListener.this.clickListener.onLongClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(event)) {
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        // The row still gets the touch, so its pressed state shows.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface RecyclerViewClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }
}
