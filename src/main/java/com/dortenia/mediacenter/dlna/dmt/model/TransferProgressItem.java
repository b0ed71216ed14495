/*
 * Holds progress for one transfer as start, current and end byte positions, and works out the
 * bytes moved so far from them.
 */
package com.dortenia.mediacenter.dlna.dmt.model;

public class TransferProgressItem {
    private int  id;
    
    private int  TransferId;
    
    private long startPos;
    
    private long currentPos;
    
    private long endPos;
    
    public long getCurrentPos() {
        return currentPos;
    }
    
    public long getEndPos() {
        return endPos;
    }
    
    public int getId() {
        return id;
    }
    
    public long getStartPos() {
        return startPos;
    }
    
    public int getTransferId() {
        return TransferId;
    }
    
    /**
     * Only start and current are used. For example, startPos 100 and currentPos 400 give 300;
     * endPos plays no part.
     */
    public long getTransferSize() {
        return currentPos - startPos;
    }
    
    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }
    
    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }
    
    public void setTransferId(int transferId) {
        TransferId = transferId;
    }
}
