// Stand-in for the ctd framework, which no package registry serves: only the members this library calls.
package ctd.net.rpc.util;

import ctd.net.rpc.Client;
import java.util.List;

public class ServiceAdapter {
	public static Object invokeWithUnconvertedParameters(String service, String method, List<Object> params, Object context, Object callback) throws Exception {
		return Client.rpcInvoke(service, method, params.toArray());
	}

	/** The stand-in serves only this JVM's registry, whatever the host. */
	public static Object invokeSpecialHostService(String host, String service, String method, Object[] args) throws Exception {
		return Client.rpcInvoke(service, method, args);
	}
}
