/*
 * Drives a fling-style slowdown: startAnimation seeds a VelocityDecelerator and posts a runnable
 * that, every 20 ms on the given Handler, asks it for the next frame and passes the signed step to
 * callback.translate. When the decelerator stops moving, the runnable clears its flag, calls
 * callback.stopped once and posts itself no more. stopAnimation clears the flag, so a frame
 * already posted returns without calling either callback. Without a Handler, startAnimation
 * schedules nothing.
 */
package com.dortedex.lib.util;

import android.os.Handler;

import com.dortedex.lib.log.AxisLog;

public class DecelerationHandler {

	private static final String TAG = DecelerationHandler.class.getSimpleName();
    private static final int ANIMATION_DELAY_MILLIS = 20;

	private VelocityDecelerator velocityDecelerator;
	private boolean runDecelerationAnimation;

	private Handler handler;
	private DecelerationCallback callback;
	
	public DecelerationHandler(DecelerationCallback callback, Handler handler) {
		this.callback = callback;
		this.handler = handler;
	}

    public DecelerationHandler(DecelerationCallback callback) {
        this(callback, null);
    }

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private Runnable decelerationRunnable = new Runnable() {
		@Override
		public void run() {		
			if (runDecelerationAnimation) {
				if (velocityDecelerator != null && velocityDecelerator.isMoving()) {
	            	velocityDecelerator.calculateFreezeFrameData();				
	            	// Multiplies direction by the per-frame distance, e.g. direction -1 and
	            	// distance 5 give dx = -5.
	            	float dx = (velocityDecelerator.getDirectionX() * velocityDecelerator.getDeltaDistanceX());
	            	float dy = (velocityDecelerator.getDirectionY() * velocityDecelerator.getDeltaDistanceY());
	            	AxisLog.v(TAG, "callback translate: dx=" + dx + ", dy=" + dy);
	            	callback.translate(dx, dy);
					
					// The runnable posts itself again for the next frame; if the handler was
					// cleared meanwhile, the chain ends without calling stopped.
					if (handler != null) {
						handler.postDelayed(this, ANIMATION_DELAY_MILLIS);
					} else {
						AxisLog.w(TAG, "handler is null");
					}
				} else {
					AxisLog.v(TAG, "Deceleration animation is done.");
					runDecelerationAnimation = false;
					AxisLog.v(TAG, "callback stopped");
					callback.stopped();
				}
			}
		}
	};

	/**
	 * Init deceleration and start the animation on the handler.
	 * 
	 * @param firstVelocityX initial velocity along the x axis
	 * @param firstVelocityY initial velocity along the y axis
	 */
	public void startAnimation(float firstVelocityX, float firstVelocityY) {
		AxisLog.v(TAG, "Start deceleration animation");
		// The decelerator is kept and restarted on later flings instead of being recreated.
		if (velocityDecelerator == null) {
			velocityDecelerator = new VelocityDecelerator(firstVelocityX, firstVelocityY);
		} else {
			velocityDecelerator.start(firstVelocityX, firstVelocityY);
		}
		runDecelerationAnimation = true;
		if (handler != null) {
			// Dropping any pending frame first keeps a single chain of frames running when a fling
			// starts during another.
			handler.removeCallbacks(decelerationRunnable);
			handler.postDelayed(decelerationRunnable, ANIMATION_DELAY_MILLIS);
		} else {
			AxisLog.w(TAG, "handler is null");
		}
	}
	
    /**
     * Stop decelerator. A new deceleration can be started afterwards.
     */
	public void stopAnimation() {
		AxisLog.v(TAG, "Stop deceleration animation");
		runDecelerationAnimation = false;
		if (velocityDecelerator != null) {
			velocityDecelerator.stop();
		}
	}
	
	   /**
	    * Must only be called after startAnimation has created the decelerator.
	    */
	   public boolean isMoving() {
	        return velocityDecelerator.isMoving();
	    }

	public interface DecelerationCallback{

		public void translate(float dx, float dy);
		public void stopped();
	}
}
