/*
 * Answers GET requests for a service description by rendering a template picked from the request
 * path under "/serviceDescription". A rendered template gives 200 with UTF-8 XML, a template that
 * renders to null gives 404, and a missing service name gives 400. True is returned in all three
 * cases, and the outcome is carried by the status code.
 */
package com.dortenia.mediacenter.core.dlna.handler;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.config.TemplateApplicator;
import com.dortenia.mediacenter.core.http.AbstractHttpRequestHandler;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpGetRequestHandler;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.protocol.HttpContext;

public class ServiceDescriptionRequestHandler extends HttpGetRequestHandler
{
	private Log logger = LogFactory.getLog(ServiceDescriptionRequestHandler.class);

	@Override
	protected boolean doHandle(HTTPRequest httpRequest, HTTPResponse httpResponse, HttpContext httpContext) throws HttpException,
			IOException
	{
		// Any Accept-Language header is answered with "en", whatever languages it lists.
		if (httpRequest.getHeader("Accept-Language") != null)
		{
			httpResponse.setHeader("Content-Language", "en");
		}

		// The first path field after the prefix is the service name; for a name X, the template
		// path becomes .../serviceDescription-X.ftl.
		String serviceName = AbstractHttpRequestHandler.getRequestPathFields(httpRequest, "/serviceDescription", null)[0];

		if (serviceName != null)
		{
			String xml = TemplateApplicator.applyTemplate("com/dortenia/mediacenter/core/config/serviceDescription-" + serviceName + ".ftl", null);
			// A null result from applyTemplate is taken to mean the named service is not
			// supported.
			if (xml != null)
			{
				httpResponse.setContent(xml);
				httpResponse.setContentType("text/xml; charset=\"utf-8\"");
				httpResponse.setStatusCode(HTTPStatus.OK);
			}
			else
			{
				httpResponse.setStatusCode(HTTPStatus.NOT_FOUND);
				logger.debug(String.format("Service with name %s is not supported, sending back 404 error", serviceName));
			}
		}
		else
		{
			httpResponse.setStatusCode(HTTPStatus.BAD_REQUEST);
		}
		
		return true;
	}

}
