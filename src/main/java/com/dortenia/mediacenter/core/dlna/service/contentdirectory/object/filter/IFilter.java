package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;

/**
 * Decides which metadata of an object a Browse or Search result shows (its Filter argument).
 */
public interface IFilter
{
    /**
     * @param node the object shown
     * @param element the property's name, e.g. "res"; "" or null for the object's own attributes
     * @param prop the attribute's name, e.g. "size"; "" or null for the element itself
     * @return true when it is shown
     */
    boolean accept(ContentNode node, String element, String prop);
}
