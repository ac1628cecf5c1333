/*
 * Single entry point that dispatchers implement to run a service method and return its result as a
 * string.
 */
package com.dallavan.esb;

import java.util.Map;

public interface IEsbInvoker {

	public String serviceInvoke(String appId, final String pwd, final String service,
			final String method, final String[] param, Map<String, Object> otherMap);
}
