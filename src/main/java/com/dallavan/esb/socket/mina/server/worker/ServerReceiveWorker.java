/*
 * Runs a loop that takes session messages from the shared server receive queue, passes each
 * request message to the RequestListener, and sends the listener's reply back through the same
 * server transport. The loop continues while the inherited running flag is set. An interruption or
 * listener failure is logged, and the loop moves on to the next message.
 */
package com.dallavan.esb.socket.mina.server.worker;

import com.dallavan.esb.socket.mina.Message;
import com.dallavan.esb.socket.mina.Worker;
import com.dallavan.esb.socket.mina.server.ServerTransport;
import com.dallavan.esb.socket.mina.server.SessionMessage;
import com.dallavan.esb.socket.mina.server.listener.RequestListener;

public class ServerReceiveWorker extends Worker{

	private final String name = "ServerReceiveWorker";
	private RequestListener requestListener ;
	
	public ServerReceiveWorker(RequestListener requestListener){
		this.requestListener = requestListener;
	}
	
	@Override
	public void run() {

		logger.info("<Server>"+name+"["+id+"] started.");

		while(running){
			try {
				SessionMessage sessionMessage  = ServerTransport.instance().getFromReceiveQueue();
				doRequest(sessionMessage);
			} catch (InterruptedException e) {
				logger.error("<Server>"+name+"["+id+"] is interrupted.", e);
			} catch (Exception e){
				logger.error("<Server>requestListener invoke failed with "+name+"["+id+"].", e);
			}
		}
		
		logger.info("<Server>"+name+"["+id+"] stoped.");
	}

	void doRequest(SessionMessage sessionMessage) throws Exception{
		Message requestMessage = sessionMessage.getMessage();
		Message responseMessage = requestListener.onMessage(requestMessage);
		// Overwrites the request in place, so the same session wrapper carries the response into
		// send.
		sessionMessage.setMessage(responseMessage);
		ServerTransport.instance().send(sessionMessage);
	}
}
