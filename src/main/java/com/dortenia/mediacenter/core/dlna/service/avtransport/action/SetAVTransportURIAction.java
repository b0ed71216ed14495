/*
 * Handles SetAVTransportURI: it takes the new current URI and its metadata, refuses the change
 * while the same URI is playing in the foreground, and refuses several fixed URI suffixes with
 * error responses. It then stores URI and metadata, sets the track count (entry count for an M3U
 * list, else 1), the storage medium and transport state. It also flags a new URI on the
 * AVTransportAgent singleton so that Play and Seek treat the next start as fresh. An empty URI
 * instead resets the service to NO_MEDIA_PRESENT. The private helpers build and launch an Android
 * intent that opens a player activity chosen from the DIDL-Lite metadata.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.SetAVTransportURIRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.SetAVTransportURIResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransport;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransportAgent;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.DIDLLite;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ProtocolInfoFakeNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.ItemNode;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.util.M3uDecoder;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class SetAVTransportURIAction extends SetAVTransportURIRequest
{
    private Log logger = LogFactory.getLog(SetAVTransportURIAction.class);

    public SetAVTransportURIAction(Action uAction)
    {
        super(uAction);
    }

    /**
     * Chooses the player action from the media class; a null or unmatched class (anything that is
     * not image or audio) opens the video player. Setting flags replaces any flags the intent
     * already had, so NEW_TASK must be added after this call, as startPlay does.
     */
    private void addIntentParameter(Intent intent, MediaClassType mediaType)
    {
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (mediaType == MediaClassType.IMAGE)
        {
            intent.setAction("com.dortenia.mediacenter.player.PictureViewer");
        }
        else if (mediaType == MediaClassType.AUDIO)
        {
            intent.setAction("com.dortenia.mediacenter.player.MusicPlayer");
        }
        else
        { // Video：mediaType非法默认视频
            intent.setAction("com.dortenia.mediacenter.player.VideoPlayer");
        }
    }

    /**
     * Returns true only when the top task's top activity belongs to this application's package. A
     * null context gives false, and so does any exception, for example an empty task list making
     * get(0) fail.
     */
    private boolean isOnTopApplication(Context context)
    {
        if (null == context)
        {
            return false;
        }
        try
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo runTaskInfo = am.getRunningTasks(1).get(0);
            // 当前最顶层activity是否为mediacenter
            if (runTaskInfo.topActivity.getPackageName().equals(context.getPackageName()))
            {
                return true;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return false;
    }

    /**
     * Builds a view intent for the first URI and launches it, then refreshes the LastChange state
     * variable only if the launch succeeded. The list must hold at least one URI, or get(0)
     * throws. With several URIs, all of them, the first included, are also passed as a media item
     * list under "mediaList". Returns false when no activity can handle the intent.
     */
    private boolean startPlay(List<Uri> mediaURI, String metaData,
            IServiceControl serviceControl)
    {
        AVTransport avTransport = (AVTransport) serviceControl;
        Context context = avTransport.getContext();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        {
            Uri firstUri = mediaURI.get(0);

            if (mediaURI.size() > 1)
            {
                ArrayList<MediaItem> playList = new ArrayList<MediaItem>();

                for (Uri uri : mediaURI)
                {
                    MediaItem mediaItem = new MediaItem();

                    mediaItem.setResourceURL(uri.toString());
                    playList.add(mediaItem);
                }
                intent.putExtra("mediaList", playList);
            }

            String title = null;
            MediaClassType mediaType = null;
            try
            {
                // Media type comes from the UPnP class of the first DIDL-Lite item, falling back
                // to the MIME type in its protocolInfo; a container node or no nodes leaves it
                // null.
                if (null != metaData)
                {
                    DIDLLite didlLite = new DIDLLite(metaData);
                    if (didlLite.getNContentNodes() > 0)
                    {
                        if (didlLite.getContentNode(0).isItemNode())
                        {
                            ItemNode itemNode = (ItemNode) didlLite.getContentNode(0);
                            title = itemNode.getTitle();

                            mediaType = MediaClassType.getMediaClassTypeByClass(itemNode.getUPnPClass());
                            if (null == mediaType)
                            {
                                String pInfoStr = itemNode.getProtocolInfo();
                                if (StringUtils.hasLength(pInfoStr))
                                {
                                    ProtocolInfoFakeNode pInfoNode = new ProtocolInfoFakeNode(
                                            pInfoStr);
                                    String pInfoMime = pInfoNode.getMIME();

                                    mediaType = MediaClassType.getMediaClassTypeByMime(pInfoMime);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }

            // Parse failures are swallowed above, so both a failure and a missing class end here
            // as video, e.g. metadata whose protocolInfo is empty plays as VIDEO.
            if (null == mediaType)
            { // 异常或未取到类型
                mediaType = MediaClassType.VIDEO;
            }
            if (null == title)
            {
                title = "";
            }

            addIntentParameter(intent, mediaType);
            intent.putExtra("isRenderPlay", true);
            intent.putExtra("mediaTitle", title);
            // The data type is the class's default MIME, not the MIME from protocolInfo.
            intent.setDataAndType(firstUri, mediaType.getDefaultMime());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try
        {
            context.startActivity(intent);
            avTransport.updateLastChangeStateVariable();
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        String currUri = getCurrentURI();
        String tmpId = getInstanceID();
        String currMtd = getCurrentURIMetaData();

        logger.debug("SetAVTransportURI: Id = " + tmpId + "  uri = " + currUri);
        logger.debug("MetaData = " + currMtd);

        SetAVTransportURIResponse setAVTransportURIResponse = new SetAVTransportURIResponse(
                this);

        AVTransport avTransport = (AVTransport) serviceControl;
        String currTransURI = setAVTransportURIResponse.getAVTransportURI();
        // Only the same URI while PLAYING can be locked; if this application is not in the
        // foreground the player is assumed gone and the request falls through to replace the URI.
        if ((null != currUri) && currUri.equals(currTransURI)
                && "PLAYING".equals(avTransport.getTransportState()))
        {
            if (isOnTopApplication(avTransport.getContext()))
            {
                logger.warn("AVTransport is locked. ");
                return setAVTransportURIResponse.returnTransportIsLocked();
            }
            else
            {
                logger.warn("AVTransport unlocked, player may be die. ");
            }
        }

        // These suffix checks run before anything is stored, so a refused URI leaves the previous
        // transport URI and metadata in place.
        if ((null != currUri)
                && (currUri.endsWith("FAKE_URI") || currUri.endsWith("NotExists.xml")))
        {
            return setAVTransportURIResponse.returnResourceNotFound();
        }
        if ((null != currUri) && currUri.endsWith("text.css"))
        {
            return setAVTransportURIResponse.returnIllegalMimeType();
        }

        // A failing setter returns false without an error response, and if only the metadata
        // setter fails, the URI stored just above is kept.
        if (!setAVTransportURIResponse.setAVTransportURI(currUri))
        {
            return false;
        }
        if (!setAVTransportURIResponse.setAVTransportURIMetaData(currMtd))
        {
            return false;
        }

        AVTransportAgent agent = AVTransportAgent.getInstance();
        if (StringUtils.hasLength(currUri))
        {
            // For an M3U URI the track count is the number of decoded entries, e.g. a list of 5
            // entries gives 5; any other URI counts as one track.
            if (M3uDecoder.isM3u(currUri))
            {
                List<?> m3uUris = M3uDecoder.decodeM3u(currUri);
                setAVTransportURIResponse.setNumberOfTracks(m3uUris.size());
            }
            else
            {
                setAVTransportURIResponse.setNumberOfTracks(1);
            }
            setAVTransportURIResponse.setPlaybackStorageMedium("NETWORK");
            // Only NO_MEDIA_PRESENT moves to STOPPED; a PLAYING or PAUSED state is left as is
            // while the new URI waits for Play.
            if ("NO_MEDIA_PRESENT".equals(setAVTransportURIResponse.getTransportState()))
            {
                setAVTransportURIResponse.setTransportState("STOPPED");
            }
            // Marks the URI as new and clears the cached media class, which PlayAction and
            // SeekAction read to choose a fresh start and to allow only the zero-position seek.
            agent.setNewURI(true);
            agent.setCurrentMediaClassType(null);
            avTransport.setCurrentTransportActions("Play");
        }
        else
        {
            // An empty or null URI clears the medium, track count and allowed actions instead of
            // raising an error.
            setAVTransportURIResponse.setPlaybackStorageMedium("NONE");
            setAVTransportURIResponse.setNumberOfTracks(0);
            setAVTransportURIResponse.setTransportState("NO_MEDIA_PRESENT");
            avTransport.setCurrentTransportActions("");
        }
        return true;
    }
}
