/*
 * Converts parameter strings in XML Schema dateTime form into Dates through DatatypeConverter; it
 * needs no annotation settings, so setAnnotations does nothing.
 */
package renvivik.controleacesso.parameters;

import java.lang.annotation.Annotation;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

import org.jboss.resteasy.spi.StringParameterUnmarshaller;

public class IsoDateUnmarshaller implements StringParameterUnmarshaller<Date>{
    
    @Override
    public void setAnnotations(Annotation[] annotations){
    }

    @Override
    public Date fromString(String str){
            return DatatypeConverter.parseDateTime(str).getTime();
    }
}
