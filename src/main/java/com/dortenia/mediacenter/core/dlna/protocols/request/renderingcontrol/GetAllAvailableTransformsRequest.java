/*
 * Wraps the "GetAllAvailableTransforms" rendering-control action. It adds no arguments beyond the
 * inherited InstanceID, and its constructors target an Action, a device UDN or a Device.
 * createResponse yields a GetAllAvailableTransformsResponse for this action.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetAllAvailableTransformsResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class GetAllAvailableTransformsRequest extends BaseRenderingControlRequest{

	public GetAllAvailableTransformsRequest(Action action) {
		super(action);
	}
	
	public GetAllAvailableTransformsRequest(String udn){
		super(udn,"GetAllAvailableTransforms");
	}

	public GetAllAvailableTransformsRequest(Device device){
		super(device,"GetAllAvailableTransforms");
	}
	
	@Override
	protected BaseActionResponse createResponse() {
		return new GetAllAvailableTransformsResponse();
	}

}
