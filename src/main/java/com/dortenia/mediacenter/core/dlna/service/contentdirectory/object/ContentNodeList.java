package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import java.util.Vector;

/**
 * A list of content objects.
 */
public class ContentNodeList extends Vector<ContentNode>
{
    private static final long serialVersionUID = 1L;

    public ContentNode getContentNode(int n)
    {
        return get(n);
    }
}
