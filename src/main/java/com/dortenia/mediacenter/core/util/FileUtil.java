/*
 * Checks for XML file names and reads whole files into byte arrays, returning an empty array after
 * passing any failure to Debug.warning.
 */
package com.dortenia.mediacenter.core.util;

import com.dortenia.mediacenter.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * File handling utilities.
 */
public final class FileUtil {

	/**
	 * Is xmlfile name.
	 * 
	 * @param fileName the file name
	 * @return true, if successful
	 */
	public static final boolean isXMLFileName(String fileName) {
		if (!StringUtils.hasLength(fileName)) {
			return false;
		}
		fileName = fileName.toLowerCase();
		// Only the suffix is tested, with no dot required, so Data.XML and myxml both pass.
		return fileName.endsWith("xml");
	}

	public static final byte[] load(String filePath) {
		try {
			FileInputStream fis = new FileInputStream(filePath);
			return load(fis);
		}
		catch (Exception e) {
			Debug.warning(e);
			return new byte[0];
		}
	}

	public static final byte[] load(File file) {
		try {
			return load(new FileInputStream(file));
		}
		catch (Exception e) {
			Debug.warning(e);
			return new byte[0];
		}
	}

	public static final byte[] load(FileInputStream fis) {
		int MAXBUFSIZE = 512*1024;
		byte[] buf = new byte[MAXBUFSIZE];
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads in 512 KiB chunks until read returns no bytes; the stream is closed on both
			// the success and the failure path.
			int readlen = fis.read(buf);
			while (readlen > 0) {
				baos.write(buf, 0, readlen);
				readlen = fis.read(buf);
			}
			fis.close();
			return baos.toByteArray();
		}
		catch (Exception e) {
			Debug.warning(e);
			try {
				fis.close();
			}
			catch (Exception ignored) {
			}
			return new byte[0];
		}
	}

}
