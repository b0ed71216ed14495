package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.upnp.soap.SOAPRequest;

/**
 * A SOAP control request to a service: an action or a QueryStateVariable.
 */
public class ControlRequest extends SOAPRequest {

    public static final String QUERY_SOAPACTION = UPnP.XMLNS_CONTROL + "#QueryStateVariable";

    private String requestHost = "";

    private int requestPort = HTTP.DEFAULT_PORT;

    public ControlRequest() {
    }

    public ControlRequest(HTTPRequest httpReq) {
        super(httpReq);
    }

    public boolean isQueryControl() {
        return QUERY_SOAPACTION.equals(getSOAPAction());
    }

    /**
     * Addresses this request to the service's control URL, made absolute by its device's URLBase
     * or location.
     */
    protected void setRequestHost(Service service) {
        String ctrlURL = service.getControlURL();
        Device rootDevice = service.getRootDevice();
        if (rootDevice != null) {
            ctrlURL = rootDevice.getAbsoluteURL(ctrlURL);
        }
        setURI(ctrlURL, true);
        requestHost = HTTP.getHost(ctrlURL);
        requestPort = HTTP.getPort(ctrlURL);
    }

    public String getRequestHost() {
        return requestHost;
    }

    public int getRequestPort() {
        return requestPort;
    }
}
