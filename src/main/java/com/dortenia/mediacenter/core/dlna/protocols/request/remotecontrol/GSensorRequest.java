/*
 * Builds and sends a "GSensor" remote-control action whose arguments are an integer Accuracy, the
 * float readings GX, GY and GZ, a SensorType and a long TimeStamp. Callers fill the arguments
 * through the setters and then call post. On its first call, post creates one ActionRequest with
 * method "CTRL"; each post binds that request to the action's input arguments and passes true to
 * postNotResponse. stop passes false to the same object. The returned response is marked
 * successful without reading any reply.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.remotecontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.remotecontrol.GSensorResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.ArgumentList;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

public class GSensorRequest extends BaseActionRequest{

	/**
	 * Stays null until the first post, then is reused by every later post and by stop.
	 */
	private ActionRequest mActionRequest; 
	
	public GSensorRequest(Action action){
		super(action);
	}
	
	public GSensorRequest(String udn){
		super(udn,"GSensor");
	}

	public GSensorRequest(Device device){
		super(device,"GSensor");
	}

	@Override
	protected BaseActionResponse createResponse() {
		return new GSensorResponse();
	}

	public int getAccuracy(){
		return getArgumentIntegerValue("Accuracy");
	}
	
	public void setAccuracy(int accuracy) {
		setArgumentValue("Accuracy", accuracy);
	} 
	
	/**
	 * The floats are stored as text, so each float getter throws NumberFormatException if the
	 * argument holds text that is not a number.
	 */
	public float getGX(){
		return Float.parseFloat(getArgumentValue("GX"));
	}
	
	public void setGX(float gx){
		setArgumentValue("GX", Float.toString(gx));
	} 
	
	public float getGY(){
		return Float.parseFloat(getArgumentValue("GY"));
	}
	
	public void setGY(float gy){
		setArgumentValue("GY", Float.toString(gy));
	}  
	
	public float getGZ(){
		return Float.parseFloat(getArgumentValue("GZ"));
	}
	
	public void setGZ(float gz) {
		setArgumentValue("GZ", Float.toString(gz));
	} 
	
	public int getSensorType(){
		return getArgumentIntegerValue("SensorType");
	}
	
	public void setSensorType(long sensorType) {
		setArgumentValue("SensorType", sensorType);
	}
	
	public long getTimeStamp(){
		return getArgumentLongValue("TimeStamp");
	}
	
	public void setTimeStamp(long timeStamp) { 
		setArgumentValue("TimeStamp", timeStamp);
	}
	
	/**
	 * getAction() must be non-null here, since its input argument list is read without a check.
	 * Success is set on the response whatever the posting did.
	 */
	public BaseActionResponse post() {
		BaseActionResponse actionResponse = createResponse();
		if(mActionRequest == null) {
			mActionRequest = new ActionRequest();
			mActionRequest.setMethod("CTRL");
		}
		ArgumentList actionAugList = getAction().getInputArgumentList();
		mActionRequest.setRequest(getAction(), actionAugList);
		mActionRequest.postNotResponse(true);
		actionResponse.setSuccessed(true);
		return actionResponse;
	}
	
	/**
	 * Does nothing until post has run once, because only post creates the request object.
	 */
	public void stop(){
		if(mActionRequest != null) {
			mActionRequest.postNotResponse(false);
		}
	}

}
