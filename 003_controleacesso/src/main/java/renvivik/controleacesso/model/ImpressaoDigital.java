/*
 * Persists one fingerprint template for a user, together with a creation time, a panic flag and a
 * card code. The template is stored as raw bytes and can also be read or written as Base64 text
 * through the templateBase64 property pair.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.helpers.Base64Codec;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "impressao_digital")
@SequenceGenerator(name = "seq_impressao_digital", sequenceName = "impressao_digital_seq", allocationSize = 1)
@Cacheable(value = true)
public class ImpressaoDigital implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_impressao_digital")
	private Long id;

	/**
	 * Jackson's JsonBackReference leaves this user out when a fingerprint is serialized to JSON.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_usuario")
	@JsonBackReference
	private Usuario usuario;

	private byte[] template;

	@Temporal(TemporalType.TIMESTAMP)
	private Date criacao;

	private Boolean panico = false;
	
	private String codigoCartao;

	/**
	 * Each new instance is stamped with the current time. When JPA loads a row, the stored value
	 * replaces it.
	 */
	public ImpressaoDigital() {
		this.criacao = new Date();
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public byte[] getTemplate() {
		return this.template;
	}

	public void setTemplate(byte[] template) {
		this.template = template;
	}

	public Date getCriacao() {
		return criacao;
	}

	public void setCriacao(Date criacao) {
		this.criacao = criacao;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * A null array and an empty array both return null, never an empty string.
	 */
	public String getTemplateBase64() {
		if (this.template == null || this.template.length == 0) {
			return null;
		}
		return Base64Codec.encode(this.template);
	}

	public void setTemplateBase64(String templateBase64) {
		this.template = Base64Codec.decode(templateBase64);
	}

	/**
	 * Two fingerprints are equal only when both have a non-null usuario and id, and usuario, id
	 * and criacao all match. An instance without an id is never equal to any instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImpressaoDigital)) {
			return false;
		}
		ImpressaoDigital c = (ImpressaoDigital) obj;
		if (c == null) {
			return false;
		}

		if (c.usuario == null || usuario == null || c.id == null || id == null) {
			return false;
		}

		if (c.usuario.equals(this.usuario) && c.id.equals(this.id) && (c.criacao == null ? this.criacao == null : c.criacao.equals(this.criacao))) {
			return true;
		}
		return false;
	}

	/**
	 * Hashes only criacao, which equals also compares, so equal objects always get the same hash.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 29 * hash + (this.criacao == null ? 0 : this.criacao.hashCode());
		return hash;
	}

	/**
	 * A null flag loaded from the row is replaced with false and kept in the field.
	 */
	public Boolean getPanico() {
		if (panico == null) {
			panico = false;
		}
		return panico;
	}

	public void setPanico(Boolean panico) {
		this.panico = panico;
	}

	public String getCodigoCartao() {
		return this.codigoCartao;
	}

	public void setCodigoCartao(String numeroCartao) {
		this.codigoCartao = numeroCartao;
	}

}
