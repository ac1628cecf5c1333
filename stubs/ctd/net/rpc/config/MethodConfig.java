// Stand-in for the ctd framework, which no package registry serves: only the members this library calls.
package ctd.net.rpc.config;

import java.lang.reflect.Method;

public class MethodConfig {
	private final Method method;

	public MethodConfig(Method method) {
		this.method = method;
	}

	public Method getMethod() {
		return method;
	}

	public Class<?>[] getParameterTypes() {
		return method.getParameterTypes();
	}
}
