package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.core.xml.Node;

/**
 * An icon element of a device description. Its user data (e.g. the image bytes) is kept with its
 * node and is not written out.
 */
public class Icon {

    private Node iconNode;

    public Icon(Node node) {
        iconNode = node;
    }

    public Node getIconNode() {
        return iconNode;
    }

    public String getMimeType() {
        return iconNode.getNodeValue("mimetype");
    }

    public void setMimeType(String value) {
        iconNode.setNode("mimetype", value);
    }

    public void setWidth(int value) {
        iconNode.setNode("width", Integer.toString(value));
    }

    public void setHeight(int value) {
        iconNode.setNode("height", Integer.toString(value));
    }

    public void setDepth(String value) {
        iconNode.setNode("depth", value);
    }

    public void setURL(String value) {
        iconNode.setNode("url", value);
    }

    public Object getUserData() {
        return iconNode.getUserData();
    }

    public void setUserData(Object data) {
        iconNode.setUserData(data);
    }
}
