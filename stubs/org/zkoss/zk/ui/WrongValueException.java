// Stand-in for the host web framework (not the real one): a value a component refuses.
package org.zkoss.zk.ui;

public class WrongValueException extends UiException {
	public WrongValueException(String message) {
		super(message);
	}
}
