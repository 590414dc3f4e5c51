/*
 * Keeps one client connection per remote server, keyed by server name, all opened for the user
 * given at construction. Setting the server list creates and connects a client for each entry, and
 * clients are then looked up, added or removed by name in a concurrent map.
 */
package com.selmelia.base.wpcf.session;

import com.selmelia.base.wpcf.core.WPCFPClient;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WFCFPException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSessionManager {
	private List<CommServer> commServerList;
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final Map<String, WPCFPClient> clientMap = new ConcurrentHashMap<String, WPCFPClient>();
	private int processThreadCount = 10;
	private final CommUser commUser;

	public ClientSessionManager(CommUser commUser) {
		this.commUser = commUser;
	}

	/**
	 * Only clients created after this call get the new count, so set it before setCommServerList.
	 */
	public void setProcessThreadCount(int processThreadCount) {
		this.processThreadCount = processThreadCount;
	}

	public List<CommServer> getCommServerList() {
		return commServerList;
	}

	public void setCommServerList(List<CommServer> commServerList) {
		this.commServerList = commServerList;
		if (commServerList == null)
			this.commServerList.size();

		for (CommServer commServer : commServerList) {
			createClient(commUser, commServer);
		}
	}

	public void addClient(String serverName, WPCFPClient client) {
		this.clientMap.put(serverName, client);
	}

	public void removeClient(String serverName) {
		this.clientMap.remove(serverName);
	}

	public WPCFPClient getClient(String serverName) {
		return this.clientMap.get(serverName);
	}

	public boolean createClient(CommUser commUser, CommServer commServer) {
		if (commServer.getName() == null)
			return false;

		// A server name already in the map is not reconnected, and the existing client counts as
		// success.
		WPCFPClient client = this.clientMap.get(commServer.getName());
		if (client != null) {
			return true;
		}

		client = new WPCFPClient();
		client.init(commUser, commServer, this, null, processThreadCount, 30);
		// The client is registered before connecting, so it stays in the map even when connect
		// fails or throws; a later call for the same name then returns true without retrying.
		this.addClient(commServer.getName(), client);
		boolean status = false;
		try {
			status = client.connect();
		} catch (WFCFPException e) {
			logger.error(e.getMessage(), e);
		}
		logger.info("commServer[" + commServer.getName() + "] created,status:" + status);

		return status;
	}
}
