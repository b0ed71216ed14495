package com.dortenia.mediacenter.core.dlna.protocols;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.DeviceCache;
import com.dortenia.mediacenter.core.upnp.UPnPStatus;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.control.ActionResponse;

/**
 * An action request, both ways. On a device a subclass named after the action (e.g.
 * avtransport.action.StopAction) is built around the received action and answers it in
 * actionControlReceived. On a control point the request's arguments are set and post() sends it
 * to the remote service and returns the response with its outputs; run() does the same on a pool
 * thread and hands the response to the callback.
 */
public abstract class BaseActionRequest implements Runnable
{
    private Action action;

    /**
     * The connection a keep-alive request posts on; null posts on a new one.
     */
    private ActionRequest actionRequest;

    private boolean keepAliveRequest;

    private AsyncTaskCallback callback;

    private int requestCode;

    private Object requestUserData;

    private long requestTimestamp;

    public BaseActionRequest(Action action)
    {
        this.action = action;
    }

    /**
     * A copy of the action of this name of the device's services, so that this request has its
     * own inputs and outputs; none when the device is null or lacks it.
     */
    public BaseActionRequest(Device device, String actionName)
    {
        this(copyOf((device == null) ? null : device.getAction(actionName)));
    }

    private static Action copyOf(Action action)
    {
        return (action == null) ? null : new Action(action);
    }

    /**
     * As (Device, String), with the device the control point found under this UDN.
     */
    public BaseActionRequest(String udn, String actionName)
    {
        this(findDevice(udn), actionName);
    }

    /**
     * A device that the control point found, from its device cache.
     */
    private static Device findDevice(String udn)
    {
        return DeviceCache.getInstance().getDeviceByUDN(udn);
    }

    /**
     * The response type of this action, empty.
     */
    protected abstract BaseActionResponse createResponse();

    // ---------------------------------------------------------------- device side

    /**
     * Answers the received action: sets its output arguments and returns true, or sets its error
     * status and returns false. A request that is not an action handler answers none.
     */
    public boolean actionControlReceived(ActionRequest request, IServiceControl serviceControl)
    {
        return false;
    }

    public Action getAction()
    {
        return action;
    }

    /**
     * Sets the error the action answers with, with the code's standard description.
     */
    public void setStatus(int code)
    {
        if (action != null)
        {
            action.setStatus(code);
        }
    }

    /**
     * Gives the argument's related state variable the argument's value.
     * 
     * @return false when the argument or the variable is missing
     */
    public boolean setRelatedStateVariableFromArgument(String name)
    {
        return action != null && action.setRelatedStateVariableFromArgument(name);
    }

    // ---------------------------------------------------------------- arguments

    /**
     * The argument's value, null without an action or such an argument.
     */
    public String getArgumentValue(String name)
    {
        return (action == null) ? null : action.getArgumentValue(name);
    }

    /**
     * The argument's value as a number, 0 when it is missing or no number.
     */
    public int getArgumentIntegerValue(String name)
    {
        return StringUtils.parseInt(getArgumentValue(name), 0);
    }

    /**
     * The argument's value as a number, 0 when it is missing or no number.
     */
    public long getArgumentLongValue(String name)
    {
        try
        {
            return Long.parseLong(getArgumentValue(name).trim());
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    /**
     * Sets the argument's value; a name the action lacks is passed over.
     */
    public void setArgumentValue(String name, String value)
    {
        if (action != null)
        {
            action.setArgumentValue(name, value);
        }
    }

    public void setArgumentValue(String name, int value)
    {
        setArgumentValue(name, Integer.toString(value));
    }

    public void setArgumentValue(String name, long value)
    {
        setArgumentValue(name, Long.toString(value));
    }

    // ---------------------------------------------------------------- control point side

    /**
     * Posts the action with its input arguments to the remote service and waits for the answer.
     * On success the response carries the output arguments; else it is not successed and its code
     * is the UPnP error of the fault (or the HTTP status when it holds none; 401 when the device
     * has no such action). A keep-alive request posted on a set connection leaves it open.
     */
    public BaseActionResponse post()
    {
        BaseActionResponse response = createResponse();
        if (action == null)
        {
            response.setStatus(UPnPStatus.INVALID_ACTION);
            response.setSuccessed(false);
            return response;
        }
        response.setAction(action);

        boolean isKeepAlive = keepAliveRequest && actionRequest != null;
        ActionRequest ctrlReq = isKeepAlive ? actionRequest : new ActionRequest();
        ctrlReq.setRequest(action, action.getInputArgumentList());
        ActionResponse ctrlRes = ctrlReq.post(isKeepAlive);

        if (ctrlRes.isSuccessful())
        {
            action.setArgumentValues(ctrlRes.getResponse());
            response.setSuccessed(true);
        }
        else
        {
            UPnPStatus error = ctrlRes.getUPnPError();
            if (error != null)
            {
                response.setStatus(error.getCode(), error.getDescription());
            }
            else
            {
                response.setStatus(ctrlRes.getStatusCode());
            }
            response.setSuccessed(false);
        }
        return response;
    }

    /**
     * Posts the request and hands the response to the callback, with the request code.
     */
    @Override
    public void run()
    {
        BaseActionResponse response = post();
        AsyncTaskCallback cb = callback;
        if (cb != null)
        {
            cb.onCompleted(response, requestCode);
        }
    }

    /**
     * The connection a keep-alive request is posted on, kept by the caller across requests.
     */
    public void setActionRequest(ActionRequest actionRequest)
    {
        this.actionRequest = actionRequest;
    }

    public boolean isKeepAliveRequest()
    {
        return keepAliveRequest;
    }

    public void setKeepAliveRequest(boolean keepAliveRequest)
    {
        this.keepAliveRequest = keepAliveRequest;
    }

    public void setRequestCallback(AsyncTaskCallback callback)
    {
        this.callback = callback;
    }

    public void setRequestCode(int requestCode)
    {
        this.requestCode = requestCode;
    }

    /**
     * What the caller keeps with the request, e.g. the identity of the browsed object.
     */
    public void setRequestUserData(Object requestUserData)
    {
        this.requestUserData = requestUserData;
    }

    /**
     * When the request was built, in ms.
     */
    public void setRequestTimestamp(long requestTimestamp)
    {
        this.requestTimestamp = requestTimestamp;
    }
}
