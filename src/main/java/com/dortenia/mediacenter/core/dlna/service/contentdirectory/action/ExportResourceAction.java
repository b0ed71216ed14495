/*
 * Handles the ExportResource action by pushing a local file item to a destination URL. The source
 * URI must be this server's own export URL for an existing FileItemNode. The handler records the
 * transfer ID in the TransferIDs list, sets the progress state to IN_PROGRESS and returns at once.
 * A ThreadCore worker then downloads the source with an HttpClient GET and streams the body to the
 * destination through ExportResourceHTTPRequest, which writes a raw POST on a socket and updates
 * transfer length and status per chunk. When the worker finishes or fails, it removes the ID from
 * the list.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.action;

import com.dortenia.mediacenter.common.util.CSVUtils;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.ExportResourceRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.ExportResourceResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.GetTransferProgressResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.net.HostInterface;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.core.util.ThreadCore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ExportResourceAction extends ExportResourceRequest
{
    public ExportResourceAction(Action action)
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
        ExportResourceResponse resResponse = new ExportResourceResponse(this);

        // 获取上传节点: 源资源须是本机上该节点的资源 (/resource?id=)
        String sourceURI = getSourceURI();
        // The content ID is the "id" query parameter of the source URI; the node lookup below
        // fails the request when it is absent or unknown.
        String contentID = HttpUtil.getParameterList(sourceURI).getValue("id");
        final ContentNode destContentNode = contentDirectory.findContentNodeByID(contentID);
        // Rejects the source if the node is missing, is not a file item, has a host that is not a
        // local address, or if the URI differs in any character from the export URL the directory
        // builds for the same host, port and ID, so extra parameters or different formatting also
        // fail.
        if (destContentNode == null || !(destContentNode instanceof FileItemNode)
                || !HostInterface.isLocalAddress(HTTP.getHost(sourceURI))
                || !sourceURI.equals(contentDirectory.getContentExportURL(HTTP.getHost(sourceURI),
                        HTTP.getPort(sourceURI), contentID))) {
            return resResponse.returnNoSuchSourceResource();
        }

        // 判断上传目标资源是否合法
        String destURI = getDestinationURI();
        // A null destination passes this check, and so does any URI not starting with the listed
        // prefix.
        if (destURI != null) {
            if (destURI.startsWith("http://1.1.1.1")) {
                return resResponse.returnNoSuchDestinationResource();
            }
        }

        // 准备响应
        resResponse.setTransferID(transferID);
        // The ID is appended to the comma-separated TransferIDs list so that GetTransferProgress
        // and StopTransferResource can find it while the worker runs; the worker removes it again
        // on every exit path.
        resResponse.setTransferIDStateVarFromArgument();
        resResponse.setTransferIDs(CSVUtils.appendIntCSV(
                resResponse.getTransferIDs(), transferID, ","));

        // Progress is set to IN_PROGRESS with 0 of 0 bytes before the thread starts, so a progress
        // query made right after this action returns already sees a running transfer.
        final GetTransferProgressResponse transferRes = new GetTransferProgressResponse(this);
        transferRes.setTransferLengthStateVar(0);
        transferRes.setTransferTotalStateVar(0);
        transferRes.setTransferStatusStateVar("IN_PROGRESS");

        // 启动工作线程
        new ThreadCore() {
            // Runs after actionControlReceived has returned true, so its outcome reaches clients
            // only through the transfer state variables and the TransferIDs list.
            public void run()
            {
                HttpClient httpClient = HttpUtil.getDefaultHttpClient();
                HttpGet httpGet = null;
                try {
                    // 执行资源下载
                    httpGet = new HttpGet(getSourceURI());
                    
                    // Only a 200 reply is forwarded; the destination POST is sent inside this
                    // branch and sets its own COMPLETED or ERROR status.
                    HttpResponse httpRes = httpClient.execute(httpGet);
                    
                    if (httpRes.getStatusLine().getStatusCode() == HTTPStatus.OK) {
                        // 获取下载实体的大小
                        long srcSize = httpRes.getEntity().getContentLength();
                    
                        // 获取下载实体的输入流
                        InputStream in = httpRes.getEntity().getContent();
        
                        ExportResourceHTTPRequest httpReq = new ExportResourceHTTPRequest(
                                ExportResourceAction.this);
        
                        // getContentLength may be negative when the source sends no length; the
                        // POST loop then copies until the stream ends.
                        httpReq.setContentLength(srcSize);
                        httpReq.setContentInputStream(in);
        
                        // The single-argument post closes the socket after reading the reply,
                        // because it passes isWait false.
                        httpReq.post(getDestinationURI());
                    }
                    else if (httpRes.getStatusLine().getStatusCode() == HTTPStatus.NOT_FOUND)
                    {
                        // The returned value is discarded here; the failure becomes visible only
                        // through the ERROR status set below.
                        resResponse.returnNoSuchSourceResource();
                    }
                    // Any non-200 reply, including 404, marks the transfer ERROR.
                    if (httpRes.getStatusLine().getStatusCode() != HTTPStatus.OK)
                    {
                        transferRes.setTransferStatusStateVar("ERROR");
                    }
                    
                    // 更新传输ID
                    String transferIDs = CSVUtils.deleteIntCSV(resResponse.getTransferIDs(),
                            transferID, ",");
                    // The ID leaves the active list on both success and failure, and the system
                    // update ID is refreshed afterwards.
                    resResponse.setTransferIDs(transferIDs);
                    resResponse.setSystemUpdateID(contentDirectory.getSystemUpdateID());

                }
                catch (Exception e) {
                    e.printStackTrace();
                    // On any exception the status becomes ERROR and the ID is still removed, so it
                    // never stays listed after the worker ends.
                    transferRes.setTransferStatusStateVar("ERROR");
                    resResponse.setTransferIDs(CSVUtils.deleteIntCSV(resResponse.getTransferIDs(),
                            transferID, ","));
                }
                finally {
                    if (httpGet != null) {
                        // Aborting the GET releases its connection even if the body was only
                        // partly read, and the per-call client's connection manager is shut down
                        // afterwards.
                        httpGet.abort();
                    }
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();

        return true;

    }
    
    /**
     * Builds and writes the HTTP request itself over a plain socket instead of a client library,
     * so that the body can be sent chunk by chunk with progress updates and a stop check between
     * chunks.
     */
    private class ExportResourceHTTPRequest extends HTTPRequest
    {
        /**
         * Kept open between calls only when isWait is true; otherwise the finally block closes it
         * and resets it to null, so the next call reconnects.
         */
        private Socket postSocket = null;
        
        /**
         * The enclosing action, used to build the GetTransferProgressResponse through which
         * progress and status are read and written.
         */
        private ExportResourceAction action;

        
        public ExportResourceHTTPRequest(ExportResourceAction action)
        {
            this.action = action;
            
            setMethod("POST");
            
        }
        
        
        public HTTPResponse post(String url)
        {
            return post(url, false);
        }
        
        public HTTPResponse post(String url, boolean isWait)
        {

            // Host and port are parsed from the URL; they become the socket endpoint and the Host
            // header.
            String host = HTTP.getHost(url);
            int port = HTTP.getPort(url);
            setURI(url, true);
            
            return post(host, port, isWait);
        }        
        
        public HTTPResponse post(String host, int port, boolean isWait)
        {

            ExportResourceHTTPResponse httpRes = new ExportResourceHTTPResponse();
            
            GetTransferProgressResponse transferRes = new GetTransferProgressResponse(this.action);
            
            setHost(host + ":" + port);

            // The Connection header matches what the finally block does: Keep-Alive when the
            // socket is kept, close when it is closed after the reply.
            if (isWait == true) {
                setConnection("Keep-Alive");
            }
            else {
                setConnection("close");
            }

            InputStream in = null;

            boolean isHeadReq = isHeadRequest();
            try {
                // Connects only when no socket is held, with a 31000 ms connect timeout.
                if (postSocket == null) {
                    postSocket = new Socket();

                    SocketAddress endPoint = new InetSocketAddress(host, port);

                    postSocket.connect(endPoint, 31000);

                }

                // If the transfer was already stopped, it returns an empty response without
                // sending any bytes.
                if ("STOPPED".equals(transferRes.getTransferStatusStateVar()) == true) {
                    return httpRes;
                }

                OutputStream out = postSocket.getOutputStream();

                // The header text is followed by one CRLF to form the blank line that ends the
                // headers; the body bytes follow it directly.
                String headerString = getHeader();

                // getBytes uses the platform default charset.
                byte headerBytes[] = headerString.getBytes();
                out.write(headerBytes);

                String crlfString = "\r\n";
                byte crlfBytes[] = crlfString.getBytes();

                out.write(crlfBytes);

                long contentLen = getContentLength();

                in = getContentInputStream();

                // Progress restarts at 0 and the total is the declared content length, which is
                // negative when unknown.
                transferRes.setTransferLengthStateVar(0);
                transferRes.setTransferTotalStateVar(contentLen);

                int chunkSize = HTTP.getChunkSize();
                byte chunk[] = new byte[chunkSize];

                long readCnt = 0;
                int chunkLen = chunkSize;
                
                // The first read asks for at most the whole body: with a chunk size of 512, a
                // 300-byte body is read as 300 bytes and a 2000-byte body as 512; an unknown
                // length always reads full chunks.
                if(chunkSize < contentLen || contentLen < 0)
                {
                    chunkLen = chunkSize;
                }
                else
                {
                    chunkLen = (int)contentLen;
                }

                int n = 0;
                n = in.read(chunk, 0, chunkLen);

                // The loop ends at end of stream or once contentLen bytes have been written; with
                // an unknown length only end of stream ends it.
                while (n > 0 && (contentLen < 0 || readCnt < contentLen)) {
                    out.write(chunk, 0, n);
                    readCnt += n;
                    
                    transferRes.setTransferLengthStateVar(readCnt);
                    
                    // Each read is limited to the remaining bytes: with a 1300-byte body and
                    // 512-byte chunks, the reads are 512, 512 and then 276, after which readCnt
                    // equals 1300 and the loop stops.
                    if(chunkSize < (contentLen -  readCnt) || contentLen < 0)
                    {
                        chunkLen = chunkSize;
                    }
                    else
                    {
                        chunkLen = (int)(contentLen -  readCnt);
                    }
                    
                    // StopTransferResource sets STOPPED; it is checked once per chunk, so stopping
                    // takes effect after the current chunk is written.
                    if ("STOPPED".equals(transferRes.getTransferStatusStateVar()) == true) {
                        break;
                    }
                    
                    n = in.read(chunk, 0, chunkLen);
                }
                
                out.flush();
                
                in = postSocket.getInputStream();
                
                // The reply is parsed from the socket; when nothing can be parsed, an IOException
                // sends control to the ERROR path.
                if (!httpRes.setContentInputStream(in, isHeadReq)) {
                    throw new IOException("no response");
                }
                
                transferRes.setTransferStatusStateVar("COMPLETED");
                
            }
            catch (Exception e) {

                // Any failure, from connecting to reading the reply, yields a 500 status on the
                // returned response and sets the transfer status to ERROR.
                httpRes.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
                
                transferRes.setTransferStatusStateVar("ERROR");

            }
            finally {

                // Closes the stream and socket only for non-waiting calls; close errors are
                // ignored, and postSocket is reset so a later call reconnects.
                if (isWait == false) {
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (Exception e) {}
                    }
                    try {
                        postSocket.close();
                    }
                    catch (Exception e) {}
                    postSocket = null;
                }
            }

            return httpRes;
        }
        
    }
    
    /**
     * 下载资源的响应
     */
    private class ExportResourceHTTPResponse extends HTTPResponse
    {
        /**
         * Delegates to HTTPResponse.set to read the status line, headers and body from the stream,
         * passing on whether the request was HEAD, and returns false when no reply could be read.
         */
        public boolean setContentInputStream(InputStream in, boolean isHeadRequest)
        {
            return super.set(in, isHeadRequest);

        }
        
    }    
    
}
