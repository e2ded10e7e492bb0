// Stand-in for the host web framework (not the real one): a UI error.
package org.zkoss.zk.ui;

public class UiException extends RuntimeException {
	public UiException(String message) {
		super(message);
	}
}
