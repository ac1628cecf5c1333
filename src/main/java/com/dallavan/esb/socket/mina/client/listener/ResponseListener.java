/*
 * Callback that client receive workers invoke for each message taken from the receive queue.
 */
package com.dallavan.esb.socket.mina.client.listener;

import com.dallavan.esb.socket.mina.Message;

/**
 * 客户端消息处理监听器
 *
 */
public interface ResponseListener {

	void onMessage(Message msg) throws Exception;
}
