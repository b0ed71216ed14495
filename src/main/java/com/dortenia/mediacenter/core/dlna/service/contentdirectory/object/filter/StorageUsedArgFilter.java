package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;

/**
 * UPnP AV 参数过滤器
 */
public class StorageUsedArgFilter extends ArgumentFilter
{
	
	/**
	 * Instantiates a new storage used arg filter.
	 * 
	 * @param propName the prop name
	 */
	public StorageUsedArgFilter(String propName)
	{
		// Only the node name is fixed. propName may be null, in which case only the element itself
		// matches.
		super("upnp:storageUsed", propName);
	}
	
	/**
	 * Instantiates a new storage used arg filter.
	 */
	public StorageUsedArgFilter()
	{
		super("upnp:storageUsed");
	}
	
	/**
	 * Checks if is storage used.
	 * 
	 * @param nodeName the node name
	 * @return true, if is storage used
	 */
	public static boolean isStorageUsed(String nodeName)
	{
		return "upnp:storageUsed".equals(nodeName);
	}
	
	@Override
	public boolean accept(ContentNode node, String element, String prop)
	{
		// 条目节点没有storageUsed属性，过滤掉
		if (node.isItemNode() && "upnp:storageUsed".equals(element))
		{
			return false;
		}
		return super.accept(node, element, prop);
	}
}
