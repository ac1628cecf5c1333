/*
 * Base for socket services that owns a MINA IoService, a list of workers and a fixed thread pool.
 * init creates the pool, sized by the subclass, and must run before workers are submitted. destroy
 * closes each worker, shuts the pool down and disposes the IoService.
 */
package com.dallavan.esb.socket.mina;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.service.IoService;

public abstract class SocketService {

	protected IoService ioService;
	
	protected List<Worker> workers = new ArrayList<Worker>();

	protected ExecutorService exec;

	public void init() {
		exec = Executors.newFixedThreadPool(getWorkerThreadNums());
	}
	
	public void setIoService(IoService ioService) {
		this.ioService = ioService;
	}

	protected abstract int getWorkerThreadNums();
	
	/**
	 * shutdown lets running workers finish instead of interrupting them. ioService must have been
	 * set, or dispose throws NullPointerException.
	 */
	public void destroy(){
		
		for(Worker worker : workers){
			worker.close();
		}
		
		if(exec != null && !exec.isShutdown()){
			exec.shutdown();
		}
		
		this.ioService.dispose();
	}
}
