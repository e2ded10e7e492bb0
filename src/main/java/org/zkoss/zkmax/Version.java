/*
 * Holds the version identifier as a public constant.
 */
package org.zkoss.zkmax;

public class Version {
	public static final String UID = "9.6.6";
}
