/*
 * Wraps the "GetVolume" rendering-control action and adds a text Channel argument next to the
 * inherited InstanceID. The channel value is passed through unchanged. createResponse yields a
 * GetVolumeResponse, and the constructors target an Action, a device UDN or a Device.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetVolumeResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class GetVolumeRequest extends BaseRenderingControlRequest{

	public GetVolumeRequest(Action action) {
		super(action);
	}
	
	public GetVolumeRequest(String udn){
		super(udn,"GetVolume");
	}

	public GetVolumeRequest(Device device){
		super(device,"GetVolume");
	}
	
	@Override
	protected BaseActionResponse createResponse() {
		return new GetVolumeResponse();
	}

	public String getChannel() {
		return getArgumentValue("Channel");
	}

	public void setChannel(String channel) {
		setArgumentValue("Channel", channel);
	}
}
