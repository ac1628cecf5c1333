// Stand-in for the ctd framework, which no package registry serves: only the members this library calls.
package ctd.net.rpc;

import ctd.spring.AppDomainContext;

public class Client {
	public static Object rpcInvoke(String service, String method, Object[] args) throws Exception {
		return AppDomainContext.getRegistry().find(service).invoke(method, args);
	}
}
