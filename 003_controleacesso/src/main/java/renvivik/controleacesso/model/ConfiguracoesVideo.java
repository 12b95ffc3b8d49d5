package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Servidor de vídeo (CFTV) para onde VideoServlet encaminha as requisições. Há uma só linha, de
 * id 1; o id não tem gerador e é atribuído por quem salva.
 */
@Entity
@Table(name = "configuracoes_video")
@Cacheable(true)
public class ConfiguracoesVideo extends BaseModel {

	@Id
	private Long id;

	private String urlServidor;

	private String portaServidor;

	private String username;

	private String password;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrlServidor() {
		return urlServidor;
	}

	public void setUrlServidor(String urlServidor) {
		this.urlServidor = urlServidor;
	}

	public String getPortaServidor() {
		return portaServidor;
	}

	public void setPortaServidor(String portaServidor) {
		this.portaServidor = portaServidor;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
