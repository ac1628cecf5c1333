/*
 * Starts an EsbSocketServer on a fresh local port before each test and destroys it after. Each
 * message travels as one UTF-8 text line. Raw sockets check replies, closing and heartbeats, and
 * EsbSocketClient checks synchronous sends and timeouts. The last test checks that a closed
 * ClientConnectWorker ends its thread while the server is unreachable.
 */
package com.dallavan.esb.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavan.esb.socket.mina.Message;
import com.dallavan.esb.socket.mina.client.ClientHandlerAdapter;
import com.dallavan.esb.socket.mina.client.EsbSocketClient;
import com.dallavan.esb.socket.mina.client.listener.SimpleResponseListener;
import com.dallavan.esb.socket.mina.client.worker.ClientConnectWorker;
import com.dallavan.esb.socket.mina.server.EsbSocketServer;
import com.dallavan.esb.socket.mina.server.ServerHandlerAdapter;
import com.dallavan.esb.socket.mina.server.listener.SimpleRequestListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeoutException;
import org.apache.mina.core.service.IoService;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SocketTest {
	private int port;
	private EsbSocketServer server;

	@BeforeEach
	void startServer() throws Exception {
		// Binding port 0 picks a free port, and the socket is closed again so the acceptor can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.setHandler(new ServerHandlerAdapter());
		acceptor.setDefaultLocalAddress(new InetSocketAddress("localhost", port));
		server = new EsbSocketServer();
		server.setIoService(codec(acceptor));
		server.setRequestListener(new SimpleRequestListener());
		// The short idle time lets a silent connection receive a heartbeat well inside the
		// 5-second read timeout.
		server.setIdleTime(1);
		server.init();
		acceptor.bind();
	}

	@AfterEach
	void stopServer() {
		server.destroy();
	}

	private static IoService codec(IoService service) {
		// The text-line codec maps each message to one line, so one readLine on a raw socket reads
		// exactly one reply.
		service.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(StandardCharsets.UTF_8)));
		return service;
	}

	private Socket connect() throws Exception {
		Socket socket = new Socket("localhost", port);
		// A missing reply makes readLine throw instead of hanging the test.
		socket.setSoTimeout(5000);
		return socket;
	}

	private static BufferedReader reader(Socket socket) throws Exception {
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
	}

	@Test
	void serverRepliesToLineWithIdAndClosesOnLineWithout() throws Exception {
		try (Socket socket = connect()) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println("{\"id\":\"1\",\"body\":\"ping\"}");
			// Expected reply: same id, the body with " handle by server." appended, and from set
			// to the client's address as the server sees it.
			Message reply = Message.parseFromString(reader(socket).readLine());
			assertEquals("1", reply.getId());
			assertEquals("ping handle by server.", reply.getBody());
			assertEquals("/127.0.0.1:" + socket.getLocalPort(), reply.getFrom());
		}
		try (Socket socket = connect()) {
			new PrintWriter(socket.getOutputStream(), true).println("{\"body\":\"ping\"}");
			// A line without an id gets no reply. The server closes the connection, so readLine
			// sees end of stream.
			assertNull(reader(socket).readLine());
		}
	}

	@Test
	void silentConnectionGetsHeartbeat() throws Exception {
		try (Socket socket = connect()) {
			// The heartbeat is the single line "0".
			assertEquals("0", reader(socket).readLine());
		}
	}

	@Test
	void clientSendsSynchronouslyAndTimesOutWhenServerIsGone() throws Exception {
		NioSocketConnector connector = new NioSocketConnector();
		connector.setHandler(new ClientHandlerAdapter());
		EsbSocketClient client = new EsbSocketClient();
		client.setIoService(codec(connector));
		client.setRemoteAddress("localhost:" + port);
		client.setResponseListener(new SimpleResponseListener());
		client.init();
		try {
			// The timeout is static and shared by all clients. A later value of 1 and the check
			// for at least 1000 ms show it counts seconds.
			EsbSocketClient.setSynTimeout(10);
			Message reply = Message.parseFromString(EsbSocketClient.sendMessage("{\"id\":\"x\",\"body\":\"hi\"}"));
			assertEquals("hi handle by server.", reply.getBody());

			client.setAutoSetMessageId(false);
			// With automatic ids off, the reply carries the caller's own id.
			assertEquals("x", Message.parseFromString(EsbSocketClient.sendMessage("{\"id\":\"x\",\"body\":\"hi\"}")).getId());

			// With the server gone no answer comes, so sendMessage throws TimeoutException once
			// the timeout expires.
			server.destroy();
			EsbSocketClient.setSynTimeout(1);
			long start = System.currentTimeMillis();
			assertThrows(TimeoutException.class, () -> EsbSocketClient.sendMessage("{\"id\":\"y\",\"body\":\"hi\"}"));
			assertTrue(System.currentTimeMillis() - start >= 1000);
		} finally {
			// Static settings are restored so later tests start from the defaults.
			client.setAutoSetMessageId(true);
			EsbSocketClient.setSynTimeout(10);
			client.destroy();
		}
	}

	@Test
	void connectWorkerStopsWhileServerIsUnreachable() throws Exception {
		// The server is stopped first, so every connect attempt fails.
		server.destroy();
		ClientConnectWorker worker = new ClientConnectWorker();
		NioSocketConnector connector = new NioSocketConnector();
		connector.setHandler(new ClientHandlerAdapter());
		worker.setIoConnector(connector);
		worker.setRemoteAddress(new InetSocketAddress("localhost", port));
		// start sets the running flag before run begins on the new thread.
		worker.start();
		Thread thread = new Thread(worker);
		thread.start();
		Thread.sleep(500);
		worker.close();
		// Repeated interrupts, up to 50 rounds of 100 ms, wake the worker from any wait so it sees
		// the cleared flag.
		for (int i = 0; i < 50 && thread.isAlive(); i++) {
			thread.interrupt();
			thread.join(100);
		}
		assertFalse(thread.isAlive());
	}
}
