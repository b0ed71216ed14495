/*
 * Wraps one browsable item (a DLNA device, a local file or a content item) for display in a list.
 * It records the item's title, its path, whether it opens like a folder and whether the user
 * selected it. The wrapped source is kept as a plain Object, and the is-methods report its kind by
 * testing its runtime type. Equality and hashing use the path alone, so two entries match whenever
 * their paths match, including when both paths are null.
 */
package com.fenvinia.dlna.browse;

import android.graphics.drawable.Drawable;

import com.dortenia.mediacenter.dlna.dmp.model.ContainerItem;
import com.dortenia.mediacenter.dlna.dmp.model.ContentItem;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.io.File;
import java.lang.ref.SoftReference;

public class MediaEntry {

	/**
	 * Any object; the is-methods test its class, so setSource changes what they report without
	 * touching title, path or directory.
	 */
	private Object source;

	private Drawable iconDrawable;
	/**
	 * A soft cache that the garbage collector may clear; once cleared, getDrawable yields null
	 * unless a strong icon is also set.
	 */
	private SoftReference<Drawable> drawableRef;

	private String path;
	private String title;

	private boolean directory;

	private boolean selected;

	public MediaEntry(DeviceItem source) {
		this.source = source;
		title = source.getFriendlyName();
		directory = true;
	}

	public MediaEntry(File source) {
		this.source = source;
		title = source.getName();
		path = source.getAbsolutePath();
		// A file that does not exist keeps directory false.
		if (source.exists()) {
			directory = source.isDirectory();
		}
	}

	public MediaEntry() {
	}

	public MediaEntry(ContentItem source) {
		this.source = source;
		title = source.getTitle();
		this.directory = !source.isMediaItem();
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public boolean isContainer() {
		return source instanceof ContainerItem;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (MediaEntry.class != obj.getClass())
			return false;
		MediaEntry other = (MediaEntry) obj;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}

	public boolean isDevice() {
		return source instanceof DeviceItem;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isFile() {
		return source instanceof File;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	public boolean isMediaItem() {
		return source instanceof MediaItem;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isHandler() {
		return source instanceof StorageVolume;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The strong icon set through setDrawable wins over the soft cache.
	 */
	public Drawable getDrawable() {
		if (iconDrawable != null)
			return iconDrawable;

		if (drawableRef != null)
			return drawableRef.get();

		return null;
	}

	public void setDrawableCache(Drawable drawable) {
		this.drawableRef = new SoftReference<Drawable>(drawable);
	}

	public void setDrawable(Drawable drawable) {
		this.iconDrawable = drawable;
	}
}
