/*
 * Envelope sent over the socket as JSON. It carries an id that pairs a request with its response,
 * plus a body, a sender, a destination and a local creation time. parseFromString builds one from
 * JSON through a map, and toString serializes it back, so the same form is both written to and
 * read from sessions.
 */
package com.dallavan.esb.socket.mina;

import ctd.util.JSONUtils;

import java.util.HashMap;

public class Message {
	
	/**
	 * 消息ID
	 */
	private String id;
	/**
	 * 消息体
	 */
	private Object body;

	/**
	 * 消息来自
	 */
	private Object from;
	
	/**
	 * 消息传送的目的地
	 */
	private Object dest;
	
	private long createTime;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}

	public Object getFrom() {
		return from;
	}

	public void setFrom(Object from) {
		this.from = from;
	}

	public Object getDest() {
		return dest;
	}

	public void setDest(Object dest) {
		this.dest = dest;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * "id" is required, and a non-string id is converted with toString, so a numeric 7 becomes
	 * "7". createTime is stamped locally at construction and is never read from the map.
	 */
	public Message(HashMap<String,Object> msg){
		
		if(msg.get("id") != null){
			this.id = msg.get("id").toString();
			this.from = msg.get("from");
			this.dest = msg.get("dest");
			this.body = msg.get("body");
			this.createTime =  System.currentTimeMillis();
		}else{
			//id needed!!
			throw new IllegalStateException("Socket package @id is needed.");
		}
	}
	
	/**
	 * The id is kept, so a cleared message can still be matched by id.
	 */
	public void clear(){
		
		this.body = null;
		this.from = null;
		this.dest = null;
		this.createTime = 0;
	}
	
	@Override
	public String toString(){
		return JSONUtils.toString(this);
	}
	
	public static Message parseFromString(String messageStr){
		HashMap<String,Object> msgMap = JSONUtils.parse(messageStr,HashMap.class);
		return new Message(msgMap);
	}
}
