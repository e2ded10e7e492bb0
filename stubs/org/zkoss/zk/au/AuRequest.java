// Stand-in for the host web framework (not the real one): a request from the client to a component.
package org.zkoss.zk.au;

import java.util.Map;

import org.zkoss.zk.ui.Component;

public class AuRequest {
	private final Component _component;
	private final String _command;
	private final Map<String, ?> _data;

	public AuRequest(Component component, String command, Map<String, ?> data) {
		_component = component;
		_command = command;
		_data = data;
	}

	public Component getComponent() {
		return _component;
	}

	public String getCommand() {
		return _command;
	}

	public Map<String, ?> getData() {
		return _data;
	}
}
