package com.dortenia.mediacenter.core.util;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;

/**
 * Warnings of the core classes, written to the log.
 */
public final class Debug {

	private static final Log logger = LogFactory.getLog(Debug.class);

	public static final void warning(String message) {
		logger.warn(message);
	}

	public static final void warning(Exception e) {
		logger.error(String.valueOf(e.getMessage()), e);
	}
}
