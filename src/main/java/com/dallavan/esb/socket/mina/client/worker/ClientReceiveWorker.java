/*
 * Worker loop that takes each message from the shared ClientTransport receive queue, blocking
 * until one arrives, and passes it to the listener given at construction.
 */
package com.dallavan.esb.socket.mina.client.worker;

import com.dallavan.esb.socket.mina.Message;
import com.dallavan.esb.socket.mina.Worker;
import com.dallavan.esb.socket.mina.client.ClientTransport;
import com.dallavan.esb.socket.mina.client.listener.ResponseListener;

/**
 * 接收服务器消息
 * 
 */
public class ClientReceiveWorker extends Worker {

	private final String name = "ClientReceiveWorker";

	private ResponseListener responseListener;

	public ClientReceiveWorker(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	@Override
	public void run() {
		logger.info("<Client>{}[{}] started.", name, id);
		while (running) {
			try {
				Message msg = ClientTransport.instance().getFromReceiveQueue();
				responseListener.onMessage(msg);
			} catch (InterruptedException e) {
				logger.error("<Client>ClientReceiveWorker[" + id
						+ "] is interrupted.", e);
			} catch (Exception e) {
				logger.error("<Client>responseListener invoke failed with"
						+ name + "[" + id + "].", e);
			}
		}
		logger.info("<Client>ClientReceiveWorker[{}] thread stop", id);
	}
}
