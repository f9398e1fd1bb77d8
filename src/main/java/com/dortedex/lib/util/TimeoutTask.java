/*
 * One-shot timeouts that run a Runnable after a delay unless stopped first, all scheduled on one
 * shared background looper thread. start creates that thread when none exists, and the last task
 * to fire or be stopped quits its looper and drops it; taskCounter counts started tasks that have
 * neither fired nor stopped. Each task moves from CREATED to STARTED to STOPPED and cannot be
 * started again, while reset pushes a started task's deadline back by the full delay. start, stop,
 * reset and run all hold the class lock.
 */
package com.dortedex.lib.util;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;

public class TimeoutTask implements Runnable {
	private Runnable runnable;
	private String name;
	private int delayMillis;
	private static SchedulingThread schedulingThread;
	private static final String TAG = TimeoutTask.class.getSimpleName();
	private static int taskCounter;

	private TimeoutState timeoutState = TimeoutState.CREATED;

	private enum TimeoutState {
		CREATED,
		STARTED,
		STOPPED
	}

	public TimeoutTask(String name, Runnable runnable, int delayMillis) {
		this.name = name;
		this.runnable = runnable;
		this.delayMillis = delayMillis;
	}
	
	@Override
	public void run() {
		// The callback runs on the scheduling thread while the class lock is held, so other
		// threads calling start, stop or reset wait until it returns.
		synchronized (TimeoutTask.class) {
			AxisLog.e(TAG, "Timeout triggered. name=" + name);
			AxisLog.logStackTrace();
			taskCounter--;
			timeoutState = TimeoutState.STOPPED;
			// This runs on the looper's own thread, so the looper ends after this message, and the
			// next start creates a fresh thread.
			if (taskCounter == 0) {
				AxisLog.d(TAG, "Stopping SchedulingThread. name=" + name);
				schedulingThread.getHandler().getLooper().quit();
				schedulingThread = null;
			}
			runnable.run();
		}
	}
	
	public void start() {
		synchronized (TimeoutTask.class) {
			// A task is single use: once it has fired or been stopped it stays STOPPED.
			if (timeoutState != TimeoutState.CREATED)  {
				AxisLog.e(TAG, "Trying to start a timeout thats not in CREATED state. name=" + name);
				return;
			}
			AxisLog.d(TAG, "Starting timeouttask name=" + name);
			if (schedulingThread == null) {
				AxisLog.d(TAG, "Starting SchedulingThread. name=" + name);
				schedulingThread = new SchedulingThread();
				schedulingThread.setName("TimeoutTask");
				schedulingThread.start();
			}
			timeoutState = TimeoutState.STARTED;
			taskCounter++;
			// getHandler may block briefly until a newly started thread has created its Handler.
			schedulingThread.getHandler().postDelayed(this, delayMillis);
		}
	}
	
	public void stop() {
		synchronized (TimeoutTask.class) {
			// Logs a warning and does nothing when the task is still CREATED or already STOPPED,
			// e.g. after it has fired.
			if (timeoutState != TimeoutState.STARTED) {
				AxisLog.w(TAG, "Trying to stop a timeout that is not in STARTED state. name=" + name);
				return;
			}
			AxisLog.d(TAG, "Stopping timeouttask name=" + name);
			schedulingThread.getHandler().removeCallbacks(this);
			taskCounter--;
			timeoutState = TimeoutState.STOPPED;
			if (taskCounter == 0) {
				AxisLog.d(TAG, "Stopping SchedulingThread. name=" + name);
				schedulingThread.getHandler().getLooper().quit();
				schedulingThread = null;
			}
		}
	}
	
	public void reset() {
		synchronized (TimeoutTask.class) {
			if (timeoutState != TimeoutState.STARTED) {
				AxisLog.e(TAG, "Trying to reset a timeout that is not in STARTED state. name=" + name);
				AxisLog.logStackTrace();
				return;
			}
			AxisLog.v(TAG, "Reset timeouttask name=" + name);
			// Removes the pending run and posts it again, so the timeout now ends delayMillis
			// after this call.
			schedulingThread.getHandler().removeCallbacks(this);
			schedulingThread.getHandler().postDelayed(this, delayMillis);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	private static class SchedulingThread extends Thread {
		private volatile Handler handler;

		// Busy-waits until the thread's looper has created the handler
		public Handler getHandler() {
			// Polls every millisecond because run sets handler on the new thread some time after
			// start returns; volatile makes that write visible here.
			while (handler == null) {
				try {
					Thread.sleep(1);
					AxisLog.d(TAG, "Slept for handler.");
				} catch (InterruptedException e) {
					AxisLog.exception(e);
				}
			}
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler();
	        Looper.loop();
		}
	}
}
