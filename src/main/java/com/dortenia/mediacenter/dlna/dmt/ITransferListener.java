package com.dortenia.mediacenter.dlna.dmt;

import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;

/**
 * Hears of the transfers of the queue.
 */
public interface ITransferListener {

    /**
     * A transfer starts.
     *
     * @param exists whether a download's file is already there
     * @return false to refuse the transfer, which then fails
     */
    boolean onStart(TransferItem item, boolean exists);

    /**
     * A transfer made progress or changed its status.
     */
    void onUpdate(TransferItem item);

    /**
     * A transfer ended.
     *
     * @param success whether it completed
     */
    void onStop(TransferItem item, boolean success);
}
