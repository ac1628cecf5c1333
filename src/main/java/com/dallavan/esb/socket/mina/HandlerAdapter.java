/*
 * Base MINA handler for the socket code that defines the heartbeat payload. On any session
 * exception it logs the cause and closes the session at once, unless the session is already
 * closing.
 */
package com.dallavan.esb.socket.mina;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandlerAdapter extends IoHandlerAdapter {

	protected static Logger logger = LoggerFactory.getLogger(HandlerAdapter.class);

	/**
	 * A received frame equal to this string is treated as a heartbeat rather than a JSON message.
	 */
	protected static final String HEARTBEAT = "0";

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {

		logger.error("session[{}] exception:{}", session.getId(), cause.getMessage());
		if (!session.isClosing()) {
			logger.info("session[{}] not closing.", session.getId());
			// Passing true closes immediately instead of waiting for queued writes to flush.
			session.close(true);
		}
	}
}
