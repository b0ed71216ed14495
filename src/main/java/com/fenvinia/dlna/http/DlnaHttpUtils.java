package com.fenvinia.dlna.http;

import android.net.Uri;

import com.dortenia.mediacenter.common.util.ByteUtils;
import com.dortenia.mediacenter.core.dlna.model.ProtocolInfo;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;

import java.util.StringTokenizer;

/**
 * Helpers for DLNA HEAD requests and for building the DLNA.ORG_FLAGS value.
 */
public class DlnaHttpUtils {

	public static final boolean DEBUG = true;

	/***
	 * Build the value of DLNA.ORG_FLAGS from the protocol info of the item.
	 * 
	 * @param item
	 * @return a string of HEX representation.
	 */
	public static String buildDlnaFlags(MediaItem item) {
		ProtocolInfo proInfo = item.getParsedProtocolInfo();

		/***
		 * every byte in dlnaFlag means one flag bit.
		 */
		byte[] dlnaFlag = new byte[16];

		// Without a DLNA.ORG_PN profile, only index 13 is set and every other flag stays zero.
		if (!proInfo.hasDlnaOrgPn()) {
			dlnaFlag[13] = 1;
			return ByteUtils.convertByteToHex(dlnaFlag);
		}

		if (proInfo.hasDlnaOrgFlags()) {
			dlnaFlag[15] = ByteUtils.convertBoolToByte(proInfo
					.getSpFlag());
			dlnaFlag[12] = ByteUtils.convertBoolToByte(proInfo
					.getLopNpt());
			dlnaFlag[11] = ByteUtils.convertBoolToByte(proInfo
					.getLopBytes());
		}

		if (proInfo.hasDlnaOrgOp()) {
			dlnaFlag[14] = ByteUtils.convertBoolToByte(proInfo
					.getFopNpt());
			dlnaFlag[13] = ByteUtils.convertBoolToByte(proInfo
					.getFopBytes());

			if (dlnaFlag[14] == 1 || dlnaFlag[13] == 1) {
				/***
				 * Full seek support clears the limited seek flags.
				 */
				dlnaFlag[12] = 0;
				dlnaFlag[11] = 0;
			}
		}

		// Index 10 follows the item's IFO file URI, whatever the protocol info says.
		dlnaFlag[10] = ByteUtils.convertBoolToByte(item
				.hasIfoFileUri());

		return ByteUtils.convertByteToHex(dlnaFlag);
	}

	/***
	 * Send HEAD request with getAvailableSeekRange.dlna.org to get available
	 * seek range.
	 * 
	 * @param mediaUri
	 * @return an long array with media total range, the first value means
	 *         starting offset of the range, the second value means ending
	 *         offset of the range, the third value means the size of this
	 *         range.
	 */
	public static long[] getSeekRange(Uri mediaUri) {
		// Non-http URIs get an all-zero range without any network request.
		if (!isHttpUri(mediaUri))
			return new long[3];

		HTTPRequest httpRequest = createHeadRequest(mediaUri);
		httpRequest.setHeader("getAvailableSeekRange.dlna.org", "1");
		httpRequest.setURI(mediaUri.toString(), true);

		if (DEBUG)
			httpRequest.print();

		HTTPResponse response = httpRequest.post(mediaUri.getHost(),
				HTTP.getPort(mediaUri.toString()));

		if (DEBUG)
			response.print();

		String rangeHeader = response
				.getHeaderValue("availableSeekRange.dlna.org");
		long[] range = parseSeekRange(rangeHeader);

		/***
		 * If the range size is missing, use the Content-Length value.
		 */
		if (range[2] == 0) {
			// A missing or non-numeric Content-Length throws NumberFormatException to the caller.
			range[2] = Long.parseLong(response.getHeaderValue("Content-Length"));
		}
		return range;
	}

	/***
	 * Send HEAD request with getcontentFeatures.dlna.org and print the
	 * response.
	 * 
	 * @param mediaUri
	 */
	public static void requestContentFeatures(Uri mediaUri) {
		if (!isHttpUri(mediaUri))
			return;

		HTTPRequest httpRequest = createHeadRequest(mediaUri);
		httpRequest.setHeader("getcontentFeatures.dlna.org", "1");
		httpRequest.setURI(mediaUri.toString());

		httpRequest.post(mediaUri.getHost(), HTTP.getPort(mediaUri.toString())).print();
	}

	/***
	 * Send HEAD request with getIfoFileURI.dlna.org to get the ifo file uri.
	 * 
	 * @param mediaUri
	 * @return the ifoFileURI.dlna.org header value, or null if the uri is not
	 *         an http uri
	 */
	public static String getIfoFileUri(Uri mediaUri) {
		if (!isHttpUri(mediaUri))
			return null;

		HTTPRequest httpRequest = createHeadRequest(mediaUri);
		httpRequest.setHeader("PRAGMA", "getIfoFileURI.dlna.org");
		httpRequest.setURI(mediaUri.toString(), true);

		HTTPResponse response = httpRequest.post(mediaUri.getHost(),
				HTTP.getPort(mediaUri.toString()));

		return response.getHeaderValue("ifoFileURI.dlna.org");
	}

	public static boolean isHttpUri(Uri mediaUri) {
		return mediaUri != null && "http".equalsIgnoreCase(mediaUri.getScheme());
	}

	/***
	 * Create a HEAD HTTP request with HOST header and User-Agent header.
	 * 
	 * @param mediaUri
	 * @return
	 */
	private static HTTPRequest createHeadRequest(Uri mediaUri) {
		HTTPRequest request = new HTTPRequest();
		request.setMethod("HEAD");
		request.setHeader("Host", mediaUri.getHost() + ":" + HTTP.getPort(mediaUri.toString()));
		request.setHeader("User-Agent", UPnP.getServerName());
		return request;
	}

	/***
	 * Parse the value of availableSeekRange.dlna.org header, and get a long
	 * array with the range value.
	 * 
	 * @param value
	 * @return an long array with three value, p0:start of range, p1:end of
	 *         range, p2:size of range.
	 */
	public static long[] parseSeekRange(String value) {
		// Fields that are absent or not numbers stay 0. The value must not be null.
		long[] range = new long[3];
		String data = "";

		if (value.length() <= 0)
			return range;

		StringTokenizer st = new StringTokenizer(value, " =");

		if (!st.hasMoreTokens())
			return range;
		// Skips the token before the first space and the unit name before '='. Example: "1
		// bytes=0-1000/1001" gives {0, 1000, 1001}.
		st.nextToken(" =");
		st.nextToken(" =");

		if (!st.hasMoreTokens())
			return range;
		// Adding '-' to the delimiters stops the start offset at the dash.
		data = st.nextToken(" =-");
		try {
			range[0] = Long.parseLong(data);
		} catch (NumberFormatException e) {
			range[0] = 0;
		}

		if (!st.hasMoreTokens())
			return range;
		// Switching delimiters lets the end offset run up to the '/'.
		data = st.nextToken("-/");
		try {
			range[1] = Long.parseLong(data);
		} catch (NumberFormatException e) {
			range[1] = 0;
		}

		if (!st.hasMoreTokens())
			return range;
		data = st.nextToken("/");
		try {
			range[2] = Long.parseLong(data);
		} catch (NumberFormatException e) {
			range[2] = 0;
		}

		return range;
	}

	/**
	 * Prints the flags built for a sample protocol info string.
	 */
	public static void main(String[] args) {
		MediaItem item = new MediaItem();
		item.setIfoFileUri("test");
		item.setProtocolInfo("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_FLAGS=2D100000000000000000000000000000");
		System.out.println(buildDlnaFlags(item));
	}

}
