/*
 * Handles SetVolume by reading the desired volume through the inherited getDesiredVolume and
 * passing it to the player as an Android broadcast, rather than changing the volume itself. The
 * return value reports only whether the broadcast could be sent.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.action;

import android.content.Intent;

import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.SetVolumeRequest;
import com.dortenia.mediacenter.core.dlna.service.AbstractService;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.RenderingControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

public class SetVolumeAction extends SetVolumeRequest
{

    public SetVolumeAction ( Action owner )
    {
        super( owner );
    }

    /** 通过广播把音量值交给播放器处理 */
    @Override
    public boolean actionControlReceived ( ActionRequest request,
            IServiceControl serviceCtrl )
    {
        boolean flag = false;
        // The cast sits outside the try, so a service control that is not a RenderingControl
        // throws ClassCastException instead of returning false. The context it gives is needed to
        // send the broadcast.
        AbstractService renderingControl = ( RenderingControl ) serviceCtrl;
        try
        {
            int volume = getDesiredVolume();
            Intent intent = new Intent(
                    "com.android.rockchip.mediashare.player.command" );
            intent.putExtra( "command", "volumeajust" );
            intent.putExtra( "volumevalue", volume );
            // sendBroadcast returns without waiting for a receiver, so true means the intent was
            // sent, not that the volume changed. Any exception from reading the volume or sending
            // gives false.
            renderingControl.getContext().sendBroadcast( intent );
            flag = true;
        }
        catch ( Exception e )
        {
            flag = false;
        }
        return flag;
    }

}
