package com.dortenia.mediacenter.core.http;

/**
 * Runs the work an HTTP server or SSDP socket hands off, e.g. on a thread pool.
 */
public interface IRequestExecutor {

	/**
	 * Runs the serving of one HTTP connection.
	 */
	void requestExecute(Runnable runnable);

	/**
	 * Runs the handling of one SSDP packet.
	 */
	void ssdpRequestExecute(Runnable runnable);
}
