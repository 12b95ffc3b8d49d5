/*
 * Maps PrestadorServico as a Visitante subtype with discriminator P and its own PrestadorServico
 * search index, adding no fields or behaviour of its own.
 */
package renvivik.controleacesso.model.condominio;

import renvivik.controleacesso.jpa.search.IndexUsuarios;
import renvivik.controleacesso.model.Visitante;

import javax.persistence.Cacheable;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Indexed;

@Entity
@DiscriminatorValue("P")
@Cacheable(value = true)
@Indexed(index = "PrestadorServico", interceptor = IndexUsuarios.class)
@Analyzer(impl = BrazilianAnalyzer.class)
public class PrestadorServico extends Visitante {

}
