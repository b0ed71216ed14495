/*
 * Abstract base for a storage volume that can be shown as a browsable folder entry and checked for
 * mount state. Subclasses supply the real path and availability, and toMediaEntry builds the entry
 * from that path and the stored icon.
 */
package com.fenvinia.dlna.browse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.IBinder;

import com.dortenia.mediacenter.common.util.ReflectionUtils;

import java.io.File;

public abstract class StorageVolume {

	private String path;
	private Drawable icon;

	private Object mountService;

	public StorageVolume() {
	}

	public StorageVolume(String path) {
		this.path = path;
	}

	/**
	 * Uses getVolumePath, not the path field, and forces the entry to be a folder even when the
	 * file does not exist.
	 */
	public MediaEntry toMediaEntry() {
		File file = new File(getVolumePath());
		MediaEntry entry = new MediaEntry(file);
		entry.setDrawable(icon);
		entry.setDirectory(true);
		return entry;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setIconResource(Context context, int id) {
		icon = context.getResources().getDrawable(id);
	}

	public boolean isMounted(String volume) {
		// Resolves the mount service once through reflection and keeps it for later calls.
		if (mountService == null) {
			Object serviceManager = ReflectionUtils.invokeStaticMethod(
					"android.os.ServiceManager", "getService", "mount");
			mountService = ReflectionUtils.invokeStaticMethod(
					"android.os.storage.IMountService$Stub", "asInterface",
					new Class[] { IBinder.class },
					new Object[] { serviceManager });
		}

		String state = (String) ReflectionUtils.invokeMethod(mountService,
				"getVolumeState", volume);

		// Only the exact mounted state counts as mounted.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/***
	 * Get the path of this volume.
	 */
	public abstract String getVolumePath();

	/***
	 * Test if this volume can be used.
	 */
	public abstract boolean isAvailable();
}
