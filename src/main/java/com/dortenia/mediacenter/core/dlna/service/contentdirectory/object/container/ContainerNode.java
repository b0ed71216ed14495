package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * A container object: it holds other objects, and tells their number in childCount.
 */
public class ContainerNode extends ContentNode
{
    public static final String ELEM_NAME = "container";

    public static final String CHILD_COUNT = "childCount";

    public ContainerNode()
    {
        super(ELEM_NAME);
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
}
