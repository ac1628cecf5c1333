/*
 * Gives client response listeners a default onMessage that only logs each received message at info
 * level, through one logger shared by all subclasses.
 */
package com.dallavan.esb.socket.mina.client.listener;

import com.dallavan.esb.socket.mina.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端监听器
 * 该抽象类抽象化实现onMessage
 *
 */
public abstract class AbstractResponseListener implements ResponseListener {

	protected static Logger logger = LoggerFactory
			.getLogger(AbstractResponseListener.class);

	@Override
	public void onMessage(Message message) throws Exception {
		logger.info("<Client>recevied msg[{}]", message);
	}

}
