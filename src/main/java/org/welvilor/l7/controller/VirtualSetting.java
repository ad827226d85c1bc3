/*
 * Holds one virtual service as public fields. L7guiFramework fills these fields from "key=value"
 * sections and writes them back, and CommandExecuter turns them into admin command arguments.
 * Strings left null and numbers left at 0 count as unset and are dropped when a section is
 * written. The key built from the address, protocol module and option is what matches a running
 * service to its saved section.
 */
package org.welvilor.l7.controller;

import java.util.Vector;

/**
 * This class holds the settings of one virtual service.<br>
 * A number that is 0 is not set.
 */
public class VirtualSetting {
	/** Address of the virtual service. */
	public EndPoint virtual = new EndPoint();
	/** Protocol module. */
	public String protomod;
	/** Option of the protocol module. */
	public String option;
	/** Scheduling module. */
	public String sched;
	/** Bandwidth of the service in bps. */
	public long qosservice;
	/** Bandwidth of each client in bps. */
	public long qosclient;
	/** Maximum number of connections. */
	public int maxconn;
	/** Health check interval. */
	public int timeout;
	/** Health check type. */
	public String checktype;
	/** Health check service. */
	public String service;
	/** Health check quiescent (yes or no). */
	public String quiescent;
	/** Command run when a RealServer goes down. */
	public String downcallback;
	/** Command run when a RealServer comes up. */
	public String upcallback;
	/** Health check port. */
	public int checkport;
	/** Health check request. */
	public String request;
	/** Health check response. */
	public String receive;
	/** Health check HTTP method. */
	public String httpmethod;
	/** Health check virtual host. */
	public String virtualhost;
	/** Health check login user. */
	public String login;
	/** Health check login password. */
	public String passwd;
	/** Health check database. */
	public String database;
	/** RealServers. */
	public Vector<EndPoint> real = new Vector<EndPoint>();
	/** SorryServer. */
	public EndPoint sorryserver = new EndPoint();
	/** true when the SorryServer takes all connections. */
	public boolean sorryflag;

	/**
	 * Returns the key of this virtual service.
	 * @return "&lt;host&gt;:&lt;port&gt;:&lt;protomod&gt;:&lt;option&gt;", or null when one of them is not set
	 */
	public String getKey() {
		if (virtual == null || virtual.host == null || virtual.port == null || protomod == null || option == null)
			return null;
		return virtual.host + ":" + virtual.port + ":" + protomod + ":" + option;
	}
}
