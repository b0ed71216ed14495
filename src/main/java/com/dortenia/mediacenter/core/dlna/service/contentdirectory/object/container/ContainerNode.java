package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * A container object: it holds other objects, and tells their number in childCount. The count
 * follows the objects added and removed; a container whose objects are not held in the tree (a
 * media store category) is given its count.
 */
public class ContainerNode extends ContentNode
{
    public static final String ELEM_NAME = "container";

    public static final String CHILD_COUNT = "childCount";

    public ContainerNode()
    {
        super(ELEM_NAME);
        setChildCount(0);
    }

    public static boolean isContainerNode(Node node)
    {
        return node instanceof ContainerNode;
    }

    @Override
    public boolean isContainerNode()
    {
        return true;
    }

    public void setChildCount(int count)
    {
        setAttribute(CHILD_COUNT, count);
    }

    @Override
    public void addNode(Node node)
    {
        super.addNode(node);
        setChildCount(getNNodes());
    }

    @Override
    public boolean removeNode(Node node)
    {
        boolean removed = super.removeNode(node);
        setChildCount(getNNodes());
        return removed;
    }

    @Override
    public void removeAllNodes()
    {
        super.removeAllNodes();
        setChildCount(0);
    }
}
