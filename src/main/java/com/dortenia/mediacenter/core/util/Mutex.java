package com.dortenia.mediacenter.core.util;

/**
 * A lock that any thread may release: lock waits until no one holds it. It is not reentrant, so
 * the holder must not lock it again.
 */
public class Mutex {

	private boolean syncLock = false;

	/**
	 * Waits for the lock even when interrupted; the interrupt is kept for the caller.
	 */
	public synchronized void lock() {
		boolean interrupted = false;
		while (syncLock) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		syncLock = true;
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void unlock() {
		syncLock = false;
		notifyAll();
	}
}
