/*
 * Forwards a service call through ServiceAdapter and returns the result, or any exception, as a
 * reply string. An optional IEsbAuthority first decides from otherMap whether the caller may
 * proceed. It then supplies an organization ID that is appended after the caller's parameters.
 * localFlag chooses between a call to the host named by otherMap's "ip" entry and a general call.
 */
package com.dallavan.esb;

import ctd.net.rpc.util.ServiceAdapter;
import ctd.util.converter.ConversionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 请求事务分发器抽象类
 * 
 */
public abstract class AbstractEsbDispatcher implements IEsbInvoker{

	protected final Log logger = LogFactory.getLog(AbstractEsbDispatcher.class);
	
	private boolean localFlag = false;

	public boolean isLocalFlag() {
		return localFlag;
	}

	public void setLocalFlag(boolean localFlag) {
		this.localFlag = localFlag;
	}
	
	protected IEsbAuthority authority = null;
	
	public IEsbAuthority getAuthority() {
		return authority;
	}

	public void setAuthority(IEsbAuthority authority) {
		this.authority = authority;
	}
	
	@Override
	public String serviceInvoke(String appId,final String pwd,final String service, final String method,
			final String[] param,Map<String, Object> otherMap) {
		//安全接入
		if(authority != null && !authority.allowAccess(otherMap)){
			// Access is checked only when an authority is set, so a null authority lets every
			// caller through.
			return "您没有接入权限，请和管理员联系";
		}
		
		try{
			List<Object> list = new ArrayList<Object>();
			// The organization ID is appended only when parameters were given. With null or no
			// parameters the list stays empty and no ID is added.
			if (param != null && !param.equals("") && param.length > 0) {
				for (String str : param) {
					list.add(str);
				}
				//追加机构ID作为最后一个参数
				if (null != authority) {
					String organizationID = authority.getOrganizationID(otherMap);
					
					// An empty ID is skipped. For example, params {"a","b"} with ID "42" become
					// ["a","b","42"].
					if (!"".equals(organizationID)) {
						list.add(organizationID);
					}
				}
			}
			
			Object obj = null;
			if (isLocalFlag()) {
				String ip = otherMap.get("ip").toString();
				// Here the whole list goes in as a single argument, while the other branch passes
				// the list itself as the parameter list.
				obj = ServiceAdapter.invokeSpecialHostService(ip, service, method, new Object[] { list });
			} else {
				obj = ServiceAdapter.invokeWithUnconvertedParameters(service, method, list, null, null);
			}
			
			logger.debug("Invoke zooKeeper bean:" + service + ",result:" + obj);
			// A null result becomes a message naming the method instead of the text "null".
			if(obj == null){
				return "invoke success,but method["+method+"] return null.";
			}
			return obj.toString();
		}catch(Exception e){
			e.printStackTrace();
			return "invoke failure:"+e.getMessage();
		}
	}

	/**
	 * Converts element i of ls to types[i] by position. ls must hold at least types.length
	 * elements, and any extra elements are ignored.
	 */
	protected Object[] convertToParameters(Class<?>[] types,List<Object> ls){
		Object[] obj = new Object[types.length];
		int i = 0 ;
		for(Class<?> typ : types){
			obj[i] = ConversionUtils.convert(ls.get(i), typ);
			i++;
		}
		return obj;
	}
	
	/**
	 * Splitting at commas, stripping the first entry's braces and splitting at "=" prints that
	 * entry's key "75" and its text, joined by "----".
	 */
	public static void main(String[] args) {
		String str = "{75=红细胞沉降率测定(ESR)}, {79=血常规（五分类）}";
		String[] s1=str.split(",");
		String str1=s1[0].substring(1, s1[0].length()-1);
		String[] s2=str1.split("=");
		System.out.println(s2[0]+"----"+s2[1]);
	}
}
