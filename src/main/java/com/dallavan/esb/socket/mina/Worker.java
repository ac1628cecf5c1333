/*
 * Base for runnable workers. start and close only flip a volatile running flag, so a change made
 * on one thread is seen by the thread that runs the worker. id is a plain settable number.
 */
package com.dallavan.esb.socket.mina;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作线程基类，由各SocketService提交到自己的线程池
 */
public abstract class Worker implements Runnable {
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	protected int id;
	protected volatile boolean running = false;

	public void setId(int id) {
		this.id = id;
	}

	public void start() {
		this.running = true;
	}

	public void close() {
		this.running = false;
	}
}
