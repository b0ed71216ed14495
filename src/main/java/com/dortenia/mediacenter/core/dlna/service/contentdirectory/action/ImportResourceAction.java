/*
 * Handles the ImportResource action by downloading a source URL into a local file that backs an
 * existing FileItemNode. The handler validates the destination node, lists the transfer ID and
 * returns at once. A ThreadCore worker then GETs the source and passes the body to
 * MonitorFileUtil.copy, with this action as its listener. The listener callbacks set the progress
 * state and run the stop command when the status has become STOPPED. On success the node is
 * pointed at the new file; every exit removes the ID from the list.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.action;

import com.dortenia.mediacenter.common.util.CSVUtils;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.ImportResourceRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.GetTransferProgressResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.ImportResourceResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.core.util.MonitorFileUtil;
import com.dortenia.mediacenter.core.util.ThreadCore;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImportResourceAction extends ImportResourceRequest implements MonitorFileUtil.Listener
{
    /**
     * Handed over by MonitorFileUtil in onStart; executing it stops the copy that is in progress.
     */
    private MonitorFileUtil.StopCommand command;
    
    /**
     * Created in actionControlReceived before the worker starts; isCancel and the listener
     * callbacks dereference it, so they depend on that call having run first.
     */
    private GetTransferProgressResponse transferRes;
    
    /**
     * Set on the request thread and read by the worker thread that imports the file.
     */
    private ContentNode destNode;
    
    public ImportResourceAction(Action action)
    {
        super(action);
    }
    
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        // 获取ContentDirectory
        final ContentDirectory contentDirectory = (ContentDirectory) serviceControl;

        // 获取传输ID
        final int transferID = contentDirectory.getTransferID();

        // 构造响应
        ImportResourceResponse resResponse = new ImportResourceResponse(this);

        // 获取下载节点
        String contentID = HttpUtil.getParameterList(getDestinationURI()).getValue("id");
        // Only the destination is checked: its "id" parameter must name an existing FileItemNode.
        // The source URI is used as given.
        destNode = contentDirectory.findContentNodeByID(contentID);
        if (destNode == null || !(destNode instanceof FileItemNode)) {
            return resResponse.returnNoSuchDestinationResource();
        }

        // 准备响应
        resResponse.setTransferID(transferID);
        // Listing the ID makes it visible to GetTransferProgress and StopTransferResource until
        // the worker removes it.
        resResponse.setTransferIDs(CSVUtils.appendIntCSV(
                resResponse.getTransferIDs(), transferID, ","));

        // No status is set here; it becomes IN_PROGRESS only when the copy calls onStart.
        transferRes = new GetTransferProgressResponse(this);

        // 执行资源下载
        new ThreadCore() {
            public void run()
            {
                HttpClient httpClient = HttpUtil.getDefaultHttpClient();
                HttpGet httpGet = null;
                try {
                    httpGet = new HttpGet(getSourceURI());
                    HttpResponse httpRes = httpClient.execute(httpGet);

                    long length;
                    InputStream in;

                    if (httpRes.getStatusLine().getStatusCode() == HTTPStatus.OK) {
                        // May be negative when the source sends no length; it is passed to the
                        // copy as is.
                        length = httpRes.getEntity().getContentLength();

                        in = httpRes.getEntity().getContent();

                        String saveDir = contentDirectory.getDLNAContext()
                                .getLocalResourceConfiguration()
                                .getUploadSavePath();

                        // The file is named after the node's title and placed in the configured
                        // upload save path.
                        String destFile = saveDir + File.separator + destNode.getTitle();

                        File file = new File(destFile);

                        // The copy reports through onStart, onUpdate and onStop; only when it
                        // returns true is the system update ID refreshed and the node pointed at
                        // the new file.
                        if (MonitorFileUtil.copy(in, length, file,
                                ImportResourceAction.this, false) == true) {
                            resResponse.setSystemUpdateID(contentDirectory.getSystemUpdateID());   
                            ((FileItemNode)destNode).setFile(file);
                        }
                    }
                    else {
                        // A non-200 source reply skips the copy and marks the transfer ERROR.
                        transferRes.setTransferStatusStateVar("ERROR");
                    }

                    // The ID is removed from the list whether the copy succeeded or not.
                    String transferIDs = CSVUtils.deleteIntCSV(resResponse.getTransferIDs(),
                            transferID, ",");
                    resResponse.setTransferIDs(transferIDs);

                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions also mark ERROR and remove the ID, so a failed import does not
                    // stay listed.
                    transferRes.setTransferStatusStateVar("ERROR");
                    resResponse.setTransferIDs(CSVUtils.deleteIntCSV(resResponse.getTransferIDs(),
                            transferID, ","));
                }
                finally {
                    // Aborting the GET and shutting down the per-call client release the
                    // connection on every path.
                    if (httpGet != null) {
                        httpGet.abort();
                    }
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();

        return true;
    }

    public boolean isCancel()
    {
        // Reports true once StopTransferResource has changed the status to STOPPED.
        return "STOPPED".equals(transferRes.getTransferStatusStateVar());
    }
    
    public void onStart(MonitorFileUtil.StopCommand command, boolean isFirst, long totalTask)
    {
        // Stores the stop handle and resets progress to 0 of totalTask bytes.
        this.command = command;
        
        transferRes.setTransferStatusStateVar("IN_PROGRESS");
        
        transferRes.setTransferLengthStateVar(0);
        transferRes.setTransferTotalStateVar(totalTask);
    }
    
    public void onStop(long task, boolean isComplete)
    {
        // The final status depends only on isComplete; a copy that was not completed, including a
        // stopped one, is recorded as ERROR.
        if(isComplete == true)
            transferRes.setTransferStatusStateVar("COMPLETED");
        else
            transferRes.setTransferStatusStateVar("ERROR");
    }
    
    public void onUpdate(long writed, long allTask)
    {
        // Progress is updated before the stop check, so the last written byte count is kept even
        // when the copy is being stopped.
        transferRes.setTransferLengthStateVar(writed);
        
        if(isCancel() == true)
            if(command != null)
                command.execute();
    }

}
