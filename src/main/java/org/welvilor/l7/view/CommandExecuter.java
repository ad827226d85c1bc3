/*
 * Runs one remove or modify of a virtual service on its own thread and reports the outcome through
 * the session. A modify is a delete of the old service, then an add of the new service and of each
 * of its RealServers, all done through the admin command. Save modes then rewrite the
 * configuration file, keeping the service's place in it. Save + Sync modes also run the sync
 * command on that file. Callers call setExecute before start, then poll "commandResult".
 */
package org.welvilor.l7.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.welvilor.l7.controller.EndPoint;
import org.welvilor.l7.controller.VirtualSetting;
import org.welvilor.l7.model.ExecuteMode;
import org.welvilor.l7.model.L7guiFramework;
import org.welvilor.l7.model.MessageView;

/**
 * This thread carries out a 'VirtualService modify' or 'VirtualService remove' command.<br>
 * Apply changes the running load balancer, Save also writes the configuration file, and
 * Save + Sync also hands the configuration file to the sync command.<br>
 * At its end the thread sets the session attributes "resultMessage" (a MessageView) and
 * "commandResult" (Boolean, true on success); "commandResult" is absent while it runs.
 */
public class CommandExecuter extends Thread {
	private Logger logger = Logger.getLogger("l7gui_I/O");
	private HttpSession session;
	private ExecuteMode mode;
	/** The virtual service that is deleted. */
	private VirtualSetting oldVs;
	/** The virtual service that is added in its place, or null on remove. */
	private VirtualSetting vs;

	/**
	 * Creates a thread that records its result in the session.
	 * @param session the session
	 */
	public CommandExecuter(HttpSession session) {
		this.session = session;
		if (logger.isDebugEnabled())
			logger.debug("11420 class CommandExecuter created.");
	}

	/**
	 * Sets a 'VirtualService modify' command.
	 * @param mode VS_MODIFY_APPLY, VS_MODIFY_SAVE or VS_MODIFY_SAVESYNC
	 * @param oldVs the virtual service as it is
	 * @param vs the virtual service as it becomes
	 */
	public void setExecute(ExecuteMode mode, VirtualSetting oldVs, VirtualSetting vs) {
		this.mode = mode;
		this.oldVs = oldVs;
		this.vs = vs;
		// Removing the attribute before the thread starts lets a poller tell a pending run from a
		// finished one. Without it, a result left by an earlier run would be read at once.
		session.removeAttribute("commandResult");
	}

	/**
	 * Sets a 'VirtualService remove' command.
	 * @param mode VS_REMOVE_APPLY, VS_REMOVE_SAVE or VS_REMOVE_SAVESYNC
	 * @param vs the virtual service to remove
	 */
	public void setExecute(ExecuteMode mode, VirtualSetting vs) {
		// Passing null as the new service is what makes run treat the command as a remove.
		setExecute(mode, vs, null);
	}

	/**
	 * Carries out the command and records its result in the session.
	 */
	public void run() {
		if (logger.isDebugEnabled())
			logger.debug("11421 CommandExecuter::run() in mode=" + mode);
		// Whether to add back is decided by vs, not by mode; the mode only chooses whether the
		// file is saved and synced.
		boolean modify = vs != null;
		MessageView result;
		boolean success;
		try {
			L7guiFramework framework = new L7guiFramework();
			String l7vsadm = System.getProperty("l7gui.l7vsadm");
			framework.runCommand(l7vsadm, "-D", "-t", oldVs.virtual.host + ":" + oldVs.virtual.port,
					"-m", oldVs.protomod, "-o", oldVs.option);
			if (modify) {
				String service = vs.virtual.host + ":" + vs.virtual.port;
				ArrayList<String> add = new ArrayList<String>(Arrays.asList(l7vsadm, "-A", "-t", service,
						"-m", vs.protomod, "-o", vs.option, "-s", vs.sched));
				// Zero means unset, so -u, -Q and -q are passed only for non-zero values. For
				// example, maxconn 50 adds "-u 50".
				if (vs.maxconn != 0)
					add.addAll(Arrays.asList("-u", String.valueOf(vs.maxconn)));
				if (vs.qosservice != 0)
					add.addAll(Arrays.asList("-Q", String.valueOf(vs.qosservice)));
				if (vs.qosclient != 0)
					add.addAll(Arrays.asList("-q", String.valueOf(vs.qosclient)));
				// -b uses the same test as saveConfig's sorryserver line; -f is always passed, as
				// 1 or 0.
				if (vs.sorryserver.host != null && vs.sorryserver.host.length() != 0 && vs.sorryserver.port != null)
					add.addAll(Arrays.asList("-b", vs.sorryserver.host + ":" + vs.sorryserver.port));
				add.addAll(Arrays.asList("-f", vs.sorryflag ? "1" : "0"));
				framework.runCommand(add.toArray(new String[add.size()]));
				// Each RealServer needs its own run, made after the service exists. Connection
				// counts are not passed.
				for (EndPoint real: vs.real)
					framework.runCommand(l7vsadm, "-a", "-t", service, "-m", vs.protomod, "-o", vs.option,
							"-r", real.host + ":" + real.port, "-w", String.valueOf(real.weight));
			}
			if (mode != ExecuteMode.VS_MODIFY_APPLY && mode != ExecuteMode.VS_REMOVE_APPLY) {
				/* Replace or drop the section of the virtual service. */
				Vector<VirtualSetting> settings = framework.loadConfig();
				// index starts at the end, so a service without a section is appended. Otherwise
				// the new section takes the old one's place, which keeps the file's order.
				int index = settings.size();
				for (int i = 0; i < settings.size(); i++) {
					if (oldVs.getKey().equals(settings.elementAt(i).getKey())) {
						settings.remove(i);
						index = i;
						break;
					}
				}
				if (modify)
					settings.add(index, vs);
				framework.saveConfig(settings);
			}
			// Sync runs after saveConfig, so it receives the file just written.
			if (mode == ExecuteMode.VS_MODIFY_SAVESYNC || mode == ExecuteMode.VS_REMOVE_SAVESYNC)
				framework.runCommand(System.getProperty("l7gui.sync"), System.getProperty("l7gui.config"));
			result = modify ?
					new MessageView(21049, "l7gui_VirtualService", "VirtualService modified.") :
					new MessageView(21076, "l7gui_VirtualService", "VirtualService removed.");
			success = true;
		} catch (Exception e) {
			logger.error("11423 CommandExecuter::run() failed: " + e);
			result = modify ?
					new MessageView(41093, "l7gui_VirtualService", "VirtualService modify failed: " + e.getMessage()) :
					new MessageView(41184, "l7gui_VirtualService", "VirtualService remove failed: " + e.getMessage());
			success = false;
		}
		// resultMessage is set before commandResult, so a poller that sees commandResult finds the
		// matching message.
		session.setAttribute("resultMessage", result);
		session.setAttribute("commandResult", success);
		if (logger.isDebugEnabled())
			logger.debug("11422 CommandExecuter::run() out success=" + success);
	}
}
