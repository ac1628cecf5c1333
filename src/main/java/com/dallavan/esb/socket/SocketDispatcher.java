/*
 * Socket dispatcher whose invocation ignores all arguments and skips the inherited authority
 * check. It logs and returns a fixed offline message for every call.
 */
package com.dallavan.esb.socket;

import com.dallavan.esb.AbstractEsbDispatcher;

import java.util.Map;

/**
 * socket请求事务分发器
 * 
 */
public class SocketDispatcher extends AbstractEsbDispatcher {

	public SocketDispatcher(){
		super();
	}
	
	@Override
	public String serviceInvoke(String appId,String pwd, final String service, final String method,
			String[] param,Map<String, Object> otherMap) {
		logger.info("socket server is offline.");
		return "socket server is offline.";
	}
}
