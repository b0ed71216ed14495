/*
 * Serves the stored content of a media item over HTTP GET and HEAD for a media server device.
 * doHandle checks that the context device is a MediaServer, that HTTP/1.1 requests carry Host, and
 * that the "id" parameter names an ItemNode; any failure answers 400. It then runs the DLNA header
 * checks, which can reject with 406, and dispatches to the GET or HEAD path. With "ifo=1", a
 * FileItemNode's sidecar ".ifo" file is used instead of the item's content. During a GET, the
 * ConnectionManager holds the item's protocol info until the response has been posted, then it is
 * reset to an empty string.
 */
package com.dortenia.mediacenter.core.dlna.handler;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.model.ProtocolInfo;
import com.dortenia.mediacenter.core.dlna.service.connectionmanager.ConnectionManager;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.ItemNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.http.HTTPHeader;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpGetRequestHandler;
import com.dortenia.mediacenter.core.http.ParameterList;
import com.dortenia.mediacenter.dlna.dms.MediaServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpException;
import org.apache.http.protocol.HttpContext;

/**
 * Media resource http request handler
 */

public class ResourceRequestHandler extends HttpGetRequestHandler
{
	private Log logger = LogFactory.getLog(ResourceRequestHandler.class);
	
	/**
	 * handle the getcontentFeatures.dlna.org, TimeSeekRange.dlna.org, transferMode.dlna.org
	 * and realTimeInfo.dlna.org headers
	 * 
	 * @return false if the request was rejected
	 */
	private boolean handleDlnaHeader(HTTPRequest httpRequest, HTTPResponse httpResponse, ItemNode itemNode)
	{
		MediaClassType mediaClassType = null;
		HTTPHeader httpHeader = null;
		String headerValue = "";
		
		// The value must be exactly "1"; any other value, including an empty one, is a 400. The
		// reply carries only the fourth field of the item's protocol info string.
		if((httpHeader = httpRequest.getHeader("getcontentFeatures.dlna.org")) != null)
		{
			headerValue = httpHeader.getValue();
			if(!"1".equals(headerValue))
			{
				httpRequest.returnBadRequest();
				return false;
			}
			ProtocolInfo protocolInfo  = new ProtocolInfo(itemNode.getProtocolInfo());
			httpResponse.setHeader("contentFeatures.dlna.org", protocolInfo.getFourthField());
		}
		
		// A TimeSeekRange header is answered with 406 whatever its value, so time-based seeking is
		// never served.
		if(httpRequest.getHeader("TimeSeekRange.dlna.org") != null)
		{
			httpRequest.returnResponse(406);
			logger.error("Unsupport time seek range");
			return false;
		}
		
		// The media class decides which transfer modes are accepted. Images take Interactive or
		// Background, and every other class takes Streaming or Background. An absent or empty
		// transferMode header passes and echoes nothing back; an accepted mode is echoed
		// unchanged.
		mediaClassType = MediaClassType.getMediaClassTypeByMime(itemNode.getMimeType());
		headerValue = httpRequest.getHeaderValue("transferMode.dlna.org");
		
		if(mediaClassType == MediaClassType.IMAGE)
		{
			// For images, any Range header is rejected before the transfer mode is looked at.
			if(httpRequest.getHeader("Range") != null)
			{
				httpRequest.returnResponse(406);
				logger.error("Image unsupport range");
				return false;
			}
			
			if (!StringUtils.isEmptyObj(headerValue))
			{
				if ("Interactive".equals(headerValue) || "Background".equals(headerValue))
				{
					httpResponse.setHeader("transferMode.dlna.org", headerValue);
				}
				else
				{
					httpRequest.returnResponse(406);
					return false;
				}
			}
		}
		else
		{
			if (!StringUtils.isEmptyObj(headerValue))
			{
				if ("Streaming".equals(headerValue) || "Background".equals(headerValue))
				{
					httpResponse.setHeader("transferMode.dlna.org", headerValue);
				}
				else
				{
					httpRequest.returnResponse(406);
					return false;
				}
			}
		}
		
		// The realTimeInfo header gets a fixed reply whatever value the client sent.
		if(httpRequest.getHeader("realTimeInfo.dlna.org") != null)
		{
			httpResponse.setHeader("realTimeInfo.dlna.org", "DLNA.ORG_TLAG=*");
		}
		
		
		return true;
	}
	
	/**
	 * handle the http get request
	 * 
	 * @param isRequestIfo whether the ifo file of the item is requested
	 * @return always false, the response has already been posted
	 * @throws IOException 
	 */
	private boolean handleGetRequest(HTTPRequest httpRequest, HTTPResponse httpResponse, 
			ItemNode itemNode, DLNADevice dlnaDevice, boolean isRequestIfo) throws IOException
	{
		 
		// Length and MIME type come from the item before any ifo substitution, so an ifo reply
		// keeps the item's MIME type.
		long contentLength = itemNode.getContentLength();
		String mimeType = itemNode.getMimeType();
		// The item's stream is opened up front, so every branch that replaces it or rejects the
		// request closes it first.
		InputStream inputStream = itemNode.getContentInputStream();
		
		if (isRequestIfo)
		{
			// The exact class is compared, so subclasses of FileItemNode skip the sidecar and
			// serve their own content even with ifo=1.
			if(itemNode.getClass().equals(FileItemNode.class))
			{
				logger.debug("Get ifo file requesst");
				FileItemNode fileItemNode = (FileItemNode)itemNode;
				// The sidecar path is the absolute media path plus ".ifo", e.g. /media/a.mpg
				// becomes /media/a.mpg.ifo.
				File fileIfo = new File(fileItemNode.getFile().getAbsolutePath() + ".ifo");
				if(fileIfo.exists())
				{
					contentLength = fileIfo.length();
					if(inputStream != null)
					{
						inputStream.close();
					}
					inputStream = new FileInputStream(fileIfo);
				}
				else
				{
					if(inputStream != null)
					{
						inputStream.close();
					}
					httpRequest.returnBadRequest();
					return false;
				}
			}
		}
		
		// A zero length, an empty MIME type or a missing stream all give 400.
		if(contentLength <= 0 || mimeType.length() <= 0 || inputStream == null)
		{
			if(inputStream != null)
			{
				inputStream.close();
			}
			httpRequest.returnBadRequest();
			return false;
		}
		
		// The cast assumes the device registers its ConnectionManager under that service id.
		ConnectionManager connectionManager = (ConnectionManager)dlnaDevice.getServiceControl(ServiceType.ConnectionManager.getId());
		connectionManager.setCurrentProtocolInfo(itemNode.getProtocolInfo());
		
		httpResponse.setContentType(mimeType);
		httpResponse.setStatusCode(HTTPStatus.OK);
		httpResponse.setContentLength(contentLength);
		 
		httpResponse.setContentInputStream(inputStream);
		httpRequest.post(httpResponse);
		
		// Clear the current protocol info once the transfer is done
		connectionManager.setCurrentProtocolInfo("");
		
		return false;
	}
	
	/**
	 * handle the http head request
	 * 
	 * @param isRequestIfo whether the ifo file of the item is requested
	 * @return true if the response headers were set
	 * @throws IOException 
	 */
	private boolean handleHeadRequest(HTTPRequest httpRequest, HTTPResponse httpResponse, 
			ItemNode itemNode, DLNADevice dlnaDevice, boolean isRequestIfo) throws IOException
	{
		long contentLength = itemNode.getContentLength();
		String mimeType = itemNode.getMimeType();
		
		// Unlike GET, the item's own length is checked before the ifo substitution, so an item of
		// length 0 is rejected even when its sidecar exists.
		if(contentLength <= 0 || mimeType.length() <= 0)
		{
			httpRequest.returnBadRequest();
			return false;
		}
		
		if(isRequestIfo && itemNode.getClass().equals(FileItemNode.class))
		{
			logger.debug("Head ifo file requesst");
			FileItemNode fileItemNode = (FileItemNode)itemNode;
			// The sidecar is named as in GET, but only its length is read and no stream is opened.
			File fileIfo = new File(fileItemNode.getFile().getAbsolutePath() + ".ifo");
			if(fileIfo.exists())
			{
				contentLength = fileIfo.length();
			}
			else
			{
				httpRequest.returnBadRequest();
				return false;
			}
		}
		
		 
		httpResponse.setContentType(mimeType);
		httpResponse.setStatusCode(HTTPStatus.OK);
		httpResponse.setContentLength(contentLength);
		return true;
	}

	@Override
	protected boolean doHandle(HTTPRequest httpRequest, HTTPResponse httpResponse, HttpContext httpContext)
			throws HttpException, IOException
	{
		// The device is taken from the "dlna_device" context attribute; null or any
		// non-MediaServer fails the instanceof test and gets 400.
		DLNADevice dlnaDevice = (DLNADevice)httpContext.getAttribute("dlna_device");
		
		if(!(dlnaDevice instanceof MediaServer))
		{
			httpRequest.returnBadRequest();
			return false;
		}
		
		ContentDirectory contentDirectory = (ContentDirectory)dlnaDevice.getServiceControl(ServiceType.ContentDirectory.getId());
		ParameterList parameterList = httpRequest.getParameterList();
		
		String objectID = parameterList.getValue("id");
		// Only the exact string "1" selects the sidecar; an absent or other value serves the item
		// itself.
		boolean isRequestIfo = "1".equals(parameterList.getValue("ifo"));
		
		// A missing Host header is rejected only for HTTP/1.1; HTTP/1.0 requests pass without it.
		if(!httpRequest.hasHeader("Host") && "HTTP/1.1".equals(httpRequest.getHTTPVersion())) 
		{
			httpRequest.returnBadRequest();
			return false;
		}
		
		//获得对应的ObjectID 
		ContentNode contentNode = contentDirectory.findContentNodeByID(objectID);
		if(contentNode == null)
		{
			httpRequest.returnBadRequest();
			return false;
		}
		
		// Containers and other non-item nodes cannot be served as a resource.
		if(!(contentNode instanceof ItemNode))
		{
			httpRequest.returnBadRequest();
			return false;
		}
		
		ItemNode itemNode = (ItemNode)contentNode;
		
		
		// On rejection the error reply has already been returned, so false stops further handling.
		if(!handleDlnaHeader(httpRequest, httpResponse, itemNode))
		{
			return false;
		}

		// For a method that is neither GET nor HEAD, true is returned with only the DLNA headers
		// set.
		boolean flag = true;
		
		if(httpRequest.isGetRequest() == true)
		{
			flag = handleGetRequest(httpRequest, httpResponse, itemNode, dlnaDevice, isRequestIfo);
			logger.debug("Receive Resource Get Request ...");
		}
		else if(httpRequest.isHeadRequest() == true)
		{
			flag = handleHeadRequest(httpRequest, httpResponse, itemNode, dlnaDevice, isRequestIfo);
			logger.debug("Receive Resource Head Request ...");
		}
		
		return flag;
	}

}
