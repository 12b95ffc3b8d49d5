/*
 * Marks a RESTEasy string parameter to be parsed into a Date by DateFormatUnmarshaller, using the
 * pattern given in value.
 */
package renvivik.controleacesso.parameters;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jboss.resteasy.annotations.StringParameterUnmarshallerBinder;

@Retention(RetentionPolicy.RUNTIME)
@StringParameterUnmarshallerBinder(DateFormatUnmarshaller.class)
public @interface DateFormat{
		String value();
}
