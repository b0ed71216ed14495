package com.dortenia.mediacenter.core.dlna.model;

/**
 * The identity a local device announces. A field left empty keeps the description template's
 * value.
 */
public class DeviceInfo
{
    private String friendlyName;

    private String manufacturer;

    private String manufacturerURL;

    private String modelDescription;

    private String modelNumber;

    private String modelURL;

    private String serialNumber;

    public String getFriendlyName()
    {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName)
    {
        this.friendlyName = friendlyName;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public String getManufacturerURL()
    {
        return manufacturerURL;
    }

    public String getModelDescription()
    {
        return modelDescription;
    }

    public String getModelNumber()
    {
        return modelNumber;
    }

    public String getModelURL()
    {
        return modelURL;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }
}
