package com.dortenia.mediacenter.core.util;

/**
 * Runs its run method on a thread of its own. A loop in run keeps going while isRunnable() is
 * true, which stop ends.
 */
public class ThreadCore implements Runnable {

	private Thread threadObject = null;

	public void start() {
		Thread thread = new Thread(this, getClass().getName());
		threadObject = thread;
		thread.start();
	}

	/**
	 * True while called on the thread that start made and stop has not been called.
	 */
	public boolean isRunnable() {
		return Thread.currentThread() == threadObject;
	}

	public void stop() {
		Thread thread = threadObject;
		threadObject = null;
		if (thread != null) {
			thread.interrupt();
		}
	}

	@Override
	public void run() {
	}
}
