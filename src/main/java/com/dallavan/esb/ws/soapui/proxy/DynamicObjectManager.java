/*
 * Builds one runtime class per WSDL URL that implements IProxy4WS, with one String-typed method
 * per operation. getDynamicObject parses the WSDL through readWsdl into Operation entries, stores
 * them in services, generates the class with Javassist and caches one instance in objects. Each
 * generated method calls back into call with its WSDL URL and operation name. call looks that
 * Operation up, sends a SOAP 1.1 request and returns the text of the reply's return element.
 */
package com.dallavan.esb.ws.soapui.proxy;

import com.dallavan.esb.ws.exception.WSException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 根据WSDL动态生成代理类(每个WSDL地址一个类)，代理类的每个方法对应一个操作，
 * 参数为各输入部分的字符串，返回应答中返回部分的文本。
 * 支持rpc/literal与document/literal wrapped两种风格，调用为SOAP 1.1请求。
 */
public class DynamicObjectManager {
	/**
	 * Namespaces matched by children() and getElementsByTagNameNS. Elements of any other
	 * namespace, such as a SOAP 1.2 binding, are never seen.
	 */
	private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Keyed by the exact WSDL string, so two spellings of one URL get two classes.
	 */
	private static final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();
	private static final Map<String, Map<String, Operation>> services = new ConcurrentHashMap<String, Map<String, Operation>>();
	/**
	 * Each build attempt takes the next suffix, even an attempt that fails, so every attempt gets
	 * a new class name.
	 */
	private static final AtomicInteger classCount = new AtomicInteger(0);

	/** 一个操作的请求：地址、SOAPAction、包装元素及其子元素 */
	private static class Operation {
		String endpoint;
		/**
		 * Empty when soap:operation lacks soapAction, and null only when the binding operation has
		 * no soap:operation element at all.
		 */
		String soapAction;
		QName wrapper;
		/**
		 * The empty string leaves parameter elements unqualified. It is set to the wrapper
		 * namespace only under elementFormDefault="qualified".
		 */
		String childNamespace = "";
		/**
		 * Element names in parameter order: entry i receives the generated method's argument p{i}.
		 */
		List<String> children = new ArrayList<String>();
	}

	/**
	 * Synchronized, so two threads asking for a new WSDL cannot both build a class. Any failure
	 * comes out as WSException carrying the cause's message, and nothing is cached, so a later
	 * call retries.
	 */
	public static synchronized Object getDynamicObject(String wsdl) throws WSException {
		Object object = objects.get(wsdl);
		if (object != null) {
			return object;
		}
		try {
			Map<String, Operation> operations = readWsdl(wsdl);
			ClassPool pool = ClassPool.getDefault();
			CtClass cc = pool.makeClass(IProxy4WS.class.getPackage().getName() + ".WSProxy" + classCount.incrementAndGet());
			cc.addInterface(pool.get(IProxy4WS.class.getName()));
			cc.addConstructor(CtNewConstructor.defaultConstructor(cc));
			// Backslashes are doubled before quotes are escaped, so the backslash added for a
			// quote is not doubled again.
			String literal = "\"" + wsdl.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			for (Map.Entry<String, Operation> e : operations.entrySet()) {
				// Example: an operation add with two children yields public String add(String
				// p0,String p1) throws ...WSException { return ...call("url", "add", $args); }.
				// Here $args is Javassist's Object[] of the arguments.
				StringBuilder src = new StringBuilder("public String " + e.getKey() + "(");
				for (int i = 0; i < e.getValue().children.size(); i++) {
					src.append(i == 0 ? "" : ",").append("String p").append(i);
				}
				src.append(") throws ").append(WSException.class.getName()).append(" { return ")
						.append(DynamicObjectManager.class.getName()).append(".call(").append(literal)
						.append(", \"").append(e.getKey()).append("\", $args); }");
				cc.addMethod(CtNewMethod.make(src.toString(), cc));
			}
			Class<?> clz = cc.toClass(IProxy4WS.class);
			// Stored before the instance exists, so the operations are in place before any proxy
			// method can run.
			services.put(wsdl, operations);
			object = clz.getConstructor().newInstance();
			objects.put(wsdl, object);
			return object;
		} catch (Exception e) {
			throw new WSException(e.getMessage(), e);
		}
	}

	/** 代理类的方法调用此处，发出SOAP请求并返回应答中返回部分的文本 */
	public static String call(String wsdl, String operationName, Object[] args) throws WSException {
		Operation op = services.get(wsdl).get(operationName);
		SOAPConnection connection = null;
		try {
			SOAPMessage request = MessageFactory.newInstance().createMessage();
			if (op.soapAction != null) {
				request.getMimeHeaders().addHeader("SOAPAction", "\"" + op.soapAction + "\"");
			}
			// The wrapper sits directly in the body under the prefix ns. For rpc, add gives
			// <ns:add xmlns:ns="...">.
			SOAPElement wrapper = request.getSOAPBody().addChildElement(op.wrapper.getLocalPart(), "ns", op.wrapper.getNamespaceURI());
			for (int i = 0; i < op.children.size(); i++) {
				SOAPElement child = wrapper.addChildElement(new QName(op.childNamespace, op.children.get(i)));
				// A null argument still produces an empty element, so later parameters keep their
				// positions.
				if (args[i] != null) {
					child.addTextNode(args[i].toString());
				}
			}
			request.saveChanges();
			connection = SOAPConnectionFactory.newInstance().createConnection();
			SOAPBody body = connection.call(request, op.endpoint).getSOAPBody();
			// A fault becomes a WSException with the fault string and no cause. The first catch
			// rethrows it so it is not wrapped twice.
			if (body.hasFault()) {
				throw new WSException(body.getFault().getFaultString(), null);
			}
			// The body's first element is the response wrapper, and its first element is the
			// return part. An empty wrapper yields null.
			Element response = firstElement(body);
			Element result = response == null ? null : firstElement(response);
			return result == null ? null : result.getTextContent();
		} catch (WSException e) {
			throw e;
		} catch (Exception e) {
			throw new WSException(e.getMessage(), e);
		} finally {
			// Close errors are swallowed so they neither replace the result nor hide an earlier
			// exception.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					// 关闭失败不影响结果
				}
			}
		}
	}

	private static Map<String, Operation> readWsdl(String wsdl) throws Exception {
		Element root = parse(wsdl);
		String tns = root.getAttribute("targetNamespace");
		List<Element> schemas = new ArrayList<Element>();
		for (Element types : children(root, WSDL_NS, "types")) {
			for (Element schema : children(types, XSD_NS, "schema")) {
				collectSchemas(schema, wsdl, schemas);
			}
		}
		// 取第一个SOAP 1.1端口
		Element address = (Element) root.getElementsByTagNameNS(SOAP_NS, "address").item(0);
		if (address == null) {
			throw new IllegalStateException("wsdl[" + wsdl + "] has no soap:address.");
		}
		Element port = (Element) address.getParentNode();
		// QName-valued attributes such as "tns:FooBinding" are matched by local part only.
		Element binding = named(children(root, WSDL_NS, "binding"), localPart(port.getAttribute("binding")));
		Element portType = named(children(root, WSDL_NS, "portType"), localPart(binding.getAttribute("type")));
		Element soapBinding = children(binding, SOAP_NS, "binding").get(0);
		// getAttribute gives "" when style is absent, and "" is not "rpc", so such bindings take
		// the document branch.
		String bindingStyle = soapBinding.getAttribute("style");

		Map<String, Operation> operations = new HashMap<String, Operation>();
		for (Element bop : children(binding, WSDL_NS, "operation")) {
			Operation op = new Operation();
			op.endpoint = address.getAttribute("location");
			String name = bop.getAttribute("name");
			String style = bindingStyle;
			for (Element soapOp : children(bop, SOAP_NS, "operation")) {
				op.soapAction = soapOp.getAttribute("soapAction");
				if (!soapOp.getAttribute("style").isEmpty()) {
					style = soapOp.getAttribute("style");
				}
			}
			Element pop = named(children(portType, WSDL_NS, "operation"), name);
			// Only the input message decides the parameters. The output is read by position in
			// call.
			String messageName = localPart(children(pop, WSDL_NS, "input").get(0).getAttribute("message"));
			List<Element> parts = children(named(children(root, WSDL_NS, "message"), messageName), WSDL_NS, "part");
			if ("rpc".equals(style)) {
				String ns = tns;
				for (Element input : children(bop, WSDL_NS, "input")) {
					for (Element soapBody : children(input, SOAP_NS, "body")) {
						if (!soapBody.getAttribute("namespace").isEmpty()) {
							ns = soapBody.getAttribute("namespace");
						}
					}
				}
				op.wrapper = new QName(ns, name);
				// Example: rpc parts a and b give children [a, b] and method add(String p0,String
				// p1).
				for (Element part : parts) {
					op.children.add(part.getAttribute("name"));
				}
			} else {
				// document/literal wrapped：唯一的部分引用包装元素，其序列中的元素即参数
				String elementName = parts.get(0).getAttribute("element");
				// An unprefixed name gives a null prefix, and lookupNamespaceURI(null) returns the
				// default namespace in scope at the part element.
				String ns = parts.get(0).lookupNamespaceURI(prefix(elementName));
				op.wrapper = new QName(ns, localPart(elementName));
				Element schema = null;
				Element decl = null;
				for (Element s : schemas) {
					// The first schema of that namespace that declares the element wins. A
					// same-namespace schema without it leaves decl null, so the search continues.
					if (ns.equals(s.getAttribute("targetNamespace")) && decl == null) {
						decl = named(children(s, XSD_NS, "element"), localPart(elementName));
						schema = s;
					}
				}
				if (decl == null) {
					throw new IllegalStateException("element[" + elementName + "] not found in wsdl[" + wsdl + "].");
				}
				// Without a type attribute the declaration's own anonymous complexType is
				// searched. Otherwise the named complexType is looked up only in the same schema.
				Element type = decl;
				if (!decl.getAttribute("type").isEmpty()) {
					type = named(children(schema, XSD_NS, "complexType"), localPart(decl.getAttribute("type")));
				}
				if ("qualified".equals(schema.getAttribute("elementFormDefault"))) {
					op.childNamespace = ns;
				}
				// Every descendant xsd:element, nested ones included, becomes a parameter in
				// document order.
				NodeList elements = type.getElementsByTagNameNS(XSD_NS, "element");
				for (int i = 0; i < elements.getLength(); i++) {
					op.children.add(((Element) elements.item(i)).getAttribute("name"));
				}
			}
			// A later binding operation with the same name replaces an earlier one.
			operations.put(name, op);
		}
		return operations;
	}

	/** 收集内联的schema及其通过schemaLocation导入的schema */
	private static void collectSchemas(Element schema, String base, List<Element> schemas) throws Exception {
		// Depth-first collection. Each schemaLocation is resolved against the URL of the document
		// containing it, which for inline schemas is the WSDL URL. Imports without a location are
		// skipped.
		schemas.add(schema);
		for (Element imp : children(schema, XSD_NS, "import")) {
			String location = imp.getAttribute("schemaLocation");
			if (!location.isEmpty()) {
				String url = new URL(new URL(base), location).toString();
				collectSchemas(parse(url), url, schemas);
			}
		}
	}

	private static Element parse(String url) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness getNamespaceURI and getLocalName return null, and children()
		// would match nothing.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(url).getDocumentElement();
	}

	private static List<Element> children(org.w3c.dom.Node parent, String ns, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element named(List<Element> elements, String name) {
		for (Element e : elements) {
			if (name.equals(e.getAttribute("name"))) {
				return e;
			}
		}
		return null;
	}

	private static Element firstElement(org.w3c.dom.Node parent) {
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String localPart(String qname) {
		// "tns:Foo" gives "Foo". With no colon indexOf is -1, so the whole string is kept.
		return qname.substring(qname.indexOf(':') + 1);
	}

	private static String prefix(String qname) {
		// "tns:Foo" gives "tns", and a name without a colon gives null.
		return qname.indexOf(':') < 0 ? null : qname.substring(0, qname.indexOf(':'));
	}
}
