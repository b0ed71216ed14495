/*
 * Wraps the "SetTransforms" rendering-control action. Its DesiredTransformValues argument holds
 * the string form of a TransformSettings object. Each setTransform overload either builds a
 * Transform from a name and a text or integer value, or takes one ready-made. All of them then
 * pass it to setTransformSetting, which wraps it and writes the argument.
 */
package com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetTransformsResponse;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.Transform;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformSettings;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

public class SetTransformsRequest extends BaseRenderingControlRequest{

	public SetTransformsRequest(Action action) {
		super(action);
	}
	
	public SetTransformsRequest(String udn){
		super(udn,"SetTransforms");
	}

	public SetTransformsRequest(Device device){
		super(device,"SetTransforms");
	}
	
	/**
	 * Builds a new TransformSettings on each call, so the argument is set from settings holding
	 * only this one transform; a second setTransform call does not add to the first one.
	 */
	private void setTransformSetting(Transform transform)
	{
		TransformSettings settings = new TransformSettings();
		settings.addTransform(transform);
		setArgumentValue("DesiredTransformValues",settings.toString());
	}
	
	/**
	 * Returns the serialized settings text as it was stored, not a parsed Transform.
	 */
	public String getTransformSetting()
	{
		return getArgumentValue("DesiredTransformValues");
	}
	
	public void setTransform(String name,String value)
	{
		Transform transform = new Transform(name);
		transform.setTransformValue(value);
		setTransformSetting(transform);
	}
	
	public void setTransform(Transform transform)
	{
		setTransformSetting(transform);
	}
	
	public void setTransform(String name,int value)
	{
		Transform transform = new Transform(name);
		transform.setTransformValue(value);
		setTransformSetting(transform);
	}
	
	@Override
	protected BaseActionResponse createResponse() {
		return new SetTransformsResponse();
	}

}
