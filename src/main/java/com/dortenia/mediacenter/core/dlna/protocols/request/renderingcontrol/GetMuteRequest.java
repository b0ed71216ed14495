/*
 * Wraps the "GetMute" rendering-control action and adds a Channel argument next to the inherited
 * InstanceID. The channel is stored and returned as plain text without checks. createResponse
 * yields a GetMuteResponse, and the constructors target an Action, a UDN or a Device.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetMuteResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class GetMuteRequest extends BaseRenderingControlRequest{

	public GetMuteRequest(Action action) {
		super(action);
	}
	
	public GetMuteRequest(String udn){
		super(udn,"GetMute");
	}

	public GetMuteRequest(Device device){
		super(device,"GetMute");
	}
	
	@Override
	protected BaseActionResponse createResponse() {
		return new GetMuteResponse();
	}

	public String getChannel() {
		return getArgumentValue("Channel");
	}

	public void setChannel(String channel) {
		setArgumentValue("Channel", channel);
	}
}
