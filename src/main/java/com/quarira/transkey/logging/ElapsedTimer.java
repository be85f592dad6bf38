package com.quarira.transkey.logging;

import com.quarira.transkey.crypto.KeyDerivation;

/**
 * Simple class to keep track of elapsed time.
 */
public class ElapsedTimer {
	private static ElapsedTimer instance = null;
	private static String tag = "";
	private long lastTime = 0;
	private long startTime;
	private long now;

	/**
	 * Record the current time; the first call also records the start time
	 */
	public void tick() {
		// If this is the first tick log a break.
		if (lastTime == 0) {
			DebugLog.info(tag, KeyDerivation.derive(""));
			startTime = System.currentTimeMillis();
		}
		this.lastTime = System.currentTimeMillis();
	}

	public static ElapsedTimer getInstance() {
		if (instance == null)
			instance = new ElapsedTimer();
		return instance;
	}

	private ElapsedTimer() {
	}

	/**
	 * Log the elapsed time since the last recorded time
	 * 
	 * @param message
	 *            a label that identifies what was measured
	 */
	public void logElapsed(String message) {
		now = System.currentTimeMillis();
		double elapsed = (double) (now - lastTime) / 1000.0;
		DebugLog.info(tag, new StringBuilder().insert(0, KeyDerivation.derive("")).append(elapsed).append(KeyDerivation.derive("")).append(message).toString());
		if (lastTime != 0) {
			lastTime = now;
		}

		if (message.equals(KeyDerivation.derive(""))) {
			DebugLog.info(tag, new StringBuilder().insert(0, KeyDerivation.derive(""))
					.append((double) (now - startTime) / 1000.0).append(KeyDerivation.derive("")).toString());
		}
	}
}
