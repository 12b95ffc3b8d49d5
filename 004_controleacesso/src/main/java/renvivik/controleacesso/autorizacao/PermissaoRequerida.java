package renvivik.controleacesso.autorizacao;

import renvivik.controleacesso.model.permissoes.Permissao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.interceptor.InterceptorBinding;

/**
 * Define o conjunto de permissões para chamadas a esse método. Para desativar a
 * restrição de permissão a um método de um Resource anotado, adicione
 * o @SemAutorizacao para desligar a autorização do método. Modos de permissões
 * na anotação a ser colocada no Resource: - permissoes : Se existir mais de um
 * valor, só é necessário que usuário tenha um dos valores para que a chamada
 * seja autorizada
 * - permissoesAlternativas: Algumas vezes a permissão 'A' pode ser amplamente
 * utilizada apenas em operações de gravação, e no conjunto de métodos de
 * consulta pode-se trocar a permissão 'A' por permissões mais específicas como
 * 'A1' e 'A2'. Se for usado permissoesAlternativas apenas se o método não for
 * de operação de escrita/delecao (via POST, PUT e DELETE) então a permissão
 * destes parâmetros será permitida. Se não existirem parâmetros alternativos o
 * campo permissoesAlternativas pode ficar em branco.
 *
 */
@Inherited
@InterceptorBinding
@Target({
	// On a TYPE this sets a default for the whole resource. A method annotation with non-empty
	// permissoes takes precedence. @Inherited reaches subclasses only through the class
	// annotation.
	ElementType.TYPE, ElementType.METHOD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissaoRequerida {

	// When empty, the interceptor ignores this annotation and falls back to the class one. With
	// neither, any authenticated user passes.
	@Nonbinding Permissao[] permissoes() default {
	};//permissões necessárias

	// Consulted only after no entry in permissoes matched.
	@Nonbinding Permissao[] permissoesAlternativas() default {
	};//permissões alternativas se não fizer escrita via POST, PUT ou DELETE

	@Nonbinding boolean permiteLeitura() default false;
	@Nonbinding boolean permiteDelecao() default false;
}
