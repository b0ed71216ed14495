/*
 * Wraps the "SetVolume" rendering-control action with a text Channel and an integer DesiredVolume
 * argument, next to the inherited InstanceID. createResponse yields a SetVolumeResponse, and the
 * constructors target an Action, a device UDN or a Device.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetVolumeResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class SetVolumeRequest extends BaseRenderingControlRequest{

	public SetVolumeRequest(Action action) {
		super(action);
	}
	
	public SetVolumeRequest(String udn){
		super(udn,"SetVolume");
	}

	public SetVolumeRequest(Device device){
		super(device,"SetVolume");
	}
	
	@Override
	protected BaseActionResponse createResponse() {
		return new SetVolumeResponse();
	}

	public String getChannel() {
		return getArgumentValue("Channel");
	}

	public void setChannel(String channel) {
		setArgumentValue("Channel", channel);
	}

	public int getDesiredVolume()
	{
		return getArgumentIntegerValue("DesiredVolume");
	}
	
	/**
	 * The value is stored as given, with no range check on this side.
	 */
	public void setDesiredVolume(int value)
	{
		setArgumentValue("DesiredVolume",value);
	}
}
