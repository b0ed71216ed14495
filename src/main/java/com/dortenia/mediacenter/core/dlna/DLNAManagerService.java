/*
 * Creates and caches one instance of each DLNA role in the static DLNAServiceRegistry, sharing one
 * DLNAContext among them. Each getter looks the role up in the registry; if it is missing, it
 * builds the role, wires in its dependencies and registers it, and if it is present it returns the
 * cached object. The controller, downloader and uploader obtain the player, and the downloader and
 * uploader also obtain the transfer role, through the same getters, so those dependencies are
 * created on demand. The renderer and server are device roles configured with the stored
 * LocalDeviceConfiguration and HTTP device handlers, and these getters do not start them.
 */
package com.dortenia.mediacenter.core.dlna;

import android.content.Context;

import com.dortenia.mediacenter.core.dlna.enumeration.DLNAType;
import com.dortenia.mediacenter.core.dlna.impl.DLNAContextImpl;
import com.dortenia.mediacenter.core.dlna.impl.HandlerResolverFactory;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.dlna.IDigitalMediaService;
import com.dortenia.mediacenter.dlna.dmc.DigitalMediaController;
import com.dortenia.mediacenter.dlna.dmc.impl.DigitalMediaControllerImpl;
import com.dortenia.mediacenter.dlna.dmd.DigitalMediaDownloader;
import com.dortenia.mediacenter.dlna.dmd.impl.DigitalMediaDownloaderImpl;
import com.dortenia.mediacenter.dlna.dmp.DigitalMediaPlayer;
import com.dortenia.mediacenter.dlna.dmp.impl.DigitalMediaPlayerImpl;
import com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer;
import com.dortenia.mediacenter.dlna.dmr.impl.DigitalMediaRendererImpl;
import com.dortenia.mediacenter.dlna.dms.DigitalMediaServer;
import com.dortenia.mediacenter.dlna.dms.impl.DigitalMediaServerImpl;
import com.dortenia.mediacenter.dlna.dmt.DigitalMediaTransfer;
import com.dortenia.mediacenter.dlna.dmt.impl.DigitalMediaTransferImpl;
import com.dortenia.mediacenter.dlna.dmu.DigitalMediaUploader;
import com.dortenia.mediacenter.dlna.dmu.impl.DigitalMediaUploaderImpl;

public class DLNAManagerService
{
    private DLNAContext dlnaContext;

    private LocalDeviceConfiguration deviceConfiguration;

    /**
     * The default context must be a DLNAContextImpl, because initContext and shutdown cast to that
     * type.
     */
    public DLNAManagerService()
    {
        dlnaContext = new DLNAContextImpl();
    }



    public boolean containService(DLNAType type)
    {
        return DLNAServiceRegistry.containService(type);
    }

    /**
     * Locks both the instance and the class, so lookup and creation are atomic across all
     * managers. Nested getter calls reuse the same locks reentrantly. An existing controller is
     * started again on every call before it is returned.
     */
    public synchronized DigitalMediaController getDigitalMediaController()
    {
        synchronized (DLNAManagerService.class)
        {
            Switchable switchable = DLNAServiceRegistry.getService(DLNAType.DigitalMediaController);

            if (switchable == null)
            {
                DigitalMediaPlayer dmp = getDigitalMediaPlayer();

                DigitalMediaControllerImpl dmc = new DigitalMediaControllerImpl();
                dmc.attchContext(dlnaContext);
                dmc.attchDigitalMediaPlayer(dmp);

                dmc.start();
                registerService(DLNAType.DigitalMediaController, dmc);

                return dmc;
            }
            else
            {
                switchable.start();
                return  ((DigitalMediaController) (switchable));
            }
        }
    }

    /**
     * Depends on the player and the transfer role, creating either if needed, and starts the new
     * downloader before registering it.
     */
    public synchronized DigitalMediaDownloader getDigitalMediaDownloader()
    {
        synchronized (DLNAManagerService.class)
        {
            Switchable switchable = DLNAServiceRegistry.getService(DLNAType.DigitalMediaDownloader);

            if (switchable == null)
            {
                DigitalMediaPlayer dmp = getDigitalMediaPlayer();

                DigitalMediaDownloaderImpl dmd = new DigitalMediaDownloaderImpl();
                dmd.attchContext(dlnaContext);
                dmd.attchDigitalMediaPlayer(dmp);

                DigitalMediaTransfer dmt = getDigitalMediaTransfer();
                dmd.setDigitalMediaTransfer(dmt);
                dmd.start();

                registerService(DLNAType.DigitalMediaDownloader, dmd);

                return dmd;
            }
            else
            {
                switchable.start();
                return ((DigitalMediaDownloader) (switchable));
            }
        }
    }

    /**
     * The player gets the control-point handler resolver, unlike the renderer and server, which
     * get the device resolver.
     */
    public synchronized DigitalMediaPlayer getDigitalMediaPlayer()
    {
        synchronized (DLNAManagerService.class)
        {
            Switchable switchable = DLNAServiceRegistry.getService(DLNAType.DigitalMediaPlayer);

            if (switchable == null)
            {
                DigitalMediaPlayerImpl dmp = new DigitalMediaPlayerImpl();
                dmp.attchContext(dlnaContext);

                HttpRequestHandlerResolver resolver = HandlerResolverFactory
                        .createControlPointResolver();
                dmp.setHandlerResolver(resolver);

                dmp.start();
                registerService(DLNAType.DigitalMediaPlayer, dmp);

                return dmp;
            }
            else
            {
                switchable.start();
                return (DigitalMediaPlayer) (switchable);
            }
        }
    }

    /**
     * The configuration is read only when the renderer is first created; setDeviceConfiguration on
     * this manager later does not change an existing renderer. If it is null, the renderer keeps
     * its template description.
     */
    public synchronized DigitalMediaRenderer getDigitalMediaRenderer()
    {
        synchronized (DLNAManagerService.class)
        {
            IDigitalMediaService dmr = DLNAServiceRegistry.getService(DLNAType.DigitalMediaRenderer);

            if (dmr == null)
            {
                DigitalMediaRendererImpl impl = new DigitalMediaRendererImpl(dlnaContext);

                HttpRequestHandlerResolver deviceResovler = HandlerResolverFactory
                        .createDeviceResolver();
                impl.setHandlerResolver(deviceResovler);
                impl.setDeviceConfiguration(deviceConfiguration);

                registerService(DLNAType.DigitalMediaRenderer, impl);

                return impl;
            }
            else
            {
                return (DigitalMediaRenderer) (dmr);
            }

        }
    }

    /**
     * Same flow as the renderer. The server is registered unstarted, so the caller must start it.
     */
    public synchronized DigitalMediaServer getDigitalMediaServer()
    {
        synchronized (DLNAManagerService.class)
        {
            IDigitalMediaService dms = DLNAServiceRegistry.getService(DLNAType.DigitalMediaServer);

            if (dms == null)
            {
                DigitalMediaServerImpl impl = new DigitalMediaServerImpl(dlnaContext);

                HttpRequestHandlerResolver deviceResovler = HandlerResolverFactory
                        .createDeviceResolver();
                impl.setHandlerResolver(deviceResovler);
                impl.setDeviceConfiguration(deviceConfiguration);

                registerService(DLNAType.DigitalMediaServer, impl);

                return impl;
            }
            else
            {
                return (DigitalMediaServer) (dms);
            }
        }
    }

    /**
     * The transfer role is created with the context in its constructor rather than attached
     * afterwards, and is started before registration.
     */
    public synchronized DigitalMediaTransfer getDigitalMediaTransfer()
    {
        synchronized (DLNAManagerService.class)
        {
            Switchable switchable = DLNAServiceRegistry
                    .getService(DLNAType.DigitalMediaTransfer);

            if (switchable == null)
            {
                DigitalMediaTransferImpl dmt = new DigitalMediaTransferImpl(dlnaContext);

                dmt.start();
                registerService(DLNAType.DigitalMediaTransfer, dmt);

                return dmt;
            }
            else
            {
                switchable.start();
                return (DigitalMediaTransfer) (switchable);
            }
        }
    }

    public synchronized DigitalMediaUploader getDigitalMediaUploader()
    {
        synchronized (DLNAManagerService.class)
        {
            Switchable switchable = DLNAServiceRegistry
                    .getService(DLNAType.DigitalMediaUploader);

            if (switchable == null)
            {
                DigitalMediaPlayer dmp = getDigitalMediaPlayer();

                DigitalMediaUploaderImpl dmu = new DigitalMediaUploaderImpl();
                dmu.attchContext(dlnaContext);
                dmu.attchDigitalMediaPlayer(dmp);

                DigitalMediaTransfer dmt = getDigitalMediaTransfer();
                dmu.setDigitalMediaTransfer(dmt);

                dmu.start();
                registerService(DLNAType.DigitalMediaUploader, dmu);

                return dmu;
            }
            else
            {
                switchable.start();
                return (DigitalMediaUploader) (switchable);
            }
        }
    }
    /**
     * Requires the context to be a DLNAContextImpl.
     */
    public void initContext(Context context, LocalResourceConfiguration resConfig)
    {
        DLNAContextImpl impl = (DLNAContextImpl) dlnaContext;
        impl.init(context, resConfig);
    }

    /**
     * The registry keeps the first service per type, so registering a second one for a type
     * already present has no effect.
     */
    public void registerService(DLNAType type, IDigitalMediaService service)
    {
        DLNAServiceRegistry.registerService(type, service);
    }
    public void setDeviceConfiguration(LocalDeviceConfiguration deviceConfiguration)
    {
        this.deviceConfiguration = deviceConfiguration;
    }
    /**
     * The context is shut down before the registered roles are stopped and cleared.
     */
    public void shutdown()
    {
        DLNAContextImpl impl = (DLNAContextImpl) dlnaContext;
        impl.shutdown();

        DLNAServiceRegistry.shutdownService();
    }
    public void unregisterService(DLNAType type)
    {
        DLNAServiceRegistry.unregisterService(type);
    }

    /**
     * Uses the given context for every role this manager creates. initContext and shutdown still
     * expect a DLNAContextImpl.
     */
    public DLNAManagerService(DLNAContext dlnaContext)
    {
        this.dlnaContext = dlnaContext;
    }

}
