/*
 * Publishes the device's MediaStore images, audio and video as a DLNA content tree, with three
 * category containers under a RootNode. start builds those containers with record counts and
 * registers one ContentObserver on the three external tables. A change schedules a recount one
 * second later on the main looper, and stop clears the containers and unregisters the observer.
 * findContentNodeByID answers browse requests: the root returns the cached tree with refreshed
 * titles, while a category or item ID triggers a fresh MediaStore query. That query builds
 * FileItemNodes through MediaEntity.convert, updateMediaItemNode and getProtocolInfo. Categories
 * use IDs of the form "<type>_" and items "<type>_<MediaStore _ID>", which getMediaContents splits
 * on the first underscore.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.policy;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.LocalResourceConfiguration;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.model.AudioEntity;
import com.dortenia.mediacenter.core.dlna.model.ImageEntity;
import com.dortenia.mediacenter.core.dlna.model.MediaEntity;
import com.dortenia.mediacenter.core.dlna.model.VideoEntity;
import com.dortenia.mediacenter.core.dlna.profile.ProfileParserFactory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentServicePolicy;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.directory.file.FileDirectoryNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.MediaFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container.RootNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.util.BitmapDecodeUtil;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.AttributeList;

import java.io.File;

/**
 * 
 * 媒体库中图片、音频、视频媒体资源目录结构，从MediaStore获取
 * 媒体库内容变化时更新相应目录的子项个数
 */
public class MediaStorePolicy extends ContentServicePolicy {
	// 根目录下的图像资源ID
	private final static String IMAGE_ID = "image_";
	// 根目录下的音频资源ID
	private final static String AUDIO_ID = "audio_";
	// 根目录下的视频资源ID
	private final static String VIDEO_ID = "video_";
	// 目录容器与子项之间的连接字符
	private final static String INTERVAL_CHAR = "_";

	/**
	 * _ID must stay first in each projection, because item IDs are built from column 0 of the
	 * cursor.
	 */
	public static final String[] PROJECTION_IMAGE = new String[] { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED };

	public static final String[] PROJECTION_AUDIO = new String[] { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE,
			MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_MODIFIED,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.COMPOSER };

	public static final String[] PROJECTION_VIDEO = new String[] { MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED,
			MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.DISPLAY_NAME };

	/**
	 * Supplies the context, the local resource configuration and the export URLs for every node
	 * built here.
	 */
	private ContentDirectory mContentDirectory;

	private Context mContext;

	private ContentResolver mContentResolver;

	/**
	 * Created once in the constructor; start fills it with the category containers and stop
	 * empties it, so browsing before start finds no categories.
	 */
	private RootNode mRootNode;

	// 监听媒体变化
	private ContentObserver mMediaObserver;

	public MediaStorePolicy(ContentDirectory contentDirectory) {
		this.mContentDirectory = contentDirectory;
		this.mContext = contentDirectory.getContext();
		mContentResolver = mContext.getContentResolver();
		initRootNode();
	}

	/**
	 * Returns -1 when the resolver gives no cursor, so callers can tell an unknown count from an
	 * empty table. Only the row count is used; the projection just shapes the query.
	 */
	private int getCount(Uri uri, String[] projection) {
		Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
		int count = -1;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 获取音频 流派
	 * 
	 * @param id 音频ID
	 * @return 流派
	 */
	private String getGenres(String id) {
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id + "/genres");
			String columns[] = new String[] { "name" };
			cursor = mContext.getContentResolver().query(uri, columns, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("name"));
			}
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 
	 * 根据图片文件的路径，获取指定图片的分辨率。
	 * 
	 * @param filePath 图片文件的路径
	 * @return 返回图片的分辨率
	 * 
	 */
	private String getImageResolution(String filePath) {
		return BitmapDecodeUtil.getImageResolution(filePath);
	}

	/**
	 * 在根容器下创建图片、音频、视频目录
	 * 
	 * @return 根容器
	 */
	private ContentNode getMediaCategory() {
		// Needs mRootNode from initRootNode. Each call appends three more containers, which is why
		// start calls it only when not running and stop removes all nodes.
		LocalResourceConfiguration configuration = mContentDirectory.getDLNAContext()
				.getLocalResourceConfiguration();

		// 图片文件目录
		FileDirectoryNode imageNode = new FileDirectoryNode(mContentDirectory, configuration.getImageFolderName());
		imageNode.setID(IMAGE_ID);
		imageNode.setParentID(mRootNode.getID());
		// Each count comes from a full query of its table; a failed query counts as 0.
		imageNode.setChildCount(getRecordCount(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_IMAGE));
		mRootNode.addContentNode(imageNode);

		// 音频文件目录
		FileDirectoryNode audioNode = new FileDirectoryNode(mContentDirectory, configuration.getAudioFolderName());
		audioNode.setID(AUDIO_ID);
		audioNode.setParentID(mRootNode.getID());
		audioNode.setChildCount(getRecordCount(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_AUDIO));
		mRootNode.addContentNode(audioNode);

		// 视频文件目录
		FileDirectoryNode videoNode = new FileDirectoryNode(mContentDirectory, configuration.getVideoFolderName());
		videoNode.setID(VIDEO_ID);
		videoNode.setParentID(mRootNode.getID());
		videoNode.setChildCount(getRecordCount(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_VIDEO));
		mRootNode.addContentNode(videoNode);

		return mRootNode;
	}

	/**
	 * 获取媒体文件容器下的子项
	 * 
	 * @param contenetNode 容器
	 * @param entity 媒体文件实体
	 * @param prefixID 子项ID 前缀
	 */
	private void getMediaContentList(Uri uri, String[] projection, ContentNode contenetNode, MediaEntity entity,
			String prefixID) {
		// 查询数据库
		Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return;
		}

		MediaEntity mediaEntity = entity;
		// 更新每一个Item
		// 获取流派等信息比较耗时，累计耗时不超过3000毫秒时才获取
		long costTime = 0;
		try {
		// Genre and image-resolution lookups run only while the accumulated time is at most 3000
		// ms. For example, at 400 ms per row the total reaches 3200 after the eighth row, so rows
		// from the ninth on get an "UNKNOWN" genre and no resolution attribute.
		while (cursor.moveToNext()) {
			long start = System.currentTimeMillis();
			FileItemNode item = new FileItemNode();
			item.setContentDirectory(mContentDirectory);
			// ID由类型前缀和媒体库ID组成
			item.setID(prefixID + INTERVAL_CHAR + cursor.getString(0));
			item.setParentID(contenetNode.getID());
			item.setParentNode(contenetNode);
			if (costTime > 3000) {
				updateMediaItemNode(item, mediaEntity.convert(cursor), false);
			} else {
				updateMediaItemNode(item, mediaEntity.convert(cursor), true);
			}
			contenetNode.addNode(item);
			// Each row after the first is converted with the entity that createEntity returned for
			// the previous one, not with the entity already attached to an item.
			mediaEntity = mediaEntity.createEntity();
			long end = System.currentTimeMillis();
			costTime = costTime + (end - start);
		}
		} finally {
			// The cursor is closed even when converting a row throws.
			cursor.close();
		}
	}

	private ContentNode getMediaContents(String containerID) {
		if (containerID == null) {
			return null;
		}
		// 不含连接字符时直接从根容器查找
		if (containerID.indexOf(INTERVAL_CHAR) == -1) {
			return mRootNode.findContentNodeByID(containerID);
		}

		// Takes the text after the first underscore: "video_" gives an empty id (the whole
		// category), and "video_17" gives "17" (one item).
		String id = containerID.substring(containerID.indexOf(INTERVAL_CHAR) + 1);
		Uri uri;
		String[] projection;
		MediaEntity entity;
		String prefixId;
		// 根据菜单的ID，查询对应类型到媒体库
		if (MediaFormat.isImage(containerID)) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			projection = PROJECTION_IMAGE;
			entity = new ImageEntity();
			prefixId = "image";
		} else if (MediaFormat.isAudio(containerID)) {
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			projection = PROJECTION_AUDIO;
			entity = new AudioEntity();
			prefixId = "audio";
		} else if (MediaFormat.isVideo(containerID)) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			projection = PROJECTION_VIDEO;
			entity = new VideoEntity();
			prefixId = "video";
		} else {
			return null;
		}

		// ID为空时查询整个分类，否则查询单个文件
		if (!StringUtils.hasLength(id)) {
			// The cached category node supplies only the title and IDs. A new FileDirectoryNode
			// receives the items, so each browse re-queries the table and the cached tree keeps no
			// item children.
			ContentNode contentNode = mRootNode.findContentNodeByID(containerID);
			if (contentNode == null) {
				return null;
			}
			ContentNode newParentNode = new FileDirectoryNode(mContentDirectory, contentNode.getTitle());
			newParentNode.setID(contentNode.getID());
			newParentNode.setParentID(contentNode.getParentID());
			getMediaContentList(uri, projection, newParentNode, entity, prefixId);
			return newParentNode;

		} else {
			// The id must be numeric, or Integer.parseInt throws out of this method; the row URI
			// limits the query to that single record.
			uri = ContentUris.withAppendedId(uri, Integer.parseInt(id));
			// A throwaway parent collects the single item; when the row no longer exists nothing
			// is added and null is returned.
			FileDirectoryNode contentNode = new FileDirectoryNode(mContentDirectory, "temp");
			getMediaContentList(uri, projection, contentNode, entity, prefixId);
			if (contentNode.getNNodes() > 0) {
				return contentNode.getContentNode(0);
			}
		}
		return null;
	}

	/**
	 * 生成资源的协议信息
	 * 
	 * @param attributeList 属性列表
	 * @return 协议信息
	 */
	private String getProtocolInfo(AttributeList attributeList, String mimeType) {

		// A parser chosen by MIME type derives the profile ID from the item's attributes; null
		// means no profile matched.
		String DLNA_ORG_PN = ProfileParserFactory.createParserContext(mimeType).parseProfileID(attributeList);

		StringBuilder protocolInfo = new StringBuilder();
		// Without a profile the result is e.g. "http-get:*:audio/mpeg:*". With one, DLNA
		// parameters follow the MIME type, and images get no ORG_OP entry and different flags from
		// audio and video.
		protocolInfo.append("http-get:*:").append(mimeType).append(":");

		// 没有找到对应的profileID
		if (DLNA_ORG_PN == null) {
			protocolInfo.append("*");
		} else {
			MediaClassType mediaClassType = MediaClassType.getMediaClassTypeByMime(mimeType);
			if (mediaClassType == MediaClassType.IMAGE) {

				protocolInfo.append("DLNA.ORG_PN=").append(DLNA_ORG_PN).append(";");
				protocolInfo.append("DLNA.ORG_CI=").append("0").append(";");
				protocolInfo.append("DLNA.ORG_FLAGS=").append("00D00000000000000000000000000000");
			} else {
				protocolInfo.append("DLNA.ORG_PN=").append(DLNA_ORG_PN).append(";");
				protocolInfo.append("DLNA.ORG_OP=").append("01").append(";");
				protocolInfo.append("DLNA.ORG_CI=").append("0").append(";");
				protocolInfo.append("DLNA.ORG_FLAGS=").append("01700000000000000000000000000000");
			}
		}

		return protocolInfo.toString();
	}

	/**
	 * 根据查询的游标cursor， 对返回的媒体文件个数进行转换
	 * 
	 * @param uri 媒体所属资源库
	 * @param projection 表格中的列项
	 * @return 返回媒体文件的个数
	 */
	private int getRecordCount(Uri uri, String[] projection) {
		int count = getCount(uri, projection);
		// Clamps the -1 from getCount to 0 so a container never advertises a negative child count.
		return count < 0 ? 0 : count;
	}

	/**
	 * 初始化并设置根容器
	 */
	private void initRootNode() {
		mRootNode = new RootNode();

		// 设置根节点的默认搜索类型
		mRootNode.setDefaultSearchClass();
		mRootNode.setContentDirectory(mContentDirectory);
	}

	/**
	 * 根据媒体文件对象更新子项节点的属性
	 * 
	 * @param item 子项节点
	 * @param entity 媒体文件对象
	 * @param queryGenres 是否查询流派和图片分辨率
	 */
	private void updateMediaItemNode(FileItemNode item, MediaEntity entity, boolean queryGenres) {
		// 标题
		String title = entity.getTitle();
		// Title and media class are expected to be non-null; an empty title leaves the node's
		// default title untouched.
		if (title.length() > 0) {
			item.setTitle(title);
		}

		String mediaclass = entity.getMediaClass();
		if (mediaclass.length() > 0) {

			// Missing audio artist, album, composer and genre become "UNKNOWN"; the genre is
			// looked up only when queryGenres is true.
			if (mediaclass.startsWith("object.item.audioItem")) {
				item.setUPnPArtist(StringUtils.transformNvl(entity.getArtist(), "UNKNOWN"));
				item.setUPnPAlbum(StringUtils.transformNvl(entity.getAlbum(), "UNKNOWN"));
				item.setCreator(StringUtils.transformNvl(entity.getComposer(), "UNKNOWN"));
				if (queryGenres) {
					item.setUPnPGenre(StringUtils.transformNvl(getGenres(entity.getId()), "UNKNOWN"));
				} else {
					item.setUPnPGenre("UNKNOWN");
				}
			} else if (mediaclass.startsWith("object.item.videoItem")) {
				item.setUPnPGenre("UNKNOWN");
			}
			item.setUPnPClass(mediaclass);
		}

		// 更新日期
		item.setDate(entity.getDateModified());
		item.setFile(new File(entity.getData()));
		AttributeList attributeList = entity.getAttributeList();
		// Resolution is added only for images and only within the time budget, before the protocol
		// info is built from the same attributes.
		if (entity instanceof ImageEntity && queryGenres) {
			attributeList.add(new Attribute("resolution", getImageResolution(entity.getData())));
		}
		String protocolInfo = getProtocolInfo(attributeList, entity.getMimeType());
		String id = item.getID();
		// The resource URL is derived from the item ID, so the "<type>_<_ID>" form also addresses
		// the exported file.
		item.setResource(mContentDirectory.getContentExportURL(id), protocolInfo, attributeList);

		// 文件的大小
		item.setStorageUsed(entity.getSize());
	}

	@Override
	public ContentNode findContentNodeByID(String containerID) {
		// Category titles are re-read from the configuration on every root browse, so renamed
		// folders show up without a restart.
		if (mRootNode.getID().equals(containerID)) {
			// 动态更新根目录下三个标题
			LocalResourceConfiguration configuration = mContentDirectory.getDLNAContext()
					.getLocalResourceConfiguration();
			ContentNode image = mRootNode.findContentNodeByID(IMAGE_ID);
			if (image != null) {
				image.setTitle(configuration.getImageFolderName());
			}
			ContentNode audio = mRootNode.findContentNodeByID(AUDIO_ID);
			if (audio != null) {
				audio.setTitle(configuration.getAudioFolderName());
			}
			ContentNode video = mRootNode.findContentNodeByID(VIDEO_ID);
			if (video != null) {
				video.setTitle(configuration.getVideoFolderName());
			}
			return mRootNode;
		} else {
			return getMediaContents(containerID);
		}
	}

	/**
	 * 获取根目录
	 * 
	 * @return 内容节点
	 */
	@Override
	public RootNode getRootNode() {
		return mRootNode;
	}

	/**
	 * 获取服务策略ID
	 * 
	 * @return 服务ID
	 */
	@Override
	public String getContentServicePolicyID() {
		return "B";
	}

	@Override
	public boolean start() {
		// The isRunning guard keeps a second start from adding duplicate category containers or
		// observers.
		if (!isRunning()) {
			getMediaCategory();
			Looper looper = Looper.getMainLooper();
			if (looper != null) {
				// The handler runs on the main looper, so onChange and the recount run on the main
				// thread. Registering with notifyForDescendants true also reports changes to
				// individual rows under each table.
				mMediaObserver = new MediaStoreObserver(new Handler(looper));
				mContentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
						mMediaObserver);
				mContentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
						mMediaObserver);
				mContentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
						mMediaObserver);
			}
		}
		return super.start();
	}

	@Override
	public boolean stop() {
		// Empties the root so a later start can rebuild the three containers.
		if (isRunning()) {
			mRootNode.removeAllNodes();
			if (mMediaObserver != null) {
				mContentResolver.unregisterContentObserver(mMediaObserver);
			}
		}
		return super.stop();
	}

	/**
	 * 
	 * 监听MediaStore内容改变
	 * 
	 */
	private class MediaStoreObserver extends ContentObserver {
		/**
		 * The same Handler the observer was constructed with; used to schedule the recount.
		 */
		private Handler mHanlder;

		/**
		 * 构造函数
		 * 
		 * @param handler 消息句柄
		 */
		public MediaStoreObserver(Handler handler) {
			super(handler);
			mHanlder = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Debounces bursts: each change cancels the pending recount and, while running,
			// schedules a new one 1000 ms later. Ten changes 200 ms apart therefore produce a
			// single recount one second after the last.
			mHanlder.removeCallbacks(runnable);
			if (isRunning()) {
				mHanlder.postDelayed(runnable, 1000);
			}
		}

		private Runnable runnable = new Runnable() {

			@Override
			public void run() {
				System.out.println("MediaStorePolicy, update media folder size. ");

				// Recounts each category still in the tree; a -1 from a failed query keeps the
				// previous count instead of zeroing it.
				ContentNode imageNode = mRootNode.findContentNodeByID(IMAGE_ID);
				if (imageNode != null) {
					int count = getCount(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_IMAGE);
					if (count >= 0) {
						((FileDirectoryNode) imageNode).setChildCount(count);
					}
				}

				ContentNode audioNode = mRootNode.findContentNodeByID(AUDIO_ID);
				if (audioNode != null) {
					int count = getCount(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_AUDIO);
					if (count >= 0) {
						((FileDirectoryNode) audioNode).setChildCount(count);
					}
				}

				ContentNode videoNode = mRootNode.findContentNodeByID(VIDEO_ID);
				if (videoNode != null) {
					int count = getCount(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_VIDEO);
					if (count >= 0) {
						((FileDirectoryNode) videoNode).setChildCount(count);
					}
				}
			}
		};
	}

}
