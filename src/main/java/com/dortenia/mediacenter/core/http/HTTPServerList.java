/*
 * Keeps one HTTPServer per bound address and passes each configuration or lifecycle call on to
 * every server in the list. open builds the servers on one shared port, from the InetAddress array
 * given to the two-argument constructor or, when that is null, from every host address
 * HostInterface reports. Listeners, interceptors and executors reach only servers already in the
 * list, so open must run before them and before start.
 */
package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.core.net.HostInterface;

import java.net.InetAddress;
import java.util.Vector;

public class HTTPServerList extends Vector<HTTPServer> {

	private static final long serialVersionUID = 1L;

	/**
	 * When null, open binds to every host address instead of a fixed list.
	 */
	private InetAddress[] binds = null;

	/**
	 * Default port, replaced by the two-argument constructor or by open(int).
	 */
	private int port = 38388;

	/**
	 * HTTPServerList.
	 */
	public HTTPServerList() {
		super();
	}

	/**
	 * addRequestInterceptor.
	 * 
	 * @param roiListener IHTTPRequestInterceptor
	 */
	public void addRequestInterceptor(IHTTPRequestInterceptor roiListener) {
		int n = size();
		for (int i = 0; i < n; i++) {
			HTTPServer server = getHTTPServer(i);
			server.addRequestInterceptor(roiListener);
		}
	}

	/**
	 * addRequestListener.
	 * 
	 * @param listener HTTPRequestListener
	 */
	public void addRequestListener(HTTPRequestListener listener) {
		int n = size();
		for (int i = 0; i < n; i++) {
			HTTPServer server = getHTTPServer(i);
			server.addRequestListener(listener);
		}
	}

	/**
	 * close.
	 */
	public void close() {
		int n = size();
		for (int i = 0; i < n; i++) {
			HTTPServer server = getHTTPServer(i);
			server.close();
		}
	}

	/**
	 * getHTTPServer.
	 * 
	 * @param n int
	 * @return HTTPServer
	 */
	public HTTPServer getHTTPServer(int n) {
		return get(n);
	}

	/**
	 * open.
	 * 
	 * @return int
	 */
	public int open() {
		String addressStr[];

		if (binds != null) {
			addressStr = new String[binds.length];
			for (int i = 0; i < binds.length; i++) {
				addressStr[i] = binds[i].getHostAddress();
			}
		} else {
			int n = HostInterface.getNHostAddresses();
			addressStr = new String[n];
			for (int i = 0; i < n; i++) {
				addressStr[i] = HostInterface.getHostAddress(i);
			}
		}

		// On success this equals the address count, so three addresses return 3. An empty address
		// list also returns 0, which open(int) reads as failure.
		int opened = 0;
		for (int i = 0; i < addressStr.length; i++) {
			HTTPServer httpServer = new HTTPServer();
			// A null address or a failed open closes and empties the whole list and opens none.
			if (addressStr[i] != null && httpServer.open(addressStr[i], port)) {
				add(httpServer);
				opened++;
			} else {
				// Closing before clearing means servers opened earlier in this loop are closed,
				// not just dropped from the list.
				this.close();
				this.clear();
				return 0;
			}
		}
		return opened;
	}

	/**
	 * setRequestExecutor.
	 * 
	 * @param ografServer IRequestExecutor
	 */
	public void setRequestExecutor(IRequestExecutor ografServer) {
		int size = size();
		for (int i = 0; i < size; i++) {
			HTTPServer httpServer = getHTTPServer(i);
			httpServer.setRequestExecutor(ografServer);
		}
	}

	/**
	 * start.
	 */
	public void start() {
		int nServers = size();
		for (int n = 0; n < nServers; n++) {
			HTTPServer httpServer = getHTTPServer(n);
			httpServer.start();
		}
	}

	/**
	 * stop.
	 */
	public void stop() {
		int n = size();
		for (int i = 0; i < n; i++) {
			HTTPServer server = getHTTPServer(i);
			server.stop();
		}
	}

	/**
	 * HTTPServerList.
	 * 
	 * @param bindList InetAddress[]
	 * @param bindPort int
	 */
	public HTTPServerList(InetAddress[] bindList, int bindPort) {
		binds = bindList;
		port = bindPort;
	}

	/**
	 * open.
	 * 
	 * @param p int
	 * @return boolean
	 */
	public boolean open(int p) {
		// The new port is kept for any later call to open().
		port = p;
		return open() != 0;
	}

}
