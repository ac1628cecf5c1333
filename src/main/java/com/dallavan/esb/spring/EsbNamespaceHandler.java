/*
 * Spring XML namespace handler that, when Spring calls init, maps the wsProxyService element to
 * WSProxyServiceBeanDefinitionParser and the protocol element to ProtocolDefinitionParser.
 */
package com.dallavan.esb.spring;

import com.dallavan.esb.spring.ws.WSProxyServiceBeanDefinitionParser;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class EsbNamespaceHandler extends NamespaceHandlerSupport {
	
	public EsbNamespaceHandler(){
		
	}
	public void init() {
		registerBeanDefinitionParser("wsProxyService",new WSProxyServiceBeanDefinitionParser());
		registerBeanDefinitionParser("protocol",new ProtocolDefinitionParser());
	}
}
