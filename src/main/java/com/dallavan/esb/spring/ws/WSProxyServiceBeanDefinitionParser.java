/*
 * Parses a wsProxyService element into a WSProxyServiceBean definition named domain.id, with
 * deploy as its init method. Both id and wsdl are required. The parser asks a WebServiceDispatcher
 * for a dynamic proxy object for the wsdl. When one is returned, a bean of that object's class is
 * registered under the bare id and passed as ref; otherwise ref is null.
 */
package com.dallavan.esb.spring.ws;

import com.dallavan.esb.ws.WebServiceDispatcher;

import ctd.spring.AppDomainContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class WSProxyServiceBeanDefinitionParser implements BeanDefinitionParser {

	public BeanDefinition parse(Element el, ParserContext context) {
		RootBeanDefinition def = new RootBeanDefinition();
		def.setBeanClass(WSProxyServiceBean.class);
		
		def.setInitMethodName("deploy");
		
		String id = el.getAttribute("id");
		String wsdl = el.getAttribute("wsdl");
		
		if(StringUtils.isEmpty(id)){
			throw new IllegalStateException("service @id must be defined.");
		}
		
		if(StringUtils.isEmpty(wsdl)){
			throw new IllegalStateException("service[" + id + "] @wsdl must be defined.");
		}
		RuntimeBeanReference reference = registryBean(context, id, wsdl);
			
		String domain  = AppDomainContext.getName();
		// For domain "app" and id "weather", the proxy bean is named app.weather, while the
		// proxied object is registered as weather.
		String beanName = domain + "." + id ;
		
		context.getRegistry().registerBeanDefinition(beanName, def);
		
		MutablePropertyValues pv = def.getPropertyValues();
			
		pv.add("id", beanName);
		pv.add("appDomain",domain);
		
		pv.add("wsdl", wsdl);
		pv.add("ref", reference);
		
		
		return def;
	}

	private RuntimeBeanReference registryBean(ParserContext context, String id,
			String wsdl) {
		WebServiceDispatcher wsDispatcher = new WebServiceDispatcher();
		Object object = wsDispatcher.createDynamicObject(wsdl);
		// 服务器不在线时不注册代理，ref为空，deploy时取消部署
		if (object == null) {
			return null;
		}
		RootBeanDefinition def = new RootBeanDefinition();
		// Only the class of the fetched object is registered, so Spring builds a new instance of
		// it rather than reusing this one.
		def.setBeanClass(object.getClass());
		context.getRegistry().registerBeanDefinition(id, def);
		return new RuntimeBeanReference(id);
	}
}
