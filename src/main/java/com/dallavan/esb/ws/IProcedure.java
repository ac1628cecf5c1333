/*
 * Pluggable call target that takes a service id, a method name and arguments.
 */
package com.dallavan.esb.ws;

public interface IProcedure {

	public Object invoke(String id, String method, Object[] args);
	
}
