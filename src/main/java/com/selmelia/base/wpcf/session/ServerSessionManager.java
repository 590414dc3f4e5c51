/*
 * Tracks server-side user sessions: each IoSession gets a record under a uuid, and a logged-in
 * user name maps to the uuid of its current record. Records leave the live map through
 * removeSession or when a newer login for the same name replaces them; either way they are
 * time-stamped and queued for a background thread that closes their network sessions. addSession
 * must run first for a session, since it stores the uuid as an attribute that modifySession and
 * removeSession read back.
 */
package com.selmelia.base.wpcf.session;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entity.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSessionManager {
	private ConcurrentMap<String, UserSession> sessions = null;
	private ConcurrentMap<String, String> userSessionMap = null;
	/**
	 * Synchronized list that is filled by caller threads and iterated and pruned by ManagerThread
	 * while holding its lock.
	 */
	private List<UserSession> removedSessions = null;
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private String lastSessionName = null;
	private IoSession lastSession = null;

	public ServerSessionManager() {
		sessions = new ConcurrentHashMap<String, UserSession>();
		userSessionMap = new ConcurrentHashMap<String, String>();
		removedSessions = Collections.synchronizedList(new ArrayList<UserSession>());
		// The cleanup thread starts in the constructor and loops until it is interrupted, so every manager
		// instance runs its own thread.
		new ManagerThread().start();
	}

	public void addSession(String uuid, IoSession session) {
		// Stores the uuid on the IoSession so calls that only have the IoSession can find its
		// record.
		session.setAttribute(WPCFPConstants.SESSION_KEY_SESSION_NAME, uuid);
		UserSession userSession = new UserSession();
		userSession.setSession(session);
		userSession.setUuid(uuid);
		this.sessions.put(uuid, userSession);
	}

	public void modifySession(IoSession session, CommUser commUser) {
		String uuid = (String) session.getAttribute(WPCFPConstants.SESSION_KEY_SESSION_NAME);
		UserSession userSession = this.sessions.get(uuid);
		if (userSession != null) {
			userSession.setUserName(commUser.getName());
			// putIfAbsent binds the name on first login. If it was already bound, say a to u1 and
			// now u2 logs in as a, record u1 leaves the live map, is stamped and queued for
			// closing, and a is rebound to u2; when the old uuid equals the new one the mapping is
			// simply put back.
			String oldUuid = this.userSessionMap.putIfAbsent(commUser.getName(), uuid);
			if (oldUuid != null) {
				this.userSessionMap.remove(commUser.getName());
				if (!oldUuid.equals(uuid)) {
					UserSession oldUserSession = this.sessions.get(oldUuid);
					this.sessions.remove(oldUuid);
					if (oldUserSession != null) {
						oldUserSession.setRemovedTimeMillis();
						this.removedSessions.add(oldUserSession);
					}
				}
				this.userSessionMap.put(commUser.getName(), uuid);
			}
		}
	}

	public IoSession getSession(String sessionName) {
		return this.sessions.get(sessionName).getSession();
	}

	public void removeSession(IoSession session) {
		String uuid = (String) session.getAttribute(WPCFPConstants.SESSION_KEY_SESSION_NAME);
		UserSession userSession = this.sessions.remove(uuid);
		if (userSession != null) {
			String userName = userSession.getUserName();
			if (userName != null) {
				// Removes the name only if it still points to this uuid, so a newer login that
				// already rebound the name keeps its mapping; a failed removal is logged.
				boolean r = this.userSessionMap.remove(userName, uuid);
				if (!r) {
					logger.warn("userSessionMap.remove() failed,removedUuid:{},userName:{}",
							new Object[] { uuid, userName });
				}
			}
			// The name is cleared before queuing, so the cleanup thread's debug logs show a null
			// user name for records removed here.
			userSession.setUserName(null);
			userSession.setRemovedTimeMillis();
			this.removedSessions.add(userSession);
		}
	}

	public String getLastSessionName() {
		return lastSessionName;
	}

	public String getFirstSession() {
		// ConcurrentHashMap has no fixed order, so this yields an arbitrary live uuid, or null
		// when there are none.
		return this.sessions.entrySet().iterator().hasNext() ? this.sessions.keySet().iterator()
				.next() : null;
	}

	public IoSession getLastSession() {
		return lastSession;
	}

	public void setLastSession(String lastSessionName, IoSession lastSession) {
		this.lastSessionName = lastSessionName;
		this.lastSession = lastSession;
	}

	public int getSize() {
		return this.sessions.size();
	}

	/**
	 * True only when the name maps to a record whose session exists and is not closing. A mapping
	 * to a missing record is dropped along with the name, and a record without a session is
	 * dropped from the live map.
	 */
	public boolean isUserAlreadyLogin(String userName) {
		boolean loggedIn = false;
		String uuid = this.userSessionMap.get(userName);
		if (uuid != null) {
			UserSession userSession = this.sessions.get(uuid);
			if (userSession == null) {
				this.sessions.remove(uuid);
				this.userSessionMap.remove(userName);
			} else if (userSession.getSession() == null) {
				this.sessions.remove(uuid);
			} else if (userSession.getSession().isClosing() == false) {
				loggedIn = true;
			}
		}
		return loggedIn;
	}

	public IoSession getSessionByUserName(String userName) {
		String uuid = this.userSessionMap.get(userName);
		IoSession session;
		if (uuid != null) {
			UserSession us = this.sessions.get(uuid);
			// A name that maps to a uuid with no record has no session.
			session = us == null ? null : us.getSession();
		} else {
			session = null;
		}
		return session;
	}

	/**
	 * Adds one to the sent count of the user's current record; a missing record drops both
	 * entries, and a record with a null session leaves the live map while the name mapping stays.
	 */
	public void processCommonMessageSent(String sentUserName) {
		String uuid = this.userSessionMap.get(sentUserName);
		if (uuid == null) {
			this.userSessionMap.remove(sentUserName);
		} else {
			UserSession userSession = this.sessions.get(uuid);
			if (userSession == null) {
				this.userSessionMap.remove(sentUserName);
				this.sessions.remove(uuid);
			} else if (userSession.getSession() == null) {
				this.sessions.remove(uuid);
			} else
				userSession.addSendCount(1);
		}
	}

	/**
	 * Mirrors processCommonMessageSent for the received count.
	 */
	public void processCommonMessageReceived(String receiveUserName) {
		String uuid = this.userSessionMap.get(receiveUserName);
		if (uuid == null) {
			this.userSessionMap.remove(receiveUserName);
		} else {
			UserSession userSession = this.sessions.get(uuid);
			if (userSession == null) {
				this.userSessionMap.remove(receiveUserName);
				this.sessions.remove(uuid);
			} else if (userSession.getSession() == null) {
				this.sessions.remove(uuid);
			} else
				userSession.addReceiveCount(1);
		}
	}

	// Closes removed sessions after a grace period and drops them once closed or timed out.
	class ManagerThread extends Thread {
		public ManagerThread() {
		}

		public void run() {
			long lastLogTime = System.currentTimeMillis();
			try {
				while (true) {
					long now = System.currentTimeMillis();
					// Logs the live session count at most once every 30 seconds.
					if (now - lastLogTime > 30000L) {
						ServerSessionManager.this.logger.info("serverSessionMap size : {}",
								Integer.valueOf(ServerSessionManager.this.sessions.size()));
						lastLogTime = now;
					}

					try {
						// Iterating a synchronized list needs its lock held by hand; holding it
						// also stops caller threads from adding while the iterator runs.
						synchronized (removedSessions) {
					Iterator<UserSession> it = removedSessions.iterator();
					while (it.hasNext()) {
						long checkTime = System.currentTimeMillis();
						UserSession u = it.next();
						IoSession session = u.getSession();
						long removedFor = checkTime - u.getRemovedTimeMillis();
						// Records queued under 3 seconds are left alone. After that, a
						// still-connected session is closed immediately; a fully closed one is
						// dropped from the queue, and one not closed after 20 seconds is dropped
						// anyway. With the 1-second sleep, a record removed at t=0 gets its close
						// on the first pass after t=3 s.
						if (removedFor > 3000L) {
							if (session.isConnected()) {
								session.close(true);
							} else {
								if (session.getCloseFuture().isClosed()) {
									u.setSession(null);
									it.remove();
									if (ServerSessionManager.this.logger.isDebugEnabled()) {
										ServerSessionManager.this.logger.debug(
												"closed session is removed,uuid:{},userName:{}",
												new Object[] { u.getUuid(), u.getUserName() });
									}
								} else {
									if ((session.isClosing())
											&& (ServerSessionManager.this.logger.isDebugEnabled())) {
										ServerSessionManager.this.logger.debug(
												"closing session,uuid:{},userName:{}",
												new Object[] { u.getUuid(), u.getUserName() });
									}
									if (removedFor > 20 * 1000L) {
										if (ServerSessionManager.this.logger.isDebugEnabled()) {
											ServerSessionManager.this.logger
													.debug("closing session timeout,removed!uuid:{},userName:{}",
															new Object[] { u.getUuid(),
																	u.getUserName() });
										}
										u.setSession(null);
										it.remove();
									}
								}
							}
						}
					}
						}
					} catch (Exception e) {
						// A failure in one pass is logged and the loop goes on after the usual
						// sleep.
						ServerSessionManager.this.logger.error(e.getMessage(), e);
					}
					sleep(1000L);
				}
			} catch (Throwable e) {
				// Interrupting the thread makes sleep throw InterruptedException, which lands here
				// and ends the loop.
				ServerSessionManager.this.logger.error(e.getMessage(), e);
			}
		}
	}
}
