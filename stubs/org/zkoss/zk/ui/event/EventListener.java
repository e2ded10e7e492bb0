// Stand-in for the host web framework (not the real one): what application code adds to hear a component's events.
package org.zkoss.zk.ui.event;

public interface EventListener<T extends Event> {
	void onEvent(T event) throws Exception;
}
