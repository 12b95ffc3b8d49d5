package renvivik.controleacesso.autorizacao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.interceptor.InterceptorBinding;

/**
 * Anotação de métodos que desliga a necessidade de autorização de um usuário
 * para dado método. Este fica aberto para qualquer usuário com ou sem acesso ao
 * sistema
 *
 */
@Inherited
@InterceptorBinding
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SemAutorizacao {
}
