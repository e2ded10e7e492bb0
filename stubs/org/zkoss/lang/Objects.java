// Stand-in for the host web framework (not the real one): object helpers.
package org.zkoss.lang;

public class Objects {
	public static boolean equals(Object a, Object b) {
		return java.util.Objects.equals(a, b);
	}
}
