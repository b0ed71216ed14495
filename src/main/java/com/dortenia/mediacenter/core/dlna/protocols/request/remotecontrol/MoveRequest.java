/*
 * Builds and sends a "Move" remote-control action that carries the float offsets MoveX and MoveY
 * and an integer code in the argument named "Action". That code steers post in two ways: it
 * decides whether a fresh ActionRequest is made, and whether postNotResponse receives false or
 * true. With no bound action, post sends nothing and returns a response marked unsuccessful.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.remotecontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.remotecontrol.MoveResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.ArgumentList;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

public class MoveRequest extends BaseActionRequest{
	
	/**
	 * Kept across posts, so all moves after a code-0 post share one request object until the next
	 * code 0.
	 */
	private ActionRequest mActionRequest; 
	
	public MoveRequest(Action action){
		super(action);
	}
	
	public MoveRequest(String udn){
		super(udn,"Move");
	}

	public MoveRequest(Device device){
		super(device,"Move");
	} 
	
	@Override
	protected BaseActionResponse createResponse() {
		return new MoveResponse();
	}
	
	/**
	 * Throws NumberFormatException if the stored text is not a float.
	 */
	public float getMoveX(){
		return Float.parseFloat(getArgumentValue("MoveX"));
	}
	
	public void setMoveX(float moveX){
		setArgumentValue("MoveX", Float.toString(moveX));
	} 
	
	public float getMoveY(){
		return Float.parseFloat(getArgumentValue("MoveY"));
	}
	
	public void setMoveY(float moveY){
		setArgumentValue("MoveY", Float.toString(moveY));
	}  
	
	/**
	 * Reads the argument named "Action", not "ActionCode".
	 */
	public int getActionCode(){
		return getArgumentIntegerValue("Action");
	}
	
	public void setActionCode(int actionCode) {
		setArgumentValue("Action", actionCode);
	}
	
	/**
	 * Code 0 creates a new ActionRequest that later codes reuse;
	 * if none exists yet, the first post creates one whatever its code.
	 */
	public BaseActionResponse post() {
		BaseActionResponse actionResponse = createResponse();
		if(getAction() != null) {
			if(getActionCode() == 0 || mActionRequest == null) {
				mActionRequest = new ActionRequest();
				mActionRequest.setMethod("CTRL");
			} 
			ArgumentList actionAugList = getAction().getInputArgumentList();
			mActionRequest.setRequest(getAction(), actionAugList);
			// Example: posts with codes 0, 2, 2, 1 in turn. Code 0 makes a new request and passes
			// true. Each code 2 reuses it and passes true. Code 1 reuses it and passes false.
			if(1 == getActionCode()) {
				mActionRequest.postNotResponse(false);
			} else {
				mActionRequest.postNotResponse(true);
			}
			actionResponse.setSuccessed(true);
		}else {
			actionResponse.setSuccessed(false);
		}
		return actionResponse;
	}
	
}
