// Stand-in for the host web framework (not the real one): helpers of the UI components.
package org.zkoss.zul.impl;

import org.zkoss.zk.ui.Component;

public class Utils {
	/** The URL at which the component's desktop serves its media, versioned so a new media gets a new URL. */
	public static String getDynamicMediaURI(Component comp, int version, String name, String format) {
		return comp.getDesktop().getDynamicMediaURI(comp,
				"/" + version + "/" + name + (format != null ? "." + format : ""));
	}
}
