/*
 * Service bean for a web service proxy. Its deploy catches any RuntimeException from the inherited
 * deploy and logs a warning with the wsdl and id, so a proxy whose server is offline stays
 * undeployed instead of failing bean initialization.
 */
package com.dallavan.esb.spring.ws;

import ctd.net.rpc.beans.ServiceBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WSProxyServiceBean<T> extends ServiceBean<T> {
	
	
	private static final Logger logger = LoggerFactory.getLogger(WSProxyServiceBean.class);
	
	private static final long serialVersionUID = -8401146826611084861L;
	private String wsdl;
	
	
	@Override
	public void deploy(){
		try{
			super.deploy();
		}catch(RuntimeException e){
			logger.warn("server of wsdl["+wsdl+"] is not online,proxy service ["+id+"] deploy has been canceled. ");
		}
	}
	
	public String getWsdl() {
		return wsdl;
	}
	public  void setWsdl(String wsdl) {
		this.wsdl = wsdl;
	}
	
}
