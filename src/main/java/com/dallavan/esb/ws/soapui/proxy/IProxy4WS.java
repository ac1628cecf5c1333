package com.dallavan.esb.ws.soapui.proxy;

/**
 * 由WSDL动态生成的代理类都实现此接口
 */
public interface IProxy4WS {
}
