package com.dallavan.esb.socket.mina.server.listener;

/**
 * 服务器端监听器
 * 简单实现监听器，在客户端消息体后追加处理标记并返回
 *
 */
public class SimpleRequestListener extends AbstractRequestListener {

}
