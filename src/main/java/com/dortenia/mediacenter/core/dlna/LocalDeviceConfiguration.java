/*
 * Holds settings applied to local DLNA devices: an upload permission, allowed by default, an icon
 * list and optional device info.
 */
package com.dortenia.mediacenter.core.dlna;

import com.dortenia.mediacenter.core.dlna.enumeration.UploadPermission;
import com.dortenia.mediacenter.core.dlna.model.DeviceInfo;
import com.dortenia.mediacenter.core.dlna.model.IconInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalDeviceConfiguration
{
    private UploadPermission permission = UploadPermission.PERMISSION_ALLOW;

    private List<IconInfo> iconList = new ArrayList<IconInfo>();

    private DeviceInfo deviceInfo = null;

    public DeviceInfo getDeviceInfo()
    {
        return deviceInfo;
    }
    
    public List<IconInfo> getIconList()
    {
        return iconList;
    }
    
    public UploadPermission getPermission()
    {
        return permission;
    }
    
    public void setDeviceInfo(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }
    
    /**
     * Empties and refills the current list in place, so a list earlier passed to setIconList is
     * changed as well.
     */
    public void setIconInfo(IconInfo info)
    {
        iconList.clear();
        iconList.add(info);
    }
    
    /**
     * Keeps the caller's list itself, so later changes to it are seen here. A null list is
     * rejected with a RuntimeException.
     */
    public void setIconList(List<IconInfo> iconList)
    {
        if (iconList != null)
        {
            this.iconList = iconList;
        }
        else
        {
            throw new RuntimeException("iconList can not be null. ");
        }
    }

    public void setPermission(UploadPermission permission)
    {
        this.permission = permission;
    }

}
