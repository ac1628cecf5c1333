/*
 * Starts the client workers and performs request-response over socket sessions. init uses
 * SocketService's pool to run one connect worker that keeps sessionNums sessions to remoteAddress,
 * plus receive and send workers. sendMessage gives a message an id, registers a SynTask under it
 * and blocks until onMessageCallback delivers a message with the same id or the timeout passes.
 * The task map, id counter, timeout and auto-id flag are static, so every instance shares them.
 */
package com.dallavan.esb.socket.mina.client;

import com.dallavan.esb.socket.mina.Message;
import com.dallavan.esb.socket.mina.SocketService;
import com.dallavan.esb.socket.mina.client.listener.ResponseListener;
import com.dallavan.esb.socket.mina.client.worker.ClientConnectWorker;
import com.dallavan.esb.socket.mina.client.worker.ClientReceiveWorker;
import com.dallavan.esb.socket.mina.client.worker.ClientSendWorker;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.service.IoConnector;

public class EsbSocketClient extends SocketService{

	/**
	 * Maps each message id to its waiting task. An entry exists only while invoke is running.
	 */
	private static final ConcurrentHashMap<String, SynTask> callingTasks = new ConcurrentHashMap<String, SynTask>();

	/**
	 * The first generated id is "1", and ids increase by one per send.
	 */
	private static final AtomicLong autoId = new AtomicLong(0);

	/**
	 * 是否自动生成消息的id，如果不自动生成，则开发人员自行传入Message的id字段
	 */
	private static boolean autoSetMessageId = true;

	/**
	 * Message的等待返回时间(秒)
	 */
	private static long synTimeout = 10;

	/**
	 * socket 通道数量(长连接线程数)
	 */
	private int sessionNums = 3;

	/**
	 * 消息接收线程数
	 */
	private int receiverThreadNums = 3;
	/**
	 * 消息发送线程数
	 */
	private int senderThreadNums = 3;

	/**
	 * The resolved address is handed to the connect worker, so it must be set before init.
	 */
	private SocketAddress remoteAddress;

	public static long getSynTimeout() {
		return synTimeout;
	}

	/**
	 * Applies only to tasks created afterwards, on every instance. Tasks already waiting keep
	 * their own timeout.
	 */
	public static void setSynTimeout(long synTimeout) {
		EsbSocketClient.synTimeout = synTimeout;
	}

	public int getTaskCount() {
		return callingTasks.size();
	}

	public void setReceiverThreadNums(int nums) {
		this.receiverThreadNums = nums;
	}

	public void setSessionNums(int sessionNums) {
		this.sessionNums = sessionNums;
	}

	public void setSenderThreadNums(int senderThreadNums) {
		this.senderThreadNums = senderThreadNums;
	}

	/**
	 * Although this is an instance setter, it changes the static flag for every client.
	 */
	public void setAutoSetMessageId(boolean auto) {
		EsbSocketClient.autoSetMessageId = auto;
	}

	/**
	 * Expects "host:port". A non-numeric port throws NumberFormatException. The address is resolved
	 * here.
	 */
	public void setRemoteAddress(String address) {
		String host = StringUtils.substringBefore(address, ":");
		String port = StringUtils.substringAfter(address, ":");
		this.remoteAddress = new InetSocketAddress(host, Integer.valueOf(port));
	}

	@Override
	protected int getWorkerThreadNums() {
		// One connect worker plus receivers plus senders, so the defaults give 3 + 3 + 1 = 7
		// threads and each worker gets its own thread.
		return this.receiverThreadNums + this.senderThreadNums + 1;
	}

	@Override
	public void init() {
		// super.init sizes the pool through getWorkerThreadNums, so the thread counts must be set
		// before init.
		super.init();
		
		// 初始化链接线程
		ClientConnectWorker connectWorker = new ClientConnectWorker();
		// ioService must be an IoConnector, or this cast throws ClassCastException.
		connectWorker.setIoConnector((IoConnector) this.ioService);
		connectWorker.setSessionNums(this.sessionNums);
		connectWorker.setRemoteAddress(this.remoteAddress);
		connectWorker.start();
		workers.add(connectWorker);
		exec.submit(connectWorker);

		// 初始化接收线程
		for (int i = 0; i < this.receiverThreadNums; i++) {
			// The listener reference is captured here, so setResponseListener has to be called
			// before init to reach the receivers.
			ClientReceiveWorker receiver = new ClientReceiveWorker(responseListener);
			receiver.setId(i);
			receiver.start();
			workers.add(receiver);
			exec.submit(receiver);
		}

		// 初始化发送线程
		for (int i = 0; i < this.senderThreadNums; i++) {
			ClientSendWorker sender = new ClientSendWorker();
			sender.setId(i);
			sender.setIoService(ioService);
			sender.start();
			workers.add(sender);
			exec.submit(sender);
		}
	}

	/**
	 * 发送消息
	 */
	public static String sendMessage(String msgInfo) throws Exception {
		Message msg = Message.parseFromString(msgInfo);
		return sendMessage(msg).toString();
	}
	
	public static Message sendMessage(Message msg)
			throws Exception {

		String id = msg.getId();
		// When auto ids are on, any id the caller set is overwritten. When they are off, the
		// caller's id is used and invoke rejects duplicate in-flight ids.
		if (EsbSocketClient.autoSetMessageId) {
			id = String.valueOf(autoId.incrementAndGet());
			msg.setId(id);
		}

		SynTask task = new SynTask(id, msg, synTimeout);
		return invoke(task);
	}

	public static void onMessageCallback(Message message) {

		String msgId = message.getId();
		// A reply whose id is unknown, or whose task already timed out, is ignored here.
		SynTask task = callingTasks.get(msgId);
		if (task != null) {
			task.setResponseMessage(message);
		}
	}

	private static Message invoke(SynTask task) throws Exception {

		String msgId = task.getId();

		// putIfAbsent registers atomically, so of two concurrent requests with the same id only
		// one waits and the other gets IllegalStateException.
		if (callingTasks.putIfAbsent(msgId, task) != null) {
			throw new IllegalStateException("<Client>msg id[" + msgId + "] duplicated.");
		}
		try {
			return task.call();
		} finally {
			// Removing in finally also unregisters the task after a timeout or an interrupt, so a
			// late reply finds no task.
			callingTasks.remove(msgId);
		}
	}

	private ResponseListener responseListener = null;

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}
}
