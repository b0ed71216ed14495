/*
 * Launches the app's local player for a URI handed over by AVTransport and puts the transport into
 * its transitioning state. startPlay expands the URI, so that an M3U playlist gives several
 * segments. It takes the title and media class from DIDL metadata when present, falls back to the
 * HTTP Content-Type of the URI, and finally defaults to VIDEO. It then broadcasts a finish command
 * to running players before starting the matching activity. One shared instance holds the
 * AVTransport set by AVTransport.start, which must happen before any playback, and the current
 * media class that the AVTransport receiver reads to decide which actions are allowed.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.media.MediaParser;
import com.dortenia.mediacenter.core.dlna.service.connectionmanager.ConnectionManager;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.util.M3uDecoder;
import com.dortenia.mediacenter.core.xml.XML;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * @ClassName: AVTransportAgent
 * @Description: LocalPlayer
 */
public class AVTransportAgent {
    
    /**
     * Lazily created shared instance; see getInstance.
     */
    private static AVTransportAgent  mAgent;
    
    /**
     * Set by AVTransport.start; startPlay returns false while it is null.
     */
    private AVTransport              mAVTransport;
    
    /**
     * mCurrentMediaClassType: 当前播放媒体的类型
     */
    private MediaClassType           mCurrentMediaClassType;
    
    /**
     * isNewURI: 是否有新的<AVTransportURI>
     */
    private boolean                  isNewURI;
    
    private Log                      logger = LogFactory.getLog(AVTransportAgent.class);
    
    /**
     * Chooses the player activity by intent action: IMAGE goes to the picture viewer, AUDIO to the
     * music player, and any other class, including null, to the video player. setFlags replaces
     * all earlier flags, which is why startPlay adds NEW_TASK only afterwards.
     */
    private void addIntentParameter(Intent intent, MediaClassType mediaType) {
        
        // 播放activity已在栈顶时复用该activity
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 设置本地播放activity播放类型
        if (mediaType == MediaClassType.IMAGE) {
            intent.setAction("com.dortenia.mediacenter.player.PictureViewer");
        } else if (mediaType == MediaClassType.AUDIO) {
            intent.setAction("com.dortenia.mediacenter.player.MusicPlayer");
        } else {
            intent.setAction("com.dortenia.mediacenter.player.VideoPlayer");
        }
    }
    
    /**
     * Sends a blocking HTTP HEAD request with 3000 ms connect and read timeouts and maps the first
     * Content-Type header to a media class. A non-200 status, a missing header or any exception
     * gives null. The request is aborted and the client shut down after every call.
     */
    private MediaClassType getContentTypeFromURI(String uri) {
        MediaClassType mediaClassType = null;
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 3000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpHead httpHead = new HttpHead(uri);
        
        try {
            HttpResponse response = httpClient.execute(httpHead);
            if (response.getStatusLine().getStatusCode() == HTTPStatus.OK) {
                Header[] h = response.getHeaders("Content-Type");
                if (h != null && h.length > 0)
                    mediaClassType = MediaClassType.getMediaClassTypeByMime(h[0].getValue());
            } else {
                mediaClassType = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaClassType = null;
        } finally {
            httpHead.abort();
            httpClient.getConnectionManager().shutdown();
        }
        
        return mediaClassType;
    }
    
    /**
     * Creation is synchronized on the class, so concurrent first calls build one instance.
     */
    public static AVTransportAgent getInstance() {
        synchronized (AVTransportAgent.class) {
            if (mAgent == null) {
                mAgent = new AVTransportAgent();
            }
        }
        return mAgent;
    }
    
    /*
     * 提取uri内容
     */
    private List<Uri> parseCurrentURI(String currentURI) {
        // The URI is unescaped before the M3U check. An M3U playlist yields one Uri per entry, and
        // anything else a one-element list.
        String uri = XML.unescapeXMLChars(currentURI);
        List<Uri> uriList = new ArrayList<Uri>();
        if (M3uDecoder.isM3u(uri)) {
            uriList.addAll(M3uDecoder.decodeM3u(uri));
        } else {
            uriList.add(Uri.parse(uri));
        }
        return uriList;
    }
    
    public MediaClassType getCurrentMediaClassType() {
        return mCurrentMediaClassType;
    }
    
    public boolean isNewURI() {
        return isNewURI;
    }
    
    public void setAVTransport(AVTransport aVTransport) {
        mAVTransport = aVTransport;
    }
    
    public void setCurrentMediaClassType(MediaClassType currentMediaClassType) {
        this.mCurrentMediaClassType = currentMediaClassType;
    }
    
    public void setNewURI(boolean newURI) {
        isNewURI = newURI;
    }
    
    /*
     * 开始播放
     */
    public boolean startPlay(String uri, String metaData) {
        return startPlay(uri, metaData, 0);
    }
    
    /*
     * 提取视频分段(M3U)并开始播放
     */
    
    public boolean startPlay(
            String uri, String metaData, int selectIndex) {
        
        // Returns false with no state change until AVTransport.start has registered a transport,
        // or when the URI yields no entries.
        if (mAVTransport == null) {
            return false;
        }
        
        List<Uri> uriList = parseCurrentURI(uri);
        if (uriList.size() == 0) {
            return false;
        }
        
        Context context = mAVTransport.getContext();
        
        MediaClassType mediaClassType = null;
        String mediaTitle = null;
        MediaItem mediaItem = null;
        
        // Only the first parsed element is used, and only if it is a MediaItem; its own media
        // class wins over one derived from its MIME type.
        if (!StringUtils.isEmptyObj(metaData)) {
            logger.debug("start play metadata: " + metaData);
            try {
                Vector<?> vector = MediaParser.parseResult(metaData);
                if (vector.size() > 0 && vector.get(0) instanceof MediaItem) {
                    mediaItem = (MediaItem) vector.get(0);
                    mediaTitle = mediaItem.getTitle();
                    mediaClassType = mediaItem.getDefaultMediaClassType();
                    if (mediaClassType == null) {
                        mediaClassType = MediaClassType.getMediaClassTypeByMime(mediaItem.getMimeType());
                    }
                    
                    // 单个条目且uri含1000.wmv时，若资源地址含1000.mpeg，则改用该地址播放
                    if (vector.size() == 1 && uri != null && uri.contains("1000.wmv")
                            && vector.get(0) instanceof MediaItem) {
                        MediaItem singleItem = (MediaItem) vector.get(0);
                        if (singleItem.getResourceURL() != null
                                && singleItem.getResourceURL().contains("1000.mpeg")) {
                            // The replacement address is parsed again, so an M3U there is expanded
                            // too, and an empty result ends the call with false.
                            uri = singleItem.getResourceURL();
                            uriList = parseCurrentURI(uri);
                            logger.debug("use better micro url: " + uri);
                            if (uriList.size() == 0) {
                                return false;
                            }
                        }
                        
                    }
                }
            } catch (Exception e) {
                // 元数据解析失败时，按已得到的信息继续播放
                logger.debug("parse metadata failed: " + e);
            }
        }
        
        // 元数据未给出类型(无元数据、解析失败或无媒体条目)时从uri获取
        if (mediaClassType == null) {
            // Both metadata and URI lookups give null when the class is unknown; VIDEO is the
            // final default, so mediaClassType is never null past this point.
            mediaClassType = getContentTypeFromURI(uri);
        }
        if (mediaClassType == null) {
            mediaClassType = MediaClassType.VIDEO;
        }
        if (mediaTitle == null) {
            mediaTitle = "";
        }
        
        Intent intent;
        
        // 添加intent
        intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        
        Uri data = uriList.get(0);
        // A list extra is built when there is metadata or there are several segments. For example,
        // an M3U of three segments without metadata gives three items with empty titles, with
        // mediaSelect set to selectIndex, while one plain URI without metadata sends only the data
        // URI. Every item gets the parsed item's duration, size and protocol info, and that
        // protocol info also becomes the ConnectionManager's current one.
        if (mediaItem != null || uriList.size() > 1) {
            logger.debug("build media item list in");
            ArrayList<MediaItem> mediaItemList = new ArrayList<MediaItem>();
            for (Uri uriFrag : uriList) {
                MediaItem mediaItemTemp = new MediaItem();
                mediaItemTemp.setResourceURL(uriFrag.toString());
                mediaItemTemp.setTitle(mediaTitle);
                mediaItemTemp.setMetaData(metaData);
                if (mediaItem != null) {
                    mediaItemTemp.setDuration(mediaItem.getDuration());
                    mediaItemTemp.setSize(mediaItem.getSize());
                    mediaItemTemp.setProtocolInfo(mediaItem.getProtocolInfo());
                }
                mediaItemList.add(mediaItemTemp);
            }
            intent.putExtra("mediaList", mediaItemList);
            intent.putExtra("mediaSelect", selectIndex);
            
            if (mediaItem != null) {
                ConnectionManager connManager = mAVTransport.getConnectionManager();
                if (connManager != null) {
                    connManager.setCurrentProtocolInfo(mediaItem.getProtocolInfo());
                }
            }
            logger.debug("build media item list ok, size: " + mediaItemList.size());
        }
        
        // This replaces the VIEW action with the player's own action and resets the flags, so
        // NEW_TASK must be added after it.
        addIntentParameter(intent, mediaClassType);
        intent.putExtra("isRenderPlay", true);
        intent.putExtra("mediaTitle", mediaTitle);
        intent.setDataAndType(data, mediaClassType.getDefaultMime());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            intent.putExtra("MEDIA_TYPE", mediaClassType);
            // Running players are told to finish before the new activity starts; the broadcast
            // carries the new media class.
            Intent finishIntent = new Intent("com.dortenia.mediacenter.player.FINISH");
            finishIntent.putExtra("command", "Finish");
            finishIntent.putExtra("MEDIA_TYPE", mediaClassType);
            context.sendBroadcast(finishIntent);
            
            // 更新AVTransport状态变量
            setNewURI(false);
            // The media class is stored for the receiver's action choice, and TransportState
            // becomes TRANSITIONING with only Stop allowed until the player broadcasts its own
            // state.
            setCurrentMediaClassType(mediaClassType);
            mAVTransport.setTransportState(AVTransport.STATE_TRANS);
            mAVTransport.setCurrentTransportActions("Stop");
            
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
}
