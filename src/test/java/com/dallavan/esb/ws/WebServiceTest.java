/*
 * Publishes web services on free local ports through esb Spring XML and checks them end to end.
 * DemoService, deployed as test.demo, is reached through the generic entry endpoint. A JAX-WS bean
 * is published both by class and by ref, and a wsProxyService bean wraps the entry WSDL as a
 * deployed service. Further cases cover a WSDL with nothing listening and the parsers' error
 * messages.
 */
package com.dallavan.esb.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavan.esb.example.DemoService;
import com.dallavan.esb.ws.exception.WSException;
import com.dallavan.esb.ws.soapui.proxy.DynamicObjectManager;
import com.dallavan.esb.ws.soapui.proxy.IProxy4WS;
import ctd.net.rpc.beans.ServiceBean;
import ctd.spring.AppDomainContext;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import javax.jws.WebService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

class WebServiceTest {

	@WebService
	public static class DocBean {
		public String join(String a, String b) {
			return a + "+" + b;
		}
	}

	private static int entryPort;
	private static int classPort;
	private static int refPort;

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Wraps bean definitions in a beans root that declares the esb namespace, so esb:protocol and
	 * esb:wsProxyService go to their parsers.
	 */
	static GenericXmlApplicationContext load(String beans) {
		String xml = "<beans xmlns='http://www.springframework.org/schema/beans'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:esb='http://www.dallavan.com/schema/esb'"
				+ " xsi:schemaLocation='http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd"
				+ " http://www.dallavan.com/schema/esb http://www.dallavan.com/schema/esb/esb.xsd'>" + beans + "</beans>";
		GenericXmlApplicationContext context = new GenericXmlApplicationContext();
		context.load(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
		context.refresh();
		return context;
	}

	@BeforeAll
	static void publish() throws Exception {
		System.setProperty("esb.host", "localhost");
		// The domain name test appears in the published URL paths and as the prefix of deployed
		// proxy ids, as in test.remote.
		AppDomainContext.setName("test");
		ServiceBean<DemoService> bean = new ServiceBean<DemoService>();
		bean.setId("test.demo");
		bean.setRef(new DemoService());
		bean.deploy();
		entryPort = freePort();
		classPort = freePort();
		refPort = freePort();
		// entry names no class or ref. doc and docRef publish the same class, once by class name
		// and once through an existing bean.
		load("<esb:protocol id='entry' protocol='webservice' port='" + entryPort + "'/>"
				+ "<esb:protocol id='doc' class='" + DocBean.class.getName() + "' protocol='webservice' port='" + classPort + "'/>"
				+ "<bean id='docBean' class='" + DocBean.class.getName() + "'/>"
				+ "<esb:protocol id='docRef' ref='docBean' protocol='webservice' port='" + refPort + "'/>");
	}

	private static String entryWsdl() {
		return "http://localhost:" + entryPort + "/test/WebServiceEntry?wsdl";
	}

	@Test
	void entryAnswersThroughGeneratedProxy() throws Exception {
		// Five arguments: caller name, password, target service, method and its single parameter.
		String result = new WebServiceDispatcher().wsInvoke(entryWsdl(), "invokeWithSingleParam",
				new Object[] { "app", "pwd", "test.demo", "hello", "ws" });
		assertEquals("hello, ws", result);
	}

	@Test
	void documentStyleBeanPublishedByClassAndByRef() throws Exception {
		Object proxy = DynamicObjectManager.getDynamicObject("http://localhost:" + classPort + "/test/DocBean?wsdl");
		// The proxy's type exists only at runtime, so join is called by reflection.
		assertEquals("a+b", proxy.getClass().getMethod("join", String.class, String.class).invoke(proxy, "a", "b"));
		try (InputStream in = new URL("http://localhost:" + refPort + "/test/DocBean?wsdl").openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("name=\"join\""));
		}
	}

	@Test
	void proxyServiceIsRegisteredAndDeployed() {
		GenericXmlApplicationContext context = load("<esb:wsProxyService id='remote' wsdl='" + entryWsdl() + "'/>");
		assertTrue(context.getBean("remote") instanceof IProxy4WS);
		// Two hops: test.remote's proxy calls the entry endpoint, which then invokes test.demo.
		String result = new WebServiceDispatcher().serviceInvoke("app", "pwd", "test.remote", "invokeWithSingleParam",
				new String[] { "app", "pwd", "test.demo", "hello", "proxy" }, new HashMap<String, Object>());
		assertEquals("hello, proxy", result);
	}

	@Test
	void nothingListeningGivesNoProxyAndCancelsDeploy() throws Exception {
		String wsdl = "http://localhost:" + freePort() + "/none?wsdl";
		// With nothing listening, createDynamicObject answers null and wsInvoke throws
		// WSException. A wsProxyService still loads but deploys nothing.
		assertNull(new WebServiceDispatcher().createDynamicObject(wsdl));
		assertThrows(WSException.class, () -> new WebServiceDispatcher().wsInvoke(wsdl, "invoke", new Object[0]));
		load("<esb:wsProxyService id='offline' wsdl='" + wsdl + "'/>");
		assertThrows(IllegalStateException.class, () -> AppDomainContext.getRegistry().find("test.offline"));
	}

	@Test
	void parsersKeepTheirErrorTexts() {
		String[][] cases = {
				{ "<esb:protocol id='p' port='1'/>", "protocol[p] @protocol not defeined." },
				{ "<esb:protocol id='p' protocol='webservice'/>", "@port not defeined." },
				{ "<esb:protocol protocol='webservice' port='1'/>", "protocol @id not defeined." },
				{ "<esb:wsProxyService wsdl='x'/>", "service @id must be defined." },
				{ "<esb:wsProxyService id='r'/>", "service[r] @wsdl must be defined." } };
		for (String[] c : cases) {
			Exception e = assertThrows(Exception.class, () -> load(c[0]));
			// Only containment is checked, since the parser's error can arrive wrapped in Spring's
			// own exception.
			assertTrue(e.getMessage().contains(c[1]), e.getMessage());
		}
	}
}
