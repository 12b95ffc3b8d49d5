package renvivik.controleacesso.jpa.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotação responsável por auxiliar na filtragem de um
 * model. Ela permite usar uma propriedade para filtrar e retornar apenas os
 * que o satisfaça.
 * 
 * Exemplos:
 * 
 * @PropertyFilter(property = "usuario.id", value = "1")
 * public class UsuarioImagem{
 * 
 * 		@Column(...)
 * 		@ManyToOne
 * 		private Usuario usuario;
 * }
 * 
 * <B>PropertyFilter ("usuario.id", "1")</B> vai equivaler ao 
 * <B>Criteria.add(Restrictions.eq("usuario.id", 1));</B>
 * 
 * Não deve ser utilizada diretamente, mas através de uma anotação
 * de criterio! Exemplo: {@link Criterio}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface PropertyFilter {
    String property();
    String value();
}
