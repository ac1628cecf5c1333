// Stand-in for the ctd framework, which no package registry serves: only the members this library calls.
package ctd.net.rpc.config;

import ctd.util.converter.ConversionUtils;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** A deployed service: its id, the object that serves it and its public methods. */
public class ServiceConfig {
	private final String id;
	private final Object ref;
	private final List<MethodConfig> methods = new ArrayList<MethodConfig>();

	public ServiceConfig(String id, Object ref) {
		this.id = id;
		this.ref = ref;
		for (Method m : ref.getClass().getMethods()) {
			if (m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())) {
				methods.add(new MethodConfig(m));
			}
		}
	}

	public String getId() {
		return id;
	}

	public List<MethodConfig> getMethodByName(String name) {
		List<MethodConfig> found = new ArrayList<MethodConfig>();
		for (MethodConfig mc : methods) {
			if (mc.getMethod().getName().equals(name)) {
				found.add(mc);
			}
		}
		return found;
	}

	/** Calls the method of that name and argument count, each value converted to its parameter type. */
	public Object invoke(String name, Object[] args) throws Exception {
		for (MethodConfig mc : getMethodByName(name)) {
			Class<?>[] types = mc.getParameterTypes();
			if (types.length == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = ConversionUtils.convert(args[i], types[i]);
				}
				try {
					return mc.getMethod().invoke(ref, values);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		}
		throw new NoSuchMethodException("service[" + id + "] has no method[" + name + "] with " + args.length + " parameters.");
	}
}
