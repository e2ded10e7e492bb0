// Stand-in for the host web framework (not the real one): the maker's runtime, which the components start
// when they render. It does nothing here; no licence key is made.
package org.zkoss.zkex.rt;

public class Runtime {
	public static void init(Object component) {
	}
}
