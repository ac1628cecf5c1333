/*
 * Singleton that holds the unbounded queue of received session messages, filled by the handler and
 * drained by workers, and sends replies through ServerSessionHolder.
 */
package com.dallavan.esb.socket.mina.server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 服务器消息传输对象，收发消息
 * 
 * @see SessionMessage
 */
public class ServerTransport {

	private static BlockingQueue<SessionMessage> receiveQueue = new LinkedBlockingQueue<SessionMessage>();

	private static ServerTransport instance = new ServerTransport();

	private ServerTransport() {
	};

	public static ServerTransport instance() {
		return instance;
	}

	public static void putToReceiveQueue(SessionMessage sessionMessage) {
		// add never blocks, because the queue has no capacity limit.
		receiveQueue.add(sessionMessage);
	}

	public SessionMessage getFromReceiveQueue() throws InterruptedException {
		return receiveQueue.take();
	}

	public void send(SessionMessage sessionMessage) {
		ServerSessionHolder.sessionWrite(sessionMessage, false);
	}

}
