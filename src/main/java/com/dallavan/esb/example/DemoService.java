/*
 * Plain demo service returning a greeting or an integer sum.
 */
package com.dallavan.esb.example;

/**
 * 示例服务，由example/server.xml部署
 */
public class DemoService {
	public String hello(String name) {
		return "hello, " + name;
	}

	public int add(int a, int b) {
		return a + b;
	}
}
