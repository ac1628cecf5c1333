/*
 * Background loop that keeps the client connected to one server with a target number of sessions,
 * two by default. While running, it reads the session count from ClientSessionHolder and opens
 * connections through the IoConnector, to the set address or else the connector's default, until
 * the target is reached. It then checks again every 15 seconds. The connector must be set before
 * run starts.
 */
package com.dallavan.esb.socket.mina.client.worker;

import com.dallavan.esb.socket.mina.Worker;
import com.dallavan.esb.socket.mina.client.ClientSessionHolder;

import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;

/**
 * 客户端连接服务器
 * 把连到服务器的IoSession交给ClientSessionHolder进行管理
 * 
 * @see ClientSessionHolder
 */
public class ClientConnectWorker extends Worker {

	private final String name = "ConnectWorker";

	private IoConnector ioConnector;

	private int sessionNums = 2;

	private SocketAddress host;

	@Override
	public void run() {
		String hostAddress = host == null ? ioConnector
				.getDefaultRemoteAddress().toString() : host.toString();
		logger.info("<Client>ConnectWorker[{}] started.", id);
		while (running) {
			int count = ClientSessionHolder.getSessionCount();
			// Keeps connecting while running, until sessionNums sessions exist. A failed attempt waits 3
			// seconds before it retries.
			while (running && count < sessionNums) {
				try {
					ConnectFuture future = null;
					logger.info("<Client>ConnectWorker[{}] connect to server[{}]...",id,hostAddress);
					if (host == null) {
						future = ioConnector.connect();
					} else {
						future = ioConnector.connect(host);
					}
					future.awaitUninterruptibly();
					if (future.isConnected()) {
						IoSession session = future.getSession();
						// After a success the count comes from the connector's managed sessions,
						// not ClientSessionHolder, so every session the connector holds counts
						// toward the target.
						count = ioConnector.getManagedSessionCount();
						logger.info("<Client>session[{}] connected to {}.",
								session.getId(), session.getRemoteAddress());
					} else {
						logger.warn(
								"<Client>retry to connect to server[{}][{}/"+sessionNums+"].",
								hostAddress, count);
						TimeUnit.SECONDS.sleep(3);
					}
				} catch (Exception e) {
					// A thrown exception skips the 3-second wait, so the next connect attempt
					// follows at once.
					logger.error("<Client>ConnectWorker[server={" + host
							+ "}] has exception.", e);
				}
			}
			try {
				// If sessions later drop below the target, reconnecting resumes on the next pass,
				// up to 15 seconds later.
				TimeUnit.SECONDS.sleep(15);
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
			}
		}
		logger.info("<Client>ConnectWorker[server={}] stoped.", host);
	}

	public void setIoConnector(IoConnector ioConnector) {
		this.ioConnector = ioConnector;
	}

	public int getSessionNums() {
		return sessionNums;
	}

	public void setSessionNums(int sessionNums) {
		this.sessionNums = sessionNums;
	}

	public void setRemoteAddress(SocketAddress host) {
		this.host = host;
	}

}
