/*
 * Holds an image as raw bytes plus a MIME type in fotos, linked to a Usuario, and converts between
 * those bytes and a base64 text form. Reading builds a data URL from the bytes and getContentType;
 * writing accepts either a data URL, which sets both bytes and type, or bare base64, which is
 * taken as PNG.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.helpers.Base64Codec;
import renvivik.controleacesso.helpers.DataUrls;
import renvivik.controleacesso.jpa.BaseModel;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "fotos")
@SequenceGenerator(name = "seq_fotos", sequenceName = "fotos_id_seq", allocationSize = 1)
@Cacheable(true)
public class Foto extends BaseModel {

	public static final String IMAGE_PNG = "image/png";

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_fotos")
	private Long id;
	
	/**
	 * Excluded from JSON and stored as a large binary object.
	 */
	@Lob
	@Type(type="org.hibernate.type.BinaryType")
	@JsonIgnore
	private byte[] fotografia;
	
	@Column(length=20)
	private String contentType;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_usuario")
	@JsonBackReference
	private Usuario usuario;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public byte[] getFotografia() {
		return fotografia;
	}

	public void setFotografia(byte[] fotografia) {
		this.fotografia = fotografia;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * Null or empty bytes yield null; otherwise, for example, bytes with no stored type give a
	 * string starting with data:image/png;base64, followed by the encoded bytes.
	 */
	public String getFotografiaBase64() {
		if (this.fotografia == null || this.fotografia.length == 0) {
			return null;
		}
		String conteudoBase64 = Base64Codec.encode(this.fotografia);
		String contentType = getContentType();
		return "data:" + contentType + ";base64," + conteudoBase64;
	}
	
	public void setFotografiaBase64(String fotografiaBase64) {
		// A null argument leaves the current image and type untouched.
		if (fotografiaBase64 != null) {
			if (DataUrls.isDataUrl(fotografiaBase64)) {
				DataUrls.DataUrl dataUrl = DataUrls.parseDataUrl(fotografiaBase64);
				this.fotografia = dataUrl.data;
				this.contentType = dataUrl.contentType;
			} else {
				// Bare base64 carries no type, so PNG is assumed.
				this.fotografia = Base64Codec.decode(fotografiaBase64);
				this.contentType = IMAGE_PNG;
			}
		}
	}

	public String getContentType() {
		// Fills the field on first read as well as returning it, so calling this getter changes
		// the entity's state.
		if (this.contentType == null) {
			// sem tipo definido, assume PNG
			this.contentType = IMAGE_PNG;
		}
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
