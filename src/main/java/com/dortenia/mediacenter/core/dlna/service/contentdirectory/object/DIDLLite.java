package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container.ContainerNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter.IFilter;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.ParserException;
import com.dortenia.mediacenter.core.xml.XML;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * A DIDL-Lite document: the objects of a Browse or Search result, of CreateObject elements or of
 * AVTransport metadata. The objects are kept in a list of their own, so adding one leaves it in
 * its tree.
 */
public class DIDLLite
{
    public static final String NAME = "DIDL-Lite";

    public static final String XMLNS = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";

    public static final String XMLNS_DC = "http://purl.org/dc/elements/1.1/";

    public static final String XMLNS_UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";

    public static final String XMLNS_DLNA = "urn:schemas-dlna-org:metadata-1-0/";

    private static Log logger = LogFactory.getLog(DIDLLite.class);

    private ContentNodeList nodeList = new ContentNodeList();

    public DIDLLite()
    {
    }

    /**
     * Reads the items (as FileItemNodes) and containers of the document; text that does not
     * parse gives none.
     */
    public DIDLLite(String xml)
    {
        Node didlNode;
        try
        {
            didlNode = UPnP.getXMLParser().parse(xml);
        }
        catch (ParserException e)
        {
            logger.debug("DIDL-Lite parse error. " + e.getMessage());
            return;
        }
        for (int n = 0; n < didlNode.getNNodes(); n++)
        {
            Node node = didlNode.getNode(n);
            ContentNode contentNode;
            if (ContainerNode.ELEM_NAME.equals(node.getName()))
            {
                contentNode = new ContainerNode();
            }
            else if (FileItemNode.ELEM_NAME.equals(node.getName()))
            {
                contentNode = new FileItemNode();
            }
            else
            {
                continue;
            }
            for (int i = 0; i < node.getNAttributes(); i++)
            {
                contentNode.setAttribute(node.getAttribute(i).getName(),
                        node.getAttribute(i).getValue());
            }
            for (int i = 0; i < node.getNNodes(); i++)
            {
                Node propNode = node.getNode(i);
                ContentProperty prop = new ContentProperty(propNode.getName(), propNode.getValue());
                for (int j = 0; j < propNode.getNAttributes(); j++)
                {
                    prop.addAttribute(propNode.getAttribute(j));
                }
                contentNode.addProperty(prop);
            }
            addContentNode(contentNode);
        }
    }

    public int getNContentNodes()
    {
        return nodeList.size();
    }

    public ContentNode getContentNode(int n)
    {
        return nodeList.getContentNode(n);
    }

    public void addContentNode(ContentNode node)
    {
        nodeList.add(node);
    }

    /**
     * Makes the node the document's only object.
     */
    public void setContentNode(ContentNode node)
    {
        nodeList.clear();
        nodeList.add(node);
    }

    /**
     * The document with each object's attributes and properties, without the objects it holds.
     */
    @Override
    public String toString()
    {
        return toString(null);
    }

    /**
     * The document with what the filter (a Browse or Search Filter) accepts of each object; a
     * null filter accepts all.
     */
    public String toString(IFilter filter)
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try
        {
            PrintWriter pr = new PrintWriter(new OutputStreamWriter(byteOut, XML.CHARSET_UTF8));
            pr.println("<" + NAME + " xmlns=\"" + XMLNS + "\" xmlns:dc=\"" + XMLNS_DC
                    + "\" xmlns:upnp=\"" + XMLNS_UPNP + "\" xmlns:dlna=\"" + XMLNS_DLNA + "\">");
            for (int n = 0; n < nodeList.size(); n++)
            {
                nodeList.getContentNode(n).output(pr, 0, false, filter);
            }
            pr.print("</" + NAME + ">");
            pr.flush();
            return byteOut.toString(XML.CHARSET_UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }
}
