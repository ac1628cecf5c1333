// Stand-in for the ctd framework, which no package registry serves: only the members this library calls.
package ctd.net.rpc.beans;

import ctd.net.rpc.config.ServiceConfig;
import ctd.spring.AppDomainContext;
import java.io.Serializable;

public class ServiceBean<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String id;
	protected String appDomain;
	protected T ref;

	public void setId(String id) {
		this.id = id;
	}

	public void setAppDomain(String appDomain) {
		this.appDomain = appDomain;
	}

	public void setRef(T ref) {
		this.ref = ref;
	}

	/** Registers ref under id, so that the service can be found and called in this JVM. */
	public void deploy() {
		if (id == null || ref == null) {
			throw new IllegalStateException("service[" + id + "] needs @id and @ref to deploy.");
		}
		AppDomainContext.getRegistry().add(new ServiceConfig(id, ref));
	}
}
