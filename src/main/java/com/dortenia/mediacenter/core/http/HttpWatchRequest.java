package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The Class HttpWatchRequest.
 */
public class HttpWatchRequest extends HTTPRequest {

	private Log logger = LogFactory.getLog(HttpWatchRequest.class);

	/**
	 * Reused when already set; every post resets it to null after closing it.
	 */
	private Socket postSocket = null;

	private IWatchListener watchListener;

	/**
	 * The listener interface for watching the progress of a posted body. It is
	 * registered with setWatchListener.
	 */
	public interface IWatchListener {

		/**
		 * onStart.
		 * 
		 * @param command StopCommand
		 * @param total  long
		 */
		void onStart(StopCommand command, long total);

		/**
		 * onUpdate.
		 * 
		 * @param current long
		 * @param total   long
		 */
		void onUpdate(long current, long total);

		/**
		 * onStop.
		 * 
		 * @param isOk boolean
		 */
		void onStop(boolean isOk);

	}

	/**
	 * The Interface StopCommand.
	 */
	public interface StopCommand {

		/**
		 * execute.
		 */
		void execute();

	}

	/**
	 * Closing both streams makes a blocked read or write fail; the post loop also checks isExecute
	 * after each block.
	 */
	private class StopCommandImpl implements StopCommand {

		boolean isExecute = false;
		InputStream srcIn;
		OutputStream destOs;

		/**
		 * StopCommandImpl.
		 * 
		 * @param srcIn  InputStream
		 * @param destOs OutputStream
		 */
		public StopCommandImpl(InputStream srcIn, OutputStream destOs) {
			this.srcIn = srcIn;
			this.destOs = destOs;
		}

		@Override
		public void execute() {
			isExecute = true;
			if (destOs != null) {
				try {
					destOs.close();
				} catch (IOException e) {
					;
				}
			}
			if (srcIn != null) {
				try {
					srcIn.close();
				} catch (IOException e) {
					;
				}
			}
		}

	}

	/**
	 * The Class HTTPWatchResponse.
	 */
	private class HTTPWatchResponse extends HTTPResponse {

		/**
		 * readLine.
		 * 
		 * @param in InputStream
		 * @return String
		 */
		private String readLine(InputStream in) {

			// Reads one byte at a time so nothing past the line end is taken from the stream. CR
			// is dropped and LF ends the line. End of stream or an error returns what was read so
			// far, never null.
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte data[] = new byte[1];

			try {
				int readCnt = in.read(data);
				while (readCnt > 0) {
					if (data[0] == '\n') {
						break;
					}

					if (data[0] != '\r') {
						out.write(data[0]);
					}

					readCnt = in.read(data);
				}
			} catch (Exception e) {
			}

			String readLine;
			readLine = out.toString();

			return readLine;
		}

		/**
		 * Reads the header. Return true is successful.
		 * 
		 * @param in InputStream
		 * @return returns true if successful
		 */
		public boolean readHeader(InputStream in) {

			// read request line
			String readLine = readLine(in);

			// An empty status line means no usable response.
			if (readLine == null || readLine.length() <= 0) {
				return false;
			}

			setFirstLine(readLine);

			// read header
			readLine = readLine(in);

			// Header lines are read up to the blank line; lines without a name are skipped.
			while (readLine != null && readLine.length() > 0) {

				HTTPHeader httpHeader = new HTTPHeader(readLine);
				if (httpHeader.hasName()) {
					setHeader(httpHeader);
				}

				readLine = readLine(in);
			}

			return true;
		}

		/**
		 * setContentInputStream.
		 * 
		 * @param contentIn    InputStream
		 * @param onlyGetHeads boolean
		 * @return boolean
		 */
		public boolean setContentInputStream(InputStream contentIn, boolean onlyGetHeads) {
			return super.set(contentIn, onlyGetHeads);
		}
	}

	private void closeInputStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				;
			}
		}

	}

	private void closeOutputStream(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				;
			}
		}
	}

	/**
	 * post.
	 * 
	 * @param url String
	 * @return HTTPResponse
	 */
	public HTTPResponse post(String url) {
		return post(url, false);
	}

	/**
	 * post.
	 * 
	 * @param url            String
	 * @param onlyGetHeader boolean
	 * @return HTTPResponse
	 */
	public HTTPResponse post(String url, boolean onlyGetHeader) {
		String host = HTTP.getHost(url);
		int port = HTTP.getPort(url);

		setURI(url, true);

		return (post(host, port, onlyGetHeader));
	}

	/**
	 * post.
	 * 
	 * @param host          String
	 * @param port          int
	 * @param onlyGetHeader boolean
	 * @return HTTPResponse
	 */
	@Override
	public HTTPResponse post(String host, int port, boolean onlyGetHeader) {
		HTTPWatchResponse httpResponse = new HTTPWatchResponse();

		// set the target of POST method
		setHost(host, port);

		// One request per socket: the socket is closed after every post.
		setConnection("close");

		boolean isHeadRequest = isHeadRequest();

		OutputStream reqOut = null;
		InputStream res = null;

		// A labelled do-while(false), so failures can break to the cleanup below while the success
		// path returns from inside.
		posting: do {
			try {
				if (postSocket == null) {
					postSocket = new Socket();
					// 31 s limit for both connecting and each read.
					postSocket.connect(new InetSocketAddress(host, port), 31000);
					postSocket.setSoTimeout(31000);
				}

				reqOut = postSocket.getOutputStream();

				// write Header
				reqOut.write(getHeader().getBytes());
				reqOut.write("\r\n".getBytes());

				if (is100Continue()) {
					// send first request header
					reqOut.flush();

					// read first response
					InputStream continueIn = postSocket.getInputStream();

					// wait only a short time for the interim response
					postSocket.setSoTimeout(3000);

					// response header
					continueIn = continueIn;
					httpResponse.readHeader(continueIn);

					// Restores the normal read limit for the body upload and the final response.
					postSocket.setSoTimeout(31000);

					// any status beyond 100 aborts the upload
					if (httpResponse.getStatusCode() > HTTPStatus.CONTINUE) {
						httpResponse.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
						// The 500 status makes the failure cleanup below run.
						break;
					}
				}

				boolean isChunked = isChunked();

				long contentLength = getContentLength();

				res = getContentInputStream();

				StopCommandImpl impl = null;

				if (watchListener != null) {
					impl = new StopCommandImpl(res, reqOut);
					watchListener.onStart(impl, contentLength);
				}

				int readCnt = 0;
				int buffSize = HTTP.getChunkSize();
				byte[] buff = new byte[buffSize];
				long postOut = 0;

				// post data
				readCnt = res.read(buff, 0, (int) ((buffSize >= contentLength) ? contentLength : buffSize));
				// Each read asks for at most min(chunk size, bytes left). E.g. 10000 bytes with a
				// 4096 chunk size reads 4096, 4096, then 1808. A zero content length sends
				// nothing.
				while (readCnt > 0 && postOut < contentLength) {
					if (isChunked) {
						// The chunk size is written in hex, e.g. 4096 becomes "1000".
						reqOut.write(Long.toHexString(readCnt).getBytes());
						reqOut.write("\r\n".getBytes());
					}
					reqOut.write(buff, 0, readCnt);
					if (isChunked) {
						reqOut.write("\r\n".getBytes());
					}

					postOut += readCnt;

					// stopped by the listener
					if (impl != null && impl.isExecute) {
						httpResponse.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
						break posting;
					}

					if (watchListener != null) {
						watchListener.onUpdate(postOut, contentLength);
					}

					readCnt = res.read(buff, 0, (int) ((buffSize < (contentLength - postOut)) ? buffSize : (contentLength - postOut)));
				}

				// end chunked block with "0\r\n\r\n";
				if (isChunked) {
					reqOut.write("0".getBytes());
					reqOut.write("\r\n".getBytes());
					reqOut.write("\r\n".getBytes());
				}
				reqOut.flush();

				// 200 here only marks the body as sent; the server's reply is read next.
				httpResponse.setStatusCode(HTTPStatus.OK);
			} catch (Exception e) {
				httpResponse.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
				logger.error("Send Data Error. Reason: "+e.getMessage());
			}

			// A failed upload skips reading the response and goes to the cleanup after the loop.
			if (httpResponse.isSuccessful() == false) {
				break;
			}

			// get http response
			try {

				// The socket and both streams are closed however the read ends, and onStop reports
				// the result.
				res = postSocket.getInputStream();
				// read response header
				if (!httpResponse.setContentInputStream(res, isHeadRequest)) {
					httpResponse.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
				}
			} catch (Exception e) {
				httpResponse.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
				logger.error("Get Response Data Error. Reason: "+e.getMessage());
			} finally {
				closeOutputStream(reqOut);
				closeInputStream(res);

				try {
					postSocket.close();
				} catch (Exception e) {
				}

				postSocket = null;
				
				if (watchListener != null) {
					watchListener.onStop(httpResponse.isSuccessful());
				}
			}
			return httpResponse;
			
		} while (false);

		// Cleanup for the paths that broke out before reading a response.
		if (httpResponse.isSuccessful() == false) {
			closeOutputStream(reqOut);

			closeInputStream(res);

			try {
				postSocket.close();
			} catch (Exception e) {
			}

			postSocket = null;
		}

		// On every failure path the listener is told the post did not succeed.
		if (watchListener != null) {
			watchListener.onStop(false);
		}

		return httpResponse;
	}

	/**
	 * Sets the watch listener.
	 * 
	 * @param watchListener the new watch listener
	 */
	public void setWatchListener(IWatchListener watchListener) {
		this.watchListener = watchListener;
	}

}
