/*
 * Serves UPnP RenderingControl actions for a media renderer. Actions that carry an InstanceID must
 * give "0", and then go to handlers that read or change volume, mute and display transforms on the
 * device's play controller and copy accepted values into state variables. Volume is converted
 * between the UPnP range, whose top is the maximum of the Volume variable's allowed range, and a
 * 15-step controller scale. LastChange is rebuilt after SetMute or SetVolume responses, and a new
 * LastChange subscription first reloads mute and volume from the controller. X_SetTransforms
 * relies on initializeStateVariables having built the allowed transforms and on start having
 * created the settings it updates.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.service.AbstractService;
import com.dortenia.mediacenter.core.dlna.service.IPlayController;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.Transform;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformAllowedValueRange;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformItem;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformList;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformSettings;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformValue;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.upnp.UPnPStatus;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.control.NewSubEventListener;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.Parser;
import com.dortenia.mediacenter.core.xml.ParserException;
import com.dortenia.mediacenter.core.xml.XML;
import com.dortenia.mediacenter.dlna.dmr.MediaRenderer;

import java.util.List;

public class RenderingControl extends AbstractService {

    /**
     * Allowed transforms, built in initializeStateVariables; while it is null, isValidTransform
     * rejects every transform.
     */
    private TransformList mTransformList;

    /**
     * Current transform settings: start creates them empty, actionSetTransforms adds or updates
     * entries, and stop sets them back to null.
     */
    private TransformSettings mTransformSettings;

    /**
     * Builds two unshared transforms, with every bound held as a string. Zoom runs from 1 to 400
     * pct in steps of 20 and is inactive at 100. Volume runs from 0 to 100 in steps of 1, is
     * inactive at 50 and has no unit.
     */
    private TransformList getTransformList() {
        TransformList transformList = new TransformList();

        Transform tempTransform = new Transform("Zoom");
        tempTransform.setFriendlyName("Zoom");
        tempTransform.setShared(false);

        TransformAllowedValueRange allowValueRange = new TransformAllowedValueRange();
        allowValueRange.setInactiveValue("100");
        allowValueRange.setUnit("pct");
        allowValueRange.setMinimum("1");
        allowValueRange.setMaximum("400");
        allowValueRange.setStep("20");

        tempTransform.setAllowedValueRange(allowValueRange);
        transformList.addTransform(tempTransform);

        tempTransform = new Transform("Volume");
        tempTransform.setFriendlyName("Volume");
        tempTransform.setShared(false);

        allowValueRange = new TransformAllowedValueRange();
        allowValueRange.setInactiveValue("50");
        allowValueRange.setMinimum("0");
        allowValueRange.setMaximum("100");
        allowValueRange.setStep("1");

        tempTransform.setAllowedValueRange(allowValueRange);
        transformList.addTransform(tempTransform);

        return transformList;
    }

    private TransformSettings getTransformSettings() {
        TransformSettings transformSettings = new TransformSettings();
        return transformSettings;
    }

    /**
     * A transform passes only if its name is in the allowed list, its value list is non-null and
     * non-empty, and every value passes the allowed transform's isValidValue.
     */
    private boolean isValidTransform(Transform transform) {
        if (mTransformList == null) {
            return false;
        }

        Transform validTransform = mTransformList.getTransform(transform.getTransformName());
        if (validTransform == null) {
            return false;
        }

        List<TransformValue> valueList = transform.getTransformValueList();
        if (valueList == null) {
            return false;
        }

        for (int i = 0; i < valueList.size(); i++) {
            TransformValue value = valueList.get(i);

            if (!validTransform.isValidValue(value.getValue())) {
                return false;
            }
        }

        // An empty list gets through the loop without a check, so it is rejected here.
        return !valueList.isEmpty();
    }

    /**
     * Sets the INVALID_ARGS status and returns false, so a handler can return this call's result
     * directly.
     */
    private boolean returnInvalidArgs(Action inAction) {
        inAction.setStatus(UPnPStatus.INVALID_ARGS, "Invalid Args");
        return false;
    }

    @Override
    public boolean actionControlReceived(ActionRequest request, Action inAction) {
        boolean isInstanceIDLegal;
        String actionName = inAction.getName();
        String instanceIDStr = inAction.getArgumentValue("InstanceID");

        // 判断参数InstanceID的合法性
        isInstanceIDLegal = false;
        // The InstanceID check runs only when the action declares that argument. "abc" gives
        // Invalid Args. "1", an empty value or a missing value gives 702. Only "0" passes.
        if (inAction.getArgument("InstanceID") != null) {
            // 参数InstanceID非法
            if ((!StringUtils.isEmptyObj(instanceIDStr)) && !instanceIDStr.matches("\\d+")) {
                return returnInvalidArgs(inAction);
            } else if (!StringUtils.isEmptyObj(instanceIDStr)
                    && ("0".equals(instanceIDStr))) {
                isInstanceIDLegal = true;
            }

            if (!isInstanceIDLegal) {
                inAction.setStatus(702, "Invalid InstanceID");
                return false;
            }
        }

        // FactoryDefaults is the only preset. SelectPreset accepts that name without changing
        // anything and answers any other name with 701.
        if ("ListPresets".equals(actionName)) {
            inAction.setArgumentValue("CurrentPresetNameList", "FactoryDefaults");
            return true;
        } else if ("SelectPreset".equals(actionName)) {
            String presetName = inAction.getArgumentValue("PresetName");
            if (!"FactoryDefaults".equals(presetName)) {
                inAction.setStatus(701, "Invalid Name");
                return false;
            } else {
                return true;
            }
        } else if ("GetVolume".equals(actionName)) {
            return actionGetVolume(inAction);
        } else if ("SetVolume".equals(actionName)) {
            return actionSetVolume(inAction);
        } else if ("GetMute".equals(actionName)) {
            return actionGetMute(inAction);
        } else if ("SetMute".equals(actionName)) {
            return actionSetMute(inAction);
        } else if ("X_GetAllowedTransforms".equals(actionName)) {
            return actionGetAllowedTransforms(inAction);
        } else if ("X_GetAllAvailableTransforms".equals(actionName)) {
            return actionGetAllAvailableTransforms(inAction);
        } else if ("X_GetTransforms".equals(actionName)) {
            return actionGetTransforms(inAction);
        } else if ("X_SetTransforms".equals(actionName)) {
            return actionSetTransforms(inAction);
        } else {
            // Action names not handled here go to AbstractService.
            return super.actionControlReceived(request, inAction);
        }
    }

    @Override
    public boolean actionControlResponsed(ActionRequest request, Action action) {
        String actionName = action.getName();

        // After a SetMute or SetVolume response, LastChange is rebuilt so that subscribers see the
        // new values, and the superclass is skipped.
        if ("SetMute".equals(actionName) || "SetVolume".equals(actionName)) {
            updateLastChangeStateVariable();
            return true;
        }

        return super.actionControlResponsed(request, action);
    }

    /**
     * Copies the current value of the named state variable into the action's output argument.
     */
    public boolean actionGetAllAvailableTransforms(Action inAction) {
        return inAction
                .setArgumentValueFromRelatedStateVariable("AllAllowedTransformSettings");
    }

    public boolean actionGetAllowedTransforms(Action inAction) {
        return inAction
                .setArgumentValueFromRelatedStateVariable("CurrentAllowedTransformSettings");
    }

    public boolean actionGetMute(Action inAction) {
        String channelName = inAction.getArgumentValue("Channel");

        if (!"Master".equals(channelName)) {
            return returnInvalidArgs(inAction);
        }

        // When the controller reports volume 0, mute comes from the stored Mute variable instead
        // of the controller's isMute.
        if (getPlayController().getVolume() == 0) {
            inAction.setArgumentValue("CurrentMute", "1".equals(getStateVariableValue("Mute")) ? 1 : 0);
        } else {
            inAction.setArgumentValue("CurrentMute", getPlayController().isMute() ? 1 : 0);
        }

        return true;
    }

    public boolean actionGetTransforms(Action ia) {
        return ia.setArgumentValueFromRelatedStateVariable("CurrentTransformValues");
    }

    public boolean actionGetVolume(Action inAction) {
        String channelName = inAction.getArgumentValue("Channel");

        if (!"Master".equals(channelName)) {
            return returnInvalidArgs(inAction);
        }

        // Controller volume is scaled up to the UPnP range, rounded, and clamped to 0..max. With a
        // max of 100, controller 7 gives 7 × 6.667 + 0.5 = 47.17, which becomes 47. With a max of
        // 15 or less, the controller value is returned as it is.
        int maxVolume = Integer.parseInt(getStateVariable("Volume").getAllowedValueRange().getMaximum());
        if (maxVolume > 15) {
            int volume = getPlayController().getVolume();
            volume = (int) (volume * ((double) maxVolume / 15.0) + 0.5);
            if (volume > maxVolume) {
                volume = maxVolume;
            }
            if (volume < 0) {
                volume = 0;
            }

            inAction.setArgumentValue("CurrentVolume", volume);
        } else {
            inAction.setArgumentValue("CurrentVolume", getPlayController().getVolume());
        }

        return true;
    }

    public boolean actionSetMute(Action inAction) {
        String channelName = inAction.getArgumentValue("Channel");

        if (!"Master".equals(channelName)) {
            return returnInvalidArgs(inAction);
        }

        // DesiredMute accepts "1", "0" and, in any letter case, yes/no and true/false; any other
        // value gives Invalid Args.
        boolean bmute, setMuteResult;
        String muteStr = inAction.getArgumentValue("DesiredMute");
        // Mute状态为"1","true","Yes",则将Mute状态设置为TRUE
        if ("1".equals(muteStr) || "yes".equalsIgnoreCase(muteStr) || "true".equalsIgnoreCase(muteStr)) {
            bmute = true;
        }
        // Mute状态为"0","false","No",则将Mute状态设置为FALSE
        else if ("0".equals(muteStr) || "no".equalsIgnoreCase(muteStr) || "false".equalsIgnoreCase(muteStr)) {
            bmute = false;
        }
        // 否则返回错误
        else {
            return returnInvalidArgs(inAction);
        }

        // The Mute variable changes only when the controller accepts the change, and the
        // controller's result is what is returned.
        setMuteResult = getPlayController().setMute(bmute);
        if (setMuteResult == true) {
            setStateVariable("Mute", bmute ? 1 : 0);
        }

        return setMuteResult;
    }

    /**
     * Parses the DesiredTransformValues XML, which must have a TransformSettings root with at
     * least one transform. Only the first transform is checked and applied. Each failure returns
     * false without setting an error status.
     */
    public boolean actionSetTransforms(Action inAction) {
        String desiredTransformValStr = inAction.getArgumentValue("DesiredTransformValues");
        if (desiredTransformValStr == null) {
            return false;
        }

        Parser parser = UPnP.getXMLParser();
        Node rootNode;
        try {
            rootNode = parser.parse(desiredTransformValStr);
            if (!TransformSettings.isTransformSettingsNode(rootNode)) {
                return false;
            }

            TransformSettings transformSettings = new TransformSettings(rootNode);
            if (transformSettings.getTransformNNodes() <= 0) {
                return false;
            }

            Transform transform = transformSettings.getTransform(0);
            if (!isValidTransform(transform)) {
                return false;
            }

            // The transform is recorded in the settings before it is sent to the controller.
            mTransformSettings.addOrUpdateTransform(transform);
            TransformItem transformItem = new TransformItem(transform);

            getPlayController().execTransform(transformItem);
            return true;

        } catch (ParserException e) {
            return false;
        }
    }

    public boolean actionSetVolume(Action inAction) {
        String channelName;
        int volume = 0;
        try {
            // Check Channel Value
            channelName = inAction.getArgumentValue("Channel");
            if (!"Master".equals(channelName)) {
                return returnInvalidArgs(inAction);
            }

            // Check DesiredVolume Value
            String desiredVolumeStr = inAction.getArgumentValue("DesiredVolume");
            if (StringUtils.isEmptyObj(desiredVolumeStr)) {
                return returnInvalidArgs(inAction);
            }

            // Ratio between the UPnP volume range and the play controller's scale of 15 (SysUtils),
            // the scale GetVolume reads back
            int maxVolume = Integer.parseInt(getStateVariable("Volume").getAllowedValueRange().getMaximum());
            // A ratio of 1 leaves the requested value unscaled when the UPnP maximum is 15 or
            // less.
            double volumeStepRatio = 1.0;

            if (maxVolume > 15) {
                volumeStepRatio = maxVolume / 15.0;
            }

            volume = Integer.parseInt(desiredVolumeStr);

            // The range check uses the UPnP value, before it is scaled down.
            if (volume < 0 || volume > maxVolume) {
                return returnInvalidArgs(inAction);
            }

            // Scales down with rounding. With a max of 100, 47 / 6.667 + 0.5 = 7.55, which becomes
            // 7, and 100 becomes 15.
            volume = (int) (volume / volumeStepRatio + 0.5);

            boolean setVolumeResult = getPlayController().adjustVolume(volume);
            if (setVolumeResult == true) {
                // The Volume variable keeps the requested UPnP value, not the rounded controller
                // step.
                setStateVariable("Volume", Integer.parseInt(desiredVolumeStr));
            }

            return setVolumeResult;

        } catch (NumberFormatException e) {
            return returnInvalidArgs(inAction);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected String getLastChangeItem(StateVariable stateVar) {
        // Mute and Volume are written with the Master channel and an escaped value, for example
        // <Volume channel="Master" val="47"/>; other variables use the superclass format.
        if (!"Mute".equals(stateVar.getName()) && !"Volume".equals(stateVar.getName())) {
            return super.getLastChangeItem(stateVar);
        } else {
            return "<" + stateVar.getName() + " channel=\"Master\" val=\""
                    + XML.escapeXMLChars(stateVar.getValue()) + "\"/>\n";
        }
    }

    /**
     * Requires the owning device to be a MediaRenderer, because the cast fails for any other
     * device.
     */
    public IPlayController getPlayController() {
        return ((MediaRenderer) dlnaDevice).getPlayController();
    }

    @Override
    public void initializeStateVariables() {
        // 初始化系统参数"A_ARG_TYPE_InstanceID"
        setStateVariable("A_ARG_TYPE_InstanceID", "0");

        // 初始化系统参数"A_ARG_TYPE_Channel"
        setStateVariable("A_ARG_TYPE_Channel", "Master");

        // 初始化系统参数"PresetNameList"
        setStateVariable("PresetNameList", "FactoryDefaults");

        // The listener runs when a new LastChange subscription arrives, so the first event carries
        // the controller's live mute and volume.
        StateVariable stateVar = this.getStateVariable("LastChange");
        if (null != stateVar) {
            stateVar.setEventListener(new NewSubEventListener() {
                @Override
                public boolean eventNewSubscriptionRecieved(StateVariable stateVar) {

                    if (null != getPlayController()) {
                        setStateVariable("Mute", getPlayController().isMute() ? 1 : 0);
                        int volume = getPlayController().getVolume();
                        int maxVolume = Integer.parseInt(getStateVariable("Volume").getAllowedValueRange()
                                .getMaximum());

                        if (maxVolume > 15) {
                            // Unlike actionGetVolume, this truncates without adding 0.5, so
                            // controller 7 with a max of 100 gives 46 here.
                            volume = (int) (volume * ((double) maxVolume / 15.0));
                            if (volume > maxVolume) {
                                volume = maxVolume;
                            }
                            if (volume < 0) {
                                volume = 0;
                            }

                            setStateVariable("Volume", volume);
                        } else {
                            setStateVariable("Volume", volume);
                        }
                    }

                    // LastChange is rebuilt after Mute and Volume are refreshed so that it
                    // includes them.
                    initLastChangeStateVariable();
                    return true;
                }
            });
        }
        // Built after the state variables, so isValidTransform can work once initialization has
        // finished.
        mTransformList = getTransformList();
    }

    @Override
    public boolean start() {
        // The superclass result is ignored, and start always reports success.
        super.start();

        mTransformSettings = getTransformSettings();
        setStateVariable("X_TransformSettings", mTransformSettings.toString());

        return true;
    }

    @Override
    public boolean stop() {
        boolean bStop = super.stop();
        // After stop, mTransformSettings is null until start runs again.
        mTransformSettings = null;
        return bStop;
    }

    @Override
    public String getServiceMetaXmlns() {
        // The metadata namespace for RenderingControl, used in the LastChange event XML.
        return "urn:schemas-upnp-org:metadata-1-0/RCS/";
    }
}
