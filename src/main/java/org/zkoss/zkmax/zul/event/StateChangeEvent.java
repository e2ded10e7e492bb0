package org.zkoss.zkmax.zul.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * Posted by a {@link org.zkoss.zkmax.zul.Video} when its state changes: the client reports it, or
 * {@link org.zkoss.zkmax.zul.Video#stop()} is called.
 */
public class StateChangeEvent extends Event {

	private final int _state;

	public StateChangeEvent(String name, Component target, int state) {
		super(name, target, state);
		_state = state;
	}

	/**
	 * Returns Video.STOP, PLAY, PAUSE or END.
	 */
	public int getState() {
		return _state;
	}
}
