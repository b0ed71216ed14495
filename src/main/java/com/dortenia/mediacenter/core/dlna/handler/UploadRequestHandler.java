/*
 * Receives an uploaded file body by POST and writes it where the target file item belongs. The
 * "id" parameter is looked up in the content directory, and if no FileItemNode is found there, in
 * the pending-upload DAO. The body goes to the item's file, or to uploadSavePath plus the title,
 * or to a ".ifo" sidecar when ifo=1. On success the item's res property and size are updated, the
 * media file is scanned and the DAO record is deleted; on failure the partial file is removed and
 * the reply is 500. Every path returns true, with the outcome in the status code.
 */
package com.dortenia.mediacenter.core.dlna.handler;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.dlna.dao.TempNewFileDao;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpPostRequestHandler;
import com.dortenia.mediacenter.core.http.ParameterList;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.core.util.LocalStorageProvider;
import com.dortenia.mediacenter.core.util.MonitorFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.protocol.HttpContext;

/**
 * Handle the upload request
 *
 */
public class UploadRequestHandler extends HttpPostRequestHandler
{
    private static final Log logger = LogFactory.getLog(UploadRequestHandler.class);

    @Override
    protected boolean doHandle(HTTPRequest httpRequest, HTTPResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException
    {
        // Parameters are parsed from the raw URI with HttpUtil, not from the request's own
        // parameter list.
        String requestUri = httpRequest.getURI();
        // Get upload file param
        DLNADevice dlnaDevice = (DLNADevice)httpContext.getAttribute("dlna_device");
        ContentDirectory contentDirectory = (ContentDirectory)dlnaDevice.getServiceControl(ServiceType.ContentDirectory.getId());
        ParameterList parameterList = HttpUtil.getParameterList(requestUri);
        String objectID = parameterList.getValue("id");
        boolean isRequestIfo = "1".equals(parameterList.getValue("ifo"));

        // Upload from file
        ContentNode contentNode = contentDirectory.findContentNodeByID(objectID);
        // If upload object is not existed, try to get it from db.
        TempNewFileDao uploadNewFileDao = contentDirectory.getUploadNewFileDao();
        // A directory node that exists but is not a FileItemNode is also replaced by the DAO
        // lookup. A null DAO is only an error on this path.
        if (contentNode == null || !(contentNode instanceof FileItemNode))
        {
            if (uploadNewFileDao == null)
            {
                httpResponse.setStatusCode(HTTPStatus.NOT_FOUND);
                logger.error("Upload dao had't init completed. ");
                return true;
            }
            List<FileItemNode> tempNewFileList = uploadNewFileDao.queryById(objectID);
            if (CollectionUtils.isEmpty(tempNewFileList))
            {
                httpResponse.setStatusCode(HTTPStatus.NOT_FOUND);
                logger.error("Upload file object is not existed. id: " + objectID);
                return true;
            }
            else
            {
                // When several rows share the id, only the first is used.
                contentNode = tempNewFileList.get(0);
                logger.debug("Get upload file info from database. ");
            }
        }
        // Request 100,Continue http code
        if (httpRequest.is100Continue())
        {
            httpRequest.returnResponse(HTTPStatus.CONTINUE);
        }
        FileItemNode uploadItemNode = (FileItemNode)contentNode;
        InputStream inputStream = httpRequest.getContentInputStream();

        // Max copy length is content length, falls back to the stored size
        long copyLength = httpRequest.getContentLength();
        // Without a positive Content-Length, for example a chunked body that reports 0, the item's
        // stored size becomes the copy limit.
        if (copyLength <= 0)
        {
            copyLength = uploadItemNode.getStorageUsed();
        }

        DLNAContext dlnaContext = dlnaDevice.getDLNAContext();
        // Without a DLNA context or local resource configuration nothing is written and the reply
        // is 500.
        if (dlnaContext != null && dlnaContext.getLocalResourceConfiguration() != null)
        {
            String filePath = "";
            if (uploadItemNode.getFile() != null)
            {
                filePath = uploadItemNode.getFile().getPath();
            }
            else
            {
                // Without a file, save under the configured upload path
                String uploadSavePath = dlnaContext.getLocalResourceConfiguration().getUploadSavePath();
                filePath = uploadSavePath + File.separator + contentNode.getTitle();
                // The check uses canonical paths, so a title such as "../x" resolves outside the
                // upload path and gets 400.
                if (!isInsideFolder(new File(uploadSavePath + File.separator), new File(filePath)))
                {
                    httpResponse.setStatusCode(HTTPStatus.BAD_REQUEST);
                    logger.error("Upload file title resolves outside the upload path. id: " + objectID);
                    return true;
                }
            }

            // IFO upload goes to a sidecar file next to the media file
            if (isRequestIfo)
            {
                // The suffix is added after either path choice, so the sidecar sits next to the
                // destination, e.g. song.mp3 gets song.mp3.ifo.
                filePath += ".ifo";
            }
            else
            {
                // Means upload file, set the user data to -1
                uploadItemNode.setUserData(-1L);
            }
            File uploadDestFile = new File(filePath);

            // Prepare to copy upload file, if transfer fail delete temp file
            if (MonitorFileUtil.copyWithChunk(inputStream, copyLength, uploadDestFile, null, httpRequest.isChunked(), true))
            {
                // Set the upload url property.
                if (isRequestIfo)
                {
                    // The ifo URL is the export URL plus "&ifo=1", which ResourceRequestHandler
                    // reads as its ifo parameter.
                    uploadItemNode.setPropertyAttribure("res", "dlna:ifoFileURI", contentDirectory.getContentExportURL(objectID)+"&ifo=1" );
                }
                else
                {

                    // Update media store database
                    LocalStorageProvider.scanMediaFile(dlnaContext.getContext(), uploadDestFile);

                    // The res URL is built from the local address and port on which this upload
                    // arrived.
                    uploadItemNode.setProperty(
                            "res",
                            contentDirectory.getContentExportURL(httpRequest.getLocalAddress(), httpRequest.getLocalPort(),
                                    uploadItemNode.getID()));
                    // Set the res size attribute for user's view
                    uploadItemNode.setStorageUsed(copyLength);
                    // The size is copyLength as a decimal string, that is, the expected length
                    // rather than a count of bytes written.
                    uploadItemNode.setPropertyAttribure("res", "size", copyLength + "");

                }

                httpResponse.setStatusCode(HTTPStatus.OK);

                // Finally delete the file object in db
                if (uploadNewFileDao != null)
                {
                    // The DAO record is deleted after every successful copy, even when the node
                    // came from the content directory.
                    boolean result = uploadNewFileDao.delete(objectID);
                    logger.debug("Delete the the upload file object in the databse. " + result);
                }
            }
            else
            {
                // On failure userData becomes 0, undoing the -1 set before a media copy; an ifo
                // failure also sets 0.
                uploadItemNode.setUserData(0L);
                if (uploadDestFile.exists())
                {
                    uploadDestFile.delete();
                }

                httpResponse.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
                logger.error("Upload file object encounter internal server error when copy file. ");
            }
        }
        else
        {
            httpResponse.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
            logger.error("Upload file object encounter internal server error. ");
        }
        return true;
    }

    /**
     * The separator is appended so that "/data/up" does not match "/data/up2/x". The length test
     * rejects the folder itself: with base "/data/up/", the path "/data/up/a.mp4" is inside, while
     * "/data/up" is not.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base += File.separator;
        }
        return path.startsWith(base) && path.length() > base.length();
    }

}
