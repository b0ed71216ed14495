/*
 * Base for one transfer task. It holds the transfer record, the DAOs that persist the record and
 * its progress, and the listener and completion callback that subclasses notify. The two DAOs are
 * fixed in the constructor. The item, listener and callback are set through setters and stay null
 * until assigned. Subclasses supply execute and stop.
 */
package com.dortenia.mediacenter.dlna.dmt;

import com.dortenia.mediacenter.dlna.dmt.dao.TransferDao;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferProgressDao;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;

public abstract class AbstractTransferTask {

	/**
	 * Protected so subclasses call it directly; null until setTaskCallback runs.
	 */
	protected TaskCallback		mTaskCallback;

	/**
	 * The record this task works on, shared by reference with whoever set it.
	 */
	protected TransferItem		mTransferItem;

	protected ITransferListener	mTransferListener;

	private TransferDao			mTransferDao;

	private TransferProgressDao	mProgressDao;

	public AbstractTransferTask(TransferDao transferDao, TransferProgressDao progressDao) {
		this.mTransferDao = transferDao;
		this.mProgressDao = progressDao;
	}

	public TransferProgressDao getProgressDao() {
		return mProgressDao;
	}

	public TransferDao getTransferDao() {
		return mTransferDao;
	}

	public TransferItem getTransferItem() {
		return mTransferItem;
	}

	public abstract void execute();

	public abstract void stop();

	public void setTaskCallback(TaskCallback taskCallback) {
		this.mTaskCallback = taskCallback;
	}

	public void setTransferItem(TransferItem transferItem) {
		this.mTransferItem = transferItem;
	}

	public void setTransferListener(ITransferListener transferListen) {
		this.mTransferListener = transferListen;
	}

	public static interface TaskCallback {

		/**
		 * 传输任务完成移除任务事件
		 * 
		 * @param isCompleted true 传输成功完成，否则传输失败或被停止
		 */
		public void onTaskCompleted(boolean isCompleted);
	}
}
