/*
 * Wraps the "SetMute" rendering-control action with a text Channel and a DesiredMute argument. The
 * boolean mute flag is carried as the integer 1 or 0 rather than as text. createResponse yields a
 * SetMuteResponse.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetMuteResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class SetMuteRequest extends BaseRenderingControlRequest{

	public SetMuteRequest(Action action) {
		super(action);
	}
	
	public SetMuteRequest(String udn){
		super(udn,"SetMute");
	}

	public SetMuteRequest(Device device){
		super(device,"SetMute");
	}
	
	@Override
	protected BaseActionResponse createResponse() {
		return new SetMuteResponse();
	}

	public String getChannel() {
		return getArgumentValue("Channel");
	}

	public void setChannel(String channel) {
		setArgumentValue("Channel", channel);
	}

	/**
	 * Only an integer value of exactly 1 reads as muted; 0 or any other number reads as not muted.
	 */
	public boolean isMute() {
		return (getArgumentIntegerValue("DesiredMute") == 1) ? true : false;
	}

	/**
	 * true is stored as 1 and false as 0, the same pair that isMute maps back.
	 */
	public void setMute(boolean desiredMute) {
		int value = desiredMute ? 1 : 0;
		setArgumentValue("DesiredMute", value);
	}
}
