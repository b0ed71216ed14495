/*
 * Turns a content-directory XML result into a ContentItemList. The text is parsed into a DOM,
 * every "container" element becomes a ContainerItem and every "item" element a MediaItem. Each
 * builder reads known attributes and then known child elements. Items without a media class keep a
 * class derived from their protocol info; items with neither are dropped. Parse failures are
 * printed, and the list built up to that point is returned.
 */
package com.dortenia.mediacenter.core.dlna.media;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.enumeration.WriteStatus;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ProtocolInfoFakeNode;
import com.dortenia.mediacenter.core.upnp.Argument;
import com.dortenia.mediacenter.dlna.dmp.model.ContainerItem;
import com.dortenia.mediacenter.dlna.dmp.model.ContentItemList;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.dmp.model.ObjectIdentity;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 媒体文件解析器。
 */
public class MediaParser
{
	/**
	 * Used only to log a replacement resource URL.
	 */
	private static Log logger = LogFactory.getLog(MediaParser.class);

	/**
	 * Names are compared exactly against attribute names or qualified element names including
	 * their prefix; the factory is left namespace-unaware, so getNodeName returns the prefixed
	 * form.
	 */
	public static final String TAG_ID = "id";
	public static final String TAG_PARENT_ID = "parentID";
	public static final String TAG_TITLE = "dc:title";
	public static final String TAG_UPNP_CLASS = "upnp:class";
	public static final String TAG_CHILD_COUNT = "childCount";

	public static final String TAG_UPNP_WRITESTATUS = "upnp:writeStatus";
	public static final String TAG_UPNP_STORAGEUSED = "upnp:storageUsed";
	public static final String TAG_UPNP_CREATE_CLASS = "upnp:createClass";
	public static final String TAG_UPNP_SEARCH_CLASS = "upnp:searchClass";
	public static final String TAG_CREATOR = "dc:creator";
	
	public static final String TAG_UPNP_ALBUM = "upnp:album";
	public static final String TAG_UPNP_ARTIST = "upnp:artist";
	public static final String TAG_DATE = "dc:date";
	public static final String TAG_RESTRICTED = "restricted";
	public static final String TAG_RES = "res";
	public static final String TAG_PROTOCOL = "protocolInfo";
	public static final String TAG_SIZE = "size";
	public static final String TAG_DURATION = "duration";
	public static final String TAG_RESOLUTION = "resolution";
	public static final String TAG_DLNA_IFOFILE_URI = "dlna:ifoFileURI";

	/**
	 * 将Xml解析成ContentItemList列表
	 * 
	 * @param arg
	 * @return
	 */
	public static ContentItemList parseResult(Argument arg)
	{
		String result = arg.getValue();
		// Delegates to the string overload.
		return parseResult(result);
	}

	/**
	 * 将 XML 串解析成 ContentItemList 列表。
	 * 
	 * @param xmlResult XML 字符串
	 * @return ContentItemList
	 */
	public static ContentItemList parseResult(String xmlResult)
	{
		ContentItemList itemList = new ContentItemList();
		// Without text to parse, an empty list is returned rather than null.
		if (!StringUtils.hasLength(xmlResult))
		{
			return itemList;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from remote content
		try
		{
			// If the parser rejects either feature, the exception is ignored and parsing goes
			// ahead with the factory defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
		}

		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));

			// container
			NodeList containers = document.getElementsByTagName("container");
			for (int i = 0; i < containers.getLength(); i++)
			{
				ContainerItem item = buildContainerItem(containers.item(i));
				itemList.add(item);
			}

			// MediaItem
			NodeList medias = document.getElementsByTagName("item");
			for (int i = 0; i < medias.getLength(); i++)
			{
				MediaItem item = buildMediaItem(medias.item(i));
				// An item is kept when its class is a media class, or when it has protocolInfo, in
				// which case its class is replaced by the default for the MIME read from that
				// protocolInfo; otherwise it is skipped.
				if (MediaClassType.isMediaClass(item.getObjectClass()))
				{
					itemList.add(item);
				}
				else if (StringUtils.hasLength(item.getProtocolInfo()))
				{
					ProtocolInfoFakeNode fakeNode = new ProtocolInfoFakeNode(item.getProtocolInfo());
					String objectClass = MediaClassType.getDefaultObjectClass(fakeNode.getMIME());
					item.setObjectClass(objectClass);
					itemList.add(item);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return itemList;
	}

	private static ContainerItem buildContainerItem(Node containerNode)
	{
		ContainerItem c = new ContainerItem();

		NamedNodeMap attrs = containerNode.getAttributes();
		if (attrs != null)
		{
			int len = attrs.getLength();
			for (int i = 0; i < len; i++)
			{
				Node node = attrs.item(i);
				String name = node.getNodeName();
				String value = node.getNodeValue();
				if (TAG_ID.equals(name))
				{
					c.setId(new ObjectIdentity(value));
				}
				else if (TAG_PARENT_ID.equals(name))
				{
					c.setParentId(new ObjectIdentity(value));
				}
				else if (TAG_CHILD_COUNT.equals(name))
				{
					// A missing or non-numeric childCount gives -1.
					c.setChildCount(convertInt(value));
				}
				else if (TAG_RESTRICTED.equals(name))
				{
					c.setRestricted(convertBoolean(value));
				}
			}
		}

		NodeList nodes = containerNode.getChildNodes();
		int len = nodes.getLength();

		for (int i = 0; i < len; i++)
		{
			Node currNode = nodes.item(i);

			// Empty elements and whitespace text nodes have no first child and are skipped; only
			// the first child's value is read, which is null if that child is an element.
			Node contentNode = currNode.getFirstChild();
			if (contentNode == null)
			{
				continue;
			}

			String name = currNode.getNodeName();
			String value = contentNode.getNodeValue();

			if (TAG_TITLE.equals(name))
			{
				c.setTitle(value);
			}
			else if (TAG_CREATOR.equals(name))
			{
				c.setCreator(value);
			}
			else if (TAG_UPNP_CLASS.equals(name))
			{
				c.setObjectClass(value);
			}
			else if (TAG_UPNP_SEARCH_CLASS.equals(name))
			{
				// searchClass and createClass may repeat and are accumulated, while the other tags
				// overwrite, so the last occurrence wins.
				c.addSearchClass(value);
			}
			else if (TAG_UPNP_CREATE_CLASS.equals(name))
			{
				c.addCreateClass(value);
			}
			else if (TAG_UPNP_STORAGEUSED.equals(name))
			{
				// storageUsed is stored as the size; -1 when it does not parse.
				c.setSize(convertLong(value));
			}
			else if (TAG_UPNP_WRITESTATUS.equals(name))
			{
				c.setWriteStatus(WriteStatus.getWriteStatus(value));
			}
		}

		return c;
	}

	private static MediaItem buildMediaItem(Node mediaNode)
	{
		MediaItem m = new MediaItem();

		NamedNodeMap attrs = mediaNode.getAttributes();
		if (attrs != null)
		{
			int len = attrs.getLength();
			for (int i = 0; i < len; i++)
			{
				Node node = attrs.item(i);
				String name = node.getNodeName();
				String value = node.getNodeValue();
				if (TAG_ID.equals(name))
				{
					m.setId(new ObjectIdentity(value));
				}
				else if (TAG_PARENT_ID.equals(name))
				{
					m.setParentId(new ObjectIdentity(value));
				}
				else if (TAG_RESTRICTED.equals(name))
				{
					m.setRestricted(convertBoolean(value));
				}
			}
		}

		NodeList nodes = mediaNode.getChildNodes();
		int len = nodes.getLength();
		for (int i = 0; i < len; i++)
		{
			Node currNode = nodes.item(i);

			Node contentNode = currNode.getFirstChild();
			if (contentNode == null)
			{
				continue;
			}

			String name = currNode.getNodeName();
			String value = contentNode.getNodeValue();
			if (TAG_TITLE.equals(name))
			{
				m.setTitle(value);
			}
			else if (TAG_DATE.equals(name))
			{
				m.setDate(value);
			}
			else if (TAG_CREATOR.equals(name))
			{
				m.setCreator(value);
			}
			else if (TAG_UPNP_CLASS.equals(name))
			{
				m.setObjectClass(value);
			}
			else if (TAG_UPNP_ARTIST.equals(name))
			{
				m.setArtist(value);
			}
			else if (TAG_UPNP_ALBUM.equals(name))
			{
				m.setAlbum(value);
			}
			else if (TAG_RES.equals(name))
			{
				/*
				 * some media have more than one url address; take the first one, but let a better one
				 * (win10 media only) replace it
				 */
				if ((m.getResourceURL() == null) || hasBetterResource(mediaNode, m, value))
				{
					m.setResourceURL(value);
					NamedNodeMap resAttrs = currNode.getAttributes();
					if (resAttrs != null)
					{
						int resLen = resAttrs.getLength();
						for (int j = 0; j < resLen; j++)
						{
							Node node = resAttrs.item(j);
							name = node.getNodeName();
							value = node.getNodeValue();
							if (TAG_PROTOCOL.equals(name))
							{
								m.setProtocolInfo(value);
							}
							else if (TAG_SIZE.equals(name))
							{
								m.setSize(convertLong(value));
							}
							else if (TAG_DURATION.equals(name))
							{
								m.setDuration(value);
							}
							else if (TAG_RESOLUTION.equals(name))
							{
								m.setResolution(value);
							}
							else if (TAG_DLNA_IFOFILE_URI.equals(name))
							{
								m.setIfoFileUri(value);
							}
						}
					}
				}
			}
		}

		return m;
	}

	/**
	 * when win10 media get one address more better than the old, return true.
	 * @param mediaNode
	 * @param m
	 * @param value
	 * @return
	 */
	public static boolean hasBetterResource(Node mediaNode, MediaItem m, String value)
	{
		// True only when a URL and protocolInfo are already set, the item carries microsoft:cpId,
		// the current protocolInfo contains "video/x-ms-wmv" and the candidate URL contains
		// "1000.mpeg". After a swap, protocolInfo comes from the new res, so further swaps need it
		// to still mention wmv.
		boolean isBetter = false;
		/*
		 * some media have more than one url address, only checked for win10 media
		 */
		if ((m.getResourceURL() != null) && (m.getProtocolInfo() != null) && isWin10Media(mediaNode))
		{
			if (m.getProtocolInfo().contains("video/x-ms-wmv"))
			{
				if (value != null)
				{
					// prefer the 1000.mpeg url over wmv
					if (value.contains("1000.mpeg"))
					{
						isBetter = true;
						logger.debug("parse more better url: " + value);
					}
				}
			}
		}

		return isBetter;
	}

	public static boolean isWin10Media(Node mediaNode)
	{
		// win10 media carry a microsoft:cpId attribute
		if (mediaNode == null)
		{
			return false;
		}

		// Only the presence of the attribute counts; its value is not read.
		Node win10Node = mediaNode.getAttributes().getNamedItem("microsoft:cpId");
		return win10Node != null;
	}

	private static boolean convertBoolean(String value)
	{
		// Only the exact string "1" is true; "true" or "0" give false.
		return "1".equals(value);
	}

	private static long convertLong(String value)
	{
		if (null != value)
		{
			try
			{
				return Long.parseLong(value);
			}
			catch (Exception e)
			{
			}
		}
		// -1 marks missing or invalid input; an overflowing value such as "99999999999999999999"
		// makes parseLong throw and also yields -1.
		return -1;
	}

	private static int convertInt(String value)
	{
		if (null != value)
		{
			try
			{
				return Integer.parseInt(value);
			}
			catch (Exception e)
			{
			}
		}
		// As for longs, but the int range is smaller: "3000000000" overflows and gives -1.
		return -1;
	}

    /**
     * 根据 DOM 节点获取属性值
     * @param node
     * @param attrName
     * @return
     */
    public static String getNodeAttrValue(Node node, String attrName)
    {
        // Returns null when the node has no attribute map or no attribute with that name.
        NamedNodeMap attrs = node.getAttributes();
        if (attrs != null)
        {
            Node attrNode = attrs.getNamedItem(attrName);
            if (attrNode != null)
            { return attrNode.getNodeValue(); }
        }
        return null;
    }
}
