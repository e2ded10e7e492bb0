// Stand-in for the host web framework (not the real one): string helpers.
package org.zkoss.lang;

import java.util.Arrays;
import java.util.stream.Collectors;

public class Strings {
	public static String join(Object[] array, char separator) {
		return Arrays.stream(array).map(String::valueOf).collect(Collectors.joining(String.valueOf(separator)));
	}
}
