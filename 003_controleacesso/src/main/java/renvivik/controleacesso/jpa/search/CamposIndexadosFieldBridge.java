/*
 * Runtime-visible, documented annotation placed on types to carry a list of field names.
 */
package renvivik.controleacesso.jpa.search;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Documented
public @interface CamposIndexadosFieldBridge {

    // No default is declared, so every use must supply the array, even if empty.
    String[] fields();

}
