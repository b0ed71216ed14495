package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentProperty;

/**
 * The root container, id "0", the top of a ContentDirectory's tree; it is restricted.
 */
public class RootNode extends ContainerNode
{
    public static final String ROOT_ID = "0";

    public RootNode()
    {
        setID(ROOT_ID);
        setParentID("-1");
        setRestricted(1);
        setTitle("root");
        setUPnPClass("object.container");
    }

    /**
     * Searches below the root find images, music and videos, with their derived classes.
     */
    public void setDefaultSearchClass()
    {
        removeProperty("upnp:searchClass");
        String[] classes = { "object.item.imageItem", "object.item.audioItem",
                "object.item.videoItem" };
        for (String searchClass : classes)
        {
            ContentProperty prop = new ContentProperty("upnp:searchClass", searchClass);
            prop.setAttribute("includeDerived", "1");
            addProperty(prop);
        }
    }
}
