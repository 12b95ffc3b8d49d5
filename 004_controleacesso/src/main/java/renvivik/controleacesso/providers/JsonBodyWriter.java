/*
 * A JAX-RS provider that serializes any response entity with JsonHelper for the two JSON media
 * types it declares. It is the output side of the service layer.
 */
package renvivik.controleacesso.providers;

import renvivik.controleacesso.helpers.JsonHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.enterprise.context.Dependent;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Escreve as respostas JSON dos serviços (contrapartida do JsonBodyReader).
 */
@Provider
@Produces({"application/json; charset=UTF-8","application/json"})
@Dependent
public class JsonBodyWriter implements MessageBodyWriter<Object> {

	@Override
	public boolean isWriteable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// Accepts every type, so this writer handles any entity returned with a JSON media type.
		return true;
	}

	@Override
	public long getSize(Object object, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// -1 tells JAX-RS the length is unknown; the runtime works out the body length itself.
		return -1;
	}

	@Override
	public void writeTo(Object object, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// The whole JSON text is built in memory and always encoded as UTF-8, whatever charset the
		// media type carries.
		entityStream.write(JsonHelper.toJson(object).getBytes("UTF-8"));
	}
}
