package com.dortenia.mediacenter.dlna.dmt.model;

/**
 * Direction of a transfer, stored in the transfer_type column by its code.
 */
public enum TransferType
{
    DOWNLOAD(0),

    UPLOAD(1);

    private final int type;

    private TransferType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    /**
     * The type with this code, or null for any other code.
     */
    public static TransferType getTransferType(int type)
    {
        for (TransferType t : values())
        {
            if (t.type == type)
            {
                return t;
            }
        }
        return null;
    }
}
