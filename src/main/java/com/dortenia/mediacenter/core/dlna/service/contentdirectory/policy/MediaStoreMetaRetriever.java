/*
 * Looks up metadata for local media files by matching their absolute path against the MediaStore
 * DATA column of the external audio or video table. Duration comes from the matching row. When
 * there is no row, or the row holds a value of 0 or less, it falls back to getDuration, which
 * drives android.media.MediaMetadataRetriever through reflection. extractMetadata routes numeric
 * keys to the image, audio or video helpers, while extractAudioMetadata and extractVideoMetadata
 * copy one matching row into an AttributeList. Failures are swallowed and give null or a partly
 * filled list; the only state is the Context used to reach the ContentResolver.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.policy;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.common.util.ReflectionUtils;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;
import com.dortenia.mediacenter.core.util.BitmapDecodeUtil;
import com.dortenia.mediacenter.core.util.SystemInfoUtils;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.AttributeList;

import java.io.File;

/**
 * 
 * 从MediaStore查询媒体文件的源数据类
 */
public class MediaStoreMetaRetriever extends MediaMetaRetriever {
	// 查询结果中时长所在的列序号
	private static final int COLUMN_INDEX_DURATION = 0;

	/**
	 * Holds only the duration column, so COLUMN_INDEX_DURATION 0 addresses it; the audio and video
	 * projections below also list DURATION first, so the same index works for them.
	 */
	private static final String[] PROJECTION = new String[] { MediaStore.MediaColumns.DURATION };

	// 视频文件查询字段
	public static final String[] VIDEO_PROJECTION = new String[] { MediaStore.MediaColumns.DURATION,
			MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.ALBUM,
			MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE };
	// 音频文件查询字段
	public static final String[] AUDIO_PROJECTION = new String[] { MediaStore.MediaColumns.DURATION,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.COMPOSER,
			MediaStore.Audio.Media._ID };

	/**
	 * Used only to obtain the ContentResolver for each query.
	 */
	private Context mContext;

	public MediaStoreMetaRetriever(Context context) {
		this.mContext = context;
	}

	/**
	 * 从MediaStore获取音频文件的时长
	 * 
	 * @param filePath 文件绝对路径
	 * @return 时长，单位毫秒
	 */
	private String getAudioDuration(String filePath) {
		Cursor cursor = null;
		try {
			String where;
			where = MediaStore.Audio.Media.DATA + "= ?";
			// 取时长
			cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
					"" + where, new String[] { filePath }, null);
			// A missing row and a stored duration of 0 or less both fall back to getDuration,
			// which reads the file itself.
			if (cursor.moveToFirst()) {
				int duration = cursor.getInt(COLUMN_INDEX_DURATION);
				if (duration <= 0) {
					return getDuration(filePath);
				}
				// Milliseconds as a decimal string, e.g. 215000 becomes "215000".
				return "" + duration;
			}
			return getDuration(filePath);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 根据文件绝对路径，获取指定文件的毫秒时长
	 * 
	 * @param filePath 文件绝对路径
	 * @return 返回时长 以毫秒为单位
	 */
	public static String getDuration(String filePath) {
		if (filePath == null) {
			return null;
		}
		// Declared outside the try so the finally block can release whatever instance was created,
		// even when setDataSource or extractMetadata throws.
		Object metaRetriever = null;
		try {
			// The retriever class is reached only through reflection, so a failure to load or
			// instantiate it lands in the catch and returns null.
			Class<?> metaRetrieverClazz = Class.forName("android.media.MediaMetadataRetriever");
			metaRetriever = metaRetrieverClazz.newInstance();
			// Android 4.0以前需要先设置模式
			if (!SystemInfoUtils.isAndroid4Plus()) {
				ReflectionUtils.invokeMethod(metaRetriever, "setMode", new Class<?>[] { int.class },
						new Object[] { Integer.valueOf(1) });
			}
			ReflectionUtils.invokeMethod(metaRetriever, "setDataSource", new Class<?>[] { String.class },
					new Object[] { filePath });
			// The value is returned exactly as the retriever gives it, so it may be null when the
			// file carries nothing for the key.
			String duration = (String) ReflectionUtils.invokeMethod(metaRetriever, "extractMetadata",
					new Class<?>[] { int.class }, new Object[] { Integer.valueOf(9) });
			return duration;
		} catch (Exception e) {
			return null;
		} finally {
			if (metaRetriever != null) {
				ReflectionUtils.invokeMethod(metaRetriever, "release");
			}
		}
	}

	/**
	 * 获取音频 流派
	 * 
	 * @param id 音频ID
	 * @return 流派
	 */
	private String getGenres(int id) {
		Cursor cursor = null;
		try {
			// Builds the genres sub-URI of one audio row, e.g. id 42 gives the external audio URI
			// followed by "/42/genres".
			Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id + "/genres");
			String columns[] = new String[] { "name" };
			cursor = mContext.getContentResolver().query(uri, columns, null, null, null);
			// Only the first genre row is returned when a track has several; no row, or any
			// failure, returns null.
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
		// Delegates entirely; BitmapDecodeUtil decides the format of the returned text.
		return BitmapDecodeUtil.getImageResolution(filePath);
	}

	/**
	 * 从MediaStore获取视频文件的时长
	 * 
	 * @param filePath 文件绝对路径
	 * @return 时长，单位毫秒
	 */
	private String getVideoDuration(String filePath) {
		Cursor cursor = null;
		try {
			String where;
			where = MediaStore.Video.Media.DATA + " = ?";
			// 取时长
			cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
					"" + where, new String[] { filePath }, null);
			// Same rules as getAudioDuration, applied to the video table.
			if (cursor.moveToFirst()) {
				int duration = cursor.getInt(COLUMN_INDEX_DURATION);
				if (duration <= 0) {
					return getDuration(filePath);
				}
				return "" + duration;
			}
			return getDuration(filePath);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public byte[] captureFrame(String path) {
		// Always throws; callers must not ask this retriever for frames.
		throw new UnsupportedOperationException("It doesn't support captureFrame. ");
	}

	@Override
	public AttributeList extractAudioMetadata(File file) {
		AttributeList metaData = new AttributeList();

		String filePath = file.getAbsolutePath();
		Cursor cursor = null;
		try {
			String where;
			int duration;
			where = MediaStore.Audio.Media.DATA + "= ?";
			// 取时长
			cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION,
					"" + where, new String[] { filePath }, null);
			if (cursor.moveToFirst()) {
				duration = cursor.getInt(COLUMN_INDEX_DURATION);
				// The fallback text is parsed with a default of 0, so an unreadable file still
				// yields a "0" duration attribute.
				if (duration <= 0) {
					// 音频中没有duration
					duration = StringUtils.parseInt(getDuration(filePath), 0);
				}
				// Attribute names reuse the MediaStore column names, so consumers read them back
				// with the same constants.
				metaData.add(new Attribute(MediaStore.Audio.Media.DURATION, "" + duration));
				metaData.add(new Attribute(MediaStore.Audio.Media.TITLE, cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE))));
				metaData.add(new Attribute(MediaStore.Audio.Media.ARTIST, cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST))));
				metaData.add(new Attribute(MediaStore.Audio.Media.ALBUM, cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM))));
				metaData.add(new Attribute(MediaStore.Audio.Media.DISPLAY_NAME, cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))));
				metaData.add(new Attribute(MediaStore.Audio.Media.MIME_TYPE, cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE))));
				metaData.add(new Attribute(MediaStore.Audio.Media.COMPOSER, cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.COMPOSER))));
				// The row's _ID is read into the same int variable and passed to getGenres. The
				// genre attribute is added even when no genre is found and its value is null.
				duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				metaData.add(new Attribute("genre", getGenres(duration)));
			}
			// With no matching row the list comes back empty.
			return metaData;
		} catch (Exception e) {
			// On failure, the attributes added before the exception are returned.
			return metaData;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public String extractMetadata(String path, int key) {
		Assert.notNull(path, "path can not be null. ");
		// Keys 30, 40 and 50 select image resolution, audio duration and video duration; any other
		// key returns null.
		switch (key) {
		// 图片分辨率
		case 30:
			return getImageResolution(path);
		// 音频时长
		case 40:
			return getAudioDuration(path);
		// 视频时长
		case 50:
			return getVideoDuration(path);
		default:
			return null;
		}
	}

	@Override
	public AttributeList extractVideoMetadata(File file) {
		AttributeList metaData = new AttributeList();

		String filePath = file.getAbsolutePath();
		Cursor cursor = null;
		try {
			String where;
			int duration;
			where = MediaStore.Video.Media.DATA + " = ?";
			// 取时长
			cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
					where, new String[] { filePath }, null);
			// Same flow as the audio variant but without composer and genre, since
			// VIDEO_PROJECTION holds neither.
			if (cursor.moveToFirst()) {
				duration = cursor.getInt(COLUMN_INDEX_DURATION);
				if (duration <= 0) {
					duration = StringUtils.parseInt(getDuration(filePath), 0);
				}
				metaData.add(new Attribute(MediaStore.Video.Media.DURATION, "" + duration));
				metaData.add(new Attribute(MediaStore.Video.Media.TITLE, cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.TITLE))));
				metaData.add(new Attribute(MediaStore.Video.Media.ARTIST, cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.ARTIST))));
				metaData.add(new Attribute(MediaStore.Video.Media.ALBUM, cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.ALBUM))));
				metaData.add(new Attribute(MediaStore.Video.Media.DISPLAY_NAME, cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))));
				metaData.add(new Attribute(MediaStore.Video.Media.MIME_TYPE, cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.MIME_TYPE))));
			}
			return metaData;
		} catch (Exception e) {
			return metaData;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Nothing to free here, because each helper closes its cursor and releases its reflective
	 * retriever before returning.
	 */
	@Override
	public void release() {
	}

	@Override
	public String extractMetadata(File file, int key) {
		// Delegates with the absolute path, so the null-path check in the String overload applies.
		return extractMetadata(file.getAbsolutePath(), key);
	}

}
