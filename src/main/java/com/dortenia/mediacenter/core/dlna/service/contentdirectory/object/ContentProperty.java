package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import com.dortenia.mediacenter.core.xml.Node;

/**
 * A metadata element of a content object, e.g. dc:title or res, with its text and attributes.
 */
public class ContentProperty extends Node
{
    public ContentProperty(String name, String value)
    {
        super(name);
        setValue(value);
    }
}
