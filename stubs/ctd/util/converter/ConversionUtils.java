// Stand-in for the ctd framework, which no package registry serves: only the members this library calls.
package ctd.util.converter;

import org.springframework.core.convert.support.DefaultConversionService;

public class ConversionUtils {
	private static final DefaultConversionService service = new DefaultConversionService();

	public static <T> T convert(Object value, Class<T> type) {
		return service.convert(value, type);
	}
}
