package com.dortenia.mediacenter.core.dlna.model;

/**
 * An icon of a local device. Its data is the image's bytes, or the class path of the image
 * (e.g. "/res/icon.png"), read on each request.
 */
public class IconInfo
{
    private String mimeType;

    private int width;

    private int height;

    private int depth;

    private Object data;

    public String getMimeType()
    {
        return mimeType;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Colour depth in bits.
     */
    public int getDepth()
    {
        return depth;
    }

    public Object getData()
    {
        return data;
    }
}
