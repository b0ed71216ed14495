/*
 * Serves one accepted socket on its own thread. It reads requests in a loop and hands each one to
 * the owning server's listeners. The loop stops when a read fails, when the server is no longer
 * opened, or when a request is not keep-alive. On exit the thread closes the socket wrapper and
 * removes itself from the server's task list.
 */
package com.dortenia.mediacenter.core.http;

import java.io.IOException;
import java.net.Socket;

public class HTTPServerThread extends Thread {

	private Socket sock;

	private HTTPServer httpServer;

	/**
	 * HTTPServerThread.
	 * 
	 * @param server HTTPServer
	 * @param stream Socket
	 */
	public HTTPServerThread(HTTPServer server, Socket stream) {
		super("Rockchip.HTTPServerThread");
		httpServer = server;
		sock = stream;
	}

	/**
	 * close.
	 */
	public void close() {
		if (sock != null) {
			try {
				sock.close();
			} catch (IOException e) {

			}
		}

	}

	@Override
	public void run() {
		HTTPSocket httpSocket = new HTTPSocket(sock);

		if (httpSocket.open() == false) {
			return;
		}

		HTTPRequest httpRequest = new HTTPRequest();

		httpRequest.setSocket(httpSocket);
		httpRequest.setHTTPServer(httpServer);

		// request loop in HTTP1.1
		while (httpRequest.read() && httpServer.isOpened()) {
			httpServer.performRequestListener(httpRequest);

			if (httpRequest.isKeepAlive() == false) {
				break;
			}
		}

		if (httpRequest.isChunked()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		httpSocket.close();
		httpServer.removeHTTPRequestTask(this);
	}
}
