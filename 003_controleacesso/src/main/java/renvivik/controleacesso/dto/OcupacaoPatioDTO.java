package renvivik.controleacesso.dto;

/**
 * Number of active tickets in the yard, of one vehicle tipo or (tipo unset) of all.
 */
public class OcupacaoPatioDTO {

	private Character tipo;
	private Long total;

	public void setTipo(Character tipo) {
		this.tipo = tipo;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
