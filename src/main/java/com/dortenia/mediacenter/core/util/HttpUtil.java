/*
 * Helpers for HTTP work: building and parsing URL query strings, decoding request paths, fetching
 * an image with a short-lived client, and turning headers and responses into log-friendly strings.
 * getRequestPathFields relies on urlDecode, and getDrawableByURL relies on getDefaultHttpClient.
 */
package com.dortenia.mediacenter.core.util;

import android.graphics.drawable.Drawable;

import com.dortenia.mediacenter.common.util.CSVUtils;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.Parameter;
import com.dortenia.mediacenter.core.http.ParameterList;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * HTTP operation utilities.
 *
 */
public final class HttpUtil {
	
	public static final int TIMEOUT_MILLISEC = 15 * 1000;  // = 15 seconds
	
	
    public static String appendParameter(String url, String name, String value) {
	if (!StringUtils.isEmptyObj(url)) {
	    if (url.indexOf(name + "=" + value) == -1) {
		if (url.indexOf("?") > 0) {
		    url += "&" + name + "=" + value;
		} else {
		    url += "?" + name + "=" + value;
		}
	    }
	}
	return url;
    }
    
    /**
     * Returns a new HttpClient whose connection and socket timeouts are
     * TIMEOUT_MILLISEC.
     * 
     * @return a new HTTP client
     */
    public static HttpClient getDefaultHttpClient() {
    	BasicHttpParams params = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLISEC);
    	HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);
		return new DefaultHttpClient(params);
    }
    
    public static Drawable getDrawableByURL(String remoteUrl){
    	// A new client is made for each call and shut down in finally; the method returns null for
    	// a status other than OK or on any exception.
    	HttpClient httpClient=getDefaultHttpClient();
    	Drawable d=null;
    	try{
    		URI uri = new URI(remoteUrl);
    		HttpGet httpGet = new HttpGet(uri);
    		HttpResponse response = httpClient.execute(httpGet);
    		if (response.getStatusLine().getStatusCode() == HTTPStatus.OK) {
    		    InputStream instream = response.getEntity().getContent();
    		    d= Drawable.createFromStream(instream, "src");
    		    instream.close();
    		}
    		httpGet.abort();
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		httpClient.getConnectionManager().shutdown();
    	}
    	return d;
    }
    
    public static ParameterList getParameterList(String urlQuery) {
	ParameterList paramList = new ParameterList();
	if (urlQuery == null) {
	    return paramList;
	}
	// Example: /x?a=1&b&c=3 yields a=1, b with an empty value, and c=3; the loop ends when no
	// further & is found and p becomes -1. Text before the first '?' is ignored.
	int p = urlQuery.indexOf('?');
	if (p < 0) {
	    return paramList;
	}
	while (p >= 0) {
	    p++;
	    int eq = urlQuery.indexOf('=', p);
	    int amp = urlQuery.indexOf('&', p);
	    if (eq < 0 || (amp > 0 && amp < eq)) {
	        // a parameter without a value runs to the next '&' or the end
	        paramList.add(new Parameter(urlQuery.substring(p, amp > 0 ? amp : urlQuery.length()), ""));
	        p = amp;
	        continue;
	    }
	    String name = urlQuery.substring(p, eq);
	    int valStart = eq + 1;
	    p = urlQuery.indexOf('&', valStart);
	    // the last value runs to the end of the query
	    String val = urlQuery.substring(valStart, p > 0 ? p : urlQuery.length());
	    paramList.add(new Parameter(name, val));
	}
	return paramList;
    }

    public static String[] getRequestPathFields(HttpRequest request, String pathType, Pattern removePattern) {
        String requestPath = request.getRequestLine().getUri();
        if (removePattern != null) {
            requestPath = removePattern.matcher(requestPath).replaceAll("");
        }
        // Skips pathType plus the one separator after it, so /media/a%20b/c with pathType media
        // becomes a%20b/c, which is then decoded and split into a b and c.
        requestPath = requestPath.substring(requestPath.indexOf(pathType) + pathType.length() + 1);
        requestPath = HttpUtil.urlDecode(requestPath);
        return requestPath.split("/");
    }

    public static String headersToString(Header[] headers) {
	StringBuffer sb = new StringBuffer().append("[");
	List<String> headersStr = new ArrayList<String>();
	for (Header header : headers) {
	    headersStr.add(header.getName() + ": " + header.getValue());
	}
	sb.append(CSVUtils.listToCSV(headersStr, ",", false));
	sb.append("]");
	return sb.toString();
    }

    public static String responseToString(HttpResponse resp) {
	StringBuffer sb = new StringBuffer().append(resp.getStatusLine().toString());
	sb.append(", headers = [").append(HttpUtil.headersToString(resp.getAllHeaders())).append("]");
	return sb.toString();
    }

    public static String urlDecode(String s) {
	if (s != null) {
	    try {
		// Decodes percent escapes as UTF-8 and turns + into a space; null passes through, and on
		// an encoding error the input is returned undecoded.
		s = URLDecoder.decode(s, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	    }
	}
	return s;
    }

}
