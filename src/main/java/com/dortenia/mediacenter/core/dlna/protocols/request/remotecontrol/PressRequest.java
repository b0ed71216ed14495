/*
 * Wraps the "Press" remote-control action with an integer KeyCode and a LongPress flag stored as
 * the text "true" or "false". It adds no posting logic of its own; the constructors pick an
 * Action, a UDN or a Device as the target.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.remotecontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.remotecontrol.PressResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class PressRequest extends BaseActionRequest{
	
	public PressRequest(Action action){
		super(action);
	}
	
	public PressRequest(String udn){
		super(udn,"Press");
	}

	public PressRequest(Device device){
		super(device,"Press");
	}

	@Override
	protected BaseActionResponse createResponse() {
		return new PressResponse();
	}

	public int getKeyCode(){
		return getArgumentIntegerValue("KeyCode");
	}
	
	public void setKeyCode(int keyCode) {
		setArgumentValue("KeyCode", keyCode);
	} 
	
	/**
	 * Boolean.valueOf gives true only for "true" in any letter case, so a missing or different
	 * value reads as false.
	 */
	public boolean isLongPress(){
		return Boolean.valueOf(getArgumentValue("LongPress"));
	}
	
	public void setLongPress(boolean longPress){
		setArgumentValue("LongPress", String.valueOf(longPress));
	} 
}
