/*
 * Handles StopTransferResource by marking a listed transfer as STOPPED. The ID is parsed and
 * looked up the same way as in GetTransferProgress: first in the TransferIDs list, then in the
 * TransferID state variable. The running worker notices the STOPPED status on its own: the export
 * loop checks it between chunks, and the import checks it through isCancel on each progress
 * update.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.action;

import com.dortenia.mediacenter.common.util.CSVUtils;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.StopTransferResourceRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.GetTransferProgressResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.StopTransferResourceResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

public class StopTransferResourceAction extends StopTransferResourceRequest
{

    public StopTransferResourceAction(Action action)
    {
        super(action);
    }

    /**
     * <p>
     * 获取有效的Transfer ID
     * </p>
     * 
     * @return 查找ID
     */
    private int getTransferIDFromArgument()
    {
        String transferID = getTransferID();

        if (StringUtils.isEmptyObj(transferID) == false) {
            try {
                // Values above Integer.MAX_VALUE are clamped to it; negative values are returned
                // as is and rejected by the caller, and unparseable input returns -1.
                long id = Long.parseLong(transferID);

                if (id > Integer.MAX_VALUE) {
                    id = (long) Integer.MAX_VALUE;
                }

                return (int) id;
            }
            catch (Exception e) {}
        }

        return -1;
    }

    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        // 创建响应
        StopTransferResourceResponse response = new StopTransferResourceResponse(this);

        // 获取传输ID
        String transferIDs = response.getTransferIDs();

        int transferID = getTransferIDFromArgument();

        // 参数验证
        if (transferID < 0) {
            return response.returnInvalidArgs();
        }

        boolean isFindTransferID = CSVUtils.containIntCSV(transferIDs, transferID, ",");

        if (isFindTransferID == false) {
            String tranferIDStateVar = response.getTransferIDStateVar();

            // A non-numeric state variable is ignored here, so the request ends in a no-such-file
            // error instead of an exception.
            if (tranferIDStateVar != null) {
                try {
                    int findTranferID = Integer.parseInt(tranferIDStateVar);

                    if (transferID == findTranferID) {
                        isFindTransferID = true;
                    }
                }
                catch (NumberFormatException e) {}
            }
        }

        GetTransferProgressResponse transferRes = new GetTransferProgressResponse(this);

        // 设置响应参数
        if (isFindTransferID == true) {
            String transfterStatus = transferRes.getTransferStatusStateVar();
            
            // Only an empty or IN_PROGRESS status becomes STOPPED; COMPLETED, ERROR or STOPPED
            // stay unchanged, and the action still succeeds.
            if("".equals(transfterStatus) == true || 
                    "IN_PROGRESS".equals(transfterStatus) == true)
            {
                transferRes.setTransferStatusStateVar("STOPPED");
            }
        }
        else {
            // An ID that is in neither the list nor the state variable returns a no-such-file
            // error, and no status is changed.
            return response.returnNotSuchFileError();
        }

        return true;
    }
}
