// Stand-in for the ctd framework, which no package registry serves: only the members this library calls.
package ctd.spring;

import ctd.net.rpc.config.ServiceConfig;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppDomainContext {
	private static String name;
	private static final Registry registry = new Registry();

	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		AppDomainContext.name = name;
	}

	public static Registry getRegistry() {
		return registry;
	}

	/** The services deployed in this JVM, by id. */
	public static class Registry {
		private final Map<String, ServiceConfig> services = new ConcurrentHashMap<String, ServiceConfig>();

		public void add(ServiceConfig sc) {
			services.put(sc.getId(), sc);
		}

		public ServiceConfig find(String serviceId) {
			ServiceConfig sc = serviceId == null ? null : services.get(serviceId);
			if (sc == null) {
				throw new IllegalStateException("service[" + serviceId + "] not found.");
			}
			return sc;
		}
	}
}
