package com.dortenia.mediacenter.dlna.dmt;

import com.dortenia.mediacenter.dlna.IDigitalMediaService;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;

import java.io.File;
import java.util.List;

/**
 * The transfer role: a stored queue of downloads and uploads, run one at a time. The methods that
 * add or change a transfer tell whether it was done; transfers are named by their id.
 */
public interface DigitalMediaTransfer extends IDigitalMediaService {

    boolean download(String sourceURL, File destFile);

    boolean download(String sourceURL, File destFile, String mimeType);

    /**
     * @param fileSize the size in bytes, 0 or less when unknown
     */
    boolean download(String sourceURL, File destFile, String mimeType, long fileSize);

    boolean download(String sourceURL, File destFile, String sourceName, String destName,
            String mimeType, long fileSize);

    /**
     * Uploads the content at sourceURL to destURL.
     */
    boolean upload(String title, String sourceURL, String destURL);

    boolean upload(String title, String sourceURL, String destURL, String mimeType);

    boolean upload(String title, String sourceURL, String destURL, String sourceName,
            String destName, String mimeType);

    /**
     * @param orgPn the DLNA profile of the content, or null
     */
    boolean upload(String title, String sourceURL, String destURL, String sourceName,
            String destName, String mimeType, String orgPn);

    boolean upload(File sourceFile, String destURL);

    boolean upload(File sourceFile, String destURL, String mimeType);

    boolean upload(File sourceFile, String destURL, String sourceName, String destName,
            String mimeType);

    boolean upload(File sourceFile, String destURL, String sourceName, String destName,
            String mimeType, String orgPn);

    /**
     * Queues a stopped or failed transfer again to go on where it stopped.
     */
    boolean continueTransfer(int transferId);

    /**
     * Queues a stopped or failed transfer again to start over.
     */
    boolean retryTransfer(int transferId);

    boolean stopTransfer(int transferId);

    boolean deleteTransfer(int transferId);

    boolean deleteAllTransfer();

    /**
     * Deletes every transfer in this status.
     */
    boolean deleteAllTransfer(TransferStatus status);

    List<TransferItem> queryDownloadList();

    List<TransferItem> queryUploadList();

    /**
     * Downloads and uploads.
     */
    List<TransferItem> queryTransferList();

    void setTransferListener(ITransferListener listener);
}
