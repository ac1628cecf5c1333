// Stand-in for the ctd framework, which no package registry serves: only the members this library calls.
package ctd.util;

public class S {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static String join(String[] parts) {
		return String.join("", parts);
	}
}
