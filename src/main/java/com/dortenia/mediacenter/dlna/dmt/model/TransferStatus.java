package com.dortenia.mediacenter.dlna.dmt.model;

/**
 * Status of a transfer, stored in the status column by its code. The unfinished states WAITING,
 * TRANSFERING, CONTINUE and RENEW have the lowest codes: the queue reloads every row whose status is
 * at or below RENEW's.
 */
public enum TransferStatus
{
    /** Queued, not started yet. */
    WAITING(0),

    TRANSFERING(1),

    /** Queued again to go on where it stopped. */
    CONTINUE(2),

    /** Queued again to start over. */
    RENEW(3),

    PAUSED(4),

    FAILED(5),

    SUCCESSED(6);

    private final int status;

    private TransferStatus(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * The status with this code, or null for any other code.
     */
    public static TransferStatus getTransferStatus(int status)
    {
        for (TransferStatus s : values())
        {
            if (s.status == status)
            {
                return s;
            }
        }
        return null;
    }
}
