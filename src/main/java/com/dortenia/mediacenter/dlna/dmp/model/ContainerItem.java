package com.dortenia.mediacenter.dlna.dmp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A container of a remote ContentDirectory: how many objects it holds, and the classes a Search
 * in it finds and a CreateObject in it may make.
 */
public class ContainerItem extends ContentItem {

    private static final long serialVersionUID = 1L;

    /**
     * -1 when the server did not tell.
     */
    private int childCount = -1;

    private List<String> searchClasses = new ArrayList<String>();

    private List<String> createClasses = new ArrayList<String>();

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void addSearchClass(String searchClass) {
        searchClasses.add(searchClass);
    }

    public void addCreateClass(String createClass) {
        createClasses.add(createClass);
    }
}
