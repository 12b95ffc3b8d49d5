/*
 * Lets JAX-RS resources accept and return Arquivo objects as raw request and response bodies for
 * any media type. Reading copies the whole entity stream into the Arquivo's data and records the
 * request's media type. Writing sends those bytes unchanged and reports their length as the size.
 * The framework methods readFrom, writeTo and getSize only delegate to readArquivo, writeArquivo
 * and getArquivoSize.
 */
package renvivik.controleacesso.providers;

import renvivik.controleacesso.dto.Arquivo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.util.ReadFromStream;

@Provider
@Produces({"*/*"})
@Consumes("*/*")
public class ArquivoProvider implements MessageBodyReader<Arquivo>,MessageBodyWriter<Arquivo>{

    public boolean isReadable(Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        // Matches only the exact Arquivo class, not subclasses; isWriteable uses the same check.
        return type.equals(Arquivo.class);
    }

    public Arquivo readArquivo(Class<Arquivo> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException {
        Arquivo q = new Arquivo();
        // Reads the stream to its end in 1024-byte chunks, so the whole body is held in memory.
        q.setDados(ReadFromStream.readFromStream(1024, entityStream));
        q.setMediaType(mediaType);
        return q;
    }

    public boolean isWriteable(Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        return type.equals(Arquivo.class);
    }

    public long getArquivoSize(Arquivo bytes, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        // Returns the exact byte count so the response can carry a Content-Length; a null data
        // array throws NullPointerException here.
        return bytes.getDados().length;
    }

    public void writeArquivo(Arquivo bytes, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException {
        // The media type and headers are ignored, and the stored bytes are written exactly as they
        // are.
        entityStream.write(bytes.getDados());
    }   

    public Arquivo readFrom(Class<Arquivo> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        return readArquivo(type, genericType, annotations, mediaType, httpHeaders, entityStream);
    }

    public void writeTo(Arquivo bytes, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        writeArquivo(bytes, type, genericType, annotations, mediaType, httpHeaders, entityStream);
    }

    public long getSize(Arquivo bytes, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        return getArquivoSize(bytes, type, genericType, annotations, mediaType);
    }
    
}
