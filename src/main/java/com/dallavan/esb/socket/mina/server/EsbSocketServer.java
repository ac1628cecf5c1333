/*
 * Server service that, on init, starts a fixed number of receive workers sharing one request
 * listener, then sets the acceptor's idle time. The setters must run before init, because the
 * worker count, listener and idle time are read there.
 */
package com.dallavan.esb.socket.mina.server;

import com.dallavan.esb.socket.mina.SocketService;
import com.dallavan.esb.socket.mina.server.listener.RequestListener;
import com.dallavan.esb.socket.mina.server.worker.ServerReceiveWorker;

import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class EsbSocketServer extends SocketService{

	private int workThreadNums = 5;
	
	private RequestListener requestListener;
	
	private int idleTime = 10;
	
	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}

	@Override
	public void init() {
		super.init();
		for(int i=0;i<workThreadNums;i++){
			ServerReceiveWorker receiver = new ServerReceiveWorker(requestListener);
			receiver.setId(i);
			receiver.start();
			workers.add(receiver);
			// Each worker is kept in the inherited workers list and also submitted to exec.
			exec.submit(receiver);
		}
		// The cast requires the inherited ioService to be a NioSocketAcceptor. The idle time set
		// here decides when ServerHandlerAdapter sends its heartbeat.
		NioSocketAcceptor acceptor = (NioSocketAcceptor) ioService;
		acceptor.getSessionConfig().setBothIdleTime(idleTime);
	}

	@Override
	protected int getWorkerThreadNums() {
		return workThreadNums;
	}

	public void setReceiverThreadNums(int nums) {
		this.workThreadNums = nums;
	}

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

}
