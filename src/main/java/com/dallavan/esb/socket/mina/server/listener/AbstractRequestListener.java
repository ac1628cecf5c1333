/*
 * Default server request listener that appends a fixed marker to the message body and returns the
 * same instance as the result.
 */
package com.dallavan.esb.socket.mina.server.listener;

import com.dallavan.esb.socket.mina.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务器端监听器
 * 该抽象类抽象化实现onMessage
 *
 */
public abstract class AbstractRequestListener implements RequestListener {

	protected static Logger logger = LoggerFactory.getLogger(AbstractRequestListener.class);

	@Override
	public Message onMessage(Message message) throws Exception {
		message.setBody(message.getBody()+" handle by server.");
		return message;
	}

}
