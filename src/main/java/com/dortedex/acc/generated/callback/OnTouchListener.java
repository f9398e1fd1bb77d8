package com.dortedex.acc.generated.callback;

/**
 * Touch listener a binding sets on a view: forwards each touch event, with the source id the
 * binding gave it, to the binding's own callback method, which decides whether it is consumed.
 */
public final class OnTouchListener implements android.view.View.OnTouchListener {
    final Listener mListener;
    final int mSourceId;

    public OnTouchListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public boolean onTouch(android.view.View callbackArg_0, android.view.MotionEvent callbackArg_1) {
        return mListener._internalCallbackOnTouch(mSourceId, callbackArg_0, callbackArg_1);
    }

    public interface Listener {
        boolean _internalCallbackOnTouch(int sourceId, android.view.View callbackArg_0,
                android.view.MotionEvent callbackArg_1);
    }
}
