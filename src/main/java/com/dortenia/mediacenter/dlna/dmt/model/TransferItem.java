/*
 * A mutable record of one transfer: its source and destination, media type, title, status, type,
 * byte counts, a time value and an orgPn string. The source and destination name getters fall back
 * to the URLs when no name was set. The media class is worked out from the MIME type on every call
 * rather than stored. update copies every field except id from another item, so a stored entry can
 * be refreshed in place and keep its identity.
 */
package com.dortenia.mediacenter.dlna.dmt.model;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;

public class TransferItem {
    private int                  id;
    
    private String               mimeType;
    
    private String               title;
    
    private String               fileName;
    
    private String               sourceURL;
    
    private String               destURL;
    
    private String               sourceName;
    
    private String               destName;
    
    private TransferStatus       transferStatus;
    
    private TransferType         transferType;
    
    private long                 transferSize;
    
    private long                 fileSize;
    
    private int                  dateTime;
    
    private String               orgPn;
    
    public int getDateTime() {
        return dateTime;
    }
    
    public String getDestName() {
        // The explicit name wins when set; if destName is null but destURL is set, the URL is
        // returned as the display name instead.
        return destName == null ? destURL : destName;
    }
    
    public String getDestURL() {
        return destURL;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public long getFileSize() {
        return fileSize;
    }
    
    public int getId() {
        return id;
    }
    
    public MediaClassType getMediaClassType() {
        // Nothing is cached, so a later setMimeType changes what this returns on the next call.
        return MediaClassType.getMediaClassTypeByMime(mimeType);
    }
    
    public String getMimeType() {
        return mimeType;
    }
    
    public String getOrgPn() {
        return orgPn;
    }
    
    public String getSourceName() {
        return sourceName == null ? sourceURL : sourceName;
    }
    
    public String getSourceURL() {
        return sourceURL;
    }
    
    public String getTitle() {
        return title;
    }
    
    public long getTransferSize() {
        return transferSize;
    }
    
    public TransferStatus getTransferStatus() {
        return transferStatus;
    }
    
    public TransferType getTransferType() {
        return transferType;
    }
    
    public void setDateTime(int dateTime) {
        this.dateTime = dateTime;
    }
    
    public void setDestName(String destName) {
        this.destName = destName;
    }
    
    public void setDestURL(String destURL) {
        this.destURL = destURL;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    public void setOrgPn(String orgPn) {
        this.orgPn = orgPn;
    }
    
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
    
    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setTransferSize(long transferSize) {
        this.transferSize = transferSize;
    }
    
    public void setTransferStatus(TransferStatus transferStatus) {
        this.transferStatus = transferStatus;
    }
    
    public void setTransferType(TransferType transferType) {
        this.transferType = transferType;
    }
    
    /**
     * Values are read through the getters, so a null sourceName or destName on the other item
     * arrives here as that item's URL; after update the name fields are non-null whenever the
     * matching URL was.
     */
    public void update(TransferItem item) {
        this.mimeType = item.getMimeType();
        this.title = item.getTitle();
        this.fileName = item.getFileName();
        this.sourceURL = item.getSourceURL();
        this.destURL = item.getDestURL();
        this.sourceName = item.getSourceName();
        this.destName = item.getDestName();
        this.transferStatus = item.getTransferStatus();
        this.transferType = item.getTransferType();
        this.transferSize = item.getTransferSize();
        this.fileSize = item.getFileSize();
        this.dateTime = item.getDateTime();
        this.orgPn = item.getOrgPn();
    }
}
