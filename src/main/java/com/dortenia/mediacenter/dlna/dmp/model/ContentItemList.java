package com.dortenia.mediacenter.dlna.dmp.model;

import java.util.Vector;

/**
 * The containers and media items of a Browse or Search result.
 */
public class ContentItemList extends Vector<ContentItem> {

    private static final long serialVersionUID = 1L;
}
