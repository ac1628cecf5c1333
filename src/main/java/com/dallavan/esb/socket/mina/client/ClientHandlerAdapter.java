/*
 * Client-side MINA handler that keeps ClientSessionHolder in step with open sessions and routes
 * each incoming text frame. Heartbeats are only logged. Any other frame is parsed into a Message,
 * queued for the receive workers and passed to EsbSocketClient so that a waiting synchronous
 * request can complete.
 */
package com.dallavan.esb.socket.mina.client;

import com.dallavan.esb.socket.mina.HandlerAdapter;
import com.dallavan.esb.socket.mina.Message;

import org.apache.mina.core.session.IoSession;

public class ClientHandlerAdapter extends HandlerAdapter{
	
	@Override
	public void sessionOpened(IoSession session) throws Exception {

		ClientSessionHolder.addSession(session);
		logger.debug("<Client>session[{}] opened.connected to {}", session.getId(), session.getRemoteAddress());
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {

		ClientSessionHolder.removeSession(session.getId());
		logger.debug("<Client>session[{}] closed.", session.getId());
	}

	@Override
	public void messageReceived(IoSession session, Object msg) {

		// Assumes the session's decoder produces String, since any other type throws
		// ClassCastException.
		String msgObj = (String) msg;

		// 心跳检测
		if (msgObj.equals(HEARTBEAT)) {
			logger.info("<Client>session[{}] heartbeat message received from {}", session.getId(), session.getRemoteAddress());
		} else {
			Message message = Message.parseFromString(msgObj);
			// The message goes both to the receive queue and to the callback, so a reply to a
			// pending request is also seen by the receive workers.
			ClientTransport.putToReceiveQueue(message);
			logger.info("<Client>session[{}] received message[{}].", session.getId(), message);
			EsbSocketClient.onMessageCallback(message);
		}
	}
}
