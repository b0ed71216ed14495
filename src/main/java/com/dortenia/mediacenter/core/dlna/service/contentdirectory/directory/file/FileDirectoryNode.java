/*
 * Wraps a folder on disk as a directory node, so a folder scan can find the node again by
 * comparing files; its timestamp falls back to 0 without a file.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.directory.file;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.Directory;

import java.io.File;

public class FileDirectoryNode extends Directory {
	private File itemFile;
	
	public FileDirectoryNode(ContentDirectory contentDir, String name)
	{
		super(contentDir, name);
	}
	/**
	 * Overload, not an override of Object.equals: false while no file is set.
	 */
	public boolean equals(File file) {
		if (itemFile == null)
			return false;
		return itemFile.equals(file);
	}	
	
	public File getFile() {
		return itemFile;
	}
	public long getFileTimeStamp() {
		if (itemFile != null)
		{
			try
			{
				return itemFile.lastModified();
			}
			catch(Exception e)
			{
				
			}
		}
		// Reached when no file is set or lastModified() throws.
		return 0;
	}
	@Override
	public boolean update() {
		return false;
	}
	public void setFile(File file) {
		this.itemFile = file;
	}
}
