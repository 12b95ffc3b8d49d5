package renvivik.controleacesso.dto;

/**
 * Estado de uma controladora para a tela de monitoração: identificação, modelo e se está
 * conectada ao servidor.
 */
public class DispositivoDTO {

	private Long id;
	private String idEstacao;
	private Integer modelo;
	private boolean conectado;

	public DispositivoDTO(Long id, String idEstacao, Integer modelo, boolean conectado) {
		this.id = id;
		this.idEstacao = idEstacao;
		this.modelo = modelo;
		this.conectado = conectado;
	}

	public Long getId() {
		return id;
	}

	public String getIdEstacao() {
		return idEstacao;
	}

	public Integer getModelo() {
		return modelo;
	}

	public boolean isConectado() {
		return conectado;
	}
}
