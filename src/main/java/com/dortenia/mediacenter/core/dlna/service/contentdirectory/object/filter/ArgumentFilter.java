package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;

/**
 * UPnP AV 参数过滤器
 */
public class ArgumentFilter implements IFilter
{
	
	private String nodeName = null;
	
	private String propName = null;
	
	/**
	 * Instantiates a new argument filter.
	 * 
	 * @param nodeName the node name
	 * @param propName the prop name
	 */
	public ArgumentFilter(String nodeName, String propName)
	{
		super();
		this.nodeName = nodeName;
		this.propName = propName;
	}
	
	/**
	 * Instantiates a new argument filter.
	 * 
	 * @param input the input
	 */
	public ArgumentFilter(String input)
	{
		// Input has the form "node@prop". "res@size" gives node "res" and prop "size", while "@id"
		// gives node "" and prop "id". Empty input or more than one "@" leaves both null, so
		// accept always returns false.
		if (!isEmpty(input))
		{
			String[] atParts = input.split("@");
			if (atParts.length == 1)
			{
				this.nodeName = atParts[0];
			}
			else if (atParts.length == 2)
			{
				this.nodeName = atParts[0];
				this.propName = atParts[1];
			}
		}
	}
	
	private boolean isEmpty(String str)
	{
		return StringUtils.isEmptyObj(str);
	}
	
	@Override
	public boolean accept(ContentNode node, String element, String prop)
	{
		// With no node name, the filter matches by attribute name on any element. With a node
		// name, it matches that element itself (empty prop) and only the attribute named by
		// propName.
		if (isEmpty(nodeName) && isEmpty(propName))
		{
			return false;
		}
		// 如果节点Name是空的，需要判断属性部分是否和定义的相同
		if (isEmpty(nodeName))
		{
			if (propName.equals(prop))
			{
				return true;
			}
		}
		else
		{
			if (nodeName.equals(element))
			{
				if (isEmpty(prop))
				{
					return true;
				}
				else if (!isEmpty(propName) && propName.equals(prop))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Gets the node name.
	 * 
	 * @return the node name
	 */
	public String getNodeName()
	{
		return nodeName;
	}
	
	/**
	 * Gets the prop name.
	 * 
	 * @return the prop name
	 */
	public String getPropName()
	{
		return propName;
	}
	
	/**
	 * Sets the node name.
	 * 
	 * @param nodeName the new node name
	 */
	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
	
	/**
	 * Sets the prop name.
	 * 
	 * @param propName the new prop name
	 */
	public void setPropName(String propName)
	{
		this.propName = propName;
	}
}
