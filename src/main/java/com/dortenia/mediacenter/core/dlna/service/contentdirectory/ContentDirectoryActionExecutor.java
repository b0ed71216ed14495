package com.dortenia.mediacenter.core.dlna.service.contentdirectory;

import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/**
 * Answers the ContentDirectory actions that read the service's own state: GetSearchCapabilities,
 * GetSortCapabilities and GetSystemUpdateID. Any other action is left to the service's action
 * classes.
 */
public class ContentDirectoryActionExecutor
{
    private ContentDirectory contentDirectory;

    public ContentDirectoryActionExecutor(ContentDirectory contentDirectory)
    {
        this.contentDirectory = contentDirectory;
    }

    /**
     * @return true when the action was answered here
     */
    public boolean actionControlReceived(ActionRequest actionRequest, Action action)
    {
        String actionName = action.getName();
        if (ContentDirectory.GET_SEARCH_CAPABILITIES.equals(actionName))
        {
            action.setArgumentValue(ContentDirectory.SEARCH_CAPS,
                    contentDirectory.getSearchCapabilities());
            return true;
        }
        if (ContentDirectory.GET_SORT_CAPABILITIES.equals(actionName))
        {
            action.setArgumentValue(ContentDirectory.SORT_CAPS,
                    contentDirectory.getSortCapabilities());
            return true;
        }
        if (ContentDirectory.GET_SYSTEM_UPDATE_ID.equals(actionName))
        {
            action.setArgumentValue(ContentDirectory.ID, contentDirectory.getSystemUpdateID());
            return true;
        }
        return false;
    }
}
