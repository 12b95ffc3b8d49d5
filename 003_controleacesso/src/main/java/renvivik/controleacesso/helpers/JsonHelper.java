/*
 * Wraps one static ObjectMapper, configured once in the static initializer. When reading, unknown
 * JSON properties are skipped. When writing, beans with no serializable properties become empty
 * objects instead of failing. Each method logs an IOException at SEVERE and rethrows it wrapped in
 * an unchecked RuntimeException, so callers handle no checked exceptions.
 */
package renvivik.controleacesso.helpers;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Conversão entre objetos e JSON com um ObjectMapper compartilhado. Propriedades desconhecidas no
 * JSON são ignoradas. Falhas são registradas e relançadas como RuntimeException.
 */
public class JsonHelper {

	private static final Logger logger = Logger.getLogger(JsonHelper.class.getName());
	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
	}

	public static String toJson(Object objeto) {
		try {
			return mapper.writeValueAsString(objeto);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Falha ao converter objeto para json", e);
			throw new RuntimeException(e);
		}
	}

	public static <T> T fromJson(String json, Class<T> classe) {
		try {
			return mapper.readValue(json, classe);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Falha ao converter json para " + classe.getName(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Overload for generic targets such as a typed List, whose element type a plain Class cannot
	 * carry.
	 */
	public static <T> T fromJson(String json, JavaType tipo) {
		try {
			return mapper.readValue(json, tipo);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Falha ao converter json para " + tipo, e);
			throw new RuntimeException(e);
		}
	}
}
