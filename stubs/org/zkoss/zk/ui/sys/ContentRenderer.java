// Stand-in for the host web framework (not the real one): what a component renders: its properties by name.
package org.zkoss.zk.ui.sys;

import java.util.LinkedHashMap;

public class ContentRenderer extends LinkedHashMap<String, Object> {
	public void render(String name, Object value) {
		put(name, value);
	}
}
