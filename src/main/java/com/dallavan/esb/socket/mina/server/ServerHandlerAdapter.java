/*
 * MINA handler for the server that keeps ServerSessionHolder in step with opened and closed
 * sessions and answers idle sessions with a heartbeat. It also turns each received string into a
 * Message and queues it on ServerTransport along with its session id.
 */
package com.dallavan.esb.socket.mina.server;

import com.dallavan.esb.socket.mina.HandlerAdapter;
import com.dallavan.esb.socket.mina.Message;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 服务端IoHandler实现
 *
 */
public class ServerHandlerAdapter extends HandlerAdapter {

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		ServerSessionHolder.addSession(session);
		logger.debug("<Server>session[{}] opened.connected from {}.", session.getId(), session.getRemoteAddress());
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		ServerSessionHolder.removeSession(session.getId());
		logger.debug("<Server>session[{}] closed from {}.",session.getId(),session.getRemoteAddress());
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) {
		logger.info("<Server>session[{}] heartbeat",session.getId());
		session.write(HEARTBEAT);// 返回心跳包
	}

	
	@Override
	public void messageReceived(IoSession session, Object message) {
		// The cast requires every incoming message object to be a String.
		String s = (String)message;
		logger.info("<Server>session[{}] received msg[{}].", session.getId(),s);
		Message msg = Message.parseFromString(s);
		// The session id travels with the message so that a reply can be written back on the same
		// session through ServerSessionHolder.
		msg.setFrom(session.getRemoteAddress().toString());
		ServerTransport.putToReceiveQueue(new SessionMessage(session.getId(),msg));
	}
}
