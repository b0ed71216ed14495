/*
 * Loads a table of MIME types and file extensions once from an XML resource and answers lookups in
 * both directions. getSingleton builds the only instance on first call, parses the resource with
 * the UPnP XML parser and feeds each entry to loadEntry, which fills two maps. The lookup methods
 * lowercase their argument and read those maps. getFileExtensionFromUrl is a standalone helper
 * that needs no loaded data.
 */
package com.dortenia.mediacenter.core.dlna.media;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.Parser;
import com.dortenia.mediacenter.core.xml.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MimeTypeMap {
	
	public static final String MIME_PATH = "/com/dortenia/mediacenter/core/config/mediaMime.xml";
	/**
	 * Looked up before MIME_PATH; when this resource exists it replaces the bundled table entirely
	 * rather than adding to it.
	 */
	private static final String USER_MIME_PATH = "/assets/config/mediaMime.xml";
	private static final Log logger = LogFactory.getLog(MimeTypeMap.class);
	
    private static MimeTypeMap sMimeTypeMap = null;
    private HashMap<String, String> mMimeTypeToExtensionMap;
    private HashMap<String, String> mExtensionToMimeTypeMap;

    private MimeTypeMap() {
    	mMimeTypeToExtensionMap = new HashMap<String, String>();
    	mExtensionToMimeTypeMap = new HashMap<String, String>();
    }

    /**
     * Returns the live map held by the singleton, not a copy, and triggers loading on first use.
     */
    public static HashMap<String, String> getAllMime() {
		return getSingleton().mMimeTypeToExtensionMap;
	}
    
	/**
     * 获取网络地址Url的扩展名，如mp3 mp4 jpg等
     */
    public static String getFileExtensionFromUrl(String url) {
        if (url != null && url.length() > 0) {
            // Cuts the query part; a '?' at index 0 stays, and the regex below then rejects the
            // name.
            int fragment = url.lastIndexOf('?');
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            // Keeps only the last path segment; a URL ending in '/' leaves an empty string and
            // yields "".
            int slash = url.lastIndexOf('/');
            if (slash >= 0) {
                url = url.substring(slash + 1);
            }

            // Href文件名字符正则 
            String REGEX_FILE_NAME_CHAR = "[a-zA-Z_0-9\\.\\-\\(\\)\\%]+";
            
            if (url.length() > 0 && Pattern.matches(REGEX_FILE_NAME_CHAR, url)) {
                // The last dot wins, so "a.tar.gz" gives "gz"; "README" and "a." both give "".
                int dotPos = url.lastIndexOf('.');
                if (dotPos >= 0) {
                    return url.substring(dotPos + 1);
                }
            }
        }
        return "";
    }
    
    public static synchronized MimeTypeMap getSingleton() {
        if (sMimeTypeMap == null) {
            // The instance is assigned before loading, so if the resource is missing or fails to
            // parse, the empty maps are kept and later calls do not retry.
            sMimeTypeMap = new MimeTypeMap();
            Node mimes = null;
            InputStream is = MimeTypeMap.class.getResourceAsStream(USER_MIME_PATH);
            if (is == null) {
            	is = MimeTypeMap.class.getResourceAsStream(MIME_PATH);
            }
            try {
            	Parser parser = UPnP.getXMLParser();
            	if (is != null)
            		mimes = parser.parse(is);
            	else
            		logger.error("Make sure " + MIME_PATH + " existed? ");
			} catch (ParserException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ie) {}
				}
			}
            if (mimes != null) {
	            if (mimes.getNNodes() > 0) {
	            	// The root's children are groups, and each group's children are entries whose
	            	// "name" attribute is the MIME type and whose text value is the extension.
	            	for (int i = 0; i < mimes.getNNodes(); i++) {
	            		Node mime = mimes.getNode(i);
	            		for (int j = 0; j < mime.getNNodes(); j++) {
		            		Node e = mime.getNode(j);
		            		String mimeType = e.getAttributeValue("name");
		            		String extension = e.getValue();
		            		sMimeTypeMap.loadEntry(mimeType, extension);
	            		}
	            	}
	            }
            }
        }
        return sMimeTypeMap;
    }

    /**
     * The first entry seen for a key wins in each map. Example: if "video/mpeg" is listed with
     * "mpg" and then "mpeg", the type maps to "mpg", while both extensions map back to
     * "video/mpeg".
     */
    private void loadEntry(String mimeType, String extension) {
        if (!mMimeTypeToExtensionMap.containsKey(mimeType)) {
            mMimeTypeToExtensionMap.put(mimeType, extension);
        }
        if (!mExtensionToMimeTypeMap.containsKey(extension)) {
            mExtensionToMimeTypeMap.put(extension, mimeType);
        }
    }

    public String getExtensionFromMimeType(String mimeType) {
    	if (mimeType != null && mimeType.length() > 0) {
    		// Parameters after ';' are dropped and the rest is trimmed and lowercased, so
    		// "Audio/MPEG; charset=x" looks up "audio/mpeg". Null, empty or unknown input returns
    		// null.
    		int semicolonIndex = mimeType.indexOf(";");
	        if (semicolonIndex != -1) {
	            mimeType = mimeType.substring(0, semicolonIndex).trim().toLowerCase();
	        } else {
	            mimeType = mimeType.toLowerCase();
	        }
	        return mMimeTypeToExtensionMap.get(mimeType);
    	}
        return null;
    }

    public String getMimeTypeFromExtension(String extension) {
    	if (extension != null && extension.length() > 0) {
	        extension = extension.toLowerCase();
	        return mExtensionToMimeTypeMap.get(extension);
    	}
        return null;
    }
    
    public boolean hasExtension(String extension) {
    	if (extension != null && extension.length() > 0) {
	        extension = extension.toLowerCase();
	        return mExtensionToMimeTypeMap.containsKey(extension);
    	}
        return false;
    }
    
    public boolean hasMimeType(String mimeType) {
    	if (mimeType != null && mimeType.length() > 0) {
	        mimeType = mimeType.toLowerCase();
	        return mMimeTypeToExtensionMap.containsKey(mimeType);
    	}
        return false;
    }
    
}
