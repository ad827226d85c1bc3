package org.welvilor.l7.model;

/**
 * The commands that a CommandExecuter carries out.
 */
public enum ExecuteMode {
	/** Modify a virtual service on the running load balancer. */
	VS_MODIFY_APPLY,
	/** Modify, then save the configuration file. */
	VS_MODIFY_SAVE,
	/** Modify, save, then synchronize the configuration file. */
	VS_MODIFY_SAVESYNC,
	/** Remove a virtual service from the running load balancer. */
	VS_REMOVE_APPLY,
	/** Remove, then save the configuration file. */
	VS_REMOVE_SAVE,
	/** Remove, save, then synchronize the configuration file. */
	VS_REMOVE_SAVESYNC
}
