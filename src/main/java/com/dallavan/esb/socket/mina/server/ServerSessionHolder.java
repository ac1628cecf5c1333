/*
 * Static registry of connected client sessions, keyed by MINA session id. The handler adds and
 * removes sessions, and senders look them up to write replies.
 */
package com.dallavan.esb.socket.mina.server;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

/**
 * 服务器IoSession管理
 * 存储接入到本服务器的客户端，及用于发送消息
 */
public class ServerSessionHolder {

	private static final ConcurrentHashMap<Long, IoSession> sessions = new ConcurrentHashMap<Long, IoSession>();

	public static void addSession(IoSession session) {
		sessions.put(session.getId(), session);
	}

	public static void removeSession(long id) {
		sessions.remove(id);
	}

	public static void clear() {
		sessions.clear();
	}

	public static void sessionWrite(SessionMessage sessionMessage, boolean await) {
		IoSession ss = sessions.get(sessionMessage.getSessionId());
		// A reply whose session has already closed fails with IllegalStateException instead of
		// being dropped silently.
		if (ss == null) {
			throw new IllegalStateException("<Server>write back message failed,session["
					+ sessionMessage.getSessionId() + "] is disconnected.");
		}
		WriteFuture future = ss.write(sessionMessage.getMessage().toString());
		// With await false, the write is only started and the call returns without waiting for it
		// to finish.
		if (await) {
			future.awaitUninterruptibly();
		}
	}
}
