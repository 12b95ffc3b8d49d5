/*
 * Persists a license record: a serial of up to 64 characters and the license text of up to 2048.
 * Bean Validation requires both and reports the given messages when either is missing.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name="licenca")
@Cacheable(value = true)
public class Licenca extends BaseModel {
	/**
	 * There is no generator, so the caller must set the id before persisting.
	 */
	@Id
	private Long id;
	@NotNull(message = "É necessário preencher o campo serial")
	@Size(max = 64)
	private String serial;
	@NotNull(message = "É necessário fornecer a licença")
	@Size(max = 2048)
	private String licenca;
	
	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getLicenca() {
		return licenca;
	}

	public void setLicenca(String licenca) {
		this.licenca = licenca;
	}
	
	
}
