/*
 * One parser and one writer serve both sources of sections: the admin command's list output and
 * the configuration file. getAdmData parses the output of "-l", then copies health check fields
 * from the configuration section with the same key. saveConfig renders the sections back for parse
 * to read. runCommand is the single way external programs are run, and it turns a non-zero exit
 * into an IOException. Paths are read from system properties on every call, so tests can repoint
 * them between calls.
 */
package org.welvilor.l7.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.welvilor.l7.controller.EndPoint;
import org.welvilor.l7.controller.L7vsAdmData;
import org.welvilor.l7.controller.VirtualSetting;

/**
 * This class connects the GUI to the load balancer: its admin command (setting l7gui.l7vsadm),
 * its configuration file (setting l7gui.config) and its sync command (setting l7gui.sync).<br>
 * The admin command's list and the configuration file share one section format:
 * a line "virtual=host:port", then one tab-indented "key=value" line for each field of
 * VirtualSetting that is set.
 */
public class L7guiFramework {
	private Logger logger = Logger.getLogger("l7gui_I/O");

	/**
	 * Default constructor.
	 */
	public L7guiFramework() {
		if (logger.isDebugEnabled())
			logger.debug("11460 class L7guiFramework created.");
	}

	/**
	 * Gets the running virtual services from the admin command's list, each with the
	 * health check fields of its section in the configuration file.
	 * @return the virtual services, or null when the list can not be had
	 */
	public L7vsAdmData getAdmData() {
		if (logger.isDebugEnabled())
			logger.debug("11461 L7guiFramework::getAdmData() in");
		L7vsAdmData admData = new L7vsAdmData();
		try {
			// The whole list output is read into memory before parsing. Any exception in this
			// block makes the method return null.
			String list = runCommand(System.getProperty("l7gui.l7vsadm"), "-l");
			admData.virtualSettings = parse(new BufferedReader(new StringReader(list)));
			// A missing configuration file gives an empty vector, so nothing is copied and each
			// service keeps only what the list gave it.
			Vector<VirtualSetting> saved = loadConfig();
			for (VirtualSetting vs: admData.virtualSettings) {
				for (VirtualSetting conf: saved) {
					// The first section with an equal key wins. Only health check fields are
					// copied, so scheduling, QoS, the SorryServer and RealServers always come from
					// the running list.
					if (vs.getKey().equals(conf.getKey())) {
						vs.timeout = conf.timeout;
						vs.checktype = conf.checktype;
						vs.service = conf.service;
						vs.quiescent = conf.quiescent;
						vs.downcallback = conf.downcallback;
						vs.upcallback = conf.upcallback;
						vs.checkport = conf.checkport;
						vs.request = conf.request;
						vs.receive = conf.receive;
						vs.httpmethod = conf.httpmethod;
						vs.virtualhost = conf.virtualhost;
						vs.login = conf.login;
						vs.passwd = conf.passwd;
						vs.database = conf.database;
						break;
					}
				}
			}
		} catch (Exception e) {
			logger.error("11465 The virtual services can not be had: " + e.getMessage());
			// Callers get null rather than a partial result; the cause appears only in the log.
			admData = null;
		}
		if (logger.isDebugEnabled())
			logger.debug("11462 L7guiFramework::getAdmData() out return=" + admData);
		return admData;
	}

	/**
	 * Runs a command and waits for its end.
	 * @param command the command and its arguments
	 * @return what the command printed on its standard output
	 * @exception IOException the command can not be run, or it exits non-zero; the message is its error text
	 */
	public String runCommand(String... command) throws IOException {
		if (logger.isDebugEnabled())
			logger.debug("11463 L7guiFramework::runCommand(String... command) in command=" + Arrays.asList(command));
		// ProcessBuilder starts the program directly, with no shell, so an argument holding
		// spaces, such as an option string, reaches it as one argument.
		Process process = new ProcessBuilder(command).start();
		// Closing standard input at once lets a program that reads input see end of file instead
		// of waiting.
		process.getOutputStream().close();
		String out = read(process.getInputStream());
		String err = read(process.getErrorStream());
		int exit;
		try {
			exit = process.waitFor();
		} catch (InterruptedException e) {
			throw new IOException("Interrupted: " + command[0]);
		}
		if (logger.isDebugEnabled())
			logger.debug("11464 L7guiFramework::runCommand(String... command) out exit=" + exit);
		if (exit != 0)
			throw new IOException(err.trim().length() != 0 ? err.trim() : command[0] + " exited with " + exit);
		return out;
	}

	/**
	 * Reads the sections of the configuration file.
	 * @return the virtual services of the file; none when the file does not exist
	 * @exception IOException the file can not be read
	 */
	public Vector<VirtualSetting> loadConfig() throws IOException {
		File file = new File(System.getProperty("l7gui.config"));
		// A missing file is not an error: it reads as a file with no sections.
		if (!file.exists())
			return new Vector<VirtualSetting>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			return parse(reader);
		} finally {
			reader.close();
		}
	}

	/**
	 * Writes the configuration file anew, one section for each virtual service.
	 * @param settings the virtual services
	 * @exception IOException the file can not be written
	 */
	public void saveConfig(Vector<VirtualSetting> settings) throws IOException {
		StringBuilder buf = new StringBuilder();
		for (VirtualSetting vs: settings) {
			// These three lines are written unconditionally, so a null shows as the text "null".
			// getKey needs all three when the section is parsed back.
			buf.append("virtual=" + vs.virtual.host + ":" + vs.virtual.port + "\n");
			buf.append("\tprotomod=" + vs.protomod + "\n");
			buf.append("\toption=" + vs.option + "\n");
			append(buf, "sched", vs.sched);
			append(buf, "qosservice", vs.qosservice);
			append(buf, "qosclient", vs.qosclient);
			append(buf, "maxconn", vs.maxconn);
			append(buf, "timeout", vs.timeout);
			append(buf, "checktype", vs.checktype);
			append(buf, "service", vs.service);
			append(buf, "quiescent", vs.quiescent);
			append(buf, "downcallback", vs.downcallback);
			append(buf, "upcallback", vs.upcallback);
			append(buf, "checkport", vs.checkport);
			append(buf, "request", vs.request);
			append(buf, "receive", vs.receive);
			append(buf, "httpmethod", vs.httpmethod);
			append(buf, "virtualhost", vs.virtualhost);
			append(buf, "login", vs.login);
			append(buf, "passwd", vs.passwd);
			append(buf, "database", vs.database);
			// A sorryserver line is written only with a non-empty host and a port, the same test
			// CommandExecuter uses for -b. sorryflag is always written, as 0 or 1.
			if (vs.sorryserver.host != null && vs.sorryserver.host.length() != 0 && vs.sorryserver.port != null)
				buf.append("\tsorryserver=" + vs.sorryserver.host + ":" + vs.sorryserver.port + "\n");
			buf.append("\tsorryflag=" + (vs.sorryflag ? 1 : 0) + "\n");
			for (EndPoint real: vs.real)
				buf.append("\treal=" + real.host + ":" + real.port + " " + real.weight + " " +
						real.activeConn + " " + real.inactiveConn + "\n");
		}
		// Opening the stream truncates the file, so any section not in settings is lost.
		// CommandExecuter passes the full list from loadConfig.
		Writer writer = new OutputStreamWriter(new FileOutputStream(System.getProperty("l7gui.config")), "UTF-8");
		try {
			writer.write(buf.toString());
		} finally {
			writer.close();
		}
	}

	/**
	 * Appends a "key=value" line when the value is set.
	 * @param buf the section
	 * @param key the field name
	 * @param value the value, set when neither null nor empty
	 */
	private void append(StringBuilder buf, String key, String value) {
		if (value != null && value.length() != 0)
			buf.append("\t" + key + "=" + value + "\n");
	}

	/**
	 * Appends a "key=value" line when the number is set.
	 * @param buf the section
	 * @param key the field name
	 * @param value the number, set when not 0
	 */
	private void append(StringBuilder buf, String key, long value) {
		// A field really set to 0 is not written and reads back as 0 anyway, so nothing changes on
		// a round trip.
		if (value != 0)
			buf.append("\t" + key + "=" + value + "\n");
	}

	/**
	 * Parses sections into virtual services.
	 * @param reader the sections
	 * @return the virtual services
	 * @exception IOException the sections can not be read
	 */
	private Vector<VirtualSetting> parse(BufferedReader reader) throws IOException {
		Vector<VirtualSetting> settings = new Vector<VirtualSetting>();
		VirtualSetting vs = null;
		String line;
		while ((line = reader.readLine()) != null) {
			// Lines without '=' are skipped. The key is trimmed to drop the tab indent, but the
			// value is not, so an option containing spaces survives.
			int eq = line.indexOf('=');
			if (eq < 0)
				continue;
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1);
			// Each virtual line starts a new service and adds it to the result at once; later
			// lines fill it until the next virtual line. Lines before the first virtual line are
			// ignored, and so are unknown keys.
			if (key.equals("virtual")) {
				vs = new VirtualSetting();
				vs.virtual = endPoint(value);
				settings.add(vs);
			} else if (vs == null) {
				continue;
			} else if (key.equals("protomod")) {
				vs.protomod = value;
			} else if (key.equals("option")) {
				vs.option = value;
			} else if (key.equals("sched")) {
				vs.sched = value;
			} else if (key.equals("qosservice")) {
				// Number fields throw NumberFormatException on non-numeric text, which aborts the
				// whole parse.
				vs.qosservice = Long.parseLong(value);
			} else if (key.equals("qosclient")) {
				vs.qosclient = Long.parseLong(value);
			} else if (key.equals("maxconn")) {
				vs.maxconn = Integer.parseInt(value);
			} else if (key.equals("timeout")) {
				vs.timeout = Integer.parseInt(value);
			} else if (key.equals("checktype")) {
				vs.checktype = value;
			} else if (key.equals("service")) {
				vs.service = value;
			} else if (key.equals("quiescent")) {
				vs.quiescent = value;
			} else if (key.equals("downcallback")) {
				vs.downcallback = value;
			} else if (key.equals("upcallback")) {
				vs.upcallback = value;
			} else if (key.equals("checkport")) {
				vs.checkport = Integer.parseInt(value);
			} else if (key.equals("request")) {
				vs.request = value;
			} else if (key.equals("receive")) {
				vs.receive = value;
			} else if (key.equals("httpmethod")) {
				vs.httpmethod = value;
			} else if (key.equals("virtualhost")) {
				vs.virtualhost = value;
			} else if (key.equals("login")) {
				vs.login = value;
			} else if (key.equals("passwd")) {
				vs.passwd = value;
			} else if (key.equals("database")) {
				vs.database = value;
			} else if (key.equals("sorryserver")) {
				vs.sorryserver = endPoint(value);
			} else if (key.equals("sorryflag")) {
				// Only the exact text "1" sets the flag; any other value gives false.
				vs.sorryflag = value.equals("1");
			} else if (key.equals("real")) {
				/* "host:port weight active inactive" */
				String[] fields = value.trim().split("\\s+");
				EndPoint real = endPoint(fields[0]);
				real.weight = Integer.parseInt(fields[1]);
				real.activeConn = Long.parseLong(fields[2]);
				real.inactiveConn = Long.parseLong(fields[3]);
				vs.real.add(real);
			}
		}
		return settings;
	}

	/**
	 * Parses "host:port".
	 * @param value "host:port"
	 * @return the end point
	 */
	private EndPoint endPoint(String value) {
		int colon = value.lastIndexOf(':');
		return new EndPoint(value.substring(0, colon), value.substring(colon + 1), 0, 0L, 0L);
	}

	/**
	 * Reads a stream to its end.
	 * @param in the stream
	 * @return its text
	 * @exception IOException the stream can not be read
	 */
	private String read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder buf = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
			buf.append(line).append("\n");
		reader.close();
		return buf.toString();
	}
}
