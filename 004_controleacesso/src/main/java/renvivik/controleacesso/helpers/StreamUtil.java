package renvivik.controleacesso.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtil {

	/** Lê todo o conteúdo do stream como texto UTF-8. */
	public static String readStream(InputStream stream) throws IOException {
		return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
	}
}
