/*
 * Two static unbounded queues link the socket layer and the worker threads. Received messages come
 * in from the handler and are taken by receivers, while outgoing messages are put by SynTask and
 * taken by senders. take blocks until an element arrives, and add does not block on these
 * unbounded queues.
 */
package com.dallavan.esb.socket.mina.client;

import com.dallavan.esb.socket.mina.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 客户端工作队列
 * 
 */
public class ClientTransport {

	private static BlockingQueue<Message> receiveQueue = new LinkedBlockingQueue<Message>();

	private static BlockingQueue<Message> sendQueue = new LinkedBlockingQueue<Message>();

	private static ClientTransport instance = new ClientTransport();

	private ClientTransport() {

	}

	public static ClientTransport instance() {
		return instance;
	}
	
	public static void putToReceiveQueue(Message message) {
		receiveQueue.add(message);
	}

	public static Message takeFromSendQueue() throws InterruptedException {
		return sendQueue.take();
	}

	/**
	 * The instance methods work on the same static queues as the static methods.
	 */
	public Message getFromReceiveQueue() throws InterruptedException {
		return receiveQueue.take();
	}

	public void putToSendQueue(Message message) {
		sendQueue.add(message);
	}
}
