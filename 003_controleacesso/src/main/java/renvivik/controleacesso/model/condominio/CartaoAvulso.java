/*
 * Maps CartaoAvulso as a Usuario subtype with discriminator A and its own CartaoAvulso index,
 * overriding only toString.
 */
package renvivik.controleacesso.model.condominio;

import renvivik.controleacesso.jpa.search.IndexUsuarios;
import renvivik.controleacesso.model.Usuario;

import javax.persistence.Cacheable;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Indexed;

@Entity
@DiscriminatorValue("A")
@Cacheable(value = true)
@Indexed(index = "CartaoAvulso", interceptor = IndexUsuarios.class)
@Analyzer(impl = BrazilianAnalyzer.class)
public class CartaoAvulso extends Usuario {

	@Override
	public String toString() {
		// E.g. name Ana with an apartment named Bloco 1 gives "Bloco 1 - Ana"; with no apartment
		// the bare name is returned.
		String nome = super.getNome();
		if (this.getApartamento() != null) {
			nome = this.getApartamento().getNome() + " - " + nome;
		}
		return nome;
	}
}
