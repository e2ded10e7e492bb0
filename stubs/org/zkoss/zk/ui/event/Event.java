// Stand-in for the host web framework (not the real one): an event posted to a component.
package org.zkoss.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class Event {
	private final String _name;
	private final Component _target;
	private final Object _data;

	public Event(String name, Component target, Object data) {
		_name = name;
		_target = target;
		_data = data;
	}

	public String getName() {
		return _name;
	}

	public Component getTarget() {
		return _target;
	}

	public Object getData() {
		return _data;
	}
}
