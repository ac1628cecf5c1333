/*
 * Parses a protocol element into a ProtocolBean definition registered under "protocol@" plus the
 * id. The protocol and port attributes are required. The target object comes from ref, or from a
 * new bean of the class attribute registered under the id. Only the webservice protocol gets an
 * init method, startWebService; the socket, rest and ftp branches set nothing.
 */
package com.dallavan.esb.spring;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class ProtocolDefinitionParser implements BeanDefinitionParser {

	private final Log logger = LogFactory.getLog(ProtocolDefinitionParser.class);
	
	public BeanDefinition parse(Element el, ParserContext context) {
		
		RootBeanDefinition def = new RootBeanDefinition();
		def.setBeanClass(ProtocolBean.class);
		
		String id = el.getAttribute("id");
		String ref = el.getAttribute("ref");
		String clz = el.getAttribute("class");
		String protocol = el.getAttribute("protocol");
		String port = el.getAttribute("port");
		
		if (StringUtils.isEmpty(protocol)) {
            throw new IllegalStateException("protocol[" + id + "] @protocol not defeined.");
        }
		
		if (StringUtils.isEmpty(port)) {
            throw new IllegalStateException("protocol[" + id + "] @port not defeined.");
        }
		
		RuntimeBeanReference reference = null;
		MutablePropertyValues pv = def.getPropertyValues();
		// Without an id, the ref name becomes the id, so a protocol element with ref="svc" is
		// registered as protocol@svc; with neither id nor ref, parsing fails.
		if (StringUtils.isEmpty(id)) {
			if (StringUtils.isEmpty(ref)){
				throw new IllegalStateException("protocol @id not defeined.");
			}else {
				id = ref;
				reference = new RuntimeBeanReference(ref);
			}
		} else {
			// With an id, class takes precedence over ref; if both are empty, reference stays null
			// and ProtocolBean falls back to the default entry.
			if (StringUtils.isEmpty(clz)) {
				if (!StringUtils.isEmpty(ref)){
					reference = new RuntimeBeanReference(ref);
				}
            } else {
            	
                reference = registryBean(context, id, clz);
            }
		}
		
		pv.add("id", id);
		pv.add("protocol", protocol);
		pv.add("port", port);
		
		pv.add("ref", reference);
		
		context.getRegistry().registerBeanDefinition("protocol@"+id, def);
		
		
		if(protocol.equals("webservice")) {
			def.setInitMethodName("startWebService");
		}else if(protocol.equals("socket")) {
			
		}else if(protocol.equals("rest")) {
			
		}else if(protocol.equals("ftp")) {
			
		}
		
		return def;
	}
	
	/**
	 * Registers the class under the plain id, so that id must not clash with another bean name;
	 * the returned reference points to it.
	 */
	private RuntimeBeanReference registryBean(ParserContext context, String id,
			String className) {
		RootBeanDefinition def = new RootBeanDefinition();
		def.setBeanClassName(className);
		context.getRegistry().registerBeanDefinition(id, def);
		return new RuntimeBeanReference(id);
	}

}
