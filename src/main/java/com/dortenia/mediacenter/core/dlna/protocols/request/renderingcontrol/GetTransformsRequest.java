/*
 * Wraps the "GetTransforms" rendering-control action. It adds no arguments beyond the inherited
 * InstanceID, and its constructors target an Action, a device UDN or a Device. createResponse
 * yields a GetTransformsResponse.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetTransformsResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class GetTransformsRequest extends BaseRenderingControlRequest{

	public GetTransformsRequest(Action action) {
		super(action);
	}
	
	public GetTransformsRequest(String udn){
		super(udn,"GetTransforms");
	}

	public GetTransformsRequest(Device device){
		super(device,"GetTransforms");
	}
	
	@Override
	protected BaseActionResponse createResponse() {
		return new GetTransformsResponse();
	}

}
