// Stand-in for the host web framework (not the real one): the current request.
package org.zkoss.zk.ui;

public class Execution {
	private final String _contextPath;

	Execution(String contextPath) {
		_contextPath = contextPath;
	}

	/** Puts the context path before a URL that starts with "/". */
	public String encodeURL(String uri) {
		return uri.startsWith("/") ? _contextPath + uri : uri;
	}
}
