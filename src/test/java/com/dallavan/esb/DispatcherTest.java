/*
 * Deploys a Calc object in the in-JVM registry as test.calc and calls it through both dispatchers'
 * serviceInvoke with string arguments. Checks cover conversion, how results, null results and
 * failures are reported, and how an authority gates access and supplies an organization id.
 */
package com.dallavan.esb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavan.esb.ws.WebServiceDispatcher;
import com.dallavan.esb.ws.WebServiceSpecialDispatcher;
import ctd.net.rpc.beans.ServiceBean;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DispatcherTest {

	public static class Calc {
		public int add(int a, int b) {
			return a + b;
		}

		public String tag(String value) {
			return "one:" + value;
		}

		/**
		 * Reached when the dispatcher appends the organization id or the caller passes two values.
		 */
		public String tag(String value, String org) {
			return value + "@" + org;
		}

		public String nothing(String value) {
			return null;
		}
	}

	static class Authority implements IEsbAuthority {
		boolean allow = true;

		public boolean allowAccess(Map<String, Object> otherMap) {
			return allow;
		}

		public String getOrganizationID(Map<String, Object> otherMap) {
			return "ORG1";
		}
	}

	@BeforeAll
	static void deploy() {
		ServiceBean<Calc> bean = new ServiceBean<Calc>();
		bean.setId("test.calc");
		bean.setRef(new Calc());
		bean.deploy();
	}

	private static String call(AbstractEsbDispatcher dispatcher, String service, String method, String... param) {
		return dispatcher.serviceInvoke("app", "pwd", service, method, param, new HashMap<String, Object>());
	}

	@Test
	void serviceInvokeConvertsCallsAndReportsEachOutcome() {
		WebServiceDispatcher dispatcher = new WebServiceDispatcher();
		assertEquals("5", call(dispatcher, "test.calc", "add", "2", "3"));
		assertEquals("invoke success,but method[nothing] return null.", call(dispatcher, "test.calc", "nothing", "x"));
		assertTrue(call(dispatcher, "test.none", "add", "1", "2").startsWith("invoke failure:"));

		Authority authority = new Authority();
		dispatcher.setAuthority(authority);
		// With an authority set, "x" reaches tag(value, org) as x and ORG1, so the organization id
		// is appended as the last argument.
		assertEquals("x@ORG1", call(dispatcher, "test.calc", "tag", "x"));
		authority.allow = false;
		// A denied authority gets this fixed text instead of a service call.
		assertEquals("您没有接入权限，请和管理员联系", call(dispatcher, "test.calc", "tag", "x"));
	}

	@Test
	void specialDispatcherPicksOverloadByCountAndAnswersJson() {
		WebServiceSpecialDispatcher dispatcher = new WebServiceSpecialDispatcher();
		// Every result comes back JSON-encoded, so strings are quoted and null is the word null.
		// The tag overload is chosen by argument count.
		assertEquals("\"one:x\"", call(dispatcher, "test.calc", "tag", "x"));
		assertEquals("\"x@y\"", call(dispatcher, "test.calc", "tag", "x", "y"));
		assertEquals("5", call(dispatcher, "test.calc", "add", "2", "3"));
		assertEquals("null", call(dispatcher, "test.calc", "nothing", "x"));

		// The procedure replaces the service call, and its result is JSON-encoded too. Setting it
		// to null restores normal invocation.
		dispatcher.setProcedure((service, method, parameters) -> service + "." + method + parameters.length);
		assertEquals("\"test.calc.add2\"", call(dispatcher, "test.calc", "add", "2", "3"));
		dispatcher.setProcedure(null);
		dispatcher.setAuthority(new Authority());
		assertEquals("\"x@ORG1\"", call(dispatcher, "test.calc", "tag", "x"));
	}
}
