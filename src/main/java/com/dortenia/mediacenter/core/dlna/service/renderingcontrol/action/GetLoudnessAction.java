/*
 * Rendering-control handler for the GetLoudness action. It answers every request with the
 * ACTION_FAILED status and builds a plain SimpleActionResponse as its reply object.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.action;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.BaseRenderingControlRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.SimpleActionResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.UPnPStatus;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/**
 * 获取响度动作处理类
 */
public class GetLoudnessAction extends BaseRenderingControlRequest
{

    /**
     * 构造函数
     * @param owner 动作对象
     */
    public GetLoudnessAction ( Action owner )
    {
        super( owner );
    }

    /** 不支持该动作，返回501 */
    @Override
    public boolean actionControlReceived ( ActionRequest request,
            IServiceControl serviceCtrl )
    {
        // Neither the request nor the service control is read. The failure status is set before
        // true is returned, so the outcome is the same for any input.
        setStatus( UPnPStatus.ACTION_FAILED );
        return true;
    }

    @Override
    protected BaseActionResponse createResponse ()
    {
        // Each call builds a new SimpleActionResponse; the null start value is overwritten at
        // once.
        BaseActionResponse createResponse = null;
        createResponse = new SimpleActionResponse();
        return createResponse;
    }
}
