package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter.IFilter;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.XML;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * A ContentDirectory object as DIDL-Lite has it: an item or container element whose attributes
 * are id, parentID and restricted, whose metadata (dc:title, upnp:class, res, ...) are its
 * properties, and whose child nodes are the objects a container holds.
 */
public abstract class ContentNode extends Node
{
    public static final String ID = "id";

    public static final String PARENT_ID = "parentID";

    public static final String RESTRICTED = "restricted";

    public static final String TITLE = "dc:title";

    public static final String UPNP_CLASS = "upnp:class";

    private ContentDirectory contentDirectory;

    private Vector<ContentProperty> propertyList = new Vector<ContentProperty>();

    /**
     * A new object has an empty id and parent id and is not restricted.
     *
     * @param name the element name, "item" or "container"
     */
    public ContentNode(String name)
    {
        super(name);
        setID("");
        setParentID("");
        setRestricted(0);
    }

    public boolean isItemNode()
    {
        return false;
    }

    public boolean isContainerNode()
    {
        return false;
    }

    public ContentDirectory getContentDirectory()
    {
        return contentDirectory;
    }

    public void setContentDirectory(ContentDirectory contentDirectory)
    {
        this.contentDirectory = contentDirectory;
    }

    // ---------------------------------------------------------------- identity

    /**
     * The id, "" when none is set.
     */
    public String getID()
    {
        return getAttributeValue(ID);
    }

    public void setID(String id)
    {
        setAttribute(ID, id);
    }

    public String getParentID()
    {
        return getAttributeValue(PARENT_ID);
    }

    public void setParentID(String id)
    {
        setAttribute(PARENT_ID, id);
    }

    /**
     * 1 when the object may not be changed, else 0.
     */
    public int getRestricted()
    {
        return getAttributeIntegerValue(RESTRICTED);
    }

    public void setRestricted(int restricted)
    {
        setAttribute(RESTRICTED, restricted);
    }

    /**
     * The title, null when none is set.
     */
    public String getTitle()
    {
        return getPropertyValue(TITLE);
    }

    public void setTitle(String title)
    {
        setProperty(TITLE, title);
    }

    public String getUPnPClass()
    {
        return getPropertyValue(UPNP_CLASS);
    }

    public void setUPnPClass(String upnpClass)
    {
        setProperty(UPNP_CLASS, upnpClass);
    }

    // ---------------------------------------------------------------- child objects

    public void addContentNode(ContentNode node)
    {
        addNode(node);
    }

    public boolean removeContentNode(ContentNode node)
    {
        return removeNode(node);
    }

    public int getNContentNodes()
    {
        return getNNodes();
    }

    public ContentNode getContentNode(int index)
    {
        return (ContentNode) getNode(index);
    }

    /**
     * This object or the first one below it with the id, or null.
     */
    public ContentNode findContentNodeByID(String id)
    {
        if (id == null)
        {
            return null;
        }
        if (id.equals(getID()))
        {
            return this;
        }
        int nodeCount = getNContentNodes();
        for (int n = 0; n < nodeCount; n++)
        {
            ContentNode found = getContentNode(n).findContentNodeByID(id);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- properties

    public int getNProperties()
    {
        return propertyList.size();
    }

    public ContentProperty getProperty(int index)
    {
        return propertyList.get(index);
    }

    /**
     * The first property with this name, or null.
     */
    public ContentProperty getProperty(String name)
    {
        for (int n = 0; n < propertyList.size(); n++)
        {
            ContentProperty prop = propertyList.get(n);
            if (prop.getName().equals(name))
            {
                return prop;
            }
        }
        return null;
    }

    /**
     * The text of the first property with this name, or null.
     */
    public String getPropertyValue(String name)
    {
        ContentProperty prop = getProperty(name);
        return (prop == null) ? null : prop.getValue();
    }

    /**
     * Adds the property after the others, also when one of its name is there (e.g. several res).
     */
    public void addProperty(ContentProperty prop)
    {
        propertyList.add(prop);
    }

    /**
     * Sets the text of the first property with this name, adding it when there is none; a null
     * value leaves the object without it.
     */
    public void setProperty(String name, String value)
    {
        if (value == null)
        {
            removeProperty(name);
            return;
        }
        ContentProperty prop = getProperty(name);
        if (prop == null)
        {
            addProperty(new ContentProperty(name, value));
        }
        else
        {
            prop.setValue(value);
        }
    }

    /**
     * Removes every property with this name.
     */
    public void removeProperty(String name)
    {
        for (int n = propertyList.size() - 1; n >= 0; n--)
        {
            if (propertyList.get(n).getName().equals(name))
            {
                propertyList.remove(n);
            }
        }
    }

    /**
     * The attribute of the first property with this name, e.g. ("res", "size"); null when either
     * is missing.
     */
    public String getPropertyAttribureValue(String propName, String attrName)
    {
        ContentProperty prop = getProperty(propName);
        Attribute attr = (prop == null) ? null : prop.getAttribute(attrName);
        return (attr == null) ? null : attr.getValue();
    }

    /**
     * Sets the attribute of the first property with this name, adding an empty property when
     * there is none. A null value is written as "".
     */
    public void setPropertyAttribure(String propName, String attrName, String value)
    {
        ContentProperty prop = getProperty(propName);
        if (prop == null)
        {
            prop = new ContentProperty(propName, "");
            addProperty(prop);
        }
        prop.setAttribute(attrName, (value == null) ? "" : value);
    }

    // ---------------------------------------------------------------- output

    /**
     * Writes the element with its attributes and properties; with hasChildNode also the objects
     * it holds.
     */
    @Override
    public void output(PrintWriter ps, int indentLevel, boolean hasChildNode)
    {
        output(ps, indentLevel, hasChildNode, null);
    }

    /**
     * As output(ps, indentLevel, hasChildNode), with only the attributes, properties and property
     * attributes the filter accepts; a null filter accepts all.
     */
    public void output(PrintWriter ps, int indentLevel, boolean hasChildNode, IFilter filter)
    {
        StringBuilder indent = new StringBuilder();
        for (int n = 0; n < indentLevel; n++)
        {
            indent.append('\t');
        }
        ps.print(indent + "<" + getName());
        for (int n = 0; n < getNAttributes(); n++)
        {
            Attribute attr = getAttribute(n);
            if (filter == null || filter.accept(this, "", attr.getName()))
            {
                ps.print(" " + attr.getName() + "=\"" + XML.escapeXMLChars(attr.getValue()) + "\"");
            }
        }
        ps.println(">");
        for (int n = 0; n < propertyList.size(); n++)
        {
            ContentProperty prop = propertyList.get(n);
            if (filter != null && !filter.accept(this, prop.getName(), ""))
            {
                continue;
            }
            ps.print(indent + "\t<" + prop.getName());
            for (int i = 0; i < prop.getNAttributes(); i++)
            {
                Attribute attr = prop.getAttribute(i);
                if (filter == null || filter.accept(this, prop.getName(), attr.getName()))
                {
                    ps.print(" " + attr.getName() + "=\"" + XML.escapeXMLChars(attr.getValue())
                            + "\"");
                }
            }
            ps.println(">" + XML.escapeXMLChars(prop.getValue()) + "</" + prop.getName() + ">");
        }
        if (hasChildNode)
        {
            for (int n = 0; n < getNNodes(); n++)
            {
                getContentNode(n).output(ps, indentLevel + 1, true, filter);
            }
        }
        ps.println(indent + "</" + getName() + ">");
    }
}
