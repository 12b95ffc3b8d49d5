/*
 * Writes response entities for octet-stream and image media types. Byte arrays go out unchanged,
 * with their length as the size; any other object is serialized to JSON through JsonHelper and
 * sent as UTF-8.
 */
package renvivik.controleacesso.providers;

import renvivik.controleacesso.helpers.JsonHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.logging.Logger;

import javax.enterprise.context.Dependent;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({"application/octet-stream","image/*"})
@Dependent
public class ResponseBodyWriter implements MessageBodyWriter<Object>{
    private Logger logger = Logger.getLogger(JsonBodyWriter.class.getName());

    @Override
    public void writeTo(Object object, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        
        if (object instanceof byte[]){
            entityStream.write((byte[])object);
        }else{
            // Anything that is not raw bytes is written as JSON
            entityStream.write(JsonHelper.toJson(object).getBytes("UTF-8"));
        }
        
    }

    @Override
    public long getSize(Object object, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        if (object instanceof byte[]){
            return ((byte[])object).length;
        }else{
            // Returning -1 tells JAX-RS that the length is unknown, because the JSON is only built
            // inside writeTo.
            return -1;
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {        
        // Accepts every type, so any entity produced as octet-stream or as an image type reaches
        // writeTo.
        return true;
    }
    
}
