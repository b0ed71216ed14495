/*
 * Mirrors a folder tree on disk as content-directory nodes and keeps it current. update() first
 * removes nodes whose files no longer exist, recursing into subfolders. It then rescans the folder
 * at getPath() depth-first. Each disk entry is matched to an existing node by searching the
 * subtree for a node holding an equal File. New folders become FileDirectoryNode children with
 * container IDs, and new files of a supported format become FileItemNode children with item IDs.
 * Both passes stop early once isNeedStopUpdate() reports true.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.directory.file;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.profile.ProfileParserFactory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.Directory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNodeList;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.Format;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.FormatObject;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.util.DirectoryFilter;
import com.dortenia.mediacenter.core.xml.AttributeList;

import java.io.File;

public class FileItemDirectory extends Directory
{
	private static Log log = LogFactory.getLog(FileItemDirectory.class);

	/**
	 * The path given here is the root folder that update() rescans.
	 */
	public FileItemDirectory(String nname, String dirPath)
	{
		super(nname);		
		setPath(dirPath);
	}

	private void addContentItemNode(ContentNode item)
	{
		addContentNode(item);
	}
	/**
	 * Returns null when the content directory has no format for the file. Otherwise it returns a
	 * node carrying only the file, which serves as a timestamp probe or, for a new file, as the
	 * node that is added.
	 */
	private FileItemNode createCompareItemNode(File file)
    {

        /** Is format supported */

        if (getContentDirectory().getFormat(file) == null)
        {
            return null;
        }


        /** Create file node */

        FileItemNode fileNode = new FileItemNode();
        fileNode.setFile(file);
        return fileNode;
    }

    /**
     * Nodes are attached to the tree by the walk itself, so the returned list, which holds only
     * newly created nodes, can be ignored by callers.
     */
    private ContentNodeList getCurrentDirectoryContentNodeList()
    {
        ContentNodeList fileItemDirList = new ContentNodeList();
		String m_path = getPath();
		File dir = new File(m_path);
		getDirectoryContentNodeList(this, dir, fileItemDirList);

		return fileItemDirList;
    }
    /**
     * @param parentNode ParentNode.
     * @param dir Directory to list.
     * @param dirnodeList List of content nodes.
     * @return Number of nodes.
     */
    private int getDirectoryContentNodeList(Directory parentNode, File dir, ContentNodeList dirnodeList)
    {
        /** List files in current directory */

		File[] fileList = dir.listFiles();
		// listFiles() gives null when the path is not a directory or cannot be read, so an
		// unreadable folder adds nothing.
		if (fileList == null )
			return 0;

		int fileCount = fileList.length;
		for (int n = 0; n < fileCount; n++)
		{
			// Checked before each entry. Stopping returns 0 but keeps nodes already added to the
			// tree.
			if (super.isNeedStopUpdate())
			{
				log.debug("Stopping update directory content.");
				return 0;
			}

			File file = fileList[n];
			if (file == null)
			{
	            continue;
	        }

	        /** Process sub directory */

	        if (file.isDirectory() == true && DirectoryFilter.accept(file))
	        {

	        	// Reuses a node for this folder if one exists under the parent, so a rescan does
	        	// not create duplicates.
	        	FileDirectoryNode childNode = getFileDirectoryNode(parentNode, file);
	        	if (childNode == null)
	        	{
	        		String dirName = file.getName();
	        		childNode = new FileDirectoryNode(getContentDirectory(), dirName);
	        		childNode.setContentDirectory(getContentDirectory());
	        		// The container ID is derived by the content directory from the absolute path.
	        		childNode.setID(getContentDirectory().getNextContainerID(file.getAbsolutePath())); 
	        		childNode.setFile(file);
	        		String path = file.getAbsolutePath();
	        		childNode.setPath(path);
	                
	        		/** Set parent node id */
	        		childNode.setParentNode(parentNode);
	        		childNode.setParentID(parentNode.getID());

	        		/** Add node */
	        		parentNode.addNode(childNode);

	        		/** Update child count */
	        		int childCount = parentNode.getNNodes();
	        		// The child count is reset from the real node count after every add, so it
	        		// never drifts from getNNodes().
	        		parentNode.setChildCount(childCount);
	        		dirnodeList.add(childNode);
	        	}
	        	// Recurses into known folders as well as new ones, so new files inside existing
	        	// folders are still found.
	        	getDirectoryContentNodeList(childNode,file, dirnodeList);
	        }
	        /** Process files */
	        else if (file.isFile() == true)
	        {
            	FileItemNode compareItemNode = createCompareItemNode(file);
            	if (compareItemNode != null)
            	{
	            	FileItemNode childNode = getItemNode(parentNode, file);
	            	if (childNode == null)
	            	{
	            		compareItemNode.setContentDirectory(getContentDirectory());
	            		// The ID must be set before updateItemNode(), which builds the content URL
	            		// from getID().
	            		compareItemNode.setID(getContentDirectory().getNextItemID(file.getAbsolutePath())); 
	            		compareItemNode.setParentNode(parentNode);
	            		compareItemNode.setParentID(parentNode.getID());
	
	            		updateItemNode(compareItemNode, file);
	            		parentNode.addNode(compareItemNode);
	            		/** Update child count */
	            		int childCount = parentNode.getNNodes();
	            		parentNode.setChildCount(childCount);
	            		dirnodeList.add(compareItemNode);
	            	}
	            	else
	            	{
	            		// Example: the stored node reports 1000 and the fresh probe reports 2000
	            		// after the file was edited. They differ, so the existing node is
	            		// refreshed in place. Equal values leave it untouched.
	            		if (childNode.getFileTimeStamp() != compareItemNode.getFileTimeStamp())
	            		{
	            			updateItemNode(childNode, file);
	            		}        		
	            	}        	
            	}
	        }
		}
		
		// Size of the shared list, so it includes nodes added by recursive calls and earlier
		// siblings, not only this folder's new nodes.
		return dirnodeList.size();
    }

    /**
     * @param parentNode ParentNode.
     * @param file File to look up.
     * @return   File directory node object.
     */
    private FileDirectoryNode getFileDirectoryNode(ContentNode parentNode, File file)
    {
        /** Process all child nodes */
        int nChildNode = parentNode.getNContentNodes();
        for (int n = 0; n < nChildNode; n++)
        {
            ContentNode childNode = parentNode.getContentNode(n);
            // Only non-FileDirectoryNode children are searched deeper. A FileDirectoryNode child
            // is compared but not descended into.
            if ((childNode instanceof FileDirectoryNode) == false)
            {
                FileDirectoryNode fileDirectory =getFileDirectoryNode(childNode,file);
                if (fileDirectory != null)
                {
                    return fileDirectory;
                }
            }
            else
            {
                FileDirectoryNode childFileDirectory = (FileDirectoryNode)childNode;
                if (childFileDirectory.equals(file) == true)
                {
                    return childFileDirectory;
                }
            }
        }
        return null;
    }
    
    /**
     * @param parentNode ParentNode.
     * @param file File to look up.
     * @return   Item node object.
     */
    private FileItemNode getItemNode(ContentNode parentNode, File file)
    {
        /** Process all child nodes */

        int nChildNode = parentNode.getNContentNodes();
        for (int n = 0; n < nChildNode; n++)
        {
            ContentNode childNode = parentNode.getContentNode(n);
            // Same search pattern as getFileDirectoryNode(). Because folder nodes are not
            // FileItemNode, the search descends through them to reach nested items.
            if ((childNode instanceof FileItemNode) == false)
            {  
                FileItemNode item = getItemNode(childNode,file);
                if (item != null)
                {
                    return item;
                }
            }
            else
            {
                FileItemNode childItemNode = (FileItemNode)childNode;
                if (childItemNode.equals(file) == true)
                {
                    return childItemNode;
                }
            }
        }
        return null;
    }
    /**
	 * Builds the DLNA protocol info string for the given MIME type.
	 * @param attributeList Attributes of the media object.
	 * @param mimeType MIME type of the media object.
	 * @return Protocol info string.
	 */
	private String getProtocolInfo(AttributeList attributeList, String mimeType)
	{
		// Kept as "*" when no profile ID is parsed, giving for example "http-get:*:audio/mpeg:*".
		String profileName = "*";
		String profileID = ProfileParserFactory.createParserContext(mimeType).parseProfileID(attributeList);
		if (profileID != null) {
			MediaClassType mediaType = MediaClassType.getMediaClassTypeByMime(mimeType);
			// Image entries omit DLNA.ORG_OP. All other media types include DLNA.ORG_OP=01 and use
			// a different flags value.
			if(mediaType == MediaClassType.IMAGE)
				profileName = "DLNA.ORG_PN="+profileID
				+";DLNA.ORG_CI=0"
				+";DLNA.ORG_FLAGS=00D00000000000000000000000000000";
			else
				profileName = "DLNA.ORG_PN="+profileID
									+";DLNA.ORG_OP=01"
									+";DLNA.ORG_CI=0"
									+";DLNA.ORG_FLAGS=01700000000000000000000000000000";
		}

		return "http-get:*:"+mimeType+":"+profileName;
	}
    /**
     * @param parentNode node to check.
     * @return Flag of whether any update.
     */
    private boolean  update(ContentNode parentNode)
    {
        /** Remove invalidate sub nodes */
        boolean update = false;

        /** Process all child nodes */
        
        int nChildNode = parentNode.getNContentNodes();
        
        /** Copy list */
        ContentNode[] copyCnodes = new ContentNode[nChildNode];
        // The children are copied first because removeContentNode() during an indexed loop would
        // shift later children and skip some of them.
        for (int n = 0; n < nChildNode; n++)
        {
            copyCnodes[n] = parentNode.getContentNode(n);

        }
        
        for (int n = 0; n < nChildNode; n++)
        {    
			if (super.isNeedStopUpdate())
			{
				log.debug("Stopping update directory content.");
				// Returns false on stop even if nodes were already removed.
				return false;
			}            
           
            // Nodes that are neither item nor folder nodes yield null and are left in place.
            File file = getFile(copyCnodes[n]);
            if (file != null) 
            {
            	if(file.exists() == false)
            	{
                    parentNode.removeContentNode(copyCnodes[n]);
                    update = true;
            	}
            	else if (copyCnodes[n] instanceof FileDirectoryNode)
            	{
            		// The recursive result is ignored, so the returned flag reflects only removals
            		// at this level.
            		update(copyCnodes[n]);
            	}
            }
                 
        }
        return update;
    }

    private boolean updateItemNode(FileItemNode itemNode, File file)
    {
        /** Get content format */
    	
        Format format = getContentDirectory().getFormat(file);
        /** Is format supported */
        if (format == null) {
            // An unsupported file leaves the node unchanged.
            return false;
        }

      /** Create format object */
      FormatObject fmtObj = format.createObject(file);
        

      /** Set file */
      itemNode.setFile(file);

      /** Set title */
      String objName = fmtObj.getTitle();
      // An empty title keeps whatever title the node already had.
      int nameLength = objName.length();
      if (0 < nameLength)
      {
    	  itemNode.setTitle(objName);
      }
	
      /** Set UPnP class */ 
      String upnpClass = format.getMediaClass();
      if (0< upnpClass.length())
      {
          // Audio items take creator, album, artist and genre from the format object. Video items
          // get the fixed genre "UNKNOWN".
          if(upnpClass.startsWith("object.item.audioItem"))
          {            
        	  itemNode.setCreator(fmtObj.getCreator());
        	  itemNode.setUPnPAlbum(fmtObj.getAlbum());
        	  itemNode.setUPnPArtist(fmtObj.getArtist());
        	  itemNode.setUPnPGenre(fmtObj.getGenre());
          }
          else if(upnpClass.startsWith("object.item.videoItem")) 
          {

        	  itemNode.setUPnPGenre("UNKNOWN");
          }
          itemNode.setUPnPClass(upnpClass);       
      }  
      long timestamp = file.lastModified();
      itemNode.setDate(timestamp);

      /** Set resource */
      AttributeList attributeList = fmtObj.getAttributeList();
      String protInfo = getProtocolInfo(attributeList,fmtObj.getMimeType());
      String id = itemNode.getID();
      // The URL is built from the node's ID, so the ID must already be set.
      String contentURL = getContentDirectory().getContentExportURL(id);
      itemNode.setResource(contentURL, protInfo, attributeList);

      /** Set size */
      try
      {  
    	  // Uses the "size" attribute when it parses to a positive number, otherwise the file
    	  // length. Example: "4096" gives 4096, while "0" falls back to file.length().
    	  String size= attributeList.getAttribute("size").getValue();
    	  long usedSize = file.length();
    	  if (size != null)
          {
    		  long  tempSize = Long.parseLong(size);
    		  if(tempSize > 0)
    			  usedSize = tempSize;
    	  }     
    	  itemNode.setStorageUsed(usedSize);
      }
      catch (Exception e) {
         // Any failure, such as a non-numeric size from Long.parseLong, is only logged, and the
         // storage size is left unset.
         log.error("updateItemNode: " +e.getMessage());
      }

      // True even when the size step failed.
      return true;
    }
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a FileItemDirectory.
		if (FileItemDirectory.class != obj.getClass())
			return false;
		FileItemDirectory other = (FileItemDirectory) obj;
		// Equality rests only on the path. Two directories with null paths are equal.
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}
	public File getFile(ContentNode node){
		if(node instanceof FileItemNode)
		{
			FileItemNode fileItemNode = (FileItemNode)node;
			return fileItemNode.getFile();
		}
		else if(node instanceof FileDirectoryNode) {
			FileDirectoryNode fileItemNode = (FileDirectoryNode)node;
			return fileItemNode.getFile();
		}
		// Null for other node types, which update(ContentNode) relies on to skip them.
		return null;	
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the path, matching equals().
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}
	@Override
	public boolean update() {
				
		/** Update */
		update(this);

		/** Update device content directory */
		getCurrentDirectoryContentNodeList();
		
		// Returns true regardless of whether anything changed or the update was stopped.
		return true;
	}

}
