package com.demo.android.Advantel.Core;

import android.os.HandlerThread;
import android.os.PowerManager;

/**
 * A HandlerThread that releases the given wake lock once it has quit.
 */
public abstract class WakefulThread extends HandlerThread {
	private final PowerManager.WakeLock lock;

	public WakefulThread(PowerManager.WakeLock lock, String name) {
		super(name);
		this.lock = lock;
	}

	/**
	 * Runs on the thread once its looper is ready.
	 */
	protected void onPreExecute() {
	}

	/**
	 * Runs on the thread after it has quit; releases the lock.
	 */
	protected void onPostExecute() {
		lock.release();
		if (!lock.isHeld())
			onUnlocked();
	}

	protected void onUnlocked() {
	}

	@Override
	protected void onLooperPrepared() {
		onPreExecute();
	}

	@Override
	public void run() {
		super.run();
		onPostExecute();
	}
}
