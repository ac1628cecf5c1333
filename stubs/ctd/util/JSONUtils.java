// Stand-in for the ctd framework, which no package registry serves: only the members this library calls.
package ctd.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {
	private static final ObjectMapper mapper = new ObjectMapper();

	public static String toString(Object o) {
		try {
			return mapper.writeValueAsString(o);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static <T> T parse(String str, Class<T> type) {
		try {
			return mapper.readValue(str, type);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
