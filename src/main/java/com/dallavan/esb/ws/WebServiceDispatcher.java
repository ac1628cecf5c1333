/*
 * Dispatcher that resolves wsdl addresses to dynamic proxy objects through DynamicObjectManager.
 * wsInvoke calls the named method reflectively, treating every parameter as a String, and returns
 * the result's toString. createDynamicObject logs a WSException and returns null instead of
 * propagating it.
 */
package com.dallavan.esb.ws;

import com.dallavan.esb.AbstractEsbDispatcher;
import com.dallavan.esb.ws.exception.WSException;
import com.dallavan.esb.ws.soapui.proxy.DynamicObjectManager;
import com.dallavan.esb.ws.soapui.proxy.IProxy4WS;

import java.lang.reflect.Method;

public class WebServiceDispatcher extends AbstractEsbDispatcher{
	
	public String wsInvoke(String wsdl,String methodName, Object[] arguments) throws Exception {
		Object object = DynamicObjectManager.getDynamicObject(wsdl);
		Class clz = object.getClass();
		// Parameter types come from the argument count alone: two arguments look up
		// methodName(String, String).
		Class[] parameters = new Class[arguments.length];
		for(int i=0;i<arguments.length;i++){
			parameters[i]=String.class;
		}
		Method method = clz.getMethod(methodName, parameters);
		return method.invoke(object, arguments).toString();
	}
	
	public Object createDynamicObject(String wsdl) {
		IProxy4WS object = null;
		try {
			object = (IProxy4WS) DynamicObjectManager.getDynamicObject(wsdl);
		} catch (WSException e) {
			logger.info(e.getMessage());
		}
		return object;
	}
}
