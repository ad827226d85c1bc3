package org.welvilor.l7.controller;

import java.util.Vector;

/**
 * This class holds the virtual services of the load balancer.
 */
public class L7vsAdmData {
	/** The virtual services. */
	public Vector<VirtualSetting> virtualSettings = new Vector<VirtualSetting>();
}
