package com.dortenia.mediacenter.dlna.dmp.model;

import com.dortenia.mediacenter.core.dlna.enumeration.WriteStatus;

import java.io.Serializable;

/**
 * 
 * Describes a content which is supported by MediaServer.
 * 
 */
public class ContentItem implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creator.
     */
    private String creator;

    /**
     * Tag.
     */
    private transient Object tag;

    /**
     * Item's Description.
     */
    private String description;

    /**
     * Item's Id.
     */
    private ObjectIdentity id;

    /**
     * Item's Object class.
     */
    private String objectClass;

    /**
     * Item's Parent Id.
     */
    private ObjectIdentity parentId;

    /**
     * Item's title.
     */
    private String title;

    /**
     * Is restricted.
     */
    private boolean restricted;
    
    /**
     * Size of object in bytes.
     */
    private long size;
    
    /**
     * Writing status of this item.
     */
    private transient WriteStatus writeStatus;

    /**
     * Constructor.
     */
    public ContentItem() {

    }

    /**
     * Get the content creator.
     * 
     * @return Content creator
     */
    public String getCreator() {
        return creator;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the id
     */
    public ObjectIdentity getId() {
        return id;
    }

    /**
     * @return the objectClass
     */
    public String getObjectClass() {
        return objectClass;
    }

    /**
     * @return the parentId
     */
    public ObjectIdentity getParentId() {
        return parentId;
    }

    /**
     * get size in bytes.
     * @return size in bytes
     */
    public long getSize() {
        // Returns 0 if setSize was never called, so 0 does not distinguish an empty object from an
        // unset size.
        return size;
    }
    
    /**
     * @return the tag
     */
    public Object getTag() {
        // Tag is transient, so after the item is deserialized this returns null until setTag is
        // called again.
        return tag;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * get writing status.
     * @return writing status
     */
    public WriteStatus getWriteStatus() {
        // Write status is also transient: a deserialized item reports null here, not the status it
        // had when written out.
        return writeStatus;
    }

    /**
     * Check if current content item is ContainerItem.
     * 
     * @return TRUE or FALSE
     */
    public boolean isContainerItem() {
        // The instanceof test also holds for subclasses of ContainerItem, so any type derived from
        // it counts as a container.
        if (this instanceof ContainerItem) {
            return true;
        }
        return false;
    }

    /**
     * Check if current content item is MediaItem.
     * 
     * @return TRUE or FALSE
     */
    public boolean isMediaItem() {
        // Same rule as isContainerItem, applied to MediaItem and its subclasses.
        if (this instanceof MediaItem) {
            return true;
        }
        return false;
    }

    /**
     * @return the restricted
     */
    public boolean isRestricted() {
        // False unless setRestricted(true) was called.
        return restricted;
    }

    /**
     * @param creator
     *            the creator to set
     */
    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(ObjectIdentity id) {
        this.id = id;
    }

    /**
     * @param objectClass
     *            the objectClass to set
     */
    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * @param parentId
     *            the parentId to set
     */
    public void setParentId(ObjectIdentity parentId) {
        this.parentId = parentId;
    }

    /**
     * @param restricted
     *            the restricted to set
     */
    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }
    
    /**
     * set size in bytes.
     * @param size size in bytes
     */
    public void setSize(long size) {
        // No range check is made, so a negative value is stored as given.
        this.size = size;
    }
   
    /**
     * @param tag
     *            the tag to set
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }
    
    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * set writing status. 
     * @param writeStatus writing status
     */
    public void setWriteStatus(WriteStatus writeStatus) {
        this.writeStatus = writeStatus;
    }
}
