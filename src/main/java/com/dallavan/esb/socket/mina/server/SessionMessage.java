/*
 * Pairs a Message with the numeric id of its session. The id is fixed at construction, while the
 * message can be replaced through setMessage.
 */
package com.dallavan.esb.socket.mina.server;

import com.dallavan.esb.socket.mina.Message;

/**
 * 消息及其所属的session id
 */
public class SessionMessage {
	private final long sessionId;
	private Message message;

	public SessionMessage(long sessionId, Message message) {
		this.sessionId = sessionId;
		this.message = message;
	}

	public long getSessionId() {
		return sessionId;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
