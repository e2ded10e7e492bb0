// Stand-in for the host web framework (not the real one): a response to the client about a component.
package org.zkoss.zk.au;

import java.util.Arrays;

import org.zkoss.zk.ui.Component;

public class AuResponse {
	public final String command;
	public final Component depends;
	public final Object[] data;

	public AuResponse(String command, Component depends, Object... data) {
		this.command = command;
		this.depends = depends;
		this.data = data;
	}

	public String toString() {
		return depends + " " + command + " " + Arrays.toString(data);
	}
}
