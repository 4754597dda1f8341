package com.nokia.phone.sdk.concept.midlet;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.io.IOException;

/**
 * Device-side MIDlet suite. Permissions are decided from the simulator's
 * security configuration (read through ConfigurationMirror): the function
 * group that lists an API name matching the requested resource gives a mode
 * per security domain, and mode 0 in the current domain denies the
 * permission. A resource that no function group lists is allowed.
 */
public class MIDletSuite {

	private static final String CONFIGURATION_MIRROR = "com.nokia.phone.sdk.concept.mirrors.ConfigurationMirror";

	/**
	 * Checks a permission of the suite.
	 * 
	 * @param permission the permission number the API asks for
	 * @param resource the resource (locator or API name) it is asked for
	 * @throws SecurityException if the security domain denies it
	 * @throws InterruptedException if the check is interrupted
	 */
	public void checkForPermission(int permission, String resource) throws SecurityException,
			InterruptedException {
		// Only an interrupt that comes before the check is reported, because reserve() keeps
		// waiting through interrupts.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		// This is the connection that call() uses. Holding it keeps the sequence of requests below
		// from interleaving with other threads.
		MirrorConnection connection = MEMirrorConnectionPool.getInstance().getConnection(1);
		connection.reserve();
		try {
			// Every call shares the connection's single input stream, so each result must be fully
			// read before the next call.
			String domain = call("getSecurityDomain", null).readUTF();
			String[] domains = call("getDomainNames", null).readStringArray();
			String[] groups = call("getFunctionGroups", null).readStringArray();
			for (int i = 0; i < groups.length; i++) {
				String[] apis = call("getApiNames", groups[i]).readStringArray();
				if (!matches(apis, resource)) {
					continue;
				}
				int[] modes = call("getFunctionGroupModes", groups[i]).readIntArray();
				// domains and modes are parallel arrays. The loop stops at the shorter one, so a
				// domain without a mode is never denied.
				for (int d = 0; d < domains.length && d < modes.length; d++) {
					// All matching groups are checked, and one group denying in the current domain
					// is enough.
					if (domains[d].equals(domain) && modes[d] == 0) {
						throw new SecurityException("Permission " + permission + " denied for " + resource
								+ " in domain " + domain);
					}
				}
			}
		} catch (IOException e) {
			// A configuration that cannot be read denies the permission rather than allowing it.
			throw new SecurityException("Cannot read the security configuration: " + e);
		} finally {
			// The connection is released on every path, including a denial.
			connection.release();
		}
	}

	private static boolean matches(String[] apis, String resource) {
		// Matching ignores case. A null resource throws NullPointerException.
		String wanted = resource.toLowerCase();
		for (int i = 0; i < apis.length; i++) {
			String api = apis[i].toLowerCase();
			// the full name or its last part: "Location" is javax.microedition.location.Location
			if (api.equals(wanted) || api.endsWith("." + wanted)) {
				return true;
			}
		}
		return false;
	}

	/** Calls a ConfigurationMirror method on the reserved connection; returns the stream at its result. */
	private static MirrorInputStream call(String method, String argument) throws IOException {
		// call() does not reserve the connection; the caller must already hold it.
		MirrorConnection connection = MEMirrorConnectionPool.getInstance().getConnection(1);
			MirrorOutputStream out = connection.getMirrorOutput();
			MirrorInputStream in = connection.getMirrorInput();
			out.writeRequestHeader(CONFIGURATION_MIRROR, method, false);
			// A null argument means the method takes none. An argument is sent as one UTF string.
			if (argument != null) {
				out.writeUTF(argument);
			}
			out.flush();
			in.readResponseHeader();
			if (in.isError()) {
				// A remote exception becomes an IOException, which makes checkForPermission deny.
				throw new IOException(in.getErrorClassName() + ":" + in.getErrorMsg());
			}
			return in;
	}
}
