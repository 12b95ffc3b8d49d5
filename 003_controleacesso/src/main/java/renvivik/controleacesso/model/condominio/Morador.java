/*
 * Maps Morador as a Usuario subtype with discriminator M and its own search index, adding only an
 * optional TipoMorador.
 */
package renvivik.controleacesso.model.condominio;

import renvivik.controleacesso.jpa.search.IndexUsuarios;
import renvivik.controleacesso.model.Usuario;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Indexed;

@Entity
@DiscriminatorValue("M")
@Cacheable(value = true)
@Indexed(index = "Morador", interceptor = IndexUsuarios.class)
@Analyzer(impl = BrazilianAnalyzer.class)
public class Morador extends Usuario {

	/**
	 * Stored as the constant name, so renaming a TipoMorador constant makes old rows fail to load,
	 * while reordering constants is harmless; null is allowed.
	 */
	@Column(name = "tipoMorador", nullable = true)
	@Enumerated(EnumType.STRING)
	private TipoMorador tipoMorador;

	public TipoMorador getTipoMorador() {
		return tipoMorador;
	}

	public void setTipoMorador(TipoMorador tipoMorador) {
		this.tipoMorador = tipoMorador;
	}
}
