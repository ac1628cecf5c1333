/*
 * Represents one synchronous request. call puts the request on the send queue and waits on a
 * one-shot latch for up to synTimeout seconds. setResponseMessage stores the reply and releases
 * the latch, while cancel releases it without a reply, so call then returns null. A wait that runs
 * out throws TimeoutException.
 */
package com.dallavan.esb.socket.mina.client;

import com.dallavan.esb.socket.mina.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SynTask {

	private String id;
	
	/**
	 * 最大等待时间(秒)
	 */
	private long synTimeout = 10;

	private Message requestMessage;
	private Message responseMessage;


	/**
	 * The latch starts at 1, so the first countDown releases it and later ones have no effect. A
	 * latch cannot reset, so each task is single-use.
	 */
	private CountDownLatch latch = new CountDownLatch(1);

	public SynTask(String id, Message msg) {
		this.id = id;
		this.requestMessage = msg;
	}

	public SynTask(String id, Message msg, long timeout) {
		
		this(id, msg);
		this.synTimeout = timeout;
	}

	public Message call() throws Exception {

		ClientTransport.instance().putToSendQueue(this.requestMessage);
		// If the reply arrived before this wait began, await returns true immediately, because the
		// task is registered before call runs.
		if (latch.await(synTimeout, TimeUnit.SECONDS)) {
			return this.responseMessage;
		}

		throw new TimeoutException("<Client>msg[" + this.requestMessage + "] is time out");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSynTimeout() {
		return synTimeout;
	}

	public void setSynTimeout(long synTimeout) {
		this.synTimeout = synTimeout;
	}

	public Message getRequestMessage() {
		return requestMessage;
	}

	public void setRequestMessage(Message requestMessage) {
		this.requestMessage = requestMessage;
	}
	
	public Message getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(Message responseMessage) {
		this.responseMessage = responseMessage;
		this.latch.countDown();
	}

	public void cancel() {
		this.latch.countDown();
	}
	
}
