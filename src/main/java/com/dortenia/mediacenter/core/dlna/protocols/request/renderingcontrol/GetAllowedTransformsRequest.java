/*
 * Wraps the "GetAllowedTransforms" rendering-control action. It adds no arguments beyond the
 * inherited InstanceID, and its constructors target an Action, a device UDN or a Device.
 * createResponse yields a GetAllowedTransformsResponse.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetAllowedTransformsResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class GetAllowedTransformsRequest extends BaseRenderingControlRequest{

	public GetAllowedTransformsRequest(Action action) {
		super(action);
	}
	
	public GetAllowedTransformsRequest(String udn){
		super(udn,"GetAllowedTransforms");
	}

	public GetAllowedTransformsRequest(Device device){
		super(device,"GetAllowedTransforms");
	}
	
	@Override
	protected BaseActionResponse createResponse() {
		return new GetAllowedTransformsResponse();
	}

}
