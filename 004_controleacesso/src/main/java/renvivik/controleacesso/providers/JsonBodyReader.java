/*
 * Deserializes any JSON request body into the resource's parameter type through JsonHelper. A body
 * that starts with "[" is parsed as a list of that type. For GrupoVagas, each element after the
 * first goes to GrupoVagasService.atualizar and the first becomes the parameter. A list of any
 * other type is logged and rejected with WebApplicationException, and any other body is parsed as
 * a single object.
 */
package renvivik.controleacesso.providers;

import renvivik.controleacesso.helpers.JsonHelper;
import renvivik.controleacesso.helpers.StreamUtil;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.service.GrupoVagasService;

import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.context.Dependent;
import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

@Provider
@Consumes({"application/json; charset=UTF-8","application/json"})
@Dependent
public class JsonBodyReader implements MessageBodyReader<Object> {
    private Logger logger = Logger.getLogger(JsonBodyReader.class.getName());
	private GrupoVagasService service=new GrupoVagasService();
    
    @Override
    public boolean isReadable(Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        // Accepts every type, so for the JSON media types this reader handles all request
        // entities.
        return true;
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType,
            Annotation[] arg2, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        String json = StreamUtil.readStream(entityStream);
        logger.finest("fromJson: "+json);
        // Only the first character is checked, so whitespace before "[" sends an array down the
        // single-object branch.
        if (json.startsWith("[")){            
            TypeFactory t = TypeFactory.defaultInstance();
            List g = (List)JsonHelper.fromJson(json, t.constructCollectionType(List.class, type));
            if (g!=null && g.size()>0){
                // Only GrupoVagas arrays are accepted: all but the first element are stored here
                if (genericType==GrupoVagas.class){
					for (int i=1;i<g.size();i++){
						service.atualizar((GrupoVagas)g.get(i));
					}
					return g.get(0);
				}else{
                    logger.log(Level.SEVERE,"Json array nao tratado para objeto do tipo "+genericType.toString());
                    throw new WebApplicationException();
                }
            }
            // A null result or an empty array such as [] gives a null parameter.
            return null;
        }else{            
            Object o = JsonHelper.fromJson(json, type);            
            return o;
        }

    }    
    
}
