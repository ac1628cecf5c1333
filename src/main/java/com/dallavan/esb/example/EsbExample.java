/*
 * Sets the application domain name from the first argument, then starts a Spring context from the
 * remaining arguments as XML file paths. If that context defines any EsbSocketClient bean, each
 * non-blank line of standard input is sent as a message and the reply, or the failure, is printed.
 * The main thread then waits forever so the context keeps running. The shutdown hook closes the
 * context when the JVM exits.
 */
package com.dallavan.esb.example;

import com.dallavan.esb.socket.mina.client.EsbSocketClient;
import ctd.spring.AppDomainContext;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 示例启动：参数一为应用域名，其余为Spring XML文件。
 * 上下文中有EsbSocketClient时，把标准输入的每一行作为消息发出并打印应答。
 */
public class EsbExample {
	public static void main(String[] args) throws Exception {
		AppDomainContext.setName(args[0]);
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(Arrays.copyOfRange(args, 1, args.length));
		context.registerShutdownHook();
		if (!context.getBeansOfType(EsbSocketClient.class).isEmpty()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				try {
					System.out.println(EsbSocketClient.sendMessage(line));
				} catch (Exception e) {
					System.out.println("send failed: " + e);
				}
			}
		}
		// Joining its own thread never returns, so the process keeps running until it is stopped.
		Thread.currentThread().join();
	}
}
