/*
 * Base for DLNA services that binds a UPnP Service to its device and context, dispatches control
 * actions and event notifications by reflection to classes and methods named after them, and keeps
 * the state variable table. initialize must run first, since it sets the device, contexts and
 * service and loads the service description; start then has the subclass fill in its variables.
 * Changes to variables that do not send their own events are batched into one LastChange XML
 * document, whose update is throttled and applied through the context's serial task scheduler.
 */
package com.dortenia.mediacenter.core.dlna.service;

import android.content.Context;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.config.TemplateApplicator;
import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.ServiceStateTable;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.device.InvalidDescriptionException;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.XML;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbstractService implements IServiceControl {
    protected static final Log logger = LogFactory.getLog(AbstractService.class);

    protected DLNAContext mDLNAContext;

    protected Service mService;

    protected DLNADevice dlnaDevice;

    protected Context mContext;

    /**
     * Time in milliseconds of the last LastChange update, seeded at construction; drives the 200
     * ms throttle in updateLastChangeStateVariable.
     */
    private long lastTime;

    public AbstractService() {
        lastTime = System.currentTimeMillis();
    }

    /**
     * Resolves the handler class from the runtime subclass's package plus ".action", the action
     * name and "Action"; for a service in package p and action GetVolume it loads
     * p.action.GetVolumeAction. The class needs a public constructor taking an Action. Any
     * failure, from a missing class to an exception inside the handler, is logged at debug level
     * and reported as false.
     */
    @Override
    public boolean actionControlReceived(ActionRequest request, Action action) {
        String packageName = this.getClass().getPackage().getName() + ".action";

        BaseActionRequest actionRequest = null;

        try {
            Class<?> actionRequestClass =
                    Class.forName((packageName + "." + action.getName() + "Action"));

            Constructor<?> con = actionRequestClass.getConstructor(Action.class);

            actionRequest = (BaseActionRequest) con.newInstance(action);

            return actionRequest.actionControlReceived(request, this);
        } catch (Exception e) {
            logger.debug("action processing exception for '" + action.getName() + "': " + e);
            return false;
        }
    }

    /**
     * Always false; responses are not handled at this level.
     */
    @Override
    public boolean actionControlResponsed(ActionRequest controlRequest, Action action) {
        return false;
    }

    /**
     * Appends a stateVariable element with name and dataType children to the serviceStateTable
     * node of the service description; does nothing if that node is absent, and does not check for
     * an existing variable of the same name.
     */
    public void addStateVariable(String name, String datatype) {
        Node serviceNode = mService.getServiceNode();
        Node serviceStateNode = serviceNode.getNode("serviceStateTable");
        if (serviceStateNode == null) {
            return;
        }

        Node stateVariableNode = new Node("stateVariable");
        Node nameNode = new Node("name");
        nameNode.setValue(name);
        stateVariableNode.addNode(nameNode);

        Node datatypeNode = new Node("dataType");
        datatypeNode.setValue(datatype);
        stateVariableNode.addNode(datatypeNode);

        serviceStateNode.addNode(stateVariableNode);
    }

    /**
     * Stores an incoming event value and then calls a public method named "event" plus the
     * variable name with that value, so a LastChange event reaches eventLastChange(String). A
     * subclass without such a method is only logged.
     */
    public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
        logger.debug("----------- AbstractService Event Received----------------");
        logger.debug("event notify : uuid = " + uuid + ", seq = " + seq + ", name = " + varName
                + ", value =" + value);
        StateVariable stateVar = getStateVariable(varName);
        // Unknown variable: log the known names, add the variable to the description as a string,
        // and return without storing the value.
        if (stateVar == null) {
            Device service = mService.getRootDevice();
            logger.debug("Event with name '" + varName
                    + "' has no associated state variable in device service's XML description \nDevice: "
                    + service.getFriendlyName() + " ServiceType: " + mService.getServiceType());
            StringBuffer knownVarsBuf = new StringBuffer();
            ServiceStateTable serviceStateTable = mService.getServiceStateTable();
            for (int i = 0; i < serviceStateTable.size(); i++) {
                StateVariable var = serviceStateTable.getStateVariable(i);
                knownVarsBuf.append(var.getName() + " ");
            }
            logger.debug("Known variables:\n" + knownVarsBuf.toString());

            logger.debug("Patch - Manually adding state variable: " + varName);
            addStateVariable(varName, "string");
            return;
        }

        stateVar.setValue(value);

        Class<?> thisClass = this.getClass();
        Class<?>[] types = {String.class};
        Object[] args = {value};
        Method method;
        try {
            // getMethod finds only public methods, including inherited ones.
            method = thisClass.getMethod("event" + varName, types);
            method.invoke(this, args);
        } catch (NoSuchMethodException e) {
            logger.debug("No event method for stateVar '" + varName + "'");
        } catch (IllegalAccessException e) {
            logger.debug("event processing exception: " + e);
        } catch (InvocationTargetException e) {
            logger.debug("event processing exception: " + e);
            logger.debug("Cause: " + e.getCause().toString());
            e.getCause().printStackTrace();
        }
    }

    public Action getAction(String actionName) {
        if (mService == null) {
            return null;
        }
        return mService.getAction(actionName);
    }

    public Context getContext() {
        return mContext;
    }

    public DLNAContext getDLNAContext() {
        return mDLNAContext;
    }

    public DLNADevice getDevice() {
        return dlnaDevice;
    }

    /**
     * Renders one variable as a LastChange entry with its value XML-escaped, e.g. Volume with
     * value 20 gives <Volume val="20"/> followed by a newline.
     */
    protected String getLastChangeItem(StateVariable var) {
        StringBuffer lastChange = new StringBuffer();
        lastChange.append("<" + var.getName() + " val=\"" + XML.escapeXMLChars(var.getValue())
                + "\"/>\n");
        return (lastChange.toString());
    }

    public Service getService() {
        return mService;
    }

    /**
     * Asks the owning device for the sibling service of the given type by its id; null before
     * initialize has set the device.
     */
    public IServiceControl getServiceControl(ServiceType serviceType) {
        if (dlnaDevice != null) {
            return dlnaDevice.getServiceControl(serviceType.getId());
        }
        return null;
    }

    public StateVariable getStateVariable(String name) {
        return mService.getStateVariable(name);
    }

    /**
     * The variable must exist, since the lookup result is dereferenced directly.
     */
    public String getStateVariableValue(String name) {
        return mService.getStateVariable(name).getValue();
    }

    public abstract void initializeStateVariables();

    /**
     * Seeds LastChange from every eligible variable regardless of dirty flags, writing without
     * raising an event; skipped when the service has no LastChange variable.
     */
    protected void initLastChangeStateVariable() {
        StateVariable lastChangeSV = getStateVariable("LastChange");
        if (lastChangeSV == null) {
            return;
        }

        updateLastChangeValue(lastChangeSV, true);
    }

    /**
     * Order matters: the root device must be a DLNADevice, its context supplies the Android
     * context, and the description template is picked by serviceName, so a service named
     * RenderingControl loads serviceDescription-RenderingControl.ftl from the config package.
     */
    @Override
    public void initialize(Service serv) throws InvalidDescriptionException {
        dlnaDevice = (DLNADevice) serv.getRootDevice();
        mDLNAContext = dlnaDevice.getDLNAContext();
        mContext = mDLNAContext.getContext();
        mService = serv;
        mService.loadSCPD(TemplateApplicator.applyTemplate("com/dortenia/mediacenter/core/config/"
                + "serviceDescription-" + serv.getServiceNode().getNodeValue("serviceName")
                + ".ftl", null));
    }

    /**
     * Answers a state query by copying this service's current value into the caller's variable;
     * false when the name is unknown.
     */
    @Override
    public boolean queryControlReceived(StateVariable stateVar) {
        StateVariable s = getStateVariable(stateVar.getName());
        if (s == null) {
            return false;
        }
        stateVar.setValue(s.getValue());
        return true;
    }

    /**
     * Unknown names are silently ignored, as in the String overload below.
     */
    public void setStateVariable(String name, int value) {
        StateVariable stateVar = mService.getStateVariable(name);
        if (stateVar == null) {
            return;
        }
        stateVar.setValue(value);
    }

    public void setStateVariable(String name, String value) {
        StateVariable stateVar = mService.getStateVariable(name);
        if (stateVar == null) {
            return;
        }
        stateVar.setValue(value);
    }

    /**
     * Subclasses populate their variables here; the result is always true.
     */
    @Override
    public boolean start() {
        initializeStateVariables();
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    /**
     * Throttles back-to-back updates: a call within 200 ms of the previous one sleeps a full 200
     * ms, not the remainder, so a call 50 ms after the last proceeds at about 250 ms. An interrupt
     * ends the sleep early and restores the thread's interrupt flag.
     */
    public void updateLastChangeStateVariable() {
        long timePoint = System.currentTimeMillis();
        if (timePoint - lastTime < 200) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTime = System.currentTimeMillis();

        final StateVariable lastChangeSV = getStateVariable("LastChange");
        if (lastChangeSV == null) {
            return;
        }

        updateLastChangeValue(lastChangeSV, false);
    }

    /**
     * Empty by default, which yields a plain Event element; a subclass may return a namespace to
     * add as xmlns.
     */
    public String getServiceMetaXmlns() {
        return "";
    }

    /**
     * Builds the LastChange document from variables that do not send their own events and whose
     * names do not start with A_ARG, taking only dirty ones unless allClear is set, and clears
     * each one's dirty flag. With dirty Volume=20 and Mute=0 the body holds <Volume val="20"/> and
     * <Mute val="0"/> inside InstanceID 0. Returns how many were written.
     */
    public int updateLastChangeValue(final StateVariable finalLastChangeStateVar, boolean allClear) {
        boolean firstLooped = true;

        int count = 0;

        StringBuffer finalBuf = null;

        ServiceStateTable serviceStateTable = mService.getServiceStateTable();

        int size = serviceStateTable.size();

        for (int i = 0; i < size; i++) {
            StateVariable var = serviceStateTable.getStateVariable(i);
            String name = var.getName();
            if (var.isSendEvents() || name.startsWith("A_ARG")) {
                continue;
            }

            if (var.isDirty() || allClear) {
                // The Event and InstanceID header is written only once a variable qualifies, so an
                // empty batch produces no document.
                if (firstLooped) {
                    firstLooped = false;

                    finalBuf = new StringBuffer();

                    String serviceMetaXmlns = getServiceMetaXmlns();
                    if (StringUtils.isEmptyObj(serviceMetaXmlns)) {
                        finalBuf.append("<Event>\n");
                    } else {
                        finalBuf.append("<Event xmlns=\"" + serviceMetaXmlns + "\">\n");
                    }
                    finalBuf.append("<InstanceID val=\"0\">\n");
                }

                finalBuf.append(getLastChangeItem(var));
                var.clearDirty();
                count++;
            }
        }

        // Nothing qualified: finalBuf is still null and LastChange is left untouched.
        if (0 == count) {
            return count;
        }

        finalBuf.append("</InstanceID>\n");
        finalBuf.append("</Event>");

        // Initialization writes synchronously without an event; normal updates mark LastChange
        // dirty and set it later through the context's serial task scheduler.
        if (allClear) {
            finalLastChangeStateVar.setValueNoEvent(finalBuf.toString());
        } else {
            // finalBuf is reassigned above, so the anonymous Runnable needs this final copy.
            final StringBuffer finalBuf2 = finalBuf;
            mDLNAContext.scheduleSerialTask(new Runnable() {
                @Override
                public void run() {
                    finalLastChangeStateVar.setDirty();
                    finalLastChangeStateVar.setValue(finalBuf2.toString());
                }
            });
        }

        return count;
    }
}
