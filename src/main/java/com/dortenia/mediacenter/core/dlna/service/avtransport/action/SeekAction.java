/*
 * Handles the Seek action by validating the unit and target arguments, then passing the seek to
 * the service's play controller. Checks run in a fixed order: empty arguments, an image currently
 * shown, an unknown unit, and an out-of-range track number each return their own error response
 * before playback is touched. A URI that is set but not yet started takes a shortcut that only
 * records a zero position. State shared with other actions comes from the AVTransportAgent
 * singleton (new-URI flag, media class) and from the response's transport state and track count.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransport;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransportAgent;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：Seek动作
 ******************************************************************************/
public class SeekAction extends CommonControlPlayRequest
{

    private Log logger = LogFactory.getLog(SeekAction.class);

    public SeekAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        // The response object both answers errors and, on success, records the seek mode and
        // target.
        CommonControlPlayResponse response = new CommonControlPlayResponse(this);

        AVTransport avTransport = (AVTransport) serviceControl;
        String mode = getUnit();
        String target = getTarget();

        // hasLength rejects null and empty strings, so the later branches can assume both values
        // are present.
        if (!StringUtils.hasLength(mode) || !StringUtils.hasLength(target))
        {
            return response.returnInvalidArgs();
        }

        logger.debug("Seek action in. Seek mode: " + mode + ", target: " + target);
        try
        {
            AVTransportAgent agent = AVTransportAgent.getInstance();

            // Images are refused before the unit is examined, so any unit, even a valid one, gets
            // seek-mode-not-supported here.
            if (agent.getCurrentMediaClassType() == MediaClassType.IMAGE)
            {
                logger.debug("Seek Mode is not supported... Seek mode: " + mode);
                return response.returnSeekModeNotSupported();
            }
            // Any unit outside these four, such as ABS_COUNT or FRAME, is refused.
            if (!"REL_COUNT".equals(mode) && !"REL_TIME".equals(mode)
                    && !"TRACK_NR".equals(mode) && !"ABS_TIME".equals(mode))
            {
                logger.debug("Seek Mode is not supported. Seek mode: " + mode
                        + ", target: " + target);
                return response.returnSeekModeNotSupported();
            }
            // ABS_TIME is handled as REL_TIME with the target left unchanged, so every later
            // branch and the play controller see REL_TIME.
            if ("ABS_TIME".equals(mode))
            {
                logger.debug("Seek Mode is ABS_TIME, target: " + target);
                mode = "REL_TIME";
            }

            if ("TRACK_NR".equals(mode))
            {
                // A non-numeric target throws here and is caught below as an illegal seek target.
                // The bounds are inclusive: with 3 tracks, targets 0 through 3 pass while -1 or 4
                // are refused.
                int intTarget = Integer.parseInt(target);
                int tarckCount = response.getNumberOfTracks();
                if ((intTarget < 0) || (intTarget > tarckCount))
                {
                    logger.debug("Seek target is illegal. Seek target: "
                            + target);
                    return response.returnIllegalSeekTarget();
                }
            }
            if (agent.isNewURI()
                    && "STOPPED".equals(response.getTransportState()))
            {
                // A new URI that is not started yet only accepts a seek to the beginning
                if ("REL_TIME".equals(mode)
                        && target != null && target.matches("0?0:00:0[01]"))
                {
                    // For example "00:00:00", "0:00:00" or "00:00:01" is stored as the relative
                    // position without calling the player; because of the rewrite above, ABS_TIME
                    // "00:00:00" is accepted too.
                    avTransport.setStateVariable("RelativeTimePosition", target);
                    return true;
                }
                return response.returnSeekModeNotSupported();
            }
            // The controller's result is returned as is; a false from seekTo is not turned into an
            // error response.
            boolean ret = avTransport.getPlayController().seekTo(mode, target);

            if (ret)
            {
                // Records the possibly rewritten unit, so an ABS_TIME request is stored as
                // REL_TIME.
                response.setSeekMode(mode);
                response.setSeekTarget(target);
            }

            return ret;
        }
        catch (Exception e)
        {
            // Any exception thrown above, including NumberFormatException from the track number,
            // ends here and is answered as an illegal seek target.
            e.printStackTrace();
        }
        logger.debug("actionSeek failed. target is " + target);
        return response.returnIllegalSeekTarget();
    }
}
