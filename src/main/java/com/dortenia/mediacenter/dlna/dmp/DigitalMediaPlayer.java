package com.dortenia.mediacenter.dlna.dmp;

import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.DLNAControlpoint;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.BrowseResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.SearchResponse;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.device.DeviceChangeListener;
import com.dortenia.mediacenter.core.upnp.event.EventListener;
import com.dortenia.mediacenter.dlna.IDigitalMediaService;
import com.dortenia.mediacenter.dlna.dmp.model.ObjectIdentity;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

/**
 * The player role: a control point that finds the devices of the network, browses and searches
 * their ContentDirectory and follows their events. Browse and Search answer through their
 * callback; a device given as a DeviceItem that is not known gets the callback at once with a
 * null response and code -1.
 */
public interface DigitalMediaPlayer extends IDigitalMediaService {

    void addDeviceChangeListener(DeviceChangeListener listener);

    void removeDeviceChangeListener(DeviceChangeListener listener);

    void addEventListener(EventListener eventListener);

    void removeEventListener(EventListener eventListener);

    /**
     * All children of the object.
     */
    void browseDirectChildren(Device device, ObjectIdentity id,
            AsyncTaskCallback<BrowseResponse> callback);

    /**
     * @param requestCount 0 for all from startIndex
     * @param filter null for all metadata ("*")
     * @param sortCriteria null for none
     */
    void browseDirectChildren(Device device, ObjectIdentity id, int startIndex, int requestCount,
            String filter, String sortCriteria, AsyncTaskCallback<BrowseResponse> callback);

    void browseDirectChildren(DeviceItem deviceItem, ObjectIdentity id,
            AsyncTaskCallback<BrowseResponse> callback);

    void browseDirectChildren(DeviceItem deviceItem, ObjectIdentity id, int startIndex,
            int requestCount, String filter, String sortCriteria,
            AsyncTaskCallback<BrowseResponse> callback);

    /**
     * The object's own metadata.
     */
    void browseMetaData(Device device, ObjectIdentity id,
            AsyncTaskCallback<BrowseResponse> callback);

    void browseMetaData(DeviceItem deviceItem, ObjectIdentity id,
            AsyncTaskCallback<BrowseResponse> callback);

    /**
     * The children of the root container.
     */
    void browseRootChildren(Device device, AsyncTaskCallback<BrowseResponse> callback);

    void browseRootChildren(DeviceItem deviceItem, AsyncTaskCallback<BrowseResponse> callback);

    /**
     * Searches below the object.
     */
    void queryMediaContent(Device device, ObjectIdentity identity, int startIndex,
            int requestCount, String searchCriteria, String filter, String sortCriteria,
            AsyncTaskCallback<SearchResponse> callback);

    DLNAControlpoint getControlpoint();

    /**
     * The found device of the item, or null.
     */
    Device getDevice(DeviceItem deviceItem);

    /**
     * The found device with this UDN, or null.
     */
    Device getDevice(String udn);

    /**
     * Forgets every found device.
     */
    void removeAllDevice();

    /**
     * Searches for root devices, MX 3.
     */
    void search();

    void search(int mx);

    void search(String searchTarget, int mx);

    boolean isSubscribed(Service service);

    /**
     * @param duration the subscription's time in s
     */
    void subscribe(Service service, long duration);

    void unsubscribe(Service service);
}
