package com.dallavan.esb.spring;

import ctd.net.rpc.beans.ServiceBean;
import ctd.spring.AppDomainContext;
import ctd.util.S;

import javax.xml.ws.Endpoint;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProtocolBean<T> extends ServiceBean<T>  {

	private static final long serialVersionUID = 3219371232916855963L;
	
	
	private final Log logger = LogFactory.getLog(ProtocolBean.class);
	
	private String port;
	private String protocol;
	
	
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public void startWebService() {
		Object obj = null;
		if(this.ref==null){
			try {
				String className = "com.dallavan.esb.ws.WebServiceEntry";
				obj = Class.forName(className).newInstance();
			} catch (Exception e) {
				logger.error("Webservice publish failed.");
				// Failure to create the default entry is rethrown unchecked, so bean
				// initialization fails.
				throw new RuntimeException(e);
			}
		}else{
			obj = this.ref;
		}
		String wsdlName = obj.getClass().getSimpleName();
		String projectName = "ws";
		if(!S.isEmpty(AppDomainContext.getName())){
			projectName = AppDomainContext.getName();	
		}
		
		String webServicePublishAddress = S.join(new String[]{"http://",System.getProperty("esb.host", "0.0.0.0"),":",port,"/",projectName,"/",wsdlName,"?wsdl"});
		Endpoint.publish(webServicePublishAddress,obj);
		logger.info("Webservice:" + webServicePublishAddress + " is published. with class " + obj.getClass().getName());
	}

}
