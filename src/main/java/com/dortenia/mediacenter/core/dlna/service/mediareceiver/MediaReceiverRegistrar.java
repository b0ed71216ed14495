/*
 * Answers the media receiver registrar's IsAuthorized and IsValidated actions by writing "1" into
 * their Result argument and reporting success, so every device asking is told yes. The service
 * description is loaded from a template when the service is initialized. Query and response hooks
 * decline by returning false, and start and stop only report success.
 */
package com.dortenia.mediacenter.core.dlna.service.mediareceiver;

import com.dortenia.mediacenter.core.config.TemplateApplicator;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.device.InvalidDescriptionException;

public class MediaReceiverRegistrar implements IServiceControl {

    private boolean isAuthorized(Action inAction) {
        inAction.getArgument("Result").setValue("1");
        return true;
    }

    private boolean isValidated(Action inAction) {
        inAction.getArgument("Result").setValue("1");
        return true;
    }

    @Override
    public boolean actionControlReceived(ActionRequest request, Action inAction) {
        String actionName = inAction.getName();

        // Names are matched by substring, so any action whose name contains one of these words is
        // answered; all other actions return false.
        if (actionName.contains("IsAuthorized")) {
            return isAuthorized(inAction);
        } else if (actionName.contains("IsValidated")) {
            return isValidated(inAction);
        }

        return false;
    }

    @Override
    public void initialize(Service service) throws InvalidDescriptionException {
        // The template is rendered with no data model, so the description comes from the template
        // text alone.
        service.loadSCPD(TemplateApplicator.applyTemplate(
                "com/dortenia/mediacenter/core/config/serviceDescription-MediaReceiverRegistrar.ftl",
                null));
    }

    @Override
    public boolean actionControlResponsed(ActionRequest request, Action action) {
        return false;
    }

    @Override
    public boolean queryControlReceived(StateVariable stateVar) {
        return false;
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

}
