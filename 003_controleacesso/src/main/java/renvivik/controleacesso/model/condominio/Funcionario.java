/*
 * Maps Funcionario as a Usuario subtype that adds no fields; its discriminator F is what
 * Apartamento.funcionarios filters on, and it has its own Funcionario search index.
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
@DiscriminatorValue("F")
@Cacheable(value = true)
@Indexed(index = "Funcionario", interceptor = IndexUsuarios.class)
@Analyzer(impl = BrazilianAnalyzer.class)
public class Funcionario extends Usuario {
}
