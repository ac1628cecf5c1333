/*
 * Worker loop that drains the ClientTransport send queue and writes each message on a session
 * picked by ClientSessionHolder. It takes a message only while the IoService manages at least one
 * session; otherwise it checks again every 3 seconds.
 */
package com.dallavan.esb.socket.mina.client.worker;

import com.dallavan.esb.socket.mina.Message;
import com.dallavan.esb.socket.mina.Worker;
import com.dallavan.esb.socket.mina.client.ClientSessionHolder;
import com.dallavan.esb.socket.mina.client.ClientTransport;

import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoService;

public class ClientSendWorker extends Worker {

	private final String name = "ClientSendWorker";

	private IoService ioService;

	@Override
	public void run() {
		logger.info("<Client>ClientSendWorker[{}] started.", id);
		while (running) {
			try {
				int count = ioService.getManagedSessionCount();
				if (count > 0) {
					Message msg = ClientTransport.takeFromSendQueue();
					// Attempts per message are capped at the session count read before the take.
					// With 3 sessions, failures raise retryCount to 2, then 3, and the third
					// failure logs an error and drops the message.
					int retryCount = 1;
					while (true) {
						try {
							ClientSessionHolder.randomSessionWrite(msg, false);
							break;
						} catch (Exception e) {
							if (retryCount < count) {
								retryCount++;
								logger.warn(
										"<Client>sending message exception,retry for {} times.",
										retryCount);
							} else {
								logger.error(
										"<Client>sending message  exception:{}",
										e.getMessage());
								break;
							}
						}
					}
				} else {
					TimeUnit.SECONDS.sleep(3);
				}
			} catch (InterruptedException e) {
				logger.error("<Client>ClientSendWorker[{}]sending message interrupted.",id);
			}
		}
		logger.info("<Client>ClientSendWorker[{}] closed.",id);
	}

	public void setIoService(IoService ioService) {
		this.ioService = ioService;
	}

}
