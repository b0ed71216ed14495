/*
 * Wraps the "LeftClick" remote-control action, which has no arguments of its own. The constructors
 * target an existing Action, a device UDN or a Device, and createResponse supplies a
 * LeftClickResponse.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.remotecontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.remotecontrol.LeftClickResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class LeftClickRequest extends BaseActionRequest{
	
	public LeftClickRequest(Action action){
		super(action);
	}
	
	public LeftClickRequest(String udn){
		super(udn,"LeftClick");
	}

	public LeftClickRequest(Device device){
		super(device,"LeftClick");
	} 
	
	@Override
	protected BaseActionResponse createResponse() {
		return new LeftClickResponse();
	}
}
