package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP server on one address and port. Its accept thread serves each connection with an
 * HTTPServerThread, run by the request executor when one is set; every request read is passed to
 * the interceptors and then to the listeners.
 */
public class HTTPServer implements Runnable {

	private static final Log logger = LogFactory.getLog(HTTPServer.class);

	/**
	 * Read timeout of an accepted connection, in milliseconds; an idle keep-alive connection
	 * closes after it.
	 */
	public static final int DEFAULT_TIMEOUT = 30 * 1000;

	private ServerSocket serverSock = null;

	private int bindPort = 0;

	private volatile Thread httpServerThread = null;

	private IRequestExecutor requestExecutor = null;

	private final List<HTTPRequestListener> httpRequestListenerList = new CopyOnWriteArrayList<HTTPRequestListener>();

	private final List<IHTTPRequestInterceptor> interceptorList = new CopyOnWriteArrayList<IHTTPRequestInterceptor>();

	private final List<HTTPServerThread> requestTaskList = new ArrayList<HTTPServerThread>();

	public HTTPServer() {
	}

	/**
	 * The Server header value: "OS/version UPnP/1.0 DLNADOC/1.50".
	 */
	public static String getName() {
		String osName = System.getProperty("os.name");
		String osVer = System.getProperty("os.version");
		return osName + "/" + osVer + " UPnP/1.0 DLNADOC/1.50";
	}

	// ---------------------------------------------------------------- socket

	/**
	 * The port listened on; when opened with port 0, the one the system chose.
	 */
	public int getBindPort() {
		return bindPort;
	}

	/**
	 * Listens on the address and port; false when it cannot be bound (or is already open).
	 */
	public boolean open(InetAddress addr, int port) {
		if (serverSock != null) {
			return true;
		}
		try {
			ServerSocket sock = new ServerSocket();
			try {
				sock.setReuseAddress(true);
				sock.bind(new InetSocketAddress(addr, port));
			} catch (IOException e) {
				sock.close();
				throw e;
			}
			serverSock = sock;
			bindPort = sock.getLocalPort();
		} catch (IOException e) {
			logger.error("HTTP server cannot listen on " + addr + ":" + port, e);
			return false;
		}
		return true;
	}

	public boolean open(String addr, int port) {
		try {
			return open(InetAddress.getByName(addr), port);
		} catch (IOException e) {
			logger.error("HTTP server cannot resolve " + addr, e);
			return false;
		}
	}

	/**
	 * Stops listening and closes every open connection.
	 */
	public boolean close() {
		if (serverSock == null) {
			return true;
		}
		try {
			serverSock.close();
		} catch (IOException e) {
			return false;
		} finally {
			serverSock = null;
		}
		List<HTTPServerThread> tasks;
		synchronized (requestTaskList) {
			tasks = new ArrayList<HTTPServerThread>(requestTaskList);
		}
		for (HTTPServerThread task : tasks) {
			task.close();
		}
		return true;
	}

	public boolean isOpened() {
		return serverSock != null;
	}

	public Socket accept() {
		ServerSocket listenSock = serverSock;
		if (listenSock == null) {
			return null;
		}
		try {
			Socket sock = listenSock.accept();
			sock.setSoTimeout(DEFAULT_TIMEOUT);
			return sock;
		} catch (IOException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- listeners

	public void addRequestListener(HTTPRequestListener listener) {
		httpRequestListenerList.add(listener);
	}

	public void addRequestInterceptor(IHTTPRequestInterceptor interceptor) {
		interceptorList.add(interceptor);
	}

	public void setRequestExecutor(IRequestExecutor executor) {
		requestExecutor = executor;
	}

	/**
	 * Passes the request to the interceptors in order, stopping at one that answered it, and then
	 * to every listener.
	 */
	public void performRequestListener(HTTPRequest httpReq) {
		for (IHTTPRequestInterceptor interceptor : interceptorList) {
			if (!interceptor.intercept(httpReq)) {
				return;
			}
		}
		for (HTTPRequestListener listener : httpRequestListenerList) {
			listener.httpRequestRecieved(httpReq);
		}
	}

	/**
	 * Called by an HTTPServerThread when its connection has ended.
	 */
	public void removeHTTPRequestTask(HTTPServerThread task) {
		synchronized (requestTaskList) {
			requestTaskList.remove(task);
		}
	}

	// ---------------------------------------------------------------- accept thread

	/**
	 * Accepts connections until stop or close.
	 */
	@Override
	public void run() {
		if (!isOpened()) {
			return;
		}
		Thread thisThread = Thread.currentThread();
		while (httpServerThread == thisThread) {
			Socket sock = accept();
			if (sock == null) {
				break;
			}
			if (httpServerThread != thisThread) {
				try {
					sock.close();
				} catch (IOException e) {
					// stopping anyway
				}
				break;
			}
			HTTPServerThread task = new HTTPServerThread(this, sock);
			synchronized (requestTaskList) {
				requestTaskList.add(task);
			}
			IRequestExecutor executor = requestExecutor;
			if (executor != null) {
				executor.requestExecute(task);
			} else {
				task.start();
			}
		}
	}

	public boolean start() {
		httpServerThread = new Thread(this, "HTTPServer:" + getBindPort());
		httpServerThread.start();
		return true;
	}

	/**
	 * Ends the accept thread once it returns from its current accept; close ends that at once.
	 */
	public boolean stop() {
		httpServerThread = null;
		return true;
	}
}
