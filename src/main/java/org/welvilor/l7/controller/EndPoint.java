/*
 * Holds one address of the load balancer as a host and port kept as text, plus the weight and
 * connection counts that only RealServers fill in. Identity rests on host and port alone, so
 * equals, hashCode and toString all agree with the "host:port" form used in sections.
 */
package org.welvilor.l7.controller;

/**
 * This class holds one end point of the load balancer: a virtual service address,
 * a RealServer or a SorryServer.
 */
public class EndPoint {
	/** IP address. */
	public String host;
	/** Port, as given. */
	public String port;
	/** Weight of a RealServer. */
	public int weight;
	/** Number of active connections of a RealServer. */
	public long activeConn;
	/** Number of inactive connections of a RealServer. */
	public long inactiveConn;

	/**
	 * Creates an end point with no address.
	 */
	public EndPoint() {
	}

	/**
	 * Creates an end point.
	 * @param host IP address
	 * @param port port
	 * @param weight weight
	 * @param activeConn number of active connections
	 * @param inactiveConn number of inactive connections
	 */
	public EndPoint(String host, String port, int weight, long activeConn, long inactiveConn) {
		this.host = host;
		this.port = port;
		this.weight = weight;
		this.activeConn = activeConn;
		this.inactiveConn = inactiveConn;
	}

	/**
	 * Two end points are equal when their host and port are equal.
	 * @param obj the other end point
	 * @return true when host and port are equal
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof EndPoint))
			return false;
		EndPoint other = (EndPoint)obj;
		// String.valueOf turns a null field into the text "null", so two end points with a null
		// host still compare equal. Weight and counts never take part.
		return String.valueOf(host).equals(String.valueOf(other.host)) &&
				String.valueOf(port).equals(String.valueOf(other.port));
	}

	/**
	 * Returns a hash code of host and port.
	 * @return hash code
	 */
	public int hashCode() {
		// Hashes the same text that toString returns, so equal end points always hash alike.
		return (host + ":" + port).hashCode();
	}

	/**
	 * Returns "host:port".
	 * @return "host:port"
	 */
	public String toString() {
		return host + ":" + port;
	}
}
