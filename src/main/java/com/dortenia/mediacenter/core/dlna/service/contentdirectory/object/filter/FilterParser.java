/*
 * Decides which elements and attributes of a content node are output by combining ArgumentFilter
 * entries. A fixed set of defaults is always installed first: the id, parentID and restricted
 * attributes and the dc:title and upnp:class elements. Each entry of a filter string is then
 * added, and accept succeeds as soon as any entry accepts.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter;

import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 过滤器解析
 */
public class FilterParser implements IFilter
{
	
	private List<ArgumentFilter> filterList = null;
	
	/**
	 * Instantiates a new filter parser.
	 * 
	 * @param filter the filter
	 */
	public FilterParser(String filter)
	{
		parse(filter);
	}
	
	/**
	 * Instantiates a new filter parser.
	 */
	public FilterParser()
	{
		initFilterList();
	}
	
	private void initFilterList()
	{
		filterList = new ArrayList<ArgumentFilter>();
		filterList.add(new ArgumentFilter(null, "id"));
		filterList.add(new ArgumentFilter(null, "parentID"));
		filterList.add(new ArgumentFilter(null, "restricted"));
		filterList.add(new ArgumentFilter("dc:title", null));
		filterList.add(new ArgumentFilter("upnp:class", null));
	}
	
	private void parse(String input)
	{
		initFilterList();
		// Commas and spaces both separate entries, and runs of them yield no empty tokens. So
		// "dc:title, res@size" gives "dc:title" and "res@size", and each is then split on "@" into
		// node and property names.
		StringTokenizer st = new StringTokenizer(input, ", ");
		while (st.hasMoreTokens())
		{
			String str = st.nextToken();
			ArgumentFilter arg = new ArgumentFilter(str);
			// Entries recognised as res or upnp:storageUsed are replaced by their specialised
			// filters, which are built from the property part only. Other entries are added as
			// parsed.
			if (ResFilter.isRes(arg.getNodeName()))
			{
				ResFilter f = new ResFilter(arg.getPropName());
				filterList.add(f);
			}
			else if (StorageUsedFilter.isStorageUsed(arg.getNodeName()))
			{
				StorageUsedArgFilter s = new StorageUsedArgFilter(arg.getPropName());
				filterList.add(s);
			}
			else
			{
				filterList.add(arg);
			}
		}
	}
	
	@Override
	public boolean accept(ContentNode node, String element, String prop)
	{
		if (CollectionUtils.isEmpty(filterList))
		{
			return false;
		}
		// Filters are tried in insertion order and the first match wins, so the defaults are
		// checked before any parsed or added entries.
		for (int i = 0; i < filterList.size(); i++)
		{
			ArgumentFilter f = filterList.get(i);
			if (f.accept(node, element, prop))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds the filter.
	 * 
	 * @param nodeName the node name
	 * @param propName the prop name
	 */
	public void addFilter(String nodeName, String propName)
	{
		ArgumentFilter f = new ArgumentFilter(nodeName, propName);
		this.filterList.add(f);
	}
	
	/**
	 * Adds the filter.
	 * 
	 * @param f the filter
	 */
	public void addFilter(ArgumentFilter f)
	{
		this.filterList.add(f);
	}
	
}
