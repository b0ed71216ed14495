/*
 * Keeps one process-wide service per DLNAType in a static concurrent map. Reads are lock-free.
 * Registration is put-if-absent under a class lock, so a first registration is never replaced.
 * Shutdown stops every service and then empties the map.
 */
package com.dortenia.mediacenter.core.dlna;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.core.dlna.enumeration.DLNAType;
import com.dortenia.mediacenter.dlna.IDigitalMediaService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLNAServiceRegistry
{
    private final static Log logger = LogFactory.getLog(DLNAServiceRegistry.class);

    private DLNAServiceRegistry()
    {
    }

    private static final Map<DLNAType, IDigitalMediaService> services = new ConcurrentHashMap<DLNAType, IDigitalMediaService>();

    public static boolean containService(DLNAType type)
    {
        return services.containsKey(type);
    }

    public static IDigitalMediaService getService(DLNAType type)
    {
        return services.get(type);
    }

    /**
     * Both arguments must be non-null. The check and the put run under the class lock, so
     * concurrent registrations for a type keep only the first one.
     */
    public static void registerService(DLNAType type, IDigitalMediaService service)
    {
        Assert.notNull(type, "type can not be null. ");
        Assert.notNull(service, "service can not be null. ");

        synchronized (DLNAServiceRegistry.class)
        {
            if (!services.containsKey(type))
            {
                services.put(type, service);
            }
        }
    }

    /**
     * An exception while stopping one service is logged and the loop continues, so the remaining
     * services are still stopped before the map is cleared.
     */
    public static void shutdownService()
    {
        for (Map.Entry<DLNAType, IDigitalMediaService> e : services.entrySet())
        {
            try
            {
                e.getValue().stop();
            }
            catch (Exception e2)
            {
                logger.error("shutdownService error. ", e2);
            }
        }
        
        synchronized (DLNAServiceRegistry.class)
        {
            services.clear();
        }
    }

    public static void unregisterService(DLNAType type)
    {
        Assert.notNull(type, "type can not be null. ");

        synchronized (DLNAServiceRegistry.class)
        {
            services.remove(type);
        }
    }

}
