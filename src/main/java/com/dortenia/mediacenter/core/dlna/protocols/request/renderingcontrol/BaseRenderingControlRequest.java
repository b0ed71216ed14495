/*
 * Shared base for the rendering-control requests that adds the InstanceID text argument. The
 * subclasses pass their action name as the second constructor argument and each supplies its own
 * createResponse.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public abstract class BaseRenderingControlRequest extends BaseActionRequest {

	public BaseRenderingControlRequest(Action action) {
		super(action);
	}
	
	public BaseRenderingControlRequest(String udn,String serviceName){
		super(udn,serviceName);
	}

	public BaseRenderingControlRequest(Device device,String serviceName){
		super(device,serviceName);
	}
	
	public String getInstanceID()
	{
		return getArgumentValue("InstanceID");
	}
	
	public void setInstanceID(String id)
	{
		setArgumentValue("InstanceID", id);
	}
	
	/**
	 * Stores InstanceID as the text "0", for callers that have no specific instance.
	 */
	public void setDefaultInstanceID()
	{
		setArgumentValue("InstanceID", "0");
	}
}
