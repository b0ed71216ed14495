package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container;

/**
 * The container "-99" that objects created in DLNA.ORG_AnyContainer go to until their upload
 * ends. It is not restricted, so CreateObject may add to it.
 */
public class TemporaryNode extends ContainerNode
{
    public static final String TEMPORARY_ID = "-99";

    public TemporaryNode()
    {
        setID(TEMPORARY_ID);
        setParentID(RootNode.ROOT_ID);
        setRestricted(0);
        setTitle("Temporary");
        setUPnPClass("object.container.storageFolder");
    }
}
