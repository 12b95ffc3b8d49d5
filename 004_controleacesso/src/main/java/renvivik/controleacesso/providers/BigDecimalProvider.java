/*
 * Reads and writes BigDecimal request and response bodies as plain decimal text for any media
 * type. Reading decodes the body to a string with RESTEasy's ProviderHelper, treats blank text as
 * null and otherwise parses it. Writing sends toString in the media type's charset parameter, or
 * in the platform default when there is none. readFrom, writeTo and getSize delegate to the
 * readBigDecimal, writeBigDecimal and getBigDecimalSize helpers.
 */
package renvivik.controleacesso.providers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.math.BigDecimal;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.plugins.providers.ProviderHelper;

@Provider
@Produces({"*/*"})
@Consumes("*/*")
public class BigDecimalProvider implements MessageBodyReader<BigDecimal>, MessageBodyWriter<BigDecimal> {

    @Override
    public boolean isReadable(Class type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        return BigDecimal.class.equals(type);
    }

    public BigDecimal readBigDecimal(Class type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {

        String value = ProviderHelper.readString(entityStream, mediaType);
        // An empty or whitespace-only body yields null rather than a parse error, so resource
        // methods must accept a null argument.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // Text that is not a plain decimal, such as "12,5", makes the constructor throw
        // NumberFormatException; spaces are not trimmed first, so " 12.5" fails as well.
        return new BigDecimal(value);

    }

    @Override
    public boolean isWriteable(Class type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        return BigDecimal.class.equals(type);
    }

    public long getBigDecimalSize(BigDecimal o, Class type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        // Measures the text in the platform-default encoding; for example, 3.14 gives 4 bytes.
        return o.toString().getBytes().length;
    }

    public void writeBigDecimal(BigDecimal o, Class type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {

        // When the charset parameter is present it selects the encoding, for example
        // text/plain;charset=UTF-16.
        String charset = mediaType.getParameters().get("charset");
        if (charset == null) {
            entityStream.write(o.toString().getBytes());
        } else {
            entityStream.write(o.toString().getBytes(charset));
        }

    }

    @Override
    public BigDecimal readFrom(Class<BigDecimal> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        return readBigDecimal(type, genericType, annotations, mediaType, httpHeaders, entityStream);
    }

    @Override
    public void writeTo(BigDecimal o, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        writeBigDecimal(o, type, genericType, annotations, mediaType, httpHeaders, entityStream);
    }

    @Override
    public long getSize(BigDecimal o, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        return getBigDecimalSize(o, type, genericType, annotations, mediaType);
    }

}
