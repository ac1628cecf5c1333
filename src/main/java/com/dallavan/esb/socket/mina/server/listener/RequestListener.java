/*
 * Maps each received request message to a returned Message.
 */
package com.dallavan.esb.socket.mina.server.listener;

import com.dallavan.esb.socket.mina.Message;

/**
 * 服务器端监听器
 *
 */
public interface RequestListener {
	
	Message onMessage(Message message) throws Exception;
}
