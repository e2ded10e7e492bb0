// Stand-in for the host web framework (not the real one): posting events. The queue stands for the current
// execution's; the Desktop drains it.
package org.zkoss.zk.ui.event;

import java.util.ArrayDeque;
import java.util.Queue;

import org.zkoss.zk.ui.Component;

public class Events {
	private static final Queue<Event> QUEUE = new ArrayDeque<>();

	public static void postEvent(String name, Component target, Object data) {
		postEvent(new Event(name, target, data));
	}

	public static void postEvent(Event event) {
		QUEUE.add(event);
	}

	/** The next posted event, or null. */
	public static Event poll() {
		return QUEUE.poll();
	}
}
