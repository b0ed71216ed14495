package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;

/**
 * UPnP AV 参数过滤器
 */
public class StorageUsedFilter extends ArgumentFilter
{

	/**
	 * Instantiates a new storage used prop filter.
	 * 
	 * @param propName the prop name
	 */
	public StorageUsedFilter(String propName)
	{
		super("upnp:storageUsed", propName);
	}

	/**
	 * Instantiates a new storage used prop filter.
	 */
	public StorageUsedFilter()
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
		return true;
	}
}
