/*
 * Holds two separate executors built with the same arguments, one returned for core work and the
 * other for SSDP work, so tasks on one do not queue behind the other.
 */
package com.dortenia.mediacenter.core.dlna.impl;

import com.dortenia.mediacenter.common.util.ThreadPoolTaskExecutor;

import java.util.concurrent.Executor;

public class DLNAConfigurationImpl
{
	private Executor defaultExecutor = new ThreadPoolTaskExecutor(1, 5, 30);

	private Executor coreExecutor = new ThreadPoolTaskExecutor(1, 5, 30);

	public Executor getCoreExecutor()
	{
		return coreExecutor;
	}
	
	public Executor getSSDPExecutor()
	{
		return defaultExecutor;
	}
}
