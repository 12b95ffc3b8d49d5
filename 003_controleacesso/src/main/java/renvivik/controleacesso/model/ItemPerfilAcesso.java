/*
 * Links an access profile to an access point and a time table, with a sentido value that defaults
 * to 2. Every reference is fetched eagerly and cascades only REFRESH. Refreshing an item therefore
 * reloads its linked entities, while saving or deleting it does not touch them.
 */
package renvivik.controleacesso.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "perfil_ponto_acesso")
@SequenceGenerator(name = "seq_perfil_ponto_acesso", sequenceName = "perfil_ponto_acesso_id_seq", allocationSize = 1)
@Cacheable(value = true)
public class ItemPerfilAcesso implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_perfil_ponto_acesso")
	private Long id;
	@ManyToOne(cascade = { CascadeType.REFRESH }, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_pontoacesso")
	private PontoAcesso pontoacesso;
	@ManyToOne(cascade = { CascadeType.REFRESH }, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_tabelahorario")
	private TabelaHorario tabelahorario;
	/**
	 * This is a named back reference. Jackson skips it when serializing and pairs it with the
	 * managed reference named perfilacesso.
	 */
	@ManyToOne(cascade = { CascadeType.REFRESH }, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_perfilacesso")
	@JsonBackReference("perfilacesso")
	private PerfilAcesso perfilacesso;
	
	/**
	 * The column is NOT NULL. Both the initializer and getSentido supply 2, so a new item or a row
	 * loaded with null still has a value.
	 */
	@Column(nullable=false)
    private Integer sentido = 2;

	/**
	 * Returns an empty string, so printing an item shows nothing about its eagerly loaded links.
	 */
	@Override
	public String toString() {
		return "";
	}

	public PontoAcesso getPontoacesso() {
		return pontoacesso;
	}

	public void setPontoacesso(PontoAcesso pontoacesso) {
		this.pontoacesso = pontoacesso;
	}

	public TabelaHorario getTabelahorario() {
		return tabelahorario;
	}

	public void setTabelahorario(TabelaHorario tabela) {
		this.tabelahorario = tabela;
	}

	@JsonBackReference("perfilacesso")
	public PerfilAcesso getPerfilacesso() {
		return this.perfilacesso;
	}

	@JsonBackReference("perfilacesso")
	public void setPerfilacesso(PerfilAcesso perfil) {
		this.perfilacesso = perfil;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getSentido() {
		if (this.sentido == null) {
			this.sentido = 2;
		}
		return this.sentido;
	}

	public void setSentido(Integer sentido) {
		this.sentido = sentido;
	}
}
