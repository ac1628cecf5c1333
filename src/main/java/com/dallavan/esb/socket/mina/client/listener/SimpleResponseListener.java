package com.dallavan.esb.socket.mina.client.listener;

/**
 * 客户端监听器
 * 简单实现监听器，打印从服务器端读到的消息即可
 *
 */
public class SimpleResponseListener extends AbstractResponseListener {

}
