package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;

/**
 * Filter of res entries ("res", "res@size", ...). The protocolInfo of a res that is shown is
 * always shown too, as DIDL-Lite requires it.
 */
public class ResFilter extends ArgumentFilter
{
    public ResFilter(String propName)
    {
        super("res", propName);
    }

    public static boolean isRes(String nodeName)
    {
        return "res".equals(nodeName);
    }

    @Override
    public boolean accept(ContentNode node, String element, String prop)
    {
        if ("res".equals(element) && "protocolInfo".equals(prop))
        {
            return true;
        }
        return super.accept(node, element, prop);
    }
}
