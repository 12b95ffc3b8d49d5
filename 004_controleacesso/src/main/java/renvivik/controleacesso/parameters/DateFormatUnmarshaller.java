/*
 * Turns request parameter strings into Dates with a SimpleDateFormat built from the parameter's
 * DateFormat pattern. RESTEasy passes that pattern in setAnnotations before it calls fromString.
 */
package renvivik.controleacesso.parameters;

import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jboss.resteasy.spi.StringParameterUnmarshaller;
import org.jboss.resteasy.util.FindAnnotation;

public class DateFormatUnmarshaller implements StringParameterUnmarshaller<Date>{
    private SimpleDateFormat dateFormat;

    @Override
    public void setAnnotations(Annotation[] annotations){
            DateFormat format = FindAnnotation.findAnnotation(annotations, DateFormat.class);
            dateFormat = new SimpleDateFormat(format.value());
    }

    @Override
    public Date fromString(String str){
            try{
                    // SimpleDateFormat is not thread-safe, so parsing locks on the shared
                    // instance; a ParseException is rethrown as an unchecked RuntimeException.
                    synchronized (dateFormat) {
                            return dateFormat.parse(str);
                    }
            }catch(ParseException e){
                    throw new RuntimeException(e);
            }
    }
}
