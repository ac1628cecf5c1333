/*
 * Process-wide registry of open client sessions, guarded by a read-write lock and used to pick a
 * session for outgoing writes. Adding and removing take the write lock. Counting and writing share
 * the read lock, so several threads may send at once while no session is being added or removed.
 */
package com.dallavan.esb.socket.mina.client;

import com.dallavan.esb.socket.mina.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class ClientSessionHolder {

	private static final List<IoSession> sessions = new ArrayList<IoSession>();

	private static final Random rd = new Random();

	private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private static final Lock r = lock.readLock();

	private static final Lock w = lock.writeLock();

	public static void addSession(IoSession session) {

		w.lock();
		sessions.add(session);
		w.unlock();
	}

	public static void removeSession(long id) {

		w.lock();
		// Linear search by session id, where only the first match is removed.
		int index = -1;
		int i = 0;
		int count = sessions.size();
		for (; i < count; i++) {
			if (sessions.get(i).getId() == id) {
				index = i;
				break;
			}
		}

		// 未找到的会话不做处理，避免异常导致写锁无法释放
		if (index != -1) {
			sessions.remove(index);
		}
		w.unlock();
	}

	public static int getSessionCount() {

		r.lock();
		try {
			return sessions.size();
		} finally {
			r.unlock();
		}
	}

	// 负载均衡，随机数发送
	public static void randomSessionWrite(Message msg, boolean await) {

		r.lock();
		try {
			int count = sessions.size();
			int index = 0;
			// The index is random in [0, count), so a count of 3 gives 0, 1 or 2, and a single
			// session always gets index 0. With no sessions, get(0) throws
			// IndexOutOfBoundsException.
			if (count > 1) {
				index = rd.nextInt(count);
			}

			IoSession session = sessions.get(index);
			WriteFuture future = session.write(msg.toString());
			if(await){
				// Waiting here keeps the read lock held until the write completes, which blocks
				// session adds and removes in the meantime.
				future.awaitUninterruptibly();
			}
		} finally {
			r.unlock();
		}
	}
}
