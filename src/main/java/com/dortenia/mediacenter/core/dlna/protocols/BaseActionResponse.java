package com.dortenia.mediacenter.core.dlna.protocols;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.UPnPStatus;

/**
 * The answer of an action. On the device it fills the action's output arguments and state
 * variables, or sets its error status; on a control point it reads the output arguments a posted
 * request brought back, and tells whether the post succeeded.
 */
public class BaseActionResponse
{
    private Action action;

    private boolean successed;

    private int code;

    public BaseActionResponse()
    {
    }

    /**
     * Answers the action of the request.
     */
    public BaseActionResponse(BaseActionRequest request)
    {
        this.action = request.getAction();
    }

    public void setAction(Action action)
    {
        this.action = action;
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

    /**
     * Gives the argument the value of its related state variable.
     * 
     * @return false when the argument or the variable is missing
     */
    public boolean setArgumentValueFromRelatedStateVariable(String name)
    {
        return action != null && action.setArgumentValueFromRelatedStateVariable(name);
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

    // ---------------------------------------------------------------- state variables

    private StateVariable getStateVariable(String name)
    {
        return (action == null) ? null : action.getService().getStateVariable(name);
    }

    /**
     * The value of the service's state variable, null when there is none.
     */
    public String getStateVariableValue(String name)
    {
        StateVariable stateVar = getStateVariable(name);
        return (stateVar == null) ? null : stateVar.getValue();
    }

    /**
     * Sets the service's state variable.
     * 
     * @return false when the service has no such variable
     */
    public boolean setStateVariableValue(String name, String value)
    {
        StateVariable stateVar = getStateVariable(name);
        if (stateVar == null)
        {
            return false;
        }
        stateVar.setValue(value);
        return true;
    }

    public boolean setStateVariableValue(String name, int value)
    {
        return setStateVariableValue(name, Integer.toString(value));
    }

    public boolean setStateVariableValue(String name, long value)
    {
        return setStateVariableValue(name, Long.toString(value));
    }

    // ---------------------------------------------------------------- status

    /**
     * Sets the error the action answers with, with the code's standard description.
     */
    public void setStatus(int code)
    {
        setStatus(code, UPnPStatus.code2String(code));
    }

    public void setStatus(int code, String description)
    {
        this.code = code;
        if (action != null)
        {
            action.setStatus(code, description);
        }
    }

    /**
     * The error code of a failed action (its UPnP error, or the HTTP status when the answer had
     * none); 0 otherwise.
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Whether a posted request was answered with success.
     */
    public boolean isSuccessed()
    {
        return successed;
    }

    public void setSuccessed(boolean successed)
    {
        this.successed = successed;
    }
}
