package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.search.IndexUsuarios;

import javax.persistence.Cacheable;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Indexed;

/**
 * Representa um usuário especial do sistema.
 */
@Entity
@DiscriminatorValue("E")
@Cacheable(true)
@Indexed(index = "UsuarioEspecial", interceptor = IndexUsuarios.class)
@Analyzer(impl = BrazilianAnalyzer.class)
public class UsuarioEspecial extends Usuario {
	
}
